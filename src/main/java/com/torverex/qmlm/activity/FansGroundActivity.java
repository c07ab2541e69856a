/*
 * Shows a paged feed list fetched with FeedRequestImpl.getAllFeed. A pull-down refresh replaces
 * the shared list, a pull-up load appends to it, and the adapter renders that same list object.
 * onCreate registers with the default EventBus, wires the list view and then runs a first refresh.
 * initView must run before onRefresh, because loadData reads the page sizes from mlv. A
 * CommentEvent adjusts the comment count of the row at mlvPosition, which is set through
 * setPosition.
 */
package com.torverex.qmlm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.torverex.qmlm.BaseActivity;
import com.torverex.qmlm.R;
import com.torverex.qmlm.adapter.FeedGroundAdapter;
import com.torverex.qmlm.base.BaseParams;
import com.torverex.qmlm.event.CommentEvent;
import com.torverex.qmlm.itf.OnLoadDataFinished;
import com.torverex.qmlm.model.FeedEntity;
import com.torverex.qmlm.modelimf.FeedRequestImpl;
import com.torverex.qmlm.response.FeedListResponse;
import com.torverex.qmlm.widget.AutoListView;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 球迷广场
 */
public class FansGroundActivity extends BaseActivity implements AutoListView.OnRefreshListener, AutoListView.OnLoadListener {


	private AutoListView mlv;
	/**
	 * The adapter holds this same object, so it is mutated in place and never reassigned, and
	 * notifyDataSetChanged redraws it.
	 */
	private List<FeedEntity> list = new ArrayList<FeedEntity>();
	private FeedRequestImpl impl;
	private FeedGroundAdapter adapter;


	public View rootView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootView = View.inflate(this, R.layout.activity_fans_ground, null);
		setContentView(R.layout.activity_fans_ground);
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		initView();
		onRefresh();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("球迷广场");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("球迷广场");
		MobclickAgent.onPause(this);
	}

	private void initView() {
		mlv = (AutoListView) findViewById(R.id.lv_fans_ground);
		impl = new FeedRequestImpl();
		adapter = new FeedGroundAdapter(FansGroundActivity.this, list);
		adapter.setRootView(getWindow().getDecorView());
		// 设置上下滑动事件
		mlv.setOnRefreshListener(this);
		mlv.setOnLoadListener(this);
		mlv.setAdapter(adapter);

	}

	// 上拉加载
	@Override
	public void onLoad() {
		// The next page number comes from the rows already loaded: with 20 rows and a page size of
		// 10, 20 / 10 + 1 requests page 3. Integer division means 25 rows also yields page 3.
		loadData(1, mlv.getPageSize(), (mlv.getCurrentSize() / mlv.getPageSize()) + 1);
	}

	// 下拉刷新
	@Override
	public void onRefresh() {
		loadData(0, mlv.getPageSize(), 1);
	}

	/**
	 * what selects the mode: 0 is refresh and 1 is load more. Any other value leaves the list
	 * untouched but still updates the result size and redraws.
	 */
	private void loadData(final int what, int pageSize, int curPage) {
		HashMap<String, String> map = BaseParams.instance.getParams();
		map.put("currentPage", String.valueOf(curPage));
		map.put("pageSize", String.valueOf(pageSize));
		map.put("flag", "1");
		impl.getAllFeed(map, new OnLoadDataFinished<FeedListResponse>() {

			@Override
			public void onSucces(FeedListResponse t) {
				// A null page counts as zero rows in both modes, so a refresh empties the list and
				// a load leaves it unchanged.
				List<FeedEntity> tmp = t.getData().getResult();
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

					default:
						break;
				}
				mlv.setResultSize(tmp == null ? 0 : tmp.size());
				adapter.notifyDataSetChanged();

			}

			@Override
			public void onError(String e) {
				// On error only the indicator matching the mode is stopped, and the list keeps its
				// old rows.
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

	public void onPublishFeed(View v) {
		Intent intent = new Intent(this, PublishActivity.class);
		startActivity(intent);
	}

	/**
	 * This is 0 until setPosition is called, so a CommentEvent arriving before that targets the
	 * first row.
	 */
	private int mlvPosition;

	public void setPosition(int position) {
		mlvPosition = position;
	}

	public void onEventMainThread(CommentEvent event) {
		if (mlvPosition < 0 || mlvPosition >= list.size()) {
			return;
		}
		FeedEntity item = list.get(mlvPosition);
		String feedId = item.getFeed_id();
		// Only events of type "2" whose object id matches this row's feed id change the count. The
		// stored count string is parsed, so "5" becomes 4 on a delete or 6 on an add, and it is
		// written back as a string.
		if (event.comment_type.equals("2") && event.comment_object_id.equals(feedId)) {
			int total = 0;
			if (event.isDel) {
				total = Integer.valueOf(item.getCommentCount()) - 1;
			} else {
				total = Integer.valueOf(item.getCommentCount()) + 1;
			}
			item.setCommentCount(total + "");
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

}
