/*
 * Shows one member form for an alliance in one of three modes, chosen by the "open_type" extra:
 * reviewing an application with approve and refuse buttons, a read-only view of another member, or
 * an editable form of the current user's own data. onCreate binds the views, then initData picks
 * the mode, builds the two drop-down lists and starts a load whose callback fills the widgets
 * through fillView, and then setListener attaches the handlers. Edits flow from picker dialogs and
 * popups into the widgets. The title-bar right button runs checkForm, which copies the widgets
 * into formEntity and calls confirm to send the update. Review mode instead sends apply_id, status
 * and message_id through onResultApply and posts an OnrefreshEvent on success.
 */
package com.torverex.qmlm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torverex.qmlm.BaseActivity;
import com.torverex.qmlm.R;
import com.torverex.qmlm.adapter.CharacterAdapter;
import com.torverex.qmlm.base.BaseParams;
import com.torverex.qmlm.common.MyApplication;
import com.torverex.qmlm.event.OnrefreshEvent;
import com.torverex.qmlm.itf.OnLoadDataFinished;
import com.torverex.qmlm.model.ApplyFormEntity;
import com.torverex.qmlm.model.CityEntity;
import com.torverex.qmlm.model.SelfInfoEntityResponse;
import com.torverex.qmlm.model.SystemMsg;
import com.torverex.qmlm.modelimf.UnionImpl;
import com.torverex.qmlm.utils.CommonMethods;
import com.torverex.qmlm.utils.ToastMgr;
import com.torverex.qmlm.widget.DialogSexSelected;
import com.torverex.qmlm.widget.Tip;
import com.torverex.qmlm.widget.wheel.ChangeAddressDialog2;
import com.torverex.qmlm.widget.wheel.ChangeBirthDialog;
import com.torverex.qmlm.widget.wheel.ChangeYearDialog;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as the single click listener for every view registered in setListener, so onClick
 * dispatches on the view id.
 */
public class ApplyJoinUnionUpdateActivity extends BaseActivity implements View.OnClickListener {

    private Context mContext;
    private Button btn_confirm, btn_refuse;
    private TextView tv_title_back;
    private TextView tv_title_name;
    private DialogSexSelected dialogSexSelected;
    private EditText et_name;
    private TextView tv_homeTown;
    private EditText et_phone;
    private EditText et_wechat;
    private EditText et_qq;
    private EditText et_email;
    private EditText et_school;
    private TextView tv_sex;
    private TextView tv_profession;
    private EditText et_commpany;
    private EditText et_likely;
    private TextView tv_birth;
    private TextView tv_year;
    private EditText et_countryTeam;
    private EditText et_club;
    private EditText et_starPlayer;
    private TextView tv_character;
    private EditText et_description;
    private CheckBox cb1;
    private CheckBox cb2;
    private CheckBox cb3;
    private CheckBox cb4;
    private CheckBox cb5;
    private CheckBox cb6;
    private CheckBox cb7;
    private CheckBox cb8;
    private CheckBox cb_other;
    private EditText et_other;
    private TextView tv_address;
    private LinearLayout ll_bottom_button;
    private TextView tv_title_right;
    /**
     * Holds the "open_type" extra: "6" is review, "8" is another member's data, and any other
     * value, null included, gives the editable own form.
     */
    private String openType = "";
    /**
     * msgId and apply_id are read from the intent only in mode "6". Otherwise they keep "", and
     * that is what onResultApply would send.
     */
    private String msgId = "";
    private String apply_id = "";
    private String id = "";//联盟ID
    private String sex_state = "";//性别：1男，2女
    private EditText et_number;
    private String mName = "";
    private String mHomeTown = "";
    private String mPhone = "";
    private String mWechat = "";
    private String mQQ = "";
    private String mEmail = "";
    private String mSchool = "";
    private String mProfession = "";
    private String mCommpany = "";
    private String mLikely = "";
    private String mSex = "";
    private String mBirth = "";
    private String mAddress = "";
    private String mYear = "";
    private String mCountryTeam = "";
    private String mClub = "";
    private String mStarPlayer = "";
    private String mCharacter = "";
    private String mDescription = "";
    /**
     * Indices of the checked action boxes. checkForm clears and rebuilds this list on every
     * submit.
     */
    List<Integer> positions = new ArrayList<>();
    private String mOther = "";
    private String mActions = "";
    private String mHelps = "";
    private ApplyFormEntity formEntity;
    private UnionImpl impl;
    private EditText et_helps;
    private String userId;
    private String status;
    private InputMethodManager imm;
    private ListView lv;
    private PopupWindow popupWindow;
    private List<String> characterList = new ArrayList<String>();
    private List<String> professionList = new ArrayList<String>();
    private ListView lvpro;
    private PopupWindow popupWindowPro;
    private LinearLayout ll_noclick;
    /**
     * True when the loaded data had a non-empty "other" text. confirm uses it to send an empty
     * "other" when the user has since unchecked that box.
     */
    private boolean otherChecked;
    /**
     * Receives messages from the Tip built in showTip: what 0 opens LoginActivity and what 1
     * dismisses the tip.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Intent intent = new Intent(ApplyJoinUnionUpdateActivity.this, LoginActivity.class);
                    startActivity(intent);
                    break;
                case 1:
                    tip.dismiss();
                    break;
            }
        }
    };
    Tip tip;
    SystemMsg systemMsg;
    ChangeYearDialog yearDialog;
    /**
     * The year the year picker opens on. It is replaced by each pick, so reopening the picker
     * starts at the last chosen year.
     */
    int defalseYear = 2006;
    ChangeBirthDialog birthDialog;
    ChangeAddressDialog2 mChangeAddressDialog;
    /**
     * These four are written by selectCity's listener. Only the province and city names reach the
     * widgets, as one concatenated string.
     */
    String provinceName = "";
    String cityName = "";
    String provineCode = "";
    String cityCode = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters. initUI must bind the views before initData writes into them, and
        // setListener must follow initData because lv and lvpro are created there; calling it
        // earlier would dereference null lists.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_form);
        mContext = this;
        initUI();
        initData();
        setListener();
    }

    /**
     * Each list item click copies the string at that position into the matching TextView and
     * closes its popup. That popup exists by then, because the list is only visible inside it.
     */
    private void setListener() {
        tv_homeTown.setOnClickListener(this);
        tv_profession.setOnClickListener(this);
        tv_title_back.setOnClickListener(this);
        tv_birth.setOnClickListener(this);
        tv_sex.setOnClickListener(this);
        tv_address.setOnClickListener(this);
        tv_title_right.setOnClickListener(this);
        tv_title_back.setOnClickListener(this);
        tv_year.setOnClickListener(this);
        tv_character.setOnClickListener(this);
        btn_confirm.setOnClickListener(this);
        btn_refuse.setOnClickListener(this);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                tv_character.setText(characterList.get(position));
                popupWindow.dismiss();
            }
        });
        lvpro.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                tv_profession.setText(professionList.get(position));
                popupWindowPro.dismiss();
            }
        });
    }

    /**
     * Reads the intent extras and configures the title, the visibility of the right button and
     * bottom buttons, and whether the fields can be edited for the chosen mode. It then builds the
     * lists and starts the data load for the mode.
     */
    private void initData() {
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        openType = getIntent().getStringExtra("open_type");
        id = getIntent().getStringExtra("id");
        userId = getIntent().getStringExtra("userId");
        if ("6".equals(openType)) {
            apply_id = getIntent().getStringExtra("apply_id");
            msgId = getIntent().getStringExtra("msgId");
            tv_title_name.setText("会员申请审核");
            // In review mode the form comes from the serialized SystemMsg extra rather than from a
            // network load.
            systemMsg = (SystemMsg) getIntent().getSerializableExtra("systemMsg");
            formEntity = systemMsg.getFormInfo();
            fillView(formEntity);
            tv_title_right.setVisibility(View.GONE);
            ll_bottom_button.setVisibility(View.VISIBLE);
            // Review mode shows the bottom approve and refuse buttons and locks every field.
            noClick(true);
        } else if ("8".equals(openType)) {
            tv_title_name.setText("会员资料");
            tv_title_right.setVisibility(View.GONE);
            ll_bottom_button.setVisibility(View.GONE);
            noClick(true);
        } else {
            tv_title_right.setVisibility(View.VISIBLE);
            ll_bottom_button.setVisibility(View.GONE);
            tv_title_name.setText("会员资料");
            noClick(false);
        }
        // From here on formEntity is a new empty entity that checkForm fills on submit. Data shown
        // by fillView above lives only in the widgets.
        formEntity = new ApplyFormEntity();
        impl = new UnionImpl();
        String character[] = getResources().getStringArray(R.array.character);
        // Arrays.asList gives a fixed-size list backed by the array, and ListView positions index
        // directly into it.
        characterList = Arrays.asList(character);
        lv = new ListView(this);
        lv.setBackgroundResource(R.drawable.bg_8_corners_white);
        CharacterAdapter adapter = new CharacterAdapter(this, characterList);
        lv.setAdapter(adapter);
        String pro[] = getResources().getStringArray(R.array.profession);
        professionList = Arrays.asList(pro);
        lvpro = new ListView(this);
        lvpro.setBackgroundResource(R.drawable.bg_8_corners_white);
        CharacterAdapter adapter1 = new CharacterAdapter(this, professionList);
        lvpro.setAdapter(adapter1);
        // Mode "8" loads by target userId and mode "6" shows the application it was given. The
        // other modes load the current user's own form for alliance id.
        if ("8".equals(openType)) {
            getAllianMembersInfo();
        } else if (!"6".equals(openType)) {
            getSelfInfo();
        }
    }

    /**
     * 设置不可点击的状态
     */
    private void noClick(boolean b) {
        // Toggles every input field and checkbox together. Disabled views do not fire click
        // listeners, so the picker TextViews also stop opening their dialogs. The title buttons
        // and bottom buttons are not touched.
        if (b) {
            et_name.setEnabled(false);
            tv_sex.setEnabled(false);
            tv_birth.setEnabled(false);
            tv_address.setEnabled(false);
            tv_homeTown.setEnabled(false);
            et_phone.setEnabled(false);
            et_wechat.setEnabled(false);
            et_qq.setEnabled(false);
            et_email.setEnabled(false);
            et_school.setEnabled(false);
            tv_profession.setEnabled(false);
            et_commpany.setEnabled(false);
            et_likely.setEnabled(false);
            tv_year.setEnabled(false);
            et_countryTeam.setEnabled(false);
            et_club.setEnabled(false);
            et_starPlayer.setEnabled(false);
            et_number.setEnabled(false);
            tv_character.setEnabled(false);
            et_description.setEnabled(false);
            et_helps.setEnabled(false);
            cb1.setEnabled(false);
            cb2.setEnabled(false);
            cb3.setEnabled(false);
            cb4.setEnabled(false);
            cb5.setEnabled(false);
            cb6.setEnabled(false);
            cb7.setEnabled(false);
            cb8.setEnabled(false);
            cb_other.setEnabled(false);
            et_other.setEnabled(false);

        } else {
            et_name.setEnabled(true);
            tv_sex.setEnabled(true);
            tv_birth.setEnabled(true);
            tv_address.setEnabled(true);
            tv_homeTown.setEnabled(true);
            et_phone.setEnabled(true);
            et_wechat.setEnabled(true);
            et_qq.setEnabled(true);
            et_email.setEnabled(true);
            et_school.setEnabled(true);
            tv_profession.setEnabled(true);
            et_commpany.setEnabled(true);
            et_likely.setEnabled(true);
            tv_year.setEnabled(true);
            et_countryTeam.setEnabled(true);
            et_club.setEnabled(true);
            et_number.setEnabled(true);
            et_starPlayer.setEnabled(true);
            tv_character.setEnabled(true);
            et_description.setEnabled(true);
            et_helps.setEnabled(true);
            cb1.setEnabled(true);
            cb2.setEnabled(true);
            cb3.setEnabled(true);
            cb4.setEnabled(true);
            cb5.setEnabled(true);
            cb6.setEnabled(true);
            cb7.setEnabled(true);
            cb8.setEnabled(true);
            cb_other.setEnabled(true);
            et_other.setEnabled(true);
        }
    }

    /**
     * 获取我的资料
     */
    private void getSelfInfo() {
        // Builds the request from the base params, the stored user id and token, and the alliance
        // id. On success the response data goes to fillView; on failure the error text is shown as
        // a toast.
        HashMap<String, String> params = BaseParams.instance.getParamsWithOutData();
        params.put("user_id", MyApplication.getInstance().sharedPreferencesFactory.getUserId());
        params.put("token", MyApplication.getInstance().sharedPreferencesFactory.getToken());
        params.put("alliance_id", id);
        impl.getSelfInfo(params, new OnLoadDataFinished<SelfInfoEntityResponse>() {

            @Override
            public void onSucces(SelfInfoEntityResponse t) {
                ApplyFormEntity res = t.getData();
                fillView(res);
            }

            @Override
            public void onError(String e) {
                ToastMgr.showShort(ApplyJoinUnionUpdateActivity.this, e);
            }
        });
    }

    /**
     * 获取联盟成员资料
     */
    private void getAllianMembersInfo() {
        // Same flow as getSelfInfo, but it uses getParams and asks for target_user_id, the user
        // passed in the intent, instead of the stored user.
        HashMap<String, String> params = BaseParams.instance.getParams();
        params.put("target_user_id", userId);
        params.put("alliance_id", id);
        impl.getAllianMembersInfo(params, new OnLoadDataFinished<SelfInfoEntityResponse>() {

            @Override
            public void onSucces(SelfInfoEntityResponse t) {
                ApplyFormEntity res = t.getData();
                fillView(res);
            }

            @Override
            public void onError(String e) {
                ToastMgr.showShort(ApplyJoinUnionUpdateActivity.this, e);
            }
        });
    }

    protected void fillView(ApplyFormEntity entity) {
        // Copies every entity field into its widget. sex_state is set only for "1" or "2". For any
        // other value the label reads "未知" and sex_state keeps its previous value, which is "" on
        // first load, so checkForm then asks for a sex.
        et_name.setText(entity.getRealName());
        if ("1".equals(entity.getSex())) {
            sex_state = "1";
            tv_sex.setText("男");
        } else if ("2".equals(entity.getSex())) {
            sex_state = "2";
            tv_sex.setText("女");
        } else {
            tv_sex.setText("未知");
        }
        tv_birth.setText(entity.getBirthday());
        tv_address.setText(entity.getLocation());
        tv_homeTown.setText(entity.getHomeTown());
        et_phone.setText(entity.getPhone());
        et_wechat.setText(entity.getWeChat());
        et_qq.setText(entity.getQq());
        et_email.setText(entity.getEmail());
        et_school.setText(entity.getSchool());
        tv_profession.setText(entity.getProfession());
        et_commpany.setText(entity.getCommpany());
        et_likely.setText(entity.getLikely());
        tv_year.setText(entity.getYears());
        et_countryTeam.setText(entity.getCountryTeam());
        et_club.setText(entity.getClub());
        et_number.setText(entity.getLeague_num());
        et_starPlayer.setText(entity.getStarPlayer());
        tv_character.setText(entity.getPositions());
        et_description.setText(entity.getDescription());
        et_helps.setText(entity.getHelps());
        String s = entity.getActions();
        // Actions are comma-separated indices 0 to 7, mapped to cb1 to cb8. For example "0,3,7"
        // checks cb1, cb4 and cb8. A piece that does not parse leaves j at -1, which matches no
        // case, so "" (split into one empty piece) checks nothing.
        String arr[] = s.split(",");

        for (int i = 0; i < arr.length; i++) {
            int j = -1;
            try {
                j = Integer.parseInt(arr.clone()[i]);
            } catch (Exception ex) {

            }
            // Boxes are only ever set checked here, never cleared, so indices from an earlier fill
            // stay checked.
            switch (j) {
                case 0:
                    cb1.setChecked(true);
                    break;
                case 1:
                    cb2.setChecked(true);
                    break;
                case 2:
                    cb3.setChecked(true);
                    break;
                case 3:
                    cb4.setChecked(true);
                    break;
                case 4:
                    cb5.setChecked(true);
                    break;
                case 5:
                    cb6.setChecked(true);
                    break;
                case 6:
                    cb7.setChecked(true);
                    break;
                case 7:
                    cb8.setChecked(true);
                    break;
            }
        }
        // A non-empty "other" text checks cb_other, fills et_other, and records otherChecked for
        // confirm.
        if (!TextUtils.isEmpty(entity.getOther())) {
            cb_other.setChecked(true);
            et_other.setText(entity.getOther());
            otherChecked = true;

        } else {
            cb_other.setChecked(false);
            otherChecked = false;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page timing for analytics. onPause ends it under the same page name, so the two calls
        // pair up.
        MobclickAgent.onPageStart("会员申请审核"); //统计页面
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("会员申请审核");
    }

    /**
     * 检查表单是否完整
     */
    private void checkForm() {
        // Validates in a fixed order and returns at the first failure with a toast, so nothing is
        // sent. Required fields are name, sex, birthday, location, hometown, an 11-character
        // phone, the year, country team, club and star player. Each passing value is stored in
        // formEntity as it is checked, then confirm is called.
        mName = et_name.getText().toString();
        if (TextUtils.isEmpty(mName)) {
            ToastMgr.showShort(mContext, "请填写姓名");
            return;
        } else {
            formEntity.setRealName(mName);
        }

        // The check is on the displayed label and on sex_state, and the value stored is sex_state
        // ("1" or "2").
        mSex = tv_sex.getText().toString();
        // Both the displayed label and sex_state must be non-empty. The stored value is sex_state
        // ("1" or "2"), not the label text.
        if (TextUtils.isEmpty(mSex) || TextUtils.isEmpty(sex_state)) {
            ToastMgr.showShort(mContext, "请选择性别");
            return;
        } else {
            formEntity.setSex(sex_state);
        }

        mBirth = tv_birth.getText().toString();
        if (TextUtils.isEmpty(mBirth)) {
            ToastMgr.showShort(mContext, "请选择您的生日");
            return;
        } else {
            formEntity.setBirthday(mBirth);
        }

        mAddress = tv_address.getText().toString();
        if (TextUtils.isEmpty(mAddress)) {
            ToastMgr.showShort(mContext, "请选择所在地");
            return;
        } else {
            formEntity.setLocation(mAddress);
        }

        mHomeTown = tv_homeTown.getText().toString();
        if (TextUtils.isEmpty(mHomeTown)) {
            ToastMgr.showShort(mContext, "请填写家乡");
            return;
        } else {
            formEntity.setHomeTown(mHomeTown);
        }

        mPhone = et_phone.getText().toString();
        if (TextUtils.isEmpty(mPhone)) {
            ToastMgr.showShort(mContext, "请填写手机号");
            return;
        } else if (mPhone.length() != 11) {
            ToastMgr.showShort(mContext, "请输入正确的手机号");
            return;
        } else {
            formEntity.setPhone(mPhone);
        }

        mWechat = et_wechat.getText().toString();

        mQQ = et_qq.getText().toString();

        mEmail = et_email.getText().toString();
        // Email is optional: it is validated only when something was typed.
        if (!TextUtils.isEmpty(mEmail) && !CommonMethods.checkEmail(mEmail)) {
            ToastMgr.showShort(mContext, "请输入正确的邮箱");
            return;
        }

        mSchool = et_school.getText().toString();

        mProfession = tv_profession.getText().toString();

        mCommpany = et_commpany.getText().toString();

        mLikely = et_likely.getText().toString();

        // Optional fields are stored even when empty. confirm later leaves empty ones out of the
        // request.
        formEntity.setWeChat(mWechat);
        formEntity.setQq(mQQ);
        formEntity.setEmail(mEmail);
        formEntity.setSchool(mSchool);
        formEntity.setProfession(mProfession);
        formEntity.setCommpany(mCommpany);
        formEntity.setLikely(mLikely);

        mYear = tv_year.getText().toString();
        if (TextUtils.isEmpty(mYear)) {
            ToastMgr.showShort(mContext, "请选择哪一年开始喜欢");
            return;
        } else {
            formEntity.setYears(mYear);
        }

        mCountryTeam = et_countryTeam.getText().toString();
        if (TextUtils.isEmpty(mCountryTeam)) {
            ToastMgr.showShort(mContext, "请填写最喜欢的国家队");
            return;
        } else {
            formEntity.setCountryTeam(mCountryTeam);
        }

        mClub = et_club.getText().toString();
        if (TextUtils.isEmpty(mClub)) {
            ToastMgr.showShort(mContext, "请填写最喜欢的俱乐部");
            return;
        } else {
            formEntity.setClub(mClub);
        }
        mStarPlayer = et_starPlayer.getText().toString();
        if (TextUtils.isEmpty(mStarPlayer)) {
            ToastMgr.showShort(mContext, "请填写最喜欢的球员");
            return;
        } else {
            formEntity.setStarPlayer(mStarPlayer);
        }

        mCharacter = tv_character.getText().toString();
        formEntity.setPositions(mCharacter);
        String mPlayerNumber = et_number.getText().toString();
        formEntity.setLeague_num(mPlayerNumber);
        mDescription = et_description.getText().toString();
        formEntity.setDescription(mDescription);

        // Cleared so that repeated submits do not pile up indices from earlier taps.
        positions.clear();
        mOther = et_other.getText().toString();
        formEntity.setOther(mOther);

        mHelps = et_helps.getText().toString();
        formEntity.setHelps(mHelps);

        if (cb1.isChecked()) {
            positions.add(0);
        }
        if (cb2.isChecked()) {
            positions.add(1);
        }
        if (cb3.isChecked()) {
            positions.add(2);
        }
        if (cb4.isChecked()) {
            positions.add(3);
        }
        if (cb5.isChecked()) {
            positions.add(4);
        }
        if (cb6.isChecked()) {
            positions.add(5);
        }
        if (cb7.isChecked()) {
            positions.add(6);
        }
        if (cb8.isChecked()) {
            positions.add(7);
        }
        // Builds the same format that fillView parses. For example, with cb1, cb3 and cb8 checked,
        // positions is [0,2,7], giving "0,2,7," and then "0,2,7" after the trailing comma is cut.
        // With no box checked, mActions stays "".
        mActions = "";
        if (positions.size() > 0) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < positions.size(); i++) {
                sb.append(positions.get(i) + ",");
            }
            mActions = sb.toString();
            mActions = mActions.substring(0, mActions.length() - 1);
        }
        formEntity.setActions(mActions);

        confirm();
    }

    /**
     * 确认修改表单
     */

    private void confirm() {
        // Required fields are always put in the request. Optional ones are put only when
        // non-empty, so clearing an optional field sends no key for it. On success it toasts and
        // closes the screen; on failure it toasts the message with the error appended.
        HashMap<String, String> map = BaseParams.instance.getParams();
        map.put("realName", formEntity.getRealName());
        map.put("birthday", formEntity.getBirthday());
        map.put("sex", formEntity.getSex());
        map.put("location", formEntity.getLocation());
        map.put("homeTown", formEntity.getHomeTown());
        map.put("phone", formEntity.getPhone());
        map.put("years", formEntity.getYears());
        map.put("countryTeam", formEntity.getCountryTeam());
        map.put("club", formEntity.getClub());
        map.put("starPlayer", formEntity.getStarPlayer());
        if (!TextUtils.isEmpty(formEntity.getLeague_num())) {
            map.put("league_num", formEntity.getLeague_num());
        }
        map.put("alliance_id", id);
        if (!TextUtils.isEmpty(formEntity.getWeChat())) {
            map.put("weChat", formEntity.getWeChat());
        }
        if (!TextUtils.isEmpty(formEntity.getQq())) {
            map.put("qq", formEntity.getQq());
        }
        if (!TextUtils.isEmpty(formEntity.getEmail())) {
            map.put("email", formEntity.getEmail());
        }
        if (!TextUtils.isEmpty(formEntity.getSchool())) {
            map.put("school", formEntity.getSchool());
        }
        if (!TextUtils.isEmpty(formEntity.getProfession())) {
            map.put("profession", formEntity.getProfession());
        }
        if (!TextUtils.isEmpty(formEntity.getCommpany())) {
            map.put("commpany", formEntity.getCommpany());
        }
        if (!TextUtils.isEmpty(formEntity.getLikely())) {
            map.put("likely", formEntity.getLikely());
        }
        if (!TextUtils.isEmpty(formEntity.getPositions())) {
            map.put("positions", formEntity.getPositions());
        }
        if (!TextUtils.isEmpty(formEntity.getDescription())) {
            map.put("description", formEntity.getDescription());
        }
        if (!TextUtils.isEmpty(formEntity.getHelps())) {
            map.put("helps", formEntity.getHelps());
        }
        if (!TextUtils.isEmpty(formEntity.getActions())) {
            map.put("actions", formEntity.getActions());
        }
        // "other" has three outcomes. If it was loaded and the box is now unchecked, "" is sent.
        // If the box is checked with text, the text is sent. Otherwise no "other" key goes out.
        if (otherChecked && !cb_other.isChecked()) {
            map.put("other", "");
        }
        if (!TextUtils.isEmpty(formEntity.getOther()) && cb_other.isChecked()) {
            map.put("other", formEntity.getOther());
        }
        impl.updateForm(map, new OnLoadDataFinished<String>() {
            @Override
            public void onSucces(String t) {
                ToastMgr.showLong(mContext, "修改成功！");
                finish();

            }

            @Override
            public void onError(String e) {
                ToastMgr.showLong(mContext, "修改失败！" + e);
            }
        });
    }

    /**
     * Binds every view field from the layout. Each later method depends on these being non-null,
     * so this runs first in onCreate.
     */
    private void initUI() {
        btn_refuse = (Button) findViewById(R.id.btn_refuse);
        btn_confirm = (Button) findViewById(R.id.btn_confirm);
        tv_title_right = (TextView) findViewById(R.id.tv_title_right);
        ll_bottom_button = (LinearLayout) findViewById(R.id.ll_bottom_button);
        tv_birth = (TextView) findViewById(R.id.tv_birth);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_sex = (TextView) findViewById(R.id.tv_sex);
        tv_title_name = (TextView) findViewById(R.id.tv_title_name);
        tv_title_back = (TextView) findViewById(R.id.tv_title_back);
        et_name = (EditText) findViewById(R.id.et_name);
        tv_homeTown = (TextView) findViewById(R.id.tv_hometown);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_wechat = (EditText) findViewById(R.id.et_wechat);
        et_qq = (EditText) findViewById(R.id.et_qq);
        et_email = (EditText) findViewById(R.id.et_email);
        et_school = (EditText) findViewById(R.id.et_school);
        tv_profession = (TextView) findViewById(R.id.tv_profession);
        et_commpany = (EditText) findViewById(R.id.et_commpany);
        et_likely = (EditText) findViewById(R.id.et_likely);
        et_countryTeam = (EditText) findViewById(R.id.et_countryTeam);
        et_club = (EditText) findViewById(R.id.et_club);
        et_starPlayer = (EditText) findViewById(R.id.et_starPlayer);
        et_number = (EditText) findViewById(R.id.et_number);
        et_description = (EditText) findViewById(R.id.et_description);
        tv_character = (TextView) findViewById(R.id.tv_character);
        tv_year = (TextView) findViewById(R.id.tv_year);
        et_other = (EditText) findViewById(R.id.et_other);
        et_helps = (EditText) findViewById(R.id.et_helps);

        cb1 = (CheckBox) findViewById(R.id.cb1);
        cb2 = (CheckBox) findViewById(R.id.cb2);
        cb3 = (CheckBox) findViewById(R.id.cb3);
        cb4 = (CheckBox) findViewById(R.id.cb4);
        cb5 = (CheckBox) findViewById(R.id.cb5);
        cb6 = (CheckBox) findViewById(R.id.cb6);
        cb7 = (CheckBox) findViewById(R.id.cb7);
        cb8 = (CheckBox) findViewById(R.id.cb8);
        cb_other = (CheckBox) findViewById(R.id.cb_other);
    }

    @Override
    public void onClick(View v) {
        // Hides the soft keyboard before every click is handled, so pickers and popups are not
        // covered by it.
        if (imm != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
        switch (v.getId()) {
            case R.id.tv_title_back:
                finish();
                break;
            case R.id.btn_confirm:
                // btn_confirm sends status "0" and btn_refuse sends "1". onResultApply reads the
                // status field, so it must be set before that call.
                status = "0";
                onResultApply();
                break;
            case R.id.tv_title_right:
                checkForm();
                break;
            case R.id.tv_address:
                // selectCity's argument picks the target field: 1 writes the location and 2 writes
                // the hometown.
                selectCity(1);
                break;
            case R.id.btn_refuse:
                status = "1";
                onResultApply();
                break;
            case R.id.tv_character:
                selectCharacter();
                break;
            case R.id.tv_sex:
                selectSex();
                break;
            case R.id.tv_birth:
                selectBirth();
                break;
            case R.id.tv_hometown:
                selectCity(2);
                break;
            case R.id.tv_profession:
                selectProfession();
                break;
            case R.id.tv_year:
                selectYear();
                break;

        }
    }

    /**
     * 如果未登录,显示登录 提示框
     */

    private void showTip() {
        // The tip is created and added to the top of the window once. Later calls only show the
        // same instance again.
        if (tip == null) {
            tip = new Tip(this, mHandler);
            tip.setContent("你还未登录，登录后才能审核消息");
            tip.setButtonContent("暂时不", "去登录");
            CommonMethods.addViewInWindowTop(ApplyJoinUnionUpdateActivity.this, tip);

        }
        if (tip != null) {
            tip.show();
        }

    }

    /**
     * Checks login first. When not logged in it only shows the tip and sends nothing. On success
     * it posts an OnrefreshEvent with success "true", and isAdd "1" for status "0" or "0"
     * otherwise, then closes the screen. Errors are shown only when the message is non-empty.
     */
    private void onResultApply() {
        HashMap<String, String> map = BaseParams.instance.getParams();
        if (!MyApplication.getInstance().isLogin()) {
            showTip();
        } else {
            map.put("apply_id", apply_id);
            map.put("status", status);
            map.put("message_id", msgId);

            impl.checkForMsg(map, new OnLoadDataFinished<String>() {
                @Override
                public void onSucces(String t) {
                    OnrefreshEvent event = new OnrefreshEvent();
                    event.success = "true";
                    event.isAdd = status.equals("0") ? "1" : "0";
                    EventBus.getDefault().post(event);
                    finish();
                }

                @Override
                public void onError(String e) {
                    if (!TextUtils.isEmpty(e))
                        ToastMgr.showShort(ApplyJoinUnionUpdateActivity.this, e);
                }
            });
        }
    }

    /**
     * dip转为PX
     */
    public static int dip2px(Context context, float dpValue) {
        // Adds 0.5 before the int cast to round positive values to the nearest pixel. For example,
        // 3 dp at density 1.5 gives 4.5 + 0.5 = 5.0, so 5 px.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 选择球员特征
     */
    private void selectCharacter() {
        // The popup is built on first use, with its width taken from tv_character at that moment
        // and a height of 200 dp. It is reused afterwards. Being focusable and touchable outside
        // lets a tap outside close it.
        if (popupWindow == null) {
            popupWindow = new PopupWindow(this);
            popupWindow.setWidth(tv_character.getWidth());
            popupWindow.setHeight(dip2px(this, 200));
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            popupWindow.setContentView(lv);
        }

        popupWindow.showAsDropDown(tv_character, 0, 0);

    }

    /**
     * 选择职业
     */
    private void selectProfession() {
        // Same lazy build and reuse as selectCharacter, sized to tv_profession and showing the
        // profession list.
        if (popupWindowPro == null) {
            popupWindowPro = new PopupWindow(this);
            popupWindowPro.setWidth(tv_profession.getWidth());
            popupWindowPro.setHeight(dip2px(this, 200));
            popupWindowPro.setOutsideTouchable(true);
            popupWindowPro.setFocusable(true);
            popupWindowPro.setContentView(lvpro);
        }

        popupWindowPro.showAsDropDown(tv_profession, 0, 0);

    }

    /**
     * 选择开始喜欢的那一年
     */
    private void selectYear() {
        // A new dialog is made on every call and starts at defalseYear, with month and day fixed
        // at 8. The listener shows the chosen year and stores it as an int, so the next opening
        // starts there.
        yearDialog = new ChangeYearDialog(this);
        yearDialog.setDate(defalseYear, 8, 8);
        yearDialog.show();
        yearDialog.setBirthdayListener(new ChangeYearDialog.OnBirthListener() {
            @Override
            public void onClick(String year, String month, String day) {
                tv_year.setText(year);
                defalseYear = Integer.parseInt(year);
                yearDialog = null;
            }

        });
    }

    /**
     * @param type 1为常驻所在区域地址,2为家乡
     */

    private void selectCity(final int type) {
        // One dialog is reused, but its listener is replaced on each call. The type of the most
        // recent call therefore decides whether location or hometown is written. The text is
        // province and city joined with no separator.
        if (mChangeAddressDialog == null) {
            mChangeAddressDialog = new ChangeAddressDialog2(this);
        }
        mChangeAddressDialog.show();
        mChangeAddressDialog.setAddresskListener(new ChangeAddressDialog2.OnAddressCListener() {
            @Override
            public void onClick(String province, CityEntity city) {
                provinceName = province;
                cityName = city.getName();
                provineCode = city.getProvinceCode();
                cityCode = city.getCode();
                if (type == 1) {
                    tv_address.setText(province + cityName);
                } else if (type == 2) {
                    tv_homeTown.setText(province + cityName);
                }
            }
        });

    }

    /**
     * 出生日期
     */
    private void selectBirth() {
        // The dialog is reused but reset to 1990-6-6 on each opening. A month or day below 10 gets
        // a leading zero, so year "1990", month "6" and day "6" become "1990-06-06".
        if (birthDialog == null) {
            birthDialog = new ChangeBirthDialog(this);
        }
        birthDialog.setDate(1990, 6, 6);
        birthDialog.show();
        birthDialog.setBirthdayListener(new ChangeBirthDialog.OnBirthListener() {
            @Override
            public void onClick(String year, String month, String day) {
                String monthStr = month;
                String dayStr = day;
                if (Integer.valueOf(month)<10){
                    monthStr  = "0"+month;
                }
                if (Integer.valueOf(day)<10){
                    dayStr = "0"+day;
                }
                tv_birth.setText(year + "-" + monthStr+"-"+dayStr);


            }

        });
    }

    /**
     * 选择性别
     */
    private void selectSex() {
        // The dialog and its handler are created and added to the window once. Message 1 sets
        // sex_state "1" with label "男", message 2 sets "2" with "女", and any other value changes
        // nothing.
        if (dialogSexSelected == null) {
            dialogSexSelected = new DialogSexSelected(this);
            dialogSexSelected.getDate(new Handler() {
                public void handleMessage(android.os.Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        case 1: //男
                            sex_state = "1";
                            tv_sex.setText("男");
                            break;
                        case 2: //女
                            sex_state = "2";
                            tv_sex.setText("女");
                            break;
                    }
                }
            });
            CommonMethods.addViewInWindowTop(this, dialogSexSelected);

        }
        dialogSexSelected.show();
    }
}
