package standin;

import java.util.Map;

import static standin.Backend.obj;
import static standin.Backend.ok;
import static standin.Backend.s;

/** The message centre: what users' actions filed for each other, and the push switches. */
class MessageRoutes {

    static final String MSG = "/apiService/message/messageApi/";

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
    }
}
