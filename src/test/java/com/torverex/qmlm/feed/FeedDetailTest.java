/*
 * Tests a feed's detail screen, reached from the first row of the home tab's recommended feed.
 * feedByB sets up the shared scene: the signed-in user 阿森 is registered, b posts, and c likes and
 * comments once, so the detail opens with one like, one liker and one comment. The tests then
 * comment, reply, like a comment, delete one's own reply, open the likers list and delete one's
 * own feed, each checked both on screen and in the backend.
 */
package com.torverex.qmlm.feed;

import android.content.Intent;
import android.view.*;
import android.widget.*;

import com.torverex.qmlm.R;
import com.torverex.qmlm.activity.*;
import com.torverex.qmlm.fragment.*;

import org.junit.Test;

import java.util.*;

import static org.junit.Assert.*;

/** A feed's detail: its comments, replies, likes and likers. */
public class FeedDetailTest extends FeedSteps {
    static final String COMMENT = "/qiumiService/comment/commentApi/";
    /**
     * Poster and commenter, set by feedByB; c's id is checked again on the likers screen.
     */
    String[] b, c;

    /** Opens the detail of the first recommended feed, as a tap on its row does. */
    DynamicActivity detail() {
        MainActivity main = home();
        tap(row(list(frag(main, ShouyeRecommendFragment.class), R.id.list_view), 0), R.id.li_godetail);
        return follow(main, DynamicActivity.class);
    }

    String feedByB(String... kv) {
        signedIn("阿森");
        b = user("13900000002", "小白");
        c = user("13900000003", "小黑");
        String id = post(b, "小白的动态", kv);
        data("/qiumiService/like/likeApi/Toggle", c, "like_type", "2", "like_object_id", id);
        data(COMMENT + "create", c, "comment_type", "2", "comment_object_id", id, "reply_type", "0", "comment_content", "小黑说好");
        return id;
    }

    /**
     * The feed's comments as the signed-in user reads them from the backend, in the same order as
     * the detail's rows. The index checks below rely on that order.
     */
    List<?> comments(String id) {
        return (List<?>) ((Map<?, ?>) data(COMMENT + "CommentList", me, "comment_object_id", id)).get("comment_list");
    }

    @Test
    public void detailTakesCommentsRepliesAndLikesAndDeletesOnesOwnComment() {
        // The union is made by a fourth user, so the feed carries its id in orgCode, and tapping
        // the poster name later opens that union.
        String union = data("/appService/alliance/allianceApi/create", user("13900000004", "老王"), "name", "北京球迷联盟");
        String id = feedByB("orgCode", union);
        DynamicActivity d = detail();
        ListView lv = list(d, R.id.lv_dynamic);
        View head = head(lv);
        assertEquals("小白的动态", text(head, R.id.txt_content));
        assertEquals("1赞", text(head, R.id.txt_zan_count));
        assertEquals(1, ((GridView) head.findViewById(R.id.gr_heads)).getAdapter().getCount());
        assertEquals("小黑说好", text(row(lv, 0), R.id.txt_content));

        type(d, R.id.et_feed_msg, "我也觉得");
        click(d, R.id.btn_send_reply);
        assertEquals("评论成功", lastToast());
        assertEquals(2, rows(lv));
        // The newest comment sits on top, so c's comment is now row 1. Tapping it turns the input
        // into a reply to c, and the reply lands in row 0.
        tapRow(lv, 1);
        assertEquals("回复小黑", ((TextView) d.findViewById(R.id.et_feed_msg)).getHint().toString());
        type(d, R.id.et_feed_msg, "谢谢");
        click(d, R.id.btn_send_reply);
        assertEquals("回复小黑 :谢谢", text(row(lv, 0), R.id.txt_content));
        assertEquals("1", ((Map<?, ?>) comments(id).get(0)).get("reply_type"));

        tap(row(lv, 2), R.id.txt_good_num);
        assertEquals("1", ((Map<?, ?>) comments(id).get(2)).get("is_liked"));
        assertEquals("1", text(row(lv, 2), R.id.txt_good_num));
        // Tapping one's own reply in row 0 offers a delete. Afterwards the rows, the stored
        // comments and the header count all agree on 2.
        tapRow(lv, 0);
        tap(popup(), R.id.item_popupwindows_del);
        assertEquals("删除成功", lastToast());
        assertEquals(2, rows(lv));
        assertEquals(2, comments(id).size());
        assertEquals("全部评论 2", text(head, R.id.txt_comment_count));

        tap(head, R.id.txt_zan);
        assertEquals("2", text(head, R.id.txt_zan));
        Map<String, Object> unread = data("/apiService/message/messageApi/GetUnreadNum", b);
        // b, the poster, holds two unread likes, from c and from the signed-in user, and two
        // unread comments.
        assertEquals(List.of("2", "2"), List.of(unread.get("unread_comment"), unread.get("unread_like")));
        tap(head, R.id.txt_from_name);
        assertEquals(union, next(d, UnionMainActivity.class).getStringExtra("id"));
    }

    @Test
    public void likersListShowsWhoLikedTheFeed() {
        String id = feedByB();
        data("/qiumiService/like/likeApi/Toggle", me, "like_type", "2", "like_object_id", id);
        DynamicActivity d = detail();
        tap(head(list(d, R.id.lv_dynamic)), R.id.txt_more_people);
        LikeUserListActivity likers = follow(d, LikeUserListActivity.class);
        ListView lv = list(likers, R.id.lv_like_user);
        // Likers are listed latest first: 阿森 liked after 小黑, so 阿森 comes first.
        assertEquals(List.of("阿森", "小黑"), texts(lv));
        tap(row(lv, 1), R.id.img_fans_head);
        assertEquals(c[0], next(likers, UserInfoActivity.class).getStringExtra("id"));
    }

    @Test
    public void ownFeedIsDeletedFromItsDetail() {
        signedIn("阿森");
        String id = post(me, "我的动态");
        DynamicActivity d = detail();
        click(d, R.id.btn_opt);
        tap(popup(), R.id.item_pop_4);
        assertEquals("删除成功", lastToast());
        // The deleted feed is gone from feedDetail, and the detail screen closes itself.
        assertNull(feed(id));
        assertTrue(d.isFinishing());
        open(DynamicActivity.class, new Intent().putExtra("id", id)); // a deleted feed's detail, from a link kept elsewhere
        assertEquals("动态加载失败", lastToast());
    }
}
