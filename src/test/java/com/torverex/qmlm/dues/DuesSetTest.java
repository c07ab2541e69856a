/*
 * Drives the union settings screen through the dues picker popup into the yearly and the
 * half-yearly dues editors, then checks what each editor hands back to the settings screen and,
 * for the yearly case, what the backend stored after saving. Both tests start from settings(),
 * which signs in as the creator of the certified union set up in DuesTestBase.
 */
package com.torverex.qmlm.dues;

import android.view.View;

import com.torverex.qmlm.R;
import com.torverex.qmlm.activity.DuesHalfSetActivity;
import com.torverex.qmlm.activity.DuesYearSetActivity;
import com.torverex.qmlm.activity.UnionSetActivity;

import org.junit.Test;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The creator of a certified union sets its dues in the settings; they are saved with the union. */
public class DuesSetTest extends DuesTestBase {

    @Test
    public void yearlyDuesWithStudentBenefitComeBackAndAreSaved() {
        UnionSetActivity set = settings();
        click(set, R.id.rl_dues);
        clickIn(popup(), R.id.ll_2); // 按年收费
        assertEquals("按年收费", text(set, R.id.tv_dues));
        click(set, R.id.rl_dues_set);
        DuesYearSetActivity year = follow(set, DuesYearSetActivity.class);
        // The student amount row starts hidden, so the test clicks the toggle at iv_open_stu
        // before typing the student amount.
        assertEquals(View.GONE, year.findViewById(R.id.ll_stu).getVisibility());
        click(year, R.id.iv_open_stu);
        type(year, R.id.et_year, "100");
        type(year, R.id.et_stu, "50");
        type(year, R.id.et_description, "主场观赛票优先购买");
        click(year, R.id.tv_title_right);
        // Saving finishes the editor, and back on the settings screen the dues list row becomes
        // visible.
        assertTrue(year.isFinishing());
        assertEquals(View.VISIBLE, set.findViewById(R.id.rl_dues_list).getVisibility());

        // Reopening the editor shows that the settings screen keeps the typed amounts and passes
        // them back in, rather than starting empty.
        click(set, R.id.rl_dues_set); // the amounts just set come back
        DuesYearSetActivity again = follow(set, DuesYearSetActivity.class);
        assertEquals("100", text(again, R.id.et_year));
        assertEquals("50", text(again, R.id.et_stu));
        click(again, R.id.tv_title_back);

        // The save handler is called directly with a null view, and settle lets the backend reply
        // arrive so the success toast is the last one.
        set.onSaveEditUnion(null);
        settle();
        assertEquals("编辑成功", lastToast());
        Map<?, ?> u = (Map<?, ?>) data(me, AL + "getOneAlliance", "alliance_id", union).get("alliance_info");
        // The yearly choice is stored as dues_type "2", and student_benefit becomes "1" because
        // the toggle was switched on.
        assertEquals("2", u.get("dues_type"));
        assertEquals("100", u.get("year_dues"));
        assertEquals("1", u.get("student_benefit"));
        assertEquals("50", u.get("student_year_dues"));
        assertEquals("主场观赛票优先购买", u.get("membership_privileges"));
    }

    @Test
    public void halfYearlyDuesNeedEveryAmount() {
        UnionSetActivity set = settings();
        click(set, R.id.rl_dues);
        clickIn(popup(), R.id.ll_3); // 按年或半年收费
        click(set, R.id.rl_dues_set);
        DuesHalfSetActivity half = follow(set, DuesHalfSetActivity.class);
        type(half, R.id.et_year, "100");
        click(half, R.id.tv_title_right);
        // The editor checks privileges before the half-year amount: the year amount is filled but
        // the other two are empty, so the privileges message comes first and the half-year message
        // comes only after privileges are typed.
        assertEquals("请填写成员权益", lastToast());
        type(half, R.id.et_description, "主场观赛票优先购买");
        click(half, R.id.tv_title_right);
        assertEquals("请填写半年会费", lastToast());
        assertFalse(half.isFinishing());
        // A refused save never sends an edit request.
        assertNull(backend.lastRequest("allianceApi/edit"));
    }
}
