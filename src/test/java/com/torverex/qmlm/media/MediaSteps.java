package com.torverex.qmlm.media;

import android.os.Looper;
import android.widget.ListView;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UploadManager;
import com.torverex.qmlm.AppTestBase;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import static org.robolectric.Shadows.shadowOf;

/** A signed-in user, files on the upload host, feeds; waiting for work on other threads. */
abstract class MediaSteps extends AppTestBase {
    String[] me;

    void signedIn(String phone, String name) {
        me = backend.createUser(phone, "secret1", name);
        signIn(me[0], me[1]);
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
        List<String> all = new ArrayList<>(Arrays.asList("user_id", me[0], "token", me[1], "source", "1"));
        all.addAll(Arrays.asList(kv));
        Map<?, ?> d = (Map<?, ?>) backend.call("/qiumiService/cms/feedApi/addFeed", all.toArray(new String[0])).get("data");
        return (String) d.get("feed_id");
    }

    /** The feed detail's own header, where its pictures and video are. */
    static android.view.View head(ListView lv) {
        return lv.getAdapter().getView(lv.getHeaderViewsCount() - 1, null, lv);
    }

    /** Runs the main looper until done holds (work on the app's own threads: decoding, uploads, files). */
    static void until(BooleanSupplier done) {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50)); // the clock of delayed work too
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        if (!done.getAsBoolean()) throw new AssertionError("timed out");
    }
}
