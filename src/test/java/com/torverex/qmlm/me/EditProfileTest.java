/*
 * Tests profile editing opened from the me tab's edit button. Fields, the wheels and a
 * picked-and-cropped avatar are saved through user/update and shown again on the me tab. Tags are
 * chosen in their own screen, and a nickname with symbols blocks saving. edit registers a user
 * with the given profile fields and keeps main so back can refresh the me tab after saving.
 * Dialogs and popups are driven through Robolectric's latest-dialog and latest-popup hooks, and
 * screen results are handed back by hand.
 */
package com.torverex.qmlm.me;

import android.app.*;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.NumberPicker;

import com.torverex.qmlm.R;
import com.torverex.qmlm.activity.*;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Editing the profile (EditPerInfoActivity from the me tab) and its tags (UserTagActivity). */
public class EditProfileTest extends MeTestBase {
    /**
     * Set by edit and used by back to re-resume the me tab.
     */
    private MainActivity main;

    private EditPerInfoActivity edit(String phone, String... profile) {
        main = meTab(phone, "老球迷", profile);
        click(main, R.id.img_edit);
        return follow(main, EditPerInfoActivity.class);
    }

    @Test
    public void editedFieldsAndANewAvatarAreSavedAndTheMeTabShowsThem() throws Exception {
        EditPerInfoActivity edit = edit("13800000021");
        type(edit, R.id.et_edit_nickname, "新球迷");
        clickText(edit, "性别");
        click(edit, R.id.ll_female);
        clickText(edit, "城市");
        Dialog wheels = ShadowDialog.getLatestDialog();
        NumberPicker province = (NumberPicker) wheels.findViewById(R.id.np_1);
        // setValue fires no change listener, so the dialog's own listener is called to refill the
        // city wheel for this province before a city is chosen.
        province.setValue(2); // 广东省, as a scroll of the wheel does
        ((NumberPicker.OnValueChangeListener) wheels).onValueChange(province, 0, 2);
        ((NumberPicker) wheels.findViewById(R.id.np_2)).setValue(1);
        wheels.findViewById(R.id.btn_ok).performClick();
        clickText(edit, "生日");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick(); // the wheel's 1990-06-06
        type(edit, R.id.et_sign, "只看德比");

        clickText(edit, "头像");
        clickPopup(R.id.ll_2); // 从相册中选取
        Intent pick = shadowOf(edit).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The gallery answers with a file URI to a PNG written here, and the screen then starts a
        // crop.
        File photo = picture(new File(edit.getCacheDir(), "picked.png"));
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent crop = shadowOf(edit).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        picture(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())); // what the crop writes
        shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, null);
        // Saving uploads the cropped image; the avatar URL is the image host plus the key of the
        // last upload request.
        clickText(edit, "保存");

        assertEquals("编辑成功", lastToast());
        Map<String, Object> u = info(me);
        assertEquals("http://images.example/" + backend.lastRequest("/").get("key"), u.get("avatar"));
        // Female is stored as gender 2.
        assertEquals("2", u.get("gender"));
        assertEquals("644630400", u.get("birthday"));
        assertEquals("440300", u.get("city_id"));
        // The me tab joins province and city into one text.
        back(main);
        assertTrue(shown(main).containsAll(Arrays.asList("新球迷", "广东省深圳市", "只看德比")));
    }

    @Test
    public void tagPickerTakesAtMostTenAndTheFirstNChoiceDecidesHowManyShow() {
        // The user starts with one tag, 中超, and tag_num 1.
        EditPerInfoActivity edit = edit("13800000022", "tag", "中超", "tag_num", "1");
        clickText(edit, "标签");
        Intent request = shadowOf(edit).getNextStartedActivity();
        UserTagActivity tags = open(UserTagActivity.class, request);
        assertEquals("中超", text(tags, R.id.txt_tag)); // the user's tags come checked
        // With 中超 already checked, the first nine clicks reach ten tags; the tenth, 内马尔, is
        // refused with the toast and left out.
        for (String t : new String[]{"中国", "欧洲", "南美", "皇家马德里", "巴塞罗那", "拜仁慕尼黑", "曼联", "梅西", "C罗", "内马尔"}) {
            ((View) withText(tags.getWindow().getDecorView(), t).getParent()).findViewById(R.id.cb_tag).performClick();
            settle();
        }
        assertEquals("最多可选10个标签", lastToast());
        assertFalse(text(tags, R.id.txt_tag).contains("内马尔"));
        click(tags, R.id.tv_select_num);
        // The second popup entry sets the number of shown tags to two.
        clickPopup(R.id.ll_2);
        assertEquals("前2个", text(tags, R.id.tv_select_num));
        clickText(tags, "完成");
        // The tag screen's result is handed back with code 0 before saving.
        shadowOf(edit).receiveResult(request, 0, null);
        clickText(edit, "保存");

        Map<String, Object> u = info(me);
        assertEquals(10, ((List<?>) u.get("tag")).size());
        assertEquals("2", u.get("tag_num"));
        back(main);
        List<String> texts = shown(main);
        // The me tab shows only the first two tags, each with a leading hash.
        assertTrue(texts.contains("#中超") && texts.contains("#中国") && !texts.contains("#欧洲"));
    }

    @Test
    public void aNicknameWithSymbolsIsRefusedAndANewNameAloneKeepsTheRest() {
        EditPerInfoActivity edit = edit("13800000023", "city", "广东省深圳市", "desc", "只看德比"); // no birthday set
        type(edit, R.id.et_edit_nickname, "球迷!!");
        clickText(edit, "保存");
        assertEquals("用户名由中文、数字和字母组成且长度1~10位", lastToast());
        // The refused name is cleared and no update request is sent.
        assertEquals("", text(edit, R.id.et_edit_nickname));
        assertNull(backend.lastRequest("/user/update"));
        type(edit, R.id.et_edit_nickname, "新球迷");
        clickText(edit, "保存");
        assertEquals("编辑成功", lastToast());
        Map<String, Object> u = info(me);
        // Saving only a new name leaves city and desc as they were.
        assertEquals(Arrays.asList("新球迷", "广东省深圳市", "只看德比"), Arrays.asList(u.get("nick_name"), u.get("city"), u.get("desc")));
    }
}
