/*
 * Exposes five methods that a WebView page can call from JavaScript; the
 * @android.webkit.JavascriptInterface annotation is what makes each one visible to the page. Four
 * of them start an activity with the stored context, and one posts an event on the default
 * EventBus. WebView invokes these methods on its own background thread, not on the UI thread.
 */
package com.torverex.qmlm.mywebview;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.torverex.qmlm.activity.BindPhoneActivity;
import com.torverex.qmlm.activity.LeagueFeedActivity;
import com.torverex.qmlm.activity.LoginActivity;
import com.torverex.qmlm.activity.PhotoActivity;
import com.torverex.qmlm.event.FinishApplyLeagueEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * <b>功能描述：</b>WebView 的 JavaScript 接口<br>
 */
public class JavascriptInterface {

    private Context context;
    public JavascriptInterface(Context context){
        this.context=context;
    }

    /**
     * 打开图片轮播
     */
    @android.webkit.JavascriptInterface
    public void openImage(String img) {
        Log.d("JavascriptInterface","JavascriptInterface 1");
        Intent intent = new Intent(context, PhotoActivity.class);
        // A single image becomes a one-element "pics" list with "position" 0, so PhotoActivity
        // opens on that image.
        ArrayList<String> list = new ArrayList<>();
        list.add(img);
        intent.putStringArrayListExtra("pics", list);
        intent.putExtra("position", 0);
        context.startActivity(intent);
    }

    @android.webkit.JavascriptInterface
    public void acllJs() {
        Log.d("JavascriptInterface","JavascriptInterface js界面绑定手机号");
        Intent intent = new Intent(context, BindPhoneActivity.class);
        context.startActivity(intent);
    }

    @android.webkit.JavascriptInterface
    public void openLogin() {
        Log.e("JavascriptInterface","JavascriptInterface js界面重新登录");
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

    @android.webkit.JavascriptInterface
    public void finishPage() {
        Log.e("JavascriptInterface","JavascriptInterface js联赛申请成功，结束掉当前页，然后返回刷新");
        // Starts nothing itself; subscribers registered on the default bus receive
        // FinishApplyLeagueEvent(1) and act on it.
        EventBus.getDefault().post(new FinishApplyLeagueEvent(1));
    }

    @android.webkit.JavascriptInterface
    public void openLeagueFeed(String id) {
        Log.e("JavascriptInterface","JavascriptInterface js联赛动态列表");
        Intent intent= new Intent(context, LeagueFeedActivity.class);
        // The id from the page is forwarded as is under "id".
        intent.putExtra("id",id);
        context.startActivity(intent);
    }

}
