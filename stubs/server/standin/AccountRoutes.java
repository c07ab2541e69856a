package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static standin.Backend.Fail;
import static standin.Backend.obj;
import static standin.Backend.ok;
import static standin.Backend.s;

/** Accounts: SMS codes, register, log in, the user's own record. */
class AccountRoutes {

    static void seed(Backend b) {
        String[][] groups = {{"地区", "中国", "欧洲", "南美"}, {"俱乐部", "皇家马德里", "巴塞罗那", "拜仁慕尼黑", "曼联"},
                {"球星", "梅西", "C罗", "内马尔"}, {"联赛", "中超", "英超", "西甲", "意甲"}};
        int id = 1;
        for (String[] g : groups) {
            List<Object> sub = new ArrayList<>();
            for (int i = 1; i < g.length; i++) sub.add(obj("tag_id", String.valueOf(id++), "name", g[i]));
            b.tagGroups.add(obj("logo", "", "name", g[0], "subTagList", sub));
        }
    }

    static void install(Backend b) {
        b.route("/apiService/user/loginSms", r -> {
            if (!r.get("phone").matches("\\d{11}")) throw new Fail(1, "手机号格式不正确");
            String code = String.valueOf(100000 + new java.util.Random().nextInt(900000));
            b.smsCodes.put(r.get("phone"), code);
            return obj("code", 0);
        });
        b.route("/service/user/register", r -> {
            checkCode(b, r.get("phone"), r.get("code"));
            if (b.userByPhone(r.get("phone")) != null) throw new Fail(1, "该手机号已注册");
            Map<String, Object> u = register(b, r.get("phone"), r.get("password"), r.get("name"));
            u.put("machineCode", r.get("machineCode"));
            return ok(session(b, u));
        });
        b.route("/apiService/user/login", r -> {
            Map<String, Object> u = b.userByPhone(r.get("phone"));
            boolean byCode = r.p.containsKey("code");
            if (byCode) {
                checkCode(b, r.get("phone"), r.get("code"));
                if (u == null) u = register(b, r.get("phone"), "", "球迷" + r.get("phone").substring(7));
            } else {
                checkPassword(u, r.get("password"));
            }
            u.put("jpush_id", r.get("jpush_id"));
            return ok(session(b, u));
        });
        b.route("/apiService/user/userApi/amiLogin", r -> {
            Map<String, Object> u = b.userByPhone(r.get("phone"));
            checkPassword(u, r.get("password"));
            u.put("jpush_id", r.get("jpush_id"));
            return ok(session(b, u));
        });
        // a right code marks the phone ("ok:" + phone among the codes) for one amiFastLogin or bindPhone
        b.route("/appService/public/smsApi/validateSmsCode", r -> {
            checkCode(b, r.get("phone"), r.get("code"));
            b.smsCodes.put("ok:" + r.get("phone"), r.get("code"));
            return obj("code", 0, "message", "验证成功");
        });
        b.route("/apiService/user/userApi/amiFastLogin", r -> {
            if (b.smsCodes.remove("ok:" + r.get("phone")) == null) throw new Fail(1, "请先验证手机号");
            Map<String, Object> u = b.userByPhone(r.get("phone"));
            if (u == null) u = register(b, r.get("phone"), "", "球迷" + r.get("phone").substring(7));
            u.put("jpush_id", r.get("jpush_id"));
            return ok(session(b, u));
        });
        b.route("/apiService/user/userApi/weichatLogin", r -> {
            if (r.get("wx_id").isEmpty()) throw new Fail(1, "微信授权信息不完整");
            Map<String, Object> u = null;
            for (Map<String, Object> x : b.users.values()) if (r.get("wx_id").equals(x.get("wx_id"))) u = x;
            if (u == null) {
                u = register(b, "", "", r.get("nick_name"));
                String g = r.get("gender");
                u.put("gender", "男".equals(g) ? "1" : "女".equals(g) ? "2" : g);
                u.put("avatar", r.get("avatar"));
                u.put("city", r.get("city"));
                u.put("wx_id", r.get("wx_id"));
            }
            u.put("jpush_id", r.get("jpush_id"));
            Map<String, Object> out = session(b, u);
            out.put("user_id", out.remove("id"));
            out.put("jpush_id", u.get("jpush_id"));
            out.put("tag", u.get("tag"));
            return ok(out);
        });
        b.route("/qiumiService/user/GetPwd", r -> {
            checkCode(b, r.get("phone"), r.get("code"));
            Map<String, Object> u = b.userByPhone(r.get("phone"));
            if (u == null) throw new Fail(1, "该手机号未注册");
            if (!r.get("password").matches(".{6,18}")) throw new Fail(1, "密码为6-18位的字符");
            b.smsCodes.remove(r.get("phone"));
            u.put("password", r.get("password"));
            return ok(session(b, u));
        });
        b.route("/appService/user/login/setPasswd", r -> {
            Map<String, Object> me = b.me(r);
            if (!r.get("password").matches(".{6,18}")) throw new Fail(1, "密码为6-18位的字符");
            me.put("password", r.get("password"));
            return obj("code", 0, "message", "设置成功");
        });
        b.route("/appService/user/userApi/allTagList", r -> ok(b.tagGroups));
        b.route("/appService/user/update", r -> {
            Map<String, Object> me = b.me(r);
            String[][] keys = {{"name", "nick_name"}, {"birth", "birthday"}, {"city", "city"}, {"province_id", "province_id"},
                    {"city_id", "city_id"}, {"gender", "gender"}, {"desc", "desc"}, {"tag_num", "tag_num"}, {"avatar", "avatar"}};
            for (String[] k : keys) if (r.p.containsKey(k[0])) me.put(k[1], r.get(k[0]));
            if (r.p.containsKey("tag")) {
                List<Object> tags = new ArrayList<>();
                for (String name : r.get("tag").split(",")) if (!name.trim().isEmpty()) tags.add(tag(b, name.trim()));
                me.put("tag", tags);
            }
            return obj("code", 0, "message", "修改成功");
        });
        b.route("/appService/user/info", r -> {
            Map<String, Object> me = b.me(r);
            String id = r.get("id").isEmpty() ? s(me.get("user_id")) : r.get("id");
            if (!b.users.containsKey(id)) throw new Fail(1, "用户不存在");
            return ok(obj("user", b.userCard(id, me)));
        });
    }

    /** The configured tag of that name (a name the user typed gets an id of its own). */
    static Map<String, Object> tag(Backend b, String name) {
        for (Map<String, Object> g : b.tagGroups)
            for (Object t : (List<?>) g.get("subTagList"))
                if (name.equals(((Map<?, ?>) t).get("name"))) return obj("tag_id", ((Map<?, ?>) t).get("tag_id"), "name", name);
        return obj("tag_id", "u" + name.hashCode(), "name", name);
    }

    static void checkPassword(Map<String, Object> u, String password) {
        if (u == null || s(u.get("password")).isEmpty() || !u.get("password").equals(password)) throw new Fail(1, "手机号或密码错误");
    }

    static void checkCode(Backend b, String phone, String code) {
        if (code.isEmpty() || !code.equals(b.smsCodes.get(phone))) throw new Fail(1, "验证码错误");
    }

    /** A new user record. */
    static Map<String, Object> register(Backend b, String phone, String password, String name) {
        String id = b.newId();
        Map<String, Object> u = obj("user_id", id, "phone", phone, "password", password, "nick_name", name,
                "avatar", "", "gender", "", "birthday", "", "city", "", "desc", "", "tag", new ArrayList<Object>(),
                "tag_num", "0", "isVip", "0", "identify_info", "", "wx_id", "", "sina_token", "", "id_card", "",
                "real_name", "", "user_pic", "", "jpush_id", "", "token", "");
        b.users.put(id, u);
        return u;
    }

    /** Starts a new session for a user: the login answer (LoginEntity). */
    static Map<String, Object> session(Backend b, Map<String, Object> u) {
        u.put("token", java.util.UUID.randomUUID().toString().replace("-", ""));
        boolean followsSomeone = false;
        for (String f : b.follows) if (f.startsWith(u.get("user_id") + ">")) followsSomeone = true;
        boolean inUnion = false;
        for (Map<String, Map<String, Object>> m : b.members.values()) if (m.containsKey(s(u.get("user_id")))) inUnion = true;
        return obj("id", u.get("user_id"), "token", u.get("token"), "phone", u.get("phone"), "wx_id", u.get("wx_id"),
                "sina_token", u.get("sina_token"), "nick_name", u.get("nick_name"),
                "hasFollowedUser", followsSomeone ? "1" : "0", "hasJoinAlliance", inUnion ? "1" : "0",
                "is_regist", s(u.get("password")).isEmpty() ? "0" : "1");
    }
}
