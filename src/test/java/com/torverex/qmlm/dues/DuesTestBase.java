/*
 * Before every dues test, creates a creator and a fan, a union made by the creator and certified
 * by the backend, and joins the fan to it through the fast-join route. The helpers then call
 * backend routes as a given user (call, data), write dues exactly as the settings screen saves
 * them (dues), complete an order through the billing notify route (paid), and drive screens
 * (settings, popup, clickIn, text, day).
 */
package com.torverex.qmlm.dues;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.torverex.qmlm.AppTestBase;
import com.torverex.qmlm.R;
import com.torverex.qmlm.activity.UnionMainActivity;
import com.torverex.qmlm.activity.UnionSetActivity;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A union's creator ("me") and a fan; a union the operators have certified, so it may collect dues. */
abstract class DuesTestBase extends AppTestBase {
    /**
     * AL is the alliance route prefix that tests add a method name to; ORDER opens a membership
     * order.
     */
    static final String AL = "/appService/alliance/allianceApi/", ORDER = "/service/order/OrderApi/CreateMemberOrder";
    /**
     * call sends index 0 as user_id and index 1 as token, and settings passes the same two entries
     * to signIn.
     */
    String[] me, fan;
    String union;

    @Before
    public void certifiedUnion() {
        me = backend.createUser("13800000091", "secret1", "盟主老王");
        fan = backend.createUser("13800000092", "secret1", "热心球迷");
        union = (String) call(me, AL + "create", "name", "北京国安球迷会", "place", "北京市北京市", "check_status", "0",
                "alliance_decription", "国安永远争第一", "logo", "").get("data");
        // The union is certified here, before any test edits its dues.
        backend.certifyUnion(union);
        // The fan joins so member screens list this union for them.
        call(fan, AL + "fasterJoinAlliance", "alliance_id", union);
    }

    /** Answers path as `who` sent it; fails unless the answer is code 0. */
    static Map<String, Object> call(String[] who, String path, String... kv) {
        // The user_id and token pairs go first and the caller's pairs follow. For example, kv of
        // length 2 gives an array of 6.
        String[] all = new String[kv.length + 4];
        all[0] = "user_id";
        all[1] = who[0];
        all[2] = "token";
        all[3] = who[1];
        System.arraycopy(kv, 0, all, 4, kv.length);
        Map<String, Object> answer = backend.call(path, all);
        // Comparing through Integer.valueOf(0).equals gives no NullPointerException when code is
        // missing, and a code sent as the string "0" fails as well.
        if (!Integer.valueOf(0).equals(answer.get("code"))) throw new AssertionError(path + " refused: " + answer);
        return answer;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> data(String[] who, String path, String... kv) {
        // A data value that is not a map fails with ClassCastException in the caller.
        return (Map<String, Object>) call(who, path, kv).get("data");
    }

    /** The creator sets dues as the settings screen saves them (dues_type 2 yearly, 3 yearly or half-yearly). */
    void dues(String type, String studentBenefit) {
        // Every amount is sent whatever the type: year 100, half 60, student year 50, student half
        // 30.
        call(me, AL + "edit", "alliance_id", union, "name", "北京国安球迷会", "check_status", "0", "dues_type", type,
                "year_dues", "100", "half_dues", "60", "student_benefit", studentBenefit, "student_year_dues", "50",
                "student_half_dues", "30", "membership_privileges", "主场观赛票优先购买");
    }

    /** `who` orders a membership and the billing service reports it paid, as only it can. */
    static void paid(String[] who, String union, String type) {
        // The order number and price from this answer feed the notify call, so the notify settles
        // exactly the order just opened.
        Map<String, Object> order = data(who, ORDER, "alliance_id", union, "member_type", type);
        Map<String, Object> m = backend.call("/service/pay/notify/memberAli", "out_trade_no", (String) order.get("order_no"),
                "total_fee", (String) order.get("price"), "trade_status", "TRADE_SUCCESS");
        // The whole answer is the failure message, for diagnosis.
        assertEquals(m.toString(), 0, m.get("code"));
    }

    /** The union's settings, reached as its creator does: the union home's menu. */
    UnionSetActivity settings() {
        signIn(me[0], me[1]);
        UnionMainActivity home = open(UnionMainActivity.class, new Intent().putExtra("id", union));
        click(home, R.id.btn_union_opt);
        ListView lv = (ListView) popup().findViewById(R.id.lv_pop_union);
        // Binds each menu row and clicks the one showing the settings text; if no row shows it,
        // nothing is clicked.
        for (int i = 0; i < lv.getAdapter().getCount(); i++)
            if (visibleTexts(lv.getAdapter().getView(i, null, lv)).contains("设置联盟")) lv.performItemClick(null, i, i);
        // settle lets the click start the next screen before follow looks for it.
        settle();
        return follow(home, UnionSetActivity.class);
    }

    static View popup() {
        // Reads the most recent popup in the application, so call it right after the click that
        // opens one.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    void clickIn(View root, int id) {
        root.findViewById(id).performClick();
        settle();
    }

    static String text(View v, int id) {
        // Fails with ClassCastException if the id is not a TextView.
        return ((android.widget.TextView) v.findViewById(id)).getText().toString();
    }

    static String day(long seconds) {
        // Seconds are turned into milliseconds and formatted in the default time zone. For
        // example, 86400 gives 1970-01-02 under UTC.
        return new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(seconds * 1000));
    }
}
