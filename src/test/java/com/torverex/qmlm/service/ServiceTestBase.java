package com.torverex.qmlm.service;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torverex.qmlm.AppTestBase;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;

/** Unions, events, group buys and orders set up as their owners would, through the stand-in's own paths. */
@SuppressWarnings("unchecked")
abstract class ServiceTestBase extends AppTestBase {
    static final String A = "/qiumiService/cms/activityApi/", GB = "/qiumiService/cms/groupBuyApi/",
            ORDER = "/service/order/orderApi/";
    static final long NOW = System.currentTimeMillis() / 1000;

    private int phones;

    String[] user(String name) {
        return backend.createUser("1390000" + String.format("%04d", ++phones), "secret1", name);
    }

    /** Answers a path for a signed-in user; the data of its answer, which must succeed. */
    <T> T call(String path, String[] u, String... kv) {
        List<String> all = new java.util.ArrayList<>(Arrays.asList("user_id", u[0], "token", u[1]));
        all.addAll(Arrays.asList(kv));
        Map<String, Object> m = backend.call(path, all.toArray(new String[0]));
        if (!"0".equals(String.valueOf(m.get("code")))) throw new AssertionError(path + ": " + m);
        return (T) m.get("data");
    }

    String union(String[] owner, String name) {
        return call("/appService/alliance/allianceApi/create", owner, "name", name);
    }

    /** Publishes an event (a paid one sells "看台票" at 80, sent by post) and returns it as its detail reads. */
    Map<String, Object> event(String[] owner, String union, String name, boolean paid) {
        call(A + "addActivity", owner, "activity_name", name, "org_code", union, "activity_start_time", "" + (NOW + 86400),
                "activity_end_time", "" + (NOW + 90000), "province", "北京市", "city", "北京市", "address", "工人体育场",
                "short_address", "工体", "charge_type", paid ? "2" : "0", "need_express_info", paid ? "1" : "0",
                "sku_info", "[{\"sku_name\":\"看台票\",\"sku_price\":\"80\",\"sku_num\":\"100\"}]");
        Map<String, Object> list = call(A + "activityList", owner, "orgCode", union);
        return call(A + "activityDetail", owner, "activity_id", "" + ((List<Map<?, ?>>) list.get("result")).get(0).get("id"));
    }

    /** A group buy of scarves (50 each, stock given) and caps (30): {id, activity_id}. */
    Map<String, Object> groupBuy(String[] owner, String union, String name, int scarves, boolean address) {
        return call(GB + "addGroupBuy", owner, "group_buy_name", name, "group_buy_banner", "", "product_name", "球迷装备",
                "org_code", union, "start_time", "" + (NOW - 60), "need_express_info", address ? "0" : "1",
                "group_buy_desc", "主场专供", "sku_info", "[{\"sku_name\":\"围巾\",\"sku_price\":\"50\",\"sku_num\":\""
                        + scarves + "\"},{\"sku_name\":\"帽子\",\"sku_price\":\"30\",\"sku_num\":\"0\"}]");
    }

    /** Orders n of the first goods line of an event (CreateOrderTemp) or group buy (createOrder); its number. */
    String order(String[] buyer, Map<String, Object> owner, String path, String idKey, int n) {
        String id = (String) owner.get("id"), type = path.contains("Temp") ? "2" : "1";
        Map<String, Object> info = type.equals("2") ? owner : call(GB + "getGroupBuyInfo", buyer, "groupBuyId", id);
        Map<?, ?> sku = ((List<Map<?, ?>>) info.get("sku_info")).get(0);
        call(ORDER + path, buyer, idKey, id, "order_type", type, "num", "" + n,
                "order_price", "" + Double.parseDouble("" + sku.get("sku_price")) * n,
                "sku_info", "[{\"id\":\"" + sku.get("id") + "\",\"sku_num\":\"" + n + "\"}]",
                "express_info", "{\"express_user\":\"老李\",\"express_phone\":\"13800000000\",\"province_name\":\"广东省\","
                        + "\"city_name\":\"深圳市\",\"express_address\":\"工体北路1号\"}");
        return "" + this.<Map<?, ?>>call(ORDER + "orderDetail", buyer, "link_id", id, "order_type", type).get("order_no");
    }

    /** The billing service tells the backend an order was paid, as only it can. */
    void paid(String orderNo, String price, boolean newActivity) {
        Map<String, Object> m = backend.call("/service/pay/notify/" + (newActivity ? "newActivityAli" : "orderAli"),
                "out_trade_no", orderNo, "total_fee", price, "trade_status", "TRADE_SUCCESS");
        assertEquals(m.toString(), 0, m.get("code"));
    }

    String payStatus(String[] u, String orderNo) {
        return "" + this.<Map<?, ?>>call(ORDER + "NewActivityOrderDetail", u, "order_no", orderNo).get("pay_status");
    }

    /** Taps a data row of a list (after its header rows), as a finger would. */
    void tapRow(ListView lv, int row) {
        int pos = row + lv.getHeaderViewsCount();
        lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, lv.getAdapter().getItemId(pos));
        settle();
    }

    /** The laid-out view of a data row. */
    static View rowView(ListView lv, int row) {
        return lv.getChildAt(row + lv.getHeaderViewsCount() - lv.getFirstVisiblePosition());
    }

    /** Taps the visible view of a screen that shows this text. */
    void tapText(Activity a, String text) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) if (v.isShown() && text.equals(((TextView) v).getText().toString())) v.performClick();
        settle();
    }

    static List<String> shown(Activity a) {
        return visibleTexts(a.getWindow().getDecorView());
    }
}
