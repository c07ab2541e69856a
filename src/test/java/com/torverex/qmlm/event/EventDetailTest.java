/*
 * Publishes an event with a short address, a location and a contact, signs one other user up and
 * posts a feed item linked to it. The test then opens the detail as the fan, checks the header
 * texts and sign-up count, likes the feed row, picks the first settings menu item, and follows the
 * address, union and publish-feed links.
 */
package com.torverex.qmlm.event;

import android.content.Intent;
import android.view.View;

import com.torverex.qmlm.R;
import com.torverex.qmlm.activity.ActivitiesAddressInMapActivity;
import com.torverex.qmlm.activity.ActivitiesDetail;
import com.torverex.qmlm.activity.PublishActivity;
import com.torverex.qmlm.activity.UnionMainActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The event detail: header, sign-up heads, the event's feed and its row actions, the links out. */
public class EventDetailTest extends EventTestBase {

    @Test
    public void detailShowsTheEventItsSignUpsAndItsFeed() {
        String id = publish("周末观赛", "short_address", "工体", "latitude", "39.93", "longitude", "116.45",
                "contact_name", "老王", "contact_phone", "13800000010");
        signUp(id, "13800000012", "球迷小张");
        call("/qiumiService/cms/feedApi/addFeed", owner, "feedContent", "今晚七点集合", "orgCode", union, "link_id", id);
        signIn(fan[0], fan[1]);
        ActivitiesDetail detail = open(ActivitiesDetail.class, new Intent().putExtra("id", id));
        // Each text must be visible; the assertion message names the one that is missing.
        for (String t : new String[]{"周末观赛", "北京球迷联盟", "工体 工人体育场", "免费", "老王13800000010", "报名人员(已报1人)"})
            assertTrue(t, shows(detail, t));

        // Row 0 below the headers is the posted feed item.
        View row = row(detail, R.id.lv_activities_detail, 0);
        assertTrue(visibleTexts(row).contains("今晚七点集合"));
        row.findViewById(R.id.txt_zan).performClick();
        settle();
        // The row is bound again after settle, so the count reflects the adapter's data after the
        // like.
        row = row(detail, R.id.lv_activities_detail, 0);
        assertEquals("1", ((android.widget.TextView) row.findViewById(R.id.txt_zan)).getText().toString());

        click(detail, R.id.txt_setting);
        // Picks the first item of the settings dialog, which is followed by the cancelled toast.
        org.robolectric.Shadows.shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        settle();
        assertEquals("取消了", lastToast());
        click(detail, R.id.rl_activities_address);
        assertTrue(shows(follow(detail, ActivitiesAddressInMapActivity.class), "工体"));
        click(detail, R.id.ll_to_union);
        assertEquals(union, follow(detail, UnionMainActivity.class).getIntent().getStringExtra("id"));
        click(detail, R.id.ibt_publish_activities_feed);
        // The publish screen receives open_type "4" inside its "activities" bundle.
        assertEquals("4", follow(detail, PublishActivity.class).getIntent().getBundleExtra("activities").getString("open_type"));
    }
}
