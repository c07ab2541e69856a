/*
 * Shows the paged feed of one organisation, whose code and level come from the "info" bundle
 * extra, using FeedRequestImpl.getFeedForOrg. A refresh replaces and a load-more appends to a list
 * shared with the adapter. initIntent must run before initView, because the adapter is configured
 * with the parsed level, and both must run before the first onRefresh. The activity listens on the
 * default EventBus for topic clicks, which open TopicDetailActivity, and for comment events, which
 * adjust a row's comment count. onDestroy unregisters it from the bus.
 */
package com.torverex.qmlm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.torverex.qmlm.BaseActivity;
import com.torverex.qmlm.R;
import com.torverex.qmlm.adapter.FeedForUnionAdapter;
import com.torverex.qmlm.base.BaseParams;
import com.torverex.qmlm.event.CommentEvent;
import com.torverex.qmlm.event.TopicClickEvent;
import com.torverex.qmlm.itf.OnLoadDataFinished;
import com.torverex.qmlm.model.FeedEntity;
import com.torverex.qmlm.model.TopicEntity;
import com.torverex.qmlm.modelimf.FeedRequestImpl;
import com.torverex.qmlm.response.FeedListResponse;
import com.torverex.qmlm.widget.AutoListView;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @说明 联盟的动态
 */
public class FeedForUnionActivity extends BaseActivity implements AutoListView.OnRefreshListener, AutoListView.OnLoadListener {

	private AutoListView mlv;
	private TextView txt_empty;
	private List<FeedEntity> list = new ArrayList<FeedEntity>();
	private FeedRequestImpl impl;
	private FeedForUnionAdapter adapter;


	private String orgId;
	private String level;
	public View rootView;

	/**
	 * This is set true in onResume and false in onStop, so it stays true while the activity is
	 * paused but not yet stopped.
	 */
	private boolean currentPageIsOpen;// 当前页面是不是显示在最前（可见）

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootView = View.inflate(this, R.layout.activity_feed_for_union, null);
		setContentView(R.layout.activity_feed_for_union);
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		initIntent();
		initView();
		onRefresh();
	}

	/**
	 * @说明 点击话题后的回调事件
	 *
	 */
	public void onEventMainThread(TopicClickEvent event) {
		// Code 1 is required, and currentPageIsOpen must be true, so a stopped instance that is
		// still registered ignores the event.
		if (event.code == 1 && currentPageIsOpen) {
			// 拿到话题名字后，找出话题id
			String topicName = event.topicName;
			// The id stays empty if no loaded feed carries a topic with this name, and the empty
			// id is still passed to TopicDetailActivity.
			String id = "";
			// The labeled break leaves both loops at the first match, so when names are duplicated
			// the topic id from the earliest feed wins.
			outter: for (int i = 0; i < list.size(); i++) {
				List<TopicEntity> topic_list = list.get(i).getTopic_list();
				for (int j = 0; j < topic_list.size(); j++) {
					TopicEntity topicEntity = topic_list.get(j);
					String topic = topicEntity.getTopic();
					if (topicName.equals(topic)) {
						id = topicEntity.getId();
						break outter;
					}
				}
			}
			Log.e("dev", "话题id=" + id + ",话题name=" + topicName);
			Intent intent = new Intent(this, TopicDetailActivity.class);
			intent.putExtra("id", id);
			startActivity(intent);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		currentPageIsOpen = true;
		MobclickAgent.onPageStart("联盟的动态");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("联盟的动态");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		currentPageIsOpen = false;
	}

	private void initIntent() {
		// Without the extra, orgId and level stay null.
		if (getIntent().hasExtra("info")) {
			Bundle bundle = getIntent().getBundleExtra("info");
			orgId = bundle.getString("id");
			level = bundle.getString("data");
		}
	}

	private void initView() {
		impl = new FeedRequestImpl();
		mlv = (AutoListView) findViewById(R.id.lv_allfeed);
		txt_empty = (TextView) findViewById(R.id.txt_empty);
		mlv.setOnRefreshListener(this);
		mlv.setOnLoadListener(this);
		adapter = new FeedForUnionAdapter(this, list);
		// The level string from the bundle is parsed to an int here, so it must hold a decimal
		// number.
		adapter.setData(this, Integer.valueOf(level));
		adapter.setType(2);
		mlv.setAdapter(adapter);

	}

	@Override
	public void onLoad() {
		// This uses the same formula as FansGroundActivity: rows loaded divided by page size, plus
		// 1. For example, 30 / 15 + 1 gives page 3.
		getData(1, mlv.getPageSize(), (mlv.getCurrentSize() / mlv.getPageSize()) + 1);
	}

	@Override
	public void onRefresh() {
		getData(0, mlv.getPageSize(), 1);
	}

	private void getData(final int what, int pageSize, int curPage) {
		HashMap<String, String> map = BaseParams.instance.getParams();
		// orgCode scopes the request to the organisation taken from the intent.
		map.put("orgCode", orgId);
		map.put("flag", "1");
		map.put("currentPage", String.valueOf(curPage));
		map.put("pageSize", String.valueOf(pageSize));
		impl.getFeedForOrg(map, new OnLoadDataFinished<FeedListResponse>() {

			@Override
			public void onSucces(FeedListResponse t) {
				// Success shows the list again and hides the empty text, undoing what onError did.
				mlv.setVisibility(View.VISIBLE);
				txt_empty.setVisibility(View.GONE);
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
				// Errors reset both the refresh and load states and the size counters, whatever
				// the mode. The list is then swapped for the empty text, so old rows are hidden
				// even though they remain in list.
				mlv.onRefreshComplete();
				mlv.setCurrentSize(0);
				mlv.setResultSize(0);
				mlv.onLoadComplete();
				mlv.setVisibility(View.GONE);
				txt_empty.setVisibility(View.VISIBLE);

				if (!TextUtils.isEmpty(e)) {
				}

			}
		});

	}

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
		// Only type "2" events for this row's feed id count. The stored string is parsed, so "3"
		// becomes 2 on a delete or 4 on an add, and it is saved back as a string.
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
