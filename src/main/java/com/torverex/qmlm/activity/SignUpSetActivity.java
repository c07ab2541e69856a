/*
 * Lets the organiser edit an activity's sign-up settings: attendee limit, required attendee
 * details, notification choices, sign-up start time, team sign-up and an optional league. initData
 * seeds fields and checkboxes from the launching intent, then getLeagueList loads the league list
 * from the server into a dropdown. Two sub-screens for required info and notifications return
 * their answers through onActivityResult, which copies them into the fields and the boxes. On
 * save, checkNotifyStatus sends the notify choice to the server, and only on success does submit
 * read every box back into the fields and return them with result code 2.
 */
package com.torverex.qmlm.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torverex.qmlm.BaseActivity;
import com.torverex.qmlm.R;
import com.torverex.qmlm.adapter.LeagueAdapter;
import com.torverex.qmlm.base.BaseParams;
import com.torverex.qmlm.itf.OnLoadDataFinished;
import com.torverex.qmlm.model.League;
import com.torverex.qmlm.model.LeagueListResponse;
import com.torverex.qmlm.modelimf.ActivitiesImpl;
import com.torverex.qmlm.utils.CommonMethods;
import com.torverex.qmlm.utils.TimeUtil;
import com.torverex.qmlm.utils.ToastMgr;
import com.torverex.qmlm.widget.MyEditText;
import com.torverex.qmlm.widget.wheel.SlideDateTimeListener;
import com.torverex.qmlm.widget.wheel.SlideDateTimePicker;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 活动报名设置
 */
public class SignUpSetActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Server gateway used for both the league list request and the notify-status check.
     */
    private ActivitiesImpl impl;
    private MyEditText et_num;
    private CheckBox cb_cast1;
    private CheckBox cb_cast2;
    private CheckBox cb_cast3;
    private CheckBox cb_castme;
    private CheckBox cb_cast4;
    private CheckBox cb_cast5;
    private CheckBox cb_received_info;
    private CheckBox cb_need_sign_in;
    private CheckBox cb_cast6;
    private CheckBox cb_cast7;
    private CheckBox cb_cast8;
    private CheckBox cb_team_sign;

    private TextView txt_signtime_set;
    private TextView tv_league;
    //限制人数
    private int num = 0;
    private boolean bNeedExpressInfo;
    private boolean bNeedPhone = false;
    private boolean bNeedPhoto = false;
    private boolean bNeedName;
    private boolean bNeedIdcard;
    private boolean bNeedBallNum;
    /**
     * Notify mode as a string: "2" matches a checked cb_cast2 and anything else counts as "1".
     */
    private String notify_type = "1";
    private boolean bSignSuccessSms = false;
    private boolean bNeedPushOwner;
    //是否开启人数限制
    private boolean bLimitPeople = true;
    private boolean bNeedSignIn;
    private String isVip;
    /**
     * Tracks whether the super-settings panel is expanded, so each tap on its row flips panel
     * visibility and arrow icon together.
     */
    private boolean bOpenSuperSet = false;
    private RelativeLayout rl_sign_sms;
    private RelativeLayout rl_sign_phone;
    private RelativeLayout rl_people_photo;
    private RelativeLayout rl_signtime_set;
    private RelativeLayout rl_super_set;
    private RelativeLayout rl_people_idcard;
    private RelativeLayout rl_people_name;
    private RelativeLayout rl_people_league;
    private RelativeLayout rl_need_info;
    private RelativeLayout rl_notify;
    private LinearLayout ll_super_set;
    private ImageView iv_super_set;
    /**
     * Request codes that onActivityResult uses to tell the two sub-screens apart.
     */
    private static final int WHAT_REQUEST_NOTIFY = 1;
    private static final int WHAT_REQUEST_NEED_INFO = 2;
    private long signUpstartTime;
    /**
     * Sign-up start time in epoch seconds: seeded from signUpstartTime, changed by the picker, and
     * returned by submit; 0 means none was set.
     */
    private long signUpstartTimeRest = 0;
    private boolean bCanTeanSign;
    private  String is_form ;
    private ListView lv_league;
    /**
     * Backing list for the league dropdown, refilled in place when the server answers.
     */
    private List<League> mLeagueData = new ArrayList<League>();
    private String orgId;
    private String sLeagueId;
    private LeagueAdapter mLeagueAdapter;
    /**
     * Created on the first dropdown open and reused after that.
     */
    private PopupWindow popupWindow;
    private RelativeLayout rl_select_league;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up_set);
        impl = new ActivitiesImpl();
        // initView must run first, because initData writes into the views it looks up.
        initView();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //统计
        MobclickAgent.onPageStart("报名设置");
        // Umeng analytics is paired here with onPause, which ends the same page name.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        //统计
        MobclickAgent.onPageEnd("报名设置");
        MobclickAgent.onPause(this);
    }


    /**
     * Binds every view to a field. The rows forward taps to their checkboxes, and cb_team_sign
     * gets its listener later in initData.
     */
    private void initView() {
        rl_sign_sms = (RelativeLayout) findViewById(R.id.rl_sign_sms);
        rl_sign_phone = (RelativeLayout) findViewById(R.id.rl_sign_phone);
        rl_people_photo = (RelativeLayout) findViewById(R.id.rl_people_photo);
        rl_people_league = (RelativeLayout) findViewById(R.id.rl_people_league);
        rl_select_league = (RelativeLayout) findViewById(R.id.rl_select_league);
        rl_people_idcard = (RelativeLayout) findViewById(R.id.rl_people_idcard);
        rl_people_name = (RelativeLayout) findViewById(R.id.rl_people_name);
        rl_need_info = (RelativeLayout) findViewById(R.id.rl_need_info);
        rl_notify = (RelativeLayout) findViewById(R.id.rl_notify);
        et_num = (MyEditText) findViewById(R.id.et_activities_num_limite);
        cb_cast1 = (CheckBox) findViewById(R.id.cb_cast1);
        cb_cast2 = (CheckBox) findViewById(R.id.cb_cast2);
        cb_cast3 = (CheckBox) findViewById(R.id.cb_cast3);
        cb_castme = (CheckBox) findViewById(R.id.cb_castme);
        cb_cast4 = (CheckBox) findViewById(R.id.cb_cast4);
        cb_cast5 = (CheckBox) findViewById(R.id.cb_cast5);
        cb_received_info = (CheckBox) findViewById(R.id.cb_received_info);
        cb_need_sign_in = (CheckBox) findViewById(R.id.cb_need_sign_in);
        cb_cast6 = (CheckBox) findViewById(R.id.cb_cast6);
        cb_cast7 = (CheckBox) findViewById(R.id.cb_cast7);
        cb_cast8 = (CheckBox) findViewById(R.id.cb_cast8);
        cb_team_sign = (CheckBox) findViewById(R.id.cb_team_sign);
        txt_signtime_set = (TextView) findViewById(R.id.txt_signtime_set);
        tv_league = (TextView) findViewById(R.id.tv_league);
        rl_signtime_set = (RelativeLayout) findViewById(R.id.rl_signtime_set);
        rl_super_set = (RelativeLayout) findViewById(R.id.rl_super_set);
        ll_super_set = (LinearLayout) findViewById(R.id.ll_super_set);
        iv_super_set = (ImageView) findViewById(R.id.iv_super_set);
        rl_signtime_set.setOnClickListener(this);
        rl_sign_sms.setOnClickListener(this);
        rl_sign_phone.setOnClickListener(this);
        rl_people_photo.setOnClickListener(this);
        tv_league.setOnClickListener(this);
        rl_super_set.setOnClickListener(this);
        cb_cast6.setOnClickListener(this);
        cb_cast8.setOnClickListener(this);
        rl_need_info.setOnClickListener(this);
        rl_notify.setOnClickListener(this);

    }

    @SuppressLint("NewApi")
    private void initData() {
        // The other settings are read only when a "data" extra is present; otherwise the field
        // defaults stay, such as notify_type "1" and a limit that is switched on.
        if (getIntent().hasExtra("data")) {
            //人数
            num = getIntent().getIntExtra("data", 0);
            isVip = getIntent().getStringExtra("isVip");
            orgId = getIntent().getStringExtra("orgId");
            signUpstartTime = getIntent().getLongExtra("signUpstartTime", 0);
            signUpstartTimeRest = signUpstartTime;
            // 需要快递信息
            bNeedExpressInfo = getIntent().getBooleanExtra("bNeedExpressInfo", false);
            // 需要参与人分享手机号
            bNeedPhone = getIntent().getBooleanExtra("bNeedPhone", false);
            // 需要参与人上传照片
            bNeedPhoto = getIntent().getBooleanExtra("bNeedPhoto", false);
            //要参与人姓名
            bNeedName = getIntent().getBooleanExtra("bNeedName", false);
            // 要参与人身份证
            bNeedIdcard = getIntent().getBooleanExtra("bNeedIdcard", bNeedIdcard);
            // 要参与人球号
            bNeedBallNum = getIntent().getBooleanExtra("bNeedBallNum", bNeedBallNum);
            //通知方式
            notify_type = getIntent().getStringExtra("notify_type");
            //通过报名人员收短信
            bSignSuccessSms = getIntent().getBooleanExtra("bSignSuccessSms", false);
            //通过报名通知自己
            bNeedPushOwner = getIntent().getBooleanExtra("bNeedPushOwner", false);
            //是否限制人数
            bLimitPeople = getIntent().getBooleanExtra("info", true);
            //签到
            bNeedSignIn = getIntent().getBooleanExtra("bNeedSignIn", false);
            //可否团队报名
            bCanTeanSign = getIntent().getBooleanExtra("bCanTeanSign", false);

            // Read before getLeagueList runs, so the league callback can match this id against the
            // list or replace it with a default.
            sLeagueId = getIntent().getStringExtra("sLeagueId");

            cb_received_info.setChecked(bNeedExpressInfo);
            cb_cast6.setChecked(bNeedName);
            cb_cast7.setChecked(bNeedIdcard);
            cb_castme.setChecked(bNeedPushOwner);
            cb_need_sign_in.setChecked(bNeedSignIn);
            cb_team_sign.setChecked(bCanTeanSign);

            // An empty id or "0" means no league, so the selector row stays in its layout state;
            // any other value ticks the league box and shows the row.
            if (TextUtils.isEmpty(sLeagueId) || Integer.parseInt(sLeagueId) == 0) {
                cb_cast8.setChecked(false);
            } else {
                cb_cast8.setChecked(true);
                rl_select_league.setVisibility(View.VISIBLE);

            }
        }
        cb_team_sign.setOnClickListener(this);

        // The dropdown list and its adapter are built before the request is sent, because the
        // success callback fills them.
        lv_league = new ListView(this);
        lv_league.setBackgroundResource(R.drawable.bg_8_corners_white);
        mLeagueAdapter = new LeagueAdapter(this, mLeagueData);
        lv_league.setAdapter(mLeagueAdapter);
        // Picking a row changes only the shown name and sLeagueId; the popup already exists here,
        // because the list is visible only inside it.
        lv_league.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                League league = mLeagueData.get(position);
                tv_league.setText(league.getLeague_name());
                sLeagueId = league.getId();
                popupWindow.dismiss();
            }
        });
        // The request is asynchronous, so the rest of initData finishes before the list arrives.
        getLeagueList();

        // A zero count leaves the field empty rather than showing "0".
        if (num != 0) {
            et_num.setText("" + num);
        }
        // 开启限制人数
        cb_cast1.setChecked(bLimitPeople);
        // 超级设置
        if (!TextUtils.isEmpty(isVip) && "1".equals(isVip)) {
            cb_cast3.setChecked(bSignSuccessSms);
            cb_cast4.setChecked(bNeedPhone);
            cb_cast5.setChecked(bNeedPhoto);
        } else {
            // Only an isVip of "1" keeps these rows. For anyone else the start-time picker, SMS,
            // phone, photo and super-settings rows are hidden, and their boxes keep their layout
            // defaults.
            rl_signtime_set.setVisibility(View.GONE);
            rl_sign_sms.setVisibility(View.GONE);
            rl_sign_phone.setVisibility(View.GONE);
            rl_people_photo.setVisibility(View.GONE);
            rl_super_set.setVisibility(View.GONE);
        }
        // The stored value is in seconds and the formatter takes milliseconds, so 90 becomes
        // 90000.
        if (signUpstartTimeRest != 0) {
            txt_signtime_set.setBackground(null);
            txt_signtime_set.setText(TimeUtil.getTimeWithNoSimble222(signUpstartTimeRest * 1000));
        }
        // A null or missing notify_type leaves the box unchecked, because the literal is on the
        // left.
        if ("2".equals(notify_type)) {
            cb_cast2.setChecked(true);
        } else {
            cb_cast2.setChecked(false);
        }
    }

    /**
     * 获取联赛列表
     */
    private void getLeagueList() {
        // The alliance id from the launching intent scopes the league list on the server.
        HashMap<String, String> map = BaseParams.instance.getParams();
        map.put("alliance_id", orgId);
        impl.getLeagueList(map, new OnLoadDataFinished<LeagueListResponse>() {

            @Override
            public void onSucces(LeagueListResponse response) {
                List<League> data = response.getData().getLeague_list();

                // An empty list hides the whole league row. The code after this if still clears
                // the dropdown and runs refreshUI.
                if (data.size() == 0) {
                    rl_people_league.setVisibility(View.GONE);
                } else {
                    if (!TextUtils.isEmpty(isVip) && "1".equals(isVip) && response.getData().getIs_owner().equals("1")) {
                    }
                    // With no stored league, or an id of 0 or less, the first league becomes the
                    // default. This happens even while the league box is unticked, and submit then
                    // blanks the id.
                    if (TextUtils.isEmpty(sLeagueId) || Integer.parseInt(sLeagueId) <= 0) {
                        League league = data.get(0);
                        sLeagueId = league.getId();
                        Log.e("devtag", "sLeagueId==" + sLeagueId);
                        tv_league.setText(league.getLeague_name());
                    } else {
                        // A stored id that matches no league leaves tv_league's text unchanged.
                        for (int i = 0; i < data.size(); i++) {
                            League league = data.get(i);
                            if (sLeagueId.equals(league.getId())) {
                                tv_league.setText(league.getLeague_name());
                            }
                        }
                    }
                }
                // Cleared and refilled rather than replaced, and then the adapter is notified so
                // the open list shows the new rows.
                mLeagueData.clear();
                mLeagueData.addAll(data);
                mLeagueAdapter.notifyDataSetChanged();
                // Runs on every successful load, including an empty list, so is_form is always set
                // from the response.
                refreshUI(response);
            }

            @Override
            public void onError(String e) {
                ToastMgr.showLong(SignUpSetActivity.this, e);
            }
        });
    }

    /**
     * Stores is_form for the cb_cast6 guard. For a VIP, the ID-card row is shown only when
     * is_owner is "1"; for anyone else its visibility is not touched.
     */
    protected void refreshUI(LeagueListResponse res) {
        is_form = res.getData().getIs_form();
        String is_owner = res.getData().getIs_owner();
        if (!TextUtils.isEmpty(isVip) && "1".equals(isVip)) {
            if ("1".equals(is_owner)) {
                rl_people_idcard.setVisibility(View.VISIBLE);
            } else {
                rl_people_idcard.setVisibility(View.GONE);
            }
        }


    }

    /**
     * Each of these two entry points toggles its box as though it had been tapped.
     */
    public void onNotifyPeople(View v) {
        cb_cast2.performClick();
    }

    public void onCheckMember(View v) {
        cb_cast1.performClick();
    }

    @Override
    public void onBack(View v) {
        this.finish();
    }

    /**
     * Saving always checks with the server first; the screen closes only if that check succeeds.
     */
    public void onSubmitSetting(View v) {
        checkNotifyStatus();
    }

    private void checkNotifyStatus() {
        HashMap<String, String> map = BaseParams.instance.getParamsWithOutData();
        // The server is sent the state of this checkbox. The intent returned by submit carries the
        // notify_type field, updated from this checkbox when the user toggled it.
        if (cb_cast2.isChecked()) {
            map.put("notify_type", "2");
        } else {
            map.put("notify_type", "1");
        }
        map.put("alliance_id", orgId);
        // On error the toast is shown and the screen stays open with nothing returned, so the user
        // can try again.
        impl.checkNotifyStatus(map, new OnLoadDataFinished<String>() {
            @Override
            public void onSucces(String t) {
                submit();
            }

            @Override
            public void onError(String e) {
                ToastMgr.showShort(SignUpSetActivity.this, e);
            }
        });
    }

    protected void submit() {
        // An empty field gives 0, for example "" gives 0 and " 12 " gives 12 after trimming.
        String nums = et_num.getText().toString().trim();
        if (!TextUtils.isEmpty(nums)) {
            num = Integer.valueOf(nums);
        } else {
            num = 0;
        }
        // 开启限制人数
        bLimitPeople = cb_cast1.isChecked();
        //是否需要签到
        bNeedSignIn = cb_need_sign_in.isChecked();
        bCanTeanSign = cb_team_sign.isChecked();
        // notify_type is changed only when the box disagrees with it, so a non-"2" value from the
        // sub-screen or intent is kept when the box is unchecked.
        if (cb_cast2.isChecked() != "2".equals(notify_type)) {
            notify_type = cb_cast2.isChecked() ? "2" : "1";
        }
        // The boxes on this screen decide; the sub-screens' answers are copied into them on
        // return. The SMS, phone and photo rows are shown to certified unions only.
        bNeedExpressInfo = cb_received_info.isChecked();
        bNeedName = cb_cast6.isChecked();
        bNeedIdcard = cb_cast7.isChecked();
        bNeedPushOwner = cb_castme.isChecked();
        if ("1".equals(isVip)) {
            bSignSuccessSms = cb_cast3.isChecked();
            bNeedPhone = cb_cast4.isChecked();
            bNeedPhoto = cb_cast5.isChecked();
        }

        // The start time is returned in seconds, 0 if never set.
        Intent intent = new Intent();
        intent.putExtra("signUpstartTimeRest", signUpstartTimeRest);

        // The id picked from the dropdown is dropped unless the league box is ticked, so the
        // caller receives "" for "no league".
        if (!cb_cast8.isChecked()) {
            sLeagueId = "";
        }
        intent.putExtra("bNeedExpressInfo", bNeedExpressInfo);
        intent.putExtra("bNeedPhone", bNeedPhone);
        intent.putExtra("bNeedPhoto", bNeedPhoto);
        intent.putExtra("bNeedName", bNeedName);
        intent.putExtra("bNeedIdcard", bNeedIdcard);
        intent.putExtra("bNeedBallNum", bNeedBallNum);
        intent.putExtra("notify_type", notify_type);
        intent.putExtra("bNeedPushOwner", bNeedPushOwner);
        intent.putExtra("bSignSuccessSms", bSignSuccessSms);
        intent.putExtra("info", bLimitPeople);
        intent.putExtra("data", num);
        intent.putExtra("bNeedSignIn", bNeedSignIn);
        intent.putExtra("sLeagueId", sLeagueId);
        intent.putExtra("bCanTeanSign", bCanTeanSign);
        // Result code 2 tells the caller that settings were saved; onBack finishes without a
        // result.
        setResult(2, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        // A CheckBox has already toggled itself when onClick runs, so the guard cases below undo
        // the change by unchecking it.
        switch (v.getId()) {
            // Tapping a row toggles its checkbox so the whole row acts as the control.
            case R.id.rl_sign_sms:
                cb_cast3.performClick();
                break;
            case R.id.rl_sign_phone:
                cb_cast4.performClick();
                break;
            case R.id.rl_people_photo:
                cb_cast5.performClick();
                break;
            // This row is hidden for non-VIP users, so only VIPs reach the picker.
            case R.id.rl_signtime_set:
                selectTime();
                break;

            case R.id.rl_need_info:
                //需要填写的信息
                Intent intentInfo = new Intent(SignUpSetActivity.this, ActivitiesNeedInfoActivity.class);
                // The current field values go to the sub-screen, which returns them with result
                // code 1.
                intentInfo.putExtra("bNeedExpressInfo", bNeedExpressInfo);
                intentInfo.putExtra("bNeedPhone", bNeedPhone);
                intentInfo.putExtra("bNeedPhoto", bNeedPhoto);
                intentInfo.putExtra("bNeedName", bNeedName);
                intentInfo.putExtra("bNeedIdcard", bNeedIdcard);
                intentInfo.putExtra("bNeedBallNum", bNeedBallNum);
                intentInfo.putExtra("isVip", isVip);
                startActivityForResult(intentInfo, WHAT_REQUEST_NEED_INFO);
                break;
            case R.id.rl_notify:
                //自定义通知
                Intent intentNotify = new Intent(SignUpSetActivity.this, ActivitiesNotifyActivity.class);
                // The notify sub-screen returns its choices with result code 2.
                intentNotify.putExtra("notify_type", notify_type);
                intentNotify.putExtra("bNeedPushOwner", bNeedPushOwner);
                intentNotify.putExtra("bSignSuccessSms", bSignSuccessSms);
                intentNotify.putExtra("isVip", isVip);
                startActivityForResult(intentNotify, WHAT_REQUEST_NOTIFY);
                break;

            // Blocked only when isVip is present and not "1"; a null or empty isVip lets the box
            // change.
            case R.id.cb_team_sign:
                if (!TextUtils.isEmpty(isVip) && !"1".equals(isVip)) {
                    ToastMgr.showShort(this, "认证联盟才能设置本项哦，去联盟主页右上方的设置联盟申请认证吧");
                    cb_team_sign.setChecked(false);
                }
                break;
            // Same VIP guard as team sign-up. When the change is allowed, the league selector row
            // follows the box's new state.
            case R.id.cb_cast8:
                if (!TextUtils.isEmpty(isVip) && !"1".equals(isVip)) {
                    ToastMgr.showShort(this, "认证联盟才能设置本项哦，去联盟主页右上方的设置联盟申请认证吧");
                    cb_cast8.setChecked(false);
                } else {
                    if (cb_cast8.isChecked()) {
                        rl_select_league.setVisibility(View.VISIBLE);
                    } else {
                        rl_select_league.setVisibility(View.GONE);
                    }
                }
                break;
            case R.id.tv_league:
                selectLeague();
                break;
            case R.id.rl_super_set:
                //展开
                if (!bOpenSuperSet) {
                    // Expanding swaps in the up arrow and shows the hidden settings panel.
                    bOpenSuperSet = true;
                    iv_super_set.setImageResource(R.drawable.btn_top_arrow);
                    ll_super_set.setVisibility(View.VISIBLE);
                } else {
                    bOpenSuperSet = false;
                    iv_super_set.setImageResource(R.drawable.btn_down_arrow);
                    ll_super_set.setVisibility(View.GONE);
                }
                break;

            // is_form stays null until the league response arrives, so a tap before then is also
            // undone.
            case R.id.cb_cast6:
                // 1 是申请表单
                if (!"1".equals(is_form)){
                    // Turning the box on is undone unless is_form is "1", but unchecking is always
                    // allowed.
                    cb_cast6.setChecked(false);
                    ToastMgr.showLong(SignUpSetActivity.this,"去联盟设置中将入盟方式改为需填申请表单才可以开启哦");
                }
                break;

        }
    }

    /**
     * 联赛下拉框
     */
    private void selectLeague() {

        // Width is copied from tv_league on the first open, when layout is complete, and is not
        // updated on later opens.
        if (popupWindow == null) {
            popupWindow = new PopupWindow(SignUpSetActivity.this);
            popupWindow.setWidth(tv_league.getWidth());
            // A fixed height of 120 dp is converted to pixels, and rows beyond it scroll.
            popupWindow.setHeight(CommonMethods.dipTopx(this, 120));
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            popupWindow.setContentView(lv_league);
        }
        // Focusable with outside touches allowed, so a tap outside dismisses the dropdown.
        popupWindow.showAsDropDown(tv_league, 0, 0);
    }

    private void selectTime() {
        // The picker opens at the current time. Its callbacks update the stored time and the label
        // text separately.
        new SlideDateTimePicker.Builder(getSupportFragmentManager())
                .setListener(new SlideDateTimeListener() {

                    @Override
                    public void onDateAndTimeSet(String[] args) {
                    }

                    @Override
                    public void onDateTimeSet(Date date) {
                        // Stored as seconds: 90500 ms becomes 90.
                        signUpstartTimeRest = date.getTime() / 1000;
                    }

                    @SuppressLint("NewApi")
                    @Override
                    public void onDateTimeSets(String date) {
                        // The background is removed and the picker's formatted text is shown,
                        // matching the display that initData sets for a preset time.
                        txt_signtime_set.setBackground(null);
                        txt_signtime_set.setText(date);
                    }

                })
                .setInitialDate(new Date())
                .setType(1)
                .build()
                .show();

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Fields and checkboxes are both updated, because submit reads the boxes; bNeedBallNum has
        // no box, so only its field carries it. A missing bNeedBallNum or bNeedIdcard extra keeps
        // the current value.
        if (requestCode == WHAT_REQUEST_NEED_INFO && resultCode == 1) {
            bNeedExpressInfo = data.getBooleanExtra("bNeedExpressInfo", false);
            bNeedPhone = data.getBooleanExtra("bNeedPhone", false);
            bNeedPhoto = data.getBooleanExtra("bNeedPhoto", false);
            bNeedName = data.getBooleanExtra("bNeedName", false);
            bNeedBallNum = data.getBooleanExtra("bNeedBallNum", bNeedBallNum);
            bNeedIdcard = data.getBooleanExtra("bNeedIdcard", bNeedIdcard);
            cb_received_info.setChecked(bNeedExpressInfo);
            cb_cast4.setChecked(bNeedPhone);
            cb_cast5.setChecked(bNeedPhoto);
            cb_cast6.setChecked(bNeedName);
            cb_cast7.setChecked(bNeedIdcard);

        } else if (requestCode == WHAT_REQUEST_NOTIFY && resultCode == 2) {
            // The box is synced to the returned mode so that submit's comparison keeps this value.
            notify_type = data.getStringExtra("notify_type");
            cb_cast2.setChecked("2".equals(notify_type));
            bSignSuccessSms = data.getBooleanExtra("bSignSuccessSms", false);
            // A missing owner-push extra defaults to true, unlike the other flags, which default
            // to false.
            bNeedPushOwner = data.getBooleanExtra("bNeedPushOwner", true);
            cb_cast3.setChecked(bSignSuccessSms);
            cb_castme.setChecked(bNeedPushOwner);
        }
        // Called after handling, for every request code, including ones not matched above.
        super.onActivityResult(requestCode, resultCode, data);
    }


}
