package com.torverex.qmlm.union;

import android.widget.ListView;

import com.torverex.qmlm.R;
import com.torverex.qmlm.activity.JoinUnionActivity;
import com.torverex.qmlm.activity.MainActivity;
import com.torverex.qmlm.activity.UnionMainActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 2: browse all unions and search them by name. */
public class JoinUnionTest extends UnionTestBase {

    @Test
    public void listsEveryUnionAndSearchesByName() throws Exception {
        union(me, "北京国安球迷会", "0");
        String shenhua = union(fan, "申花球迷会", "1");
        MainActivity main = launch();
        click(main, R.id.btn_opt);
        JoinUnionActivity join = follow(main, JoinUnionActivity.class);
        ListView lv = (ListView) join.findViewById(R.id.lv_join_union);
        assertTrue(visibleTexts(lv).contains("北京国安球迷会"));
        assertTrue(visibleTexts(lv).contains("申花球迷会"));

        search(join, R.id.et_search, "申花");
        assertEquals(1, lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount());
        tapRow(lv, 0);
        assertEquals(shenhua, follow(join, UnionMainActivity.class).getIntent().getStringExtra("id"));

        search(join, R.id.et_search, "不存在的联盟");
        assertEquals("搜索的联盟尚不存在", lastToast());
        assertFalse(visibleTexts(lv).contains("申花球迷会"));
    }
}
