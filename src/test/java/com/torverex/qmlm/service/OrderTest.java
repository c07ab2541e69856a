/*
 * Tests the order list and an order's detail. twoOrders must run first in each test that uses
 * orders: it creates a union with two ticket events, a paid order of 1 and an unpaid order of 2,
 * signs "me" in, and stores the ids in fields that the assertions read. The tests then drive
 * OrderListActivity and OrderDetailActivity. They check rows, popups, toasts and the started
 * intents, and read each order's status back from the backend with payStatus.
 */
package com.torverex.qmlm.service;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.torverex.qmlm.R;
import com.torverex.qmlm.activity.ActivitiesDetail;
import com.torverex.qmlm.activity.MainActivity;
import com.torverex.qmlm.activity.OrderDetailActivity;
import com.torverex.qmlm.activity.OrderListActivity;
import com.torverex.qmlm.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My orders and an order's detail: listing, paying (unpaid), cancelling, ordering again. */
public class OrderTest extends ServiceTestBase {

    /**
     * Set by twoOrders; null until it runs.
     */
    private String[] me;
    private Map<String, Object> home, away;
    private String paidNo, openNo;

    private void twoOrders() {
        String[] owner = user("盟主");
        me = user("小李");
        String union = union(owner, "国安球迷会");
        home = event(owner, union, "主场门票", true);
        away = event(owner, union, "客场门票", true);
        // paidNo is 1 home ticket, marked paid; openNo is 2 away tickets left unpaid.
        paidNo = order(me, home, "CreateOrderTemp", "activity_id", 1);
        paid(paidNo, "80", true);
        openNo = order(me, away, "CreateOrderTemp", "activity_id", 2);
        signIn(me[0], me[1]);
    }

    @Test
    public void myOrdersListsPaysCancelsOpensAndOrdersAgain() {
        twoOrders();
        MainActivity main = open(MainActivity.class, null);
        click(main, R.id.rl_me);
        click(main, R.id.rl_myorder);
        OrderListActivity list = follow(main, OrderListActivity.class);
        // Opening the list also asks the backend for the pay notify address.
        assertTrue(backend.paths().contains("/service/pay/payApi/getNewActivityPayNotifyUrl"));
        ListView lv = (ListView) list.findViewById(R.id.lv_list);
        // The later, unpaid order is row 0: 2 × ¥80 gives 160元.
        assertTrue(visibleTexts(rowView(lv, 0)).containsAll(Arrays.asList("客场门票", "待支付", "北京市北京市工人体育场",
                "看台票  X2  ¥80", "共2件商品，需支付：160元")));
        assertTrue(visibleTexts(rowView(lv, 1)).containsAll(Arrays.asList("主场门票", "已完成", "再来一单")));

        rowView(lv, 0).findViewById(R.id.tv_pay_order).performClick();
        settle();
        // The row's pay button opens a popup; ll_go_pay in it starts the payment, which fails and
        // leaves status "0".
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_go_pay).performClick();
        settle();
        assertEquals("支付失败", lastToast());
        assertEquals("0", payStatus(me, openNo));

        rowView(lv, 1).findViewById(R.id.tv_add_order).performClick();
        Intent again = shadowOf(list).getNextStartedActivity();
        assertEquals(ActivitiesDetail.class.getName(), again.getComponent().getClassName());
        // Ordering again from the paid row opens the home event's detail with its id.
        assertEquals(home.get("id"), again.getStringExtra("id"));

        tapRow(lv, 1);
        OrderDetailActivity d = follow(list, OrderDetailActivity.class);
        // The paid order's detail shows its name, a 订单详情 title and the pay type.
        assertEquals(Arrays.asList("主场门票", "订单详情", "支付宝"), Arrays.asList(text(d, R.id.tv_order_name),
                text(d, R.id.tv_title_name), text(d, R.id.tv_pay_type)));

        rowView(lv, 0).findViewById(R.id.tv_cancel_order).performClick();
        click(list, R.id.btn_ok);
        assertEquals("取消订单成功", lastToast());
        // Cancelling with btn_ok confirmed sets the status to "2" and relabels row 0 as 已取消.
        assertEquals("2", payStatus(me, openNo));
        assertTrue(visibleTexts(rowView(lv, 0)).contains("已取消"));
    }

    @Test
    public void orderDetailShowsGoodsAndDeliveryAndPaysOrCancels() {
        twoOrders();
        OrderListActivity list = open(OrderListActivity.class, null);
        tapRow((ListView) list.findViewById(R.id.lv_list), 0);
        OrderDetailActivity d = follow(list, OrderDetailActivity.class);
        // An unpaid order's detail is titled 支付订单, unlike the paid one's.
        assertEquals("支付订单", text(d, R.id.tv_title_name));
        assertEquals("客场门票", text(d, R.id.tv_order_name));
        // 2 × ¥80 = ¥160.
        assertEquals("¥160", text(d, R.id.tv_price_total));
        assertEquals("老李 13800000000", text(d, R.id.tv_people));
        assertEquals("广东省深圳市工体北路1号", text(d, R.id.tv_address));
        assertEquals(openNo, text(d, R.id.tv_order_id));
        assertTrue(shown(d).contains("看台票"));

        // WeChat comes back unpaid: the pay button can be used again
        click(d, R.id.rl_wechat);
        click(d, R.id.btn_submit_order);
        // The button is disabled while the payment is pending, so a second tap cannot start
        // another.
        assertFalse(d.findViewById(R.id.btn_submit_order).isEnabled());
        follow(d, WXPayEntryActivity.class);
        assertEquals("支付失败,请重新支付", lastToast());
        assertTrue(d.findViewById(R.id.btn_submit_order).isEnabled());
        assertEquals("0", payStatus(me, openNo));

        click(d, R.id.btn_cancel_order);
        click(d, R.id.btn_ok);
        assertEquals("取消订单成功", lastToast());
        // Cancelling from the detail closes the screen once the server confirms.
        assertTrue(d.isFinishing());
        assertEquals("2", payStatus(me, openNo));
    }

    @Test
    public void aListOpenedOfflineSaysSoAndLoadsOnTheNextPull() throws Exception {
        twoOrders();
        offline();
        OrderListActivity list = open(OrderListActivity.class, null);
        // The list's first load fails while offline; going back online must not reload it until
        // the user pulls.
        online();
        assertEquals("订单信息获取失败", lastToast());
        list.onRefresh(); // pulled down
        settle();
        assertTrue(visibleTexts(rowView((ListView) list.findViewById(R.id.lv_list), 0)).contains("客场门票"));
        // The pull reloads the rows and asks for the notify address again.
        assertTrue(backend.paths().contains("/service/pay/payApi/getNewActivityPayNotifyUrl")); // asked for again
    }

    @Test
    public void withoutOrdersTheListSaysSo() {
        String[] u = user("新球迷");
        signIn(u[0], u[1]);
        OrderListActivity list = open(OrderListActivity.class, null);
        // With no orders, the empty notice shows and the list is hidden.
        assertEquals(View.VISIBLE, list.findViewById(R.id.txt_empty_des).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.lv_list).getVisibility());
    }
}
