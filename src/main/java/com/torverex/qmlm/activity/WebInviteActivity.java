/*
 * Shows one web page in a WebView with JavaScript enabled and a "js" bridge, and keeps every link
 * the page follows inside that same view. onCreate reads the extras into the name and shareUrl
 * fields, which the title bar, the share button's visibility and later onShare all use. The
 * activity registers with EventBus in onCreate and unregisters in onDestroy, closing itself when a
 * FinishApplyLeagueEvent arrives. Back steps through the page history before leaving, and
 * onResume/onPause report the page to analytics.
 */
package com.torverex.qmlm.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.torverex.qmlm.BaseActivity;
import com.torverex.qmlm.R;
import com.torverex.qmlm.common.MyApplication;
import com.torverex.qmlm.event.FinishApplyLeagueEvent;
import com.torverex.qmlm.mywebview.JavascriptInterface;
import com.torverex.qmlm.utils.ToastMgr;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import de.greenrobot.event.EventBus;

/**
 * A web page: the "web_url" extra (league pages, the league application, service links), or,
 * without one, the user's invite page. Title from "name". Shareable when the caller passes a
 * "share_url" (with "top_img" as the picture), and always for the invite page; league URLs carry
 * the user's token and are not shared. The page's js.finishPage() closes it.
 */
public class WebInviteActivity extends BaseActivity {

	/**
	 * The saved user id is appended to this prefix unchanged, so an id of 42 gives an address
	 * ending in user_id=42.
	 */
	private static final String INVITE_URL = "http://share.example/online/webapp/shareApi/selfShare?source=android&user_id=";
	private WebView wb_invite;
	/**
	 * When this is null or empty, the share button is hidden in onCreate; for the invite page it
	 * is the loaded address itself.
	 */
	private String shareUrl;
	private String name;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_invite);
		String webUrl = getIntent().getStringExtra("web_url");
		name = getIntent().getStringExtra("name");
		shareUrl = getIntent().getStringExtra("share_url");
		// A missing or empty web_url selects the invite page, and that choice overrides any name
		// and share_url passed in, so the invite page can always be shared.
		if (TextUtils.isEmpty(webUrl)) {
			webUrl = INVITE_URL + MyApplication.getInstance().sharedPreferencesFactory.getUserId();
			shareUrl = webUrl;
			name = "邀请好友";
		}
		((TextView) findViewById(R.id.tv_title_name)).setText(name);
		findViewById(R.id.tv_share).setVisibility(TextUtils.isEmpty(shareUrl) ? View.GONE : View.VISIBLE);
		wb_invite = (WebView) findViewById(R.id.wb_invite);
		wb_invite.getSettings().setJavaScriptEnabled(true);
		wb_invite.addJavascriptInterface(new JavascriptInterface(this), "js");
		// Loading the URL here and returning true keeps navigation in this WebView instead of
		// handing links to another app, and it builds the history that canGoBack() in onKeyDown
		// relies on.
		wb_invite.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		wb_invite.loadUrl(webUrl);
		// Pairs with the unregister in onDestroy; without that unregister, the bus would keep a
		// reference to the finished activity.
		EventBus.getDefault().register(this);
	}

	/**
	 * EventBus calls this on the main thread for any FinishApplyLeagueEvent, whatever its code,
	 * and the page closes.
	 */
	public void onEventMainThread(FinishApplyLeagueEvent event) {
		finish();
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first walks the WebView history; only on the first page does the key fall through
		// and close the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && wb_invite.canGoBack()) {
			wb_invite.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Shares shareUrl with name as its title. The thumbnail is the top_img extra, read again from
	 * the intent, or the app logo when that extra is empty, which is always so for the invite
	 * page.
	 */
	public void onShare(View v) {
		UMWeb web = new UMWeb(shareUrl);
		web.setTitle(name);
		String img = getIntent().getStringExtra("top_img");
		web.setThumb(TextUtils.isEmpty(img) ? new UMImage(this, R.drawable.app_logo) : new UMImage(this, img));
		web.setDescription("找到组织，和志同道合的球迷一起嗨！");
		new ShareAction(this).withMedia(web)
				.setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.SINA)
				.setCallback(new UMShareListener() {
					@Override
					public void onStart(SHARE_MEDIA platform) {
					}

					@Override
					public void onResult(SHARE_MEDIA platform) {
						ToastMgr.showShort(WebInviteActivity.this, "分享成功");
					}

					@Override
					public void onError(SHARE_MEDIA platform, Throwable t) {
						ToastMgr.showShort(WebInviteActivity.this, "分享失败");
					}

					@Override
					public void onCancel(SHARE_MEDIA platform) {
						ToastMgr.showShort(WebInviteActivity.this, "取消分享");
					}
				}).open();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The page name and the session calls here are paired with those in onPause.
		MobclickAgent.onPageStart("网页");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("网页");
		MobclickAgent.onPause(this);
	}
}
