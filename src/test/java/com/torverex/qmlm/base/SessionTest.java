/*
 * Checks that a session saved to shared preferences is what BaseParams puts into request
 * parameters. It also checks that isLogin follows that session and that loginOut empties the token
 * again.
 */
package com.torverex.qmlm.base;

import com.torverex.qmlm.AppTestBase;
import com.torverex.qmlm.common.MyApplication;
import com.torverex.qmlm.model.User;

import org.junit.Test;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The stored session that every request reads through BaseParams, as MyApplication sets it up at start. */
public class SessionTest extends AppTestBase {

    @Test
    public void storedSessionGoesIntoEveryRequestAndLogOutClearsIt() {
        MyApplication app = MyApplication.getInstance();
        // The test needs a fresh app with no stored session.
        assertFalse(app.isLogin());
        signIn("1001", "tok");
        User user = new User();
        user.setNick_name("阿森");
        app.sharedPreferencesFactory.saveUser(user);

        // BaseParams is read after signIn, so the user_id and token it returns are the values just
        // stored.
        HashMap<String, String> params = BaseParams.instance.getParams();
        assertEquals("1001", params.get("user_id"));
        assertEquals("tok", params.get("token"));
        assertTrue(app.isLogin());
        assertEquals("阿森", app.sharedPreferencesFactory.getUser().getNick_name());

        app.loginOut();
        assertFalse(app.isLogin());
        // After loginOut, BaseParams hands out an emptied token instead of the old one.
        assertEquals("", BaseParams.instance.getParams().get("token"));
    }
}
