/*
 * Checks that PushMsgActivity, reached from SettingActivity, shows each switch as the backend
 * stores it, and that toggling a row saves the new value on the backend.
 */
package com.torverex.qmlm.message;

import android.widget.CheckBox;

import com.torverex.qmlm.AppTestBase;
import com.torverex.qmlm.R;
import com.torverex.qmlm.activity.PushMsgActivity;
import com.torverex.qmlm.activity.SettingActivity;

import org.junit.Test;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Push settings (PushMsgActivity from the settings): the switches as stored, each toggle saved. */
public class PushSettingsTest extends AppTestBase {

    @Test
    public void switchesShowWhatIsStoredAndEachToggleIsSaved() {
        String[] me = backend.createUser("13800000021", "secret1", "推送迷");
        signIn(me[0], me[1]);
        // Only one switch is turned off on the backend beforehand; the checks below expect it to
        // be the fans box, with the others still on.
        backend.call("/apiService/message/messageApi/ReceiveMessageSwitch", "user_id", me[0], "token", me[1],
                "switch_type", "2", "switch_status", "0");
        SettingActivity setting = open(SettingActivity.class, null);
        // Calls the settings screen's click handler directly to reach the push screen.
        setting.onPush(null);
        PushMsgActivity push = follow(setting, PushMsgActivity.class);
        assertFalse(checked(push, R.id.cb_fans_push));
        assertTrue(checked(push, R.id.cb_sys_push));
        assertTrue(checked(push, R.id.cb_comment_push));

        // Taps the rows rather than the boxes, so the rows must toggle their boxes and save.
        click(push, R.id.rl_comment);
        click(push, R.id.rl_sys);
        assertFalse(checked(push, R.id.cb_comment_push));
        // Comment and system are now off, fans stays off from before, and activity, never touched,
        // stays "1"; each read asks the backend again.
        assertEquals("0", switches(me).get("rc_comment"));
        assertEquals("0", switches(me).get("rc_system"));
        assertEquals("0", switches(me).get("rc_fans"));
        assertEquals("1", switches(me).get("rc_activity"));
    }

    private static boolean checked(PushMsgActivity a, int id) {
        return ((CheckBox) a.findViewById(id)).isChecked();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> switches(String[] me) {
        // The switch values sit under data.result in the answer.
        Map<String, Object> data = (Map<String, Object>) backend.call(
                "/apiService/message/messageApi/GetMessageSwitchStatus", "user_id", me[0], "token", me[1]).get("data");
        return (Map<String, Object>) data.get("result");
    }
}
