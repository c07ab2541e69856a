/*
 * Displays, in a WebView with JavaScript on, the URL stored as the content of a BannerEntity
 * passed in the intent's "info" bundle, and lets the user share that same banner. initIntent has
 * to run before initView and onWebShare, because both read item.
 */
package com.torverex.qmlm;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torverex.qmlm.model.BannerEntity;
import com.torverex.qmlm.widget.CustomShareBoard;

public class WebChanglianActivity extends BaseActivity {
    private WebView wb;
    private BannerEntity item;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_changlian);
        initIntent();
        initView();
    }

    private void initIntent() {
        if (getIntent().hasExtra("info")) {
            item = (BannerEntity) getIntent().getBundleExtra("info").getSerializable("data");
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initView() {
        wb = (WebView) findViewById(R.id.wb_changlian);
        wb.loadUrl(item.getBanner_content());
        wb.getSettings().setJavaScriptEnabled(true);
        wb.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        wb.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);

            }
        });
    }

    public void onWebShare(View v) {
        // The share board gets the banner image, a fixed description, the banner name as title and
        // the content URL as link. It is shown at the bottom of the window.
        CustomShareBoard shareBoard = new CustomShareBoard(this, item.getBanner_img(),"球迷联盟App，最火的足球迷社交应用！和真球迷女球迷一起聊球！", item.getBanner_name(), item.getBanner_content());
        shareBoard.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }
}
