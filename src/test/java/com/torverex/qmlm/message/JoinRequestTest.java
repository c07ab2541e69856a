/*
 * Tests answering a fan's request to join the signed-in user's union by three routes: from the
 * message centre, from a push notification opened through the JPush test hook, and from the answer
 * screen opened directly with a push bundle. Each test first builds the state on the backend with
 * myUnion and fanApplies, then drives the screens. It checks the result on the backend as well as
 * on screen: membership through isMember, and the stored message's message_type in list "7". The
 * third test answers the request on the backend before the app does, so the app's refusal meets a
 * request that is already handled.
 */
package com.torverex.qmlm.message;

import android.content.Intent;
import android.os.Bundle;

import com.torverex.qmlm.R;
import com.torverex.qmlm.activity.MainActivity;
import com.torverex.qmlm.activity.MsgOnResultActivity;
import com.torverex.qmlm.activity.MsgTypeActivity;
import com.torverex.qmlm.common.MyApplication;

import org.junit.Test;

import java.util.List;
import java.util.Map;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Answering a join request from the system list or from a push notification. */
public class JoinRequestTest extends MessageTestBase {

    @Test
    public void approvingFromTheSystemListMakesTheApplicantAMember() {
        String union = myUnion("上海球迷会");
        fanApplies(union, "老球迷了，求通过");
        Intent toSystem = new Intent().putExtra("data", 3);
        MsgTypeActivity centre = open(MsgTypeActivity.class, toSystem);
        // The request row's txt_to_opt control is what leads from the centre to
        // MsgOnResultActivity.
        click(centre, R.id.txt_to_opt);
        MsgOnResultActivity answer = follow(centre, MsgOnResultActivity.class);
        assertEquals("热心球迷 申请加入", text(answer, R.id.tv_nick_name));
        assertEquals("老球迷了，求通过", text(answer, R.id.tv_content));

        // Agreeing must finish the answer screen, relabel the centre's row, admit the fan and
        // change the stored message's type, so each is asserted separately.
        click(answer, R.id.btn_agree);
        assertTrue(answer.isFinishing());
        assertTrue(rows(centre).contains("已通过"));
        assertTrue(isMember(fan, union));
        // messages returns the list newest first, so index 0 is the request just filed; "203" is
        // the type the stored message has after approval.
        assertEquals("203", messages("7").get(0).get("message_type"));
    }

    @Test
    public void aPushOpensTheRequestAndRefusingKeepsTheApplicantOut() {
        MainActivity started = open(MainActivity.class, null);
        // Opening MainActivity while signed in must register the user's id (me[0]) as the push
        // alias.
        assertEquals(me[0], JPushInterface.getAliasForTest());
        String union = myUnion("广州球迷会");
        fanApplies(union, "想一起看球");
        // The message id is read from the backend so that the notification payload can point at
        // the real request.
        String msgId = (String) messages("7").get(0).get("message_id");

        // The payload is the JSON the app parses from the notification; settle then lets the
        // queued work run before the screens are inspected.
        JPushInterface.openNotificationForTest(MyApplication.getInstance(), "{\"type\":\"1\",\"id\":\"" + msgId + "\"}");
        settle();
        // The notification goes through MainActivity first, and MainActivity then opens the answer
        // screen, so two follow steps are needed.
        MainActivity main = follow(started, MainActivity.class);
        MsgOnResultActivity answer = follow(main, MsgOnResultActivity.class);
        assertEquals("热心球迷 申请加入", text(answer, R.id.tv_nick_name));
        assertEquals("广州球迷会", text(answer, R.id.tv_org_name));

        click(answer, R.id.btn_refuse);
        assertTrue(answer.isFinishing());
        assertFalse(isMember(fan, union));
        // After a refusal the stored message's type is "204", in contrast to "203" after approval.
        assertEquals("204", messages("7").get(0).get("message_type"));
    }

    @Test
    public void aRequestAlreadyAnsweredIsRefusedWithTheServersMessage() {
        String union = myUnion("深圳球迷会");
        fanApplies(union, "求带");
        Map<String, Object> msg = messages("7").get(0);
        // Answers the request on the backend first, using the message id and the apply id nested
        // under system.descrip_arr; the isMember check at the end shows that this call admitted
        // the fan.
        as(me, "/appService/alliance/allianceApi/approvalAlliance", "status", "0", "message_id",
                (String) msg.get("message_id"), "apply_id", (String) ((Map<?, ?>) ((Map<?, ?>) msg.get("system")).get("descrip_arr")).get("id"));
        Bundle push = new Bundle();
        push.putString("id", (String) msg.get("message_id"));
        // Opens the answer screen the way a push does, with only the message id in the "_JPUSH"
        // bundle.
        MsgOnResultActivity answer = open(MsgOnResultActivity.class, new Intent().putExtra("_JPUSH", push));
        click(answer, R.id.btn_refuse);
        assertEquals("该申请已处理", lastToast());
        // The server's refusal is shown as a toast and the screen stays open, so the user is not
        // sent back as if the answer succeeded.
        assertFalse(answer.isFinishing());
        assertTrue(isMember(fan, union));
    }

    @SuppressWarnings("unchecked")
    private static boolean isMember(String[] who, String union) {
        // Lists the unions `who` has joined (page 1, up to 100) and compares ids through
        // String.valueOf, whatever type the backend returns them as.
        List<Map<String, Object>> mine = (List<Map<String, Object>>) data(as(who,
                "/appService/alliance/allianceApi/MyjoinAlliance", "currentPage", "1", "pageSize", "100"), "result");
        for (Map<String, Object> u : mine) if (union.equals(String.valueOf(u.get("id")))) return true;
        return false;
    }
}
