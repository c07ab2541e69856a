/*
 * Shows a paged list of activities from the service-list request with type "3". Page 1 is loaded
 * when the view is created and on pull-down, and load-more appends the next page. loadData sends
 * the paging parameters; its callback either replaces or extends the one list the adapter wraps,
 * then reports the page size back to the list view. Tapping a row opens ActivitiesDetail with that
 * activity's id.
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
import com.torverex.qmlm.activity.ActivitiesDetail;
import com.torverex.qmlm.adapter.ServiceOtherAdapter;
import com.torverex.qmlm.base.BaseFragment;
import com.torverex.qmlm.base.BaseParams;
import com.torverex.qmlm.itf.OnLoadDataFinished;
import com.torverex.qmlm.model.ActivityList;
import com.torverex.qmlm.model.GetServiceListNewResponse;
import com.torverex.qmlm.modelimf.ServiceImpl;
import com.torverex.qmlm.widget.AutoListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ServiceOthersFragment extends BaseFragment implements AutoListView.OnRefreshListener,
		AutoListView.OnLoadListener {

	/***
	 * 刷新list
	 */
	private AutoListView mlv;
	private ServiceOtherAdapter adapter;
	/***
	 * 主页面
	 */
	public View rootView;
	/***
	 * 数据源
	 */
	private List<ActivityList> list;
	
	private String id;
	
	private ServiceImpl impl;
	
	/***
	 * 一开始创建的构造方法
	 */
	public ServiceOthersFragment() {
		// Single list shared by the adapter and the load callbacks; it is changed in place so the
		// adapter keeps seeing the same instance.
		list = new ArrayList<ActivityList>();
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.service_item_fragment , null);
		// initView must run first because onRefresh reads the page size from mlv and calls impl.
		initView();
		onRefresh();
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


	/*
	 * 
	 * 设置值
	 */
	private void initView() {
		mlv = (AutoListView) rootView.findViewById(R.id.list_view);
		impl = new ServiceImpl();
		adapter =  new ServiceOtherAdapter(getActivity(), list);
		mlv.setOnRefreshListener(this);
		mlv.setOnLoadListener(this);
		mlv.setAdapter(adapter);
		mlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Indexes the list by row id rather than position, so the adapter's item ids must
				// equal list indices.
				ActivityList mActivity = list.get((int)id);
				String mActivityId = mActivity.getId();
				Intent intent = new Intent(getActivity() , ActivitiesDetail.class);
				intent.putExtra("id", mActivityId);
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
		// Page number comes from rows already counted: with getCurrentSize 30 and getPageSize 10,
		// 30/10+1 requests page 4.
		loadData(1, mlv.getPageSize(), mlv.getCurrentSize() / mlv.getPageSize() + 1);
	}

	/**
	 * 
	 *
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		// Refresh always asks for page 1 with what code 0, so the callback clears the list before
		// adding.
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
		HashMap<String, String> map = BaseParams.instance.getParams();
		map.put("currentPage", String.valueOf(curPage));
		map.put("pageSize", String.valueOf(pageSize));
		map.put("flag", "1");
		// Type "3" pairs with reading getActivity_list in onSucces; the other parameters match the
		// league request.
		map.put("type", "3");
		impl.getServiceListNew(map, new OnLoadDataFinished<GetServiceListNewResponse>() {

			@Override
			public void onSucces(GetServiceListNewResponse t) {
				List<ActivityList> tmp = t.getData().getActivity_list();
				switch (what) {
				case 0:
					mlv.onRefreshComplete();
					// Counted size returns to 0 because the list is rebuilt from page 1.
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
				// Called after both branches with this page's row count, 0 when the response held
				// no list.
				mlv.setResultSize(tmp == null ? 0 : tmp.size());
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onError(String e) {
				// Ends the refresh or load-more state that matches the request kind.
				if (what == 0) {
					mlv.onRefreshComplete();
				} else if (what == 1) {
					mlv.onLoadComplete();
				}
				if (!TextUtils.isEmpty(e)) {
				}
			}
		});

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
