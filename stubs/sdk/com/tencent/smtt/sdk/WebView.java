// Stand-in for the Tencent X5 browser SDK, which no registry serves: a browser engine, here Android's own WebView, handing its events to the X5-typed clients.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.util.AttributeSet;

public class WebView extends android.webkit.WebView {
    public WebView(Context context) {
        super(context);
    }

    public WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setWebViewClient(final WebViewClient client) {
        super.setWebViewClient(new android.webkit.WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
                return client.shouldOverrideUrlLoading(WebView.this, url);
            }
        });
    }

    public void setWebChromeClient(final WebChromeClient client) {
        super.setWebChromeClient(new android.webkit.WebChromeClient() {
            @Override
            public void onProgressChanged(android.webkit.WebView view, int newProgress) {
                client.onProgressChanged(WebView.this, newProgress);
            }

            @Override
            public void onReceivedTitle(android.webkit.WebView view, String title) {
                client.onReceivedTitle(WebView.this, title);
            }
        });
    }
}
