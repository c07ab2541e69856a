package com.torverex.qmlm.feed;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torverex.qmlm.AppTestBase;
import com.torverex.qmlm.R;
import com.torverex.qmlm.activity.MainActivity;
import com.torverex.qmlm.activity.PublishActivity;
import com.torverex.qmlm.common.MyApplication;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/** Users, feeds and list rows for the feed tests; the app is started signed in as `me`. */
abstract class FeedSteps extends AppTestBase {
    static final String CMS = "/qiumiService/cms/";
    String[] me;

    String[] user(String phone, String name) {
        return backend.createUser(phone, "secret1", name);
    }

    /** Registers `me` and stores the session as the login does. */
    void signedIn(String name) {
        me = user("13900000000", name);
        signIn(me[0], me[1]);
        MyApplication.getInstance().sharedPreferencesFactory.setUserName(name);
    }

    static String[] as(String[] session, String... kv) {
        List<String> l = new ArrayList<>(Arrays.asList("user_id", session[0], "token", session[1]));
        l.addAll(Arrays.asList(kv));
        return l.toArray(new String[0]);
    }

    @SuppressWarnings("unchecked")
    static <T> T data(String path, String[] session, String... kv) {
        return (T) backend.call(path, as(session, kv)).get("data");
    }

    String post(String[] by, String content, String... kv) {
        Map<String, Object> d = data(CMS + "feedApi/addFeed", by, concat(kv, "feedContent", content));
        return (String) d.get("feed_id");
    }

    static String[] concat(String[] a, String... b) {
        List<String> l = new ArrayList<>(Arrays.asList(a));
        l.addAll(Arrays.asList(b));
        return l.toArray(new String[0]);
    }

    /** A feed as feedDetail answers it for `me` (null once deleted). */
    Map<String, Object> feed(String id) {
        return data(CMS + "feedApi/feedDetail", me, "feedId", id);
    }

    static String topicJson(String id, String name) {
        return "[" + new JSONObject(Map.of("id", id, "topic", name)) + "]";
    }

    MainActivity home() {
        return open(MainActivity.class, null);
    }

    PublishActivity publishFromHome() {
        MainActivity main = home();
        click(main, R.id.btn_publish);
        return follow(main, PublishActivity.class);
    }

    static android.widget.EditText input(Activity p) {
        return (android.widget.EditText) p.findViewById(R.id.edt_publishcontent);
    }

    static <T extends Fragment> T frag(MainActivity m, Class<T> c) {
        for (Fragment f : m.getSupportFragmentManager().getFragments()) if (c.isInstance(f)) return c.cast(f);
        throw new AssertionError("no " + c.getSimpleName());
    }

    static ListView list(View root, int id) {
        return (ListView) root.findViewById(id);
    }

    /** A fresh view of adapter row i (headers not counted), bound as the list binds it. */
    static View row(ListView lv, int i) {
        ListAdapter a = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
        return a.getView(i, null, lv);
    }

    /** The list's own header view (the last one added). */
    static View head(ListView lv) {
        return lv.getAdapter().getView(lv.getHeaderViewsCount() - 1, null, lv);
    }

    static int rows(ListView lv) {
        return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getCount();
    }

    /** The texts of every row. */
    static List<String> texts(ListView lv) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rows(lv); i++) out.addAll(visibleTexts(row(lv, i)));
        return out;
    }

    /** Taps row i as a user taps a list row. */
    static void tapRow(ListView lv, int i) {
        int p = i + lv.getHeaderViewsCount();
        lv.performItemClick(row(lv, i), p, lv.getAdapter().getItemId(p));
    }

    void tap(View root, int id) {
        root.findViewById(id).performClick();
        settle();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The content view of the popup window shown last. */
    static View popup() {
        return shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** The screen a asked to start last, asserting its class. */
    static android.content.Intent next(Activity a, Class<?> c) {
        android.content.Intent i = shadowOf(a).getNextStartedActivity();
        if (i == null || !i.getComponent().getClassName().equals(c.getName()))
            throw new AssertionError("expected " + c.getSimpleName() + ", got " + i);
        return i;
    }

    /** The first view under root showing text. */
    static View withText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    static List<String> shown(Activity a) {
        return visibleTexts(a.getWindow().getDecorView());
    }
}
