// Stand-in for the Tencent X5 browser SDK, which no registry serves: progress and title events of its WebView, typed with the X5 WebView.
package com.tencent.smtt.sdk;

public class WebChromeClient {
    public void onProgressChanged(WebView view, int newProgress) {
    }

    public void onReceivedTitle(WebView view, String title) {
    }
}
