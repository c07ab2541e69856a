package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static standin.Backend.Fail;
import static standin.Backend.obj;
import static standin.Backend.ok;
import static standin.Backend.page;
import static standin.Backend.s;

/** Feeds, comments, likes and topics. */
class FeedRoutes {

    static final String CMS = "/qiumiService/cms/";

    static void install(Backend b) {
        b.route(CMS + "feedApi/feedForSuggest", r -> {
            Map<String, Object> me = b.meOrNull(r);
            List<Object> users = new ArrayList<>();
            for (String id : b.users.keySet()) {
                if (me != null && (id.equals(me.get("user_id")) || b.following(me, id))) continue;
                Map<String, Object> u = b.users.get(id);
                users.add(obj("user_id", id, "nick_name", u.get("nick_name"), "avatar", u.get("avatar"),
                        "tag", tagNames(u), "isVip", u.get("isVip")));
            }
            return ok(obj("result", obj("feedList", feedPage(b, newest(b, null), r, me), "suggestUserList",
                    r.num("currentPage", 1) == 1 ? users : new ArrayList<>())));
        });
        b.route(CMS + "feedApi/feedForFollow", r -> {
            Map<String, Object> me = b.me(r);
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> f : newest(b, null)) if (b.following(me, f.get("user_id"))) list.add(f);
            if (list.isEmpty()) throw new Fail(4, "暂无动态");
            return ok(obj("result", feedPage(b, list, r, me)));
        });
        b.route(CMS + "feedApi/feedForFansAll", r ->
                ok(obj("result", feedPage(b, newest(b, null), r, b.meOrNull(r)))));
    }

    /** Feeds newest first, those that match the filter (null: all). */
    static List<Map<String, Object>> newest(Backend b, java.util.function.Predicate<Map<String, Object>> filter) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> f : b.feeds.values()) if (filter == null || filter.test(f)) list.add(f);
        Collections.reverse(list);
        return list;
    }

    static List<Object> feedPage(Backend b, List<Map<String, Object>> list, Backend.Req r, Map<String, Object> viewer) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> f : page(list, r)) out.add(b.feedJson(f, viewer));
        return out;
    }

    static String tagNames(Map<String, Object> u) {
        StringBuilder sb = new StringBuilder();
        for (Object t : (List<?>) u.get("tag")) sb.append(sb.length() == 0 ? "" : " ").append(s(((Map<?, ?>) t).get("name")));
        return sb.toString();
    }
}
