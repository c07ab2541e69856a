package com.torverex.qmlm.me;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.*;
import android.widget.*;

import com.torverex.qmlm.*;
import com.torverex.qmlm.activity.*;
import com.torverex.qmlm.common.MyApplication;
import com.torverex.qmlm.widget.*;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.*;

import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static org.robolectric.Shadows.shadowOf;

/** Helpers for the me-tab tests: a signed-in user reaching the me tab from the app's start. */
abstract class MeTestBase extends AppTestBase {
    String[] me;

    @Before
    public void hideOverlays() {
        DialogBindPhone.isShow = false;
        DialogSexSelected.isShow = false;
    }

    /** Registers a user (profile fields as user/update takes them) and opens the me tab from the start. */
    MainActivity meTab(String phone, String name, String... profile) {
        me = backend.createUser(phone, "secret1", name);
        if (profile.length > 0) backend.call("/appService/user/update", as(me, profile));
        return start(phone, name);
    }

    /** Stores the session in me as the login does, starts the app (first launch) and opens the me tab. */
    MainActivity start(String phone, String name) {
        signIn(me[0], me[1]);
        MyApplication.getInstance().sharedPreferencesFactory.setPhone(phone);
        MyApplication.getInstance().sharedPreferencesFactory.setUserName(name);
        ScreenSlideActivity slides = follow(open(IntroActivity.class, null), ScreenSlideActivity.class);
        ViewPager pager = (ViewPager) slides.findViewById(R.id.vp_slide);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        click(slides, R.id.btn_enter);
        MainActivity main = follow(slides, MainActivity.class);
        click(main, R.id.rl_me);
        return main;
    }

    static String[] as(String[] session, String... kv) {
        List<String> l = new ArrayList<>(Arrays.asList("user_id", session[0], "token", session[1]));
        l.addAll(Arrays.asList(kv));
        return l.toArray(new String[0]);
    }

    /** The user record user/info answers a session (id: another user's). */
    @SuppressWarnings("unchecked")
    static Map<String, Object> info(String[] session, String... id) {
        return (Map<String, Object>) ((Map<String, Object>) backend.call("/appService/user/info", as(session, id)).get("data")).get("user");
    }

    static List<String> shown(Activity a) {
        return visibleTexts(a.getWindow().getDecorView());
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Clicks the nearest clickable view holding the text (a row with android:onClick); overlays added last come first. */
    void clickText(Activity a, String text) {
        View v = withText(a.getWindow().getDecorView(), text);
        while (!v.isClickable()) v = (View) v.getParent();
        v.performClick();
        settle();
    }

    void clickPopup(int id) {
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
        settle();
    }

    static View withText(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        for (int i = v instanceof ViewGroup ? ((ViewGroup) v).getChildCount() - 1 : -1; i >= 0; i--) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    static BaseAdapter rows(Activity a, int listId) {
        ListAdapter l = ((ListView) a.findViewById(listId)).getAdapter();
        return (BaseAdapter) (l instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) l).getWrappedAdapter() : l);
    }

    /** The screen a started last, asserting its class. */
    static Intent started(Activity a, Class<?> expected) {
        Intent next = shadowOf(a).getNextStartedActivity();
        if (next == null || !next.getComponent().getClassName().equals(expected.getName()))
            throw new AssertionError("expected " + expected.getSimpleName() + ", got " + next);
        return next;
    }

    /** The screen comes to the front again, as when the one it opened finishes. */
    void back(Activity a) {
        getInstrumentation().callActivityOnPause(a);
        getInstrumentation().callActivityOnResume(a);
        settle();
    }

    /** Writes a small real PNG, as a gallery, camera or crop leaves one. */
    static File picture(File f) throws Exception {
        f.getParentFile().mkdirs();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 40, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", f);
        return f;
    }
}
