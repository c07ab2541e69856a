/*
 * Publishes a feed whose video was uploaded to the video host, then opens it with mobile data not
 * yet allowed. The mobile-data tip must be confirmed before the net player opens on the same URL.
 * The player's download button then saves the file under PATH_DOWNLOAD_VIDEO, and the saved bytes
 * must equal the uploaded ones.
 */
package com.torverex.qmlm.media;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.torverex.qmlm.R;
import com.torverex.qmlm.activity.DynamicActivity;
import com.torverex.qmlm.activity.NetVideoPlayerActivity;
import com.torverex.qmlm.common.MyApplication;

import org.junit.After;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import static org.junit.Assert.*;

/** A feed's video plays in the net player (after the mobile-data tip) and downloads to the device. */
public class VideoPlayTest extends MediaSteps {

    @After
    public void forgetTheAnswerToTheTip() {
        // isAllowedGprs is static, so the confirmed answer is reset after each test to keep it
        // from carrying into later tests.
        MyApplication.isAllowedGprs = false;
    }

    @Test
    public void feedVideoPlaysAfterTheMobileDataTipAndIsDownloaded() throws Exception {
        signedIn("13900000073", "放映员");
        byte[] bytes = "the-match-video".getBytes();
        String url = upload(bytes, "video-cdn.example", ".mp4");
        String id = feed("feedContent", "绝杀", "video_url", url, "linkUrl", url + "?vframe/jpg/offset/1/imageMogr2/thumbnail/!150x150r");
        // Cleared so that tapping the video shows the tip first.
        MyApplication.isAllowedGprs = false;
        DynamicActivity d = open(DynamicActivity.class, new Intent().putExtra("id", id).putExtra("code", "1"));
        View video = head((ListView) d.findViewById(R.id.lv_dynamic)).findViewById(R.id.rl_feed_video);
        assertEquals(View.VISIBLE, video.getVisibility());
        video.performClick();
        assertTrue(visibleTexts(d.getWindow().getDecorView()).contains("当前非Wifi状态，确认播放？"));
        click(d, R.id.btn_ok);
        NetVideoPlayerActivity player = follow(d, NetVideoPlayerActivity.class);
        JCVideoPlayer jc = (JCVideoPlayer) player.findViewById(R.id.videoplayer);
        assertEquals(url, jc.url);
        // Robolectric streams nothing, so the player stays in the preparing state.
        assertEquals(JCVideoPlayer.CURRENT_STATE_PREPARING, jc.currentState); // a device then streams it
        click(player, R.id.btn_download);
        // String.valueOf turns a missing toast into text, so startsWith can run before any toast
        // is shown.
        until(() -> String.valueOf(lastToast()).startsWith("视频已保存："));
        String saved = lastToast().substring("视频已保存：".length());
        assertTrue(saved.startsWith(MyApplication.PATH_DOWNLOAD_VIDEO));
        assertArrayEquals(bytes, Files.readAllBytes(new File(saved).toPath()));
    }
}
