package com.torverex.qmlm.feed;

import android.app.Activity;
import android.content.*;
import android.support.v4.app.Fragment;
import android.view.*;
import android.widget.*;

import com.torverex.qmlm.AppTestBase;
import com.torverex.qmlm.R;
import com.torverex.qmlm.activity.*;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.util.*;

import static org.robolectric.Shadows.shadowOf;

/** Users, feeds and list rows for the feed tests; `me` is the signed-in user. */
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
    }

    /** What a route answers as data for a session's request with these fields. */
    @SuppressWarnings("unchecked")
    static <T> T data(String path, String[] session, String... kv) {
        List<String> l = new ArrayList<>(Arrays.asList("user_id", session[0], "token", session[1]));
        l.addAll(Arrays.asList(kv));
        return (T) backend.call(path, l.toArray(new String[0])).get("data");
    }

    String post(String[] by, String content, String... kv) {
        List<String> l = new ArrayList<>(Arrays.asList(kv));
        l.addAll(Arrays.asList("feedContent", content));
        return (String) ((Map<?, ?>) data(CMS + "feedApi/addFeed", by, l.toArray(new String[0]))).get("feed_id");
    }

    /** A feed as feedDetail answers it for `me` (null once deleted). */
    Map<String, Object> feed(String id) {
        return data(CMS + "feedApi/feedDetail", me, "feedId", id);
    }

    static String topicJson(String name) {
        return "[" + new JSONObject(Map.of("id", "", "topic", name)) + "]";
    }

    MainActivity home() {
        return open(MainActivity.class, null);
    }

    PublishActivity publishFromHome() {
        MainActivity main = home();
        click(main, R.id.btn_publish);
        return follow(main, PublishActivity.class);
    }

    static EditText input(Activity p) {
        return (EditText) p.findViewById(R.id.edt_publishcontent);
    }

    static <T extends Fragment> T frag(MainActivity m, Class<T> c) {
        for (Fragment f : m.getSupportFragmentManager().getFragments()) if (c.isInstance(f)) return c.cast(f);
        throw new AssertionError("no " + c.getSimpleName());
    }

    static ListView list(Object screen, int id) {
        View root = screen instanceof Activity ? ((Activity) screen).getWindow().getDecorView() : ((Fragment) screen).getView();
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

    /** The content of the popup window shown last. */
    static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** The screen a asked to start last, asserting its class. */
    static Intent next(Activity a, Class<?> c) {
        Intent i = shadowOf(a).getNextStartedActivity();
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
}
