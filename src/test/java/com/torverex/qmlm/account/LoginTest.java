/*
 * Covers the login screen's password tab, its code tab and its WeChat buttons against the test
 * backend. Each test reaches LoginActivity from the me tab and types into the current tab's
 * fragment. It then checks the toast, whether the screen finished, the session kept in shared
 * preferences, or which requests the backend saw. WeChat answers are set through UMShareAPI's test
 * hook before the click. With no answer set, as after the base setup, a sign-in is expected to
 * count as cancelled.
 */
package com.torverex.qmlm.account;

import android.view.View;

import com.torverex.qmlm.R;
import com.torverex.qmlm.activity.LoginActivity;
import com.torverex.qmlm.activity.MainActivity;
import com.torverex.qmlm.activity.UserFirstTabActivity;
import com.torverex.qmlm.activity.UserSetPwdActivity;
import com.torverex.qmlm.common.MyApplication;
import com.torverex.qmlm.fragment.AuthCodeFragment;
import com.torverex.qmlm.fragment.PwdLoginFragment;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The login screen's two tabs and its WeChat buttons. */
public class LoginTest extends AccountSteps {

    @Test
    public void passwordLoginKeepsTheSessionAndTheMeTabShowsTheUser() {
        backend.createUser(PHONE, "secret1", "老球迷");
        LoginActivity login = loginFromMeTab();
        View pwd = page(login, PwdLoginFragment.class);
        typeIn(pwd, R.id.ed_phone, PHONE);
        typeIn(pwd, R.id.ed_pwd, "secret1");
        clickIn(pwd, R.id.btn_login);
        // A successful login finishes the login screen instead of opening another one, so the test
        // opens MainActivity itself afterwards.
        assertTrue(login.isFinishing());
        assertSignedInAs(PHONE);
        // Besides the user id and token, a password login also stores the phone.
        assertEquals(PHONE, MyApplication.getInstance().sharedPreferencesFactory.getPhone());
        MainActivity main = open(MainActivity.class, null);
        click(main, R.id.rl_me);
        assertTrue(shows(main, "老球迷"));
    }

    @Test
    public void wrongPasswordShowsTheRefusalAndBadEntriesSendNothing() {
        backend.createUser(PHONE, "secret1", "老球迷");
        LoginActivity login = loginFromMeTab();
        View pwd = page(login, PwdLoginFragment.class);
        // Ten digits fails the app's own length check, which gives the 11-digit toast without a
        // request.
        typeIn(pwd, R.id.ed_phone, "1391234567");
        typeIn(pwd, R.id.ed_pwd, "secret1");
        clickIn(pwd, R.id.btn_login);
        assertEquals("请输入11位手机号", lastToast());
        typeIn(pwd, R.id.ed_phone, PHONE);
        // Five characters is below the 6–18 range, so the second local check fires.
        typeIn(pwd, R.id.ed_pwd, "12345");
        clickIn(pwd, R.id.btn_login);
        assertEquals("密码为6-18位的字符", lastToast());
        // Neither of the bad entries reached the backend's login path.
        assertNull(backend.lastRequest("/user/login"));

        // "secret2" passes both local checks but not the backend, so this refusal comes from the
        // server and no session is stored.
        typeIn(pwd, R.id.ed_pwd, "secret2");
        clickIn(pwd, R.id.btn_login);
        assertEquals("手机号或密码错误", lastToast());
        assertFalse(login.isFinishing());
        assertFalse(MyApplication.getInstance().isLogin());
    }

    @Test
    public void codeLoginOfANewPhoneSetsAPasswordThenPicksTags() {
        // No user exists for PHONE, so the code login creates one and then offers to set a
        // password.
        LoginActivity login = loginFromMeTab();
        click(login, R.id.btn_authcode_login);
        View code = page(login, AuthCodeFragment.class);
        typeIn(code, R.id.et_phone, PHONE);
        clickIn(code, R.id.btn_get_authcode);
        typeIn(code, R.id.et_authcode, backend.smsCode(PHONE));
        clickIn(code, R.id.btn_login);
        assertSignedInAs(PHONE);
        // The prompt to set a login password appears on the login screen itself; btn_ok accepts it
        // and opens UserSetPwdActivity.
        assertTrue(shows(login, "设置登录密码，方便多种情况登录"));
        click(login, R.id.btn_ok);
        UserSetPwdActivity setPwd = follow(login, UserSetPwdActivity.class);
        type(setPwd, R.id.et_new_pwd, "secret2");
        type(setPwd, R.id.et_confirm, "secret2");
        click(setPwd, R.id.btn_confirm);
        follow(setPwd, UserFirstTabActivity.class);
        // A direct login at the backend with the new password returns code 0, which proves that
        // the password set on the screen was saved.
        assertEquals(0, backend.call("/apiService/user/login", "phone", PHONE, "password", "secret2").get("code"));
    }

    @Test
    public void weChatLoginSignsInTheWeChatUserAndAsksForTags() {
        Map<String, String> profile = new HashMap<>();
        // Key/value pairs of the WeChat profile the app receives; province and city are expected
        // to be stored joined, as "广东深圳".
        String[] kv = {"openid", "wx-open-1", "unionid", "wx-union-1", "screen_name", "微信球迷", "gender", "男",
                "profile_image_url", "http://images.example/wx.jpg", "province", "广东", "city", "深圳"};
        for (int i = 0; i < kv.length; i += 2) profile.put(kv[i], kv[i + 1]);
        UMShareAPI.setAnswerForTest(SHARE_MEDIA.WEIXIN, profile);
        LoginActivity login = loginFromMeTab();
        clickIn(page(login, PwdLoginFragment.class), R.id.ib_wxlogin);
        follow(login, UserFirstTabActivity.class);
        assertSignedInAs("");
        Map<String, Object> user = backend.userByPhone("");
        // The account is tied to the openid, not the unionid.
        assertEquals("wx-open-1", user.get("wx_id"));
        assertEquals("广东深圳", user.get("city"));
        assertEquals("wx-open-1", MyApplication.getInstance().sharedPreferencesFactory.getWxId());
    }

    @Test
    public void weChatSignInThatIsCancelledOrFailsIsShownAndTheScreenStays() {
        LoginActivity login = loginFromMeTab();
        click(login, R.id.btn_authcode_login);
        // The code tab has its own WeChat button; with no answer set, the cancel toast follows.
        clickIn(page(login, AuthCodeFragment.class), R.id.ib_wechatlogin);
        assertEquals("已取消微信登录", lastToast());
        // A null profile makes the next sign-in fail instead of being cancelled.
        UMShareAPI.setAnswerForTest(SHARE_MEDIA.WEIXIN, null);
        clickIn(page(login, PwdLoginFragment.class), R.id.ib_wxlogin);
        assertEquals("微信登录失败", lastToast());
        assertFalse(login.isFinishing());
        // Neither the cancelled nor the failed sign-in sent anything to the backend's WeChat
        // login.
        assertNull(backend.lastRequest("weichatLogin"));
    }
}
