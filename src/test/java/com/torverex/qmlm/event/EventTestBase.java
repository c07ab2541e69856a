package com.torverex.qmlm.event;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.torverex.qmlm.AppTestBase;
import com.torverex.qmlm.R;

import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;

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
        union = (String) call("/appService/alliance/allianceApi/create", owner, "name", "北京球迷联盟", "check_status", "0").get("data");
    }

    /** Publishes a free event of the union starting tomorrow (later key/values override) and answers its id. */
    String publish(String name, String... extra) {
        long now = System.currentTimeMillis() / 1000;
        List<String> kv = new ArrayList<>(Arrays.asList("activity_name", name, "activity_start_time", "" + (now + 86400),
                "activity_end_time", "" + (now + 93600), "sign_up_close_time", "" + (now + 86400), "province", "北京市",
                "city", "北京市", "city_id", "110100", "address", "工人体育场", "org_code", union, "activity_content", "",
                "charge_type", "0", "need_push_owner", "1"));
        kv.addAll(Arrays.asList(extra));
        assertEquals("发布成功", call(A + "addActivity", owner, kv.toArray(new String[0])).get("message"));
        return newest(kv.get(kv.lastIndexOf("org_code") + 1));
    }

    /** The id of a union's newest event. */
    String newest(String org) {
        return (String) ((Map<?, ?>) ((List<?>) call(A + "activityList", owner, "orgCode", org).get("result")).get(0)).get("id");
    }

    /** Answers a route as a user: its data when an object, else the whole answer. */
    Map<?, ?> call(String path, String[] user, String... kv) {
        List<String> all = new ArrayList<>(Arrays.asList("user_id", user[0], "token", user[1]));
        all.addAll(Arrays.asList(kv));
        Map<String, Object> r = backend.call(path, all.toArray(new String[0]));
        return r.get("data") instanceof Map ? (Map<?, ?>) r.get("data") : r;
    }

    Map<?, ?> event(String id, String key, int i) {
        return (Map<?, ?>) ((List<?>) call(A + "activityDetail", owner, "activity_id", id).get(key)).get(i);
    }

    void signUp(String id, String phone, String name) {
        String[] u = backend.createUser(phone, "secret1", name);
        assertEquals(0, call(A + "signUpToggle", u, "activity_id", id).get("code"));
    }

    /** Row i of a list below its headers, as the list binds it. */
    static View row(Activity a, int listId, int i) {
        ListView lv = (ListView) a.findViewById(listId);
        return lv.getAdapter().getView(i + lv.getHeaderViewsCount(), null, lv);
    }

    void clickRow(Activity a, int listId, int i) {
        ListView lv = (ListView) a.findViewById(listId);
        int p = i + lv.getHeaderViewsCount();
        lv.performItemClick(row(a, listId, i), p, lv.getAdapter().getItemId(p));
        settle();
    }

    /** Taps a visible text as a user would (overlays too): the nearest clickable view holding it. */
    void tap(Activity a, String text) {
        View v = find(a.getWindow().getDecorView(), text);
        if (v == null) throw new AssertionError("no text " + text);
        while (!v.isClickable()) v = (View) v.getParent();
        v.performClick();
        settle();
    }

    private static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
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

    /** Sets the open picker to the given day of this month next year, at 20:00 where it shows a time, and confirms it. */
    void pickDay(int day) {
        Dialog d = ShadowDialog.getLatestDialog();
        NumberPicker year = (NumberPicker) d.findViewById(R.id.np_1);
        year.setValue(year.getValue() + 1);
        ((NumberPicker) d.findViewById(R.id.np_3)).setValue(day);
        ((NumberPicker) d.findViewById(R.id.np_4)).setValue(20);
        ((NumberPicker) d.findViewById(R.id.np_5)).setValue(0);
        okDialog();
    }

    void okDialog() {
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        settle();
    }

    boolean shows(Activity a, String text) {
        return visibleTexts(a.getWindow().getDecorView()).contains(text);
    }
}
