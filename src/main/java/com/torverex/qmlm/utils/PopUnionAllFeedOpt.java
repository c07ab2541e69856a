/*
 * Bottom options popup for a single feed item, offering pin, unpin, share and delete. Call setPop
 * with the FeedEntity before show(), because every action reads the feedId, userId and mItem it
 * stores. Pin/unpin and delete send requests through FeedRequestImpl, using BaseParams' map plus
 * the feed id. On success they show a toast, call onRefresh on the host activity and dismiss the
 * popup. Share builds a Umeng web card for the feed and opens the share panel. show() dims the
 * host window to half alpha, and every dismissal sets it back to 1.
 */
package com.torverex.qmlm.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.torverex.qmlm.R;
import com.torverex.qmlm.widget.AutoListView;
import com.torverex.qmlm.base.BaseParams;
import com.torverex.qmlm.common.MyApplication;
import com.torverex.qmlm.itf.OnLoadDataFinished;
import com.torverex.qmlm.model.FeedEntity;
import com.torverex.qmlm.model.Pics;
import com.torverex.qmlm.modelimf.FeedRequestImpl;
import com.torverex.qmlm.modelimf.UnionImpl;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.HashMap;
import java.util.List;

/**
 * 公会动态--所有动态设置
 * 
 */

public class PopUnionAllFeedOpt {
	private Context mContext;
	private View mRootView;
	private LinearLayout ll_popup;
	private PopupWindow pop = null;
	private String feedId;
	private String state;
	private UnionImpl impl;
	private FeedRequestImpl feedImpl;
	private String userId;

	private int type;
	private LinearLayout li_4;
	private String isTop;
	private LinearLayout li_3;
	private Activity mCls;
	private FeedEntity mItem;

	/**
	 * Both success callbacks refresh the host's list (an AutoListView.OnRefreshListener).
	 */
	public PopUnionAllFeedOpt(Context context, Activity cls, View v,
			Handler handle) {
		this.mContext = context;
		// mCls must implement AutoListView.OnRefreshListener. Otherwise the success callbacks
		// throw ClassCastException when they cast it.
		this.mCls = cls;
		this.mRootView = v;
		impl = new UnionImpl();
		feedImpl = new FeedRequestImpl();
		initPop();
	}

	private void initPop() {
		pop = new PopupWindow(mContext);
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.item_pop_union__allfeed_set, null);

		ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
		li_3 = (LinearLayout) view.findViewById(R.id.li_3);
		li_4 = (LinearLayout) view.findViewById(R.id.li_4);
		RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
		Button bt1 = (Button) view.findViewById(R.id.item_pop_1);
		Button bt2 = (Button) view.findViewById(R.id.item_pop_2);
		Button bt3 = (Button) view.findViewById(R.id.item_pop_3);
		Button bt4 = (Button) view.findViewById(R.id.item_pop_4);
		Button bt5 = (Button) view.findViewById(R.id.item_pop_5);

		pop.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
		pop.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(view);

		parent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pop.dismiss();
				// Stops any animation still running on the content container. The share and
				// pin-success paths do the same after dismissing.
				ll_popup.clearAnimation();
			}
		});

		bt1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// "1" asks the server to pin and bt2's "0" asks it to unpin. setFeedTop's success
				// callback reads this same field to choose its toast.
				state = "1";
				setFeedTop();
			}
		});

		bt2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				state = "0";
				setFeedTop();
			}
		});

		bt3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toShare();
			}
		});

		bt4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				removeFeedOfUnion();
			}
		});

		bt5.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		pop.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				backgroundAlpha(1f);
			}
		});
	}

	/**
	 * Must run before show() and before any button is used. When the user is logged in, item's
	 * user id must not be null, because equals is called on it.
	 */
	public void setPop(int type, FeedEntity item) {
		this.type = type;
		this.feedId = item.getFeed_id();
		this.userId = item.getUser_id();
		this.isTop = item.getStatus();
		this.mItem = item;

		// For every type value, li_4 ends up visible only when the user is logged in and the
		// item's user id equals the stored current user id. In all other cases it is hidden.
		if (MyApplication.getInstance().isLogin()) {
			if (type == 1) {
				if (!userId.equals(MyApplication.getInstance().sharedPreferencesFactory
						.getUserId())) {
					li_4.setVisibility(View.GONE);
				} else {
					li_4.setVisibility(View.VISIBLE);

				}
			} else {
				if (isTop.equals("1")) {
				}
				if (userId
						.equals(MyApplication.getInstance().sharedPreferencesFactory
								.getUserId())) {
					li_4.setVisibility(View.VISIBLE);
				} else {
					li_4.setVisibility(View.GONE);
				}
			}
		} else {
			li_4.setVisibility(View.GONE);

		}

	}

	/**
	 * 显示popupWindow
	 */
	public void show() {
		LogMgr.d("显示弹出框");
		backgroundAlpha(0.5f);
		pop.showAtLocation(mRootView, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * 设置添加屏幕的背景透明度
	 * 
	 * @param bgAlpha
	 */
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = mCls.getWindow().getAttributes();
		lp.alpha = bgAlpha;
		mCls.getWindow().setAttributes(lp);
	}

	/**
	 * 设置feed置顶
	 */
	private void setFeedTop() {
		// The request map starts from BaseParams' parameters, then feedId and the pin status are
		// added.
		HashMap<String, String> map = BaseParams.instance.getParams();
		map.put("feedId", feedId);
		map.put("status", state);
		feedImpl.setFeedTop(map, new OnLoadDataFinished<String>() {

			@Override
			public void onSucces(String t) {
				// Any state other than "0" shows the pin message, so the toast follows the button
				// that was tapped.
				if (state.equals("0")) {
					ToastMgr.showShort(mContext, "取消置顶成功");
				} else {
					ToastMgr.showShort(mContext, "置顶成功");
				}
				((AutoListView.OnRefreshListener) mCls).onRefresh();
				// overridePendingTransition only affects the next activity transition the host
				// starts or finishes.
				mCls.overridePendingTransition(R.anim.activity_translate_in,
						R.anim.activity_translate_out);
				pop.dismiss();
				ll_popup.clearAnimation();
			}

			@Override
			public void onError(String e) {
				// Prefers the server's error text and falls back to a generic message when that
				// text is null or empty.
				if (!TextUtils.isEmpty(e)) {
					ToastMgr.showShort(mContext, e);
				} else {
					ToastMgr.showShort(mContext, "设置置顶失败");
				}
			}
		});
	}

	/**
	 * 删除公会动态
	 */
	private void removeFeedOfUnion() {
		HashMap<String, String> map = BaseParams.instance.getParams();
		map.put("feedId", feedId);
		feedImpl.delFeed(map, new OnLoadDataFinished<String>() {

			@Override
			public void onSucces(String t) {
				LogMgr.d("删除feed接受回调" + t);
				// Only a payload of exactly "0" counts as deleted. Any other success payload
				// leaves the popup open, shows no toast and does not refresh.
				if (t.equals("0")) {
					LogMgr.d("feed删除成功");
					pop.dismiss();
					((AutoListView.OnRefreshListener) mCls).onRefresh();
					ToastMgr.showShort(mContext, "删除成功");
				}
			}

			@Override
			public void onError(String e) {
				// The popup stays open on failure, so the user can retry.
				ToastMgr.showShort(mContext, "删除失败");
			}
		});

	}

	/**
	 * 设置分享
	 */
	private void toShare() {
		// Uses the first picture's link_url as the thumbnail. With no pictures, url stays the
		// empty string.
		List<Pics> pics = mItem.getLinkUrl();
		String url = "";
		if (pics != null && pics.size() > 0) {
			url = pics.get(0).getLink_url();
		}

		String feed_content = mItem.getFeed_content();
		// Replaces null or empty content with a fixed call-to-action text for the share
		// description.
		if (TextUtils.isEmpty(feed_content)) {
			feed_content = "戳我看详情";
		}

		String title = "快来围观" + mItem.getNick_name() + "的一条动态";
		// The link carries the feed id as the id query parameter.
		UMWeb web = new UMWeb("http://admin.feeds.example/online/webapp/feed/feedDetail?id=" + feedId);
		UMImage image = new UMImage(mCls, url);
		web.setTitle(title);
		web.setThumb(image);

		web.setDescription(feed_content);

		new ShareAction(mCls)
				.withMedia(web)
				.setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
						SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA)
				.setCallback(shareListener).open();

		// Dismisses the popup right after the share panel opens. shareListener reports the share
		// result later through toasts.
		pop.dismiss();
		ll_popup.clearAnimation();
	}

	/**
	 * Each callback only shows a toast. onError concatenates t.getMessage(), so a Throwable
	 * without a message shows the text "null".
	 */
	private UMShareListener shareListener = new UMShareListener() {
		/**
		 * 分享开始的回调
		 * 
		 * @param platform 平台类型
		 */
		@Override
		public void onStart(SHARE_MEDIA platform) {
		}

		/**
		 * 分享成功的回调
		 * 
		 * @param platform 平台类型
		 */

		@Override
		public void onResult(SHARE_MEDIA platform) {
			Toast.makeText(mCls, "成功了", Toast.LENGTH_SHORT).show();
		}

		/**
		 * 分享失败的回调
		 * 
		 * @param platform 平台类型
		 * @param t 错误原因
		 */
		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			Toast.makeText(mCls, "失败" + t.getMessage(), Toast.LENGTH_LONG).show();
		}

		/**
		 * 分享取消的回调
		 * 
		 * @param platform 平台类型
		 */
		@Override
		public void onCancel(SHARE_MEDIA platform) {
			Toast.makeText(mCls, "取消了", Toast.LENGTH_SHORT).show();

		}
	};

}
