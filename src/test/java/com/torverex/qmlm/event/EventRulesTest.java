/*
 * Checks three paths of the detail's join button as the fan. An event asking for real-name info
 * sends the fan to complete it and signs nobody up. A members-only event of a union that reviews
 * joins sends the fan to apply. A members-only event of an open union joins and signs up in one
 * tap.
 */
package com.torverex.qmlm.event;

import android.content.Intent;

import com.torverex.qmlm.R;
import com.torverex.qmlm.activity.ActivitiesDetail;
import com.torverex.qmlm.activity.ApplyJoinUnionActivity;
import com.torverex.qmlm.activity.RealUserInfoActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The rules the join button rests on: required real-name info, members-only events, joining while signing up. */
public class EventRulesTest extends EventTestBase {

    ActivitiesDetail openAsFan(String id) {
        // Signs in before opening, so the detail loads as the fan.
        signIn(fan[0], fan[1]);
        return open(ActivitiesDetail.class, new Intent().putExtra("id", id));
    }

    @Test
    public void anEventAskingForRealNameSendsTheFanToCompleteIt() {
        String id = publish("实名赛", "need_real_name", "1");
        ActivitiesDetail detail = openAsFan(id);
        click(detail, R.id.btn_join);
        assertTrue(shows(detail, "报名本活动需要先完善实名信息"));
        tap(detail, "去完善");
        follow(detail, RealUserInfoActivity.class);
        // Following to the info screen leaves the join button enabled.
        assertTrue(detail.findViewById(R.id.btn_join).isEnabled());
        // totalNum "0" shows that no sign-up was recorded.
        assertEquals("0", call(A + "signList", fan, "activity_id", id).get("totalNum"));
    }

    @Test
    public void aMembersOnlyEventOfAUnionThatReviewsSendsTheFanToApply() {
        // check_status "1" gives a union that reviews join requests, unlike the base union's "0".
        String reviewed = (String) call("/appService/alliance/allianceApi/create", owner, "name", "审核联盟", "check_status", "1").get("data");
        // publish finds the new id through the last org_code sent, so overriding it here looks the
        // event up in this union's list.
        ActivitiesDetail detail = openAsFan(publish("盟内赛", "org_code", reviewed, "privilege_sign_up", "1"));
        click(detail, R.id.btn_join);
        // The apply screen receives the union id as its "data" extra.
        assertEquals(reviewed, follow(detail, ApplyJoinUnionActivity.class).getIntent().getStringExtra("data"));
        call("/appService/alliance/allianceApi/applyJoinAlliance", fan, "alliance_id", reviewed, "apply_content", "想参加");
        click(detail, R.id.btn_join); // 1020: the application is under review; the button stays usable
        assertTrue(detail.findViewById(R.id.btn_join).isEnabled());
    }

    @Test
    public void aMembersOnlyEventOfAnOpenUnionJoinsAndSignsUpAtOnce() {
        ActivitiesDetail detail = openAsFan(publish("盟内赛", "privilege_sign_up", "1"));
        // The label before the tap offers to join and sign up together.
        assertEquals("点击加入联盟并报名", text(detail, R.id.btn_join));
        click(detail, R.id.btn_join);
        assertEquals("加入联盟成功，报名成功", lastToast());
        assertEquals("取消报名", text(detail, R.id.btn_join));
        // self_is_join "1" confirms the fan became a member of the union.
        assertEquals("1", ((java.util.Map<?, ?>) call("/appService/alliance/allianceApi/getOneAlliance", fan,
                "alliance_id", union).get("alliance_info")).get("self_is_join"));
    }
}
