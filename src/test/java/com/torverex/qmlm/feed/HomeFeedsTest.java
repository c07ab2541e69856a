/*
 * Tests the home tab's three feeds, each found as a fragment of the main screen: the follow feed,
 * the recommended feed and the fan ground. Posts and follows are made straight through the backend
 * before the home screen opens. Taps on rows and buttons are then checked against backend state
 * and against rows bound afresh. A logged-out user's follow feed is covered too.
 */
package com.torverex.qmlm.feed;

import android.view.*;
import android.widget.*;

import com.torverex.qmlm.R;
import com.torverex.qmlm.activity.*;
import com.torverex.qmlm.fragment.*;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The home tab's three feeds and what a feed row does. */
public class HomeFeedsTest extends FeedSteps {

    @Test
    public void followingSomeoneSuggestedFillsTheFollowFeed() {
        signedIn("阿森");
        post(user("13900000002", "小白"), "小白的动态");
        post(user("13900000003", "小黑"), "小黑的动态");
        MainActivity main = home();
        click(main, R.id.btn_shoueye_guanzhu);
        ShouyeAttentionFragment follow = frag(main, ShouyeAttentionFragment.class);
        // With no one followed, the follow tab shows this hint; its list becomes visible only once
        // someone is followed, as checked below.
        assertEquals("关注一些人，回这里看看有什么惊喜", text(follow.getView(), R.id.txt_info));

        click(main, R.id.btn_shouye_tuijian);
        ListView rec = list(frag(main, ShouyeRecommendFragment.class), R.id.list_view);
        assertTrue(texts(rec).containsAll(List.of("小白的动态", "小黑的动态", "小白", "小黑")));
        // The last row offers a follow button. After the tap, the followed list names 小白, and the
        // follow tab shows only that user's post.
        tap(row(rec, rows(rec) - 1), R.id.btn_guanzhu1);
        List<?> followed = (List<?>) ((Map<?, ?>) data("/appService/user/followed", me)).get("result");
        assertEquals("小白", ((Map<?, ?>) followed.get(0)).get("nick_name"));

        click(main, R.id.btn_shoueye_guanzhu);
        ListView feed = list(follow, R.id.list_view);
        assertEquals(View.VISIBLE, feed.getVisibility());
        assertEquals(List.of("小白的动态"), List.of(text(row(feed, 0), R.id.txt_content)));
    }

    @Test
    public void recommendFeedPagesByEightAndRefreshesOnTheHomeTab() {
        signedIn("阿森");
        String[] b = user("13900000002", "小白");
        for (int i = 1; i <= 10; i++) post(b, "动态" + i);
        MainActivity main = home();
        ShouyeRecommendFragment rf = frag(main, ShouyeRecommendFragment.class);
        ListView rec = list(rf, R.id.list_view);
        // Pages hold eight rows: ten posts give 8 rows at first, and onLoad asks for page 2.
        assertEquals(8, rows(rec));
        rf.onLoad();
        settle();
        assertEquals("2", backend.lastRequest("feedForSuggest").get("currentPage"));
        // Rows run newest first across pages, so the tenth row, index 9, is 动态1, the first post.
        assertEquals("动态1", text(row(rec, 9), R.id.txt_content));
        click(main, R.id.rl_shouye);
        // Tapping the home tab reloads from the first page, back to 8 rows.
        assertEquals(8, rows(rec));
    }

    @Test
    public void followFeedRowLikesCommentsAndOpensItsScreens() {
        signedIn("阿森");
        String[] b = user("13900000002", "小白");
        String union = data("/appService/alliance/allianceApi/create", b, "name", "北京球迷联盟");
        String id = post(b, "小白的动态", "orgCode", union);
        data("/appService/user/follow", me, "id", b[0]);
        MainActivity main = home();
        click(main, R.id.btn_shoueye_guanzhu);
        ListView feed = list(frag(main, ShouyeAttentionFragment.class), R.id.list_view);
        View r = row(feed, 0);
        // r is one bound row view used for every tap, while each read binds a fresh row, so the
        // counts come from the adapter's data. The first tap likes and the second unlikes, back to
        // 0.
        tap(r, R.id.txt_zan);
        assertEquals("1", text(row(feed, 0), R.id.txt_zan));
        assertEquals("1", feed(id).get("isLike"));
        tap(r, R.id.txt_zan);
        assertEquals("0", feed(id).get("likeCount"));

        // The comment popup's input is filled directly, and its send button posts the comment.
        tap(r, R.id.txt_msg);
        ((EditText) popup().findViewById(R.id.et_pop_input)).setText("好球");
        tap(popup(), R.id.btn_send_reply);
        assertEquals("评论成功", lastToast());
        assertEquals("1", feed(id).get("commentCount"));
        assertEquals("1", text(row(feed, 0), R.id.txt_msg));

        tap(r, R.id.txt_from_name);
        assertEquals(union, next(main, UnionMainActivity.class).getStringExtra("id"));
        tap(r, R.id.img_head);
        assertEquals(b[0], next(main, UserInfoActivity.class).getStringExtra("id"));
        tap(r, R.id.li_godetail);
        assertEquals(id, next(main, DynamicActivity.class).getStringExtra("id"));
    }

    @Test
    public void fanGroundRowCommentsSharesAndDeletesOnesOwnFeedAndOpensPublish() {
        signedIn("阿森");
        String mine = post(me, "我的动态");
        post(user("13900000002", "小白"), "小白的动态");
        MainActivity main = home();
        click(main, R.id.btn_shouye_group);
        ShouyeFeedGroundFragment ground = frag(main, ShouyeFeedGroundFragment.class);
        ListView lv = list(ground, R.id.lv_fans_ground);
        // The ground lists newest first, so the signed-in user's feed, posted before 小白's, is row
        // 1.
        assertEquals("我的动态", text(row(lv, 1), R.id.txt_content));
        tap(row(lv, 1), R.id.txt_msg);
        ((EditText) popup().findViewById(R.id.et_pop_input)).setText("沙发");
        tap(popup(), R.id.btn_send_reply);
        assertEquals("1", text(row(lv, 1), R.id.txt_msg));

        tap(row(lv, 1), R.id.btn_opt);
        tap(popup(), R.id.item_pop_3);
        // Picking the first share target in the dialog ends with a cancel toast.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        settle();
        assertEquals("取消了", lastToast());
        tap(row(lv, 1), R.id.btn_opt);
        tap(popup(), R.id.item_pop_4);
        assertEquals("删除成功", lastToast());
        assertNull(feed(mine));
        // Deleting leaves only 小白's feed in the list.
        assertEquals(1, rows(lv));

        withText(ground.getView(), "发布").performClick();
        next(main, PublishActivity.class);
    }

    @Test
    public void loggedOutFollowFeedAsksToLogIn() {
        MainActivity main = home();
        click(main, R.id.btn_shoueye_guanzhu);
        View follow = frag(main, ShouyeAttentionFragment.class).getView();
        // Logged out, the hint asks the user to log in, and its button opens the login screen.
        assertEquals("登录后关注一些人，回到这里看看有什么惊喜", text(follow, R.id.txt_info));
        tap(follow, R.id.btn_shouye_login);
        next(main, LoginActivity.class);
    }
}
