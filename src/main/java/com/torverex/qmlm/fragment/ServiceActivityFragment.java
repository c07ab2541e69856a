/*
 * Shows a paged list of service activities from ServiceImpl.getServiceListNew, requested with flag
 * "1" and type "2", and opens ActivitiesDetail with the tapped entry's id. Refresh and load-more
 * both call loadData, whose callback replaces or extends the list the adapter was built over and
 * then notifies the adapter. The first page loads as soon as the view is created.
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
import com.torverex.qmlm.adapter.ServiceActivityAdapter;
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

public class ServiceActivityFragment extends BaseFragment implements
		AutoListView.OnRefreshListener, AutoListView.OnLoadListener {
	private AutoListView mlv;
	private ServiceImpl serviceImpl;
	private ServiceActivityAdapter adapter;
	private List<ActivityList> list = new ArrayList<ActivityList>();
	public View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.service_item_fragment, null);
		// initView has to run before onRefresh, because the request callback uses mlv and adapter.
		initView();
		onRefresh();
		return rootView;
	}

	public void onResume() {
		super.onResume();
	}

	public void onPause() {
		super.onPause();
	}

	private void initView() {
		mlv = (AutoListView) rootView.findViewById(R.id.list_view);
		serviceImpl = new ServiceImpl();
		adapter = new ServiceActivityAdapter(getActivity(), list);
		mlv.setOnRefreshListener(this);
		mlv.setOnLoadListener(this);
		mlv.setAdapter(adapter);
		mlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				// The row id, not pos, is used as the index into list, so this relies on the
				// adapter's item ids matching list indexes.
				final ActivityList mActivity = list.get((int) id);
				String mActivityId = mActivity.getId();
				Intent intent = new Intent(getActivity(),
						ActivitiesDetail.class);
				intent.putExtra("id", mActivityId);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onLoad() {

		// With 40 rows counted and a page size of 20, this requests page 3; what 1 makes the
		// callback append instead of replace.
		loadData(1, mlv.getPageSize(),
				mlv.getCurrentSize() / mlv.getPageSize() + 1);
	}

	@Override
	public void onRefresh() {

		// what 0 makes the callback clear list and reset the counted size before adding page 1.
		loadData(0, mlv.getPageSize(), 1);
	}

	private void loadData(final int what, int pageSize, int curPage) {
		HashMap<String, String> map = BaseParams.instance.getParams();
		map.put("currentPage", String.valueOf(curPage));
		map.put("pageSize", String.valueOf(pageSize));
		map.put("flag", "1");
		map.put("type", "2");
		serviceImpl.getServiceListNew(map,
				new OnLoadDataFinished<GetServiceListNewResponse>() {

					@Override
					public void onSucces(GetServiceListNewResponse t) {
						List<ActivityList> tmp = t.getData()
								.getActivity_list();
						// A refresh resets the counted size to 0 and replaces every row, while a
						// load appends; a missing activity_list counts as an empty page.
						switch (what) {
						case 0:
							mlv.onRefreshComplete();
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
						}
						// AutoListView gets the size of this page only, and 0 when the server sent
						// no activity list.
						mlv.setResultSize(tmp == null ? 0 : tmp.size());
						adapter.notifyDataSetChanged();
					}

					@Override
					public void onError(String e) {
						// An error only ends the refresh or load progress state; rows already
						// loaded stay, and no message is shown.
						if (what == 0) {
							mlv.onRefreshComplete();
						} else {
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
