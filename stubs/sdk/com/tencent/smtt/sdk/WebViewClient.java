// Stand-in for the Tencent X5 browser SDK, which no registry serves: page-load events of its WebView, typed with the X5 WebView.
package com.tencent.smtt.sdk;

public class WebViewClient {
    /** Returns true when the app handled the link itself; false lets the WebView load it. */
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }
}
