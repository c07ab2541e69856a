/*
 * Tests the unread badge on MainActivity and the four tabs of MsgTypeActivity. Each test has the
 * fan comment on, like, or sign up to something of the signed-in user's, or apply to join their
 * union, so that messages exist. It then opens the screens and reads their texts through rows and
 * visibleTexts. Rows are tapped, or their listeners called directly, and each test asserts which
 * activity and id the app started. The other cases cover a message about a deleted feed, an
 * expired session, a long-press delete and loading a second page on scroll.
 */
package com.torverex.qmlm.message;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.torverex.qmlm.R;
import com.torverex.qmlm.activity.ActivitiesDetail;
import com.torverex.qmlm.activity.DynamicActivity;
import com.torverex.qmlm.activity.MainActivity;
import com.torverex.qmlm.activity.MsgTypeActivity;
import com.torverex.qmlm.common.MyApplication;

import org.junit.Test;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The unread badge and the message centre's four lists, with paging and deleting. */
public class MessageCentreTest extends MessageTestBase {

    @Test
    public void badgeCountsNewMessagesAndDropsOnceTheyAreRead() {
        String feed = myFeed("今晚的比赛太精彩了");
        fanComments(feed, "同感！");
        fanLikes(feed);
        MainActivity main = open(MainActivity.class, null);
        assertEquals(View.VISIBLE, main.findViewById(R.id.img_unreadnum).getVisibility());
        // One comment plus one like gives a badge of "2".
        assertEquals("2", text(main, R.id.img_unreadnum));
        click(main, R.id.rl_me);
        // The Me tab's button repeats the same count.
        assertEquals("2", text(main, R.id.btn_unreadmsg));

        click(main, R.id.rl_mymsg);
        MsgTypeActivity centre = follow(main, MsgTypeActivity.class);
        assertTrue(rows(centre).contains("同感！"));
        // tv_tab_1 switches to the list that holds the like.
        click(centre, R.id.tv_tab_1);
        assertTrue(rows(centre).contains("赞了你的动态"));

        // Reopening MainActivity after both lists were viewed must hide the badge, so viewing a
        // list marks its messages read.
        main = open(MainActivity.class, null);
        assertEquals(View.GONE, main.findViewById(R.id.img_unreadnum).getVisibility());
    }

    @Test
    public void eachListShowsItsMessagesAndARowOpensWhatItRefersTo() {
        String feed = myFeed("周末约球");
        fanComments(feed, "算我一个");
        fanLikes(feed);
        String union = myUnion("北京球迷会");
        String event = myEventTheFanSignsUpTo(union, "周六友谊赛");
        fanApplies(union, "我想加入");
        MsgTypeActivity centre = open(MsgTypeActivity.class, null);
        // The first tab shows the comment row: the fan's nickname, the comment and the feed it was
        // made on.
        assertTrue(rows(centre).containsAll(java.util.Arrays.asList("热心球迷", "算我一个", "周末约球")));
        tapRow(centre, 0);
        Intent detail = shadowOf(centre).getNextStartedActivity();
        assertEquals(DynamicActivity.class.getName(), detail.getComponent().getClassName());
        // Tapping a comment row opens the feed in DynamicActivity, with the feed id in the "id"
        // extra.
        assertEquals(feed, detail.getStringExtra("id"));

        click(centre, R.id.tv_tab_1);
        assertTrue(rows(centre).containsAll(java.util.Arrays.asList("赞了你的动态", "周末约球")));
        tapRow(centre, 0);
        // A like row opens the same feed.
        assertEquals(feed, shadowOf(centre).getNextStartedActivity().getStringExtra("id"));

        click(centre, R.id.tv_tab_2);
        assertTrue(rows(centre).contains("热心球迷 报名了你发布的活动周六友谊赛"));
        tapRow(centre, 0);
        detail = shadowOf(centre).getNextStartedActivity();
        assertEquals(ActivitiesDetail.class.getName(), detail.getComponent().getClassName());
        // An event sign-up row opens ActivitiesDetail, with the event id in "id".
        assertEquals(event, detail.getStringExtra("id"));

        click(centre, R.id.tv_tab_3);
        // The join request row names the union and offers its action text.
        assertTrue(rows(centre).containsAll(java.util.Arrays.asList("申请加入北京球迷会", "去处理")));
    }

    @Test
    public void aMessageAboutADeletedFeedSaysSoAndOpensNothing() {
        String feed = myFeed("临时动态");
        fanComments(feed, "沙发");
        // The feed is deleted before the centre opens, so the row must show a deleted notice and
        // tapping it must start nothing.
        as(me, "/qiumiService/cms/feedApi/delFeed", "feedId", feed);
        MsgTypeActivity centre = open(MsgTypeActivity.class, null);
        assertTrue(rows(centre).containsAll(java.util.Arrays.asList("热心球迷", "该动态已删除")));
        tapRow(centre, 0);
        assertNull(shadowOf(centre).getNextStartedActivity());
    }

    @Test
    public void anExpiredSessionHidesTheBadgeAndSignsOut() {
        fanComments(myFeed("赛后总结"), "辛苦了");
        // Signs in with a token the backend does not accept; opening MainActivity must then hide
        // the badge, sign the user out and show the login prompt on the Me tab.
        signIn(me[0], "expired-token");
        MainActivity main = open(MainActivity.class, null);
        assertEquals(View.GONE, main.findViewById(R.id.img_unreadnum).getVisibility());
        assertFalse(MyApplication.getInstance().isLogin());
        click(main, R.id.rl_me);
        assertTrue(visibleTexts(main.getWindow().getDecorView()).contains("登录 / 注册"));
    }

    @Test
    public void longPressDeletesAMessage() {
        String feed = myFeed("新球衣到了");
        fanComments(feed, "好看");
        fanComments(feed, "在哪买的");
        MsgTypeActivity centre = open(MsgTypeActivity.class, null);
        ListView lv = list(centre);
        int pos = lv.getHeaderViewsCount(); // the newest: "在哪买的"
        // Calls the long-click listener directly at the first row after the headers; btn_ok then
        // confirms the delete dialog.
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, pos, lv.getItemIdAtPosition(pos));
        click(centre, R.id.btn_ok);
        assertFalse(rows(centre).contains("在哪买的"));
        assertTrue(rows(centre).contains("好看"));
        // The backend's list "5" keeps one message, so the delete reached the server and not only
        // the adapter.
        assertEquals(1, messages("5").size());
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() {
        String feed = myFeed("转会传闻");
        for (int i = 1; i <= 12; i++) fanComments(feed, "评论" + i);
        MsgTypeActivity centre = open(MsgTypeActivity.class, null);
        ListView lv = list(centre);
        // 12 comments but only 10 rows (adapter count less header and footer), so one page holds
        // 10.
        assertEquals(10, lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount());
        lv.setSelection(lv.getCount() - 2); // the last row, the footer below it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the list lays out its last rows
        ((AbsListView.OnScrollListener) lv).onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        settle();
        // After the load all 12 rows are shown, and the last list request asked for page "2".
        assertEquals(12, lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount());
        assertEquals("2", backend.lastRequest("RecvList").get("currentPage"));
    }
}
