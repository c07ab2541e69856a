/*
 * Holds the content for one share action. The first constructor builds an image share from a
 * picture URL, text, title and click target; the second builds a video share from a video URL.
 * Each constructor substitutes default text where the caller passes null or empty text, then calls
 * configPlatforms.
 */
package com.torverex.qmlm.utils;

import android.app.Activity;
import android.text.TextUtils;

import com.torverex.qmlm.R;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMVideo;

public class CustomerShareUtils {
    private String url;
    private Activity mActivity;
    private UMImage uMImg;
    private String title;
    private String content;
    private String picUrl;
    /**
     * Set only by the video constructor; it stays null for an image share.
     */
    private UMVideo video;
    private String targetUrl;

    /**
     * 分享图片的类型
     *
     * @param activity
     * @param defaultpicUrl
     * @param content
     * @param name
     * @param targetUrl 点击图片跳转的地址
     */
    public CustomerShareUtils(Activity activity, String defaultpicUrl, String content, String name, String targetUrl) {
        this.mActivity = activity;
        this.picUrl = defaultpicUrl;
        // Stored as given; no default is applied.
        this.targetUrl = targetUrl;
        //默认的详细内容
        if (TextUtils.isEmpty(content)) {
            this.content = "球迷联盟App，有趣的足球迷社交应用！和志同道合的球迷一起嗨！";
        } else {
            this.content = content;
        }

        //默认的title
        if (TextUtils.isEmpty(name)) {
            this.title = "球迷联盟-球迷的快乐联盟";
        } else {
            this.title = name;
        }

        // With no picture URL the share image is a bundled drawable; otherwise it is built from
        // the URL string.
        if (TextUtils.isEmpty(defaultpicUrl)) {
            uMImg = new UMImage(mActivity, R.drawable.xiaomi_logo);
        } else {
            uMImg = new UMImage(mActivity, picUrl);
        }

        configPlatforms();
    }

    /**
     * 分享视频
     *
     * @param activity
     * @param videoUrl
     * @param videoTitle
     * @param content
     */
    public CustomerShareUtils(Activity activity, String videoUrl, String videoTitle, String content) {
        this.mActivity = activity;
        // The title is used as given, with no default as in the image constructor; picUrl, uMImg
        // and targetUrl stay null for a video share.
        this.title = videoTitle;
        this.video = new UMVideo(videoUrl);

        //默认的详细内容
        if (TextUtils.isEmpty(content)) {
            this.content = "球迷联盟App，有趣的足球迷社交应用！和志同道合的球迷一起嗨！";
        } else {
            this.content = content;
        }
        configPlatforms();
    }

    private void configPlatforms() {
    }
}
