/*
 * Drives the fan-member login screen, reached from the login screen's password page, through its
 * password page and its SMS-code page against the test backend. Each test reaches the screen
 * through memberLogin and fills in the current page fragment's fields. It then checks one or more
 * of three things: the session the backend handed out, the request the backend received, or the
 * toast and whether the screen stayed open.
 */
package com.torverex.qmlm.account;

import android.view.View;

import com.torverex.qmlm.R;
import com.torverex.qmlm.activity.AmiFansLoginActivity;
import com.torverex.qmlm.activity.LoginActivity;
import com.torverex.qmlm.activity.MainActivity;
import com.torverex.qmlm.fragment.AmiFansAuthLoginFragment;
import com.torverex.qmlm.fragment.AmiFansPwdLoginFragment;
import com.torverex.qmlm.fragment.PwdLoginFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The fan-member login screen, opened from the login screen, with its password and code pages. */
public class AmiFansLoginTest extends AccountSteps {

    /**
     * The route goes through the me tab's login screen, so every test also leaves MainActivity and
     * LoginActivity started behind the member screen.
     */
    private AmiFansLoginActivity memberLogin() {
        LoginActivity login = loginFromMeTab();
        clickIn(page(login, PwdLoginFragment.class), R.id.ib_amihuilogin);
        return follow(login, AmiFansLoginActivity.class);
    }

    @Test
    public void passwordPageEndsInMainLoggedIn() {
        // The nickname is created along with the user so that the me tab can be checked for it
        // after login.
        backend.createUser(PHONE, "secret1", "会员球迷");
        AmiFansLoginActivity ami = memberLogin();
        View pwd = page(ami, AmiFansPwdLoginFragment.class);
        typeIn(pwd, R.id.ed_phone, PHONE);
        typeIn(pwd, R.id.ed_pwd, "secret1");
        clickIn(pwd, R.id.btn_login);
        MainActivity main = follow(ami, MainActivity.class);
        assertSignedInAs(PHONE);
        click(main, R.id.rl_me);
        assertTrue(shows(main, "会员球迷"));
    }

    @Test
    public void codePageChecksTheCodeThenEndsInMainLoggedIn() {
        backend.createUser(PHONE, "secret1", "会员球迷");
        AmiFansLoginActivity ami = memberLogin();
        // The code page is not shown at first; this click swaps in its fragment, so page() is
        // called only after it.
        click(ami, R.id.btn_authcode_login);
        View code = page(ami, AmiFansAuthLoginFragment.class);
        typeIn(code, R.id.et_phone, PHONE);
        clickIn(code, R.id.btn_get_authcode);
        // The code typed is the one the backend recorded for this phone, so it only exists if the
        // code request just made reached the backend.
        typeIn(code, R.id.et_authcode, backend.smsCode(PHONE));
        clickIn(code, R.id.btn_login);
        follow(ami, MainActivity.class);
        assertSignedInAs(PHONE);
        // Confirms that the phone was sent to the amiFastLogin endpoint and not to another login
        // call.
        assertEquals(PHONE, backend.lastRequest("amiFastLogin").get("phone"));
    }

    @Test
    public void aWrongCodeStopsBeforeTheLogin() {
        AmiFansLoginActivity ami = memberLogin();
        click(ami, R.id.btn_authcode_login);
        View code = page(ami, AmiFansAuthLoginFragment.class);
        typeIn(code, R.id.et_phone, PHONE);
        clickIn(code, R.id.btn_get_authcode);
        // No user exists and the code is not the issued one, so the refusal must come before any
        // login request, as the null lastRequest shows.
        typeIn(code, R.id.et_authcode, "000000");
        clickIn(code, R.id.btn_login);
        assertEquals("验证码错误", lastToast());
        assertNull(backend.lastRequest("amiFastLogin"));
        // The screen stays open after the refusal instead of finishing.
        assertFalse(ami.isFinishing());
    }
}
