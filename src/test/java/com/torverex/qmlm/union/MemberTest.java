package com.torverex.qmlm.union;

import android.content.Intent;
import android.widget.ListView;

import com.torverex.qmlm.R;
import com.torverex.qmlm.activity.MemberActivity;
import com.torverex.qmlm.activity.UnionMainActivity;

import org.junit.Test;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;

/** Job 8: the member list: search, follow, and for the creator set/cancel an admin and remove a member. */
public class MemberTest extends UnionTestBase {

    @Test
    public void creatorSearchesFollowsPromotesAndRemovesMembers() {
        String u = union(me, "北京国安球迷会", "0");
        String[] li = user("13800000083", "小李");
        as(fan, AL + "fasterJoinAlliance", "alliance_id", u);
        as(li, AL + "fasterJoinAlliance", "alliance_id", u);
        UnionMainActivity home = open(UnionMainActivity.class, new Intent().putExtra("id", u));
        clickIn(home.findViewById(R.id.lv_union_main), R.id.rl_vip);
        MemberActivity members = follow(home, MemberActivity.class);
        ListView lv = (ListView) members.findViewById(R.id.lv_union_member);
        assertEquals("盟主老王", text(row(lv, 0), R.id.txt_memeber_name));
        assertEquals("热心球迷", text(row(lv, 1), R.id.txt_memeber_name));

        clickIn(row(lv, 1), R.id.btn_guanzhu);
        assertEquals("1", ((Map<?, ?>) ((Map<?, ?>) as(me, "/appService/user/info", "id", fan[0]).get("data")).get("user")).get("hasFollowed"));
        clickIn(row(lv, 1), R.id.btn_opt);
        clickIn(popup(), R.id.item_pop_2);
        assertEquals("设置成功", lastToast());
        assertEquals("2", level(u, fan[0]));
        clickIn(row(lv, 1), R.id.btn_opt);
        assertEquals("取消管理员", text(popup(), R.id.item_pop_2));
        clickIn(popup(), R.id.item_pop_2);
        assertEquals("1", level(u, fan[0]));

        search(members, R.id.et_search, "小李");
        assertEquals(1, lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount());
        clickIn(row(lv, 0), R.id.btn_opt);
        clickIn(popup(), R.id.item_pop_1);
        confirmTip(members);
        assertEquals("踢出成功", lastToast());
        assertEquals(0, lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount());
        assertEquals(null, level(u, li[0]));
        assertEquals("takeout", JoinTest.systemMessages(li).get(0).get("message_extra"));
    }

    String level(String u, String uid) {
        for (Object m : (List<?>) ((Map<?, ?>) as(me, AL + "getAllmemberList", "alliance_id", u, "currentPage", "1",
                "pageSize", "50").get("data")).get("result"))
            if (uid.equals(((Map<?, ?>) m).get("user_id"))) return (String) ((Map<?, ?>) m).get("level");
        return null;
    }
}
