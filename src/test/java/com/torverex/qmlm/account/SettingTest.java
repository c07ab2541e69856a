/*
 * Covers the settings screen reached from the me tab: logging out, clearing the image cache,
 * checking for updates, and the plain text pages it opens. It also covers the agreement page,
 * reached from the register screen and from the code login tab. The logout test starts signed in
 * through a stored session; the other tests stay signed out.
 */
package com.torverex.qmlm.account;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torverex.qmlm.R;
import com.torverex.qmlm.activity.AboutMeActivity;
import com.torverex.qmlm.activity.AgreementActivity;
import com.torverex.qmlm.activity.HelpActivity;
import com.torverex.qmlm.activity.LoginActivity;
import com.torverex.qmlm.activity.MainActivity;
import com.torverex.qmlm.activity.PrivacyActivity;
import com.torverex.qmlm.activity.RegisterActivity;
import com.torverex.qmlm.activity.SettingActivity;
import com.torverex.qmlm.common.MyApplication;
import com.torverex.qmlm.fragment.AuthCodeFragment;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The settings screen from the me tab, and the plain pages it and the sign-up screens open. */
public class SettingTest extends AccountSteps {

    /**
     * Both clicks settle, and follow then requires that MainActivity started SettingActivity.
     */
    private SettingActivity settingsFromMeTab(MainActivity main) {
        click(main, R.id.rl_me);
        click(main, R.id.txt_setting);
        return follow(main, SettingActivity.class);
    }

    @Test
    public void logOutClearsTheSessionAndOpensLogin() {
        // createUser returns the session as user id then token, which signIn stores so that the
        // app starts logged in without a login screen.
        String[] session = backend.createUser(PHONE, "secret1", "老球迷");
        signIn(session[0], session[1]);
        SettingActivity settings = settingsFromMeTab(open(MainActivity.class, null));
        tap(settings, "退出登录");
        // Logging out asks for confirmation first, and btn_ok confirms it.
        assertTrue(shows(settings, "确定退出？"));
        click(settings, R.id.btn_ok);
        follow(settings, LoginActivity.class);
        assertFalse(MyApplication.getInstance().isLogin());
        assertEquals("", MyApplication.getInstance().sharedPreferencesFactory.getPhone());
        MainActivity main = open(MainActivity.class, null);
        click(main, R.id.rl_me);
        // After logout the me tab shows the login/register entry again instead of a user.
        assertTrue(shows(main, "登录 / 注册"));
    }

    @Test
    public void clearCacheAndCheckVersion() throws Exception {
        SettingActivity settings = settingsFromMeTab(open(MainActivity.class, null));
        // The logout entry is hidden when nobody is signed in.
        assertFalse(shows(settings, "退出登录"));
        DiskCache cache = ImageLoader.getInstance().getDiskCache();
        // An entry is written straight into the disk cache so there is something to clear.
        cache.save("http://images.example/a.jpg", new ByteArrayInputStream(new byte[]{1, 2, 3}), null);
        tap(settings, "清除缓存");
        assertEquals("已清除", lastToast());
        File cached = cache.get("http://images.example/a.jpg");
        // Either outcome counts as cleared: the cache returns no file, or the file it returns is
        // gone.
        assertTrue(cached == null || !cached.exists());

        tap(settings, "检查更新");
        // The version check sends source=android, and the backend's answer leads to the up-to-date
        // toast.
        assertEquals("android", backend.lastRequest("public/checkVersion").get("source"));
        assertEquals("已是最新版本", lastToast());
    }

    @Test
    public void plainPagesOpenAndShowTheirText() {
        SettingActivity settings = settingsFromMeTab(open(MainActivity.class, null));
        tap(settings, "关于我们");
        // Each page is followed from settings in turn; settings stays open underneath, so tap can
        // reach its entries again.
        assertTrue(text(follow(settings, AboutMeActivity.class), R.id.tv_content).contains("当前版本"));
        tap(settings, "帮助");
        assertTrue(text(follow(settings, HelpActivity.class), R.id.tv_content).contains("如何加入联盟"));
        tap(settings, "隐私政策");
        assertFalse(text(follow(settings, PrivacyActivity.class), R.id.tv_content).isEmpty());

        // The agreement page is reachable from the register screen's link and from the code login
        // tab's link.
        RegisterActivity register = open(RegisterActivity.class, null);
        tap(register, "注册即同意《用户协议》");
        assertTrue(text(follow(register, AgreementActivity.class), R.id.tv_content).contains("注册即表示"));
        LoginActivity login = open(LoginActivity.class, null);
        click(login, R.id.btn_authcode_login);
        clickIn(page(login, AuthCodeFragment.class), R.id.tv_agreement);
        follow(login, AgreementActivity.class);
    }
}
