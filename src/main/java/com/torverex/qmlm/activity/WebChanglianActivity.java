/*
 * Shows a banner's web page in a Tencent X5 WebView and lets the user share it. The BannerEntity
 * arrives under the "info" bundle extra, key "data"; its banner_content URL is loaded with
 * JavaScript enabled and a JavascriptInterface exposed as "js". Link clicks stay in the same view,
 * a progress bar tracks loading, and the page title replaces the header text. The back key walks
 * back through web history before leaving. onWebShare builds a share card from the banner URL,
 * image and name, and opens a panel for five platforms with toast feedback.
 */
package com.torverex.qmlm.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torverex.qmlm.BaseActivity;
import com.torverex.qmlm.R;
import com.torverex.qmlm.model.BannerEntity;
import com.torverex.qmlm.mywebview.JavascriptInterface;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class WebChanglianActivity extends BaseActivity {
	private WebView wb;
	private BannerEntity item;
	private TextView txt_title;
	private ProgressBar progressBar1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_changlian);
		initIntent();
		initView();

	}

	private void initIntent() {
		// Without the "info" extra, item stays null, but initView and onWebShare both read it.
		if (getIntent().hasExtra("info")) {
			item = (BannerEntity) getIntent().getBundleExtra("info")
					.getSerializable("data");
			
		}
	}

	@SuppressLint("SetJavaScriptEnabled") private void initView() {
		txt_title = (TextView) findViewById(R.id.txt_title);
		progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
		wb = (WebView) findViewById(R.id.wb_changlian);
		wb.loadUrl(item.getBanner_content());
		wb.getSettings().setJavaScriptEnabled(true);
		wb.addJavascriptInterface(new JavascriptInterface(WebChanglianActivity.this),"js");

		wb.setWebViewClient(new WebViewClient() {
			// Returning true after loadUrl keeps every navigation inside this WebView instead of
			// handing it to an external browser.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		wb.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The bar is hidden only at 100; each lower value shows it and updates the
				// progress.
				if (newProgress == 100) {
					progressBar1.setVisibility(View.GONE);// 加载完网页进度条消失
				} else {
					progressBar1.setVisibility(View.VISIBLE);// 开始加载网页时显示进度条
					progressBar1.setProgress(newProgress);// 设置进度值
				}

			}

			// 获取Web页中的标题
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);

				txt_title.setText(title);

			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The key is consumed only while history exists; otherwise the activity closes normally.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && wb.canGoBack()) {
			wb.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	
	/**
	 * Reports the share outcome to the user; onStart does nothing, and errors include the
	 * throwable's message.
	 */
	private UMShareListener shareListener = new UMShareListener() {
		@Override
		public void onStart(SHARE_MEDIA platform) {

		}

		@Override
		public void onResult(SHARE_MEDIA platform) {
			Toast.makeText(WebChanglianActivity.this, "成功了", Toast.LENGTH_SHORT)
					.show();
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable error) {
			Toast.makeText(WebChanglianActivity.this,
					"失败" + error.getMessage(), Toast.LENGTH_LONG).show();
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			Toast.makeText(WebChanglianActivity.this, "取消了", Toast.LENGTH_SHORT)
					.show();
		}
	};

	public void onWebShare(View view) {
		// The shared link is the same URL the WebView opened, not the page the user has currently
		// navigated to.
		UMWeb web = new UMWeb(item.getBanner_content()); // 跳转网页
		UMImage image = new UMImage(this, item.getBanner_img());
		web.setTitle(item.getBanner_name());// 标题
		web.setThumb(image); // 缩略图
		web.setDescription("球迷联盟APP——有趣的足球球迷社交应用！从此找到组织，和志同道合的球迷一起嗨！");// 描述

		new ShareAction(WebChanglianActivity.this)
				.withMedia(web)
				.setDisplayList(SHARE_MEDIA.WEIXIN,
						SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ,
						SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA)
				.setCallback(shareListener).open();
	}

	
}
