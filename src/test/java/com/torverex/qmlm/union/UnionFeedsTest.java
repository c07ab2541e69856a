/*
 * Covers a union's all-feeds screen, where the creator pins and deletes posts. It also covers a
 * league feed opened from the league's web page through its script bridge, and a signed-out
 * visitor being sent to log in before joining. Posts are seeded through backend calls and checked
 * through both the list rows and feedOf.
 */
package com.torverex.qmlm.union;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.torverex.qmlm.R;
import com.torverex.qmlm.activity.*;
import com.torverex.qmlm.common.MyApplication;
import com.torverex.qmlm.mywebview.JavascriptInterface;

import org.junit.Test;

import static org.junit.Assert.*;

/** All of a union's feeds, a league's feed from its page; and a visitor's sign-in rule. */
public class UnionFeedsTest extends UnionTestBase {

    @Test
    public void allFeedsOfAUnionArePinnedAndDeletedThere() {
        String u = union(me, "北京国安球迷会", "0");
        // The fan joins first so that their post belongs to the union.
        as(fan, AL + "fasterJoinAlliance", "alliance_id", u);
        String fans = feed(fan, u, "今晚主场必胜");
        feed(me, u, "周末一起看球");
        UnionMainActivity home = home(u);
        tap(home.findViewById(R.id.lv_union_main), R.id.rl_danamic);
        FeedForUnionActivity all = follow(home, FeedForUnionActivity.class);
        ListView lv = (ListView) all.findViewById(R.id.lv_allfeed);
        assertEquals("周末一起看球", text(row(lv, 0), R.id.txt_content));
        // Pinning the second row moves it to the top and marks the feed with status "1".
        tap(row(lv, 1), R.id.btn_opt);
        tap(popup(), R.id.item_pop_1);
        assertEquals("置顶成功", lastToast());
        assertEquals("今晚主场必胜", text(row(lv, 0), R.id.txt_content));
        assertEquals("1", feedOf(fans).get("status"));
        // Row 1 is now the creator's post. Deleting it leaves one row.
        tap(row(lv, 1), R.id.btn_opt);
        tap(popup(), R.id.item_pop_4);
        assertEquals("删除成功", lastToast());
        assertEquals(1, rows(lv));
    }

    @Test
    public void aLeaguePageOpensTheLeagueFeedToReadAndPublish() {
        // The post is filed under league "1", the league whose page is opened below.
        as(fan, FEED + "addFeed", "feedContent", "联赛首轮战报", "league_id", "1", "source", "1");
        MainActivity main = open(MainActivity.class, null);
        click(main, R.id.rl_service);
        // The league list is found by walking the focusable views for a ListView that shows the
        // league's name.
        for (View v : main.getWindow().getDecorView().getFocusables(View.FOCUS_DOWN))
            if (v instanceof ListView && visibleTexts(v).contains("城市球迷足球联赛")) tapRow((ListView) v, 0);
        WebInviteActivity page = follow(main, WebInviteActivity.class);
        // The league id comes from MyApplication.league_id, which the row tap set.
        new JavascriptInterface(page).openLeagueFeed(MyApplication.league_id); // as the page's script does
        LeagueFeedActivity league = follow(page, LeagueFeedActivity.class);
        ListView lv = (ListView) league.findViewById(R.id.lv_union_main);
        assertEquals("城市球迷足球联赛", text(lv, R.id.tv_league_name));
        assertTrue(text(lv, R.id.tv_league_time).startsWith("2026.01.01-"));
        assertEquals("联赛首轮战报", text(row(lv, 0), R.id.txt_content));

        click(league, R.id.ibt_publish);
        PublishActivity publish = follow(league, PublishActivity.class);
        ((EditText) publish.findViewById(R.id.edt_publishcontent)).setText("我们赢了");
        click(publish, R.id.activity_selectimg_send);
        assertEquals("发布成功", lastToast());
        // The new post shows at the top of the league list that is already open, without a
        // refresh.
        assertEquals("我们赢了", text(row(lv, 0), R.id.txt_content));
    }

    @Test
    public void aSignedOutVisitorSeesTheUnionButMustLogInToJoin() {
        String u = union(me, "北京国安球迷会", "0");
        // Signing out happens after the union exists, so only the viewing is done as a guest.
        MyApplication.getInstance().loginOut();
        UnionMainActivity home = home(u);
        assertTrue(shows(home, "北京国安球迷会"));
        tap(home.findViewById(R.id.lv_union_main), R.id.btn_join);
        assertEquals("登录后才能进行该操作", lastToast());
        follow(home, LoginActivity.class);
        // The join tap sends no join request for a guest.
        assertNull(backend.lastRequest("fasterJoinAlliance"));
    }
}
