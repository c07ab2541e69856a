/*
 * Shows a paged list of service entries for the service id and name passed in the intent, fetched
 * through ServiceImpl. Both AutoListView callbacks feed getServiceList. onRefresh asks for page 1
 * and replaces data, while onLoad asks for the next page and appends it. The shared success
 * handler then reports the page size back to the list and redraws. initData fires the first
 * refresh once the adapter and listeners are in place, and tapping a row opens one of four screens
 * chosen by its link_type.
 */
package com.torverex.qmlm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.torverex.qmlm.BaseActivity;
import com.torverex.qmlm.R;
import com.torverex.qmlm.adapter.ServiceListAdapter;
import com.torverex.qmlm.base.BaseParams;
import com.torverex.qmlm.itf.OnLoadDataFinished;
import com.torverex.qmlm.model.GetServiceListResponse;
import com.torverex.qmlm.model.ServiceList;
import com.torverex.qmlm.modelimf.ServiceImpl;
import com.torverex.qmlm.utils.ToastMgr;
import com.torverex.qmlm.widget.AutoListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ServiceListActivity extends BaseActivity implements View.OnClickListener, AutoListView.OnRefreshListener, AutoListView.OnLoadListener {
	
	private TextView tv_title_back, tv_title_name;
	private ServiceListAdapter adapter;
	private AutoListView lv_list;
	private List<ServiceList> data = new ArrayList<ServiceList>();
	private String id,name;
	private ServiceImpl impl;
	/**
	 * Holds the page from the latest successful response; it is read only inside that callback.
	 */
	private List<ServiceList> temp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_list);
		initUI();
		initData();
		setListener();
	}
	
	private void setListener() {
		tv_title_back.setOnClickListener(this);
		lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row is looked up by the id argument cast to int, not by position, so
				// indexing into data follows the adapter's row ids.
				ServiceList serviceList = data.get((int) id);
				String link_type = serviceList.getLink_type();
				Intent intent = new Intent();
				// link_type "1" opens a web page with the entry's image, URL, name and share URL;
				// "2", "3" and "4" pass link_url as "id" to their screens; any other value does
				// nothing.
				if ("1".equals(link_type))
				{
					intent.setClass(ServiceListActivity.this, WebInviteActivity.class);
					intent.putExtra("open_type", "9");
					intent.putExtra("top_img", serviceList.getImg());
					intent.putExtra("web_url", serviceList.getLink_url());
					intent.putExtra("name", serviceList.getName());
					intent.putExtra("share_url", serviceList.getShare_url());
					startActivity(intent);
				} else if ("2".equals(link_type))
				{
					intent.setClass(ServiceListActivity.this, ActivitiesDetail.class);
					intent.putExtra("id", serviceList.getLink_url());
					startActivity(intent);
				} else if ("3".equals(link_type))
				{
					intent.setClass(ServiceListActivity.this, GroupBuyDetailActivity.class);
					intent.putExtra("id", serviceList.getLink_url());
					startActivity(intent);
				} else if ("4".equals(link_type))
				{
					intent.setClass(ServiceListActivity.this, UnionMainActivity.class);
					intent.putExtra("id", serviceList.getLink_url());
					intent.putExtra("is_vip", serviceList.getIs_vip());
					startActivity(intent);
				}
			}
		});
	}

	private void initData() {
		impl = new ServiceImpl();
		name = getIntent().getStringExtra("name");
		tv_title_name.setText(name);
		id = getIntent().getStringExtra("id");
		adapter = new ServiceListAdapter(this, data);
		lv_list.setOnRefreshListener(this);
		lv_list.setOnLoadListener(this);
		lv_list.setAdapter(adapter);
		// Called last because the success callback uses adapter and lv_list, both set above.
		onRefresh();
	}

	private void initUI() {
		tv_title_back = (TextView) findViewById(R.id.tv_title_back);
		tv_title_name = (TextView) findViewById(R.id.tv_title_name);
		lv_list = (AutoListView) findViewById(R.id.lv_list);
	}

	@Override
	public void onLoad() {
		// The next page number comes from the rows already loaded: with pageSize 10 and
		// currentSize 20, 20 / 10 + 1 asks for page 3.
		getServiceList(1, lv_list.getPageSize(), (lv_list.getCurrentSize() / lv_list.getPageSize()) + 1);
	}

	@Override
	public void onRefresh() {
		getServiceList(0, lv_list.getPageSize(), 1);
	}
	
	/**
	 * what selects how the reply is handled: 0 for a refresh, 1 for a load-more.
	 */
	private void getServiceList(final int what, int pageSize, int curPage) {
		HashMap<String, String> map = BaseParams.instance.getParams();
		map.put("service_id", id);
		map.put("currentPage", String.valueOf(curPage));
		map.put("pageSize", String.valueOf(pageSize));
		impl.getServiceList(map, new OnLoadDataFinished<GetServiceListResponse>() {

			@Override
			public void onSucces(GetServiceListResponse t) {
				temp = t.getData();
				switch (what) {
				case 0:
					lv_list.onRefreshComplete();
					// Resets the list's count before the refilled rows replace the old ones; a
					// null page leaves data empty.
					lv_list.setCurrentSize(0);
					data.clear();
					if (temp != null)
					{
						data.addAll(temp);
					}
					break;

				case 1:
					lv_list.onLoadComplete();
					if (temp != null)
					{
						data.addAll(temp);
					}
					break;
				}
				// A null page counts as 0 rows.
				lv_list.setResultSize(temp == null ? 0 : temp.size());
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onError(String e) {
				// Ends whichever progress state the request started, so the list can take the next
				// pull or scroll; data stays unchanged.
				if (what == 0) {
					lv_list.onRefreshComplete();
				} else {
					lv_list.onLoadComplete();
				}
				ToastMgr.showShort(ServiceListActivity.this, "加载失败");
			}
			
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.tv_title_back:
			finish();
			break;
		}
	}
}
