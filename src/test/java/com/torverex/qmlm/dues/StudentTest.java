/*
 * Sets yearly-or-half-yearly dues with student benefit and opens the membership screen as the fan.
 * From there the test goes to the student card screen, where an empty submit is refused and a
 * picture picked from the gallery is uploaded. Once the backend approves the card, the reopened
 * membership screen offers student dues as a choice.
 */
package com.torverex.qmlm.dues;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.torverex.qmlm.R;
import com.torverex.qmlm.activity.AuthenStuActivity;
import com.torverex.qmlm.activity.VipActivity;
import com.torverex.qmlm.common.MyApplication;

import org.junit.Test;

import java.io.File;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A member sends a student card from the membership screen; student dues open once the operators pass it. */
public class StudentTest extends DuesTestBase {

    VipActivity vip() {
        // Type "3" with student benefit "1", so a student yearly amount of 50 exists.
        dues("3", "1");
        signIn(fan[0], fan[1]);
        // The screen takes the union from this static field, so it must be set before opening.
        MyApplication.ALLIANCE_ID = union; // as the union home's VIP badge sets it
        return open(VipActivity.class, new Intent().putExtra("unionName", "北京国安球迷会").putExtra("open_type", "5"));
    }

    @Test
    public void aStudentCardIsUploadedAndTheMembershipScreenReloads() throws Exception {
        VipActivity vip = vip();
        assertEquals("去认证 >", text(vip, R.id.tv_to_identify));
        click(vip, R.id.tv_to_identify);
        AuthenStuActivity stu = follow(vip, AuthenStuActivity.class);
        assertEquals(View.GONE, stu.findViewById(R.id.tv_reconfirm).getVisibility()); // none sent yet
        click(stu, R.id.btn_submit);
        assertEquals("请选择您要上传的学生证", lastToast());
        // The refusal happens before any identify request is sent.
        assertNull(backend.lastRequest("studentIdentifyAction"));

        click(stu, R.id.iv_stu);
        clickIn(popup(), R.id.ll_2); // 从相册中选取
        // The gallery pick is the next started activity; its result is delivered back with a file
        // Uri as its data.
        Intent pick = shadowOf(stu).getNextStartedActivity();
        File f = new File(stu.getCacheDir(), "card.png");
        // Writes a real 60 by 40 PNG so the screen has a decodable image.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(60, 40, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", f);
        shadowOf(stu).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        // The sleep gives that thread time to finish before settle runs the main-thread work, so
        // submit sees the picture.
        Thread.sleep(300); // decoded on a thread of its own
        settle();
        click(stu, R.id.btn_submit);
        assertEquals("学生认证申请提交成功", lastToast());
        assertTrue(stu.isFinishing());
        Map<String, Object> card = data(fan, "/qiumiService/user/UserApi/studentIdentify");
        assertEquals("1", card.get("identify_student"));
        // The stored URL must be the upload host followed by the key the last request sent.
        assertEquals("http://uploads.example/" + backend.lastRequest("/").get("key"), card.get("student_img_url"));
        assertEquals("审核中 >", text(vip, R.id.tv_to_identify));
        // While the card is under review, the choosable student option is hidden and the amount
        // shows in cb5_no_author instead.
        assertEquals(View.GONE, vip.findViewById(R.id.cb3).getVisibility()); // student dues shown, not to be chosen
        assertEquals("50元", text(vip, R.id.cb5_no_author));

        backend.reviewStudent(fan[0], true, "");
        // Reopening with the same intent makes the screen read the approved state.
        VipActivity again = open(VipActivity.class, vip.getIntent());
        assertEquals("已认证", text(again, R.id.tv_to_identify));
        assertEquals(View.VISIBLE, again.findViewById(R.id.cb3).getVisibility());
        assertEquals("50元", text(again, R.id.cb3));
    }
}
