package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static standin.Backend.Fail;
import static standin.Backend.obj;
import static standin.Backend.ok;
import static standin.Backend.page;
import static standin.Backend.s;

/** The message centre: what users' actions filed for each other, and the push switches. */
class MessageRoutes {

    static final String MSG = "/apiService/message/messageApi/";
    /** switch_type 1-5 -> the switch it sets (0 sets all) */
    static final String[] SWITCHES = {"", "rc_system", "rc_fans", "rc_change_activity", "rc_activity", "rc_comment"};

    static void install(Backend b) {
        b.route(MSG + "GetUnreadNum", r -> {
            Map<String, Object> me = b.me(r);
            int[] unread = new int[10];
            for (Map<String, Object> m : b.messages.values())
                if (s(me.get("user_id")).equals(m.get("to_id")) && "0".equals(m.get("status")))
                    unread[Integer.parseInt(s(m.get("message_index")))]++;
            return ok(obj("unread_activity", String.valueOf(unread[2]), "unread_comment", String.valueOf(unread[5]),
                    "unread_like", String.valueOf(unread[6]), "unread_system", String.valueOf(unread[7]),
                    "unread_org_member", "0"));
        });
        b.route(MSG + "RecvList", r -> {
            Map<String, Object> me = b.me(r);
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> m : b.messages.values())
                if (me.get("user_id").equals(m.get("to_id")) && r.get("message_index").equals(m.get("message_index")))
                    list.add(m);
            Collections.reverse(list);
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> m : page(list, r)) out.add(json(b, m, me));
            return ok(obj("result", out));
        });
        b.route(MSG + "BatchUpdateStatus", r -> {
            Map<String, Object> me = b.me(r);
            for (Map<String, Object> m : b.messages.values())
                if (me.get("user_id").equals(m.get("to_id")) && r.get("message_index").equals(m.get("message_index")))
                    m.put("status", "1");
            return ok(null);
        });
        b.route(MSG + "delMessage", r -> {
            b.messages.remove(s(mine(b, r).get("message_id")));
            return ok(null);
        });
        b.route(MSG + "getMessageByMeesageId", r -> {
            Map<String, Object> m = mine(b, r);
            m.put("status", "1");
            return ok(json(b, m, b.me(r)));
        });
        b.route(MSG + "GetMessageSwitchStatus", r -> ok(obj("result", switches(b, b.me(r)))));
        b.route(MSG + "ReceiveMessageSwitch", r -> {
            Map<String, Object> sw = switches(b, b.me(r));
            int type = r.num("switch_type", -1);
            String status = r.get("switch_status");
            if (type < 0 || type >= SWITCHES.length || !status.matches("[01]")) throw new Fail(1, "参数错误");
            for (int i = 1; i < SWITCHES.length; i++) if (type == 0 || type == i) sw.put(SWITCHES[i], status);
            return ok(null);
        });
    }

    /** The signed-in user's message named by message_id, else a refusal. */
    static Map<String, Object> mine(Backend b, Backend.Req r) {
        Map<String, Object> me = b.me(r);
        Map<String, Object> m = b.messages.get(r.get("message_id"));
        if (m == null || !me.get("user_id").equals(m.get("to_id"))) throw new Fail(1, "消息不存在");
        return m;
    }

    /** A message as the lists show it: its feed as it is now, gone once the feed was deleted. */
    static Map<String, Object> json(Backend b, Map<String, Object> m, Map<String, Object> me) {
        Map<String, Object> out = new LinkedHashMap<>(m);
        if (m.get("feed") instanceof Map) {
            Map<String, Object> f = b.feeds.get(s(((Map<?, ?>) m.get("feed")).get("feed_id")));
            if (f == null) out.remove("feed");
            else out.put("feed", b.feedJson(f, me));
        }
        return out;
    }

    /** A user's push switches, all on until they turn one off. */
    static Map<String, Object> switches(Backend b, Map<String, Object> me) {
        Map<String, Object> sw = b.pushSwitches.get(s(me.get("user_id")));
        if (sw == null) {
            sw = new LinkedHashMap<>();
            for (int i = 1; i < SWITCHES.length; i++) sw.put(SWITCHES[i], "1");
            b.pushSwitches.put(s(me.get("user_id")), sw);
        }
        return sw;
    }
}
