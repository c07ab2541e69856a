package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static standin.Backend.Fail;
import static standin.Backend.obj;
import static standin.Backend.ok;
import static standin.Backend.page;
import static standin.Backend.s;

/** The me tab and profiles: editing, binding, real-name, friends. */
class ProfileRoutes {

    static final String U = "/appService/user/userApi/";

    static void install(Backend b) {
        b.route("/appService/user/fans", r -> {
            Map<String, Object> me = b.me(r);
            String id = r.get("id").isEmpty() ? s(me.get("user_id")) : r.get("id");
            List<String> fans = new ArrayList<>();
            for (String f : b.follows) if (f.endsWith(">" + id)) fans.add(f.substring(0, f.indexOf('>')));
            return ok(obj("result", cards(b, fans, r, me)));
        });
        b.route(U + "bindPhone", r -> {
            Map<String, Object> me = b.me(r);
            String phone = r.get("phone");
            // validateSmsCode (AccountRoutes) keeps "ok:" + phone among the codes once the code was right
            if (!b.smsCodes.containsKey("ok:" + phone)) throw new Fail(1, "请先验证手机号");
            if (b.userByPhone(phone) != null && b.userByPhone(phone) != me) throw new Fail(1, "该手机号已被其他账号绑定");
            if (!r.get("password").matches(".{6,18}")) throw new Fail(1, "密码为6-18位");
            b.smsCodes.remove("ok:" + phone);
            me.put("phone", phone);
            me.put("password", r.get("password"));
            return ok(null);
        });
        b.route("/appService/user/userapi/changePhone", r -> {
            Map<String, Object> me = b.me(r);
            String phone = r.get("new_phone");
            AccountRoutes.checkCode(b, s(me.get("phone")), r.get("code"));
            AccountRoutes.checkCode(b, phone, r.get("new_code"));
            if (b.userByPhone(phone) != null) throw new Fail(1, "该手机号已被其他账号绑定");
            me.put("phone", phone);
            return ok(null);
        });
        b.route(U + "bindWx", r -> bind(b, r, "wx_id", r.get("wx_id"), false));
        b.route(U + "bindSina", r -> bind(b, r, "sina_token", r.get("access_token"), false));
        b.route(U + "unbindWx", r -> bind(b, r, "wx_id", "", true));
        b.route(U + "unbindSina", r -> bind(b, r, "sina_token", "", true));
        b.route(U + "setUserIdCard", r -> {
            Map<String, Object> me = b.me(r);
            if (!r.get("id_card").matches("\\d{15}|\\d{17}[0-9Xx]")) throw new Fail(1, "身份证号码格式错误");
            me.put("id_card", r.get("id_card"));
            return ok(obj("id_card", r.get("id_card")));
        });
        b.route(U + "setUserRealName", r -> {
            Map<String, Object> me = b.me(r);
            if (r.get("real_name").trim().isEmpty()) throw new Fail(1, "请填写真实姓名");
            me.put("real_name", r.get("real_name").trim());
            return ok(null);
        });
        b.route("/qiumiService/user/UserApi/userPicIdentify", r -> ok(obj("user_pic_img_url", b.me(r).get("user_pic"))));
        b.route("/qiumiService/user/UserApi/userPicIdentifyAction", r -> {
            Map<String, Object> me = b.me(r);
            String url = r.get("user_pic_img_url");
            if (!b.stored.containsKey(url.substring(url.lastIndexOf('/') + 1))) throw new Fail(1, "照片未上传");
            me.put("user_pic", url);
            return ok(null);
        });
        b.route(U + "getPhoneUser", r -> {
            Map<String, Object> me = b.me(r);
            List<Object> out = new ArrayList<>();
            for (String phone : new java.util.LinkedHashSet<>(Arrays.asList(r.get("phoneList").split(",")))) {
                Map<String, Object> u = phone.isEmpty() ? null : b.userByPhone(phone);
                if (u != null && u != me) out.add(b.userCard(u.get("user_id"), me));
            }
            return ok(obj("result", out));
        });
        b.route(FeedRoutes.CMS + "feedApi/getFeedForUser", r -> {
            Map<String, Object> me = b.meOrNull(r);
            List<Map<String, Object>> list = FeedRoutes.newest(b, f -> r.get("objectId").equals(s(f.get("user_id"))));
            if (list.isEmpty()) throw new Fail(4, "暂无动态");
            return ok(obj("result", FeedRoutes.feedPage(b, list, r, me)));
        });
        b.route("/appService/alliance/AllianceApi/UserjoinAlliance", r -> {
            Map<String, Object> me = b.me(r);
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> u : b.unions.values()) {
                Map<String, Map<String, Object>> m = b.members.get(s(u.get("id")));
                if (m != null && m.containsKey(r.get("target_user_id"))) list.add(u);
            }
            return ok(obj("result", UnionRoutes.unionPage(b, list, r, me)));
        });
        b.route(U + "feedBack", r -> {
            Map<String, Object> me = b.me(r);
            if (r.get("content").trim().isEmpty()) throw new Fail(1, "请输入反馈内容");
            b.feedbacks.add(obj("user_id", me.get("user_id"), "content", r.get("content"), "time", Backend.now()));
            return ok(null);
        });
    }

    /** Binds or unbinds a third-party account; unbinding needs a bound phone. */
    static Map<String, Object> bind(Backend b, Backend.Req r, String key, String value, boolean unbind) {
        Map<String, Object> me = b.me(r);
        if (unbind && s(me.get("phone")).isEmpty()) throw new Fail(1, "请先绑定手机号");
        if (unbind && s(me.get(key)).isEmpty()) throw new Fail(1, "尚未绑定");
        if (!unbind && value.isEmpty()) throw new Fail(1, "授权信息缺失");
        for (Map<String, Object> u : b.users.values())
            if (!unbind && u != me && value.equals(u.get(key))) throw new Fail(1, "该账号已绑定其他用户");
        me.put(key, value);
        return ok(null);
    }

    static List<Object> cards(Backend b, List<String> ids, Backend.Req r, Map<String, Object> viewer) {
        List<Object> out = new ArrayList<>();
        for (String id : page(ids, r)) out.add(b.userCard(id, viewer));
        return out;
    }
}
