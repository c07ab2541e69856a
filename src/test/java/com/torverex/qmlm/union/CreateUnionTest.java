package com.torverex.qmlm.union;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.torverex.qmlm.R;
import com.torverex.qmlm.activity.CreatUnionActivity;
import com.torverex.qmlm.activity.JoinUnionActivity;
import com.torverex.qmlm.activity.MainActivity;
import com.torverex.qmlm.activity.UnionMainActivity;

import org.junit.Test;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 3: create a union with city, slogan, join method and a logo from the gallery. */
public class CreateUnionTest extends UnionTestBase {

    @Test
    public void createdUnionOpensItsHomeAndShowsInTheTab() throws Exception {
        MainActivity main = launch();
        click(main, R.id.btn_opt);
        JoinUnionActivity join = follow(main, JoinUnionActivity.class);
        click(join, R.id.btn_submit);
        CreatUnionActivity create = follow(join, CreatUnionActivity.class);
        type(create, R.id.et_union_name, "深圳球迷会");
        click(create, R.id.rl_city);
        confirmWheel();
        assertEquals("北京市北京市", text(create, R.id.txt_creat_union_city));
        type(create, R.id.et_slogan, "一起为深圳队加油");
        click(create, R.id.cb_creat);

        click(create, R.id.img_creat_logo);
        clickIn(popup(), R.id.ll_2);
        Intent pick = shadowOf(create).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(create).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = shadowOf(create).getNextStartedActivity();
        Uri out = crop.getParcelableExtra("output");
        try (FileOutputStream fo = new FileOutputStream(out.getPath())) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, fo);
        }
        shadowOf(create).receiveResult(crop, Activity.RESULT_OK, null);

        clickText(create.getWindow().getDecorView(), "创建");
        UnionMainActivity home = follow(create, UnionMainActivity.class);
        assertTrue(join.isFinishing());
        String id = home.getIntent().getStringExtra("id");
        Map<String, Object> union = info(me, id);
        assertEquals("深圳球迷会", union.get("name"));
        assertEquals("一起为深圳队加油", union.get("alliance_decription"));
        assertEquals("1", union.get("check_status"));
        assertEquals("0", union.get("al_level"));
        String logo = (String) union.get("logo_url");
        assertTrue(logo.startsWith("http://images.example/"));
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + backend.port()
                + logo.substring("http://images.example".length())).openConnection(Proxy.NO_PROXY);
        try (InputStream in = c.getInputStream()) {
            assertTrue(in.read() >= 0);
        }
        assertTrue(shows(home, "深圳球迷会"));

        MainActivity again = open(MainActivity.class, null);
        click(again, R.id.rl_union);
        assertTrue(visibleTexts(again.findViewById(R.id.lv_myunion)).contains("深圳球迷会"));
    }
}
