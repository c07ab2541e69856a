/*
 * Publishes an event through the base class, opens its detail as the organiser, edits it in the
 * publish form, picks a notify option, then checks the request sent and re-reads the event. One
 * test renames a paid event and checks that its goods row keeps its id and fields. The other picks
 * offline AA cost without choosing total or each and expects is_total "1".
 */
package com.torverex.qmlm.event;

import android.content.Intent;

import com.torverex.qmlm.R;
import com.torverex.qmlm.activity.ActivitiesCastActivity;
import com.torverex.qmlm.activity.ActivitiesDetail;
import com.torverex.qmlm.activity.PublishActivities;

import org.junit.Test;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The organiser edits an event from its detail, chooses how to notify, and the detail shows the change. */
public class EditEventTest extends EventTestBase {

    @Test
    public void organiserRenamesAPaidEventKeepingItsGoods() {
        // One ticket row marked VIP with a buy limit of 2, so both fields can be compared after
        // the edit.
        String id = publish("周末观赛", "charge_type", "2", "sku_info",
                "[{\"sku_name\":\"看台票\",\"sku_price\":\"80\",\"sku_num\":\"100\",\"is_vip\":\"1\",\"buy_limit\":\"2\"}]");
        // The goods row id before the edit, kept to compare after it.
        Object skuId = event(id, "sku_info", 0).get("id");
        signIn(owner[0], owner[1]);
        ActivitiesDetail detail = open(ActivitiesDetail.class, new Intent().putExtra("id", id));
        click(detail, R.id.iv_update);
        PublishActivities form = follow(detail, PublishActivities.class);
        assertEquals("周末观赛", text(form, R.id.et_activities_name));
        type(form, R.id.et_activities_name, "周末观赛（改到周日）");
        click(form, R.id.btn_submit);
        // Submitting opens a notify choice; tapping the push option sends edit_notify_type "1".
        tap(form, "推送通知");
        assertEquals("1", backend.lastRequest("updateActivity").get("edit_notify_type"));
        assertEquals("修改成功", lastToast());
        assertEquals(20, org.robolectric.Shadows.shadowOf(form).getResultCode());

        // A fresh detail opened with the same intent must show the new name.
        assertTrue(shows(open(ActivitiesDetail.class, detail.getIntent()), "周末观赛（改到周日）"));
        Map<?, ?> sku = event(id, "sku_info", 0);
        // An unchanged id means the edit kept the existing goods row rather than creating a new
        // one.
        assertEquals(skuId, sku.get("id"));
        assertEquals("1", sku.get("is_vip"));
        assertEquals("2", sku.get("buy_limit"));
    }

    @Test
    public void aFreeEventMadeAaWithoutPickingTotalOrEachIsAaInTotal() {
        String id = publish("周末踢球");
        signIn(owner[0], owner[1]);
        ActivitiesDetail detail = open(ActivitiesDetail.class, new Intent().putExtra("id", id));
        click(detail, R.id.iv_update);
        PublishActivities form = follow(detail, PublishActivities.class);
        tap(form, "活动费用");
        ActivitiesCastActivity cast = follow(form, ActivitiesCastActivity.class);
        // Offline AA is chosen with an amount of 50 and neither total nor each picked; the form
        // label then reads as a total.
        click(cast, R.id.ll_offline_aa);
        type(cast, R.id.et_offline, "50");
        click(cast, R.id.tv_confirm);
        // The cost screen's result is handed back by hand, so the form applies it before submit.
        returnTo(form, cast);
        assertEquals("线下AA 总共￥50", text(form, R.id.txt_activity_cast));
        click(form, R.id.btn_submit);
        tap(form, "推送通知");
        assertEquals("1", backend.lastRequest("updateActivity").get("is_total"));
    }
}
