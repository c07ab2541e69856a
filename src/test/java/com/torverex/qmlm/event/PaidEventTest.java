/*
 * Drives a paid event purchase from the fan's side. The event is published with two priced goods
 * and delivery required, and the fan adds two of the first good on the order screen, fills in
 * delivery and submits. Payment on the pay screen comes back failed and the order stays pending.
 * The reopened detail then offers to pay it and leads to a pay screen for that same order.
 */
package com.torverex.qmlm.event;

import android.content.Intent;

import com.torverex.qmlm.R;
import com.torverex.qmlm.activity.ActivitiesDetail;
import com.torverex.qmlm.activity.CreateOrderActivity;
import com.torverex.qmlm.activity.IntroActivity;
import com.torverex.qmlm.activity.OrderPayActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Buying a paid event: goods and delivery, the order, the pay screen (billing answers unpaid), pay later. */
public class PaidEventTest extends EventTestBase {

    @Test
    public void fanOrdersTicketsAndIsOfferedToPayThePendingOrder() {
        String id = publish("国家德比观赛", "charge_type", "2", "need_express_info", "1", "sku_info",
                "[{\"sku_name\":\"看台票\",\"sku_price\":\"80\",\"sku_num\":\"100\"},{\"sku_name\":\"包厢票\",\"sku_price\":\"300\",\"sku_num\":\"0\"}]");
        open(IntroActivity.class, null); // caches the city list
        signIn(fan[0], fan[1]);
        ActivitiesDetail detail = open(ActivitiesDetail.class, new Intent().putExtra("id", id));
        // The second item has sku_num 0, so its line carries only the price and no stock count.
        assertTrue(shows(detail, "看台票  ¥80 余100件\n包厢票  ¥300"));
        click(detail, R.id.btn_join);
        CreateOrderActivity order = follow(detail, CreateOrderActivity.class);
        click(order, R.id.iv_add);
        click(order, R.id.iv_add);
        // Two taps on the add button give 2 × 80 = 160. This screen shows it with one decimal; the
        // pay screen shows none.
        assertEquals("¥160.0", text(order, R.id.tv_total));
        type(order, R.id.et_nick_name, "小李");
        type(order, R.id.et_phone, "13800000011");
        type(order, R.id.et_detial_address, "朝阳区工体北路1号");
        tap(order, "提交订单");
        // Submitting before a city is picked is refused, and the order screen stays open.
        assertEquals("请选择收件地址", lastToast());
        click(order, R.id.tv_city);
        okDialog();
        tap(order, "提交订单");

        OrderPayActivity pay = follow(order, OrderPayActivity.class);
        assertEquals("¥160", text(pay, R.id.tv_price_total));
        assertEquals("x2", text(pay, R.id.tv_number));
        click(pay, R.id.btn_submit_order);
        assertEquals("支付失败", lastToast());

        detail = open(ActivitiesDetail.class, detail.getIntent());
        assertEquals("去支付", text(detail, R.id.btn_join));
        click(detail, R.id.btn_join);
        pay = follow(detail, OrderPayActivity.class);
        assertEquals(text(pay, R.id.tv_order_id), pay.getIntent().getStringExtra("orderNo"));
    }
}
