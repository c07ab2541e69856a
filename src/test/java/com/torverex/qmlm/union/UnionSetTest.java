package com.torverex.qmlm.union;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.torverex.qmlm.R;
import com.torverex.qmlm.activity.UnionMainActivity;
import com.torverex.qmlm.activity.UnionSetActivity;

import org.junit.Test;

import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 7: union settings: name, slogan, city, logo, tags, join method and dues mode; the home shows the change. */
public class UnionSetTest extends UnionTestBase {

    @Test
    public void editedSettingsAreSavedAndShownOnTheHome() throws Exception {
        String u = union(me, "北京国安球迷会", "0");
        backend.certifyUnion(u);
        as(me, AL + "edit", "alliance_id", u, "name", "北京国安球迷会", "check_status", "0", "alliance_tag", "4,5");
        launch();
        UnionMainActivity home = open(UnionMainActivity.class, new Intent().putExtra("id", u));
        click(home, R.id.btn_union_opt);
        pickMenu("设置联盟");
        UnionSetActivity set = follow(home, UnionSetActivity.class);
        assertEquals("皇家马德里,巴塞罗那", text(set, R.id.txt_creat_union_label));
        type(set, R.id.et_union_name, "国安铁杆球迷会");
        type(set, R.id.et_slogan, "永远争第一");
        ((View) set.findViewById(R.id.txt_creat_union_city).getParent()).performClick();
        confirmWheel();
        click(set, R.id.rl_join_type);
        clickIn(popup(), R.id.ll_3);
        assertEquals(set.getString(R.string.check_status_2), text(set, R.id.tv_checkstatus));
        click(set, R.id.rl_dues);
        clickIn(popup(), R.id.ll_1);
        assertEquals(set.getString(R.string.dues_0), text(set, R.id.tv_dues));

        click(set, R.id.img_creat_logo);
        clickIn(popup(), R.id.ll_2);
        Intent pick = shadowOf(set).getNextStartedActivity();
        shadowOf(set).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/8")));
        Intent crop = shadowOf(set).getNextStartedActivity();
        try (FileOutputStream fo = new FileOutputStream(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, fo);
        }
        shadowOf(set).receiveResult(crop, Activity.RESULT_OK, null);
        clickText(set.getWindow().getDecorView(), "保存");
        assertEquals("编辑成功", lastToast());
        assertTrue(set.isFinishing());

        Map<String, Object> union = info(me, u);
        assertEquals("国安铁杆球迷会", union.get("name"));
        assertEquals("永远争第一", union.get("alliance_decription"));
        assertEquals("北京市北京市", union.get("place"));
        assertEquals("2", union.get("check_status"));
        assertEquals("1", union.get("dues_type"));
        assertTrue(((String) union.get("logo_url")).startsWith("http://cdn.example/"));
        assertEquals(2, ((List<?>) union.get("alliance_tag")).size());
        assertEquals("4,5", backend.lastRequest("allianceApi/edit").get("alliance_tag"));
        UnionMainActivity again = open(UnionMainActivity.class, new Intent().putExtra("id", u));
        assertTrue(shows(again, "国安铁杆球迷会"));
        assertTrue(shows(again, "永远争第一"));
    }
}
