/*
 * Tests the union's dues payer lists with their counts, and the renewal reminder setting, both
 * reached from the union's settings screen. Helpers shared with the other dues tests set up the
 * dues and the payments. The assertions compare the list headers and rows with results read back
 * from the backend.
 */
package com.torverex.qmlm.dues;

import android.view.View;
import android.widget.ListView;

import com.torverex.qmlm.R;
import com.torverex.qmlm.activity.DuesScottareActivity;
import com.torverex.qmlm.activity.RenewReminActivity;
import com.torverex.qmlm.activity.UnionSetActivity;
import com.torverex.qmlm.common.MyApplication;

import org.junit.Test;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The payer lists with their counts, and the renewal reminder, from the union's settings. */
public class DuesListTest extends DuesTestBase {

    /**
     * The payer lists are reached through the settings screen's dues-list row.
     */
    DuesScottareActivity payers() {
        UnionSetActivity set = settings();
        click(set, R.id.rl_dues_list);
        return follow(set, DuesScottareActivity.class);
    }

    /**
     * Builds a row view straight from the adapter; positions are offset by the header count, so
     * with one refresh header, row 0 is adapter position 1.
     */
    static String row(View list, int i, int id) {
        ListView lv = (ListView) list;
        return text(lv.getAdapter().getView(i + lv.getHeaderViewsCount(), null, lv), id);
    }

    @Test
    public void paidAndUnpaidMembersWithTheirCounts() {
        dues("2", "0");
        String[] late = backend.createUser("13800000093", "secret1", "迟到的球迷");
        call(late, AL + "fasterJoinAlliance", "alliance_id", union);
        paid(fan, union, "1");
        // The expected date is derived from the end time the backend reports, the same value the
        // list row shows.
        long end = Long.parseLong((String) data(fan, "/qiumiService/member/MemberApi/myMemberPayDetail",
                "alliance_id", union).get("member_end_time"));

        DuesScottareActivity list = payers();
        // The counts sit in the tab labels: one member has paid and two have not.
        assertEquals("已经缴纳（1）", text(list, R.id.btn_already));
        assertEquals("尚未缴纳（2）", text(list, R.id.btn_not));
        View paid = list.findViewById(R.id.lv_already_list), unpaid = list.findViewById(R.id.lv_not_list);
        assertEquals(1, ((ListView) paid).getAdapter().getCount() - 2); // less the refresh header and footer
        assertEquals("热心球迷", row(paid, 0, R.id.txt_name));
        assertEquals(day(end), row(paid, 0, R.id.tv_status));
        assertEquals("盟主老王", row(unpaid, 0, R.id.txt_name));
        // Unpaid rows are expected in this order, with the union's leader before the late joiner.
        assertEquals("迟到的球迷", row(unpaid, 1, R.id.txt_name));
        assertEquals("", row(unpaid, 1, R.id.tv_status)); // never paid
    }

    @Test
    public void renewalReminderShowsTheChoiceAndSavesANewOne() {
        dues("2", "0");
        DuesScottareActivity list = payers();
        click(list, R.id.tv_title_right); // 续费提醒
        RenewReminActivity remind = follow(list, RenewReminActivity.class);
        assertEquals(View.VISIBLE, remind.findViewById(R.id.iv_0).getVisibility()); // 不提醒 until set
        // Choosing rl_3 saves the choice and finishes the screen.
        click(remind, R.id.rl_3);
        assertTrue(remind.isFinishing());
        Map<String, Object> r = data(me, "/qiumiService/alliance/AllianceApi/reminderSetting", "alliance_id", union);
        // The backend now holds "3", matching the rl_3 row.
        assertEquals("3", ((Map<?, ?>) r.get("result")).get("expiration_reminder"));

        RenewReminActivity again = open(RenewReminActivity.class, null); // reads the union from MyApplication.ALLIANCE_ID
        assertEquals(union, MyApplication.ALLIANCE_ID);
        // The reopened screen marks the saved choice and hides the default mark.
        assertEquals(View.VISIBLE, again.findViewById(R.id.iv_3).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.iv_0).getVisibility());
    }
}
