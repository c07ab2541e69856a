/*
 * Tests account binding reached from settings. A WeChat-only user must bind a phone by SMS code
 * before WeChat can be unbound. WeChat and Weibo bind through the sign-in service stub, and the
 * bound phone is changed with codes sent to both numbers. Each test builds a session in me, opens
 * the binding screen through account, and checks both the screen texts and the user record from
 * info. signInService must be called before any click that should succeed, since without an answer
 * the stub cancels.
 */
package com.torverex.qmlm.me;

import android.content.Intent;

import com.torverex.qmlm.R;
import com.torverex.qmlm.activity.*;
import com.torverex.qmlm.common.MyApplication;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Test;

import java.util.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Account binding from the settings: phone by SMS code, WeChat and Weibo, the bound phone and changing it. */
public class BindingTest extends MeTestBase {

    /**
     * Walks from main to settings, then the 账号与绑定 row, to the binding screen; main must already
     * show the me tab, where the settings entry is.
     */
    private BindAccountctivity account(MainActivity main) {
        click(main, R.id.txt_setting);
        SettingActivity settings = follow(main, SettingActivity.class);
        clickText(settings, "账号与绑定");
        return follow(settings, BindAccountctivity.class);
    }

    /** The sign-in service answers with this account. */
    private static void signInService(SHARE_MEDIA platform, String key, String value) {
        Map<String, String> m = new HashMap<>();
        m.put(key, value);
        m.put("unionid", "union-" + value);
        UMShareAPI.setAnswerForTest(platform, m);
    }

    @Test
    public void aWeChatUserBindsAPhoneBySmsCodeAndCanThenUnbindWeChat() {
        // A WeChat login creates a user without a phone; its id and token become the session, and
        // the wx id is stored locally as after a WeChat sign-in.
        @SuppressWarnings("unchecked") Map<String, Object> login = (Map<String, Object>) backend.call(
                "/apiService/user/userApi/weichatLogin", "wx_id", "wx-31", "nick_name", "微信球迷").get("data");
        me = new String[]{(String) login.get("user_id"), (String) login.get("token")};
        MyApplication.getInstance().sharedPreferencesFactory.setWxId("wx-31");
        // An empty phone is stored, so the screen offers phone binding.
        BindAccountctivity account = account(start("", "微信球迷"));
        assertEquals("绑定手机", text(account, R.id.txt_bindphone));
        assertEquals("已绑定微信", text(account, R.id.txt_bindwx));

        click(account, R.id.rl_bindwechat); // unbinding needs a phone: the prompt leads to binding one
        clickText(account, "绑定手机");
        // Choosing to bind keeps the session signed in; the bind screen's intent is read from the
        // shadow and opened by hand.
        assertTrue(MyApplication.getInstance().isLogin());
        Intent request = shadowOf(account).getNextStartedActivity();
        BindPhoneActivity bind = open(BindPhoneActivity.class, request);
        type(bind, R.id.et_phone, "1390000003");
        assertFalse(bind.findViewById(R.id.btn_get_authcode).isEnabled()); // 10 digits: no code yet
        type(bind, R.id.et_phone, "13900000031");
        click(bind, R.id.btn_get_authcode);
        type(bind, R.id.et_pwd, "secret9");
        // A wrong code is refused before any bindPhone request reaches the backend.
        type(bind, R.id.et_authcode, "000000");
        clickText(bind, "绑定");
        assertEquals("验证码错误", lastToast());
        assertNull(backend.lastRequest("userApi/bindPhone"));
        // The right code is the one the backend sent to this number.
        type(bind, R.id.et_authcode, backend.smsCode("13900000031"));
        clickText(bind, "绑定");
        assertEquals("绑定手机号成功", lastToast());
        assertEquals("13900000031", info(me).get("phone"));
        // The bind screen's result code is handed back, then back re-resumes the binding screen so
        // its phone label updates.
        shadowOf(account).receiveResult(request, shadowOf(bind).getResultCode(), null);
        back(account);
        assertEquals("已绑定手机", text(account, R.id.txt_bindphone));

        // Unbinding WeChat asks the sign-in service again; the answer's openid matches the stored
        // wx id.
        signInService(SHARE_MEDIA.WEIXIN, "openid", "wx-31");
        click(account, R.id.rl_bindwechat);
        clickText(account, "确认");
        assertEquals("已解除微信绑定", lastToast());
        assertEquals("", info(me).get("wx_id"));
        assertEquals("绑定微信", text(account, R.id.txt_bindwx));
        // The password typed while binding now signs in with the phone, giving code 0.
        assertEquals(0, backend.call("/apiService/user/login", "phone", "13900000031", "password", "secret9").get("code"));
    }

    @Test
    public void weChatAndWeiboBindThroughTheSignInServiceAndWeiboUnbinds() {
        BindAccountctivity account = account(meTab("13800000032", "老球迷"));
        click(account, R.id.rl_bindwechat); // the sign-in service cancels unless told otherwise
        assertEquals("取消了", lastToast());
        assertEquals("", info(me).get("wx_id"));

        // With an answer, the openid is stored as the user's wx_id.
        signInService(SHARE_MEDIA.WEIXIN, "openid", "wx-open-32");
        click(account, R.id.rl_bindwechat);
        assertEquals("绑定成功", lastToast());
        assertEquals("已绑定微信", text(account, R.id.txt_bindwx));
        assertEquals("wx-open-32", info(me).get("wx_id"));

        // The Weibo answer is read by access_token, which becomes sina_token.
        signInService(SHARE_MEDIA.SINA, "access_token", "sina-32");
        click(account, R.id.rl_bind_sina);
        assertEquals("已绑定微博", text(account, R.id.txt_bind_sina));
        assertEquals("sina-32", info(me).get("sina_token"));
        // Clicking a bound Weibo row asks to confirm unbinding; confirming clears sina_token.
        click(account, R.id.rl_bind_sina);
        clickText(account, "确认");
        assertEquals("已解除微博绑定", lastToast());
        assertEquals("", info(me).get("sina_token"));
    }

    @Test
    public void theBoundPhoneIsChangedBySmsCodesToBothNumbers() {
        BindAccountctivity account = account(meTab("13800000033", "老球迷"));
        click(account, R.id.rl_bindphone);
        MyPhoneDetailActivity detail = follow(account, MyPhoneDetailActivity.class);
        // The number keeps its first three and last three digits with five stars between:
        // 13800000033 shows as 138*****033.
        assertEquals("138*****033", text(detail, R.id.tv_phone));
        clickText(detail, "更换手机号");
        ModifyPhoneByCodeActivity change = follow(detail, ModifyPhoneByCodeActivity.class);
        assertEquals("138*****033", text(change, R.id.tv_current_phone));
        // One code goes to the current number, and a second goes to the new number once it is
        // typed.
        click(change, R.id.btn_get_authcode);
        type(change, R.id.et_new_phone, "13900000034");
        click(change, R.id.btn_get_authcode_new);
        type(change, R.id.et_code, backend.smsCode("13800000033"));
        type(change, R.id.et_code_new, "000000"); // a wrong code: refused, nothing changes
        click(change, R.id.tv_title_right);
        assertEquals("13800000033", info(me).get("phone"));

        // The phone is replaced only once both codes are right; after back, the detail screen
        // shows the new mask.
        type(change, R.id.et_code_new, backend.smsCode("13900000034"));
        click(change, R.id.tv_title_right);
        assertEquals("手机号修改成功", lastToast());
        assertEquals("13900000034", info(me).get("phone"));
        back(detail);
        assertEquals("139*****034", text(detail, R.id.tv_phone));
    }
}
