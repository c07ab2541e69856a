package com.torverex.qmlm.union;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;

import com.torverex.qmlm.R;
import com.torverex.qmlm.activity.MainActivity;
import com.torverex.qmlm.activity.PublishActivities;
import com.torverex.qmlm.activity.PublishActivity;
import com.torverex.qmlm.activity.UnionMainActivity;
import com.torverex.qmlm.activity.UnionSetActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 4: a union's home: header, its feed with row actions and options, publishing, the menu. */
public class UnionMainTest extends UnionTestBase {

    Map<?, ?> feedOf(String id) {
        return (Map<?, ?>) as(me, "/qiumiService/cms/feedApi/feedDetail", "feedId", id).get("data");
    }

    @Test
    public void homeShowsHeaderAndFeedAndTheCreatorPinsMarksAndDeletes() throws Exception {
        String u = union(me, "北京国安球迷会", "0");
        as(fan, AL + "fasterJoinAlliance", "alliance_id", u);
        String fans = feed(fan, u, "今晚主场必胜");
        String mine = feed(me, u, "周末一起看球");
        MainActivity main = launch();
        tapRecycler((RecyclerView) main.findViewById(R.id.lv_myunion), 0);
        UnionMainActivity home = follow(main, UnionMainActivity.class);
        assertTrue(shows(home, "北京国安球迷会"));
        assertTrue(shows(home, "北京国安球迷会的口号"));
        ListView lv = (ListView) home.findViewById(R.id.lv_union_main);
        assertEquals("周末一起看球", text(row(lv, 0), R.id.txt_content));

        clickIn(row(lv, 1), R.id.txt_zan);
        assertEquals("1", feedOf(fans).get("likeCount"));
        clickIn(row(lv, 1), R.id.btn_opt);
        clickIn(popup(), R.id.item_pop_1);
        assertEquals("置顶成功", lastToast());
        assertEquals("1", feedOf(fans).get("status"));
        assertEquals("今晚主场必胜", text(row(lv, 0), R.id.txt_content));
        clickIn(row(lv, 0), R.id.btn_opt);
        clickIn(popup(), R.id.item_pop_5);
        assertEquals("加精成功", lastToast());
        assertEquals("1", feedOf(fans).get("is_essence"));

        clickIn(row(lv, 1), R.id.btn_opt);
        clickIn(popup(), R.id.item_pop_4);
        assertEquals("删除成功", lastToast());
        assertEquals(1, backend.call("/qiumiService/cms/feedApi/feedDetail", "feedId", mine).get("code"));
    }

    @Test
    public void creatorPublishesToTheUnionAndUsesTheMenu() {
        String u = union(me, "北京国安球迷会", "0");
        UnionMainActivity home = open(UnionMainActivity.class, new Intent().putExtra("id", u).putExtra("is_vip", "0"));
        click(home, R.id.ibt_publish);
        PublishActivity publish = follow(home, PublishActivity.class);
        ((EditText) publish.findViewById(R.id.edt_publishcontent)).setText("联盟第一条动态");
        click(publish, R.id.activity_selectimg_send);
        assertEquals("发布成功", lastToast());
        ListView lv = (ListView) home.findViewById(R.id.lv_union_main);
        home.onRefresh();
        settle();
        assertEquals("联盟第一条动态", text(row(lv, 0), R.id.txt_content));

        click(home, R.id.btn_union_opt);
        pickMenu("分享联盟");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        settle();
        assertEquals("取消了", lastToast());
        click(home, R.id.btn_union_opt);
        pickMenu("发布活动");
        assertEquals(u, follow(home, PublishActivities.class).getIntent().getBundleExtra("data").getString("id"));
        click(home, R.id.btn_union_opt);
        pickMenu("设置联盟");
        follow(home, UnionSetActivity.class);
    }

    @Test
    public void aMemberLeavesThroughTheMenu() {
        String u = union(me, "北京国安球迷会", "0");
        as(fan, AL + "fasterJoinAlliance", "alliance_id", u);
        signIn(fan[0], fan[1]);
        UnionMainActivity home = open(UnionMainActivity.class, new Intent().putExtra("id", u));
        click(home, R.id.btn_union_opt);
        assertFalse(visibleTexts(popup()).contains("设置联盟"));
        pickMenu("退出联盟");
        confirmTip(home);
        assertEquals("退出成功", lastToast());
        assertEquals("0", info(fan, u).get("self_is_join"));
        assertEquals("205", ((Map<?, ?>) ((java.util.List<?>) ((Map<?, ?>) as(me, "/apiService/message/messageApi/RecvList",
                "message_index", "7", "currentPage", "1", "pageSize", "10").get("data")).get("result")).get(0)).get("message_type"));
    }
}
