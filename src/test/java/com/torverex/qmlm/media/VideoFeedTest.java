package com.torverex.qmlm.media;

import android.app.Application;
import android.content.Intent;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.provider.MediaStore;
import android.widget.GridView;

import com.torverex.qmlm.AppTestBase;
import com.torverex.qmlm.R;
import com.torverex.qmlm.activity.PublishActivity;
import com.torverex.qmlm.activity.SelectVideoActivity;
import com.torverex.qmlm.activity.VideoCropActivity;
import com.torverex.qmlm.service.VideoClipService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

import static org.robolectric.Shadows.shadowOf;

public class VideoFeedTest extends AppTestBase {

    /** The device's media library: the videos a test puts on the device. */
    public static class MediaLibrary extends android.content.ContentProvider {
        final java.util.List<Object[]> rows = new java.util.ArrayList<>();
        @Override public boolean onCreate() { return true; }
        @Override public android.database.Cursor query(android.net.Uri u, String[] cols, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{"_id", "date_modified", "duration", "_data"});
            for (Object[] r : rows) c.addRow(r);
            return c;
        }
        @Override public android.net.Uri insert(android.net.Uri u, android.content.ContentValues v) {
            rows.add(new Object[]{rows.size() + 1, v.get("date_modified"), v.get("duration"), v.get("_data")});
            return android.content.ContentUris.withAppendedId(u, rows.size());
        }
        @Override public String getType(android.net.Uri u) { return null; }
        @Override public int delete(android.net.Uri u, String s, String[] a) { return 0; }
        @Override public int update(android.net.Uri u, android.content.ContentValues v, String s, String[] a) { return 0; }
    }

    static void video(String path, int ms) {
        android.content.ContentValues v = new android.content.ContentValues();
        v.put(MediaStore.Video.Media.DATA, path);
        v.put(MediaStore.Video.Media.DURATION, ms);
        v.put(MediaStore.Video.Media.DATE_MODIFIED, System.currentTimeMillis() / 1000);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, v);
    }

    @Test
    public void probe() throws Exception {
        String[] me = backend.createUser("13900000077", "secret1", "拍客");
        signIn(me[0], me[1]);
        Application app = RuntimeEnvironment.getApplication();
        File src = new File(app.getCacheDir(), "derby.mp4");
        byte[] samples = "frame-data-of-the-derby".getBytes();
        Files.write(src.toPath(), samples);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(src.getPath()), MediaFormat.createVideoFormat("video/avc", 320, 240), samples);
        ShadowMediaMetadataRetriever.addMetadata(src.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "6000");
        Robolectric.setupContentProvider(MediaLibrary.class, MediaStore.AUTHORITY);
        video(src.getPath(), 6000);
        video("/sdcard/short.mp4", 1500);

        PublishActivity pub = open(PublishActivity.class, null);
        GridView grid = (GridView) pub.findViewById(R.id.noScrollgridview);
        System.out.println("PROBE grid count " + grid.getAdapter().getCount());
        grid.performItemClick(null, 0, 0);
        settle();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.ll_3).performClick();
        SelectVideoActivity sel = follow(pub, SelectVideoActivity.class);
        Thread.sleep(500);
        settle();
        GridView gv = (GridView) sel.findViewById(R.id.gv_video);
        System.out.println("PROBE videos " + gv.getAdapter().getCount() + " " + visibleTexts(gv));
        gv.performItemClick(null, 1, 1);
        VideoCropActivity crop = follow(sel, VideoCropActivity.class);
        System.out.println("PROBE crop " + visibleTexts(crop.getWindow().getDecorView()));
        Intent svc = shadowOf(app).getNextStartedService();
        System.out.println("PROBE svc " + svc);
        Robolectric.buildService(VideoClipService.class, svc).create().startCommand(0, 1);
        settle();
        click(crop, R.id.tv_title_right);
        for (int i = 0; i < 5; i++) settle();
        System.out.println("PROBE toast " + lastToast() + " paths " + backend.paths());
        System.out.println("PROBE pub " + visibleTexts(pub.getWindow().getDecorView()) + " video " + pub.findViewById(R.id.rl_video_place).getVisibility());
    }
}
