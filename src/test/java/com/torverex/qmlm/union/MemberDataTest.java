package com.torverex.qmlm.union;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.torverex.qmlm.R;
import com.torverex.qmlm.activity.ApplyJoinUnionUpdateActivity;
import com.torverex.qmlm.activity.MemberActivity;
import com.torverex.qmlm.activity.MsgTypeActivity;
import com.torverex.qmlm.activity.UnionMainActivity;

import org.junit.Test;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 6: member data: one's own (view, edit), a member's (view), an application's (approve). */
public class MemberDataTest extends UnionTestBase {

    /** A certified union that takes members by the form, and the fan's filed form; the union id. */
    String formUnion() {
        String u = union(me, "北京国安球迷会", "0");
        backend.certifyUnion(u);
        as(me, AL + "edit", "alliance_id", u, "name", "北京国安球迷会", "check_status", "2");
        as(fan, "/appService/alliance/FormAllianceApi/formApply", "alliance_id", u, "realName", "王小明", "sex", "1",
                "birthday", "1990-06-06", "location", "北京市北京市", "homeTown", "北京市北京市", "phone", "13800000082",
                "years", "2006", "countryTeam", "中国", "club", "北京国安", "starPlayer", "张稀哲", "actions", "0,2");
        return u;
    }

    String applyId(String u) {
        Map<?, ?> system = (Map<?, ?>) JoinTest.systemMessages(me).get(0).get("system");
        return (String) ((Map<?, ?>) system.get("descrip_arr")).get("id");
    }

    @Test
    public void aMemberSeesAndEditsTheirOwnData() {
        String u = formUnion();
        as(me, AL + "approvalAlliance", "apply_id", applyId(u), "status", "0", "message_id", "");
        signIn(fan[0], fan[1]);
        UnionMainActivity home = open(UnionMainActivity.class, new Intent().putExtra("id", u));
        click(home, R.id.btn_union_opt);
        pickMenu("我的资料");
        ApplyJoinUnionUpdateActivity data = follow(home, ApplyJoinUnionUpdateActivity.class);
        assertEquals("王小明", text(data, R.id.et_name));
        assertEquals("北京国安", text(data, R.id.et_club));
        type(data, R.id.et_club, "国安青年队");
        click(data, R.id.tv_title_right);
        assertEquals("修改成功！", lastToast());
        assertEquals("国安青年队", ((Map<?, ?>) as(fan, "/appService/alliance/FormAllianceApi/getSelfInfo", "alliance_id", u)
                .get("data")).get("club"));
    }

    @Test
    public void theCreatorViewsAMembersDataFromTheMemberList() {
        String u = formUnion();
        as(me, AL + "approvalAlliance", "apply_id", applyId(u), "status", "0", "message_id", "");
        UnionMainActivity home = open(UnionMainActivity.class, new Intent().putExtra("id", u));
        clickIn(home.findViewById(R.id.lv_union_main), R.id.rl_vip);
        MemberActivity members = follow(home, MemberActivity.class);
        ListView lv = (ListView) members.findViewById(R.id.lv_union_member);
        assertEquals("热心球迷", text(row(lv, 1), R.id.txt_memeber_name));
        clickIn(row(lv, 1), R.id.btn_opt);
        clickIn(popup(), R.id.item_pop_0);
        ApplyJoinUnionUpdateActivity data = follow(members, ApplyJoinUnionUpdateActivity.class);
        assertEquals("王小明", text(data, R.id.et_name));
        assertEquals("张稀哲", text(data, R.id.et_starPlayer));
    }

    @Test
    public void theCreatorApprovesAnApplicationFromTheSystemMessages() {
        String u = formUnion();
        MsgTypeActivity centre = open(MsgTypeActivity.class, new Intent().putExtra("data", 3));
        click(centre, R.id.txt_to_opt);
        ApplyJoinUnionUpdateActivity review = follow(centre, ApplyJoinUnionUpdateActivity.class);
        assertEquals("王小明", text(review, R.id.et_name));
        assertNull(backend.lastRequest("getSelfInfo"));
        click(review, R.id.btn_confirm);
        assertTrue(review.isFinishing());
        assertEquals("1", info(fan, u).get("self_is_join"));
        assertEquals("203", JoinTest.systemMessages(me).get(0).get("message_type"));
        assertEquals("206", JoinTest.systemMessages(fan).get(0).get("message_type"));
        assertEquals("王小明", ((Map<?, ?>) as(fan, "/appService/alliance/FormAllianceApi/getSelfInfo", "alliance_id", u)
                .get("data")).get("realName"));
    }
}
