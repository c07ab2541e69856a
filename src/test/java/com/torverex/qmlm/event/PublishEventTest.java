/*
 * Drives the organiser's publish form and checks what the backend keeps. Every test starts with
 * openForm, which opens the start screen, signs the owner in and walks from the union home through
 * the event list to the form. fillForm then sets the name, both times and the city, which later
 * steps and submits build on. The tests cover a paid event sent through the preview, sign-up
 * settings that notify a member, the notify row's shortcut, a rotation with the date picker open,
 * and the form's own checks before any request.
 */
package com.torverex.qmlm.event;

import android.content.Intent;

import com.torverex.qmlm.R;
import com.torverex.qmlm.activity.ActivitiesCastActivity;
import com.torverex.qmlm.activity.ActivitiesDetail;
import com.torverex.qmlm.activity.ActivitiesListActivity;
import com.torverex.qmlm.activity.ActivitiesNeedInfoActivity;
import com.torverex.qmlm.activity.ActivitiesNotifyActivity;
import com.torverex.qmlm.activity.DescribeActivitiesActivity;
import com.torverex.qmlm.activity.IntroActivity;
import com.torverex.qmlm.activity.PublishActivities;
import com.torverex.qmlm.activity.SelectAddressMapActivity;
import com.torverex.qmlm.activity.SignUpSetActivity;
import com.torverex.qmlm.activity.UnionMainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Publish an event from the union's event list, with fee goods, a preview and the submit from there. */
public class PublishEventTest extends EventTestBase {

    /** The union's event list as its organiser opens it, then its publish button. */
    PublishActivities openForm() {
        open(IntroActivity.class, null); // the start caches the city list the city picker reads
        signIn(owner[0], owner[1]);
        UnionMainActivity home = open(UnionMainActivity.class, new Intent().putExtra("id", union));
        click(home, R.id.rl_activities);
        ActivitiesListActivity list = follow(home, ActivitiesListActivity.class);
        click(list, R.id.btn_activities_opt);
        return follow(list, PublishActivities.class);
    }

    /**
     * Both times go through the date picker, and the city dialog is confirmed with its default
     * choice, which the paid test reads back as 北京市北京市.
     */
    void fillForm(PublishActivities form, String name) {
        type(form, R.id.et_activities_name, name);
        click(form, R.id.rl_time_s);
        pickDay(1);
        click(form, R.id.rl_time_e);
        pickDay(2);
        tap(form, "选择活动城市 >");
        okDialog();
    }

    @Test
    public void organiserPublishesAPaidEventThroughThePreview() {
        PublishActivities form = openForm();
        fillForm(form, "国家德比观赛");
        assertEquals("北京市北京市", text(form, R.id.txt_addre));
        click(form, R.id.rl_addre);
        // The map screen takes an address and a latitude typed by hand. Both come back to the form
        // when it returns and later show up in the stored event.
        SelectAddressMapActivity map = follow(form, SelectAddressMapActivity.class);
        type(map, R.id.et_address, "朝阳区工人体育场北路");
        type(map, R.id.et_latitude, "39.93");
        tap(map, "确定");
        returnTo(form, map);
        click(form, R.id.rl_activities_describe);
        DescribeActivitiesActivity describe = follow(form, DescribeActivitiesActivity.class);
        type(describe, R.id.et_describe, "大屏观赛\n赛后聚餐");
        tap(describe, "完成");
        returnTo(form, describe);
        type(form, R.id.et_people_name, "老王");

        tap(form, "活动费用");
        ActivitiesCastActivity fee = follow(form, ActivitiesCastActivity.class);
        // Choosing online payment is what the form later labels 线上支付. The one item entered here is
        // what the preview lists and what sku_info stores.
        click(fee, R.id.rl_online);
        type(fee, R.id.et_goods_name, "看台票");
        type(fee, R.id.et_goods_price, "80");
        type(fee, R.id.et_goods_num, "100");
        click(fee, R.id.tv_confirm);
        returnTo(form, fee);
        assertEquals("线上支付", text(form, R.id.txt_activity_cast));

        click(form, R.id.btn_preview);
        ActivitiesDetail preview = follow(form, ActivitiesDetail.class);
        assertTrue(shows(preview, "国家德比观赛") && shows(preview, "看台票  ¥80 余100件") && shows(preview, "朝阳区工人体育场北路"));
        // The preview's join button refuses sign-up, while its submit button publishes: the
        // preview finishes and the form goes on to the event list.
        assertEquals("预览状态不可报名", text(preview, R.id.btn_join));
        click(preview, R.id.btn_submit);
        assertTrue(preview.isFinishing());
        ActivitiesListActivity list = follow(form, ActivitiesListActivity.class);
        assertTrue(shows(list, "国家德比观赛"));

        Map<?, ?> stored = call(A + "activityDetail", owner, "activity_id", newest(union));
        // The description's line break is stored as <br>, so 大屏观赛\n赛后聚餐 becomes 大屏观赛<br>赛后聚餐.
        // Latitude and contact name arrive as typed.
        assertEquals("大屏观赛<br>赛后聚餐|39.93|老王", stored.get("activity_content") + "|" + stored.get("latitude") + "|"
                + stored.get("contact_name"));
        assertEquals("看台票", event(newest(union), "sku_info", 0).get("sku_name"));
    }

    @Test
    public void signUpSettingsOfACertifiedUnionReachTheEvent() {
        // A certified union with a fan who joined it gives the notify step a member to reach,
        // checked later through the fan's unread count.
        backend.certifyUnion(union);
        call("/appService/alliance/allianceApi/fasterJoinAlliance", fan, "alliance_id", union);
        PublishActivities form = openForm();
        fillForm(form, "周日训练赛");
        click(form, R.id.rl_activities_set);
        SignUpSetActivity set = follow(form, SignUpSetActivity.class);
        // The sign-up time is picked with pickDay(1), as the start was in fillForm, so the stored
        // sign-up start equals the event start.
        click(set, R.id.rl_signtime_set);
        pickDay(1);
        click(set, R.id.rl_need_info);
        ActivitiesNeedInfoActivity need = follow(set, ActivitiesNeedInfoActivity.class);
        // The ball number and phone boxes, plus the photo row below, are stored as
        // need_player_num, need_phone and need_pic, each 1.
        click(need, R.id.cb_need_ballnomber);
        click(need, R.id.cb_need_phone);
        click(need, R.id.tx_confirm);
        returnTo(set, need);
        click(set, R.id.rl_people_photo);
        click(set, R.id.rl_notify);
        ActivitiesNotifyActivity notify = follow(set, ActivitiesNotifyActivity.class);
        click(notify, R.id.cb_notify_all);
        click(notify, R.id.tv_confirm);
        returnTo(set, notify);
        tap(set, "确定");
        returnTo(form, set);
        click(form, R.id.btn_submit);
        follow(form, ActivitiesListActivity.class);

        String id = newest(union);
        Map<?, ?> stored = call(A + "activityDetail", owner, "activity_id", id);
        assertEquals("1|1|1", stored.get("need_player_num") + "|" + stored.get("need_phone") + "|" + stored.get("need_pic"));
        assertEquals(stored.get("activity_start_time"), stored.get("sign_up_start_time"));
        // Notifying all members leaves the joined fan one unread event message.
        assertEquals("1", call("/apiService/message/messageApi/GetUnreadNum", fan).get("unread_activity"));
        assertEquals("4", call(A + "checkSignUpStatus", fan, "activity_id", id).get("type")); // 报名未开始
    }

    @Test
    public void tickingTheNotifyRowOnTheSettingsScreenNotifiesAllMembers() {
        // Here the notify choice is made by tapping the row's label on the settings screen,
        // without opening the notify screen, and the request still carries notify_type 2.
        backend.certifyUnion(union);
        PublishActivities form = openForm();
        fillForm(form, "周日训练赛");
        click(form, R.id.rl_activities_set);
        SignUpSetActivity set = follow(form, SignUpSetActivity.class);
        tap(set, "发布后通知联盟全体成员");
        tap(set, "确定");
        returnTo(form, set);
        click(form, R.id.btn_submit);
        assertEquals("2", backend.lastRequest("addActivity").get("notify_type"));
    }

    /**
     * A second form is built from the same intent so the test holds its controller. After recreate
     * and settle, the new instance has no picker fragment, and the controller is torn down at the
     * end.
     */
    @Test
    public void turningTheScreenWithTheDatePickerOpenClosesThePicker() {
        Intent opened = openForm().getIntent();
        ActivityController<PublishActivities> c = Robolectric.buildActivity(PublishActivities.class, opened).setup();
        click(c.get(), R.id.rl_time_s);
        c.recreate();
        settle();
        assertNull(c.get().getSupportFragmentManager().findFragmentByTag("SlideDateTimePicker"));
        c.pause().stop().destroy();
    }

    /**
     * Both missing-field checks run in the form itself: each shows its toast and no addActivity
     * request is made.
     */
    @Test
    public void theFormStopsAMissingNameOrTimeBeforeAnyRequest() {
        PublishActivities form = openForm();
        click(form, R.id.btn_submit);
        assertEquals("请填写活动名称", lastToast());
        type(form, R.id.et_activities_name, "周末观赛");
        click(form, R.id.btn_submit);
        assertEquals("请选择活动开始时间", lastToast());
        assertNull(backend.lastRequest("addActivity"));
    }
}
