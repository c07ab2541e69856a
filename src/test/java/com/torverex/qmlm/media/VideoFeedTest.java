package com.torverex.qmlm.media;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.media.MediaFormat;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.VideoView;

import com.torverex.qmlm.R;
import com.torverex.qmlm.activity.*;
import com.torverex.qmlm.common.MyApplication;
import com.torverex.qmlm.service.VideoClipService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * A video from the device (or recorded) is trimmed, uploaded and published with a feed. Robolectric's
 * media extractor and muxer stand in for the codecs: the extractor hands out the samples a test registers for
 * a file (all at time 0), the muxer writes them to the clip; a device parses and cuts a real MP4 by time.
 */
public class VideoFeedTest extends MediaSteps {

    /** A video of ms milliseconds on the device, in its media library; its samples are what the extractor reads. */
    static String video(String name, int ms, byte[] samples) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(f.toPath(), samples);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(f.getPath()), MediaFormat.createVideoFormat("video/avc", 320, 240), samples);
        ContentValues v = new ContentValues();
        v.put(MediaStore.Video.Media.DATA, f.getPath());
        v.put(MediaStore.Video.Media.DURATION, ms);
        v.put(MediaStore.Video.Media.DATE_MODIFIED, System.currentTimeMillis() / 1000);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, v);
        return f.getPath();
    }

    final List<ServiceController<?>> services = new ArrayList<>();
    /** Set: the network is gone (a closed port) while the clip service starts and asks for its upload token. */
    boolean offlineAtServiceStart;
    PublishActivity p;
    SelectVideoActivity s;

    @Before
    public void device() {
        signedIn("13900000072", "拍客");
        mediaLibrary();
    }

    @After
    public void stopServices() {
        for (ServiceController<?> c : services) c.destroy();
    }

    /** From the home tab's publish screen, "拍摄或选取视频", tap row `row` of the device's videos; the clip service runs. */
    <T extends Activity> T pick(int row, Class<T> screen) throws Exception {
        MainActivity main = open(MainActivity.class, null);
        click(main, R.id.rl_tab_publish);
        p = follow(main, PublishActivity.class);
        ((GridView) p.findViewById(R.id.noScrollgridview)).performItemClick(null, 0, 0);
        popup(R.id.ll_3);
        s = follow(p, SelectVideoActivity.class);
        GridView gv = (GridView) s.findViewById(R.id.gv_video);
        until(() -> gv.getAdapter().getCount() > 0);
        gv.performItemClick(null, row, row);
        T t = follow(s, screen);
        if (offlineAtServiceStart) offline();
        services.add(Robolectric.buildService(VideoClipService.class, shadowOf(t).getNextStartedService()).create());
        settle();
        online();
        return t;
    }

    boolean hasVideo() {
        return p.findViewById(R.id.rl_video_place).getVisibility() == View.VISIBLE;
    }

    @Test
    public void aPickedVideoIsTrimmedUploadedPreviewedAndPublished() throws Exception {
        byte[] samples = "derby-frames".getBytes();
        video("derby.mp4", 6000, samples);
        video("goal.mp4", 1500, new byte[]{1});
        VideoCropActivity crop = pick(1, VideoCropActivity.class);
        GridView gv = (GridView) s.findViewById(R.id.gv_video);
        assertEquals(2, gv.getAdapter().getCount()); // the record entry and the video of 2 s or more
        assertEquals("[00:06]", visibleTexts(gv.getAdapter().getView(1, null, gv)).toString());
        assertEquals("6s", text(crop, R.id.tv_clip_duration));
        assertEquals("结束:00:06", text(crop, R.id.tv_end_time));
        click(crop, R.id.tv_title_right);
        until(this::hasVideo);
        assertTrue(crop.isFinishing() && s.isFinishing());
        String url = "http://video-cdn.example/" + backend.lastRequest("/").get("key");
        assertArrayEquals(samples, fetch(url));

        click(p, R.id.rl_video_place);
        VideoPreviewActivity preview = follow(p, VideoPreviewActivity.class);
        String clip = shadowOf((VideoView) preview.findViewById(R.id.vv_preview)).getVideoPath();
        assertTrue(clip.startsWith(MyApplication.PATH_CLIP_VIDEO));
        assertArrayEquals(samples, Files.readAllBytes(new File(clip).toPath()));

        type(p, R.id.edt_publishcontent, "德比集锦");
        click(p, R.id.activity_selectimg_send);
        assertEquals("发布成功", lastToast());
        assertEquals(url, backend.lastRequest("addFeed").get("video_url"));
    }

    @Test
    public void aVideoRecordedWithTheCameraIsUploadedForTheFeed() throws Exception {
        VideoRecordActivity rec = pick(0, VideoRecordActivity.class);
        Intent camera = shadowOf(rec).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, camera.getAction());
        assertEquals(10, camera.getIntExtra(MediaStore.EXTRA_DURATION_LIMIT, 0));
        File shot = new File(rec.getCacheDir(), "shot.mp4");
        Files.write(shot.toPath(), "recorded".getBytes());
        shadowOf(rec).receiveResult(camera, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(shot)));
        until(this::hasVideo);
        assertTrue(rec.isFinishing() && s.isFinishing());
        assertArrayEquals("recorded".getBytes(), fetch("http://video-cdn.example/" + backend.lastRequest("/").get("key")));
    }

    @Test
    public void aTokenThatFailedAsTheServiceStartedIsAskedForAgainForTheUpload() throws Exception {
        offlineAtServiceStart = true;
        aVideoRecordedWithTheCameraIsUploadedForTheFeed();
    }

    @Test
    public void aStretchOverTenSecondsIsRefusedBeforeTrimming() throws Exception {
        video("match.mp4", 12000, "full-match".getBytes());
        click(pick(1, VideoCropActivity.class), R.id.tv_title_right);
        assertEquals("视频时长请保持10s以内", lastToast());
        assertFalse(backend.paths().contains("/"));
    }

    @Test
    public void aFileTheExtractorCannotReadIsNotUploaded() throws Exception {
        video("broken.mp4", 5000, "x".getBytes());
        ShadowMediaExtractor.reset(); // the extractor finds no track in it; on a device it refuses the file
        VideoCropActivity crop = pick(1, VideoCropActivity.class);
        click(crop, R.id.tv_title_right);
        settle();
        assertFalse(backend.paths().contains("/"));
        assertFalse(crop.isFinishing() || hasVideo()); // the screen keeps waiting: nothing comes back
    }
}
