/*
 * Shows a bottom popup of actions for one union feed item: pin, unpin, share, delete and toggling
 * essence. The caller first passes a FeedEntity to setPop, which stores its ids and flags in
 * fields and picks the visible rows, then calls show(), which dims the host window and opens the
 * popup. Each action button reads those stored fields, sends a request through FeedRequestImpl
 * and, on success, dismisses the popup and shows a toast. Pin, unpin and essence also refresh the
 * host's list, and delete posts an event. Every dismissal restores the window's alpha through the
 * dismiss listener.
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
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.torverex.qmlm.R;
import com.torverex.qmlm.activity.UnionMainActivity;
import com.torverex.qmlm.widget.AutoListView;
import com.torverex.qmlm.base.BaseParams;
import com.torverex.qmlm.common.MyApplication;
import com.torverex.qmlm.event.DeleteTopicEvent;
import com.torverex.qmlm.itf.OnLoadDataFinished;
import com.torverex.qmlm.model.FeedEntity;
import com.torverex.qmlm.modelimf.FeedRequestImpl;
import com.torverex.qmlm.modelimf.UnionImpl;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

public class PopUnionFeedOpt {
	private Context mContext;
	private Activity mCls;
	private View mRootView;
	private LinearLayout ll_popup,li_1,li_2,li_3,li_4,li_5;
	private PopupWindow pop = null;
	private UnionImpl impl;
	private FeedRequestImpl feedImpl;
	private String feedId,userId;
	private Button bt1,bt2,bt3,bt4,bt5;
	private int type;
	private String isTop;
	private String isEssence;
	/**
	 * Pin status to send: "1" from bt1 (pin) or "0" from bt2 (unpin); the success callback reads
	 * it again to pick its toast.
	 */
	private String state;
	/**
	 * Kept for toShare, which reads the avatar, content and nickname from it.
	 */
	private FeedEntity mItem;

	/**
	 * The Handler argument is not kept. Results are shown by refreshing the host's list (every host
	 * is an AutoListView.OnRefreshListener).
	 */
	public PopUnionFeedOpt(Context context, Activity cls, View v, Handler handle) {
		mContext = context;
		mCls = cls;
		mRootView = v;
		impl = new UnionImpl();
		feedImpl = new FeedRequestImpl();
		initPop();
	}

	/**
	 * Inflates the layout once; the same PopupWindow and rows are reused by every later
	 * setPop/show pair, and setPop alone decides which rows are visible.
	 */
	private void initPop() {
		pop = new PopupWindow(mContext);
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.item_pop_union__feed_set, null);
		ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
		li_1 = (LinearLayout) view.findViewById(R.id.li_1);
		li_2 = (LinearLayout) view.findViewById(R.id.li_2);
		li_3 = (LinearLayout) view.findViewById(R.id.li_3);
		li_4 = (LinearLayout) view.findViewById(R.id.li_4);
		li_5 = (LinearLayout) view.findViewById(R.id.li_5);
		RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
		bt1 = (Button) view.findViewById(R.id.item_pop_1);
		bt2 = (Button) view.findViewById(R.id.item_pop_2);
		bt3 = (Button) view.findViewById(R.id.item_pop_3);
		bt4 = (Button) view.findViewById(R.id.item_pop_4);
		bt5 = (Button) view.findViewById(R.id.item_pop_5);
		

		pop.setWidth(LayoutParams.MATCH_PARENT);
		pop.setHeight(LayoutParams.WRAP_CONTENT);
		// A non-null background together with focusable and outside-touchable lets an outside
		// touch or the back key close the popup.
		pop.setBackgroundDrawable(new BitmapDrawable());

		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		// 设置弹出窗口的View
		pop.setContentView(view);
		// A tap on the area around the panel closes the popup.
		parent.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 隐藏弹出窗口
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});

		bt1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				state="1";
				setFeedTop();
			}
		});
		bt2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				state="0";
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
				setFeedEssence();
			}
		});

		// Each dismissal path, including an outside touch, comes through here and undoes the 0.5
		// dimming applied by show().
		pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			// 在dismiss中恢复透明度
			public void onDismiss() {
				backgroundAlpha(1f);

			}
		});
	}

	/**
	 * Rows: li_1 pin, li_2 unpin, li_4 delete, li_5 essence; li_3 is never changed here. For a
	 * logged-in user, type 1 hides pin, unpin and essence, and any other type shows exactly one of
	 * pin/unpin plus essence. Either way, delete is shown only to the feed's author. Example:
	 * status "1", is_essence "0", own feed, type 0 gives unpin, delete and essence labelled to
	 * add. When logged out, every row but li_3 is hidden. The logged-in path calls equals on
	 * status, is_essence and user_id, so they must be non-null.
	 */
	public void setPop(int type, FeedEntity item) {
		this.type = type;
		feedId=item.getFeed_id();
		userId = item.getUser_id();
		isTop = item.getStatus();
		isEssence= item.getIs_essence();
		mItem=item;
		if(MyApplication.getInstance().isLogin()){
			if (type == 1) {
				li_1.setVisibility(View.GONE);
				li_2.setVisibility(View.GONE);
				li_5.setVisibility(View.GONE);
				if (!userId.equals(MyApplication.getInstance()
						.sharedPreferencesFactory.getUserId())){
					li_4.setVisibility(View.GONE);
				}else {
					li_4.setVisibility(View.VISIBLE);
				}
				
			} else {
				if(isTop.equals("1")){
					li_2.setVisibility(View.VISIBLE);
					li_1.setVisibility(View.GONE);
				}else {
					li_1.setVisibility(View.VISIBLE);
					li_2.setVisibility(View.GONE);
				}
				li_5.setVisibility(View.VISIBLE);
				if(isEssence.equals("1")){
					bt5.setText("取消加精");
				}else {
					bt5.setText("加精");
				}
				
				if (userId.equals(MyApplication.getInstance()
						.sharedPreferencesFactory.getUserId())){
					li_4.setVisibility(View.VISIBLE);
				}else {
					li_4.setVisibility(View.GONE);
				}
			
			}
		}else {
			li_1.setVisibility(View.GONE);
			li_2.setVisibility(View.GONE);
			li_4.setVisibility(View.GONE);
			li_5.setVisibility(View.GONE);
		}
	}

	/**
	 * Call after setPop so the stored fields and row visibility match the item; the popup is
	 * anchored to the bottom of mRootView's window.
	 */
	public void show() {
		LogMgr.d( "显示弹出框");
		backgroundAlpha(0.5f);
		pop.showAtLocation(mRootView, Gravity.BOTTOM, 0, 0);
	}

	// 设置屏幕透明度
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = mCls.getWindow().getAttributes();
		lp.alpha = bgAlpha;
		mCls.getWindow().setAttributes(lp);
	}

	//设置置顶
	private void setFeedTop() {
		// The shared base parameters get the feed id and the status chosen by the button pressed.
		HashMap<String, String> params = BaseParams.instance.getParams();
		params.put("feedId", feedId);
		params.put("status", state);
		feedImpl.setFeedTop(params, new OnLoadDataFinished<String>() {

			@Override
			public void onSucces(String result) {
				if(state.equals("0")){
					ToastMgr.showShort(mContext, "取消置顶成功");
				}else {
					ToastMgr.showShort(mContext, "置顶成功");
				}
				((AutoListView.OnRefreshListener) mCls).onRefresh();
				mCls.overridePendingTransition(R.anim.activity_translate_in,
						R.anim.activity_translate_out);	
				pop.dismiss();
				ll_popup.clearAnimation();
			}

			@Override
			public void onError(String error) {
				pop.dismiss();
				// Prefers the server's error text and falls back to a generic failure message when
				// it is empty.
				if(!TextUtils.isEmpty(error)){
					ToastMgr.showShort(mContext, error);
				}else {
					ToastMgr.showShort(mContext, "设置置顶失败");
				}
			}
		});
	}
	
	
	/**
	 * 删除联盟feed
	 * 
	 */
	private void removeFeedOfUnion() {
		// Only a result of "0" counts as success; any other result leaves the popup open and shows
		// no toast.
		HashMap<String, String> params = BaseParams.instance.getParams();
		params.put("feedId", feedId);
		feedImpl.delFeed(params, new OnLoadDataFinished<String>() {

			@Override
			public void onSucces(String result) {
				LogMgr.d( "删除feed接受回调"+result);
				if (result.equals("0")) {
					LogMgr.d( "feed删除成功");
					pop.dismiss();
					// Topic and league pages refresh on this event; a union home refreshes here.
					EventBus.getDefault().post(new DeleteTopicEvent(1));
					if (mCls instanceof UnionMainActivity) ((UnionMainActivity)mCls).onRefresh();
					ToastMgr.showShort(mContext, "删除成功");
			}
		}

			@Override
			public void onError(String error) {
				pop.dismiss();
				ToastMgr.showShort(mContext, "删除失败");
			}
		});
	}
	
	
	/**
	 * 设置加精
	 */
	private void setFeedEssence(){
		HashMap<String, String> params = BaseParams.instance.getParams();
		params.put("feedId", feedId);
		// Sends the opposite of the current flag: "0" becomes "1" and any other value becomes "0".
		// For example, "1" sends "0", which removes the essence.
		String essence= isEssence.equals("0")?"1":"0";
		params.put("essence", essence);
		feedImpl.setEssence(params, new OnLoadDataFinished<String>() {

			@Override
			public void onSucces(String result) {
				pop.dismiss();
				// isEssence still holds the value from before the request, so "0" here means
				// essence was just added.
				if(isEssence.equals("0")){
					ToastMgr.showShort(mContext, "加精成功");
				}else {
					ToastMgr.showShort(mContext, "取消加精成功");
				}
				((AutoListView.OnRefreshListener) mCls).onRefresh();
			}

			@Override
			public void onError(String error) {
				pop.dismiss();
				ToastMgr.showShort(mContext, error);
			}
		});
	}

	/**
	 * Builds a web share card. The title uses the author's nickname, the description is the feed
	 * text or a fallback when it is empty, and the thumbnail is the avatar. The link carries
	 * feedId. The card opens on five platforms, and the popup closes right away without waiting
	 * for the share result.
	 */
	private void toShare() {
		mItem.getLinkUrl();
		String avatar=mItem.getAvatar();
		String desc = mItem.getFeed_content();
		if(TextUtils.isEmpty(desc))desc="戳我看详情";
		String title = "快来围观"+mItem.getNick_name()+"的一条动态";
		UMWeb web = new UMWeb("http://share.example/online/webapp/feed/feedDetail?id="+feedId);
		UMImage image = new UMImage(mCls, avatar);
		web.setTitle(title);
		web.setThumb(image);
		web.setDescription(desc);
		new ShareAction(mCls).withMedia(web)
				.setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
						 SHARE_MEDIA.QQ,SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA
						)
				 .setCallback(shareListener).open();
		pop.dismiss();
		ll_popup.clearAnimation();
	}

	/**
	 * Reports the share outcome with a toast; the start event is ignored.
	 */
	private UMShareListener shareListener = new UMShareListener() {
		@Override
		public void onStart(SHARE_MEDIA share_media) {
		}

		@Override
		public void onResult(SHARE_MEDIA platform) {
			Toast.makeText(mCls, "成功了", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			Toast.makeText(mCls, "失败" + t.getMessage(), Toast.LENGTH_LONG)
					.show();
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			Toast.makeText(mCls, "取消了", Toast.LENGTH_SHORT).show();
		}
	};
}
