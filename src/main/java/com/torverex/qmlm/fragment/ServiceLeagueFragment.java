/*
 * Shows a paged list of leagues fetched from the service-list request with type "1". Page 1 is
 * loaded when the view is created, on pull-down, and when a FinishApplyLeagueEvent arrives with
 * code 1; load-more appends the next page. Both paths go through loadData, whose callback either
 * replaces or extends the one list the adapter wraps, then reports the page size to the list view.
 * Tapping a row builds a web URL carrying the user id and token, stores league details in
 * MyApplication static fields and opens WebInviteActivity. The EventBus registration made in
 * onCreateView is dropped in onDestroy.
 */
package com.torverex.qmlm.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.torverex.qmlm.R;
import com.torverex.qmlm.activity.WebInviteActivity;
import com.torverex.qmlm.adapter.ServiceLeagueAdapter;
import com.torverex.qmlm.base.BaseFragment;
import com.torverex.qmlm.base.BaseParams;
import com.torverex.qmlm.common.MyApplication;
import com.torverex.qmlm.event.FinishApplyLeagueEvent;
import com.torverex.qmlm.itf.OnLoadDataFinished;
import com.torverex.qmlm.model.GetServiceListNewResponse;
import com.torverex.qmlm.model.LeagueList;
import com.torverex.qmlm.modelimf.ServiceImpl;
import com.torverex.qmlm.utils.TimeUtil;
import com.torverex.qmlm.utils.ToastMgr;
import com.torverex.qmlm.widget.AutoListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ServiceLeagueFragment extends BaseFragment implements AutoListView.OnRefreshListener,
		AutoListView.OnLoadListener {

	/**
	 * Created in initView, so loadData cannot run before onCreateView has called initView.
	 */
	private ServiceImpl serviceImpl;
	/***
	 * 刷新list
	 */
	private AutoListView mlv;
	/**
	 * Wraps the same list instance that loadData changes, so notifyDataSetChanged after each
	 * change is enough to redraw.
	 */
	private ServiceLeagueAdapter adapter;
	/***
	 * 主页面
	 */
	public View rootView;
	/***
	 * 数据源
	 */
	private List<LeagueList> list;

	/***
	 * 一开始创建的构造方法
	 */
	public ServiceLeagueFragment() {
		// One list per fragment instance, shared by the adapter and the network callbacks; it is
		// changed in place and never replaced.
		list = new ArrayList<LeagueList>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.service_item_fragment, null);
		// Must come before onRefresh, which reads the page size from mlv and calls serviceImpl,
		// both set up in initView.
		initView();
		onRefresh();
		// The check avoids a second registration if the view is created again for the same
		// fragment instance.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * 比赛申请
	 * @param event
	 */
	public void onEventMainThread(FinishApplyLeagueEvent event) {
		// Only code 1 reloads from page 1; any other code is ignored.
		if (event.code == 1){
			onRefresh();
		}
	}
	
	/*
	 * 
	 * 设置值
	 */
	private void initView() {
		mlv = (AutoListView) rootView.findViewById(R.id.list_view);
		serviceImpl =  new ServiceImpl();
		adapter =  new ServiceLeagueAdapter(getActivity(), list);
		mlv.setOnRefreshListener(this);
		mlv.setOnLoadListener(this);
		mlv.setAdapter(adapter);
		mlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Indexes the list by row id rather than position, so the adapter's item ids must
				// equal list indices.
				LeagueList leagueList = list.get((int)id);
				// The added parameters start with '&', so they join a query string already present
				// in the league URL.
				String web_url = leagueList.getLeague_url()+"&user_id="+MyApplication.getInstance().sharedPreferencesFactory.getUserId()+"&token="+
						MyApplication.getInstance().sharedPreferencesFactory.getToken()+"&source=app";
				// Start and end times arrive as strings of seconds and are multiplied by 1000 for
				// milliseconds, e.g. "1500000000" becomes 1500000000000; a non-numeric string
				// makes parseLong throw.
				String mStart = TimeUtil.getTimeYearMonthDay(Long.parseLong(leagueList.getLeague_start_time()) * 1000);
				String mEnd= TimeUtil.getTimeYearMonthDay(Long.parseLong(leagueList.getLeague_end_time()) * 1000);
				// League time, icon, name and id are kept in application-wide static fields as
				// well as being passed as intent extras.
				MyApplication.league_time = mStart+"-"+mEnd;
				MyApplication.league_icon = leagueList.getLeague_icon();
				MyApplication.league_name = leagueList.getLeague_name();
				Intent intent = new Intent();
				MyApplication.league_id = leagueList.getId();
				intent.setClass(getActivity(), WebInviteActivity.class);
				intent.putExtra("open_type", "9");
				intent.putExtra("top_img", leagueList.getLeague_icon());
				intent.putExtra("sponsor", leagueList.getSponsor());
				intent.putExtra("organizer", leagueList.getOrganizer());
				intent.putExtra("league_mode", leagueList.getLeague_mode());
				intent.putExtra("status", leagueList.getStatus());
				intent.putExtra("web_url", web_url);
				intent.putExtra("name", leagueList.getLeague_name());
				startActivity(intent);
			}
		});
		
	}

	/**
	 * 加载更多
	 *
	 *
	 */
	@Override
	public void onLoad() {
		// The next page comes from the rows already counted: with getCurrentSize 20 and
		// getPageSize 10, 20/10+1 asks for page 3; integer division drops a partial page, so 25
		// also gives page 3.
		loadData(1, mlv.getPageSize(), mlv.getCurrentSize() / mlv.getPageSize() + 1);
	}

	/**
	 *
	 *
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		// Always page 1; what code 0 makes the callback clear the list instead of appending.
		loadData(0, mlv.getPageSize(), 1);
	}

	/**
	 *
	 * @param what
	 *            区分何种操作，例如刷新操作，加载更多
	 * @param pageSize
	 *            每页条数
	 * @param curPage
	 *            当前页
	 */
	private void loadData(final int what, int pageSize, int curPage) {
		// Starts from the base parameters and adds paging plus fixed flag "1" and type "1",
		// matching getLeague_list read in onSucces.
		HashMap<String, String> map = BaseParams.instance.getParams();
		map.put("currentPage", String.valueOf(curPage));
		map.put("pageSize", String.valueOf(pageSize));
		map.put("flag", "1");
		map.put("type", "1");
		serviceImpl.getServiceListNew(map, new OnLoadDataFinished<GetServiceListNewResponse>() {

			@Override
			public void onSucces(GetServiceListNewResponse t) {
				List<LeagueList> tmp = t.getData().getLeague_list();
				switch (what) {
				case 0:
					mlv.onRefreshComplete();
					// Counted size goes back to 0 because the list is rebuilt from page 1.
					mlv.setCurrentSize(0);
					list.clear();
					if (tmp != null) {
						list.addAll(tmp);
					}
					break;
				case 1:
					mlv.onLoadComplete();
					if (tmp != null) {
						list.addAll(tmp);
					}
					break;
				default:
					break;
				}
				// Runs after either branch with this page's row count, 0 when the response held no
				// list.
				mlv.setResultSize(tmp == null ? 0 : tmp.size());
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onError(String e) {
				if (what == 0) {
					mlv.onRefreshComplete();
				} else if (what == 1) {
					mlv.onLoadComplete();
				}
				// The toast is skipped for an empty message or once the fragment is no longer
				// attached to an activity.
				if (!TextUtils.isEmpty(e) && getActivity() != null) {
					ToastMgr.showShort(getActivity(), e);
				}
			}
		});

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
}
