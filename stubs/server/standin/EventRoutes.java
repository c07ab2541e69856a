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

/** Events ("activities"): lists, detail, sign-ups and sign-in marking. */
class EventRoutes {

    static final String A = "/qiumiService/cms/activityApi/";
    /** what PublishActivities sends for an event (addActivity and updateActivity) */
    static final String[] KEYS = {"activity_name", "activity_banner", "activity_start_time", "activity_end_time",
            "sign_up_close_time", "sign_up_start_time", "province", "city", "province_id", "city_id", "address",
            "short_address", "latitude", "longitude", "org_code", "activity_content", "charge_type", "is_total",
            "person_limit", "charge_amount", "privilege_sign_up", "contact_name", "contact_phone", "need_sms",
            "need_phone", "need_pic", "need_express_info", "need_sign_in", "is_league", "league_id", "need_real_name",
            "need_id_card", "need_push_owner", "need_player_num", "can_team_sign", "notify_type"};

    static void install(Backend b) {
        b.route(A + "activityList", r -> {
            Map<String, Object> viewer = b.meOrNull(r);
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> a : b.activities.values()) if (r.get("orgCode").equals(s(a.get("org_code")))) list.add(a);
            if (list.isEmpty()) throw new Fail(4, "暂无活动");
            Collections.reverse(list);
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> a : page(list, r)) out.add(json(b, a, viewer));
            return ok(obj("result", out));
        });
        b.route(A + "activityDetail", r -> ok(json(b, act(b, r), b.meOrNull(r))));
        b.route(FeedRoutes.CMS + "feedApi/feedForActivity", r -> ok(obj("result", FeedRoutes.feedPage(b,
                FeedRoutes.newest(b, f -> s(act(b, r).get("id")).equals(s(f.get("link_id")))), r, b.meOrNull(r)))));
        b.route(A + "signList", r -> {
            Map<String, Object> a = act(b, r);
            return ok(signPage(b, a, signs(b, a, ""), r, b.meOrNull(r)));
        });
        b.route(A + "searchSignUser", r -> {
            Map<String, Object> a = act(b, r);
            List<Map<String, Object>> found = signs(b, a, r.get("search_word").toLowerCase());
            if (found.isEmpty()) throw new Fail(4, "没有找到相关报名人员");
            return ok(signPage(b, a, found, r, b.meOrNull(r)));
        });
        b.route(A + "checkSignUpStatus", r -> {
            String[] st = status(b, act(b, r), b.me(r));
            return obj("code", 0, "message", st[1], "data", obj("type", st[0], "content", st[2]));
        });
        b.route("/appService/cms/activityApi/checkUserInfo", r -> {
            Map<String, Object> me = b.me(r), a = act(b, r);
            if (signedUp(b, a, me)) return ok(null);
            checkInfo(a, me, 1017);
            Map<String, Object> union = b.unions.get(s(a.get("org_code")));
            if (Backend.yes(a.get("privilege_sign_up")) && level(b, a, me).isEmpty() && union != null) {
                for (Map<String, Object> ap : b.applies.values())
                    if ("0".equals(ap.get("status")) && s(union.get("id")).equals(ap.get("alliance_id"))
                            && s(me.get("user_id")).equals(ap.get("apply_user_id")))
                        throw new Fail(1020, "入盟申请审核中，通过后才能报名");
                if ("1".equals(union.get("check_status"))) throw new Fail(1021, "本活动仅限盟内成员报名，请先申请加入联盟");
                if ("2".equals(union.get("check_status"))) throw new Fail(1022, "本活动仅限盟内成员报名，请先填写入盟申请表");
            }
            Map<String, Map<String, Object>> m = b.members.get(s(a.get("org_code")));
            Map<String, Object> mine = m == null ? null : m.get(s(me.get("user_id")));
            Object form = mine == null ? null : mine.get("form");
            if (mine != null && form == null && union != null && "2".equals(union.get("check_status")) && "1".equals(mine.get("level")))
                throw new Fail(1019, "本活动需要会员资料，请先完善你的会员资料");
            if (form instanceof Map && Backend.yes(a.get("need_player_num")) && s(((Map<?, ?>) form).get("league_num")).isEmpty())
                throw new Fail(1018, "本活动需要填写球衣号码，请完善你的会员资料");
            return ok(null);
        });
        b.route(A + "signUpToggle", r -> {
            Map<String, Object> me = b.me(r), a = act(b, r);
            String key = a.get("id") + ":" + me.get("user_id");
            if (b.signUps.containsKey(key)) {
                if ("2".equals(a.get("charge_type"))) throw new Fail(1, "本活动不支持取消及退票");
                b.signUps.remove(key);
                return obj("code", 0, "message", "已取消报名");
            }
            String[] st = status(b, a, me);
            if ("2".equals(a.get("charge_type"))) throw new Fail(1, "请先下单支付");
            if (!"0".equals(st[0]) && !"6".equals(st[0])) throw new Fail(1, st[1]);
            checkInfo(a, me, 1);
            if ("6".equals(st[0])) UnionRoutes.join(b, s(a.get("org_code")), me, "1", null);
            signUp(b, a, me, "1");
            return obj("code", 0, "message", "6".equals(st[0]) ? "加入联盟成功，报名成功" : "报名成功");
        });
        b.route(A + "addActivity", r -> {
            Map<String, Object> me = b.me(r);
            Map<String, Object> a = obj("id", b.newId(), "link_type", "0", "link_id", "", "status", "1",
                    "create_user", me.get("user_id"), "create_time", Backend.seconds());
            fill(b, a, r, me);
            b.activities.put(s(a.get("id")), a);
            if ("2".equals(a.get("notify_type"))) {
                Map<String, Map<String, Object>> m = b.members.get(s(a.get("org_code")));
                for (String uid : m == null ? new ArrayList<String>() : new ArrayList<>(m.keySet()))
                    if (!uid.equals(me.get("user_id")))
                        b.notify(uid, "2", "2", me, obj("event_id", a.get("id"), "message_content",
                                b.unions.get(s(a.get("org_code"))).get("name") + "发布了新活动：<b>" + a.get("activity_name") + "</b>"));
            }
            return obj("code", 0, "message", "发布成功");
        });
        b.route(A + "updateActivity", r -> {
            Map<String, Object> me = b.me(r), a = b.activities.get(r.get("id"));
            if (a == null) throw new Fail(1, "活动不存在");
            Map<String, Object> changed = new LinkedHashMap<>(a);
            fill(b, changed, r, me);
            a.putAll(changed);
            if ("1".equals(r.get("edit_notify_type")) || "3".equals(r.get("edit_notify_type")))
                for (Map<String, Object> su : signs(b, a, ""))
                    b.notify(su.get("user_id"), "2", "3", me, obj("event_id", a.get("id"),
                            "message_content", "你报名的活动<b>" + a.get("activity_name") + "</b>信息有修改，请查看"));
            return obj("code", 0, "message", "修改成功");
        });
        b.route(A + "setSignInStatus", r -> {
            Map<String, Object> me = b.me(r), a = act(b, r);
            if (!organiser(b, a, me)) throw new Fail(1, "只有组织者才能标记签到");
            int status = r.num("sign_status", 0);
            if (status < 1 || status > 4) throw new Fail(1, "签到状态有误");
            List<Map<String, Object>> marked = new ArrayList<>();
            for (String uid : r.get("sign_user_id").split(",")) {
                Map<String, Object> su = b.signUps.get(a.get("id") + ":" + uid.trim());
                if (su == null) throw new Fail(1, "该用户未报名本活动");
                marked.add(su);
            }
            for (Map<String, Object> su : marked) su.put("sign_status", String.valueOf(status));
            return ok(obj("commen_id", a.get("id")));
        });
        b.route(A + "checkNotifyStatus", r -> {
            Map<String, Object> union = b.unions.get(r.get("alliance_id"));
            if (union == null) throw new Fail(1, "联盟不存在");
            if ("2".equals(r.get("notify_type")) && !"1".equals(s(union.get("is_vip"))))
                throw new Fail(1, "认证联盟才能通知全体成员，去联盟主页右上方的设置联盟申请认证吧");
            return obj("code", 0, "message", "成功");
        });
        b.route("/qiumiService/cms/ActivityApi/getLeagueList", r -> {
            Map<String, Object> me = b.me(r), union = b.unions.get(r.get("alliance_id"));
            if (union == null) throw new Fail(1, "联盟不存在");
            List<Object> leagues = new ArrayList<>();
            for (Map<String, Object> l : b.leagues) leagues.add(obj("id", l.get("id"), "league_name", l.get("league_name")));
            return ok(obj("is_form", "2".equals(s(union.get("check_status"))) ? "1" : "0",
                    "is_owner", s(me.get("user_id")).equals(s(union.get("create_user"))) ? "1" : "0", "league_list", leagues));
        });
    }

    static Map<String, Object> act(Backend b, Backend.Req r) {
        Map<String, Object> a = b.activities.get(r.get("activity_id"));
        if (a == null) throw new Fail(1, "活动不存在");
        return a;
    }

    static long n(Object o) {
        try {
            return Long.parseLong(s(o));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The user's level in the event's union ("0" creator, "1" member, "2" admin), "" for none. */
    static String level(Backend b, Map<String, Object> a, Map<String, Object> user) {
        Map<String, Map<String, Object>> m = b.members.get(s(a.get("org_code")));
        Map<String, Object> mine = m == null || user == null ? null : m.get(s(user.get("user_id")));
        return mine == null ? "" : s(mine.get("level"));
    }

    static boolean organiser(Backend b, Map<String, Object> a, Map<String, Object> user) {
        String l = level(b, a, user);
        return "0".equals(l) || "2".equals(l);
    }

    static boolean signedUp(Backend b, Map<String, Object> a, Map<String, Object> user) {
        return user != null && b.signUps.containsKey(a.get("id") + ":" + user.get("user_id"));
    }

    /** Files a sign-up (num places) and tells the organiser, as the backend does; also for paid orders. */
    static void signUp(Backend b, Map<String, Object> a, Map<String, Object> me, String num) {
        b.signUps.put(a.get("id") + ":" + me.get("user_id"), obj("activity_id", a.get("id"), "user_id", me.get("user_id"),
                "sign_status", "0", "num", num, "create_time", Backend.seconds()));
        if (!"0".equals(s(a.get("need_push_owner"))))
            b.notify(a.get("create_user"), "2", "1", me, obj("event_id", a.get("id"), "message_content",
                    me.get("nick_name") + " 报名了你发布的活动<b>" + a.get("activity_name") + "</b>"));
    }

    /** The information the event asks for that the user has not completed, refused with code. */
    static void checkInfo(Map<String, Object> a, Map<String, Object> me, int code) {
        String[][] need = {{"need_real_name", "real_name"}, {"need_id_card", "id_card"}, {"need_phone", "phone"},
                {"need_pic", "user_pic"}};
        for (String[] n : need)
            if (Backend.yes(a.get(n[0])) && s(me.get(n[1])).isEmpty())
                throw new Fail(code, "报名本活动需要先完善实名信息");
    }

    /** The sign-up button for a user: {type "0".."9", text, pending order number}. */
    static String[] status(Backend b, Map<String, Object> a, Map<String, Object> me) {
        long now = System.currentTimeMillis() / 1000;
        boolean paid = "2".equals(a.get("charge_type"));
        if (signedUp(b, a, me)) return new String[]{paid ? "9" : "5", paid ? "本活动不支持取消及退票" : "取消报名", ""};
        for (Map<String, Object> o : b.orders.values())
            if (s(a.get("id")).equals(s(o.get("activity_id"))) && s(me.get("user_id")).equals(s(o.get("user_id")))
                    && "0".equals(s(o.get("pay_status"))))
                return new String[]{"7", "去支付", s(o.get("order_no"))};
        if (now > n(a.get("activity_end_time"))) return new String[]{"1", "活动已结束", ""};
        if (n(a.get("sign_up_close_time")) > 0 && now > n(a.get("sign_up_close_time"))) return new String[]{"2", "已截止报名", ""};
        if (now < n(a.get("sign_up_start_time"))) return new String[]{"4", "报名未开始", ""};
        if (n(a.get("person_limit")) > 0 && signs(b, a, "").size() >= n(a.get("person_limit")))
            return new String[]{"3", "人数已报满", ""};
        Map<String, Object> union = b.unions.get(s(a.get("org_code")));
        if (Backend.yes(a.get("privilege_sign_up")) && level(b, a, me).isEmpty() && union != null
                && "0".equals(s(union.get("check_status"))))
            return new String[]{"6", "点击加入联盟并报名", ""};
        return new String[]{"0", "我要报名", ""};
    }

    /** Stores the event fields of a publish or edit form into a, checked as the backend checks them. */
    @SuppressWarnings("unchecked")
    static void fill(Backend b, Map<String, Object> a, Backend.Req r, Map<String, Object> me) {
        for (String k : KEYS) a.put(k, r.get(k));
        for (String k : new String[]{"sign_up_start_time", "person_limit", "latitude", "longitude", "charge_amount"})
            if (s(a.get(k)).isEmpty()) a.put(k, "0");
        if (s(a.get("activity_name")).trim().isEmpty()) throw new Fail(1, "请填写活动名称");
        if (n(a.get("activity_start_time")) <= 0 || n(a.get("activity_end_time")) < n(a.get("activity_start_time")))
            throw new Fail(1, "活动时间有误");
        if (b.unions.get(s(a.get("org_code"))) == null) throw new Fail(1, "联盟不存在");
        if (!organiser(b, a, me)) throw new Fail(1, "只有盟主和管理员才能发布活动");
        List<Object> skus = new ArrayList<>();
        if ("2".equals(a.get("charge_type"))) {
            Map<String, Object> old = new LinkedHashMap<>();
            for (Object o : a.get("sku_info") instanceof List ? (List<Object>) a.get("sku_info") : new ArrayList<>())
                old.put(s(((Map<?, ?>) o).get("id")), o);
            Object parsed = r.get("sku_info").isEmpty() ? null : Backend.parseJson(r.get("sku_info"));
            for (Object o : parsed instanceof List ? (List<Object>) parsed : new ArrayList<>()) {
                Map<String, Object> in = (Map<String, Object>) o;
                if (s(in.get("sku_name")).isEmpty() || !s(in.get("sku_price")).matches("\\d+(\\.\\d+)?"))
                    throw new Fail(1, "请填写商品信息");
                String id = old.containsKey(s(in.get("id"))) && !s(in.get("id")).isEmpty() ? s(in.get("id")) : b.newId();
                skus.add(obj("id", id, "sku_name", in.get("sku_name"), "sku_price", s(in.get("sku_price")),
                        "sku_num", String.valueOf(n(in.get("sku_num"))), "is_vip", "1".equals(s(in.get("is_vip"))) ? "1" : "0",
                        "buy_limit", String.valueOf(n(in.get("buy_limit"))), "link_id", a.get("id"), "link_type", "2",
                        "org_code", a.get("org_code"), "status", "1"));
            }
            if (skus.isEmpty()) throw new Fail(1, "请填写商品信息");
        }
        a.put("sku_info", skus);
    }

    /** An event as the list and the detail read it, seen by viewer (may be null). */
    @SuppressWarnings("unchecked")
    static Map<String, Object> json(Backend b, Map<String, Object> a, Map<String, Object> viewer) {
        Map<String, Object> out = new LinkedHashMap<>(a);
        Map<String, Object> union = b.unions.get(s(a.get("org_code")));
        out.put("name", union == null ? "" : union.get("name"));
        out.put("logo_url", union == null ? "" : union.get("logo_url"));
        out.put("is_vip", union == null ? "0" : s(union.get("is_vip")));
        out.put("level", level(b, a, viewer));
        out.put("isSignUp", signedUp(b, a, viewer) ? "1" : "0");
        List<Object> skus = new ArrayList<>();
        for (Object o : a.get("sku_info") instanceof List ? (List<Object>) a.get("sku_info") : new ArrayList<>()) {
            Map<String, Object> sku = new LinkedHashMap<>((Map<String, Object>) o);
            sku.put("sku_limit", String.valueOf(n(sku.get("sku_num")) == 0 ? 0 : n(sku.get("sku_num")) - sold(b, sku)));
            skus.add(sku);
        }
        out.put("sku_info", skus);
        return out;
    }

    /** Places of a goods line taken by orders not cancelled. */
    static long sold(Backend b, Map<String, Object> sku) {
        long count = 0;
        for (Map<String, Object> o : b.orders.values()) {
            if ("2".equals(s(o.get("pay_status")))) continue;
            Object lines = o.get("sku_info") instanceof String ? Backend.parseJson((String) o.get("sku_info")) : o.get("sku_info");
            if (lines instanceof List)
                for (Object l : (List<?>) lines)
                    if (s(sku.get("id")).equals(s(((Map<?, ?>) l).get("id")))) count += n(((Map<?, ?>) l).get("sku_num"));
        }
        return count;
    }

    /** Sign-ups of an event in sign-up order; with a word, those whose nickname holds it. */
    static List<Map<String, Object>> signs(Backend b, Map<String, Object> a, String word) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> su : b.signUps.values())
            if (s(a.get("id")).equals(s(su.get("activity_id")))
                    && s(b.users.containsKey(s(su.get("user_id"))) ? b.users.get(s(su.get("user_id"))).get("nick_name") : "")
                    .toLowerCase().contains(word))
                list.add(su);
        return list;
    }

    static Map<String, Object> signPage(Backend b, Map<String, Object> a, List<Map<String, Object>> list, Backend.Req r,
                                        Map<String, Object> viewer) {
        int[] counts = new int[5];
        List<Map<String, Object>> all = signs(b, a, "");
        for (Map<String, Object> su : all) counts[(int) n(su.get("sign_status"))]++;
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> su : page(list, r)) {
            Map<String, Object> u = b.users.get(s(su.get("user_id")));
            rows.add(obj("user_id", su.get("user_id"), "nick_name", u == null ? "" : u.get("nick_name"),
                    "avatar", u == null ? "" : u.get("avatar"), "isVip", u == null ? "0" : u.get("isVip"),
                    "phone", u == null ? "" : s(u.get("phone")), "num", su.get("num"), "sign_status", su.get("sign_status"),
                    "activity_id", a.get("id")));
        }
        return obj("need_sign_in", s(a.get("need_sign_in")), "show_action", organiser(b, a, viewer) ? "1" : "0",
                "totalNum", String.valueOf(all.size()), "signInCount", String.valueOf(counts[1]),
                "chidao", String.valueOf(counts[2]), "queqin", String.valueOf(counts[3]),
                "qingjia", String.valueOf(counts[4]), "weiqiandao", String.valueOf(counts[0]), "result", rows);
    }
}
