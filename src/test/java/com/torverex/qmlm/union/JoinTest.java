package com.torverex.qmlm.union;

import android.content.Intent;
import android.widget.ListView;

import com.torverex.qmlm.R;
import com.torverex.qmlm.activity.ApplyJoinUnionActivity;
import com.torverex.qmlm.activity.ApplyJoinUnionForm2Activity;
import com.torverex.qmlm.activity.ApplyJoinUnionForm3Activity;
import com.torverex.qmlm.activity.ApplyJoinUnionFormActivity;
import com.torverex.qmlm.activity.JoinUnionActivity;
import com.torverex.qmlm.activity.MainActivity;
import com.torverex.qmlm.activity.UnionMainActivity;
import com.torverex.qmlm.model.UnionEntity;

import org.junit.Test;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 5: joining at once, by a written request, or by the three-page member form. */
public class JoinTest extends UnionTestBase {

    @Test
    public void anOpenUnionIsJoinedAtOnceFromItsHome() {
        String u = union(me, "北京国安球迷会", "0");
        signIn(fan[0], fan[1]);
        UnionMainActivity home = open(UnionMainActivity.class, new Intent().putExtra("id", u));
        clickIn(home.findViewById(R.id.lv_union_main), R.id.btn_join);
        assertEquals("加入成功", lastToast());
        assertEquals("1", info(fan, u).get("self_is_join"));
        assertEquals("202", systemMessages(me).get(0).get("message_type"));
    }

    @Test
    public void aWrittenRequestGoesToTheCreator() {
        String u = union(me, "北京国安球迷会", "1");
        signIn(fan[0], fan[1]);
        JoinUnionActivity join = open(JoinUnionActivity.class, null);
        ListView lv = (ListView) join.findViewById(R.id.lv_join_union);
        clickIn(row(lv, 0), R.id.btn_join_union);
        ApplyJoinUnionActivity apply = follow(join, ApplyJoinUnionActivity.class);
        assertEquals("想要加入北京国安球迷会的原因", text(apply, R.id.txt_apply_name));
        clickText(apply.getWindow().getDecorView(), "提交");
        assertEquals("请填写申请信息", lastToast());
        type(apply, R.id.et_apply_join, "十年老球迷");
        clickText(apply.getWindow().getDecorView(), "提交");
        assertEquals("申请已提交，请等待审核", lastToast());
        assertTrue(apply.isFinishing());
        assertEquals("2", ((UnionEntity) lv.getItemAtPosition(lv.getHeaderViewsCount())).getSelf_is_join());
        Map<?, ?> msg = systemMessages(me).get(0);
        assertEquals("201", msg.get("message_type"));
        assertEquals("十年老球迷", ((Map<?, ?>) ((Map<?, ?>) msg.get("system")).get("descrip_arr")).get("apply_extra"));
    }

    @Test
    public void theMemberFormChecksItsEntriesAndFilesTheRequest() throws Exception {
        String u = union(me, "北京国安球迷会", "0");
        backend.certifyUnion(u);
        as(me, AL + "edit", "alliance_id", u, "name", "北京国安球迷会", "check_status", "2");
        union(me, "申花球迷会", "0");
        signIn(fan[0], fan[1]);
        MainActivity main = launch();
        click(main, R.id.btn_opt);
        JoinUnionActivity join = follow(main, JoinUnionActivity.class);
        ListView lv = (ListView) join.findViewById(R.id.lv_join_union);
        clickIn(row(lv, 1), R.id.btn_join_union);
        ApplyJoinUnionFormActivity one = follow(join, ApplyJoinUnionFormActivity.class);
        type(one, R.id.et_name, "王小明");
        click(one, R.id.tv_sex);
        clickIn(one.getWindow().getDecorView(), R.id.ll_male);
        for (int id : new int[]{R.id.tv_birth, R.id.tv_address, R.id.tv_hometown}) {
            click(one, id);
            confirmWheel();
        }
        assertEquals("13800000082", text(one, R.id.et_phone));
        type(one, R.id.et_phone, "1380000");
        click(one, R.id.btn_next_1);
        assertEquals("请输入正确的手机号", lastToast());
        type(one, R.id.et_phone, "13800000082");
        type(one, R.id.et_email, "wang@");
        click(one, R.id.btn_next_1);
        assertEquals("请输入正确的邮箱", lastToast());
        assertNull(shadowOf(one).getNextStartedActivity());
        type(one, R.id.et_email, "wang@example.com");
        click(one, R.id.btn_next_1);

        ApplyJoinUnionForm2Activity two = follow(one, ApplyJoinUnionForm2Activity.class);
        click(two, R.id.tv_year);
        confirmWheel();
        type(two, R.id.et_countryTeam, "中国");
        type(two, R.id.et_club, "北京国安");
        type(two, R.id.et_starPlayer, "张稀哲");
        click(two, R.id.btn_next_2);
        ApplyJoinUnionForm3Activity three = follow(two, ApplyJoinUnionForm3Activity.class);
        click(three, R.id.cb1);
        click(three, R.id.cb3);
        click(three, R.id.btn_confirm_3);

        assertTrue(one.isFinishing() && two.isFinishing() && three.isFinishing());
        assertFalse(join.isFinishing());
        assertEquals("2", ((UnionEntity) lv.getItemAtPosition(lv.getHeaderViewsCount() + 1)).getSelf_is_join());
        assertEquals("0", ((UnionEntity) lv.getItemAtPosition(lv.getHeaderViewsCount())).getSelf_is_join());
        Map<?, ?> form = (Map<?, ?>) ((Map<?, ?>) systemMessages(me).get(0).get("system")).get("formInfo");
        assertEquals("王小明", form.get("realName"));
        assertEquals("1", form.get("sex"));
        assertEquals("北京国安", form.get("club"));
        assertEquals("0,2", form.get("actions"));
        assertEquals("2", info(fan, u).get("self_is_join"));
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> systemMessages(String[] who) {
        return (List<Map<String, Object>>) ((Map<?, ?>) as(who, "/apiService/message/messageApi/RecvList", "message_index", "7",
                "currentPage", "1", "pageSize", "20").get("data")).get("result");
    }
}
