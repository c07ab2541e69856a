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

/** Unions ("alliances"): banners, lists, membership, forms, dues. */
class UnionRoutes {

    static final String AL = "/appService/alliance/allianceApi/";
    static final String FORM = "/appService/alliance/FormAllianceApi/";
    /** the member form's fields, as formApply and updateForm send them and getSelfInfo answers */
    static final String[] FIELDS = {"realName", "sex", "birthday", "location", "homeTown", "phone", "weChat", "qq",
            "email", "school", "profession", "commpany", "likely", "years", "countryTeam", "club", "starPlayer",
            "positions", "description", "league_num", "helps", "actions", "other"};

    static void seed(Backend b) {
        b.banners.add(obj("banner_img", "http://images.example/banner_league.jpg", "banner_name", "球迷联盟招募中",
                "banner_type", "2", "banner_content", "http://www.league-app.example/online/webapp/league/recruit"));
    }

    static void install(Backend b) {
        b.route("/appService/banner/bannerApi/BannerGroup", r -> ok(b.banners));
        b.route(AL + "MyjoinAlliance", r -> {
            Map<String, Object> me = b.me(r);
            List<Map<String, Object>> mine = new ArrayList<>();
            for (Map<String, Object> u : b.unions.values())
                if (b.members.get(s(u.get("id"))).containsKey(s(me.get("user_id")))) mine.add(u);
            mine.sort((x, y) -> Integer.compare(index(b, x, me), index(b, y, me)));
            return ok(obj("result", unionPage(b, mine, r, me)));
        });
        b.route("/appService/cms/orgApi/orgForSuggest", r -> {
            Map<String, Object> me = b.meOrNull(r);
            List<Map<String, Object>> others = new ArrayList<>();
            for (Map<String, Object> u : b.unions.values())
                if (me == null || !b.members.get(s(u.get("id"))).containsKey(s(me.get("user_id")))) others.add(u);
            return ok(obj("result", unionPage(b, others, r, me)));
        });
        b.route("/appService/alliance/AllianceApi/SetMyjoinAllianceIndex", r -> {
            Map<String, Object> me = b.me(r);
            String[] ids = r.get("alliance_index").split(",");
            for (int i = 0; i < ids.length; i++) {
                Map<String, Object> m = b.members.containsKey(ids[i]) ? b.members.get(ids[i]).get(s(me.get("user_id"))) : null;
                if (m == null) throw new Fail(1, "你未加入该联盟");
                m.put("index", i);
            }
            return ok(null);
        });
        b.route(AL + "allList", r -> {
            List<Map<String, Object>> all = new ArrayList<>(b.unions.values());
            Collections.reverse(all);
            return ok(obj("result", unionPage(b, all, r, b.meOrNull(r))));
        });
        b.route(AL + "serch", r -> {
            List<Map<String, Object>> found = new ArrayList<>();
            for (Map<String, Object> u : b.unions.values())
                if (s(u.get("name")).contains(r.get("alliance_name"))) found.add(u);
            if (found.isEmpty()) throw new Fail(2, "搜索的联盟尚不存在");
            return ok(obj("result", unionPage(b, found, r, b.meOrNull(r))));
        });
        b.route(AL + "create", r -> {
            Map<String, Object> me = b.me(r);
            String name = r.get("name").trim();
            if (name.isEmpty()) throw new Fail(1, "请输入联盟名称");
            for (Map<String, Object> u : b.unions.values())
                if (name.equals(u.get("name"))) throw new Fail(1, "该联盟名称已存在");
            String id = b.newId();
            b.unions.put(id, obj("id", id, "name", name, "logo_url", r.get("logo"), "place", r.get("place"),
                    "province", "", "city", "", "alliance_decription", r.get("alliance_decription"),
                    "alliance_introduce", "", "check_status", "1".equals(r.get("check_status")) ? "1" : "0",
                    "is_vip", "0", "dues_type", "0", "create_user", s(me.get("user_id")), "alliance_tag", new ArrayList<Object>(),
                    "membership_privileges", "", "student_benefit", "", "year_dues", "", "half_dues", "",
                    "student_year_dues", "", "student_half_dues", "", "create_time", Backend.seconds()));
            b.members.put(id, new LinkedHashMap<String, Map<String, Object>>());
            join(b, id, me, "0", null);
            return ok(id);
        });
        b.route(AL + "getOneAlliance", r -> ok(obj("alliance_info", b.unionJson(union(b, r), b.meOrNull(r)))));
        b.route(AL + "edit", r -> {
            Map<String, Object> u = union(b, r);
            admin(b, u, b.me(r));
            if (r.get("name").trim().isEmpty()) throw new Fail(1, "请设置联盟名称");
            if ("2".equals(r.get("check_status")) && !"1".equals(u.get("is_vip"))) throw new Fail(1, "认证联盟才能设置表单审核");
            String[][] keys = {{"logo", "logo_url"}, {"name", "name"}, {"place", "place"}, {"province", "province"},
                    {"city", "city"}, {"check_status", "check_status"}, {"alliance_decription", "alliance_decription"},
                    {"dues_type", "dues_type"}, {"year_dues", "year_dues"}, {"half_dues", "half_dues"},
                    {"student_benefit", "student_benefit"}, {"student_year_dues", "student_year_dues"},
                    {"student_half_dues", "student_half_dues"}, {"membership_privileges", "membership_privileges"}};
            for (String[] k : keys) if (r.p.containsKey(k[0])) u.put(k[1], r.get(k[0]).trim());
            if (r.p.containsKey("alliance_tag")) {
                List<Object> tags = new ArrayList<>();
                for (String tagId : r.get("alliance_tag").split(","))
                    for (Map<String, Object> g : b.tagGroups)
                        for (Object t : (List<?>) g.get("subTagList"))
                            if (tagId.equals(((Map<?, ?>) t).get("tag_id"))) tags.add(t);
                u.put("alliance_tag", tags);
            }
            return ok(null);
        });
        b.route(AL + "fasterJoinAlliance", r -> {
            Map<String, Object> u = union(b, r), me = b.me(r);
            notMember(b, u, me);
            if (!"0".equals(u.get("check_status"))) throw new Fail(1, "该联盟需审核后加入");
            join(b, s(u.get("id")), me, "1", null);
            for (String admin : admins(b, u)) b.notify(admin, "7", "202", me, obj("system", obj("name", u.get("name"))));
            return obj("code", 0, "message", "加入成功");
        });
        b.route(AL + "applyJoinAlliance", r -> {
            Map<String, Object> u = union(b, r), me = b.me(r);
            if (r.get("apply_content").trim().isEmpty()) throw new Fail(1, "请填写申请信息");
            apply(b, u, me, r.get("apply_content").trim(), null);
            return obj("code", 0, "message", "申请已提交，请等待审核");
        });
        b.route(FORM + "formApply", r -> {
            Map<String, Object> u = union(b, r), me = b.me(r);
            Map<String, Object> form = form(r, new LinkedHashMap<String, Object>());
            if (s(form.get("realName")).isEmpty()) throw new Fail(1, "请填写姓名");
            if (!s(form.get("phone")).matches("\\d{11}")) throw new Fail(1, "请输入正确的手机号");
            apply(b, u, me, "", form);
            return ok(null);
        });
        b.route(FORM + "getSelfInfo", r -> ok(full(myForm(b, union(b, r), b.me(r)), r.get("alliance_id"))));
        b.route(FORM + "updateForm", r -> {
            Map<String, Object> u = union(b, r), me = b.me(r);
            Map<String, Object> m = b.members.get(s(u.get("id"))).get(s(me.get("user_id")));
            if (m == null) throw new Fail(1, "你不是该联盟成员");
            if (m.get("form") == null) m.put("form", new LinkedHashMap<String, Object>());
            @SuppressWarnings("unchecked") Map<String, Object> form = (Map<String, Object>) m.get("form");
            form(r, form);
            if (!s(form.get("phone")).matches("\\d{11}")) throw new Fail(1, "请输入正确的手机号");
            return ok(null);
        });
        b.route(FORM + "getAllianMembersInfo", r -> {
            Map<String, Object> u = union(b, r), me = b.me(r);
            Map<String, Map<String, Object>> m = b.members.get(s(u.get("id")));
            if (!m.containsKey(s(me.get("user_id")))) throw new Fail(1, "你不是该联盟成员");
            Map<String, Object> target = m.get(r.get("target_user_id"));
            if (target == null) throw new Fail(1, "该用户不是联盟成员");
            if (target.get("form") == null) throw new Fail(1, "该成员暂无会员资料");
            return ok(full(target.get("form"), s(u.get("id"))));
        });
        b.route(AL + "approvalAlliance", r -> {
            Map<String, Object> me = b.me(r), a = b.applies.get(r.get("apply_id"));
            if (a == null) throw new Fail(1, "申请不存在");
            Map<String, Object> u = b.unions.get(s(a.get("alliance_id")));
            admin(b, u, me);
            if (!"0".equals(a.get("status"))) throw new Fail(1, "该申请已处理");
            boolean yes = "0".equals(r.get("status"));
            a.put("status", yes ? "1" : "2");
            Map<String, Object> applicant = b.users.get(s(a.get("apply_user_id")));
            if (yes) join(b, s(u.get("id")), applicant, "1", a.get("form"));
            for (Map<String, Object> msg : b.messages.values()) {
                Object sys = msg.get("system");
                if ("201".equals(msg.get("message_type")) && sys instanceof Map
                        && a.get("id").equals(((Map<?, ?>) ((Map<?, ?>) sys).get("descrip_arr")).get("id")))
                    msg.put("message_type", yes ? "203" : "204");
            }
            b.notify(applicant.get("user_id"), "7", yes ? "206" : "207", me, obj("system", obj("name", u.get("name"))));
            return ok(null);
        });
        b.route(AL + "exitAlliance", r -> {
            Map<String, Object> u = union(b, r), me = b.me(r);
            Map<String, Map<String, Object>> m = b.members.get(s(u.get("id")));
            Map<String, Object> target = m.get(r.get("exit_id"));
            if (target == null) throw new Fail(1, "该用户不是联盟成员");
            if ("0".equals(target.get("level"))) throw new Fail(1, "会长不能退出联盟");
            boolean self = r.get("exit_id").equals(me.get("user_id"));
            if (!self) admin(b, u, me);
            m.remove(r.get("exit_id"));
            Map<String, Object> system = obj("system", obj("name", u.get("name")), "message_extra", self ? "" : "takeout");
            if (self) for (String admin : admins(b, u)) b.notify(admin, "7", "205", me, system);
            else b.notify(r.get("exit_id"), "7", "205", me, system);
            return ok(null);
        });
        b.route(AL + "SetAdmin", r -> {
            Map<String, Object> u = union(b, r), me = b.me(r);
            if (!"0".equals(level(b, u, me))) throw new Fail(1, "只有会长可以设置管理员");
            Map<String, Object> target = b.members.get(s(u.get("id"))).get(r.get("set_user_id"));
            if (target == null || "0".equals(target.get("level"))) throw new Fail(1, "该用户不是联盟成员");
            if (!r.get("level").matches("[12]")) throw new Fail(1, "参数错误");
            target.put("level", r.get("level"));
            b.notify(r.get("set_user_id"), "7", "2".equals(r.get("level")) ? "209" : "210", me,
                    obj("system", obj("name", u.get("name"))));
            return ok(null);
        });
        b.route(AL + "getAllmemberList", r -> memberPage(b, r, ""));
        b.route(AL + "findAlliancePerson", r -> memberPage(b, r, r.get("nick_name")));
        // the union's feeds and their marks
        b.route(FeedRoutes.CMS + "feedApi/feedForOrg", r -> {
            List<Map<String, Object>> list = FeedRoutes.newest(b, f -> r.get("orgCode").equals(s(f.get("org_code"))));
            list.sort((x, y) -> Boolean.compare("1".equals(y.get("status")), "1".equals(x.get("status"))));
            if (list.isEmpty()) throw new Fail(4, "暂无动态");
            return ok(obj("result", FeedRoutes.feedPage(b, list, r, b.meOrNull(r))));
        });
        b.route(FeedRoutes.CMS + "feedApi/setFeedTop", r -> mark(b, r, "status", r.get("status")));
        b.route(FeedRoutes.CMS + "feedApi/setEssence", r -> mark(b, r, "is_essence", r.get("essence")));
        // leagues
        b.route("/appService/league/LeagueApi/getLeagueInfo", r -> {
            for (Map<String, Object> l : b.leagues)
                if (r.get("league_id").equals(l.get("id")))
                    return ok(obj("league_name", l.get("league_name"), "league_icon", l.get("league_icon"),
                            "league_start_time_str", day(l.get("league_start_time")),
                            "league_end_time_str", day(l.get("league_end_time"))));
            throw new Fail(1, "联赛不存在");
        });
        b.route(FeedRoutes.CMS + "FeedApi/getLeagueFeed", r -> ok(obj("feedList", obj("result", FeedRoutes.feedPage(b,
                FeedRoutes.newest(b, f -> r.get("league_id").equals(s(f.get("league_id")))), r, b.meOrNull(r))))));
    }

    /** The union named by alliance_id, else a refusal. */
    static Map<String, Object> union(Backend b, Backend.Req r) {
        Map<String, Object> u = b.unions.get(r.get("alliance_id"));
        if (u == null) throw new Fail(1, "联盟不存在");
        return u;
    }

    /** The user's level in the union ("0" creator, "1" member, "2" admin), or null. */
    static String level(Backend b, Map<String, Object> u, Map<String, Object> user) {
        Map<String, Object> m = b.members.get(s(u.get("id"))).get(s(user.get("user_id")));
        return m == null ? null : s(m.get("level"));
    }

    static void admin(Backend b, Map<String, Object> u, Map<String, Object> me) {
        String level = level(b, u, me);
        if (!"0".equals(level) && !"2".equals(level)) throw new Fail(1, "只有会长和管理员可以操作");
    }

    /** Ids of the union's creator and admins. */
    static List<String> admins(Backend b, Map<String, Object> u) {
        List<String> out = new ArrayList<>();
        for (Map<String, Object> m : b.members.get(s(u.get("id"))).values())
            if (!"1".equals(m.get("level"))) out.add(s(m.get("user_id")));
        return out;
    }

    static void notMember(Backend b, Map<String, Object> u, Map<String, Object> me) {
        if (level(b, u, me) != null) throw new Fail(1, "你已加入该联盟");
    }

    static void join(Backend b, String unionId, Map<String, Object> user, String level, Object form) {
        b.members.get(unionId).put(s(user.get("user_id")), obj("user_id", s(user.get("user_id")), "level", level,
                "is_member", "0", "join_time", Backend.seconds(), "form", form));
    }

    /** Files a join request and tells the union's creator and admins (system message 201). */
    static void apply(Backend b, Map<String, Object> u, Map<String, Object> me, String text, Map<String, Object> form) {
        notMember(b, u, me);
        for (Map<String, Object> a : b.applies.values())
            if ("0".equals(a.get("status")) && u.get("id").equals(a.get("alliance_id")) && me.get("user_id").equals(a.get("apply_user_id")))
                throw new Fail(1, "你已提交申请，请等待审核");
        String id = b.newId();
        Map<String, Object> a = obj("id", id, "alliance_id", u.get("id"), "apply_user_id", me.get("user_id"),
                "apply_extra", text, "apply_time", Backend.seconds(), "check_status", u.get("check_status"), "status", "0", "form", form);
        b.applies.put(id, a);
        Map<String, Object> system = obj("name", u.get("name"), "check_status", u.get("check_status"),
                "descrip_arr", obj("id", id, "apply_user_id", me.get("user_id"), "alliance_id", u.get("id"),
                        "apply_extra", text, "apply_time", a.get("apply_time")));
        if (form != null) system.put("formInfo", full(form, s(u.get("id"))));
        for (String admin : admins(b, u)) b.notify(admin, "7", "201", me, obj("system", system));
    }

    /** Copies the form fields the request sent into form. */
    static Map<String, Object> form(Backend.Req r, Map<String, Object> form) {
        for (String k : FIELDS) if (r.p.containsKey(k)) form.put(k, r.get(k).trim());
        if (!s(form.get("email")).isEmpty() && !s(form.get("email")).matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
            throw new Fail(1, "请输入正确的邮箱");
        return form;
    }

    /** A form with every field (empty where unset), as ApplyFormEntity reads it. */
    static Map<String, Object> full(Object form, String unionId) {
        Map<String, Object> out = obj("alliance_id", unionId);
        for (String k : FIELDS) out.put(k, s(((Map<?, ?>) form).get(k)));
        return out;
    }

    /** The user's own form in a union: as a member, or in their open request. */
    static Object myForm(Backend b, Map<String, Object> u, Map<String, Object> me) {
        Map<String, Object> m = b.members.get(s(u.get("id"))).get(s(me.get("user_id")));
        if (m != null && m.get("form") != null) return m.get("form");
        for (Map<String, Object> a : b.applies.values())
            if ("0".equals(a.get("status")) && u.get("id").equals(a.get("alliance_id"))
                    && me.get("user_id").equals(a.get("apply_user_id")) && a.get("form") != null) return a.get("form");
        throw new Fail(1, "暂无会员资料");
    }

    /** One page of a union's members whose name contains key: the creator, then admins, then members. */
    static Map<String, Object> memberPage(Backend b, Backend.Req r, String key) {
        Map<String, Object> u = union(b, r), me = b.meOrNull(r);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> m : b.members.get(s(u.get("id"))).values())
            if (s(b.users.get(s(m.get("user_id"))).get("nick_name")).contains(key)) list.add(m);
        String order = "021";
        list.sort((x, y) -> order.indexOf(s(x.get("level"))) - order.indexOf(s(y.get("level"))));
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> m : page(list, r)) {
            Map<String, Object> card = b.userCard(m.get("user_id"), me);
            out.add(obj("user_id", m.get("user_id"), "nick_name", card.get("nick_name"), "avatar", card.get("avatar"),
                    "level", m.get("level"), "is_member", m.get("is_member"), "isVip", card.get("isVip"),
                    "hasFollowed", card.get("hasFollowed"), "alliance_id", u.get("id")));
        }
        return ok(obj("result", out));
    }

    /** Pins or marks a union feed; only the union's creator and admins may. */
    static Map<String, Object> mark(Backend b, Backend.Req r, String key, String value) {
        Map<String, Object> f = b.feeds.get(r.get("feedId"));
        if (f == null) throw new Fail(1, "动态不存在");
        Map<String, Object> u = b.unions.get(s(f.get("org_code")));
        if (u == null) throw new Fail(1, "该动态不属于联盟");
        admin(b, u, b.me(r));
        if (!value.matches("[01]")) throw new Fail(1, "参数错误");
        f.put(key, value);
        return ok(null);
    }

    static String day(Object seconds) {
        return new java.text.SimpleDateFormat("yyyy.MM.dd").format(new java.util.Date(Long.parseLong(s(seconds)) * 1000));
    }

    /** The place the user gave a union in their own list (SetMyjoinAllianceIndex), else its join order. */
    static int index(Backend b, Map<String, Object> union, Map<String, Object> me) {
        Object i = b.members.get(s(union.get("id"))).get(s(me.get("user_id"))).get("index");
        return i == null ? Integer.MAX_VALUE : (Integer) i;
    }

    static List<Object> unionPage(Backend b, List<Map<String, Object>> list, Backend.Req r, Map<String, Object> viewer) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> u : page(list, r)) out.add(b.unionJson(u, viewer));
        return out;
    }
}
