// Stand-in for the Umeng social share SDK, which no registry serves: an image to share (a resource, a file or a URL).
package com.umeng.socialize.media;

import android.content.Context;

import java.io.File;

public class UMImage {
    private final Object source;

    public UMImage(Context context, int resId) {
        source = resId;
    }

    public UMImage(Context context, File file) {
        source = file;
    }

    public UMImage(Context context, String url) {
        source = url;
    }

    @Override
    public String toString() {
        return String.valueOf(source);
    }
}
