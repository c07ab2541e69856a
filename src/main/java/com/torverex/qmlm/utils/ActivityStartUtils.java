/*
 * Opens the network video player screen from the given context, passing the URL as the "videoUrl"
 * extra.
 */
package com.torverex.qmlm.utils;

import android.content.Context;
import android.content.Intent;

import com.torverex.qmlm.activity.NetVideoPlayerActivity;

/**
 * 描述：启动Activity<br>
 */
public class ActivityStartUtils {

    /**
     * 跳转到视频播放器页面
     * @param context
     * @param url
     */
    public static void startVideoPlayer(Context context, String url){
        Intent intent=new Intent(context, NetVideoPlayerActivity.class);
        intent.putExtra("videoUrl",url);
        context.startActivity(intent);
    }
}
