package com.torverex.qmlm.dues;

import android.content.Intent;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.torverex.qmlm.R;
import com.torverex.qmlm.activity.UnionMainActivity;
import com.torverex.qmlm.activity.VipActivity;
import com.torverex.qmlm.wxapi.WXPayEntryActivity;

import org.junit.Test;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** A member buys a membership from the union home's VIP badge; billing answers unpaid unless a test says paid. */
public class VipTest extends DuesTestBase {

    VipActivity vip() {
        signIn(fan[0], fan[1]);
        UnionMainActivity home = open(UnionMainActivity.class, new Intent().putExtra("id", union));
        click(home, R.id.iv_union_vip);
        return follow(home, VipActivity.class);
    }

    @Test
    public void unpaidThenPaidMakesAMember() {
        dues("2", "0");
        VipActivity vip = vip();
        assertEquals("北京国安球迷会会员", text(vip, R.id.tv_title_name));
        assertEquals("当前未开通", text(vip, R.id.tv_vip_status));
        assertEquals("100元", text(vip, R.id.cb1));
        assertEquals("主场观赛票优先购买", text(vip, R.id.tv_membership_privileges));
        click(vip, R.id.btn_submit_order);
        assertEquals("请选择会员类型", lastToast());
        assertNull(backend.lastRequest("CreateMemberOrder"));

        click(vip, R.id.cb1);
        click(vip, R.id.rl_alipay);
        click(vip, R.id.btn_submit_order); // the billing stand-in answers unpaid
        assertEquals("支付失败", lastToast());
        assertEquals("1", backend.lastRequest("CreateMemberOrder").get("member_type"));
        assertEquals("当前未开通", text(vip, R.id.tv_vip_status));

        WXAPIFactory.setAnswerForTest(0); // this test's own call: WeChat answers paid
        click(vip, R.id.rl_wechat);
        click(vip, R.id.btn_submit_order);
        // while WeChat takes the money, its billing service tells the backend (its notify URL); the test plays it
        Map<String, Object> order = data(fan, ORDER, "alliance_id", union, "member_type", "1"); // the same open order
        assertEquals(0, backend.call("/service/pay/notify/memberWx", "out_trade_no", (String) order.get("order_no"),
                "total_fee", "100", "result_code", "SUCCESS").get("code"));
        follow(vip, WXPayEntryActivity.class); // WeChat hands back to the app
        assertEquals("微信支付成功！", lastToast());
        String end = (String) data(fan, "/qiumiService/member/MemberApi/myMemberPayDetail", "alliance_id", union).get("member_end_time");
        assertEquals("有效期至" + day(Long.parseLong(end)), text(vip, R.id.tv_vip_status));
        assertEquals("续费", text(vip, R.id.btn_submit_order));
    }

    @Test
    public void aPaymentTheBillingServiceNeverConfirmedLeavesNoMembership() {
        dues("2", "0");
        VipActivity vip = vip();
        PayTask.setAnswerForTest("9000"); // Alipay says paid, but no notify reaches the backend
        click(vip, R.id.cb1);
        click(vip, R.id.rl_alipay);
        click(vip, R.id.btn_submit_order);
        assertEquals("支付成功", lastToast());
        assertEquals("当前未开通", text(vip, R.id.tv_vip_status));
        assertEquals("0", data(fan, "/qiumiService/member/MemberApi/myMemberPayDetail", "alliance_id", union).get("is_member"));
    }
}
