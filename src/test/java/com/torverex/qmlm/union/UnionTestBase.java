package com.torverex.qmlm.union;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torverex.qmlm.AppTestBase;
import com.torverex.qmlm.R;
import com.torverex.qmlm.activity.IntroActivity;
import com.torverex.qmlm.activity.MainActivity;
import com.torverex.qmlm.activity.UnionMainActivity;
import com.torverex.qmlm.common.MyApplication;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/** Two users with tags, "me" signed in; helpers acting through the stand-in or on the screens. */
abstract class UnionTestBase extends AppTestBase {
    static final String AL = "/appService/alliance/allianceApi/", FEED = "/qiumiService/cms/feedApi/";
    String[] me, fan;

    @Before
    public void twoUsers() {
        me = user("13800000081", "盟主老王");
        fan = user("13800000082", "热心球迷");
        signIn(me[0], me[1]);
        MyApplication.getInstance().appConfig.setIsFirstLogin(false);
    }

    static String[] user(String phone, String name) {
        String[] u = backend.createUser(phone, "secret1", name);
        as(u, "/appService/user/update", "tag", "中超");
        return u;
    }

    /** The app's start: IntroActivity, then MainActivity on the union tab. */
    MainActivity launch() throws InterruptedException {
        IntroActivity intro = open(IntroActivity.class, null);
        Thread.sleep(3100);
        settle();
        MainActivity main = follow(intro, MainActivity.class);
        click(main, R.id.rl_union);
        return main;
    }

    /** The data of path answered for `who`; fails unless the code is 0. */
    @SuppressWarnings("unchecked")
    static <T> T as(String[] who, String path, String... kv) {
        List<String> all = new ArrayList<>(Arrays.asList("user_id", who[0], "token", who[1]));
        all.addAll(Arrays.asList(kv));
        Map<String, Object> a = backend.call(path, all.toArray(new String[0]));
        if (!Integer.valueOf(0).equals(a.get("code"))) throw new AssertionError(path + " refused: " + a);
        return (T) a.get("data");
    }

    @SuppressWarnings("unchecked")
    static <T> T get(Object map, String key) {
        return (T) ((Map<?, ?>) map).get(key);
    }

    static String union(String[] who, String name, String checkStatus) {
        return as(who, AL + "create", "name", name, "place", "北京市北京市", "alliance_decription", name + "的口号",
                "check_status", checkStatus, "logo", "");
    }

    static Map<String, Object> info(String[] who, String id) {
        return get(as(who, AL + "getOneAlliance", "alliance_id", id), "alliance_info");
    }

    static String feed(String[] who, String union, String text) {
        return get(as(who, FEED + "addFeed", "feedContent", text, "orgCode", union, "source", "1"), "feed_id");
    }

    /** A feed as its detail shows it, null once deleted. */
    static Map<?, ?> feedOf(String id) {
        return get(backend.call(FEED + "feedDetail", "feedId", id), "data");
    }

    /** The newest system message of `who`. */
    static Map<?, ?> sys(String[] who) {
        List<?> l = get(as(who, "/apiService/message/messageApi/RecvList", "message_index", "7", "currentPage", "1",
                "pageSize", "20"), "result");
        return (Map<?, ?>) l.get(0);
    }

    UnionMainActivity home(String id) {
        return open(UnionMainActivity.class, new Intent().putExtra("id", id));
    }

    static boolean shows(Activity a, String text) {
        return visibleTexts(a.getWindow().getDecorView()).contains(text);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A data row of a list, freshly bound, to look or click inside. */
    static View row(ListView lv, int index) {
        return lv.getAdapter().getView(index + lv.getHeaderViewsCount(), null, lv);
    }

    static int rows(ListView lv) {
        return lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    void tapRow(ListView lv, int index) {
        int pos = index + lv.getHeaderViewsCount();
        lv.performItemClick(null, pos, lv.getItemIdAtPosition(pos));
        settle();
    }

    void tap(View root, int id) {
        root.findViewById(id).performClick();
        settle();
    }

    static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Clicks the view that shows exactly this text (a title bar's action, a Tip's button). */
    void clickText(Activity a, String text) {
        for (View v : a.getWindow().getDecorView().getTouchables())
            if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
                v.performClick();
                settle();
                return;
            }
        throw new AssertionError("nothing shows " + text);
    }

    /** Types into a search box and presses Enter. */
    void search(Activity a, int id, String text) {
        EditText et = (EditText) a.findViewById(id);
        et.requestFocus();
        shadowOf(a).setCurrentFocus(et); // Robolectric's activity keeps its own record of the focused view
        et.setText(text);
        et.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        settle();
    }

    /** Confirms the wheel dialog shown last (city, birthday, year) at its first values. */
    void wheel() {
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok), R.id.btn_ok);
    }

    /** Opens a union home's menu and picks an entry. */
    void menu(UnionMainActivity home, String entry) {
        click(home, R.id.btn_union_opt);
        ListView lv = (ListView) popup().findViewById(R.id.lv_pop_union);
        for (int i = 0; i < lv.getCount(); i++)
            if (visibleTexts(lv.getAdapter().getView(i, null, lv)).contains(entry)) {
                lv.performItemClick(null, i, i);
                settle();
                return;
            }
        throw new AssertionError("no menu entry " + entry);
    }

    /** Taps a logo, picks a gallery picture and crops it, answering as the system screens do. */
    void pickLogo(Activity a, int logo) throws Exception {
        click(a, logo);
        tap(popup(), R.id.ll_2);
        Intent pick = shadowOf(a).getNextStartedActivity();
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = shadowOf(a).getNextStartedActivity();
        try (FileOutputStream out = new FileOutputStream(((Uri) crop.getParcelableExtra("output")).getPath())) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, null);
    }
}
