/*
 * Tests three ways to join a union: a written request, the three-page member form, and the
 * creator's approval from the system messages. It then covers a member's own data, union settings,
 * and the creator's member list actions. Helpers in this file build a certified union that takes
 * the form, file the form for the fan, approve the newest request, and read a member's level.
 * After the UI steps, server state is read back through direct backend calls such as info and sys.
 * In those reads self_is_join is "0" before applying, "2" while a request waits and "1" once
 * joined.
 */
package com.torverex.qmlm.union;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.torverex.qmlm.R;
import com.torverex.qmlm.activity.*;
import com.torverex.qmlm.model.UnionEntity;

import org.junit.Test;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;

/** Joining three ways, member data, union settings, members and admins. */
public class MembershipTest extends UnionTestBase {
    /**
     * Path prefix of the member form API, used for formApply and getSelfInfo.
     */
    static final String FORM = "/appService/alliance/FormAllianceApi/";

    @Test
    public void aWrittenRequestGoesToTheCreator() {
        // A union made with "1" as the last argument takes members by the written request screen
        // that this test drives.
        union(me, "北京国安球迷会", "1");
        signIn(fan[0], fan[1]);
        JoinUnionActivity join = open(JoinUnionActivity.class, null);
        ListView lv = (ListView) join.findViewById(R.id.lv_join_union);
        tap(row(lv, 0), R.id.btn_join_union);
        ApplyJoinUnionActivity apply = follow(join, ApplyJoinUnionActivity.class);
        assertEquals("想要加入北京国安球迷会的原因", text(apply, R.id.txt_apply_name));
        // Submitting with the reason empty only shows a toast. The later submit proves the screen
        // is still open.
        clickText(apply, "提交");
        assertEquals("请填写申请信息", lastToast());
        type(apply, R.id.et_apply_join, "十年老球迷");
        clickText(apply, "提交");
        assertEquals("申请已提交，请等待审核", lastToast());
        assertTrue(apply.isFinishing());
        // Filing the request updates the join list's own row to "2" without a reload.
        assertEquals("2", ((UnionEntity) lv.getItemAtPosition(lv.getHeaderViewsCount())).getSelf_is_join());
        // The creator's newest system message is type "201" and carries the written reason as
        // descrip_arr.apply_extra.
        assertEquals("201", sys(me).get("message_type"));
        assertEquals("十年老球迷", get(get(sys(me).get("system"), "descrip_arr"), "apply_extra"));
    }

    /** A certified union taking members by the form (check_status 2). */
    String formUnion() {
        // The union is created with "0", certified, and then switched by an edit to check_status
        // "2". The name is sent again with the edit.
        String u = union(me, "北京国安球迷会", "0");
        backend.certifyUnion(u);
        as(me, AL + "edit", "alliance_id", u, "name", "北京国安球迷会", "check_status", "2");
        return u;
    }

    @Test
    public void theMemberFormChecksItsEntriesAndFilesTheRequest() throws Exception {
        String u = formUnion();
        // The second union is created later and is listed at row 0, so the form union sits at row
        // 1 of the join list.
        union(me, "申花球迷会", "0");
        signIn(fan[0], fan[1]);
        MainActivity main = launch();
        click(main, R.id.btn_opt);
        JoinUnionActivity join = follow(main, JoinUnionActivity.class);
        ListView lv = (ListView) join.findViewById(R.id.lv_join_union);
        tap(row(lv, 1), R.id.btn_join_union);
        ApplyJoinUnionFormActivity one = follow(join, ApplyJoinUnionFormActivity.class);
        type(one, R.id.et_name, "王小明");
        click(one, R.id.tv_sex);
        // Picking the male entry is what stores sex as "1" in the filed form.
        tap(one.getWindow().getDecorView(), R.id.ll_male);
        // Birth, address and hometown are each filled by opening their picker and taking the
        // wheel's value.
        for (int id : new int[]{R.id.tv_birth, R.id.tv_address, R.id.tv_hometown}) {
            click(one, id);
            wheel();
        }
        // A seven-digit phone number is rejected on page one before the email is checked.
        type(one, R.id.et_phone, "1380000");
        click(one, R.id.btn_next_1);
        assertEquals("请输入正确的手机号", lastToast());
        type(one, R.id.et_phone, "13800000082");
        // An email with nothing after "@" is rejected with its own toast.
        type(one, R.id.et_email, "wang@");
        click(one, R.id.btn_next_1);
        assertEquals("请输入正确的邮箱", lastToast());
        type(one, R.id.et_email, "wang@example.com");
        click(one, R.id.btn_next_1);

        ApplyJoinUnionForm2Activity two = follow(one, ApplyJoinUnionForm2Activity.class);
        click(two, R.id.tv_year);
        wheel();
        type(two, R.id.et_countryTeam, "中国");
        type(two, R.id.et_club, "北京国安");
        type(two, R.id.et_starPlayer, "张稀哲");
        click(two, R.id.btn_next_2);
        ApplyJoinUnionForm3Activity three = follow(two, ApplyJoinUnionForm3Activity.class);
        // Checking cb1 and cb3 is filed as actions "0,2", so box n is stored as index n-1.
        click(three, R.id.cb1);
        click(three, R.id.cb3);
        click(three, R.id.btn_confirm_3);

        // Confirming page three finishes all three form pages but leaves the join list open, so
        // its rows can be read.
        assertTrue(one.isFinishing() && two.isFinishing() && three.isFinishing());
        assertFalse(join.isFinishing());
        // Only the union applied for changes to "2". The other union stays at "0".
        assertEquals("0", ((UnionEntity) lv.getItemAtPosition(lv.getHeaderViewsCount())).getSelf_is_join());
        assertEquals("2", ((UnionEntity) lv.getItemAtPosition(lv.getHeaderViewsCount() + 1)).getSelf_is_join());
        // The form the creator receives holds the typed name, the picked sex, the club and the
        // checked actions.
        Map<?, ?> form = get(sys(me).get("system"), "formInfo");
        assertEquals(List.of("王小明", "1", "北京国安", "0,2"),
                List.of(form.get("realName"), form.get("sex"), form.get("club"), form.get("actions")));
        assertEquals("2", info(fan, u).get("self_is_join"));
    }

    /** The fan files the member form for union u. */
    void fanApplies(String u) {
        // Files the same values the UI test types, so later screens can check that club and star
        // player.
        as(fan, FORM + "formApply", "alliance_id", u, "realName", "王小明", "sex", "1", "birthday", "1990-06-06",
                "location", "北京市北京市", "homeTown", "北京市北京市", "phone", "13800000082", "years", "2006",
                "countryTeam", "中国", "club", "北京国安", "starPlayer", "张稀哲", "actions", "0,2");
    }

    void approve() {
        // Reads the apply id from the creator's newest system message, so it approves only the
        // latest request. Call it right after each application.
        as(me, AL + "approvalAlliance", "apply_id", get(get(sys(me).get("system"), "descrip_arr"), "id"), "status", "0", "message_id", "");
    }

    @Test
    public void theCreatorApprovesAnApplicationFromTheSystemMessages() {
        String u = formUnion();
        fanApplies(u);
        // The message centre is opened with data 3, and its txt_to_opt action leads to the review
        // screen.
        MsgTypeActivity centre = open(MsgTypeActivity.class, new Intent().putExtra("data", 3));
        click(centre, R.id.txt_to_opt);
        ApplyJoinUnionUpdateActivity review = follow(centre, ApplyJoinUnionUpdateActivity.class);
        assertEquals("王小明", text(review, R.id.et_name));
        // The review screen fills without any getSelfInfo request.
        assertNull(backend.lastRequest("getSelfInfo"));
        click(review, R.id.btn_confirm);
        assertTrue(review.isFinishing());
        // Confirming makes the fan a member. The creator's newest message becomes type "203" and
        // the fan's becomes type "206".
        assertEquals("1", info(fan, u).get("self_is_join"));
        assertEquals("203", sys(me).get("message_type"));
        assertEquals("206", sys(fan).get("message_type"));
    }

    @Test
    public void aMemberSeesAndEditsTheirOwnData() {
        String u = formUnion();
        fanApplies(u);
        approve();
        signIn(fan[0], fan[1]);
        UnionMainActivity home = home(u);
        menu(home, "我的资料");
        ApplyJoinUnionUpdateActivity data = follow(home, ApplyJoinUnionUpdateActivity.class);
        assertEquals("北京国安", text(data, R.id.et_club));
        // The edit is saved from the title bar's right button and read back through getSelfInfo.
        type(data, R.id.et_club, "国安青年队");
        click(data, R.id.tv_title_right);
        assertEquals("修改成功！", lastToast());
        assertEquals("国安青年队", get(as(fan, FORM + "getSelfInfo", "alliance_id", u), "club"));
    }

    @Test
    public void settingsAreSavedAndShownOnTheHome() throws Exception {
        String u = union(me, "北京国安球迷会", "0");
        backend.certifyUnion(u);
        // The union starts with tag codes "4,5". The settings screen shows them by name, as
        // "皇家马德里,巴塞罗那".
        as(me, AL + "edit", "alliance_id", u, "name", "北京国安球迷会", "check_status", "0", "alliance_tag", "4,5");
        launch();
        UnionMainActivity home = home(u);
        menu(home, "设置联盟");
        UnionSetActivity set = follow(home, UnionSetActivity.class);
        assertEquals("皇家马德里,巴塞罗那", text(set, R.id.txt_creat_union_label));
        type(set, R.id.et_union_name, "国安铁杆球迷会");
        type(set, R.id.et_slogan, "永远争第一");
        ((View) set.findViewById(R.id.txt_creat_union_city).getParent()).performClick();
        // The city is picked by clicking the row that holds the city text and taking the wheel's
        // value.
        wheel();
        click(set, R.id.rl_join_type);
        // The third join-type entry is saved as check_status "2", and the first dues entry as
        // dues_type "1".
        tap(popup(), R.id.ll_3);
        click(set, R.id.rl_dues);
        tap(popup(), R.id.ll_1);
        assertEquals(set.getString(R.string.dues_0), text(set, R.id.tv_dues));
        // The picked logo is uploaded, and the saved logo_url starts with the CDN prefix checked
        // below.
        pickLogo(set, R.id.img_creat_logo);
        clickText(set, "保存");
        assertEquals("编辑成功", lastToast());

        Map<String, Object> info = info(me, u);
        assertEquals(List.of("国安铁杆球迷会", "永远争第一", "北京市北京市", "2", "1"), List.of(info.get("name"),
                info.get("alliance_decription"), info.get("place"), info.get("check_status"), info.get("dues_type")));
        assertTrue(((String) info.get("logo_url")).startsWith("http://cdn.example/"));
        // The tag codes go out unchanged with the edit request.
        assertEquals("4,5", backend.lastRequest("allianceApi/edit").get("alliance_tag"));
        // A freshly opened home shows the new name.
        assertTrue(shows(home(u), "国安铁杆球迷会"));
    }

    @Test
    public void theCreatorSearchesFollowsPromotesViewsAndRemovesMembers() {
        String u = formUnion();
        fanApplies(u);
        approve();
        String[] li = user("13800000083", "小李");
        // A second user applies with only a name and phone, and the next approve() accepts that
        // request because it is now the newest.
        as(li, FORM + "formApply", "alliance_id", u, "realName", "李雷", "phone", "13800000083");
        approve();
        UnionMainActivity home = home(u);
        tap(home.findViewById(R.id.lv_union_main), R.id.rl_vip);
        MemberActivity members = follow(home, MemberActivity.class);
        ListView lv = (ListView) members.findViewById(R.id.lv_union_member);
        assertEquals("热心球迷", text(row(lv, 1), R.id.txt_memeber_name));
        // Following a member from their row is checked through the user info's hasFollowed flag.
        tap(row(lv, 1), R.id.btn_guanzhu);
        assertEquals("1", get(get(as(me, "/appService/user/info", "id", fan[0]), "user"), "hasFollowed"));
        // The second popup entry toggles the member's level: the first tap sets "2", the second
        // sets it back to "1".
        tap(row(lv, 1), R.id.btn_opt);
        tap(popup(), R.id.item_pop_2);
        assertEquals("设置成功", lastToast());
        assertEquals("2", level(u, fan[0]));
        tap(row(lv, 1), R.id.btn_opt);
        tap(popup(), R.id.item_pop_2);
        assertEquals("1", level(u, fan[0]));
        tap(row(lv, 1), R.id.btn_opt);
        // The first popup entry opens that member's filed form data.
        tap(popup(), R.id.item_pop_0);
        assertEquals("张稀哲", text(follow(members, ApplyJoinUnionUpdateActivity.class), R.id.et_starPlayer));

        // Searching by nickname narrows the list to the one matching member.
        search(members, R.id.et_search, "小李");
        assertEquals(1, rows(lv));
        tap(row(lv, 0), R.id.btn_opt);
        // The kick entry asks for confirmation, and the member is removed only after the "坚决踢"
        // button is clicked.
        tap(popup(), R.id.item_pop_1);
        clickText(members, "坚决踢");
        assertEquals("踢出成功", lastToast());
        assertEquals(0, rows(lv));
        // The kicked member drops out of the member list and gets a system message whose extra is
        // "takeout".
        assertNull(level(u, li[0]));
        assertEquals("takeout", sys(li).get("message_extra"));
    }

    /**
     * Scans the first 50 members of the union and returns the given user's level, or null if they
     * are not listed.
     */
    String level(String u, String uid) {
        for (Object m : (List<?>) get(as(me, AL + "getAllmemberList", "alliance_id", u, "pageSize", "50"), "result"))
            if (uid.equals(get(m, "user_id"))) return get(m, "level");
        return null;
    }
}
