package standin;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import static standin.Backend.Fail;
import static standin.Backend.obj;
import static standin.Backend.ok;
import static standin.Backend.page;
import static standin.Backend.s;

/**
 * Dues and memberships: amounts, payer lists, reminders, member orders, student verification. A membership lives on
 * the union's member record: is_member ("0" none, else the member_type paid for: 1 year, 2 half year, 3 student year,
 * 4 student half year), member_end_time (seconds), last_member_type, last_pay_type ("1" Alipay, "2" WeChat). A member
 * order is {order_no, user_id, alliance_id, member_type, price, pay_status "0" unpaid / "1" paid, pay_type,
 * create_time}; it becomes a membership only when the billing service's notify says it was paid. A student card lives
 * on the user: identify_student ("0" none, "1" under review, "2" passed, "3" failed, as VipActivity reads it; the
 * comments of AuthenStuActivity, whose code treats 1 to 3 alike, swap 1 and 2), student_img_url,
 * identify_check_time, checkout_comment. A union's expiration_reminder: "0" none, "1".."4" = 1, 3, 7, 30 days ahead.
 */
class DuesRoutes {

    static final String LA = "/qiumiService/alliance/AllianceApi/", MEMBER = "/qiumiService/member/MemberApi/",
            USER = "/qiumiService/user/UserApi/";
    static final int[] REMIND_DAYS = {-1, 1, 3, 7, 30};
    static final String[] DUES = {"year_dues", "half_dues", "student_year_dues", "student_half_dues"};

    static void install(Backend b) {
        b.route(LA + "getAllianceMemberList", r -> {
            Map<String, Object> u = UnionRoutes.union(b, r);
            UnionRoutes.admin(b, u, b.me(r));
            boolean paid = "1".equals(r.get("member_status"));
            List<Map<String, Object>> rows = new ArrayList<>();
            int payCount = 0;
            for (Map<String, Object> m : b.members.get(s(u.get("id"))).values()) {
                boolean active = !"0".equals(status(m));
                if (active) payCount++;
                if (active != paid) continue;
                Map<String, Object> user = b.users.get(s(m.get("user_id")));
                rows.add(obj("user_id", m.get("user_id"), "nick_name", user.get("nick_name"), "avatar", user.get("avatar"),
                        "member_end_time", end(m), "is_color", due(u, m) ? "1" : "0"));
            }
            if (paid) rows.sort((x, y) -> Long.compare(Long.parseLong(s(x.get("member_end_time"))), Long.parseLong(s(y.get("member_end_time")))));
            return ok(obj("pay_count", String.valueOf(payCount),
                    "notpay_count", String.valueOf(b.members.get(s(u.get("id"))).size() - payCount), "result", page(rows, r)));
        });
        b.route(LA + "reminderSetting", r -> {
            Map<String, Object> u = UnionRoutes.union(b, r);
            UnionRoutes.admin(b, u, b.me(r));
            return ok(obj("result", obj("expiration_reminder", reminder(u))));
        });
        b.route(LA + "reminderSettingAction", r -> {
            Map<String, Object> u = UnionRoutes.union(b, r);
            UnionRoutes.admin(b, u, b.me(r));
            if (!r.get("expiration_reminder").matches("[0-4]")) throw new Fail(1, "请选择提醒时间");
            u.put("expiration_reminder", r.get("expiration_reminder"));
            return ok(null);
        });
        b.route(MEMBER + "myMemberList", r -> {
            Map<String, Object> me = b.me(r);
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> u : b.unions.values()) {
                Map<String, Object> m = b.members.get(s(u.get("id"))).get(s(me.get("user_id")));
                if (m != null && hasDues(u))
                    out.add(obj("alliance_id", u.get("id"), "name", u.get("name"), "is_member", status(m),
                            "member_end_time", end(m), "remind", due(u, m) ? "1" : "0"));
            }
            return ok(obj("result", out));
        });
        b.route(MEMBER + "myMemberPayDetail", r -> {
            Map<String, Object> me = b.me(r), u = duesUnion(b, r);
            Map<String, Object> m = b.members.get(s(u.get("id"))).get(s(me.get("user_id")));
            Map<String, Object> out = obj("id", u.get("id"), "name", u.get("name"));
            for (String k : new String[]{"dues_type", "student_benefit", "membership_privileges", DUES[0], DUES[1], DUES[2], DUES[3]})
                out.put(k, s(u.get(k)));
            out.put("is_member", m == null ? "0" : status(m));
            out.put("member_end_time", m == null ? "0" : end(m));
            out.put("last_member_type", m == null ? "" : s(m.get("last_member_type")));
            out.put("last_pay_type", m == null ? "" : s(m.get("last_pay_type")));
            out.putAll(obj("user_id", me.get("user_id"), "nick_name", me.get("nick_name"), "avatar", me.get("avatar"),
                    "identify_student", student(me)));
            return ok(out);
        });
        // ---- member orders and their payment ----
        b.route(ServiceRoutes.PAY + "payApi/getMemberPayNotifyUrl", r -> {
            b.me(r);
            return ok(ServiceRoutes.notifyUrls("member"));
        });
        b.route("/service/order/OrderApi/CreateMemberOrder", r -> {
            Map<String, Object> me = b.me(r), u = duesUnion(b, r);
            if (UnionRoutes.level(b, u, me) == null) throw new Fail(1, "请先加入该联盟");
            String type = r.get("member_type");
            if (!type.matches("[1-4]")) throw new Fail(1, "请选择会员类型");
            if (type.matches("[24]") && !"3".equals(u.get("dues_type"))) throw new Fail(1, "该联盟只收年度会费");
            if (type.matches("[34]") && !("1".equals(u.get("student_benefit")) && "2".equals(student(me))))
                throw new Fail(1, "学生认证通过后才能享受学生会费");
            double fee = ServiceRoutes.num(u.get(DUES[Integer.parseInt(type) - 1]));
            if (fee <= 0) throw new Fail(1, "联盟尚未设置会费");
            String price = ServiceRoutes.money(fee);
            // a retry pays the open order for the same membership rather than filing a second one
            for (Map<String, Object> o : b.memberOrders.values())
                if ("0".equals(o.get("pay_status")) && me.get("user_id").equals(o.get("user_id"))
                        && u.get("id").equals(o.get("alliance_id")) && type.equals(o.get("member_type")) && price.equals(o.get("price")))
                    return ok(obj("order_no", o.get("order_no"), "price", price));
            String no = new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date()) + b.newId();
            b.memberOrders.put(no, obj("order_no", no, "user_id", me.get("user_id"), "alliance_id", u.get("id"),
                    "member_type", type, "price", price, "pay_status", "0", "pay_type", "", "create_time", Backend.seconds()));
            return ok(obj("order_no", no, "price", price));
        });
        // the billing services' notify for member orders (the URLs getMemberPayNotifyUrl hands out)
        for (String payType : new String[]{"1", "2"})
            b.route(ServiceRoutes.PAY + "notify/member" + ("1".equals(payType) ? "Ali" : "Wx"), r -> {
                Map<String, Object> o = b.memberOrders.get(r.get("out_trade_no"));
                if (o == null || !"0".equals(o.get("pay_status"))) throw new Fail(1, "订单不存在或已处理");
                if (Math.abs(ServiceRoutes.num(r.get("total_fee")) - ServiceRoutes.num(o.get("price"))) > 0.005)
                    throw new Fail(1, "金额不符");
                if (!"TRADE_SUCCESS".equals(r.get("trade_status")) && !"SUCCESS".equals(r.get("result_code"))) return ok(null);
                o.put("pay_status", "1");
                o.put("pay_type", payType);
                String unionId = s(o.get("alliance_id")), type = s(o.get("member_type"));
                Map<String, Object> user = b.users.get(s(o.get("user_id")));
                if (!b.members.get(unionId).containsKey(s(user.get("user_id")))) UnionRoutes.join(b, unionId, user, "1", null);
                Map<String, Object> m = b.members.get(unionId).get(s(user.get("user_id")));
                Calendar c = Calendar.getInstance();
                if (!"0".equals(status(m))) c.setTimeInMillis(Long.parseLong(end(m)) * 1000); // a renewal adds on
                c.add(Calendar.MONTH, type.matches("[13]") ? 12 : 6);
                m.putAll(obj("is_member", type, "member_end_time", String.valueOf(c.getTimeInMillis() / 1000),
                        "last_member_type", type, "last_pay_type", payType));
                return ok(null);
            });
        // ---- student verification ----
        b.route(USER + "studentIdentify", r -> {
            Map<String, Object> me = b.me(r);
            return ok(obj("identify_student", student(me), "student_img_url", s(me.get("student_img_url")),
                    "identify_check_time", s(me.get("identify_check_time")), "checkout_comment", s(me.get("checkout_comment"))));
        });
        b.route(USER + "studentIdentifyAction", r -> {
            Map<String, Object> me = b.me(r);
            String url = r.get("student_img_url");
            if (!b.stored.containsKey(url.substring(url.lastIndexOf('/') + 1))) throw new Fail(1, "学生证照片未上传");
            me.putAll(obj("student_img_url", url, "identify_student", "1", "identify_check_time", "", "checkout_comment", ""));
            return ok(null);
        });
    }

    /** The operators certify a union: it becomes a VIP union, which may collect dues (off until its admins set them). */
    static void certify(Backend b, String unionId) {
        Map<String, Object> u = b.unions.get(unionId);
        u.put("is_vip", "1");
        if (s(u.get("student_benefit")).isEmpty()) u.put("student_benefit", "0");
    }

    /** The operators' review of a student card under review. */
    static void review(Backend b, String userId, boolean passed, String comment) {
        Map<String, Object> u = b.users.get(userId);
        if (!"1".equals(student(u))) throw new IllegalStateException("no student card under review");
        u.putAll(obj("identify_student", passed ? "2" : "3", "identify_check_time", Backend.seconds(), "checkout_comment", comment));
    }

    static boolean hasDues(Map<String, Object> u) {
        return "1".equals(u.get("is_vip")) && s(u.get("dues_type")).matches("[23]");
    }

    /** The union named by alliance_id when it collects dues, else a refusal. */
    static Map<String, Object> duesUnion(Backend b, Backend.Req r) {
        Map<String, Object> u = UnionRoutes.union(b, r);
        if (!hasDues(u)) throw new Fail(1, "该联盟暂未开通会员");
        return u;
    }

    /** The member type held, "0" once the membership has run out (then recorded so). */
    static String status(Map<String, Object> m) {
        if (!"0".equals(s(m.get("is_member"))) && Long.parseLong(end(m)) <= System.currentTimeMillis() / 1000) m.put("is_member", "0");
        return s(m.get("is_member"));
    }

    static String end(Map<String, Object> m) {
        return s(m.get("member_end_time")).isEmpty() ? "0" : s(m.get("member_end_time"));
    }

    static String reminder(Map<String, Object> u) {
        return s(u.get("expiration_reminder")).isEmpty() ? "0" : s(u.get("expiration_reminder"));
    }

    /** Whether a running membership ends within the union's reminder time. */
    static boolean due(Map<String, Object> u, Map<String, Object> m) {
        return !"0".equals(status(m))
                && Long.parseLong(end(m)) - System.currentTimeMillis() / 1000 <= REMIND_DAYS[Integer.parseInt(reminder(u))] * 86400L;
    }

    static String student(Map<String, Object> user) {
        return s(user.get("identify_student")).isEmpty() ? "0" : s(user.get("identify_student"));
    }
}
