/*
 * Creates a group buy and then an event for the union, opens the union's event list from its home
 * screen as the fan, and checks that both show. Row 0 must open the event detail and row 1 the
 * group-buy detail.
 */
package com.torverex.qmlm.event;

import android.content.Intent;

import com.torverex.qmlm.R;
import com.torverex.qmlm.activity.ActivitiesDetail;
import com.torverex.qmlm.activity.ActivitiesListActivity;
import com.torverex.qmlm.activity.GroupBuyDetailActivity;
import com.torverex.qmlm.activity.UnionMainActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The union's events, a row opens the event or the group-buy detail. */
public class EventListTest extends EventTestBase {

    @Test
    public void unionHomeListsItsEventsAndARowOpensTheDetail() {
        // The start time is now in seconds; the answer's activity_id is the group buy's id.
        String groupBuy = (String) call("/qiumiService/cms/groupBuyApi/addGroupBuy", owner, "org_code", union,
                "group_buy_name", "主场球衣团购", "product_name", "球衣", "sku_info", "[{\"sku_name\":\"M\",\"sku_price\":\"199\",\"sku_num\":\"10\"}]",
                "start_time", "" + System.currentTimeMillis() / 1000, "need_express_info", "0").get("activity_id");
        // Published after the group buy, and row 0 is expected to be this newer event.
        String last = publish("五人制友谊赛");
        signIn(fan[0], fan[1]);
        UnionMainActivity home = open(UnionMainActivity.class, new Intent().putExtra("id", union));
        click(home, R.id.rl_activities);
        ActivitiesListActivity list = follow(home, ActivitiesListActivity.class);
        // "工人体育场" is the address publish sends by default.
        assertTrue(shows(list, "五人制友谊赛") && shows(list, "工人体育场") && shows(list, "主场球衣团购"));

        // clickRow adds the list's header count, so 0 is the first data row.
        clickRow(list, R.id.lv_activities_list, 0);
        assertEquals(last, follow(list, ActivitiesDetail.class).getIntent().getStringExtra("id"));
        clickRow(list, R.id.lv_activities_list, 1);
        assertEquals(groupBuy, follow(list, GroupBuyDetailActivity.class).getIntent().getStringExtra("id"));
    }
}
