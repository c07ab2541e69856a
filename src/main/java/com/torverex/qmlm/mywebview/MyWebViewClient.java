/*
 * Sends every link back into the same WebView and, after each page loads, makes the page's images
 * tappable.
 */
package com.torverex.qmlm.mywebview;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 网页内的链接在当前 WebView 中打开；页面加载完后给每张图片加上点击，交给 "imagelistner"
 * （JavascriptInterface.openImage）打开大图
 */
public class MyWebViewClient extends WebViewClient {

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		return true;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		// Only img elements that exist when the page finishes get the click handler, and
		// window.imagelistner must be present for a tap to work.
		view.loadUrl("javascript:(function(){var objs=document.getElementsByTagName('img');"
				+ "for(var i=0;i<objs.length;i++){objs[i].onclick=function(){window.imagelistner.openImage(this.src);}}})()");
	}
}
