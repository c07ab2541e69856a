package com.torverex.qmlm.account;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.torverex.qmlm.AppTestBase;
import com.torverex.qmlm.R;
import com.torverex.qmlm.activity.LoginActivity;
import com.torverex.qmlm.activity.MainActivity;
import com.torverex.qmlm.common.MyApplication;
import com.torverex.qmlm.model.TagEntity;
import com.torverex.qmlm.utils.TagUtils;

import org.junit.Before;

import java.util.Map;

import static org.junit.Assert.assertEquals;

/** Steps the account tests share: reaching the login screen, typing into a fragment's views, tapping by text. */
abstract class AccountSteps extends AppTestBase {
    static final String PHONE = "13912345678";

    @Before
    public void leaveAnEarlierUsersPick() {
        TagEntity earlier = new TagEntity(); // the tag pickers keep the choice in a static list: one earlier pick
        earlier.setName("曼联");
        TagUtils.userTagList.clear();
        TagUtils.userTagList.add(earlier);
        MyApplication.TAG_NUMBER = "";
    }

    /** The login screen, as the me tab's login button opens it. */
    LoginActivity loginFromMeTab() {
        MainActivity main = open(MainActivity.class, null);
        click(main, R.id.rl_me);
        click(main, R.id.btn_go_login);
        return follow(main, LoginActivity.class);
    }

    /** The view of the screen's fragment of that class. */
    static View page(FragmentActivity a, Class<?> cls) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (cls.isInstance(f)) return f.getView();
        throw new AssertionError("no " + cls.getSimpleName());
    }

    void clickIn(View root, int id) {
        root.findViewById(id).performClick();
        settle();
    }

    static void typeIn(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** Clicks the first shown text that is, or sits in, something clickable. */
    void tap(Activity a, String text) {
        if (!tap(a.getWindow().getDecorView(), text)) throw new AssertionError("nothing to tap: " + text);
        settle();
    }

    private static boolean tap(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return false;
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            for (View c = v; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null)
                if (c.isClickable()) return c.performClick();
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (tap(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    static boolean shows(Activity a, String text) {
        return visibleTexts(a.getWindow().getDecorView()).contains(text);
    }

    /** The session the stand-in gave that phone's user is the one the app keeps. */
    static void assertSignedInAs(String phone) {
        Map<String, Object> u = backend.userByPhone(phone);
        assertEquals(u.get("user_id"), MyApplication.getInstance().sharedPreferencesFactory.getUserId());
        assertEquals(u.get("token"), MyApplication.getInstance().sharedPreferencesFactory.getToken());
    }
}
