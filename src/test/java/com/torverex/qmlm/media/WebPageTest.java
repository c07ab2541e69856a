/*
 * Checks the app's web screens on Robolectric's WebView, which records loaded URLs, clients and JS
 * interfaces instead of rendering pages. Each test plays the page's part by calling the chrome
 * client, the web view client and the registered JavascriptInterface objects directly. It then
 * reads what the app did from the intents it started, the state of its views, toasts and the share
 * log. share() is the shared step for the share board: it fixes the WeChat answer, clears the log,
 * picks the first item and returns the first ShareAction log message, which holds what was shared.
 */
package com.torverex.qmlm.media;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.torverex.qmlm.R;
import com.torverex.qmlm.activity.*;
import com.torverex.qmlm.common.MyApplication;
import com.torverex.qmlm.mywebview.JavascriptInterface;
import com.torverex.qmlm.widget.ImageBrowser;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import java.util.Collections;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Web pages (the union tab's banner page on the X5 stand-in, a union's introduction), their share, and the
 * pages' JS bridge. Robolectric's WebView loads nothing: the page's calls are made as its script would make them.
 */
public class WebPageTest extends MediaSteps {
    /**
     * The banner page's URL, from which the link and share checks are built.
     */
    static final String RECRUIT = "http://www.league-app.example/online/webapp/league/recruit";

    /**
     * Takes the next started intent and fails unless it targets class c. Each call consumes one
     * intent, so calls must come in the order the screens were started.
     */
    static Intent next(Activity a, Class<?> c) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        return i;
    }

    /** Taps "分享", picks WeChat on the share board and returns what was shared. */
    String share(Activity a) {
        // An empty answer for WeChat lets the share finish inside the test.
        UMShareAPI.setAnswerForTest(SHARE_MEDIA.WEIXIN, Collections.<String, String>emptyMap());
        // Clearing the log first makes index 0 this share's message rather than one from an
        // earlier share.
        ShadowLog.clear();
        withText(a.getWindow().getDecorView(), "分享").performClick();
        // Item 0 of the share board is WeChat.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        settle();
        assertEquals("成功了", lastToast());
        return ShadowLog.getLogsForTag("ShareAction").get(0).msg;
    }

    /**
     * Searches depth-first from v for the first TextView whose text equals text exactly, returning
     * null when none matches. The loop runs only for a ViewGroup, so a leaf that does not match
     * returns null.
     */
    static View withText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void bannerPageLoadsFollowsLinksSharesAndItsScriptReachesTheAppsScreens() {
        signedIn("13900000074", "看客");
        MyApplication.getInstance().appConfig.setIsFirstLogin(false);
        MainActivity main = open(MainActivity.class, null);
        click(main, R.id.rl_union);
        ((ViewGroup) ((ImageBrowser) main.findViewById(R.id.vp_banner)).getViewPager()).getChildAt(0).performClick();
        WebChanglianActivity web = follow(main, WebChanglianActivity.class);
        WebView wv = (WebView) web.findViewById(R.id.wb_changlian);
        ShadowWebView page = shadowOf(wv);
        assertEquals(RECRUIT, page.getLastLoadedUrl());
        assertTrue(wv.getSettings().getJavaScriptEnabled());
        // Progress 100 should hide the progress bar, and the received title should become the
        // screen's title, as the next two checks show.
        page.getWebChromeClient().onProgressChanged(wv, 100);
        page.getWebChromeClient().onReceivedTitle(wv, "联盟招募");
        assertEquals(View.GONE, web.findViewById(R.id.progressBar1).getVisibility());
        assertEquals("联盟招募", text(web, R.id.txt_title));
        // The client keeps the link in the app: it returns true and loads the URL in the same
        // WebView.
        assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(wv, RECRUIT + "/apply"));
        assertEquals(RECRUIT + "/apply", page.getLastLoadedUrl());
        // The shared text holds a fixed caption and the URL loaded first, not the /apply link
        // loaded after it.
        assertTrue(share(web).contains("球迷联盟招募中 " + RECRUIT + " "));

        // The page's bridge is registered under the name js, and each call below stands in for the
        // script calling it.
        JavascriptInterface js = (JavascriptInterface) page.getJavascriptInterface("js");
        js.openImage("http://images.example/poster.jpg");
        Intent photo = next(web, PhotoActivity.class);
        // openImage passes the viewer a one-element pics list holding the image URL.
        assertEquals(Collections.singletonList("http://images.example/poster.jpg"), photo.getStringArrayListExtra("pics"));
        js.openLogin();
        next(web, LoginActivity.class);
        js.acllJs();
        next(web, BindPhoneActivity.class);
        js.openLeagueFeed("1");
        assertEquals("1", next(web, LeagueFeedActivity.class).getStringExtra("id"));

        // the league application page closes itself when its script says it is done
        WebInviteActivity apply = open(WebInviteActivity.class, new Intent().putExtra("web_url", RECRUIT).putExtra("name", "申请联赛"));
        ((JavascriptInterface) shadowOf((WebView) apply.findViewById(R.id.wb_invite)).getJavascriptInterface("js")).finishPage();
        // settle runs any work that finishPage posted, before the finishing check.
        settle();
        assertTrue(apply.isFinishing());
    }

    @Test
    public void unionIntroPageShowsTheIntroductionAndSharesIt() {
        signedIn("13900000075", "盟主");
        Map<?, ?> made = backend.call("/appService/alliance/allianceApi/create", "user_id", me[0], "token", me[1],
                "name", "国安球迷会", "place", "北京市北京市", "alliance_decription", "一生国安", "check_status", "0", "logo", "");
        // The intro URL is built from the new union's id and registered with the backend for that
        // union.
        String id = (String) made.get("data"), intro = "http://www.league-app.example/online/webapp/alliance/intro?id=" + id;
        backend.introduceUnion(id, intro);
        UnionMainActivity home = open(UnionMainActivity.class, new Intent().putExtra("id", id));
        head((ListView) home.findViewById(R.id.lv_union_main)).findViewById(R.id.rl_des).performClick();
        UnionIntroActivity page = follow(home, UnionIntroActivity.class);
        assertEquals(intro, shadowOf((WebView) page.findViewById(R.id.wv_union_intro)).getLastLoadedUrl());
        // A WeChat share is logged as the platform name, the union's name followed by 介绍, and then
        // the intro URL.
        assertTrue(share(page).startsWith("WEIXIN: 国安球迷会介绍 " + intro));
    }

    @Test
    public void aPictureInAnEventsDescriptionOpensInTheViewer() {
        signedIn("13900000078", "盟主");
        String union = (String) backend.call("/appService/alliance/allianceApi/create", "user_id", me[0], "token", me[1], "name", "申花球迷会").get("data");
        // Times are in Unix seconds: the event starts a day ahead (86400 s) and ends 90000 s
        // ahead, and sign-up closes at 80000 s, before the start.
        long now = System.currentTimeMillis() / 1000;
        String act = "/qiumiService/cms/activityApi/", img = "http://images.example/stadium.jpg";
        backend.call(act + "addActivity", "user_id", me[0], "token", me[1], "activity_name", "观赛", "org_code", union,
                "activity_start_time", "" + (now + 86400), "activity_end_time", "" + (now + 90000), "sign_up_close_time",
                "" + (now + 80000), "charge_type", "0", "activity_content", "<p>球场</p><img src=\"" + img + "\">");
        // Takes the id of the first event in the union's activityList result, here the only one,
        // just added.
        String id = (String) ((Map<?, ?>) ((java.util.List<?>) ((Map<?, ?>) backend.call(act + "activityList", "orgCode", union)
                .get("data")).get("result")).get(0)).get("id");
        ActivitiesDetail d = open(ActivitiesDetail.class, new Intent().putExtra("id", id));
        WebView wv = (WebView) head((ListView) d.findViewById(R.id.lv_activities_detail)).findViewById(R.id.txt_activity_des);
        // Finishing the page makes the detail inject a script that gives each picture a click
        // handler calling imagelistner.openImage; the script is loaded as a URL, which the next
        // check finds.
        shadowOf(wv).getWebViewClient().onPageFinished(wv, null);
        assertTrue(shadowOf(wv).getLastLoadedUrl().contains("window.imagelistner.openImage(this.src)"));
        ((JavascriptInterface) shadowOf(wv).getJavascriptInterface("imagelistner")).openImage(img); // a tap on the picture
        // The picture's URL reaches the viewer as the first entry of pics.
        assertEquals(img, next(d, PhotoActivity.class).getStringArrayListExtra("pics").get(0));
    }
}
