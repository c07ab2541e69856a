// Stand-in for the Umeng social share SDK, which no registry serves: a video to share, by its address.
package com.umeng.socialize.media;

public class UMVideo {
    private final String url;

    public UMVideo(String url) {
        this.url = url;
    }
}
