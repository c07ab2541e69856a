/*
 * Splash screen that decides where the app goes after launch. onCreate records the start time,
 * starts a city-info request whose result is only logged, and then routes the user. On a first
 * launch it opens ScreenSlideActivity. If a stored user id and token exist, it fetches the
 * profile, copies it into MyApplication and preferences, and opens UserFirstTabActivity when the
 * user has no tags. In every other case setTimerTask has a Timer post message 0 to mHandler, which
 * opens MainActivity. onDestroy sets mDestroyed and cancels the timer so that late callbacks stop
 * scheduling.
 */
package com.torverex.qmlm.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.torverex.qmlm.R;
import com.torverex.qmlm.base.BaseParams;
import com.torverex.qmlm.common.MyApplication;
import com.torverex.qmlm.itf.OnLoadDataFinished;
import com.torverex.qmlm.model.TagEntity;
import com.torverex.qmlm.model.User;
import com.torverex.qmlm.modelimf.CommonImpl;
import com.torverex.qmlm.modelimf.UserImpl;
import com.torverex.qmlm.response.UserResponse;
import com.torverex.qmlm.utils.LogMgr;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("ResourceAsColor")
public class IntroActivity extends FragmentActivity {
    /**
     * Created in initData and cancelled in onDestroy; cancelling also drops a pending navigation
     * task.
     */
    private Timer mTimer;
    /**
     * Checked by setTimerTask because a cancelled java.util.Timer throws IllegalStateException on
     * schedule, and network callbacks can still arrive after onDestroy.
     */
    private boolean mDestroyed;
    /**
     * thenTime is the timestamp taken in initData; remainingDelay first holds the elapsed
     * milliseconds, then the wait still left.
     */
    long thenTime, remainingDelay, currentTime;

    /**
     * The Timer thread cannot start activities on the UI thread itself, so it sends what = 0 here;
     * any other value is ignored.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    goMainIntent();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which is why this precedes it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_intro);
        // Must run before anything that reaches setTimerTask, since that method reads thenTime and
        // mTimer.
        initData();
        // Runs alongside the routing below; its outcome is only logged and never changes which
        // screen opens.
        getCityInfo();

        // First launch goes straight to the slides with no timer, so the minimum splash time does
        // not apply there.
        if (MyApplication.getInstance().appConfig.getIsFirstLogin()) {	//在coninfig设置中
            Intent intent = new Intent(this, ScreenSlideActivity.class);
            startActivity(intent);
            finish();
        } else {
            //判断是否已经登录
            String uid = MyApplication._instance.sharedPreferencesFactory.getUserId();
            String token = MyApplication._instance.sharedPreferencesFactory.getToken();
            // Both values must be present; if either is empty the user is treated as logged out
            // and only waits for the timer.
            if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(token)) {
                getUsreIfo();
            } else {
                setTimerTask();
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("启动页");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("启动页");
        MobclickAgent.onPause(this);
    }

    private void initData() {
        MobclickAgent.openActivityDurationTrack(false);
        thenTime = System.currentTimeMillis();
        mTimer = new Timer();
    }

    /**
     * 3S定时器
     */
    private void setTimerTask() {
        if (mDestroyed) {
            return;
        }
        currentTime = System.currentTimeMillis();
        // Example: 1200 ms after initData the delay becomes 3000 - 1200 = 1800; after 3500 ms it
        // becomes 0. Either way MainActivity opens about 3 s after start at the earliest.
        remainingDelay = currentTime - thenTime;
        LogMgr.d("启动时间：" + remainingDelay);
        if (remainingDelay > 3000) {
            remainingDelay = 0;
        } else {
            remainingDelay = 3000 - remainingDelay;
        }
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message msg = Message.obtain();
                msg.what = 0;
                mHandler.sendMessage(msg);
            }
        }, remainingDelay);

    }

    /**
     * 获取个人信息
     */
    private void getUsreIfo() {
        UserImpl userImp = new UserImpl();
        userImp.getUserInfo(BaseParams.instance.getParams(), new OnLoadDataFinished<UserResponse>() {

            @Override
            public void onSucces(UserResponse t) {
                User user = t.getData().getUser();
                String city = user.getCity();
                MyApplication.USER_SEX = user.getGender();
                // Spaces are removed from the city, so "A B" is stored as "AB".
                MyApplication.USER_CITY = city.replaceAll(" ", "");
                MyApplication.USER_BIRTHDAY = user.getBirthday();
                MyApplication.USER_PHONE = user.getPhone();
                LogMgr.e("获取个人信息成功，手机号:" + MyApplication.USER_PHONE);
                // The profile is saved before checkHasTag routes, so the next screen can read it.
                MyApplication.getInstance().sharedPreferencesFactory.saveUser(user);
                checkHasTag(user);
            }

            @Override
            public void onError(String e) {
                LogMgr.d("获取用户信息失败");
                // A failed profile fetch still goes to MainActivity after the remaining delay.
                setTimerTask();
            }
        });
    }

    private void checkHasTag(User user) {
        List<TagEntity> tags = user.getTag();
        // A null or empty tag list sends the user to tag setup at once, without the timer.
        if (tags == null || tags.size() == 0) {
            Intent intent = new Intent(this, UserFirstTabActivity.class);
            startActivity(intent);
            finish();
        } else {
            setTimerTask();
        }

    }

    private void goMainIntent() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDestroyed = true;
        mTimer.cancel();
    }

    /**
     * 获取城市信息
     */
    private void getCityInfo() {
        CommonImpl commonImpl = new CommonImpl();
        // The request is built without user data plus flag "1", so it does not depend on login.
        HashMap<String, String> map = BaseParams.instance.getParamsWithOutData();
        map.put("flag", "1");
        commonImpl.getCityInfo(map, new OnLoadDataFinished<String>() {
            @Override
            public void onSucces(String t) {
                LogMgr.d("获取城市信息成功");
            }

            @Override
            public void onError(String e) {
                LogMgr.d("获取城市信息失败："+e);
            }
        });
    }

}
