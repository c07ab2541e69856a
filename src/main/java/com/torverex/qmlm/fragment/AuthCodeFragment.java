/*
 * Runs the phone-number and SMS-code login screen, plus WeChat login through the UMeng social API
 * and links to registration, the agreement and another login screen. The phone watcher enables the
 * get-code button only at 11 characters, and a click starts a 60-second countdown while the SMS
 * request is sent. The counting flag is shared between TimeCount and EditChangedListener so typing
 * cannot re-enable the button mid-countdown. A code login stores the returned session in shared
 * preferences, then either shows the set-password Tip (answered through mHander) or closes the
 * activity. WeChat login runs authListener, then goregister, then wxLogin, then checkHasTag.
 */
package com.torverex.qmlm.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.torverex.qmlm.R;
import com.torverex.qmlm.activity.AgreementActivity;
import com.torverex.qmlm.activity.AmiFansLoginActivity;
import com.torverex.qmlm.activity.RegisterActivity;
import com.torverex.qmlm.activity.UserFirstTabActivity;
import com.torverex.qmlm.activity.UserSetPwdActivity;
import com.torverex.qmlm.base.BaseFragment;
import com.torverex.qmlm.base.BaseParams;
import com.torverex.qmlm.common.MyApplication;
import com.torverex.qmlm.itf.OnLoadDataFinished;
import com.torverex.qmlm.model.LoginEntity;
import com.torverex.qmlm.model.TagEntity;
import com.torverex.qmlm.model.User;
import com.torverex.qmlm.modelimf.GetAuthCodeImpl;
import com.torverex.qmlm.modelimf.LoginModelImpl;
import com.torverex.qmlm.response.RegisterResponse;
import com.torverex.qmlm.response.WeChatUserResponse;
import com.torverex.qmlm.utils.CommonMethods;
import com.torverex.qmlm.utils.ToastMgr;
import com.torverex.qmlm.widget.Tip;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 验证码登录
 *
 */

public class AuthCodeFragment extends BaseFragment implements View.OnClickListener {
    private final String TAG = AuthCodeFragment.class.getSimpleName();
    private EditText et_phone, et_authcode;
    private Button btn_get_authcode, btn_login;
    private TextView txt_regesit, tv_agreement;
    private TimeCount time;
    private LoginModelImpl loginModelImpl;
    private Tip tip;
    /**
     * Exact length the phone text must have before the get-code button is enabled; both shorter
     * and longer input keep it disabled.
     */
    private int phoneLenth = 11;
    /**
     * True while the countdown runs, so a text change cannot re-enable the get-code button.
     */
    private boolean counting = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated with a null parent, so the fragment container attaches the returned view
        // itself.
        View v = inflater.inflate(R.layout.fragmtn_authcode_login, null);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView looks views up through getView(), which only returns the view after
        // onCreateView has finished, so it runs here.
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause under the same page name so analytics can match the
        // start and end of one visit.
        MobclickAgent.onPageStart("验证码登录");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("验证码登录");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // cancel() does not call onFinish, so counting is cleared by hand. Otherwise a recreated
        // view, whose watcher reads the same field, could never enable the get-code button again.
        if (time != null) {
            time.cancel();
        }
        counting = false;
    }

    private void initView() {
        // 60000 ms total at a 1000 ms interval: onTick fires about once a second and onFinish
        // after one minute.
        time = new TimeCount(60000, 1000);
        btn_get_authcode = (Button) getView().findViewById(R.id.btn_get_authcode);
        // Starts disabled; only EditChangedListener or TimeCount.onFinish turns it on.
        btn_get_authcode.setEnabled(false);
        btn_login = (Button) getView().findViewById(R.id.btn_login);
        et_phone = (EditText) getView().findViewById(R.id.et_phone);
        et_authcode = (EditText) getView().findViewById(R.id.et_authcode);
        txt_regesit = (TextView) getView().findViewById(R.id.txt_regesit);
        tv_agreement = (TextView) getView().findViewById(R.id.tv_agreement);
        getView().findViewById(R.id.ib_wechatlogin).setOnClickListener(this);
        getView().findViewById(R.id.ib_amihuilogin2).setOnClickListener(this);
        et_phone.addTextChangedListener(new EditChangedListener());
        btn_get_authcode.setOnClickListener(this);
        btn_login.setOnClickListener(this);
        txt_regesit.setOnClickListener(this);
        tv_agreement.setOnClickListener(this);
    }

    /**
     * 获取验证码
     */
    private void onAuthCodeLogin() {
        // The countdown starts before the request. A failed send stops it and unlocks the button.
        counting = true;
        time.start();
        GetAuthCodeImpl getAuthCodeImpl = new GetAuthCodeImpl(
                BaseParams.instance.getParamsWithOutData());
        // The trimmed phone text is sent. Success needs no action because the countdown is already
        // running.
        getAuthCodeImpl.getSms(et_phone.getText().toString().trim(),
                new OnLoadDataFinished<Object>() {

                    @Override
                    public void onSucces(Object t) {

                    }

                    @Override
                    public void onError(String e) {
                        // cancel() stops the ticks without calling onFinish, so onFinish is called
                        // directly to clear counting, relabel the button and re-enable it. An
                        // empty or null message falls back to a generic failure toast.
                        time.cancel();
                        time.onFinish();
                        ToastMgr.showShort(getActivity(), TextUtils.isEmpty(e) ? "获取验证码失败" : e);
                    }
                });
    }

    private void onLogin() {
        String phone = et_phone.getText().toString().trim();
        String authCode = et_authcode.getText().toString().trim();
        // The phone is checked before the code, so only the first missing field is reported.
        if (TextUtils.isEmpty(phone)) {
            ToastMgr.showShort(getActivity(), "手机号不能为空");
            return;
        }
        if (TextUtils.isEmpty(authCode)) {
            ToastMgr.showShort(getActivity(), "验证码不能为空");
            return;
        }
        loginModelImpl = new LoginModelImpl(BaseParams.instance.getParamsWithOutData());
        // Phone, code and the fixed value 2 are passed to LoginModelImpl. A successful response
        // goes to onResult, and an error with empty text shows nothing.
        loginModelImpl.login(phone, authCode,2 ,new OnLoadDataFinished<RegisterResponse>() {

            @Override
            public void onSucces(RegisterResponse t) {
                onResult(t);
            }

            @Override
            public void onError(String e) {
                if (!TextUtils.isEmpty(e))
                    ToastMgr.showShort(getActivity(), e);
            }
        });
    }

    private void onThirtPartyLogin() {
        // Requests the WeChat user profile. Results arrive on authListener, and only its
        // onComplete continues the login.
        UMShareAPI.get(getActivity()).getPlatformInfo(getActivity(), SHARE_MEDIA.WEIXIN, authListener);

    }

    /**
     * auth callback interface
     */
    UMAuthListener authListener = new UMAuthListener() {

        @Override public void onStart(SHARE_MEDIA share_media) {}

        /**
         * @desc 授权成功的回调
         *
         * @param platform 平台名称
         * @param action 行为序号，开发者用不上
         * @param data 用户资料返回
         */
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            String temp = "";
            for (String key : data.keySet()) {
                temp = temp + key + " : " + data.get(key) + "\n";
            }
            // The raw profile map goes to goregister, which sends it to the server.
            goregister(data);
            Log.e("applog","微信信息获取成功");
        }

        /**
         * @desc 授权失败的回调
         * @param platform 平台名称
         * @param action 行为序号，开发者用不上
         * @param t 错误原因
         */
        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            Log.e("applog","微信信息获取错误："+t.toString());
            // Failure and cancel only show a toast, leaving the screen as it was so the user can
            // retry.
            ToastMgr.showShort(getActivity(), "微信登录失败");

        }

        /**
         * @desc 授权取消的回调
         *
         * @param platform 平台名称
         * @param action 行为序号，开发者用不上
         */
        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            ToastMgr.showShort(getActivity(), "已取消微信登录");
        }
    };

    /**
     * 将微信信息发送到服务端
     */
    private void goregister(Map<String, String> data) {
        // Builds the wxLogin request from the WeChat profile. Every key read here must be present
        // in data, because toString() is called on each value. The city sent is province followed
        // by city with no separator, e.g. "广东" and "深圳" give "广东深圳".
        HashMap<String, String> map = new HashMap<>();
        // 机器唯一标识 IMEI
        map.put("machineCode", MyApplication.IMEI);
        map.put("wx_id", data.get("openid").toString());
        map.put("union_id", data.get("unionid").toString());
        map.put("nick_name", data.get("screen_name").toString());
        map.put("gender", data.get("gender").toString());
        map.put("avatar", data.get("profile_image_url").toString());
        map.put("city", data.get("province").toString() + data.get("city").toString());
        map.put("jpush_id", MyApplication.getInstance().sharedPreferencesFactory.getJushReistID());
        loginModelImpl = new LoginModelImpl(BaseParams.instance.getParamsWithOutData());
        loginModelImpl.wxLogin(map, new OnLoadDataFinished<WeChatUserResponse>() {

            @Override
            public void onSucces(WeChatUserResponse t) {
                // Saves the returned user's session fields before choosing the next screen. The
                // follow and alliance flags are stored as true only when the server value is
                // exactly "1".
                User user = t.getData();
                MyApplication.needRefresh = true;
                MyApplication._instance.sharedPreferencesFactory.saveToken(user.getToken());
                MyApplication._instance.sharedPreferencesFactory.saveUserId(user.getUser_id());
                MyApplication._instance.sharedPreferencesFactory.saveJushReistID(user.getJpush_id());
                MyApplication._instance.sharedPreferencesFactory.setPhone(user.getPhone());
                MyApplication._instance.sharedPreferencesFactory.setWxId(user.getWx_id());
                MyApplication.getInstance().sharedPreferencesFactory.setSinaToken(t.getData().getSina_token());
                MyApplication._instance.sharedPreferencesFactory.saveUser(user);
                MyApplication.getInstance().sharedPreferencesFactory.setHasAtten(user.getHasFollowedUser().equals("1"));
                MyApplication.getInstance().sharedPreferencesFactory.setHasUnion(user.getHasJoinAlliance().equals("1"));
                MyApplication.getInstance().sharedPreferencesFactory.setUserName(user.getNick_name());
                checkHasTag(user);
            }

            @Override
            public void onError(String e) {
                ToastMgr.showShort(getActivity(), TextUtils.isEmpty(e) ? "微信登录失败" : e);
            }
        });
    }

    private void checkHasTag(User user) {
        // A non-empty tag list just closes the login activity. An empty list first opens
        // UserFirstTabActivity and then closes it.
        List<TagEntity> list = user.getTag();
        if (list.size() > 0) {
            getActivity().finish();
        } else {
            Intent intent = new Intent(getActivity(), UserFirstTabActivity.class);
            startActivity(intent);
            getActivity().finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void onResult(RegisterResponse resp) {
        // A null response is ignored, leaving the user on this screen with nothing saved.
        if (resp != null) {
            MyApplication.needRefresh = true;
            MyApplication.getInstance().sharedPreferencesFactory.saveUserId(resp.getData().getId());
            MyApplication.getInstance().sharedPreferencesFactory.saveToken(resp.getData().getToken());
            MyApplication.getInstance().sharedPreferencesFactory.setPhone(resp.getData().getPhone());
            MyApplication.getInstance().sharedPreferencesFactory.setWxId(resp.getData().getWx_id());
            MyApplication.getInstance().sharedPreferencesFactory.setSinaToken(resp.getData().getSina_token());
            MyApplication.getInstance().sharedPreferencesFactory.setUserName(resp.getData().getNick_name());
            MyApplication.getInstance().sharedPreferencesFactory.setHasAtten(resp.getData().getHasFollowedUser().equals("1"));
            MyApplication.getInstance().sharedPreferencesFactory.setHasUnion(resp.getData().getHasJoinAlliance().equals("1"));
            getUsreIfo(resp);
        }
    }

    private void getUsreIfo(RegisterResponse resp) {
        LoginEntity data = resp.getData();
        // is_regist "0" shows the set-password prompt and "1" closes the activity; any other value
        // leaves the screen unchanged. The Tip is built and added to the window only once, then
        // reused by later calls.
        if ("0".equals(data.getIs_regist())) {
            if (tip == null) {
                tip = new Tip(getActivity(), mHander);
                tip.setContent("设置登录密码，方便多种情况登录");
                tip.setButtonContent("取消","设置密码");
                CommonMethods.addViewInWindowTop(getActivity(), tip);
            }
            tip.show();
        } else if ("1".equals(data.getIs_regist())) {
            getActivity().finish();
        }
    }

    @Override
    public void onClick(View v) {
        // Routes each clickable view registered in initView to its action.
        switch (v.getId()) {
        case R.id.btn_login:
            onLogin();
            break;
        case R.id.btn_get_authcode:
            onAuthCodeLogin();
            break;
        case R.id.txt_regesit:
            startActivity(new Intent(getActivity(), RegisterActivity.class));
            break;
        case R.id.tv_agreement:
            startActivity(new Intent(getActivity(), AgreementActivity.class));
            break;
        case R.id.ib_wechatlogin:
            //第一步：获取用户信息
            onThirtPartyLogin();
            break;
        case R.id.ib_amihuilogin2:
            startActivity(new Intent(getActivity(), AmiFansLoginActivity.class));
            break;
        }
    }

    /**
     * Counts down the get-code button and shares the counting flag with EditChangedListener.
     */
    class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Clears counting first, so the watcher can again enable the button on later edits.
            counting = false;
            btn_get_authcode.setText("重新验证");
            btn_get_authcode.setClickable(true);
            btn_get_authcode.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            btn_get_authcode.setClickable(false);
            btn_get_authcode.setEnabled(false);
            // Integer division of the remaining milliseconds gives whole seconds, e.g. 59400 ms
            // shows "59秒".
            btn_get_authcode.setText(millisUntilFinished / 1000 + "秒");
        }
    }

    /**
     * Given to the Tip prompt. what 0 opens UserSetPwdActivity and 1 opens UserFirstTabActivity;
     * both then close the host activity, and any other value is ignored.
     */
    private Handler mHander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Intent intent = new Intent(getActivity(), UserSetPwdActivity.class);
                    startActivity(intent);
                    getActivity().finish();
                    break;
                case 1:
                    Intent intent1 = new Intent(getActivity(), UserFirstTabActivity.class);
                    startActivity(intent1);
                    getActivity().finish();
                    break;
            }
        }
    };

    class EditChangedListener implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Reads the field directly instead of s. The button turns on only at exactly
            // phoneLenth characters with no countdown running, so 11 characters during a countdown
            // stay disabled.
            int inputLenth = et_phone.getText().toString().length();
            if (inputLenth == phoneLenth && !counting) {
                btn_get_authcode.setEnabled(true);
            } else {
                btn_get_authcode.setEnabled(false);
            }
        }
    }
}
