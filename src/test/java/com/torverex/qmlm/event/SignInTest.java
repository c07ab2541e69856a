/*
 * Three fans sign up for an event with sign-in on, and the organiser works its sign-in list from
 * the detail. The search ke matches 阿Ken and Kevin but not 小马, so case does not count. One row is
 * marked signed in by its own button. Then select all plus the second popup item marks the rest
 * late, taking the counts from 0 and 0 to 1 signed in and 2 late, while the row already signed in
 * keeps its state.
 */
package com.torverex.qmlm.event;

import android.content.Intent;
import android.widget.ListView;

import com.torverex.qmlm.R;
import com.torverex.qmlm.activity.ActivitiesDetail;
import com.torverex.qmlm.activity.MoreSignUpActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The sign-up list, search by name, and the organiser marking sign-ins one by one and in a batch. */
public class SignInTest extends EventTestBase {

    @Test
    public void organiserSearchesAndMarksSignIns() {
        String id = publish("周末训练", "need_sign_in", "1");
        signUp(id, "13800000012", "阿Ken");
        signUp(id, "13800000013", "小马");
        signUp(id, "13800000014", "Kevin");
        signIn(owner[0], owner[1]);
        ActivitiesDetail detail = open(ActivitiesDetail.class, new Intent().putExtra("id", id));
        assertTrue(shows(detail, "已报名：3 已签到：0"));
        tap(detail, "活动签到 >");
        MoreSignUpActivity more = follow(detail, MoreSignUpActivity.class);
        assertEquals("报名:3   已签到:0   迟到:0", text(more, R.id.tv_sign_number));

        type(more, R.id.et_search, "ke");
        settle();
        assertEquals("阿Ken", visibleTexts(row(more, R.id.lv_serach_result, 0)).get(0));
        assertEquals("Kevin", visibleTexts(row(more, R.id.lv_serach_result, 1)).get(0));
        click(more, R.id.tv_cancel_serach);

        // The button on a freshly bound first row is clicked, and settle lets the change land
        // before the row is read again.
        row(more, R.id.lv_activity_user, 0).findViewById(R.id.btn_sign).performClick();
        settle();
        assertTrue(visibleTexts(row(more, R.id.lv_activity_user, 0)).contains("已签到"));

        click(more, R.id.tv_select_all);
        click(more, R.id.tv_sign_edit);
        // The batch menu is the content of the last popup window shown.
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.lv_pop_union);
        menu.performItemClick(null, 1, 1); // 迟到
        settle();
        assertEquals("报名:3   已签到:1   迟到:2", text(more, R.id.tv_sign_number));
    }
}
