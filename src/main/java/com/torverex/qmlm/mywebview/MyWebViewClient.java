package com.torverex.qmlm.mywebview;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 网页内的链接在当前 WebView 中打开
 */
public class MyWebViewClient extends WebViewClient {

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		return true;
	}
}
