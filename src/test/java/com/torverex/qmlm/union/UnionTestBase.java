package com.torverex.qmlm.union;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.torverex.qmlm.AppTestBase;
import com.torverex.qmlm.R;
import com.torverex.qmlm.activity.IntroActivity;
import com.torverex.qmlm.activity.MainActivity;
import com.torverex.qmlm.common.MyApplication;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/** Two users with tags, "me" signed in; union helpers acting through the stand-in's routes. */
abstract class UnionTestBase extends AppTestBase {
    static final String AL = "/appService/alliance/allianceApi/";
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

    /** The app's start: IntroActivity, then MainActivity with the union tab shown. */
    MainActivity launch() throws InterruptedException {
        IntroActivity intro = open(IntroActivity.class, null);
        Thread.sleep(3100);
        settle();
        MainActivity main = follow(intro, MainActivity.class);
        click(main, R.id.rl_union);
        return main;
    }

    /** Answers path as `who` sent it; fails unless the answer is code 0. */
    static Map<String, Object> as(String[] who, String path, String... kv) {
        String[] all = new String[kv.length + 4];
        all[0] = "user_id";
        all[1] = who[0];
        all[2] = "token";
        all[3] = who[1];
        System.arraycopy(kv, 0, all, 4, kv.length);
        Map<String, Object> answer = backend.call(path, all);
        if (!Integer.valueOf(0).equals(answer.get("code"))) throw new AssertionError(path + " refused: " + answer);
        return answer;
    }

    /** A union `who` creates; its id. */
    static String union(String[] who, String name, String checkStatus) {
        return (String) as(who, AL + "create", "name", name, "place", "北京市北京市", "alliance_decription", name + "的口号",
                "check_status", checkStatus, "logo", "").get("data");
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> info(String[] who, String id) {
        return (Map<String, Object>) ((Map<String, Object>) as(who, AL + "getOneAlliance", "alliance_id", id).get("data")).get("alliance_info");
    }

    static String feed(String[] who, String union, String text) {
        return (String) ((Map<?, ?>) as(who, "/qiumiService/cms/feedApi/addFeed", "feedContent", text, "orgCode", union,
                "source", "1").get("data")).get("feed_id");
    }

    static boolean shows(Activity a, String text) {
        return visibleTexts(a.getWindow().getDecorView()).contains(text);
    }

    /** Taps a list row (index among the adapter's own rows). */
    void tapRow(ListView lv, int index) {
        int pos = index + lv.getHeaderViewsCount();
        lv.performItemClick(null, pos, lv.getItemIdAtPosition(pos));
        settle();
    }

    /** Row index of a list adapter's view, freshly bound, to click inside it. */
    static View row(ListView lv, int index) {
        return lv.getAdapter().getView(index + lv.getHeaderViewsCount(), null, lv);
    }

    /** The content of the popup window shown last. */
    static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Clicks the visible view showing exactly this text (a title bar's onClick text, a menu entry). */
    void clickText(View root, String text) {
        for (View v : root.getTouchables())
            if (v instanceof android.widget.TextView && text.equals(((android.widget.TextView) v).getText().toString())) {
                v.performClick();
                settle();
                return;
            }
        throw new AssertionError("nothing shows " + text);
    }

    /** Types into a search box and presses Enter there. */
    void search(Activity a, int id, String text) {
        android.widget.EditText et = (android.widget.EditText) a.findViewById(id);
        et.requestFocus();
        shadowOf(a).setCurrentFocus(et); // Robolectric's activity keeps its own record of the focused view
        et.setText(text);
        et.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_ENTER));
        settle();
    }

    /** Confirms the wheel dialog shown last (city, birthday, year) at its first values. */
    void confirmWheel() {
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        settle();
    }

    /** Taps a RecyclerView row as a finger does (down, up). */
    void tapRecycler(android.support.v7.widget.RecyclerView rv, int index) {
        View c = rv.getChildAt(index);
        float x = c.getLeft() + c.getWidth() / 2f, y = c.getTop() + c.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        rv.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    /** Confirms the Tip (the app's confirm box) shown on a screen. */
    void confirmTip(Activity a) {
        java.util.ArrayList<View> all = a.getWindow().getDecorView().getTouchables();
        for (View v : all)
            if (v.getId() == R.id.btn_ok && v.isShown()) {
                v.performClick();
                settle();
                return;
            }
        throw new AssertionError("no tip shown");
    }

    /** Picks a menu entry of the PopUnion shown last. */
    void pickMenu(String entry) {
        ListView lv = (ListView) popup().findViewById(R.id.lv_pop_union);
        for (int i = 0; i < lv.getAdapter().getCount(); i++)
            if (visibleTexts(lv.getAdapter().getView(i, null, lv)).contains(entry)) {
                lv.performItemClick(null, i, i);
                settle();
                return;
            }
        throw new AssertionError("no menu entry " + entry);
    }

    static String text(View root, int id) {
        return ((android.widget.TextView) root.findViewById(id)).getText().toString();
    }

    void clickIn(View root, int id) {
        root.findViewById(id).performClick();
        settle();
    }
}
