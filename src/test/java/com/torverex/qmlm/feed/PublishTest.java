/*
 * Tests the feed publish screen. devicePictures backs MediaStore with three small PNG files, and
 * back brings the publish screen to the front again and waits for the picked pictures to decode.
 * That lets album, camera and gallery picks be checked on the picture grid before the feed is sent
 * with its union. Other tests pick users to mention through the @ screens, prompt a share after
 * publishing from the tab, and resend a post the backend refused. Native graphics mode lets the
 * PNGs be encoded and decoded for real.
 */
package com.torverex.qmlm.feed;

import android.app.Activity;
import android.content.*;
import android.content.pm.ProviderInfo;
import android.database.*;
import android.graphics.*;
import android.net.*;
import android.os.*;
import android.provider.MediaStore;
import android.view.*;
import android.widget.*;

import com.torverex.qmlm.R;
import com.torverex.qmlm.activity.*;
import com.torverex.qmlm.fragment.*;
import com.torverex.qmlm.photoactivity.*;
import com.torverex.qmlm.photoutils.Bimp;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.*;

import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Writing a feed: pictures, a union, @users, the share prompt. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PublishTest extends FeedSteps {

    /**
     * Writes a 40×30 PNG of one solid color to path.
     */
    static void picture(String path, int color) throws Exception {
        Bitmap bm = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bm.eraseColor(color);
        bm.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(path));
    }

    /** Three pictures on the device, as MediaStore lists them to the album and scans the camera's. */
    void devicePictures() throws Exception {
        MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
        for (int i = 0; i < 3; i++) {
            String path = getInstrumentation().getTargetContext().getFilesDir() + "/p" + i + ".png";
            // Each file puts 0x40 in a different channel, 0xff000040, 0xff004000 and 0xff400000
            // for i = 0, 1, 2, so the three files differ.
            picture(path, 0xff000000 | (0x40 << (8 * i)));
            c.addRow(new Object[]{path});
        }
        // The provider answers every query with the same three-row cursor, so the album lists
        // these pictures whatever it asks for.
        ContentProvider media = new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return c; }
            public String getType(Uri u) { return null; }
            public Uri insert(Uri u, ContentValues v) { return null; }
            public int delete(Uri u, String s, String[] a) { return 0; }
            public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
            public Bundle call(String method, String path, Bundle in) { // scan_file: the file's own uri
                Bundle out = new Bundle();
                out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
                return out;
            }
        };
        ProviderInfo info = new ProviderInfo();
        info.authority = "media";
        media.attachInfo(getInstrumentation().getTargetContext(), info);
        // Registered under the media authority, the provider receives the MediaStore requests made
        // through the content resolver.
        ShadowContentResolver.registerProviderInternal("media", media);
    }

    /** The screen comes back to the front (onRestart) and its grid has decoded the pictures. */
    void back(Activity a) throws Exception {
        getInstrumentation().callActivityOnRestart(a);
        // Polls Bimp.tempSelectBitmap until every picked entry has a bitmap, for at most 100
        // rounds of 50 ms, about 5 s. When time runs out the loop ends quietly and the asserts
        // that follow fail instead.
        for (int i = 0; i < 100 && Bimp.tempSelectBitmap.stream().anyMatch(p -> p.getBitmap() == null); i++) Thread.sleep(50);
        settle();
    }

    @Test
    public void publishesPicturesFromAlbumCameraAndGalleryInAUnion() throws Exception {
        signedIn("阿森");
        String union = data("/appService/alliance/allianceApi/create", me, "name", "北京球迷联盟");
        devicePictures();
        MainActivity main = home();
        click(main, R.id.btn_shouye_group);
        click(main, R.id.btn_publish);
        PublishActivity p = follow(main, PublishActivity.class);
        GridView grid = (GridView) p.findViewById(R.id.noScrollgridview);
        // With no pictures, position 0 is the add cell, and its popup's ll_2 opens the album.
        grid.performItemClick(null, 0, 0);
        tap(popup(), R.id.ll_2);
        AlbumActivity album = follow(p, AlbumActivity.class);
        GridView all = (GridView) album.findViewById(R.id.gv_album);
        for (int i = 0; i < 3; i++) all.performItemClick(null, i, i);
        assertEquals("完成(3/9)", text(album, R.id.tv_finish));
        click(album, R.id.tv_finish);
        back(p);
        // Three pictures plus the add cell give 4 cells.
        assertEquals(4, grid.getAdapter().getCount());

        // Position 3 is the add cell again, and ll_1 starts the camera for a result. The test
        // writes a red PNG at the intent's EXTRA_OUTPUT path before returning RESULT_OK.
        grid.performItemClick(null, 3, 3);
        tap(popup(), R.id.ll_1);
        Intent camera = shadowOf(p).getNextStartedActivityForResult().intent;
        picture(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath(), 0xffff0000);
        shadowOf(p).receiveResult(camera, Activity.RESULT_OK, null);

        grid.performItemClick(null, 0, 0);
        GalleryActivity gallery = follow(p, GalleryActivity.class);
        // The camera picture made four, so the gallery opens at 1/4. Deleting one gives 1/3, and
        // back on the publish screen the grid again holds 3 pictures plus the add cell.
        assertEquals("1/4", text(gallery, R.id.tv_title_name));
        withText(gallery.getWindow().getDecorView(), "删除").performClick();
        assertEquals("1/3", text(gallery, R.id.tv_title_name));
        back(p);
        assertEquals(4, grid.getAdapter().getCount());

        // The signed-in user's own union is the one offered, and picking it from the tag grid
        // fills the result label.
        assertEquals(1, ((android.support.v7.widget.RecyclerView) p.findViewById(R.id.rv_relation_league)).getAdapter().getItemCount());
        click(p, R.id.rl_relation_alliance);
        ((GridView) p.findViewById(R.id.gr_alliance_tag)).performItemClick(null, 0, 0);
        assertEquals("北京球迷联盟", text(p, R.id.tv_result_alliance));
        type(p, R.id.edt_publishcontent, "看球去");
        click(p, R.id.activity_selectimg_send);
        assertEquals("发布成功", lastToast());
        Map<String, String> sent = backend.lastRequest("addFeed");
        assertEquals(union, sent.get("orgCode"));
        String[] urls = sent.get("linkUrl").split(",");
        // linkUrl joins the uploaded picture URLs with commas, one for each of the 3 pictures, and
        // each URL must be fetchable with a non-empty body.
        assertEquals(3, urls.length);
        for (String u : urls) assertTrue(u.startsWith("http://cdn.imagebucket.example/") && new URL(u).openStream().readAllBytes().length > 0);
        ListView ground = list(frag(main, ShouyeFeedGroundFragment.class), R.id.lv_fans_ground);
        // The new feed tops the fan ground with its 3 pictures.
        assertEquals("看球去", text(row(ground, 0), R.id.txt_content));
        assertEquals(3, ((GridView) row(ground, 0).findViewById(R.id.gr_feed)).getAdapter().getCount());
    }

    @Test
    public void atPickerPutsFollowedAndFoundUsersIntoTheTextAndAtUid() {
        signedIn("阿森");
        String[] b = user("13900000002", "小白"), c = user("13900000003", "小黑");
        data("/appService/user/follow", me, "id", b[0]);
        PublishActivity p = publishFromHome();
        input(p).append("约球");
        // Typing @ at the end opens the mention screen, which lists followed users.
        input(p).append("@");
        AtUserActivity at = follow(p, AtUserActivity.class);
        ListView followed = list(at, R.id.lv_search_all);
        assertEquals("小白", text(row(followed, 0), R.id.txt_memeber_name));
        tapRow(followed, 0);
        assertEquals("1", text(at, R.id.tv_number));
        click(at, R.id.et_search);
        SearchAllFriendForAtActivity s = follow(at, SearchAllFriendForAtActivity.class);
        EditText q = (EditText) s.findViewById(R.id.et_search);
        q.setText("小黑");
        // The field is focused before the Enter key event is dispatched to it, and the search's
        // first row is 小黑.
        q.requestFocus();
        q.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        settle();
        tapRow(list(s, R.id.lv_search_all), 0);
        // The count carries over from the mention screen: 1 before the search pick and 2 after it.
        assertEquals("2", text(s, R.id.tv_number));
        click(s, R.id.tv_title_right);
        // Confirming here also closes the mention screen, and both names land in the text after
        // 约球.
        assertTrue(at.isFinishing());
        String text = input(p).getText().toString();
        assertTrue(text, text.startsWith("约球") && text.contains("@小白") && text.contains("@小黑"));
        click(p, R.id.activity_selectimg_send);
        // at_uid joins the picked ids with a comma, in the order they were picked.
        assertEquals(b[0] + "," + c[0], backend.lastRequest("addFeed").get("at_uid"));
    }

    @Test
    public void deletingTwoMentionsFromTheTextDropsBothIds() {
        signedIn("阿森");
        String[] b = user("13900000002", "小白"), c = user("13900000003", "小黑");
        data("/appService/user/follow", me, "id", b[0]);
        data("/appService/user/follow", me, "id", c[0]);
        PublishActivity p = publishFromHome();
        input(p).append("约球");
        input(p).append("@");
        AtUserActivity at = follow(p, AtUserActivity.class);
        ListView followed = list(at, R.id.lv_search_all);
        tapRow(followed, 0);
        tapRow(followed, 1);
        click(at, R.id.tv_title_right);
        // Replacing the text drops both mentions, so at_uid no longer carries their ids.
        input(p).setText("约球");
        click(p, R.id.activity_selectimg_send);
        assertEquals("", backend.lastRequest("addFeed").get("at_uid"));
    }

    @Test
    public void publishingFromTheTabWithWeChatOnAsksToShareIt() {
        signedIn("阿森");
        // The share API is primed with an empty answer map for WEIXIN_CIRCLE.
        UMShareAPI.setAnswerForTest(SHARE_MEDIA.WEIXIN_CIRCLE, new java.util.HashMap<String, String>());
        MainActivity main = home();
        click(main, R.id.rl_tab_publish);
        PublishActivity p = follow(main, PublishActivity.class);
        type(p, R.id.edt_publishcontent, "分享这条");
        click(p, R.id.iv_select_wechat);
        click(p, R.id.activity_selectimg_send);
        // After publishing from the tab, the confirm prompt shows on the main screen. Accepting it
        // toasts success, and the main screen stays open.
        assertTrue(visibleTexts(main.getWindow().getDecorView()).contains("确定同步到微信？"));
        click(main, R.id.btn_ok);
        assertEquals("成功了", lastToast());
        assertFalse(main.isFinishing());
    }

    @Test
    public void emptyPostIsStoppedAndARefusedOneCanBeSentAgain() {
        signedIn("阿森");
        PublishActivity p = publishFromHome();
        click(p, R.id.activity_selectimg_send);
        assertEquals("请输入发布内容", lastToast());
        assertNull(backend.lastRequest("addFeed"));
        // Signing in with a bad token makes the backend refuse the send. After signing in again,
        // the same text goes out without being retyped.
        signIn(me[0], "expired");
        type(p, R.id.edt_publishcontent, "第一条");
        click(p, R.id.activity_selectimg_send);
        assertEquals("发布失败", lastToast());
        signIn(me[0], me[1]);
        click(p, R.id.activity_selectimg_send);
        assertEquals("发布成功", lastToast());
    }
}
