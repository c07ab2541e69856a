package com.torverex.qmlm.event;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.torverex.qmlm.AppTestBase;

import org.junit.Before;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An organiser with a union (free to join) and a fan; events published as PublishActivities posts them. */
public abstract class EventTestBase extends AppTestBase {
    static final String A = "/qiumiService/cms/activityApi/";
    String[] owner, fan;
    String union;

    @Before
    public void unionWithOrganiser() {
        owner = backend.createUser("13800000010", "secret1", "盟主老王");
        fan = backend.createUser("13800000011", "secret1", "球迷小李");
        union = (String) backend.call("/appService/alliance/allianceApi/create", "user_id", owner[0], "token", owner[1],
                "name", "北京球迷联盟", "place", "北京", "check_status", "0").get("data");
    }

    /** Publishes an event of the union starting tomorrow (later key/values override) and answers its id. */
    String publish(String name, String... extra) {
        long now = System.currentTimeMillis() / 1000;
        List<String> kv = new ArrayList<>(Arrays.asList("user_id", owner[0], "token", owner[1], "activity_name", name,
                "activity_start_time", "" + (now + 86400), "activity_end_time", "" + (now + 93600),
                "sign_up_close_time", "" + (now + 86400), "province", "北京市", "city", "北京市", "city_id", "110100",
                "address", "工人体育场", "org_code", union, "activity_content", "<p>一起看球</p>", "charge_type", "0",
                "privilege_sign_up", "0", "need_push_owner", "1", "need_sign_in", "0", "notify_type", "1"));
        kv.addAll(Arrays.asList(extra));
        assertEquals("发布成功", backend.call(A + "addActivity", kv.toArray(new String[0])).get("message"));
        return (String) ((Map<?, ?>) list(call(A + "activityList", owner, "orgCode", kv.get(kv.lastIndexOf("org_code") + 1)).get("result")).get(0)).get("id");
    }

    /** Answers a route as the given user. */
    Map<?, ?> call(String path, String[] user, String... kv) {
        List<String> all = new ArrayList<>(Arrays.asList("user_id", user[0], "token", user[1]));
        all.addAll(Arrays.asList(kv));
        Map<String, Object> r = backend.call(path, all.toArray(new String[0]));
        return r.get("data") instanceof Map ? (Map<?, ?>) r.get("data") : r;
    }

    static List<?> list(Object o) {
        return (List<?>) o;
    }

    void signUp(String id, String phone, String name) {
        String[] u = backend.createUser(phone, "secret1", name);
        assertEquals(0, backend.call(A + "signUpToggle", "user_id", u[0], "token", u[1], "activity_id", id).get("code"));
    }

    void clickRow(Activity a, int listId, int i) {
        ListView lv = (ListView) a.findViewById(listId);
        int p = i + lv.getHeaderViewsCount();
        lv.performItemClick(lv.getAdapter().getView(p, null, lv), p, lv.getAdapter().getItemId(p));
        settle();
    }

    /** Clicks the visible view with this id anywhere in the window (overlays such as Tip are added there). */
    void clickInWindow(Activity a, int id) {
        View root = a.getWindow().getDecorView();
        clickVisible(root, id);
        settle();
    }

    private static boolean clickVisible(View v, int id) {
        if (v.getVisibility() != View.VISIBLE) return false;
        if (v.getId() == id) return v.performClick();
        if (v instanceof android.view.ViewGroup)
            for (int i = ((android.view.ViewGroup) v).getChildCount() - 1; i >= 0; i--)
                if (clickVisible(((android.view.ViewGroup) v).getChildAt(i), id)) return true;
        return false;
    }

    /** Taps a visible text as a user would: the nearest clickable view holding it. */
    void tap(Activity a, String text) {
        View v = find(a.getWindow().getDecorView(), text);
        if (v == null) throw new AssertionError("no text " + text);
        while (!v.isClickable()) v = (View) v.getParent();
        v.performClick();
        settle();
    }

    private static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof android.widget.TextView && text.equals(((android.widget.TextView) v).getText().toString())) return v;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View f = find(((android.view.ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        return null;
    }

    /** Hands the result a finished screen set back to the screen that started it for that result. */
    void returnTo(Activity parent, Activity child) {
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        settle();
    }

    /** Sets the open date picker to the given day of next year (the hour and minute of now) and confirms it. */
    void pickDay(int day) {
        settle();
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.NumberPicker year = (android.widget.NumberPicker) d.findViewById(com.torverex.qmlm.R.id.np_1);
        year.setValue(year.getValue() + 1);
        ((android.widget.NumberPicker) d.findViewById(com.torverex.qmlm.R.id.np_2)).setValue(1);
        ((android.widget.NumberPicker) d.findViewById(com.torverex.qmlm.R.id.np_3)).setValue(day);
        d.findViewById(com.torverex.qmlm.R.id.btn_ok).performClick();
        settle();
    }

    boolean shows(Activity a, String text) {
        return visibleTexts(a.getWindow().getDecorView()).contains(text);
    }
}
