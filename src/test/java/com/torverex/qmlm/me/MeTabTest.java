/*
 * Checks the me tab built from a registered user's stored profile: header texts, age, the first
 * tag_num tags and a hidden membership row. It then checks that each row starts the right screen
 * with the right extras. Most rows are checked only by the intent they start; the invite and
 * advise screens are opened to check their page and the feedback request.
 */
package com.torverex.qmlm.me;

import android.view.View;
import android.webkit.WebView;

import com.torverex.qmlm.R;
import com.torverex.qmlm.activity.*;
import com.torverex.qmlm.common.MyApplication;

import org.junit.Test;

import java.time.*;
import java.util.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The me tab: the signed-in user's header from user/info and where each row leads. */
public class MeTabTest extends MeTestBase {

    @Test
    public void meTabShowsTheStoredProfileAndItsRowsLeadOn() {
        // Profile fields go through user/update; tag is comma-separated and tag_num limits how
        // many tags show.
        MainActivity main = meTab("13800000011", "老球迷", "city", "上海市", "desc", "逢赛必看", "gender", "1",
                "birth", "645451200", "avatar", "http://images.example/a.jpg", "tag", "中超,梅西,曼联", "tag_num", "2");
        List<String> texts = shown(main);
        assertTrue(texts.containsAll(Arrays.asList("老球迷", "上海市", "逢赛必看", "#中超", "#梅西")));
        assertFalse(texts.contains("#曼联")); // only the first tag_num tags
        // The expected age is whole years from 1990-06-15 to today, so the check holds on any
        // date.
        assertEquals(String.valueOf(Period.between(LocalDate.of(1990, 6, 15), LocalDate.now()).getYears()), text(main, R.id.txt_age));
        // The tag count is also kept in a static field on MyApplication.
        assertEquals("2", MyApplication.TAG_NUMBER);
        assertEquals(View.GONE, main.findViewById(R.id.rl_myvip).getVisibility()); // a member of no union

        click(main, R.id.img_head);
        assertEquals("http://images.example/a.jpg", started(main, PhotoActivity.class).getStringArrayListExtra("pics").get(0));
        click(main, R.id.img_edit);
        // The edit screen receives the tag count as an int extra; the fans row opens the user
        // screen at index 2.
        assertEquals(2, started(main, EditPerInfoActivity.class).getIntExtra("iTag_num", 0));
        click(main, R.id.rl_fans);
        assertEquals(2, started(main, UserInfoActivity.class).getIntExtra("index", 0));
        // Each pair is a row id and the screen its click must start, checked in order.
        Object[][] leads = {{R.id.rl_addfriend, AddFriendActivity.class}, {R.id.rl_mymsg, MsgTypeActivity.class},
                {R.id.txt_setting, SettingActivity.class}, {R.id.rl_fansground, FansGroundActivity.class},
                {R.id.rl_myorder, OrderListActivity.class}};
        for (Object[] row : leads) {
            click(main, (Integer) row[0]);
            started(main, (Class<?>) row[1]);
        }

        click(main, R.id.rl_askfriend);
        WebInviteActivity invite = follow(main, WebInviteActivity.class);
        assertEquals("邀请好友", text(invite, R.id.tv_title_name));
        // The invite page URL ends with the user's id as its last parameter value.
        assertTrue(shadowOf((WebView) invite.findViewById(R.id.wb_invite)).getLastLoadedUrl().endsWith("=" + me[0]));

        click(main, R.id.rl_agent);
        AdviseActivity advise = follow(main, AdviseActivity.class);
        type(advise, R.id.et_advise, "想在杭州做代理");
        click(advise, R.id.btn_submit);
        assertEquals("提交成功，感谢你的反馈", lastToast());
        // The advice text is sent as content in the feedBack request.
        assertEquals("想在杭州做代理", backend.lastRequest("user/userApi/feedBack").get("content"));
    }
}
