/*
 * Tests group buys from publishing one to paying for an order. Each test seeds the backend with
 * users, a union and usually a group buy, then drives GroupBuyDetailActivity, CreateOrderActivity,
 * OrderPayActivity or PublishBuyingActivity. The checks cover the texts shown, toasts, the intents
 * started, and the requests the backend recorded (lastRequest, paths), so that a screen which only
 * looks right but sends the wrong request fails. The validation tests confirm that no request is
 * sent while a required field is missing.
 */
package com.torverex.qmlm.service;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.LinearLayout;

import com.torverex.qmlm.R;
import com.torverex.qmlm.activity.ActivitiesListActivity;
import com.torverex.qmlm.activity.CreateOrderActivity;
import com.torverex.qmlm.activity.GroupBuyDetailActivity;
import com.torverex.qmlm.activity.OrderPayActivity;
import com.torverex.qmlm.activity.PublishBuyingActivity;
import com.torverex.qmlm.activity.UnionMainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.Map;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Group buys: publishing one, its detail, ordering and the pay screen. */
public class GroupBuyTest extends ServiceTestBase {

    @Test
    public void detailShowsTheGroupBuyAndBuyingLeadsToAnUnpaidOrder() {
        // The owner publishes, the fan buys and posts so the detail has a buyer count and a feed,
        // and "me" is the one browsing.
        String[] owner = user("盟主"), fan = user("老张"), me = user("小李");
        String union = union(owner, "国安球迷会");
        Map<String, Object> gb = groupBuy(owner, union, "主场围巾团购", 5, false);
        // The fan's order of 2 is marked paid, so stock reads 5 − 2 = 3 and the buyer count is 1.
        paid(order(fan, gb, "createOrder", "link_id", 2), "100", false);
        // The feed is linked to the group buy through link_id, which is what places it in the
        // detail's feed list.
        call("/qiumiService/cms/feedApi/addFeed", fan, "feedContent", "围巾到手了", "orgCode", union, "feed_type", "1",
                "link_id", (String) gb.get("activity_id"));
        signIn(me[0], me[1]);
        GroupBuyDetailActivity d = open(GroupBuyDetailActivity.class, new Intent().putExtra("id", (String) gb.get("activity_id")));
        assertTrue(shown(d).containsAll(Arrays.asList("主场围巾团购", "国安球迷会", "球迷装备", "已购人员：1人", "我要购买")));
        // Only the scarf line shows a remaining stock; the hat line shows its price alone.
        assertEquals("围巾  ¥50 余3件\n帽子  ¥30", text(d, R.id.tv_shopList));
        // its feed, with the row's options on this screen
        ListView feed = (ListView) d.findViewById(R.id.lv_buy_detail);
        // Builds the first post's row directly through the adapter, past the headers, to reach its
        // option button.
        View post = feed.getAdapter().getView(feed.getHeaderViewsCount(), null, feed);
        assertTrue(visibleTexts(post).contains("围巾到手了"));
        post.findViewById(R.id.btn_opt).performClick();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        click(d, R.id.ll_to_union);
        Intent home = shadowOf(d).getNextStartedActivity();
        // ll_to_union opens the union's home page with the union id in "id".
        assertEquals(UnionMainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(union, home.getStringExtra("id"));

        click(d, R.id.btn_gobuy);
        CreateOrderActivity c = follow(d, CreateOrderActivity.class);
        View scarves = ((ListView) c.findViewById(R.id.lv_order)).getChildAt(0);
        // Two taps on the first goods row's add button: 2 × ¥50 gives the ¥100.0 total.
        scarves.findViewById(R.id.iv_add).performClick();
        scarves.findViewById(R.id.iv_add).performClick();
        assertEquals("¥100.0", text(c, R.id.tv_total));
        tapText(c, "提交订单");
        OrderPayActivity pay = follow(c, OrderPayActivity.class);
        // The backend received num "2", not only the screen's total.
        assertEquals("2", backend.lastRequest("/createOrder").get("num"));
        String no = text(pay, R.id.tv_order_id);
        assertEquals("¥100", text(pay, R.id.tv_price_total));
        assertEquals("x2", text(pay, R.id.tv_number));
        click(pay, R.id.btn_submit_order);
        // Paying fails with a toast and the order stays unpaid ("0").
        assertEquals("支付失败", lastToast());
        assertEquals("0", payStatus(me, no));

        // the unpaid order is waiting on the detail's button
        d = open(GroupBuyDetailActivity.class, new Intent().putExtra("id", (String) gb.get("activity_id")));
        // With an unpaid order waiting, the detail's button changes its label and leads to the pay
        // screen for that same order number.
        assertEquals("去支付", text(d, R.id.btn_gobuy));
        click(d, R.id.btn_gobuy);
        assertEquals(no, text(follow(d, OrderPayActivity.class), R.id.tv_order_id));
    }

    @Test
    public void soldOutGoodsAreRefusedWithTheBackendsMessage() {
        String[] owner = user("盟主"), fan = user("老张"), me = user("小李");
        Map<String, Object> gb = groupBuy(owner, union(owner, "国安球迷会"), "主场围巾团购", 1, false);
        // Stock is 1 and the fan buys 1, leaving 余0件.
        order(fan, gb, "createOrder", "link_id", 1);
        signIn(me[0], me[1]);
        GroupBuyDetailActivity d = open(GroupBuyDetailActivity.class, new Intent().putExtra("id", (String) gb.get("activity_id")));
        assertEquals("围巾  ¥50 余0件\n帽子  ¥30", text(d, R.id.tv_shopList));
        click(d, R.id.btn_gobuy);
        CreateOrderActivity c = follow(d, CreateOrderActivity.class);
        ((ListView) c.findViewById(R.id.lv_order)).getChildAt(0).findViewById(R.id.iv_add).performClick();
        tapText(c, "提交订单");
        // The backend's stock message is shown and no pay screen is started.
        assertEquals("围巾库存不足", lastToast());
        assertNull(shadowOf(c).getNextStartedActivity());
    }

    @Test
    public void anOrderNeedsGoodsAndTheDeliveryAddressBeforeItIsSent() {
        String[] owner = user("盟主"), me = user("小李");
        // The last argument is true here, and this is the test that requires a delivery address
        // before sending.
        Map<String, Object> gb = groupBuy(owner, union(owner, "国安球迷会"), "主场围巾团购", 5, true);
        signIn(me[0], me[1]);
        GroupBuyDetailActivity d = open(GroupBuyDetailActivity.class, new Intent().putExtra("id", (String) gb.get("activity_id")));
        click(d, R.id.btn_gobuy);
        CreateOrderActivity c = follow(d, CreateOrderActivity.class);
        tapText(c, "提交订单");
        // Submitting with no quantity chosen is stopped on the screen first.
        assertEquals("请选择商品数量", lastToast());
        ((ListView) c.findViewById(R.id.lv_order)).getChildAt(1).findViewById(R.id.iv_add).performClick();
        tapText(c, "提交订单");
        // With one hat chosen, the missing recipient name stops the order; the backend never sees
        // createOrder.
        assertEquals("请填写收件人姓名", lastToast());
        assertFalse(backend.paths().contains(ORDER + "createOrder"));
    }

    @Test
    public void publishedGroupBuyShowsAmongTheUnionsEvents() throws Exception {
        String[] owner = user("盟主");
        String union = union(owner, "国安球迷会");
        signIn(owner[0], owner[1]);
        PublishBuyingActivity p = open(PublishBuyingActivity.class, new Intent().putExtra("id", union));
        type(p, R.id.et_buying_name, "客场大巴团购");
        type(p, R.id.et_goods_name, "大巴座位");
        type(p, R.id.et_goods_des, "周六早上八点出发");
        LinearLayout goods = (LinearLayout) p.findViewById(R.id.group_buying_detail);
        fill(goods.getChildAt(0), "单程", "60", "40");
        // img_add appends the second goods row; its stock of "0" shows as no stock count on the
        // detail.
        click(p, R.id.img_add);
        fill(goods.getChildAt(1), "往返", "100", "0");
        // the banner, from the gallery
        click(p, R.id.img_buying_logo);
        // The banner popup's ll_2 choice must start an ACTION_PICK request; the result is fed back
        // with a 40×40 PNG temp file.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_2).performClick();
        settle();
        Intent pick = shadowOf(p).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File img = File.createTempFile("banner", ".png");
        ImageIO.write(new java.awt.image.BufferedImage(40, 40, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", img);
        shadowOf(p).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(img)));
        // Toggling cb_isaddres makes the request carry need_express_info "0".
        click(p, R.id.cb_isaddres);
        tapText(p, "发布");
        // The loop is capped at 10 rounds so that a stuck upload fails the assertions instead of
        // hanging the test.
        for (int i = 0; i < 10 && !p.isFinishing(); i++) settle(); // the upload runs on its own thread
        assertEquals("发布成功", lastToast());
        assertTrue(p.isFinishing());
        Map<String, String> sent = backend.lastRequest("/addGroupBuy");
        // The banner sent is the uploaded image's address, not the local file.
        assertTrue(sent.get("group_buy_banner").startsWith("http://images.example/"));
        assertTrue(backend.paths().contains("/"));
        assertEquals("0", sent.get("need_express_info"));

        Bundle look = new Bundle();
        look.putString("id", union);
        look.putString("type", "0");
        // Opens the union's event list with the "look" bundle (union id, type "0"); its first row
        // must open the group buy's detail.
        ActivitiesListActivity list = open(ActivitiesListActivity.class, new Intent().putExtra("look", look));
        tapRow((ListView) list.findViewById(R.id.lv_activities_list), 0);
        GroupBuyDetailActivity d = follow(list, GroupBuyDetailActivity.class);
        // Worked: single ¥60 with 40 left, return ¥100 with 0 entered, so no stock is shown for
        // it.
        assertEquals("单程  ¥60 余40件\n往返  ¥100", text(d, R.id.tv_shopList));
        assertTrue(shown(d).contains("大巴座位"));
    }

    @Test
    public void aGroupBuyIsNotSentWithoutItsGoods() {
        String[] owner = user("盟主");
        String union = union(owner, "国安球迷会");
        signIn(owner[0], owner[1]);
        PublishBuyingActivity p = open(PublishBuyingActivity.class, new Intent().putExtra("id", union));
        tapText(p, "发布");
        // An empty form stops at the name first.
        assertEquals("请填写团购名称", lastToast());
        type(p, R.id.et_buying_name, "客场大巴团购");
        type(p, R.id.et_goods_name, "大巴座位");
        type(p, R.id.et_goods_des, "周六出发");
        tapText(p, "发布");
        // Name and description without any goods row filled stop at the goods; addGroupBuy never
        // reaches the backend.
        assertEquals("请填写商品信息", lastToast());
        assertFalse(backend.paths().contains(GB + "addGroupBuy"));
    }

    /**
     * Fills the name, price and stock fields of one goods row in the publish form.
     */
    private static void fill(View row, String name, String price, String num) {
        ((EditText) row.findViewById(R.id.et_goods_name)).setText(name);
        ((EditText) row.findViewById(R.id.et_goods_price)).setText(price);
        ((EditText) row.findViewById(R.id.et_goods_num)).setText(num);
    }
}
