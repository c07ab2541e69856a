/*
 * Drives the profile screen through Robolectric against the test backend. Each test first seeds
 * users, follows, feeds and unions with backend calls, then calls back(main) and reads the me
 * tab's counts. The first test opens one's own profile from the fans count and walks its fans,
 * feed, followed and union tabs. The second reaches another user's profile from a row of the
 * followed list, then toggles following and shares it.
 */
package com.torverex.qmlm.me;

import android.view.View;
import android.widget.*;

import com.torverex.qmlm.R;
import com.torverex.qmlm.activity.*;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** User profiles (UserInfoActivity): one's own from the me tab's counts, another's from a list row. */
public class ProfileTest extends MeTestBase {

    /**
     * Every tab of the profile fills this one list, lv_per_main, so each check reads its adapter
     * after the matching tab is clicked.
     */
    private static BaseAdapter rows(UserInfoActivity p) {
        return rows(p, R.id.lv_per_main);
    }

    /**
     * Makes the user in who follow the user with the given id, through the backend's follow call.
     */
    private void follows(String[] who, String id) {
        backend.call("/appService/user/follow", as(who, "id", id));
    }

    @Test
    public void ownProfileListsFansInPagesAndItsFeedFollowedAndUnionTabs() {
        MainActivity main = meTab("13800000051", "老球迷");
        String[] star = backend.createUser("13800000052", "secret1", "球星");
        follows(me, star[0]);
        // Twelve new users, numbered 10 to 21, each follow me, so the fans list holds more than
        // its first page of 10.
        for (int i = 10; i < 22; i++) follows(backend.createUser("139000001" + i, "secret1", "粉丝" + i), me[0]);
        backend.call("/qiumiService/cms/feedApi/addFeed", as(me, "feedContent", "今晚德比"));
        String union = (String) backend.call("/appService/alliance/allianceApi/create", as(star, "name", "红魔联盟")).get("data");
        backend.call("/appService/alliance/allianceApi/fasterJoinAlliance", as(me, "alliance_id", union));
        back(main);
        assertEquals("12", text(main, R.id.txt_fans_num));

        click(main, R.id.rl_fans);
        UserInfoActivity p = follow(main, UserInfoActivity.class);
        assertEquals(View.GONE, p.findViewById(R.id.btn_atten).getVisibility());
        // The first page shows 10 of the 12 fans; onLoad asks for the next page and settle lets
        // its answer arrive, giving 10 + 2 = 12 rows.
        assertEquals(10, rows(p).getCount());
        p.onLoad(); // the list scrolled to its end
        settle();
        assertEquals(12, rows(p).getCount());

        click(p, R.id.rl_dynamic_userinof);
        assertEquals("今晚德比", text(rows(p).getView(0, null, null), R.id.txt_dynamic_content));
        click(p, R.id.rl_atten_userinfo);
        View row = rows(p).getView(0, null, null);
        assertEquals("球星", text(row, R.id.txt_memeber_name));
        // A selected btn_guanzhu marks a user already followed, here the star that me followed
        // above.
        assertTrue(row.findViewById(R.id.btn_guanzhu).isSelected());
        click(p, R.id.rl_union_userinfo);
        assertEquals("红魔联盟", text(rows(p).getView(0, null, null), R.id.txt_org_name));
        ((ListView) p.findViewById(R.id.lv_per_main)).performItemClick(null, 1, 0); // the row under the header
        // The union screen receives the same id that create returned.
        assertEquals(union, started(p, UnionMainActivity.class).getStringExtra("id"));
        click(p, R.id.rl_fans_userinfo);
        rows(p).getView(0, null, null).findViewById(R.id.btn_guanzhu).performClick(); // following a fan back
        settle();
        // Once the follow-back answer has settled, the fan's row shows as followed.
        assertTrue(rows(p).getView(0, null, null).findViewById(R.id.btn_guanzhu).isSelected());
    }

    @Test
    public void anotherUsersProfileFollowsUnfollowsAndShares() {
        MainActivity main = meTab("13800000053", "老球迷");
        String[] rival = backend.createUser("13800000054", "secret1", "老对手");
        // The tag field is comma-separated, and the profile shows each tag with a leading #, as
        // the check below expects.
        backend.call("/appService/user/update", as(rival, "city", "北京市", "desc", "国安永远争第一", "tag", "中超,C罗"));
        follows(me, rival[0]);
        back(main);
        click(main, R.id.rl_atten);
        UserInfoActivity mine = follow(main, UserInfoActivity.class);
        // Tapping the head picture in a followed row opens that user's profile on top of one's
        // own.
        rows(mine).getView(0, null, null).findViewById(R.id.img_member_head).performClick();
        UserInfoActivity p = follow(mine, UserInfoActivity.class);
        assertTrue(shown(p).containsAll(Arrays.asList("老对手", "北京市", "国安永远争第一", "#中超", "#C罗")));
        View atten = p.findViewById(R.id.btn_atten);
        assertTrue(atten.isSelected());
        // Each tap on btn_atten toggles following, and the backend agrees: the rival's fansCount
        // drops to 0 after unfollowing, and hasFollowed is 1 after following again.
        click(p, R.id.btn_atten);
        assertFalse(atten.isSelected());
        assertEquals("0", info(me, "id", rival[0]).get("fansCount"));
        click(p, R.id.btn_atten);
        assertEquals("1", info(me, "id", rival[0]).get("hasFollowed"));

        // The share SDK's answer for WeChat is set before the tap, so the share completes without
        // an app on the device.
        UMShareAPI.setAnswerForTest(SHARE_MEDIA.WEIXIN, new HashMap<String, String>());
        clickText(p, "分享");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 微信
        settle();
        assertEquals("成功了", lastToast());
    }
}
