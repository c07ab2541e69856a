/*
 * Walks the real-name hub, opened from the profile editor, through its three steps, then checks
 * each row's text and the stored user data. The ID card screen checks the number before sending
 * anything, and the name screen saves the typed name. The photo screen refuses to submit until a
 * picture is picked, then uploads it and stores its address on the image host as user_pic.
 */
package com.torverex.qmlm.me;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.torverex.qmlm.R;
import com.torverex.qmlm.activity.*;

import org.junit.Test;

import java.io.File;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The real-name hub (from the profile editor): ID card, real name and real photo; its rows follow what is stored. */
public class RealNameTest extends MeTestBase {

    @Test
    public void idCardNameAndPhotoAreStoredAndTheHubRowsFollow() throws Exception {
        MainActivity main = meTab("13800000041", "老球迷");
        click(main, R.id.img_edit);
        EditPerInfoActivity edit = follow(main, EditPerInfoActivity.class);
        click(edit, R.id.rl_user_real);
        RealUserInfoActivity hub = follow(edit, RealUserInfoActivity.class);
        assertEquals("已绑定手机号", text(hub, R.id.txt_bindphone));
        // The phone row starts out bound and cannot be tapped.
        assertFalse(hub.findViewById(R.id.rl_bindphone).isEnabled());
        assertEquals("绑定身份证号", text(hub, R.id.txt_bind_idcard));

        click(hub, R.id.rl_bind_idcard);
        BindIdcardActivitiy idCard = follow(hub, BindIdcardActivitiy.class);
        type(idCard, R.id.et_idcard, "110101199003071234"); // wrong check digit
        click(idCard, R.id.tv_title_right);
        assertEquals("身份证无效，不是合法的身份证号码", lastToast());
        // A number that fails the check never reaches the backend: no setUserIdCard request is
        // recorded.
        assertNull(backend.lastRequest("setUserIdCard"));
        type(idCard, R.id.et_idcard, "110101199003071233");
        click(idCard, R.id.tv_title_right);
        // A valid number is saved, and the screen closes itself.
        assertTrue(idCard.isFinishing());

        click(hub, R.id.rl_bind_name);
        BindRealNameActivity name = follow(hub, BindRealNameActivity.class);
        type(name, R.id.et_name, "张伟");
        click(name, R.id.tv_title_right);
        assertTrue(name.isFinishing());

        click(hub, R.id.rl_bindpic);
        UserPhotoAuthenActivity photo = follow(hub, UserPhotoAuthenActivity.class);
        click(photo, R.id.btn_submit);
        assertEquals("请选择您要上传的照片", lastToast());
        click(photo, R.id.iv_user_photo);
        clickPopup(R.id.ll_2); // 从相册中选取
        File f = picture(new File(photo.getCacheDir(), "me.png"));
        // The gallery pick is answered with a local file Uri, the way a device's picker returns
        // one.
        shadowOf(photo).receiveResult(shadowOf(photo).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        // The decoding thread needs time to finish before settle can deliver its result to the
        // main looper.
        Thread.sleep(300); // decoded on a thread of its own
        settle();
        click(photo, R.id.btn_submit);
        assertEquals("用户认证提交成功", lastToast());
        // user_pic is the image host followed by the key of the last upload request, so the stored
        // photo is the one just uploaded.
        assertEquals("http://images.cdn.example/" + backend.lastRequest("/").get("key"), info(me).get("user_pic"));

        // Back on the hub, each row's text now follows the stored values.
        back(hub);
        assertEquals("已绑定身份证号", text(hub, R.id.txt_bind_idcard));
        assertEquals("已完善真实姓名", text(hub, R.id.txt_bind_name));
        assertEquals("已完善真实头像", text(hub, R.id.txt_bindpic));
        assertEquals("张伟", info(me).get("real_name"));
        assertEquals("110101199003071233", info(me).get("id_card"));
    }
}
