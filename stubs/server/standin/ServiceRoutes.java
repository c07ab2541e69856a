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

/**
 * The service tab, group buys and orders. A group buy is {id, org_code, user_id, group_buy_name, group_buy_banner,
 * product_name, group_buy_desc, sku_info [{id, sku_name, sku_price, sku_num (stock, "0" unlimited)}], start_time,
 * close_time ("0" none), need_express_info ("0" address needed), activity_id}; it is published as an activity with
 * link_type "1" and link_id = its id. An order is {order_no, user_id, order_type ("1" group buy, "2" activity), link_id
 * (group buy or activity id), activity_id, org_code, order_name, product_name, order_price, num, sku_info [{id,
 * sku_name, sku_price, sku_num}], express_info (map or null), pay_status ("0" unpaid, "1" paid, "2" cancelled),
 * pay_type ("1" Alipay, "2" WeChat), create_time (seconds)}.
 */
class ServiceRoutes {

    static final String GB = "/qiumiService/cms/groupBuyApi/", ORDER = "/service/order/orderApi/", PAY = "/service/pay/";

    static void seed(Backend b) {
        b.serviceTabs.add(obj("type", "1", "name", "联赛"));
        b.serviceTabs.add(obj("type", "2", "name", "活动"));
        b.serviceTabs.add(obj("type", "3", "name", "票务"));
        b.leagues.add(obj("id", "1", "league_name", "城市球迷足球联赛", "league_icon", "", "league_url",
                "http://www.league-app.example/online/webapp/league/detail?id=1", "league_start_time", "1767225600",
                "league_end_time", "1782864000", "place", "北京", "sponsor", "球迷联盟", "organizer", "北京球迷协会",
                "league_mode", "1", "status", "1"));
    }

    static void install(Backend b) {
        b.route("/appService/service/ServiceApi/getAllServiceNew", r -> ok(b.serviceTabs));
        b.route("/appService/service/ServiceApi/getServiceListNew", r -> {
            if ("1".equals(r.get("type"))) return ok(obj("league_list", page(b.leagues, r)));
            // type 2: events, type 3: paid events (tickets); group buys have their own pages
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> a : b.activities.values())
                if (!"1".equals(s(a.get("link_type"))) && "3".equals(r.get("type")) == "2".equals(s(a.get("charge_type"))))
                    list.add(a);
            Collections.reverse(list);
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> a : page(list, r)) {
                Map<String, Object> union = b.unions.get(s(a.get("org_code")));
                Map<String, Object> row = new LinkedHashMap<>(a);
                row.put("org_name", union == null ? "" : union.get("name"));
                row.put("activity_status", activityStatus(a));
                double min = Double.MAX_VALUE;
                for (Map<String, Object> sku : skus(a)) min = Math.min(min, num(sku.get("sku_price")));
                row.put("price", "¥" + (min == Double.MAX_VALUE ? s(a.get("charge_amount")) : money(min)) + "起");
                out.add(row);
            }
            return ok(obj("activity_list", out));
        });

        // ---- group buys ----
        b.route(GB + "addGroupBuy", r -> {
            Map<String, Object> me = b.me(r);
            Map<String, Map<String, Object>> members = b.members.get(r.get("org_code"));
            Map<String, Object> mine = members == null ? null : members.get(s(me.get("user_id")));
            if (mine == null || "1".equals(s(mine.get("level")))) throw new Fail(1, "只有联盟管理员可以发布团购");
            if (r.get("group_buy_name").isEmpty() || r.get("product_name").isEmpty()) throw new Fail(1, "请填写团购名称和商品名称");
            long start = (long) num(r.get("start_time")), close = r.get("close_time").isEmpty() ? 0 : (long) num(r.get("close_time"));
            if (start <= 0 || close < 0 || close > 0 && close < start) throw new Fail(1, "团购时间有误");
            List<Map<String, Object>> skus = new ArrayList<>();
            for (Object o : (List<?>) Backend.parseJson(r.get("sku_info"))) {
                @SuppressWarnings("unchecked") Map<String, Object> in = (Map<String, Object>) o;
                if (s(in.get("sku_name")).isEmpty() || num(in.get("sku_price")) <= 0 || num(in.get("sku_num")) < 0)
                    throw new Fail(1, "商品信息有误");
                skus.add(obj("id", b.newId(), "sku_name", s(in.get("sku_name")), "sku_price", s(in.get("sku_price")),
                        "sku_num", String.valueOf((int) num(in.get("sku_num")))));
            }
            if (skus.isEmpty()) throw new Fail(1, "请添加商品");
            String id = b.newId(), aid = b.newId();
            Map<String, Object> g = obj("id", id, "org_code", r.get("org_code"), "user_id", me.get("user_id"),
                    "group_buy_name", r.get("group_buy_name"), "group_buy_banner", r.get("group_buy_banner"),
                    "product_name", r.get("product_name"), "group_buy_desc", r.get("group_buy_desc"), "sku_info", skus,
                    "start_time", String.valueOf(start), "close_time", String.valueOf(close),
                    "need_express_info", "0".equals(r.get("need_express_info")) ? "0" : "1", "activity_id", aid);
            b.groupBuys.put(id, g);
            b.activities.put(aid, obj("id", aid, "activity_name", g.get("group_buy_name"), "activity_banner",
                    g.get("group_buy_banner"), "activity_content", g.get("group_buy_desc"), "activity_start_time",
                    g.get("start_time"), "activity_end_time", g.get("close_time"), "sign_up_close_time", "0",
                    "province", "", "city", "", "address", "", "short_address", "", "org_code", g.get("org_code"),
                    "create_user", me.get("user_id"), "link_type", "1", "link_id", id, "charge_type", "2", "status", "1",
                    "create_time", Backend.seconds()));
            return ok(obj("id", id, "activity_id", aid));
        });
        b.route(GB + "getGroupBuyInfo", r -> {
            Map<String, Object> g = groupBuy(b, r.get("groupBuyId"));
            Map<String, Object> me = b.meOrNull(r);
            Map<String, Object> out = new LinkedHashMap<>(g);
            Map<String, Object> union = b.unions.get(s(g.get("org_code")));
            out.put("name", union == null ? "" : union.get("name"));
            List<Object> skus = new ArrayList<>();
            for (Map<String, Object> sku : skus(g)) {
                Map<String, Object> row = new LinkedHashMap<>(sku);
                int stock = (int) num(sku.get("sku_num"));
                row.put("sku_limit", String.valueOf(stock == 0 ? 0 : stock - sold(b, sku.get("id"), null)));
                skus.add(row);
            }
            out.put("sku_info", skus);
            out.put("buyStatus", me != null && pending(b, me, "1", g.get("id")) != null ? "1" : "0");
            return ok(out);
        });
        b.route(GB + "getGroupBuySignList", r -> {
            Map<String, Object> g = groupBuy(b, r.get("groupBuyId"));
            Map<String, Map<String, Object>> buyers = new LinkedHashMap<>();
            for (Map<String, Object> o : b.orders.values()) {
                if (!isOrderOf(o, "1", g.get("id")) || !"1".equals(o.get("pay_status"))) continue;
                Map<String, Object> u = buyers.get(s(o.get("user_id")));
                if (u == null) {
                    Map<String, Object> card = b.userCard(o.get("user_id"), null);
                    buyers.put(s(o.get("user_id")), u = obj("user_id", card.get("user_id"), "nick_name",
                            card.get("nick_name"), "avatar", card.get("avatar"), "isVip", card.get("isVip"),
                            "phone", s(card.get("phone")), "num", "0", "sign_status", "0", "activity_id", g.get("activity_id")));
                }
                u.put("num", String.valueOf((int) (num(u.get("num")) + num(o.get("num")))));
            }
            String n = String.valueOf(buyers.size());
            return ok(obj("need_sign_in", "0", "show_action", "0", "totalNum", n, "signInCount", "0", "chidao", "0",
                    "qingjia", "0", "queqin", "0", "weiqiandao", n, "result", page(new ArrayList<>(buyers.values()), r)));
        });

        // ---- orders ----
        b.route(ORDER + "createOrder", r -> {
            Map<String, Object> me = b.me(r);
            Map<String, Object> g = b.groupBuys.get(r.get("link_id"));
            if (g == null || !"1".equals(r.get("order_type"))) throw new Fail(2, "团购不存在");
            long now = System.currentTimeMillis() / 1000, close = (long) num(g.get("close_time"));
            if (now < (long) num(g.get("start_time"))) throw new Fail(2, "团购尚未开售");
            if (close > 0 && now > close) throw new Fail(2, "团购已结束");
            if (pending(b, me, "1", g.get("id")) != null) throw new Fail(2, "您有未支付的订单，请先支付");
            return ok(obj("link_id", newOrder(b, r, me, "1", g, "0".equals(g.get("need_express_info"))).get("link_id")));
        });
        b.route(ORDER + "CreateOrderTemp", r -> {
            Map<String, Object> me = b.me(r);
            Map<String, Object> a = b.activities.get(r.get("activity_id"));
            if (a == null || "1".equals(s(a.get("link_type"))) || !"2".equals(s(a.get("charge_type"))))
                throw new Fail(2, "活动不存在或无需购买");
            if (pending(b, me, "2", a.get("id")) != null) throw new Fail(2, "您有未支付的订单，请先支付");
            return ok(obj("link_id", newOrder(b, r, me, "2", a, "1".equals(s(a.get("need_express_info")))).get("link_id")));
        });
        // the older order calls: by link_id and order_type
        b.route(ORDER + "orderDetail", r -> ok(detail(latest(b, b.me(r), r.get("order_type"), r.get("link_id")))));
        b.route(ORDER + "cancelOrder", r -> cancel(latest(b, b.me(r), r.get("order_type"), r.get("link_id"))));
        b.route(ORDER + "getOrderList", r -> ok(orderPage(b, b.me(r), null, r)));
        // orders of (new) activities: by order_no
        b.route(ORDER + "GetOrderListForNewActivity", r -> ok(orderPage(b, b.me(r), "2", r)));
        b.route(ORDER + "NewActivityOrderDetail", r -> ok(detail(byNumber(b, b.me(r), r.get("order_no")))));
        b.route(ORDER + "CancelOrderForNewActivity", r -> cancel(byNumber(b, b.me(r), r.get("order_no"))));

        // ---- payment: the notify URLs handed to the payment SDKs, and those notifies as the billing services post them ----
        b.route(PAY + "payApi/getNotifyUrl", r -> {
            b.me(r);
            return ok(notifyUrls("order"));
        });
        b.route(PAY + "payApi/getNewActivityPayNotifyUrl", r -> {
            b.me(r);
            return ok(notifyUrls("newActivity"));
        });
        for (String kind : new String[]{"order", "newActivity"})
            for (String payType : new String[]{"1", "2"})
                b.route(PAY + "notify/" + kind + ("1".equals(payType) ? "Ali" : "Wx"), r -> {
                    Map<String, Object> o = b.orders.get(r.get("out_trade_no"));
                    // the older endpoint settles every order, the newer one orders of (new) activities only
                    if (o == null || !"0".equals(o.get("pay_status")) || "newActivity".equals(kind) && !"2".equals(o.get("order_type")))
                        throw new Fail(1, "订单不存在或已处理");
                    if (Math.abs(num(r.get("total_fee")) - num(o.get("order_price"))) > 0.005) throw new Fail(1, "金额不符");
                    if (!"TRADE_SUCCESS".equals(r.get("trade_status")) && !"SUCCESS".equals(r.get("result_code")))
                        return ok(null);
                    o.put("pay_status", "1");
                    o.put("pay_type", payType);
                    if ("2".equals(o.get("order_type"))) // a paid ticket is a sign-up
                        EventRoutes.signUp(b, b.activities.get(s(o.get("link_id"))), b.users.get(s(o.get("user_id"))), s(o.get("num")));
                    return ok(null);
                });
    }

    static Map<String, Object> notifyUrls(String kind) {
        return obj("aliNotifyUrl", "http://api.fanclub.example" + PAY + "notify/" + kind + "Ali",
                "wxNotifyUrl", "http://api.fanclub.example" + PAY + "notify/" + kind + "Wx");
    }

    /** 1 not on sale yet, 2 open for sign-up or sale, 3 sign-up closed, 4 under way, 5 ended. */
    static String activityStatus(Map<String, Object> a) {
        long now = System.currentTimeMillis() / 1000, start = (long) num(a.get("activity_start_time")),
                end = (long) num(a.get("activity_end_time")), close = (long) num(a.get("sign_up_close_time")),
                open = (long) num(a.get("sign_up_start_time"));
        if (end > 0 && now > end) return "5";
        if (open > 0 && now < open) return "1";
        if (now >= start) return "4";
        return close > 0 && now > close ? "3" : "2";
    }

    static double num(Object o) {
        try {
            return Double.parseDouble(s(o));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String money(double d) {
        return d == Math.floor(d) ? String.valueOf((long) d) : String.format("%.2f", d);
    }

    /** The goods of a group buy or an activity (kept as a list or as the JSON text the app sent). */
    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> skus(Map<String, Object> owner) {
        Object v = owner.get("sku_info");
        if (v instanceof String) v = s(v).isEmpty() ? null : Backend.parseJson((String) v);
        return v == null ? new ArrayList<>() : (List<Map<String, Object>>) v;
    }

    static Map<String, Object> groupBuy(Backend b, String id) {
        Map<String, Object> g = b.groupBuys.get(id);
        if (g == null) throw new Fail(1, "团购不存在");
        return g;
    }

    static boolean isOrderOf(Map<String, Object> o, String type, Object linkId) {
        return type.equals(o.get("order_type")) && s(linkId).equals(o.get("link_id"));
    }

    /** Pieces of one good (ids are unique) in orders not cancelled; of one buyer's orders when uid is given. */
    static int sold(Backend b, Object skuId, Object uid) {
        int n = 0;
        for (Map<String, Object> o : b.orders.values())
            if (!"2".equals(o.get("pay_status")) && (uid == null || s(uid).equals(o.get("user_id"))))
                for (Map<String, Object> sku : skus(o)) if (s(skuId).equals(s(sku.get("id")))) n += (int) num(sku.get("sku_num"));
        return n;
    }

    /** The user's unpaid order for a group buy or activity, or null. */
    static Map<String, Object> pending(Backend b, Map<String, Object> me, String type, Object linkId) {
        for (Map<String, Object> o : b.orders.values())
            if (isOrderOf(o, type, linkId) && "0".equals(o.get("pay_status")) && s(me.get("user_id")).equals(o.get("user_id")))
                return o;
        return null;
    }

    /** Checks the goods, quantities, price and delivery the app sent against what is on sale, and files the order. */
    static Map<String, Object> newOrder(Backend b, Backend.Req r, Map<String, Object> me, String type,
                                        Map<String, Object> owner, boolean needsAddress) {
        List<Map<String, Object>> bought = new ArrayList<>();
        double total = 0;
        int count = 0;
        for (Object o : (List<?>) Backend.parseJson(r.get("sku_info").isEmpty() ? "[]" : r.get("sku_info"))) {
            Map<?, ?> in = (Map<?, ?>) o;
            Map<String, Object> sku = null;
            for (Map<String, Object> k : skus(owner))
                if (s(k.get("id")).equals(s(in.get("id"))) || s(k.get("id")).isEmpty() && s(k.get("sku_name")).equals(s(in.get("sku_name"))))
                    sku = k;
            int n = (int) num(in.get("sku_num"));
            if (sku == null || n <= 0) throw new Fail(2, "商品不存在");
            int stock = (int) num(sku.get("sku_num")), limit = (int) num(sku.get("buy_limit"));
            if (stock > 0 && sold(b, sku.get("id"), null) + n > stock) throw new Fail(2, sku.get("sku_name") + "库存不足");
            if (limit > 0 && sold(b, sku.get("id"), me.get("user_id")) + n > limit)
                throw new Fail(2, sku.get("sku_name") + "每人限购" + limit + "件");
            if ("1".equals(s(sku.get("is_vip"))) && "0".equals(s(b.unionJson(b.unions.get(s(owner.get("org_code"))), me).get("is_member"))))
                throw new Fail(2, sku.get("sku_name") + "仅限会员购买");
            total += n * num(sku.get("sku_price"));
            count += n;
            bought.add(obj("id", s(sku.get("id")), "sku_name", sku.get("sku_name"), "sku_price", s(sku.get("sku_price")),
                    "sku_num", String.valueOf(n)));
        }
        if (bought.isEmpty()) throw new Fail(2, "请选择商品数量");
        if (Math.abs(total - num(r.get("order_price"))) > 0.005) throw new Fail(2, "订单金额有误，请重新下单");
        Object express = null;
        if (needsAddress) {
            express = r.get("express_info").isEmpty() ? null : Backend.parseJson(r.get("express_info"));
            Map<?, ?> e = express instanceof Map ? (Map<?, ?>) express : new LinkedHashMap<>();
            for (String k : new String[]{"express_user", "express_phone", "city_name", "express_address"})
                if (s(e.get(k)).isEmpty()) throw new Fail(2, "请填写收货信息");
        }
        String no = new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date()) + b.newId();
        boolean groupBuy = "1".equals(type);
        Map<String, Object> order = obj("order_no", no, "user_id", s(me.get("user_id")), "order_type", type,
                "link_id", s(owner.get("id")), "activity_id", s(groupBuy ? owner.get("activity_id") : owner.get("id")),
                "org_code", s(owner.get("org_code")),
                "order_name", s(groupBuy ? owner.get("group_buy_name") : owner.get("activity_name")),
                "product_name", s(owner.get("product_name")), "order_price", money(total), "num", String.valueOf(count),
                "sku_info", bought, "express_info", express, "pay_status", "0", "pay_type", "",
                "create_time", Backend.seconds());
        b.orders.put(no, order);
        return order;
    }

    /** The user's newest order (not cancelled) for a link id and type. */
    static Map<String, Object> latest(Backend b, Map<String, Object> me, String type, String linkId) {
        Map<String, Object> found = null;
        for (Map<String, Object> o : b.orders.values())
            if (isOrderOf(o, type, linkId) && s(me.get("user_id")).equals(o.get("user_id")) && !"2".equals(o.get("pay_status")))
                found = o;
        if (found == null) throw new Fail(1, "订单不存在");
        return found;
    }

    static Map<String, Object> byNumber(Backend b, Map<String, Object> me, String orderNo) {
        Map<String, Object> o = b.orders.get(orderNo);
        if (o == null || !s(me.get("user_id")).equals(o.get("user_id"))) throw new Fail(1, "订单不存在");
        return o;
    }

    static Map<String, Object> cancel(Map<String, Object> o) {
        if (!"0".equals(o.get("pay_status"))) throw new Fail(1, "订单已支付或已取消");
        o.put("pay_status", "2");
        return Backend.result(0, "取消成功", null);
    }

    static Map<String, Object> detail(Map<String, Object> o) {
        Map<String, Object> out = obj("order_no", o.get("order_no"), "order_name", o.get("order_name"), "order_price",
                o.get("order_price"), "pay_status", o.get("pay_status"), "pay_type", o.get("pay_type"), "create_time",
                o.get("create_time"), "sku_info", Backend.json(o.get("sku_info")), "link_id", o.get("link_id"));
        out.put("express_info", o.get("express_info") == null ? "" : Backend.json(o.get("express_info")));
        return out;
    }

    /** The user's orders newest first (type null: all), as the order list shows them; code 4 when there are none. */
    static List<Object> orderPage(Backend b, Map<String, Object> me, String type, Backend.Req r) {
        List<Map<String, Object>> mine = new ArrayList<>();
        for (Map<String, Object> o : b.orders.values())
            if (s(me.get("user_id")).equals(o.get("user_id")) && (type == null || type.equals(o.get("order_type")))) mine.add(o);
        Collections.reverse(mine);
        if (mine.isEmpty()) throw new Fail(4, "暂无订单");
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> o : page(mine, r)) {
            Map<String, Object> row = new LinkedHashMap<>(o);
            row.remove("express_info");
            Map<String, Object> a = b.activities.get(s(o.get("activity_id")));
            row.put("activityInfo", a == null ? obj() : obj("province", s(a.get("province")), "city", s(a.get("city")),
                    "address", s(a.get("address")), "activity_start_time", s(a.get("activity_start_time")),
                    "activity_end_time", s(a.get("activity_end_time"))));
            out.add(row);
        }
        return out;
    }
}
