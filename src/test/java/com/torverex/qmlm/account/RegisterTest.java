/*
 * Exercises sign-up with the first-run tag picker, codes refused at sign-up, and the reset of a
 * forgotten password, against the test backend. Sign-up flows from the login screen through
 * RegisterActivity and UserFirstTabActivity to MainActivity. It then checks the tag string and tag
 * count the backend received and what the me tab shows. The expected tags leave out the earlier
 * pick that the shared setup puts in the static tag list.
 */
package com.torverex.qmlm.account;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torverex.qmlm.R;
import com.torverex.qmlm.activity.FindPwdActivity;
import com.torverex.qmlm.activity.LoginActivity;
import com.torverex.qmlm.activity.MainActivity;
import com.torverex.qmlm.activity.RegisterActivity;
import com.torverex.qmlm.activity.UserFirstTabActivity;
import com.torverex.qmlm.fragment.PwdLoginFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Register with the first-run tag picker, and resetting a forgotten password. */
public class RegisterTest extends AccountSteps {

    @Test
    public void registerPicksTagsAndMainShowsTheNewUser() {
        LoginActivity login = loginFromMeTab();
        click(login, R.id.txt_regesit);
        RegisterActivity register = follow(login, RegisterActivity.class);
        type(register, R.id.et_phone, PHONE);
        click(register, R.id.btn_get_authcode);
        type(register, R.id.et_auth_code, backend.smsCode(PHONE));
        type(register, R.id.et_register_pwd, "secret1");
        type(register, R.id.et_nickname, "新球迷");
        // The register button is found by its shown text; tap climbs from the label to the nearest
        // clickable ancestor.
        tap(register, "注册");
        UserFirstTabActivity tags = follow(register, UserFirstTabActivity.class);
        assertSignedInAs(PHONE);

        // Only 梅西 is tapped: 中国 is already in the picked text, and the earlier pick from setup is
        // not.
        tapTag(tags, "梅西");
        assertEquals("中国、梅西", text(tags, R.id.txt_tag));
        click(tags, R.id.tv_select_num); // how many tags the profile shows
        // The count choice opens in a popup window found through the application's shadow, and
        // ll_2 picks two, which the tag_num of "2" confirms below.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_2).performClick();
        tap(tags, "完成");
        MainActivity main = follow(tags, MainActivity.class);
        // The screen joins the tags with "、", while the update request joins them with a comma.
        assertEquals("中国,梅西", backend.lastRequest("/user/update").get("tag"));
        assertEquals("2", backend.lastRequest("/user/update").get("tag_num"));
        click(main, R.id.rl_me);
        assertTrue(shows(main, "新球迷"));
        assertTrue(shows(main, "#中国") && shows(main, "#梅西"));
    }

    @Test
    public void refusedCodesAreShown() {
        RegisterActivity register = open(RegisterActivity.class, null);
        // The trailing letter makes the phone invalid, and the test expects the generic data-error
        // toast for the code request.
        type(register, R.id.et_phone, "1391234567x");
        click(register, R.id.btn_get_authcode);
        assertEquals("获取数据异常", lastToast());
        type(register, R.id.et_phone, PHONE);
        // A wrong code with otherwise valid fields: the refusal must keep the screen open and
        // leave no user behind.
        type(register, R.id.et_auth_code, "000000");
        type(register, R.id.et_register_pwd, "secret1");
        type(register, R.id.et_nickname, "新球迷");
        tap(register, "注册");
        assertEquals("验证码错误", lastToast());
        assertFalse(register.isFinishing());
        assertNull(backend.userByPhone(PHONE));
    }

    @Test
    public void resetPasswordLogsInAndOnlyTheNewPasswordWorksAfterwards() {
        backend.createUser(PHONE, "oldpass1", "老球迷");
        // Opened directly instead of from the me tab, so the reset must itself end in
        // MainActivity.
        LoginActivity login = open(LoginActivity.class, null);
        clickIn(page(login, PwdLoginFragment.class), R.id.txt_findpwd);
        FindPwdActivity find = follow(login, FindPwdActivity.class);
        type(find, R.id.et_phone, PHONE);
        click(find, R.id.btn_get_authcode);
        type(find, R.id.et_auth_code, backend.smsCode(PHONE));
        type(find, R.id.et_new_pwd, "newpass1");
        type(find, R.id.et_confirm, "newpass1");
        tap(find, "确定");
        assertEquals("修改密码成功", lastToast());
        // After a successful reset the app logs the user in and opens MainActivity, with the
        // backend's session kept.
        follow(find, MainActivity.class);
        assertSignedInAs(PHONE);
        assertEquals(0, backend.call("/apiService/user/login", "phone", PHONE, "password", "newpass1").get("code"));
        // The old password now returns code 1, so only the new one logs in.
        assertEquals(1, backend.call("/apiService/user/login", "phone", PHONE, "password", "oldpass1").get("code"));
    }

    /** Checks the picker's toggle under a tag's name. */
    private void tapTag(Activity a, String name) {
        // Breadth-first walk: children are appended to the same list while it is indexed, so the
        // loop ends once every view has been visited.
        List<View> all = new ArrayList<>();
        all.add(a.getWindow().getDecorView());
        for (int i = 0; i < all.size(); i++) {
            View v = all.get(i);
            if (v instanceof ViewGroup) for (int j = 0; j < ((ViewGroup) v).getChildCount(); j++) all.add(((ViewGroup) v).getChildAt(j));
            // Matching on both id and text finds the name label; its toggle sits beside it in the
            // same parent.
            if (v.getId() == R.id.txt_tag_name && name.equals(((TextView) v).getText().toString())) {
                ((View) v.getParent()).findViewById(R.id.cb_tag).performClick();
                // Settling lets any request or screen update the toggle causes finish before the
                // picked text is read.
                settle();
                return;
            }
        }
        // Reached only when no visible or hidden label carries that name.
        throw new AssertionError("no tag " + name);
    }
}
