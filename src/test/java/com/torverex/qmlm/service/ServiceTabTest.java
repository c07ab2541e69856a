/*
 * Drives MainActivity's service tab against the backend. One test has an owner create a union with
 * a free event and a paid event, signs in, and walks the league, event and ticket sub-tabs,
 * checking row texts and the intents each tap starts. The other test checks that a guest who
 * applies for a league is sent to sign in. Each check reads
 * shadowOf(main).getNextStartedActivity(), which takes the oldest queued intent, so the reads must
 * follow the taps in the order they happen. The private list helper finds a sub-tab's ListView by
 * the class of its attached fragment.
 */
package com.torverex.qmlm.service;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.ListView;

import com.torverex.qmlm.R;
import com.torverex.qmlm.activity.ActivitiesDetail;
import com.torverex.qmlm.activity.LoginActivity;
import com.torverex.qmlm.activity.MainActivity;
import com.torverex.qmlm.activity.UnionMainActivity;
import com.torverex.qmlm.activity.WebInviteActivity;
import com.torverex.qmlm.common.MyApplication;
import com.torverex.qmlm.fragment.ServiceActivityFragment;
import com.torverex.qmlm.fragment.ServiceLeagueFragment;
import com.torverex.qmlm.fragment.ServiceOthersFragment;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The service tab: its tabs, the leagues with their pages, events and tickets with their details. */
public class ServiceTabTest extends ServiceTestBase {

    @Test
    public void tabsListLeaguesEventsAndTicketsAndOpenTheirPages() {
        String[] owner = user("盟主");
        String union = union(owner, "工体球迷会");
        // The free event is kept because its id is compared with the detail intent below. The paid
        // one only needs to exist: it is listed under tickets with the 80 price that event() sets,
        // shown as "¥80起".
        Map<String, Object> free = event(owner, union, "周末观赛", false);
        event(owner, union, "主场门票", true);
        // Signing in before MainActivity opens lets the league page URL carry owner[0] as user_id
        // and owner[1] as token, the same pair that the base call() sends.
        signIn(owner[0], owner[1]);
        MainActivity main = open(MainActivity.class, null);
        click(main, R.id.rl_service);
        List<String> texts = shown(main);
        // The sub-tab labels and the first league's row texts must all be on screen once the
        // service tab is shown.
        assertTrue(texts.containsAll(Arrays.asList("联赛", "活动", "票务", "城市球迷足球联赛", "北京")));

        // a league row opens its page with the session appended, and keeps the league for the page's actions
        ListView leagues = list(main, ServiceLeagueFragment.class);
        tapRow(leagues, 0);
        // The league detail intent carries the page URL and an open_type of "9".
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals("http://www.league-app.example/online/webapp/league/detail?id=1&user_id=" + owner[0] + "&token="
                + owner[1] + "&source=app", page.getStringExtra("web_url"));
        assertEquals("9", page.getStringExtra("open_type"));
        // The row tap also leaves the league's id in the static MyApplication.league_id for the
        // page's later actions.
        assertEquals("1", MyApplication.league_id);
        // The captured intent is opened by hand, so the page's title and the URL its WebView
        // loaded can be checked against the same extras.
        WebInviteActivity web = open(WebInviteActivity.class, page);
        assertEquals("城市球迷足球联赛", text(web, R.id.tv_title_name));
        assertEquals(page.getStringExtra("web_url"), shadowOf((WebView) web.findViewById(R.id.wb_invite)).getLastLoadedUrl());
        // the bar under the last league applies for a new one
        rowView(leagues, 0).findViewById(R.id.tv_apply_league).performClick();
        Intent apply = shadowOf(main).getNextStartedActivity();
        // The apply page is told apart from the detail page by open_type "11" instead of "9". Only
        // its prefix with the owner's user id is compared.
        assertEquals("11", apply.getStringExtra("open_type"));
        assertTrue(apply.getStringExtra("web_url").startsWith("https://www.league-app.example/webapp/league/apply?user_id=" + owner[0]));

        click(main, R.id.btn_service_b);
        ListView events = list(main, ServiceActivityFragment.class);
        // Data rows are the adapter count minus header and footer views. Only the free event
        // counts here, because the paid one goes to the ticket tab.
        assertEquals(1, events.getAdapter().getCount() - events.getHeaderViewsCount() - events.getFooterViewsCount());
        // The row shows the event name, the union it comes from and its sign-up status.
        assertTrue(visibleTexts(rowView(events, 0)).containsAll(Arrays.asList("周末观赛", "工体球迷会", "报名中")));
        tapRow(events, 0);
        assertEquals(free.get("id"), shadowOf(main).getNextStartedActivity().getStringExtra("id"));
        // The union name in an event row is its own click target and opens that union's home, not
        // the event.
        rowView(events, 0).findViewById(R.id.tv_from).performClick();
        Intent home = shadowOf(main).getNextStartedActivity();
        assertEquals(UnionMainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(union, home.getStringExtra("id"));

        click(main, R.id.btn_service_c);
        ListView tickets = list(main, ServiceOthersFragment.class);
        assertTrue(visibleTexts(rowView(tickets, 0)).containsAll(Arrays.asList("主场门票", "¥80起")));
        tapRow(tickets, 0);
        // A ticket row opens the same ActivitiesDetail screen as an event does.
        assertEquals(ActivitiesDetail.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * No signIn happens here, so the tab is shown to a guest.
     */
    @Test
    public void applyingForALeagueAsksAGuestToSignInFirst() {
        MainActivity main = open(MainActivity.class, null);
        click(main, R.id.rl_service);
        click(main, R.id.iv_apply_league);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The guest gets the sign-in toast as well as the LoginActivity intent.
        assertEquals("登录后才能进行该操作", lastToast());
    }

    /**
     * Searches the fragments attached to the support manager. It assumes the fragment's view
     * exists and holds its list under list_view, and it fails with the class name when no such
     * fragment is attached.
     */
    private ListView list(MainActivity main, Class<? extends Fragment> cls) {
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (cls.isInstance(f)) return (ListView) f.getView().findViewById(R.id.list_view);
        throw new AssertionError("no " + cls.getSimpleName());
    }
}
