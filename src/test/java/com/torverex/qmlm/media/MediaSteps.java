package com.torverex.qmlm.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ListView;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UploadManager;
import com.torverex.qmlm.AppTestBase;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.*;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import static org.robolectric.Shadows.shadowOf;

/** A signed-in user, files on the upload host, feeds; waiting for work on other threads. */
abstract class MediaSteps extends AppTestBase {
    static final String CMS = "/qiumiService/cms/feedApi/";
    String[] me;

    void signedIn(String phone, String name) {
        me = backend.createUser(phone, "secret1", name);
        signIn(me[0], me[1]);
    }

    /** The device's media library, holding the videos a test puts on the device. */
    public static class MediaLibrary extends ContentProvider {
        final List<Object[]> rows = new ArrayList<>();
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] cols, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{"_id", "date_modified", "duration", "_data"});
            for (Object[] r : rows) c.addRow(r);
            return c;
        }
        @Override public Uri insert(Uri u, ContentValues v) {
            rows.add(new Object[]{rows.size() + 1, v.get("date_modified"), v.get("duration"), v.get("_data")});
            return ContentUris.withAppendedId(u, rows.size());
        }
        @Override public String getType(Uri u) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        @Override public Bundle call(String method, String path, Bundle in) { // scan_file: the scanned file's uri
            Bundle out = new Bundle();
            out.putParcelable(android.content.Intent.EXTRA_STREAM, Uri.fromFile(new java.io.File(path)));
            return out;
        }
    }

    static void mediaLibrary() {
        MediaLibrary media = new MediaLibrary();
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        media.attachInfo(RuntimeEnvironment.getApplication(), info);
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, media);
    }

    /** Puts bytes on the upload host as the Qiniu SDK does; the URL at host that serves them back. */
    String upload(byte[] bytes, String host, String ext) {
        Map<?, ?> d = (Map<?, ?>) backend.call("/apiService/public/upload/token").get("data");
        String key = UUID.randomUUID() + ext;
        ResponseInfo[] done = new ResponseInfo[1];
        new UploadManager().put(bytes, key, (String) d.get("upToken"), (k, info, res) -> done[0] = info, null);
        until(() -> done[0] != null);
        return "http://" + host + "/" + key;
    }

    static byte[] jpeg(int w, int h) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "jpg", out);
        return out.toByteArray();
    }

    static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** A feed by me with these fields; its id. */
    String feed(String... kv) {
        List<String> all = new ArrayList<>(Arrays.asList("user_id", me[0], "token", me[1]));
        all.addAll(Arrays.asList(kv));
        return (String) ((Map<?, ?>) backend.call(CMS + "addFeed", all.toArray(new String[0])).get("data")).get("feed_id");
    }

    /** Taps a choice of the bottom sheet shown last. */
    void popup(int id) {
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
        settle();
    }

    /** The feed detail's own header, where its pictures and video are. */
    static android.view.View head(ListView lv) {
        return lv.getAdapter().getView(lv.getHeaderViewsCount() - 1, null, lv);
    }

    /** Runs the main looper until done holds (work on the app's own threads: decoding, uploads, files). */
    static void until(BooleanSupplier done) {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50)); // the clock of delayed work too
            java.util.concurrent.locks.LockSupport.parkNanos(50_000_000);
        }
        if (!done.getAsBoolean()) throw new AssertionError("timed out");
    }
}
