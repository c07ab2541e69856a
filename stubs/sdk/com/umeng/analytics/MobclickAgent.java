// Stand-in for the Umeng analytics SDK, which no registry serves with the calls the app makes: analytics, so nothing is recorded or sent.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    public static void openActivityDurationTrack(boolean enable) {
    }

    public static void onPageStart(String page) {
    }

    public static void onPageEnd(String page) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onKillProcess(Context context) {
    }
}
