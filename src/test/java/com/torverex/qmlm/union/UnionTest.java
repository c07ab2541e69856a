/*
 * Covers the union tab and a union's home. The tab lists the user's unions, saves a dragged order
 * through SetMyjoinAllianceIndex, and sends no order when the only union is swiped out. The tests
 * also cover the join list and its search, creating a union, the creator's feed actions,
 * publishing, the home menu, and joining and leaving an open union. Gestures are built from
 * MotionEvents, with the main looper idled between steps so that long-press and animation timers
 * can fire.
 */
package com.torverex.qmlm.union;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.torverex.qmlm.R;
import com.torverex.qmlm.activity.*;
import com.torverex.qmlm.widget.ImageBrowser;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The union tab, browsing and searching, creating a union, a union's home. */
public class UnionTest extends UnionTestBase {

    @Test
    public void tabShowsBannerMyUnionsAndSuggestionsAndKeepsADraggedOrder() throws Exception {
        String first = union(me, "北京国安球迷会", "0"), second = union(me, "申花球迷会", "0");
        // A union made by the fan appears among the suggestions, not under the user's own unions.
        String other = union(fan, "广州球迷会", "0");
        MainActivity main = launch();
        assertTrue(shows(main, "球迷联盟招募中"));
        RecyclerView mine = (RecyclerView) main.findViewById(R.id.lv_myunion);
        assertEquals(2, mine.getChildCount());
        assertTrue(visibleTexts(main.findViewById(R.id.gr_suggest_union)).contains("广州球迷会"));

        // Drags the second row above the first.
        drag(mine, mine.getChildAt(1), mine.getChildAt(0));
        // The new order is sent as comma-joined ids, with the moved union first.
        assertEquals(second + "," + first, backend.lastRequest("SetMyjoinAllianceIndex").get("alliance_index"));
        // Reading the joined list back confirms that the server stored the order.
        assertEquals(second, get(((List<?>) get(as(me, AL + "MyjoinAlliance", "pageSize", "9"), "result")).get(0), "id"));

        ((ViewGroup) ((ImageBrowser) main.findViewById(R.id.vp_banner)).getViewPager()).getChildAt(0).performClick();
        follow(main, WebChanglianActivity.class);
        ((GridView) main.findViewById(R.id.gr_suggest_union)).performItemClick(null, 0, 0);
        // The first suggestion opens the fan's union.
        assertEquals(other, follow(main, UnionMainActivity.class).getIntent().getStringExtra("id"));
    }

    @Test
    public void swipingTheOnlyUnionOutOfTheTabSendsNoOrder() throws Exception {
        union(me, "北京国安球迷会", "0");
        MainActivity main = launch();
        RecyclerView mine = (RecyclerView) main.findViewById(R.id.lv_myunion);
        View row = mine.getChildAt(0);
        long t = SystemClock.uptimeMillis();
        // The touch starts at the row's center.
        float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        mine.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // There is no long-press wait after the down event. Each move goes a fifth of the row
        // height lower, ending two row heights below the start at step 10, which makes it a swipe
        // rather than a drag.
        for (int i = 1; i <= 10; i++) {
            mine.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y + row.getHeight() * i / 5f, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        mine.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y + row.getHeight() * 2, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        settle();
        // The swipe empties the list, and with nothing left to order, no order request is sent.
        assertEquals(0, mine.getAdapter().getItemCount());
        assertNull(backend.lastRequest("SetMyjoinAllianceIndex"));
    }

    /** Long-presses `from` and moves it above `to`, as a finger drags a row. */
    private void drag(RecyclerView rv, View from, View to) {
        long t = SystemClock.uptimeMillis();
        // The end point is 5 pixels below the target's top, so the dragged row lands above it.
        float x = from.getWidth() / 2f, y = from.getTop() + from.getHeight() / 2f, end = to.getTop() + 5;
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Idling 700 ms after the down event lets the long press fire before any move.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        for (int i = 1; i <= 10; i++) {
            // Moves in ten equal steps from the start to the end point. For example, step 5 is
            // halfway.
            rv.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y + (end - y) * i / 10, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        rv.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, end, 0));
        // The long final idle lets the drop animation finish before settle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        settle();
    }

    @Test
    public void joinListShowsEveryUnionAndSearchesByName() throws Exception {
        union(me, "北京国安球迷会", "0");
        String shenhua = union(fan, "申花球迷会", "1");
        MainActivity main = launch();
        click(main, R.id.btn_opt);
        JoinUnionActivity join = follow(main, JoinUnionActivity.class);
        ListView lv = (ListView) join.findViewById(R.id.lv_join_union);
        assertTrue(visibleTexts(lv).containsAll(List.of("北京国安球迷会", "申花球迷会")));
        // The search matches part of a name: "申花" finds one union.
        search(join, R.id.et_search, "申花");
        assertEquals(1, rows(lv));
        tapRow(lv, 0);
        assertEquals(shenhua, follow(join, UnionMainActivity.class).getIntent().getStringExtra("id"));
        // An unknown name shows a toast and leaves the list empty.
        search(join, R.id.et_search, "不存在的联盟");
        assertEquals("搜索的联盟尚不存在", lastToast());
        assertEquals(0, rows(lv));
    }

    @Test
    public void createdUnionOpensItsHomeAndShowsInTheTab() throws Exception {
        MainActivity main = launch();
        click(main, R.id.btn_opt);
        JoinUnionActivity join = follow(main, JoinUnionActivity.class);
        click(join, R.id.btn_submit);
        CreatUnionActivity create = follow(join, CreatUnionActivity.class);
        type(create, R.id.et_union_name, "深圳球迷会");
        click(create, R.id.rl_city);
        wheel();
        type(create, R.id.et_slogan, "一起为深圳队加油");
        // The cb_creat box is checked before the create button.
        click(create, R.id.cb_creat);
        pickLogo(create, R.id.img_creat_logo);
        clickText(create, "创建");

        UnionMainActivity home = follow(create, UnionMainActivity.class);
        // Creating finishes the join list and opens the new union's home.
        assertTrue(join.isFinishing());
        assertTrue(shows(home, "深圳球迷会"));
        Map<String, Object> u = info(me, home.getIntent().getStringExtra("id"));
        // The stored values are the picked city, the slogan, check_status "1" and al_level "0".
        assertEquals(List.of("北京市北京市", "一起为深圳队加油", "1", "0"),
                List.of(u.get("place"), u.get("alliance_decription"), u.get("check_status"), u.get("al_level")));
        assertTrue(((String) u.get("logo_url")).startsWith("http://images.example/"));
        // A fresh MainActivity is opened to see the new union in the tab.
        MainActivity again = open(MainActivity.class, null);
        click(again, R.id.rl_union);
        assertTrue(visibleTexts(again.findViewById(R.id.lv_myunion)).contains("深圳球迷会"));
    }

    @Test
    public void homeShowsHeaderAndFeedAndTheCreatorPinsMarksAndDeletes() {
        String u = union(me, "北京国安球迷会", "0");
        // The fan joins so their post is part of the union's feed.
        as(fan, AL + "fasterJoinAlliance", "alliance_id", u);
        String fans = feed(fan, u, "今晚主场必胜"), mine = feed(me, u, "周末一起看球");
        UnionMainActivity home = home(u);
        assertTrue(shows(home, "北京国安球迷会的口号"));
        ListView lv = (ListView) home.findViewById(R.id.lv_union_main);
        assertEquals("周末一起看球", text(row(lv, 0), R.id.txt_content));

        // Row 1 is the fan's post. It is liked, and then commented on through the reply popup.
        tap(row(lv, 1), R.id.txt_zan);
        tap(row(lv, 1), R.id.txt_msg);
        ((EditText) popup().findViewById(R.id.et_pop_input)).setText("必胜！");
        tap(popup(), R.id.btn_send_reply);
        // The comment counter on the row reads "1" once the reply is sent.
        assertEquals("1", text(row(lv, 1), R.id.txt_msg));
        tap(row(lv, 1), R.id.btn_opt);
        tap(popup(), R.id.item_pop_1);
        assertEquals("置顶成功", lastToast());
        // Pinning moves the fan's post to row 0.
        assertEquals("今晚主场必胜", text(row(lv, 0), R.id.txt_content));
        tap(row(lv, 0), R.id.btn_opt);
        tap(popup(), R.id.item_pop_5);
        assertEquals("加精成功", lastToast());
        Map<?, ?> f = feedOf(fans);
        // The fan's feed reads one like, one comment, pinned status "1" and the essence mark "1".
        assertEquals(List.of("1", "1", "1", "1"), List.of(f.get("likeCount"), f.get("commentCount"), f.get("status"), f.get("is_essence")));
        // After the pin, row 1 holds the creator's own post, which is deleted.
        tap(row(lv, 1), R.id.btn_opt);
        tap(popup(), R.id.item_pop_4);
        assertEquals("删除成功", lastToast());
        assertNull(feedOf(mine));
    }

    @Test
    public void creatorPublishesToTheUnionAndUsesTheMenu() {
        String u = union(me, "北京国安球迷会", "0");
        UnionMainActivity home = home(u);
        click(home, R.id.ibt_publish);
        PublishActivity publish = follow(home, PublishActivity.class);
        ((EditText) publish.findViewById(R.id.edt_publishcontent)).setText("联盟第一条动态");
        click(publish, R.id.activity_selectimg_send);
        assertEquals("发布成功", lastToast());
        // The home list does not show the new post until onRefresh runs and settles.
        home.onRefresh();
        settle();
        assertEquals("联盟第一条动态", text(row((ListView) home.findViewById(R.id.lv_union_main), 0), R.id.txt_content));

        menu(home, "分享联盟");
        // Choosing the first share target ends in the "取消了" toast.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        settle();
        assertEquals("取消了", lastToast());
        menu(home, "发布活动");
        // The publish-event screen receives the union id in its "data" bundle.
        assertEquals(u, follow(home, PublishActivities.class).getIntent().getBundleExtra("data").getString("id"));
        menu(home, "设置联盟");
        follow(home, UnionSetActivity.class);
    }

    @Test
    public void aMemberJoinsAnOpenUnionAtOnceAndLeavesThroughTheMenu() {
        String u = union(me, "北京国安球迷会", "0");
        signIn(fan[0], fan[1]);
        UnionMainActivity home = home(u);
        // The union was made with "0", so the join succeeds at once without a request.
        tap(home.findViewById(R.id.lv_union_main), R.id.btn_join);
        assertEquals("加入成功", lastToast());
        assertEquals("1", info(fan, u).get("self_is_join"));
        // Joining leaves a type "202" system message for the creator.
        assertEquals("202", sys(me).get("message_type"));
        click(home, R.id.btn_union_opt);
        ListView opts = (ListView) popup().findViewById(R.id.lv_pop_union);
        StringBuilder entries = new StringBuilder();
        // The popup's entries are read by building each adapter view, not from the laid-out
        // children.
        for (int i = 0; i < opts.getCount(); i++)
            entries.append(visibleTexts(opts.getAdapter().getView(i, null, opts)));
        assertTrue(entries.toString(), entries.toString().contains("退出联盟"));
        home = home(u);
        menu(home, "退出联盟");
        // A member's menu has no settings entry.
        assertFalse(visibleTexts(popup()).contains("设置联盟"));
        clickText(home, "确定");
        assertEquals("退出成功", lastToast());
        assertEquals("0", info(fan, u).get("self_is_join"));
        // Leaving sets self_is_join back to "0" and sends the creator a type "205" message.
        assertEquals("205", sys(me).get("message_type"));
    }
}
