/*
 * Lists the members of one alliance in a paged pull-to-refresh list and lets the user search them
 * by nickname. The alliance id, a level and a check status arrive in the "info" bundle extra; the
 * id goes into every request and all three are handed to the adapter. Refresh fetches page 1 and
 * replaces the items, load-more fetches the next page and appends, and a search replaces the items
 * with its matches. All three write into the one list the adapter displays, each followed by
 * notifyDataSetChanged.
 */
package com.torverex.qmlm.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.torverex.qmlm.BaseActivity;
import com.torverex.qmlm.R;
import com.torverex.qmlm.adapter.UnionUsersAdapter;
import com.torverex.qmlm.base.BaseParams;
import com.torverex.qmlm.itf.OnLoadDataFinished;
import com.torverex.qmlm.model.UnionMember;
import com.torverex.qmlm.modelimf.UnionImpl;
import com.torverex.qmlm.response.UserListOfUnionResponse;
import com.torverex.qmlm.utils.LogMgr;
import com.torverex.qmlm.widget.AutoListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MemberActivity extends BaseActivity implements AutoListView.OnRefreshListener,AutoListView.OnLoadListener{
	private AutoListView mlv;
	private EditText et_search;
	private View rootView;
	/**
	 * The adapter is built on this same list object, so it is cleared and refilled in place, never
	 * reassigned.
	 */
	private List<UnionMember> list=new ArrayList<UnionMember>();
	private UnionUsersAdapter adapter;
	private String id;
	private int level;
	private String mCheckStatus;
	private UnionImpl unionImpl;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This is a second, separately inflated copy of the layout; it is not the hierarchy that
		// setContentView puts on screen, and it is only passed to the adapter.
		rootView = LayoutInflater.from(this).inflate(R.layout.activity_member, null);
		setContentView(R.layout.activity_member);
		unionImpl = new UnionImpl();
		initIntent();
		initView();
		// The first page is requested directly here; this must run after initView, since loadData
		// reads page size from mlv and the callback uses the adapter.
		onRefresh();
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("全部成员");
		MobclickAgent.onResume(this);
		
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("全部成员");
		MobclickAgent.onPause(this);
	}
	private void initIntent() {
		// Without the extra, id stays null, level 0 and mCheckStatus null, and those values go
		// into the requests and the adapter as they are.
		if(getIntent().hasExtra("info")){
			Bundle bundle = getIntent().getBundleExtra("info");
			id = bundle.getString("id");
			level = bundle.getInt("data");
			mCheckStatus = bundle.getString("check_Status");
			LogMgr.d("MemberActivity", "level "+level);
		}
	}
	private void initView() {
		et_search = (EditText) findViewById(R.id.et_search);
		mlv = (AutoListView) findViewById(R.id.lv_union_member);
		mlv.setOnRefreshListener(this);
		mlv.setOnLoadListener(this);
		adapter = new UnionUsersAdapter(this, list);
		adapter.setActivity(this, rootView, level, mCheckStatus, id);
		mlv.setAdapter(adapter);
		
		et_search.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {		
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN){
					InputMethodManager imm =(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),  
		                    InputMethodManager.HIDE_NOT_ALWAYS);
					// The search runs once, when the Enter key goes down. Returning false lets the
					// key event go on to the EditText as well.
					searchUser();
				}
				return false;
			}
		});
	}
	/**
	 * 搜索用户
	 */
	private void searchUser() {
		UnionImpl impl = new UnionImpl();
		String key = et_search.getText().toString().trim();
		// Only flag, alliance id and the trimmed nickname are added; no page parameters are sent
		// for a search.
		HashMap<String, String> params = BaseParams.instance.getParams();
		params.put("flag", "1");
		params.put("alliance_id", id);
		params.put("nick_name", key);
		impl.searchAllianceUser(params, new OnLoadDataFinished<UserListOfUnionResponse>() {

			@Override
			public void onSucces(UserListOfUnionResponse t) {
				list.clear();
				if(t.getData().getResult()!=null){
					list.addAll(t.getData().getResult());
				}
				mlv.setResultSize(0);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onError(String e) {
				mlv.setResultSize(0);
				
			}
		});
	}
	@Override
	public void onLoad() {
		// The next page number comes from how many items are already loaded, using integer
		// division: with pageSize 10 and currentSize 20 it requests page 3, and with currentSize
		// 25 it also requests page 3.
		loadData(1, mlv.getPageSize(), mlv.getCurrentSize()/mlv.getPageSize()+1);
	}
	@Override
	public void onRefresh() {
		// what 0 marks a refresh, so the callback replaces the items instead of appending.
		loadData(0,mlv.getPageSize(),1);
	}
	/**
	 * 加载数据
	 */
	private void loadData(final int what, final int pageSize, int curPage) {
		HashMap<String, String> map = BaseParams.instance.getParams();
		map.put("alliance_id", id);
		map.put("flag", "1");
		map.put("pageSize", String.valueOf(pageSize));
		map.put("currentPage", String.valueOf(curPage));
		LogMgr.d("联盟成员参数："+map.toString());
		unionImpl.getUnionMembers(map, new OnLoadDataFinished<UserListOfUnionResponse>() {

			@Override
			public void onSucces(UserListOfUnionResponse t) {
				List<UnionMember> tmp = t.getData().getResult();
				switch(what){
				case 0:
					mlv.onRefreshComplete();
					// A refresh resets the list's current-size counter to 0 and clears the items;
					// the load-more branch keeps both and only appends.
					mlv.setCurrentSize(0);
					list.clear();
					if(tmp!=null){
						list.addAll(tmp);
					}
					break;
				case 1:
					mlv.onLoadComplete();
					if(tmp!=null){
						list.addAll(tmp);
					}
					break;
				}
				// A null result is reported to the list as size 0, and the existing items are left
				// as they are.
				mlv.setResultSize(tmp == null ? 0 : tmp.size());
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onError(String e) {
				if(!TextUtils.isEmpty(e)){
				}
				// On failure the items are kept; only the refresh or load indicator that matches
				// what is stopped.
				if(what==0){
					mlv.onRefreshComplete();
				}else{
					mlv.onLoadComplete();
				}
				
			}
		});
	}
	
}
