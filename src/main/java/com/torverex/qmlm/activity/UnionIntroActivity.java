/*
 * Shows an introduction web page whose url, name and logo url come from the launching Intent,
 * keeps link navigation inside the WebView and mirrors load progress in a progress bar.
 * onShareUserInfo takes a View so it can act as a click handler. It shares the same url with a
 * title, description and thumbnail built from the name and logo, and reports the outcome through
 * toasts from shareListener.
 */
package com.torverex.qmlm.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.torverex.qmlm.BaseActivity;
import com.torverex.qmlm.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

/**
 * 联盟介绍
 */
public class UnionIntroActivity extends BaseActivity {

	/**
	 * Overwritten in initData from the "url" extra, so this initial value is never what gets
	 * loaded or shared.
	 */
	private String url = "http://www.baidu.com";
	private WebView wv;
	private ProgressBar progressBar1;
	private String union_name;
	private String logo_url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_union_intro);
		initView();
		initData();
	}
	
	private void initView() {
		wv = (WebView) findViewById(R.id.wv_union_intro);
		progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
	}
	@SuppressLint("SetJavaScriptEnabled")
	private void initData() {
		url = getIntent().getStringExtra("url");
		union_name = getIntent().getStringExtra("union_name");
		logo_url = getIntent().getStringExtra("logo_url");
		Log.e("qmlm_dev", "当前地址：=="+url);
		wv.loadUrl(url);
		wv.getSettings().setJavaScriptEnabled(true);
		
		/***
		 * 如果不设置WebViewClient请求会跳转系统浏览器
		 */
		wv.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});

		wv.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int newProgress) {
				// Progress runs from 0 to 100; the bar is hidden only at 100 and shown again for
				// any later value below that.
				if (newProgress == 100) {
					progressBar1.setVisibility(View.GONE);// 加载完网页进度条消失
				} else {
					progressBar1.setVisibility(View.VISIBLE);
					progressBar1.setProgress(newProgress);// 设置进度值
				}
			};
		});
	}

    /**
     * Callbacks from the share panel: result, error and cancel each show a toast, while start does
     * nothing.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {

            Toast.makeText(UnionIntroActivity.this, "成功了", Toast.LENGTH_SHORT).show();

        }

        @Override
        public void onError(SHARE_MEDIA platform, final Throwable t) {
            Toast.makeText(UnionIntroActivity.this, "失败"+t.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(UnionIntroActivity.this, "取消了", Toast.LENGTH_SHORT).show();

        }
    };

    /**
     * Builds a web-link share item for url, with the union name in the title and description and
     * the logo as a network thumbnail, then opens a panel limited to five platforms.
     */
    public void onShareUserInfo(View v) {
		UMWeb web = new UMWeb(url);
		UMImage image = new UMImage(this, logo_url);//网络图片
		web.setTitle(union_name+"介绍");//标题
		web.setThumb(image);  //缩略图
		web.setDescription(union_name+"已入驻球迷联盟APP，聊球、发活动、发团购、会员管理，赶紧加入吧");//描述
		new ShareAction(UnionIntroActivity.this)
				.withMedia(web)
				.setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE,SHARE_MEDIA.SINA)
				.setCallback(shareListener)
				.open();
    }
}
