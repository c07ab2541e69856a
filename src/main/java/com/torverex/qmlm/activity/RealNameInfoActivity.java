/*
 * Shows whether the user has bound a phone number and completed a real photo, and opens the screen
 * for each missing item. onCreate inflates the layout, looks up the views and attaches this
 * activity as the click listener. Every onResume fetches user info through UserImpl, stores it in
 * user and lets fillView set each row's text, selected state and clickability. Because the fetch
 * runs on each resume, returning from BindPhoneActivity or UserPhotoAuthenActivity redraws the
 * rows with the server's latest state.
 */
package com.torverex.qmlm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torverex.qmlm.BaseActivity;
import com.torverex.qmlm.R;
import com.torverex.qmlm.base.BaseParams;
import com.torverex.qmlm.itf.OnLoadDataFinished;
import com.torverex.qmlm.model.User;
import com.torverex.qmlm.modelimf.UserImpl;
import com.torverex.qmlm.response.UserResponse;
import com.torverex.qmlm.utils.ToastMgr;

/**
 * 实名信息认证页面
 */

public class RealNameInfoActivity extends BaseActivity implements
        View.OnClickListener {

    private TextView tv_title_back;
    private TextView tv_title_name;
    private UserImpl userImpl;

    private RelativeLayout rl_bindphone;
    private RelativeLayout rl_bindpic;

    private TextView txt_bindphone;
    private TextView txt_bindpic;

    /**
     * Row labels for the unbound and bound states, chosen in fillView.
     */
    private String unbindpic = "完善真实头像";
    private String unBindphone = "绑定手机号";
    private String hasBindpic = "已完善真实头像";
    private String hasBindPhone = "已绑定手机号";


    /**
     * Filled only by a successful fetch; fillView reads it and assumes it is set.
     */
    private User user;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.real_name_info_activity);
        userImpl = new UserImpl();
        initUI();
        setListener();

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Placed in onResume rather than onCreate so the status refreshes after the bind screens
        // close.
        checkInfo();
    }

    //判断是否认证信息
    private void checkInfo() {
        // The wait dialog is hidden in both callbacks, so it does not stay up after a success or
        // an error.
        showWaitDialog();
        userImpl.getUserInfo(BaseParams.instance.getParams(), new OnLoadDataFinished<UserResponse>() {
            @Override
            public void onSucces(UserResponse response) {
                // Kept in a field because fillView reads the user from here rather than taking it
                // as an argument.
                user = response.getData().getUser();
                fillView();
                hideWaitDialog();
            }

            @Override
            public void onError(String s) {
                hideWaitDialog();
                // An empty error message shows no toast; the dialog is still dismissed.
                if (!TextUtils.isEmpty(s)) {
                    ToastMgr.showShort(RealNameInfoActivity.this, s);
                }
            }
        });
    }

    protected void fillView() {
        String phone = user.getPhone();
        String user_pic = user.getUser_pic();
        // A phone counts as bound only with exactly 11 characters: a 10-character value such as
        // "1380013800" shows the unbound label and keeps the row clickable.
        if (TextUtils.isEmpty(phone) || phone.length() != 11) {
            rl_bindphone.setEnabled(true);
            txt_bindphone.setSelected(false);//背景颜色
            txt_bindphone.setText(unBindphone);
        } else {
            // A disabled row no longer fires onClick, so a bound phone cannot reopen
            // BindPhoneActivity.
            rl_bindphone.setEnabled(false);
            txt_bindphone.setSelected(true);
            txt_bindphone.setText(hasBindPhone);
        }

        if (TextUtils.isEmpty(user_pic)) {
            rl_bindpic.setEnabled(true);
            txt_bindpic.setSelected(false);//背景颜色
            txt_bindpic.setText(unbindpic);
        } else {
            txt_bindpic.setSelected(true);
            txt_bindpic.setText(hasBindpic);
        }
    }


    //init listener
    private void setListener() {
        tv_title_back.setOnClickListener(this);
        rl_bindphone.setOnClickListener(this);
        rl_bindpic.setOnClickListener(this);
    }

    //init UI
    private void initUI() {
        rl_bindphone = (RelativeLayout) findViewById(R.id.rl_bindphone);
        rl_bindpic = (RelativeLayout) findViewById(R.id.rl_bindpic);
        tv_title_back = (TextView) findViewById(R.id.tv_title_back);
        tv_title_name = (TextView) findViewById(R.id.tv_title_name);
        txt_bindphone = (TextView) findViewById(R.id.txt_bindphone);
        txt_bindpic = (TextView) findViewById(R.id.txt_bindpic);

        tv_title_name.setText("实名信息");
    }

    @Override
    public void onClick(View v) {
        // Views are told apart by resource id; all three are registered in setListener.
        switch (v.getId()) {
            case R.id.tv_title_back:
                finish();
                break;
            case R.id.rl_bindphone:
                Intent intentPhone = new Intent(this, BindPhoneActivity.class);
                startActivity(intentPhone);
                break;
            case R.id.rl_bindpic:
                Intent intentPic = new Intent(this, UserPhotoAuthenActivity.class);
                startActivity(intentPic);
                break;
        }
    }
}
