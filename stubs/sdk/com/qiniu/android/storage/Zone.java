// Stand-in for the Qiniu upload SDK: where uploads go.
package com.qiniu.android.storage;

public final class Zone {
    public static final Zone zone0 = new Zone("http://upload.qiniu.example/");

    final String upHost;

    public Zone(String upHost) {
        this.upHost = upHost;
    }
}
