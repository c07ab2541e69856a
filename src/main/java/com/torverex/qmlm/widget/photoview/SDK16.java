package com.torverex.qmlm.widget.photoview;

import android.annotation.TargetApi;
import android.view.View;

/**
 * Calls into {@link android.view.View} methods added in Jelly Bean (API 16).
 */
@TargetApi(16)
public class SDK16{

    /**
     * Needs API 16 or higher, so callers must check the SDK level first.
     */
    public static void postOnAnimation(View view, Runnable r) {
        view.postOnAnimation(r);
    }
}
