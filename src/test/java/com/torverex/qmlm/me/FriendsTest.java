/*
 * Tests finding friends from the me tab's add-friend hub. Users without a bound phone see a prompt
 * that leads to binding and can be silenced, and invites are shared through the share stub. Users
 * are searched by name and followed, and device contacts are matched against registered users.
 * Contacts is a content provider registered under the contacts authority, so the app's contact
 * query reads two fixed rows. hub advances the main looper past the hub's delayed phone check, so
 * the hub is read only after it. Follows are checked through the record the backend gives me about
 * the other user.
 */
package com.torverex.qmlm.me;

import android.content.*;
import android.database.*;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.*;
import android.widget.*;

import com.torverex.qmlm.R;
import com.torverex.qmlm.activity.*;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Finding friends: the add-friend hub with its bind-phone prompt and share board, search by name, phone contacts. */
public class FriendsTest extends MeTestBase {
    /**
     * Shown only while the user has no bound phone and has not chosen never to be reminded.
     */
    static final String PROMPT = "绑定手机号，让好友更快找到你";

    /** The device's contacts, as the contacts provider answers PhoneUtil's query. */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(projection);
            assertEquals(Arrays.asList("contact_id", "display_name", "data1"), Arrays.asList(projection));
            // Numbers are formatted as a phone book holds them; the app sends them without +86,
            // dashes and spaces, as 13800000062 and 13900000063.
            c.addRow(new Object[]{"1", "王队长", "+86 138-0000-0062"});
            c.addRow(new Object[]{"2", "李教练", "139 0000 0063"});
            return c;
        }

        /**
         * Writes change nothing and report no rows.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Opens the add-friend hub from the me tab and waits out its 1.5 s bind-phone check. */
    private AddFriendActivity hub(MainActivity main) {
        click(main, R.id.rl_addfriend);
        AddFriendActivity hub = follow(main, AddFriendActivity.class);
        // The hub checks for a bound phone after a delay; idling 1.5 s runs that check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        return hub;
    }

    @Test
    public void theBindPhonePromptLeadsToBindingAndStopsAfterNeverRemind() {
        // A WeChat login gives a user with no phone, so the prompt appears.
        @SuppressWarnings("unchecked") Map<String, Object> login = (Map<String, Object>) backend.call(
                "/apiService/user/userApi/weichatLogin", "wx_id", "wx-61", "nick_name", "微信球迷").get("data");
        me = new String[]{(String) login.get("user_id"), (String) login.get("token")};
        MainActivity main = start("", "微信球迷");
        AddFriendActivity hub = hub(main);
        clickText(hub, "去绑定");
        // Each opening of the hub runs the check again; after 不再提醒 the next opening shows no
        // prompt.
        started(hub, BindPhoneActivity.class);
        clickText(hub(main), "不再提醒");
        hub = hub(main);
        assertFalse(shown(hub).contains(PROMPT));

        clickText(hub, "邀请微信好友"); // the share service cancels unless told otherwise
        assertEquals("分享已取消", lastToast());
        // An empty answer for QQ is enough for the share to succeed.
        UMShareAPI.setAnswerForTest(SHARE_MEDIA.QQ, new HashMap<String, String>());
        clickText(hub, "邀请QQ好友");
        assertEquals("分享成功", lastToast());
    }

    @Test
    public void searchFindsUsersByNameToFollowAndSaysWhenNoneMatch() {
        // The rival's name contains 对手, the search word.
        String[] rival = backend.createUser("13800000062", "secret1", "老对手");
        AddFriendActivity hub = hub(meTab("13800000061", "老球迷"));
        assertFalse(shown(hub).contains(PROMPT)); // a phone is bound
        click(hub, R.id.et_search);
        SearchAllFriendActivity search = follow(hub, SearchAllFriendActivity.class);
        EditText box = (EditText) search.findViewById(R.id.et_search);
        box.setText("对手");
        shadowOf(search).setCurrentFocus(box); // the user tapped into the box
        // Enter in the focused box runs the search.
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        settle();
        BaseAdapter found = rows(search, R.id.lv_search_all);
        assertEquals(1, found.getCount());
        View row = found.getView(0, null, null);
        row.findViewById(R.id.btn_guanzhu).performClick();
        settle();
        assertTrue(row.findViewById(R.id.btn_guanzhu).isSelected());
        // Reading the rival's record as me shows hasFollowed 1.
        assertEquals("1", info(me, "id", rival[0]).get("hasFollowed"));
        row.findViewById(R.id.img_member_head).performClick();
        // Tapping the avatar opens the rival's profile by id.
        assertEquals(rival[0], started(search, UserInfoActivity.class).getStringExtra("id"));

        box.setText("没这个人");
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        settle();
        assertEquals("没有此用户", lastToast());
    }

    @Test
    public void phoneContactsShowRegisteredUsersToFollowAndInviteTheRestBySms() {
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        String[] captain = backend.createUser("13800000062", "secret1", "王队长");
        AddFriendActivity hub = hub(meTab("13800000061", "老球迷"));
        clickText(hub, "添加通讯录好友");
        ContactUserActivity contacts = follow(hub, ContactUserActivity.class);
        // The contact numbers reach getPhoneUser normalized and comma-joined in the provider's
        // order.
        assertEquals("13800000062,13900000063", backend.lastRequest("getPhoneUser").get("phoneList"));
        BaseAdapter users = rows(contacts, R.id.lv_contact_user);
        // Only 王队长's number is registered, so one user is listed to follow.
        assertEquals(1, users.getCount());
        View row = users.getView(0, null, null);
        assertEquals("王队长", text(row, R.id.txt_memeber_name));
        row.findViewById(R.id.btn_guanzhu).performClick();
        settle();
        assertEquals("1", info(me, "id", captain[0]).get("hasFollowed"));

        BaseAdapter all = rows(contacts, R.id.lv_recomment_contact_user);
        // The second list holds every contact; its second row, an unregistered number, invites by
        // SMS to the normalized number with a body that begins with the user's name.
        assertEquals(2, all.getCount());
        all.getView(1, null, null).findViewById(R.id.btn_guanzhu).performClick();
        Intent sms = shadowOf(contacts).getNextStartedActivity();
        assertEquals("smsto:13900000063", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").startsWith("老球迷邀请你加入球迷联盟"));
    }
}
