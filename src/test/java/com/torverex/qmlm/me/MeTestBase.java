package com.torverex.qmlm.me;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torverex.qmlm.AppTestBase;
import com.torverex.qmlm.R;
import com.torverex.qmlm.activity.IntroActivity;
import com.torverex.qmlm.activity.MainActivity;
import com.torverex.qmlm.activity.ScreenSlideActivity;
import com.torverex.qmlm.common.MyApplication;
import com.torverex.qmlm.widget.DialogBindPhone;
import com.torverex.qmlm.widget.DialogSexSelected;

import org.junit.Before;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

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

    /** Registers a user (profile fields as user/update takes them), stores the session as the login does, starts the app and opens the me tab. */
    MainActivity meTab(String phone, String name, String... profile) {
        me = backend.createUser(phone, "secret1", name);
        if (profile.length > 0) backend.call("/appService/user/update", as(me, profile));
        return start(phone, name);
    }

    /** Stores the session in me as the login does and opens the me tab from the app's start. */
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

    /** A session's request fields followed by kv. */
    static String[] as(String[] session, String... kv) {
        List<String> l = new ArrayList<>(Arrays.asList("user_id", session[0], "token", session[1]));
        l.addAll(Arrays.asList(kv));
        return l.toArray(new String[0]);
    }

    /** The user record user/info answers for a session (id: another user's). */
    @SuppressWarnings("unchecked")
    static Map<String, Object> info(String[] session, String... id) {
        Map<String, Object> data = (Map<String, Object>) backend.call("/appService/user/info", as(session, id)).get("data");
        return (Map<String, Object>) data.get("user");
    }

    static List<String> shown(Activity a) {
        return visibleTexts(a.getWindow().getDecorView());
    }

    /** Clicks the view showing text, or the nearest clickable one holding it (a row with android:onClick). */
    void clickText(Activity a, String text) {
        View v = withText(a.getWindow().getDecorView(), text);
        if (v == null) throw new AssertionError("nothing shows " + text);
        while (!v.isClickable()) v = (View) v.getParent();
        v.performClick();
        settle();
    }

    static View withText(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Clicks the view showing text on the overlay added last to the window (a Tip, a prompt). */
    void clickOverlay(Activity a, String text) {
        ViewGroup decor = (ViewGroup) a.getWindow().getDecorView();
        withText(decor.getChildAt(decor.getChildCount() - 1), text).performClick();
        settle();
    }

    /** The screen a started last (its intent), asserting its class. */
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
}
