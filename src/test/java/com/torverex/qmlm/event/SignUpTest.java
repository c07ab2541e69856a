/*
 * A fan signs up for a free event and then cancels. One tap on the join button signs up, flips its
 * label, shows one signed-up person and gives the owner one unread event message. A second tap
 * asks for a confirm, after which the button resets and the sign-up list is empty.
 */
package com.torverex.qmlm.event;

import android.content.Intent;

import com.torverex.qmlm.R;
import com.torverex.qmlm.activity.ActivitiesDetail;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Sign up for a free event with the join button, then cancel after the confirm. */
public class SignUpTest extends EventTestBase {

    @Test
    public void fanSignsUpThenCancels() {
        String id = publish("周末观赛");
        signIn(fan[0], fan[1]);
        ActivitiesDetail detail = open(ActivitiesDetail.class, new Intent().putExtra("id", id));
        assertEquals("我要报名", text(detail, R.id.btn_join));

        click(detail, R.id.btn_join);
        assertEquals("取消报名", text(detail, R.id.btn_join));
        assertTrue(shows(detail, "报名人员(已报1人)"));
        assertEquals("1", call("/apiService/message/messageApi/GetUnreadNum", owner).get("unread_activity"));

        click(detail, R.id.btn_join);
        tap(detail, "确定");
        assertEquals("我要报名", text(detail, R.id.btn_join));
        assertEquals("0", call(A + "signList", fan, "activity_id", id).get("totalNum"));
    }
}
