/*
 * Shows the service page as up to three tabs over one frame container, each backed by a child
 * fragment. Creating the view binds the buttons and indicator views, then requests the tab list
 * from ServiceImpl. Only when that reply arrives does initLoad label the buttons, fix the fragment
 * order and select the first tab. Until then the fragments array stays null, so clicks do nothing.
 * Switching tabs hides the other two fragments, adds the chosen one on first use and shows it.
 */
package com.torverex.qmlm.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torverex.qmlm.R;
import com.torverex.qmlm.activity.WebInviteActivity;
import com.torverex.qmlm.base.BaseFragment;
import com.torverex.qmlm.base.BaseParams;
import com.torverex.qmlm.common.MyApplication;
import com.torverex.qmlm.itf.OnLoadDataFinished;
import com.torverex.qmlm.model.AllserviceResponse;
import com.torverex.qmlm.model.ServiceTab;
import com.torverex.qmlm.modelimf.ServiceImpl;
import com.torverex.qmlm.utils.GetAuthToken;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

/**
 * 服务
 */
public class TabServiceFragment extends BaseFragment implements View.OnClickListener {
	private RelativeLayout rl_service_a, rl_service_b, rl_service_c;
	private FrameLayout fl_service;
	private Button btn_service_a, btn_service_b, btn_service_c;
	/**
	 * btns[i] and views[i] are the button and indicator for tab i, and fragments[i] is what it
	 * shows; onClick relies on all three sharing one index.
	 */
	private Button[] btns;
	private View[] views;
	/**
	 * Null until the tab list loads, then filled by initLoad in an order chosen by the first tab's
	 * type.
	 */
	private Fragment[] fragments;
	private ServiceLeagueFragment mLeagueFragment;
	private ServiceActivityFragment mActivityFragment;
	private ServiceOthersFragment mOthersFragment;
	private ServiceImpl serviceImpl;

	private int index; // 当前所在的fragment的索引

	private ImageView iv_apply_league;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_tab_service, null);
		initView(v);
		setListener();
		initData();
		
		return v;
	}

	// 初始化默认选项
	private void initSelect() {
		onClick(btns[0]);
	}

	/**
	 * 初始化tab数据
	 */
	private void initData() {
		//得到Tab的名字、id等
		serviceImpl = new ServiceImpl();
		getServiceData();
	}

	/**
	 * 获取tab
	 */
	private void getServiceData() {
		HashMap<String, String> params = BaseParams.instance.getParamsWithOutData();
		serviceImpl.getAllServiceNew(params, new OnLoadDataFinished<AllserviceResponse>() {

			@Override
			public void onSucces(AllserviceResponse t) {
				// The reply is asynchronous; if the fragment is no longer attached, its views and
				// fragment manager can't be used, so the result is dropped.
				if (!isAdded()) {
					return;
				}
				List<ServiceTab> data = t.getData();
				initLoad(data);
			}

			// A failed request leaves the default labels and a null fragments array, so every
			// click, including the apply icon, returns early.
			@Override
			public void onError(String e) {

			}
		});
	}

	/**
	 * Expects at least two entries: exactly two hides the third row and labels a and b, while any
	 * other size labels all three and so needs three or more.
	 */
	private void initLoad(List<ServiceTab> data) {
		String type = data.get(0).getType();

		if(data.size() == 2){
			rl_service_c.setVisibility(View.GONE);
			btn_service_a.setText(data.get(0).getName());
			btn_service_b.setText(data.get(1).getName());
		}else{
			btn_service_a.setText(data.get(0).getName());
			btn_service_b.setText(data.get(1).getName());
			btn_service_c.setText(data.get(2).getName());
		}
		
		// Fragments are created once and reused if the list loads again, which keeps them from
		// being added twice.
		if (mLeagueFragment == null) {
			mLeagueFragment = new ServiceLeagueFragment();

		}
		if (mActivityFragment == null) {
			mActivityFragment = new ServiceActivityFragment();

		}
		if (mOthersFragment == null) {
			mOthersFragment = new ServiceOthersFragment();

		}

		// With type "1" button a shows the league fragment and b the activity fragment; any other
		// type swaps them; the third slot is always the others fragment.
		if("1".equals(type)){
			fragments = new Fragment[] { mLeagueFragment, mActivityFragment, mOthersFragment };
		}else{
			fragments = new Fragment[] { mActivityFragment, mLeagueFragment, mOthersFragment };
		}
		
		initSelect();

	}

	private void setListener() {

	}

	private void initView(View v) {
		rl_service_a = (RelativeLayout) v.findViewById(R.id.rl_service_a);
		rl_service_b = (RelativeLayout) v.findViewById(R.id.rl_service_b);
		rl_service_c = (RelativeLayout) v.findViewById(R.id.rl_service_c);

		// tab 采用纯代码
		btns = new Button[3];
		views = new View[3];
		views[0] = v.findViewById(R.id.v1);
		views[1] = v.findViewById(R.id.v2);
		views[2] = v.findViewById(R.id.v3);

		btn_service_a = (Button) v.findViewById(R.id.btn_service_a);
		btn_service_b = (Button) v.findViewById(R.id.btn_service_b);
		btn_service_c = (Button) v.findViewById(R.id.btn_service_c);

		btns[0] = btn_service_a;
		btns[1] = btn_service_b;
		btns[2] = btn_service_c;

		btn_service_a.setOnClickListener(this);
		btn_service_b.setOnClickListener(this);
		btn_service_c.setOnClickListener(this);
		
		iv_apply_league = (ImageView) v.findViewById(R.id.iv_apply_league);
		iv_apply_league.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Start and end are reported in pairs from onResume and onPause so the analytics page time
		// covers only while it is visible.
		MobclickAgent.onPageStart("服务"); // 统计页面

	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("服务");

	}

	@Override
	public void onClick(View v) {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		if (fragments == null) {
			return;
		}
		switch (v.getId()) {
			case R.id.btn_service_a:

				// The apply-league icon shows only when this tab's label is exactly "联赛", so which
				// button shows it follows the server's order.
				if("联赛".equals(btn_service_a.getText())){
					
					iv_apply_league.setVisibility(View.VISIBLE);
				}else{
					iv_apply_league.setVisibility(View.GONE);
				}
				index = 0;
				ft.hide(fragments[1]).hide(fragments[2]);
				// Adding an already added fragment throws, so it is added on the first visit only;
				// commitAllowingStateLoss lets the switch run even after state is saved, though it
				// may then be lost on restore.
				if (!fragments[0].isAdded()) {
					ft.add(R.id.fl_service, fragments[0]);
				}
				ft.show(fragments[0]).commitAllowingStateLoss();

				btns[0].setSelected(true);
				views[0].setVisibility(View.VISIBLE);
				btns[2].setSelected(false);
				views[2].setVisibility(View.GONE);
				btns[1].setSelected(false);
				views[1].setVisibility(View.GONE);
	
				break;
			case R.id.btn_service_b:
				index = 1;
				if("联赛".equals(btn_service_b.getText())){
					
					iv_apply_league.setVisibility(View.VISIBLE);
				}else{
					iv_apply_league.setVisibility(View.GONE);
				}
				ft.hide(fragments[0]).hide(fragments[2]);
				if (!fragments[1].isAdded()) {
					ft.add(R.id.fl_service, fragments[1]);
				}
				ft.show(fragments[1]).commitAllowingStateLoss();

				btns[1].setSelected(true);
				views[1].setVisibility(View.VISIBLE);
				btns[2].setSelected(false);
				views[2].setVisibility(View.GONE);
				btns[0].setSelected(false);
				views[0].setVisibility(View.GONE);
	
				break;
			case R.id.btn_service_c:
				iv_apply_league.setVisibility(View.GONE);
				index = 2;
				ft.hide(fragments[1]).hide(fragments[0]);
				if (!fragments[2].isAdded()) {
					ft.add(R.id.fl_service, fragments[2]);
				}
				ft.show(fragments[2]).commitAllowingStateLoss();

				btns[2].setSelected(true);
				views[2].setVisibility(View.VISIBLE);
				btns[0].setSelected(false);
				views[0].setVisibility(View.GONE);
				btns[1].setSelected(false);
				views[1].setVisibility(View.GONE);
			
				break;
			case R.id.iv_apply_league:
				// A user who is not logged in is sent to authorization instead of the apply page.
				if(!MyApplication.getInstance().isLogin()){
					GetAuthToken.getAuth(getActivity());
					return;
				}
				// The page address carries the stored user id and token as query parameters, and
				// WebInviteActivity receives it with open type "11".
				String web_url="https://www.league-app.example/webapp/league/apply?user_id=" + MyApplication.getInstance().sharedPreferencesFactory.getUserId() +"&token=" +MyApplication.getInstance().sharedPreferencesFactory.getToken() + "&source=app";
				Intent intent=new Intent(getActivity(),WebInviteActivity.class);
				intent.putExtra("web_url", web_url);
				intent.putExtra("open_type", "11");
				startActivity(intent);
				break;
			default:
				break;
		}
	}
}
