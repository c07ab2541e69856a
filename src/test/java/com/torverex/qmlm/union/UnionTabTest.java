package com.torverex.qmlm.union;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.torverex.qmlm.R;
import com.torverex.qmlm.activity.MainActivity;
import com.torverex.qmlm.activity.UnionMainActivity;
import com.torverex.qmlm.activity.WebChanglianActivity;

import org.junit.Test;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 1: the union tab: banners, my unions (drag to reorder), suggested unions. */
public class UnionTabTest extends UnionTestBase {

    @Test
    public void tabShowsBannerMyUnionsAndSuggestionsAndKeepsADraggedOrder() throws Exception {
        String first = union(me, "北京国安球迷会", "0"), second = union(me, "申花球迷会", "0");
        String other = union(fan, "广州球迷会", "0");
        MainActivity main = launch();
        assertTrue(shows(main, "球迷联盟招募中"));
        RecyclerView mine = (RecyclerView) main.findViewById(R.id.lv_myunion);
        assertEquals(2, mine.getAdapter().getItemCount());
        assertTrue(visibleTexts(mine).contains("北京国安球迷会"));
        assertTrue(visibleTexts(main.findViewById(R.id.gr_suggest_union)).contains("广州球迷会"));

        drag(mine, mine.getChildAt(1), mine.getChildAt(0));
        assertEquals(second + "," + first, backend.lastRequest("SetMyjoinAllianceIndex").get("alliance_index"));
        List<?> order = (List<?>) ((Map<?, ?>) as(me, AL + "MyjoinAlliance", "currentPage", "1", "pageSize", "100")
                .get("data")).get("result");
        assertEquals(second, ((Map<?, ?>) order.get(0)).get("id"));

        View banner = ((android.view.ViewGroup) ((com.torverex.qmlm.widget.ImageBrowser) main.findViewById(R.id.vp_banner))
                .getViewPager()).getChildAt(0);
        banner.performClick();
        follow(main, WebChanglianActivity.class);
        android.widget.GridView grid = (android.widget.GridView) main.findViewById(R.id.gr_suggest_union);
        grid.performItemClick(null, 0, 0);
        UnionMainActivity home = follow(main, UnionMainActivity.class);
        assertEquals(other, home.getIntent().getStringExtra("id"));
    }

    /** Long-presses `from` and moves it onto `to`, as a finger drags a row. */
    private void drag(RecyclerView rv, View from, View to) {
        long t = SystemClock.uptimeMillis();
        float x = from.getWidth() / 2f, y = from.getTop() + from.getHeight() / 2f;
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        for (int i = 1; i <= 10; i++) {
            float yi = y + (to.getTop() + 5 - y) * i / 10f;
            rv.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, yi, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        rv.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, to.getTop() + 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        settle();
    }
}
