/*
 * Drives topic flows through the app's screens against the test backend from FeedSteps. A topic
 * tapped inside a recommended post opens its detail screen, where a new post is published and an
 * old one deleted. Typing a hash while writing opens a topic search that either refuses or creates
 * a topic. tapText lays a row out and sends a touch at a character's position, because the topic
 * sits inside the post text. Each step waits with settle before its results are read.
 */
package com.torverex.qmlm.feed;

import android.app.Activity;
import android.content.*;
import android.text.*;
import android.view.*;
import android.widget.*;

import com.torverex.qmlm.R;
import com.torverex.qmlm.activity.*;
import com.torverex.qmlm.fragment.*;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.util.*;

import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.UNSPECIFIED;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Topics: tapped in a feed, their detail, picked or created while writing. Text is measured natively. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TopicTest extends FeedSteps {
    /**
     * A topic in the form the publish box produces: the word between zero-width spaces, inside a
     * pair of hashes, the same shape the second test expects after picking a topic.
     */
    static final String CHAOS = "#\u200b中超\u200b#";

    /** Taps the text at part as a finger does (the row is laid out first). */
    static void tapText(View row, int id, String part) {
        // A text view has no Layout until it is measured and laid out; an exact 1000 px width and
        // an unbounded height give the row its natural height.
        row.measure(makeMeasureSpec(1000, EXACTLY), makeMeasureSpec(0, UNSPECIFIED));
        row.layout(0, 0, row.getMeasuredWidth(), row.getMeasuredHeight());
        TextView tv = (TextView) row.findViewById(id);
        Layout l = tv.getLayout();
        int x = 0, at = tv.getText().toString().indexOf(part) + 1;
        while (l.getOffsetForHorizontal(0, x) < at) x++;
        // Middle of the first line, moved into the view's own coordinates by the top padding, as x
        // is by the left padding below.
        float y = l.getLineBottom(0) / 2f + tv.getTotalPaddingTop();
        // A down and an up at the same point and time make a tap.
        for (int a : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
            tv.dispatchTouchEvent(MotionEvent.obtain(0, 0, a, x + tv.getTotalPaddingLeft(), y, 0));
    }

    @Test
    public void topicTappedInAFeedOpensItsDetailToJoinAndManage() {
        signedIn("阿森");
        // The post carries the topic in its text and is also tagged with it through topic_list.
        String first = post(me, "今天" + CHAOS + "开赛", "topic_list", topicJson(CHAOS));
        MainActivity main = home();
        tapText(row(list(frag(main, ShouyeRecommendFragment.class), R.id.list_view), 0), R.id.txt_content, CHAOS);
        settle();
        TopicDetailActivity t = follow(main, TopicDetailActivity.class);
        ListView lv = list(t, R.id.lv_union_main);
        assertEquals(CHAOS, text(head(lv), R.id.tv_name));
        assertEquals("今天" + CHAOS + "开赛", text(row(lv, 0), R.id.txt_content));

        // The publish button starts the editor with the topic already in its input.
        click(t, R.id.btn_open_publish);
        PublishActivity p = follow(t, PublishActivity.class);
        assertEquals(CHAOS, input(p).getText().toString());
        input(p).append("再来一条");
        click(p, R.id.activity_selectimg_send);
        assertEquals("发布成功", lastToast());
        // The detail list refreshes in place after sending, so the same ListView now holds two
        // rows, the newest first.
        assertEquals(2, rows(lv));

        // The older post now sits at row 1; deleting it through the row's option popup leaves only
        // the new post.
        tap(row(lv, 1), R.id.btn_opt);
        tap(popup(), R.id.item_pop_4);
        assertEquals("删除成功", lastToast());
        assertEquals(null, feed(first));
        assertEquals(List.of(CHAOS + "再来一条"), List.of(text(row(lv, 0), R.id.txt_content)));
    }

    @Test
    public void typingHashPicksOrCreatesATopic() {
        signedIn("阿森");
        post(me, "旧" + CHAOS, "topic_list", topicJson(CHAOS));
        PublishActivity p = publishFromHome();
        input(p).append("看球");
        // Typing the hash starts TopicSearchActivity for a result; the intent is kept so the
        // result can be handed back by hand, since Robolectric delivers none by itself.
        input(p).append("#");
        Intent toSearch = shadowOf(p).getNextStartedActivityForResult().intent;
        TopicSearchActivity s = open(TopicSearchActivity.class, toSearch);
        assertEquals(CHAOS, text(row(list(s, R.id.lv_topic_all), 0), R.id.tv_name));

        ListView found = list(s, R.id.lv_topic_search);
        // A 17-character word is refused by the length check with a toast, and the search stays
        // open.
        type(s, R.id.et_search, "一二三四五六七八九十一二三四五六七");
        settle();
        tapRow(found, 0);
        assertEquals("话题长度不超过20个字符", lastToast());
        type(s, R.id.et_search, "新话题");
        settle();
        // With an accepted length, tapping row 0 finishes the search with the typed word as its
        // result.
        tapRow(found, 0);
        assertTrue(s.isFinishing());
        shadowOf(p).receiveResult(toSearch, Activity.RESULT_OK, shadowOf(s).getResultIntent());
        // The typed hash is replaced, not kept: the input ends in a single wrapped topic.
        assertEquals("看球#\u200b新话题\u200b#", input(p).getText().toString());

        click(p, R.id.activity_selectimg_send);
        // After sending, the backend stores the new topic in the wrapped form, and the addFeed
        // request names it in topic_list.
        Map<?, ?> topic = (Map<?, ?>) ((List<?>) data(CMS + "FeedApi/searchTopic", me, "topic_word", "新话题")).get(0);
        assertEquals("#\u200b新话题\u200b#", topic.get("topic"));
        assertTrue(backend.lastRequest("addFeed").get("topic_list").contains("新话题"));
    }
}
