package com.torverex.qmlm.message;

import android.app.Activity;
import android.widget.ListView;

import com.torverex.qmlm.AppTestBase;
import com.torverex.qmlm.R;

import org.junit.Before;

import java.util.List;
import java.util.Map;

/**
 * Two users: "me" (signed in, owns a feed, a union, an event) and a fan who acts on them through the stand-in's
 * routes, so that the stand-in files the messages as it does for the real actions.
 */
abstract class MessageTestBase extends AppTestBase {
    static final String MSG = "/apiService/message/messageApi/";
    String[] me, fan;

    @Before
    public void twoUsers() {
        me = backend.createUser("13800000031", "secret1", "球队主人");
        fan = backend.createUser("13800000032", "secret1", "热心球迷");
        signIn(me[0], me[1]);
    }

    /** Answers path as the user `who` sent it with these fields. */
    static Map<String, Object> as(String[] who, String path, String... kv) {
        String[] all = new String[kv.length + 4];
        all[0] = "user_id";
        all[1] = who[0];
        all[2] = "token";
        all[3] = who[1];
        System.arraycopy(kv, 0, all, 4, kv.length);
        Map<String, Object> answer = backend.call(path, all);
        if (!Integer.valueOf(0).equals(answer.get("code"))) throw new AssertionError(path + " refused: " + answer);
        return answer;
    }

    @SuppressWarnings("unchecked")
    static Object data(Map<String, Object> answer, String key) {
        return ((Map<String, Object>) answer.get("data")).get(key);
    }

    /** I publish a feed; its id. */
    String myFeed(String content) {
        return (String) data(as(me, "/qiumiService/cms/feedApi/addFeed", "feedContent", content, "source", "1"), "feed_id");
    }

    void fanComments(String feedId, String content) {
        as(fan, "/qiumiService/comment/commentApi/create", "comment_type", "2", "comment_object_id", feedId,
                "reply_type", "0", "reply_comment_id", "", "comment_content", content);
    }

    void fanLikes(String feedId) {
        as(fan, "/qiumiService/like/likeApi/Toggle", "like_type", "2", "like_object_id", feedId);
    }

    /** I create a union that takes members on request (check_status 1); its id. */
    String myUnion(String name) {
        return String.valueOf(as(me, "/appService/alliance/allianceApi/create", "name", name, "place", "北京市",
                "alliance_decription", "一起看球", "check_status", "1", "logo", "").get("data"));
    }

    void fanApplies(String unionId, String text) {
        as(fan, "/appService/alliance/allianceApi/applyJoinAlliance", "alliance_id", unionId, "apply_content", text);
    }

    /** I publish an event of my union that tells me of sign-ups, and the fan signs up; its id. */
    String myEventTheFanSignsUpTo(String union, String name) {
        long now = System.currentTimeMillis() / 1000;
        as(me, "/qiumiService/cms/activityApi/addActivity", "activity_name", name, "org_code", union,
                "activity_start_time", String.valueOf(now + 86400), "activity_end_time", String.valueOf(now + 90000),
                "charge_type", "1", "need_push_owner", "1", "notify_type", "1");
        String id = String.valueOf(((Map<?, ?>) ((List<?>) data(as(me, "/qiumiService/cms/activityApi/activityList",
                "orgCode", union, "currentPage", "1", "pageSize", "10"), "result")).get(0)).get("id"));
        as(fan, "/qiumiService/cms/activityApi/signUpToggle", "activity_id", id);
        return id;
    }

    /** My messages of one list (message_index) as the stand-in holds them, newest first. */
    @SuppressWarnings("unchecked")
    List<Map<String, Object>> messages(String index) {
        return (List<Map<String, Object>>) data(as(me, MSG + "RecvList", "message_index", index,
                "currentPage", "1", "pageSize", "50"), "result");
    }

    static ListView list(Activity a) {
        return (ListView) a.findViewById(R.id.lv_divider);
    }

    /** The texts the shown message list shows. */
    static List<String> rows(Activity a) {
        return visibleTexts(list(a));
    }

    /** Taps the row with this index, as the list reports a tap (header rows come first). */
    static void tapRow(Activity a, int index) {
        ListView lv = list(a);
        int pos = index + lv.getHeaderViewsCount();
        lv.performItemClick(null, pos, lv.getItemIdAtPosition(pos));
    }
}
