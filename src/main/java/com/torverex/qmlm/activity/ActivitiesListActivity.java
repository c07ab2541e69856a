/*
 * Shows an organization's activities as a paged, pull-to-refresh list and opens a detail or
 * publish screen from it. initIntent reads orgId, the VIP marker, the alliance name and al_level
 * from the extras, and initView uses al_level to hide or show the publish button. onRefresh and
 * onLoad both go through getData, which requests a page using orgId as orgCode. Its callback then
 * either replaces or appends to the list that the adapter shares. onResume triggers a refresh, so
 * the list is fetched afresh each time the screen returns to the foreground, including its first
 * showing after onCreate.
 */
package com.torverex.qmlm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.torverex.qmlm.BaseActivity;
import com.torverex.qmlm.R;
import com.torverex.qmlm.adapter.ActivitiesAdapter;
import com.torverex.qmlm.base.BaseParams;
import com.torverex.qmlm.itf.OnLoadDataFinished;
import com.torverex.qmlm.model.ActivityEntity;
import com.torverex.qmlm.modelimf.ActivitiesImpl;
import com.torverex.qmlm.response.ActivitiesListResponse;
import com.torverex.qmlm.utils.PopUnion;
import com.torverex.qmlm.widget.AutoListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ActivitiesListActivity extends BaseActivity implements
		AutoListView.OnRefreshListener, AutoListView.OnLoadListener {
	private AutoListView mlv;
	private ActivitiesAdapter adapter;
	private ActivitiesImpl impl;
	private List<ActivityEntity> list = new ArrayList<ActivityEntity>();
	private Button btn_activities_opt;
	private String orgId;
	private String isVip;
	private String dues_type;
	private String is_vip;
	/**
	 * Defaults to empty so the equals check in initView still runs when no "look" extra arrives; a
	 * value of "1" hides the publish button.
	 */
	private String al_level = "";
	private TextView txt_empty;
	private List<String> optList = new ArrayList<String>();
	private PopUnion pop = null;
	private String alianceName;
	private static final String PUBLISHACTIVITY = "发布活动";
	private static final String PUBLISHBUYING = "发布团购";
	/**
	 * Maps message 0 to publishing an activity and message 1 to publishing a group buy.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				ActivitiesListActivity.this.toPublishActivities();
				break;
			case 1:
				ActivitiesListActivity.this.toPublishBuying();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activities_list);
		impl = new ActivitiesImpl();
		initIntent();
		initView();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("活动列表");
		MobclickAgent.onResume(this);
		// Reloads page 1 on every resume; onCreate has already built impl and the views by this
		// point.
		onRefresh();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("活动列表");
		MobclickAgent.onPause(this);
	}

	/**
	 * Extras are read in a fixed order, so a later source wins: orgId from "id" is overwritten by
	 * a "data" bundle, which is in turn overwritten by a "look" bundle. dues_type is read in every
	 * case and stays null when absent.
	 */
	private void initIntent() {

		if (getIntent().hasExtra("id")) {
			orgId = getIntent().getStringExtra("id");
		}

		dues_type = getIntent().getStringExtra("dues_type");

		if (getIntent().hasExtra("data")) {
			Bundle bundle = getIntent().getBundleExtra("data");
			orgId = bundle.getString("id");
			isVip = bundle.getString("info");
			alianceName = bundle.getString("alianceName");
		}

		if (getIntent().hasExtra("look")) {
			Bundle bundle = getIntent().getBundleExtra("look");
			orgId = bundle.getString("id");
			isVip = bundle.getString("info");
			al_level = bundle.getString("type");
			alianceName = bundle.getString("alianceName");
		}

	}

	private void initView() {
		txt_empty = (TextView) this.findViewById(R.id.txt_empty_des);
		btn_activities_opt = (Button) this
				.findViewById(R.id.btn_activities_opt);
		if (al_level.equals("1")) {
			btn_activities_opt.setVisibility(View.GONE);
		} else {
			btn_activities_opt.setVisibility(View.VISIBLE);
		}
		mlv = (AutoListView) this.findViewById(R.id.lv_activities_list);
		mlv.setOnRefreshListener(this);
		mlv.setOnLoadListener(this);
		adapter = new ActivitiesAdapter(this, list);
		mlv.setAdapter(adapter);
		mlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row id, not the position, is used as the adapter index, and negative ids are
				// ignored.
				if ((int) id >= 0) {
					ActivityEntity item = (ActivityEntity) adapter
							.getItem((int) id);
					String str_type = item.getLink_type();
					// A link type of "1" opens the group-buy detail; any other value, including
					// null, opens the activity detail.
					if ("1".equals(str_type)) {
						Intent intent = new Intent(ActivitiesListActivity.this,
								GroupBuyDetailActivity.class);
						intent.putExtra("id", item.getId());
						startActivity(intent);
					} else {
						Intent intent = new Intent(ActivitiesListActivity.this,
								ActivitiesDetail.class);
						intent.putExtra("id", item.getId());
						startActivity(intent);
					}
				}

			}
		});
	}

	private void initData() {
		optList.add(PUBLISHACTIVITY);
		optList.add(PUBLISHBUYING);
	}

	@Override
	public void onLoad() {
		// Asks for the page after the rows already counted, using integer division: with a page
		// size of 10 and a current size of 20 or 25, it requests page 3.
		getData(1, mlv.getPageSize(), mlv.getCurrentSize() / mlv.getPageSize()
				+ 1);
	}

	@Override
	public void onRefresh() {
		getData(0, mlv.getPageSize(), 1);
	}

	/**
	 * what selects the mode: 0 replaces the list with page 1 and 1 appends the next page. The same
	 * value decides which indicator the callback stops.
	 */
	private void getData(final int what, int pageSize, int curPage) {
		HashMap<String, String> map = BaseParams.instance.getParams();
		map.put("flag", "1");
		map.put("orgCode", orgId);
		map.put("pageSize", String.valueOf(pageSize));
		map.put("currentPage", String.valueOf(curPage));
		impl.getActivitiesList(map,
				new OnLoadDataFinished<ActivitiesListResponse>() {

					@Override
					public void onSucces(ActivitiesListResponse t) {
						List<ActivityEntity> tmp = t.getData().getResult();
						switch (what) {
						case 0:
							mlv.onRefreshComplete();
							// Resets the counter that onLoad divides, so paging restarts from the
							// fresh first page.
							mlv.setCurrentSize(0);
							list.clear();
							if (tmp != null) {
								txt_empty.setVisibility(View.GONE);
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
						// Passes the number of rows this page returned, or 0 when there were none.
						mlv.setResultSize(tmp == null ? 0 : tmp.size());
						adapter.notifyDataSetChanged();
						// Restores the list if an earlier error code "4" hid it.
						if (mlv.getVisibility() == View.GONE) {
							mlv.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onError(String e) {
						if (what == 0) {
							mlv.onRefreshComplete();
						} else {
							mlv.onLoadComplete();
						}
						mlv.setResultSize(0);
						// Code "4" swaps the list for the empty-state text. Any other error only
						// stops the indicator and keeps the rows already shown.
						if (!TextUtils.isEmpty(e) && e.equals("4")) {
							mlv.setVisibility(View.GONE);
							txt_empty.setVisibility(View.VISIBLE);
						}
					}

				});
	}

	/**
	 * Has the View-parameter signature that layout onClick attributes use.
	 */
	public void onPublishActivities(View v) {
		toPublishActivities();
	}

	/**
	 * Packs the bundle under "data" with the same keys initIntent reads, so the publish screen
	 * receives orgId, the VIP marker and the alliance name.
	 */
	private void toPublishActivities() {
		Intent intent = new Intent(this, PublishActivities.class);
		Bundle bundle = new Bundle();
		bundle.putString("id", orgId);
		bundle.putString("info", isVip);
		bundle.putString("alianceName", alianceName);
		intent.putExtra("data", bundle);
		startActivity(intent);
	}

	private void toPublishBuying() {
		Intent intent = new Intent(this, PublishBuyingActivity.class);
		intent.putExtra("id", orgId);
		startActivity(intent);
	}

}
