/*
 * Prepares two certified unions the fan has joined: the first has yearly dues the fan paid through
 * paid(), the second has yearly-or-half-yearly dues left unpaid. The fan then enters the app
 * through the intro slides, opens my VIP from the me tab, and the test checks both rows and that
 * the unpaid row opens that union's membership screen with its own amounts.
 */
package com.torverex.qmlm.dues;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.torverex.qmlm.R;
import com.torverex.qmlm.activity.IntroActivity;
import com.torverex.qmlm.activity.MainActivity;
import com.torverex.qmlm.activity.MyVipActivity;
import com.torverex.qmlm.activity.ScreenSlideActivity;
import com.torverex.qmlm.activity.VipActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** "my VIP" on the me tab lists the member's dues-collecting unions; a row opens its membership. */
public class MyVipTest extends DuesTestBase {

    @Test
    public void meTabListsMembershipsAndARowOpensIt() {
        // Yearly dues with no student benefit, then a paid membership of member_type "1" for the
        // fan.
        dues("2", "0");
        paid(fan, union, "1");
        String other = (String) call(me, AL + "create", "name", "上海申花球迷会", "place", "上海市上海市", "check_status", "0",
                "alliance_decription", "", "logo", "").get("data");
        backend.certifyUnion(other);
        // The second union gets different amounts, 80 and 50, so the membership screen's figures
        // can only come from it.
        call(me, AL + "edit", "alliance_id", other, "name", "上海申花球迷会", "check_status", "0", "dues_type", "3",
                "year_dues", "80", "half_dues", "50", "student_benefit", "0", "membership_privileges", "会员专属围巾");
        call(fan, AL + "fasterJoinAlliance", "alliance_id", other);

        signIn(fan[0], fan[1]);
        ScreenSlideActivity slides = follow(open(IntroActivity.class, null), ScreenSlideActivity.class);
        ViewPager pager = (ViewPager) slides.findViewById(R.id.vp_slide);
        // The pager is moved to its last page before the enter button is clicked.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        click(slides, R.id.btn_enter);
        MainActivity main = follow(slides, MainActivity.class);
        click(main, R.id.rl_me);
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_myvip).getVisibility());
        click(main, R.id.rl_myvip);
        MyVipActivity mine = follow(main, MyVipActivity.class);

        ListView lv = (ListView) mine.findViewById(R.id.lv_my_vip);
        // Exactly two rows are expected, the paid union at position 0 and the unpaid one at 1.
        assertEquals(2, lv.getAdapter().getCount());
        // The end time comes back as seconds, and day() formats it so the row's status must show
        // the same date.
        String end = (String) data(fan, "/qiumiService/member/MemberApi/myMemberPayDetail", "alliance_id", union).get("member_end_time");
        View paid = lv.getAdapter().getView(0, null, lv), unpaid = lv.getAdapter().getView(1, null, lv);
        assertEquals("北京国安球迷会", text(paid, R.id.tv_name));
        assertEquals(day(Long.parseLong(end)), text(paid, R.id.tv_status));
        assertEquals("上海申花球迷会", text(unpaid, R.id.tv_name));
        assertEquals("未开通", text(unpaid, R.id.tv_right));

        // Clicks the unpaid row, at position 1.
        lv.performItemClick(unpaid, 1, 1);
        VipActivity vip = follow(mine, VipActivity.class);
        assertEquals("上海申花球迷会会员", text(vip, R.id.tv_title_name));
        assertEquals("80元", text(vip, R.id.cb1));
        assertEquals("50元", text(vip, R.id.cb2));
        assertEquals("会员专属围巾", text(vip, R.id.tv_membership_privileges));
    }
}
