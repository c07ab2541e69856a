// Stand-in for the Umeng social share SDK, which no registry serves: its logger, writing to Android's log.
package com.umeng.socialize.utils;

public class Log {
    public static void e(String tag, String msg) {
        android.util.Log.e(tag, String.valueOf(msg));
    }
}
