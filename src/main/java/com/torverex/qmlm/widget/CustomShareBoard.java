/*
 * Each button click dismisses the board before acting. A platform click builds the web share and
 * hands it to ShareAction, and shareListener turns the outcome into a toast. The cancel button
 * matches no branch, so it only dismisses.
 */
package com.torverex.qmlm.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.torverex.qmlm.R;
import com.torverex.qmlm.utils.ToastMgr;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

/**
 * Share board popped up from the bottom: one button per platform. A share is a web page (url)
 * with title, description and a thumbnail (img, or the app logo when empty); empty text gets the
 * app's default title and description.
 */
public class CustomShareBoard extends PopupWindow implements View.OnClickListener {
	private Activity mActivity;
	private String img;
	private String content;
	private String title;
	private String url;

	public CustomShareBoard(Activity activity, String img, String content, String title, String url) {
		super(activity);
		this.mActivity = activity;
		this.img = img;
		// Empty or null content and title are replaced by the fixed default texts once here, so
		// performShare never sees them empty.
		this.content = TextUtils.isEmpty(content) ? "球迷联盟App，有趣的足球迷社交应用！和志同道合的球迷一起嗨！" : content;
		this.title = TextUtils.isEmpty(title) ? "球迷联盟-球迷的快乐联盟" : title;
		this.url = url;
		View v = LayoutInflater.from(activity).inflate(R.layout.w_share_board, null);
		int[] ids = {R.id.share_wx, R.id.share_circle, R.id.share_qq, R.id.share_qzone, R.id.share_sina,
				R.id.share_cancel};
		// Each id must exist in R.layout.w_share_board, because a null from findViewById would
		// throw here.
		for (int id : ids) {
			v.findViewById(id).setOnClickListener(this);
		}
		setContentView(v);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable so the back key and outside touches reach the popup.
		setFocusable(true);
		// A background lets a touch outside the board dismiss it.
		setBackgroundDrawable(new ColorDrawable(0xffffffff));
		setAnimationStyle(R.style.animaBottom);
	}

	@Override
	public void onClick(View v) {
		dismiss();
		int id = v.getId();
		if (id == R.id.share_wx) {
			performShare(SHARE_MEDIA.WEIXIN);
		} else if (id == R.id.share_circle) {
			performShare(SHARE_MEDIA.WEIXIN_CIRCLE);
		} else if (id == R.id.share_qq) {
			performShare(SHARE_MEDIA.QQ);
		} else if (id == R.id.share_qzone) {
			performShare(SHARE_MEDIA.QZONE);
		} else if (id == R.id.share_sina) {
			performShare(SHARE_MEDIA.SINA);
		}
	}

	public void performShare(SHARE_MEDIA platform) {
		UMWeb web = new UMWeb(url);
		web.setTitle(title);
		web.setDescription(content);
		// An empty or null img uses the bundled logo drawable; otherwise img is passed to UMImage
		// as a string.
		web.setThumb(TextUtils.isEmpty(img) ? new UMImage(mActivity, R.drawable.xiaomi_logo)
				: new UMImage(mActivity, img));
		// The outcome is reported through shareListener as a toast.
		new ShareAction(mActivity).withMedia(web).setPlatform(platform).setCallback(shareListener).share();
	}

	/**
	 * The field initializer runs before the constructor body, so the listener exists before any
	 * click; onStart does nothing.
	 */
	private UMShareListener shareListener = new UMShareListener() {
		@Override
		public void onStart(SHARE_MEDIA platform) {
		}

		@Override
		public void onResult(SHARE_MEDIA platform) {
			ToastMgr.showShort(mActivity, "分享成功");
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			ToastMgr.showShort(mActivity, "分享失败");
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			ToastMgr.showShort(mActivity, "分享已取消");
		}
	};
}
