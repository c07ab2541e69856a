/*
 * Lets a user sign in with a phone number and a one-time SMS code. Typing an 11-character number
 * enables the get-code button. Pressing it starts a 60-second countdown that locks the button,
 * then requests the SMS; a failed request ends the countdown early. Login first has the server
 * check the code. Only if that succeeds does a second request send the phone and push id. The
 * returned user data is saved to shared preferences, and the main activity then replaces the
 * current one. The counting flag is shared by the text watcher and the timer, so typing cannot
 * unlock the button during a countdown.
 */
package com.torverex.qmlm.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.torverex.qmlm.R;
import com.torverex.qmlm.activity.MainActivity;
import com.torverex.qmlm.base.BaseFragment;
import com.torverex.qmlm.base.BaseParams;
import com.torverex.qmlm.common.MyApplication;
import com.torverex.qmlm.itf.OnLoadDataFinished;
import com.torverex.qmlm.modelimf.GetAuthCodeImpl;
import com.torverex.qmlm.modelimf.LoginModelImpl;
import com.torverex.qmlm.modelimf.UserImpl;
import com.torverex.qmlm.response.RegisterResponse;
import com.torverex.qmlm.utils.ToastMgr;

import java.util.HashMap;

public class AmiFansAuthLoginFragment extends BaseFragment implements View.OnClickListener {

    private final String TAG = AmiFansAuthLoginFragment.class.getSimpleName();
    private EditText et_phone;
    private EditText et_authcode;
    /**
     * The exact length the phone field must reach before the get-code button is enabled; it is
     * compared against the raw, untrimmed text length.
     */
    private int phoneLenth = 11;
    private Button btn_get_authcode;
    private Button btn_login;
    private LoginModelImpl loginModelImpl;
    private TimeCount time;
    /**
     * True while the countdown runs, so a text change cannot re-enable the get-code button.
     */
    private boolean counting = false;
    /**
     * Set by onLogin and read later by onRealLogin, so the login request uses the number that
     * passed the code check even if the field is edited meanwhile.
     */
    private String phone = "";
    String code;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragmtn_fans_authcode_login, null);
        initView(v);
        return v;
    }


    @Override
    public void onDestroyView() {
        // Stops a running countdown so its callbacks no longer touch the buttons of this view.
        // Clearing counting lets a recreated view enable the button again.
        time.cancel();
        counting = false;
        super.onDestroyView();
    }

    private void initView(View v) {
        // 60000 ms in total with 1000 ms ticks; each tick shows whole seconds left, so 42500 ms
        // remaining shows 42.
        time = new TimeCount(60 * 1000, 1000);
        btn_get_authcode = (Button) v.findViewById(R.id.btn_get_authcode);
        // Starts disabled; only the text watcher or the timer's finish enables it.
        btn_get_authcode.setEnabled(false);
        btn_login = (Button) v.findViewById(R.id.btn_login);
        et_phone = (EditText) v.findViewById(R.id.et_phone);
        et_authcode = (EditText) v.findViewById(R.id.et_authcode);
        //增加自定义的TextWatcher监听
        et_phone.addTextChangedListener(new EditChangedListener());
        btn_get_authcode.setOnClickListener(this);
        btn_login.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                onLogin();

                break;
            case R.id.btn_get_authcode:
                getAuthCode();
                break;
        }
    }

    /**
     * 获取验证码
     */
    private void getAuthCode() {
        // The countdown starts before the request. A failed send stops it and unlocks the button.
        counting = true;
        time.start();
        GetAuthCodeImpl getAuthCodeImpl = new GetAuthCodeImpl(BaseParams.instance.getParamsWithOutData());
        // Sends the trimmed phone text. The success callback does nothing because the countdown is
        // already running.
        getAuthCodeImpl.getSms(et_phone.getText().toString().trim(), new OnLoadDataFinished<Object>() {
            @Override
            public void onSucces(Object t) {
            }

            @Override
            public void onError(String e) {
                // Cancelling and then calling onFinish directly reuses its reset of counting and
                // the button label, so the button is usable again at once.
                time.cancel();
                time.onFinish();
                // Shows the server message, or a generic failure text when the message is null or
                // empty.
                ToastMgr.showShort(getActivity(), TextUtils.isEmpty(e) ? "获取验证码失败" : e);
            }
        });
    }

    private void onLogin() {
        phone = et_phone.getText().toString().trim();
        code = et_authcode.getText().toString().trim();
        // Validation stops at the first empty field, so at most one toast shows. No length check
        // is made here.
        if (TextUtils.isEmpty(phone)) {
            ToastMgr.showShort(getActivity(), "手机号不能为空");
        } else if (TextUtils.isEmpty(code)) {
            ToastMgr.showShort(getActivity(), "验证码不能为空");
        } else {
            UserImpl impl = new UserImpl();
            HashMap<String, String> map = BaseParams.instance.getParamsWithOutData();
            map.put("phone", phone);
            map.put("code", code);
            // The code is verified first, and only on success does onRealLogin send the actual
            // login. Any failure shows a fixed wrong-code toast and ignores the server message.
            impl.checkSms(map, new OnLoadDataFinished<String>() {
                @Override
                public void onSucces(String t) {
                    onRealLogin();
                }
                @Override
                public void onError(String e) {
                    ToastMgr.showShort(getActivity(), "验证码错误");
                }
            });

        }
    }


    private void onRealLogin() {
        HashMap<String, String> map = BaseParams.instance.getParamsWithOutData();
        map.put("phone", phone);
        // Sends the push registration id stored in shared preferences along with the phone saved
        // earlier.
        map.put("jpush_id", MyApplication.getInstance().sharedPreferencesFactory.getJushReistID());
        LoginModelImpl impl = new LoginModelImpl(map);
        impl.amihuiAuthLogin(map, new OnLoadDataFinished<RegisterResponse>() {
            @Override
            public void onSucces(RegisterResponse resp) {
                // A null response is ignored: there is no toast and no navigation.
                if (resp != null) {
                    //标记需要刷新数据
                    MyApplication.needRefresh = true;
                    //保存用户信息
                    MyApplication.getInstance().sharedPreferencesFactory.saveUserId(resp.getData().getId());
                    MyApplication.getInstance().sharedPreferencesFactory.saveToken(resp.getData().getToken());
                    MyApplication.getInstance().sharedPreferencesFactory.setPhone(resp.getData().getPhone());
                    MyApplication.getInstance().sharedPreferencesFactory.setWxId(resp.getData().getWx_id());
                    MyApplication.getInstance().sharedPreferencesFactory.setSinaToken(resp.getData().getSina_token());
                    MyApplication.getInstance().sharedPreferencesFactory.setUserName(resp.getData().getNick_name());
                    // The flags arrive as strings, and only exactly "1" counts as true.
                    MyApplication.getInstance().sharedPreferencesFactory.setHasAtten(resp.getData().getHasFollowedUser().equals("1") ? true : false);
                    MyApplication.getInstance().sharedPreferencesFactory.setHasUnion(resp.getData().getHasJoinAlliance().equals("1") ? true : false);

                    // Finishing the host activity after starting the main screen removes the login
                    // screen from the back stack.
                    Intent intent = new Intent(getActivity(), MainActivity.class);
                    startActivity(intent);
                    getActivity().finish();
                }
            }
            @Override
            public void onError(String e) {
                // Errors with an empty or null message show nothing.
                if (!TextUtils.isEmpty(e)) {
                    ToastMgr.showShort(getActivity(), e);
                }
            }
        });
    }


    /**
     * 手机号输入满11位时才允许获取验证码
     */
    class EditChangedListener implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs after every edit. The button is enabled only at exactly 11 characters while no
            // countdown runs, so deleting a digit or typing a twelfth one disables it again.
            int inputLenth = et_phone.getText().toString().length();
            if (inputLenth == phoneLenth && !counting) {
                btn_get_authcode.setEnabled(true);
            } else {
                btn_get_authcode.setEnabled(false);
            }
        }
    }

    /* 定义一个倒计时的内部类 */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() { // 计时完毕时触发
            // Clearing counting lets later edits enable the button through the watcher. Here the
            // button is re-enabled without rechecking the phone length.
            counting = false;
            btn_get_authcode.setText("重新验证");
            btn_get_authcode.setClickable(true);
            btn_get_authcode.setEnabled(true);


        }

        @Override
        public void onTick(long millisUntilFinished) { // 计时过程显示
            // Disabling on every tick keeps the button locked for the whole countdown, and the
            // label shows the whole seconds remaining.
            btn_get_authcode.setClickable(false);
            btn_get_authcode.setEnabled(false);
            btn_get_authcode.setText(millisUntilFinished / 1000 + "秒");
        }
    }
}
