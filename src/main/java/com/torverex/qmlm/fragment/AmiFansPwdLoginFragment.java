/*
 * Lets a user sign in with a phone number and password. Pressing login checks the input locally:
 * the phone must be non-empty and exactly 11 characters, and the password must be non-empty.
 * Phone, password and the stored push id then go out in one request. On success the user data is
 * saved to shared preferences, a refresh flag is set, and the main activity replaces the current
 * one. Server errors that carry a message appear as a toast.
 */
package com.torverex.qmlm.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.torverex.qmlm.R;
import com.torverex.qmlm.activity.MainActivity;
import com.torverex.qmlm.base.BaseFragment;
import com.torverex.qmlm.common.MyApplication;
import com.torverex.qmlm.itf.OnLoadDataFinished;
import com.torverex.qmlm.modelimf.LoginModelImpl;
import com.torverex.qmlm.response.RegisterResponse;
import com.torverex.qmlm.utils.ToastMgr;

import java.util.HashMap;

public class AmiFansPwdLoginFragment extends BaseFragment implements View.OnClickListener {

    private EditText ed_phone;
    private EditText ed_pwd;
    private LoginModelImpl loginModelImpl;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_fans_pwd_login, null);
        initView(v);
        return v;
    }

    private void initView(View v) {
        ed_phone = (EditText) v.findViewById(R.id.ed_phone);
        ed_pwd = (EditText) v.findViewById(R.id.ed_pwd);
        v.findViewById(R.id.btn_login).setOnClickListener(this);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Puts focus back on the phone field every time the fragment resumes.
        ed_phone.setFocusable(true);
        ed_phone.requestFocus();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                goLogin();
                break;
        }
    }

    private void goLogin() {
        // Both values are trimmed, so surrounding spaces neither count toward the length check nor
        // reach the server.
        String phone = ed_phone.getText().toString().trim();
        String pwd = ed_pwd.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastMgr.showShort(getActivity(), "手机号不能为空");
        } else if (TextUtils.isEmpty(phone) || phone.length() != 11) {
            ToastMgr.showShort(getActivity(), "请输入11位手机号");
        } else if (TextUtils.isEmpty(pwd)) {
            ToastMgr.showShort(getActivity(), "密码不能为空");
        } else {
            // A plain map built from scratch, unlike the SMS login, which starts from the
            // BaseParams defaults.
            HashMap<String, String> map = new HashMap<>();
            map.put("phone", phone);
            map.put("password", pwd);
            map.put("jpush_id", MyApplication.getInstance().sharedPreferencesFactory.getJushReistID());
            loginModelImpl = new LoginModelImpl(map);
            loginModelImpl.amihuiPwdLogin(map, new OnLoadDataFinished<RegisterResponse>() {
                @Override
                public void onSucces(RegisterResponse resp) {
                    // A null response is ignored: there is no toast and no navigation.
                    if (resp != null) {
                        //标记需要刷新数据
                        MyApplication.needRefresh = true;
                        //保存用户信息
                        MyApplication.getInstance().sharedPreferencesFactory.saveToken(resp.getData().getToken());
                        MyApplication.getInstance().sharedPreferencesFactory.saveUserId(resp.getData().getId());
                        MyApplication.getInstance().sharedPreferencesFactory.setWxId(resp.getData().getWx_id());
                        MyApplication.getInstance().sharedPreferencesFactory.setSinaToken(resp.getData().getSina_token());
                        MyApplication.getInstance().sharedPreferencesFactory.setPhone(resp.getData().getPhone());
                        MyApplication.getInstance().sharedPreferencesFactory.setUserName(resp.getData().getNick_name());
                        // Only the string "1" maps to true for the followed-user and alliance
                        // flags.
                        MyApplication.getInstance().sharedPreferencesFactory.setHasAtten(resp.getData().getHasFollowedUser().equals("1") ? true : false);
                        MyApplication.getInstance().sharedPreferencesFactory.setHasUnion(resp.getData().getHasJoinAlliance().equals("1") ? true : false);

                        // Finishing the host activity after starting the main screen keeps back
                        // navigation from returning to login.
                        Intent intent = new Intent(getActivity(), MainActivity.class);
                        startActivity(intent);
                        getActivity().finish();
                    }
                }

                @Override
                public void onError(String e) {
                    // Errors with an empty or null message produce no toast.
                    if (!TextUtils.isEmpty(e)) {
                        ToastMgr.showShort(getActivity(), e);
                    }
                }
            });
        }
    }
}
