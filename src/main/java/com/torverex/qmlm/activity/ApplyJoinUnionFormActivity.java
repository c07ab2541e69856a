/*
 * Collects the first page of a membership application and hands it on as an ApplyFormEntity.
 * Birthday, sex, phone and city are prefilled from the static user fields on MyApplication. The
 * user picks location, hometown, birthday, sex and profession through dialogs and a dropdown list.
 * The "id" extra from the launching intent becomes the alliance id. On "next", checkForm validates
 * the required fields in a fixed order and starts ApplyJoinUnionForm2Activity with the filled
 * entity. onCreate must run initUI, initData and setListener in that order, because each step uses
 * views or objects the previous one created.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torverex.qmlm.BaseActivity;
import com.torverex.qmlm.R;
import com.torverex.qmlm.adapter.CharacterAdapter;
import com.torverex.qmlm.common.MyApplication;
import com.torverex.qmlm.model.ApplyFormEntity;
import com.torverex.qmlm.model.CityEntity;
import com.torverex.qmlm.utils.ActivityManagerApp;
import com.torverex.qmlm.utils.CommonMethods;
import com.torverex.qmlm.utils.TimeUtil;
import com.torverex.qmlm.utils.ToastMgr;
import com.torverex.qmlm.widget.DialogSexSelected;
import com.torverex.qmlm.widget.wheel.ChangeAddressDialog2;
import com.torverex.qmlm.widget.wheel.ChangeBirthDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ApplyJoinUnionFormActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_birth, tv_address, tv_sex, tv_title_back, tv_title_name, tv_hometown, tv_profession;
    private ImageView iv_from_top;
    private Button btn_next_1;
    private EditText et_name, et_phone, et_wechat, et_qq, et_email, et_school, et_commpany, et_likely;

    //地址选择器
    ChangeAddressDialog2 mChangeAddressDialog;
    //性别选择弹框
    private DialogSexSelected dialogSexSelected;
    //选择生日
    ChangeBirthDialog birthDialog;
    //执业
    private List<String> professionList = new ArrayList<String>();
    /**
     * Fetched in initData; onClick checks it for null before hiding the keyboard.
     */
    private InputMethodManager imm;
    /**
     * Built in initData and used as the content view of the profession popup.
     */
    private ListView lv;
    /**
     * Created on the first selectPro call and reused for later shows.
     */
    private PopupWindow popupWindow;

    //省市信息
    String provinceName = "";
    String cityName = "";
    String provineCode = "";
    String cityCode = "";
    //性别状态值
    private String sex_state = "";
    //表单数据源
    private ApplyFormEntity formEntity;
    /**
     * These are assigned only in checkForm, from the current view text.
     */
    private String mName = "";   //姓名
    private String mHomeTown = "";   //家乡
    private String mPhone = "";   //手机号
    private String mWechat = "";   //微信号
    private String mQQ = "";   //qq号
    private String mEmail = "";   //邮箱
    private String mSchool = "";   //毕业学校
    private String mProfession = "";   //执业
    private String mCommpany = "";   //公司名称
    private String mLikely = "";   //感兴趣事物
    private String mSex = "";   //性别
    private String mBirth = "";   //生日
    private String mAddress = "";   //所在地
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_form_one);
        ActivityManagerApp.addDestoryActivity(this, "ApplyJoinUnionFormActivity");
        mContext = this;
        initUI();
        initData();
        // setListener must come after initData because it attaches a listener to lv, which
        // initData creates; reversing them would dereference a null list.
        setListener();
    }

    private void initUI() {
        tv_birth = (TextView) findViewById(R.id.tv_birth);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_sex = (TextView) findViewById(R.id.tv_sex);
        btn_next_1 = (Button) findViewById(R.id.btn_next_1);
        iv_from_top = (ImageView) findViewById(R.id.iv_from_top);
        tv_title_name = (TextView) findViewById(R.id.tv_title_name);
        tv_title_back = (TextView) findViewById(R.id.tv_title_back);
        et_name = (EditText) findViewById(R.id.et_name);
        tv_hometown = (TextView) findViewById(R.id.tv_hometown);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_wechat = (EditText) findViewById(R.id.et_wechat);
        et_qq = (EditText) findViewById(R.id.et_qq);
        et_email = (EditText) findViewById(R.id.et_email);
        et_school = (EditText) findViewById(R.id.et_school);
        tv_profession = (TextView) findViewById(R.id.tv_profession);
        et_commpany = (EditText) findViewById(R.id.et_commpany);
        et_likely = (EditText) findViewById(R.id.et_likely);
    }

    private void setListener() {
        tv_hometown.setOnClickListener(this);
        tv_profession.setOnClickListener(this);
        tv_address.setOnClickListener(this);
        tv_title_back.setOnClickListener(this);
        btn_next_1.setOnClickListener(this);
        tv_birth.setOnClickListener(this);
        tv_sex.setOnClickListener(this);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes professionList directly, since the same list backs the adapter
                // built in initData.
                tv_profession.setText(professionList.get(position));
                popupWindow.dismiss();
            }

        });
    }

    private void initData() {
        imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        tv_title_name.setText("会员申请表");
        formEntity = new ApplyFormEntity();
        String id = getIntent().getStringExtra("id");
        // getStringExtra gives null when the extra is absent, and that null is stored as the
        // alliance id.
        formEntity.setAlliance_id(id);
        //执业信息
        String[] professionArr = getResources().getStringArray(R.array.profession);
        // Arrays.asList returns a fixed-size list backed by the array, replacing the empty
        // ArrayList from the field initializer.
        professionList = Arrays.asList(professionArr);

        // Runs before the MyApplication.USER_* fields are read below.
        MyApplication.getInstance().sharedPreferencesFactory.getUser();
        //生日
        if (!TextUtils.isEmpty(MyApplication.USER_BIRTHDAY)) {
            // The stored birthday is treated as seconds and multiplied by 1000 for milliseconds,
            // e.g. "631152000" becomes 631152000000; a non-numeric value makes Long.valueOf throw
            // NumberFormatException.
            String birth = TimeUtil.getTimeWithNoSimble22(Long.valueOf(MyApplication.USER_BIRTHDAY) * 1000);
            tv_birth.setText(birth);
        }

        //性别
        String gender = MyApplication.USER_SEX;
        // Only "1" and "2" are recognised; any other value leaves the field blank, so checkForm
        // forces the user to pick a sex.
        if ("1".equals(gender)) {
            sex_state = "1";
            tv_sex.setText("男");
        } else if ("2".equals(gender)) {
            sex_state = "2";
            tv_sex.setText("女");
        } else {
            tv_sex.setText("");
        }
        et_phone.setText(MyApplication.USER_PHONE);
        tv_address.setText(MyApplication.USER_CITY);

        //添加报名裱填写执业信息
        lv = new ListView(this);
        lv.setBackgroundResource(R.drawable.bg_8_corners_white);
        CharacterAdapter adapter = new CharacterAdapter(ApplyJoinUnionFormActivity.this, professionList);
        lv.setAdapter(adapter);
    }

    /**
     * Converts dp to pixels by multiplying by screen density and adding 0.5 before truncating,
     * which rounds to nearest: 7dp at density 1.5 gives 10.5 + 0.5 = 11.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 显示执业列表
     */
    private void selectPro() {
        if (popupWindow == null) {
            popupWindow = new PopupWindow(this);
            // The width is read from tv_profession only when the popup is first created, so it
            // keeps the width the field had at that moment.
            popupWindow.setWidth(tv_profession.getWidth());
            popupWindow.setHeight(dip2px(this, 200));
            popupWindow.setOutsideTouchable(true);
            // Being focusable as well as outside-touchable lets a tap outside the list close the
            // popup.
            popupWindow.setFocusable(true);
            popupWindow.setContentView(lv);
        }
        popupWindow.showAsDropDown(tv_profession, 0, 0);
    }

    //检测表单基本信息，填写是否完整
    private void checkForm() {
        // The checks run in this order: name, sex, birthday, location, hometown, phone, email. The
        // first failure shows a toast and returns, but fields already checked stay written to
        // formEntity. Optional fields are copied only after every check passes.
        mName = et_name.getText().toString();
        if (TextUtils.isEmpty(mName)) {
            ToastMgr.showShort(mContext, "请填写姓名");
            return;
        } else {
            formEntity.setRealName(mName);
        }

        // The check uses the displayed text but stores sex_state; initData and selectSex always
        // set the two together.
        mSex = tv_sex.getText().toString();
        if (TextUtils.isEmpty(mSex)) {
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
            // The birthday is stored as displayed, either in TimeUtil's format from the prefill or
            // as yyyy-MM-dd from the picker.
            formEntity.setBirthday(mBirth);
        }

        mAddress = tv_address.getText().toString();
        if (TextUtils.isEmpty(mAddress)) {
            ToastMgr.showShort(mContext, "请选择所在地");
            return;
        } else {
            formEntity.setLocation(mAddress);
        }

        mHomeTown = tv_hometown.getText().toString();
        if (TextUtils.isEmpty(mHomeTown)) {
            ToastMgr.showShort(mContext, "请选择家乡");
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
        // Email is optional and is validated by CommonMethods.checkEmail only when it is not
        // empty.
        if (!TextUtils.isEmpty(mEmail)) {
            boolean bEmail = CommonMethods.checkEmail(mEmail);
            if (!bEmail) {
                ToastMgr.showShort(mContext, "请输入正确的邮箱");
                return;
            }
        }

        // School, profession, company and interests are optional and are copied even when empty.
        mSchool = et_school.getText().toString();
        mProfession = tv_profession.getText().toString();

        mCommpany = et_commpany.getText().toString();
        mLikely = et_likely.getText().toString();
        formEntity.setWeChat(mWechat);
        formEntity.setQq(mQQ);
        formEntity.setEmail(mEmail);
        formEntity.setSchool(mSchool);
        formEntity.setProfession(mProfession);
        formEntity.setCommpany(mCommpany);
        formEntity.setLikely(mLikely);

        Intent intent = new Intent(this, ApplyJoinUnionForm2Activity.class);
        // Passing the entity as an extra requires ApplyFormEntity to be Serializable or
        // Parcelable.
        intent.putExtra("formEntity", formEntity);
        // This activity is not finished, so going back from the second page returns here with the
        // inputs intact.
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("会员申请表");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("会员申请表");
    }

    @Override
    public void onClick(View v) {
        //点击收起软键盘
        if (imm != null) {
            // The keyboard is hidden for every tapped view before the click is routed.
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
        switch (v.getId()) {
            case R.id.tv_title_back:
                finish();
                break;
            case R.id.tv_address:
                // Type 1 writes the pick into the location field; type 2 in the hometown case
                // writes it into the hometown field.
                selectCity(1);
                break;
            case R.id.btn_next_1:
                checkForm();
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
                selectPro();
                break;
        }
    }

    /**
     * The dialog is reused, but a new listener is set on every call, so the callback always sees
     * the latest type.
     */
    private void selectCity(final int type) {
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
                    // Province and city are joined without a separator, e.g. "ProvA" + "CityB"
                    // gives "ProvACityB".
                    tv_address.setText(province + cityName);
                } else if (type == 2) {
                    tv_hometown.setText(province + cityName);
                }

            }
        });
    }

    private void selectBirth() {
        if (birthDialog == null) {
            birthDialog = new ChangeBirthDialog(this);
        }
        // The wheel is reset to this fixed date each time it opens, not to the birthday already
        // shown.
        birthDialog.setDate(1990, 6, 6);
        birthDialog.show();
        birthDialog.setBirthdayListener(new ChangeBirthDialog.OnBirthListener() {
            @Override
            public void onClick(String year, String month, String day) {
                // Single-digit parts are zero-padded, so year "1990", month "3" and day "7" become
                // "1990-03-07"; a non-numeric part makes Integer.valueOf throw.
                if (Integer.valueOf(month) < 10) {
                    month = "0" + month;
                }
                if (Integer.valueOf(day) < 10) {
                    day = "0" + day;
                }
                tv_birth.setText(year + "-" + month + "-" + day);
            }
        });
    }

    private void selectSex() {
        if (dialogSexSelected == null) {
            dialogSexSelected = new DialogSexSelected(this);
            // The handler is registered once, when the dialog is created; msg.what 1 selects male,
            // 2 selects female, and any other value changes nothing.
            dialogSexSelected.getDate(new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        case 1:
                            sex_state = "1";
                            tv_sex.setText("男");
                            break;
                        case 2:
                            sex_state = "2";
                            tv_sex.setText("女");
                            break;
                        default:
                            break;
                    }

                }
            });
            // The dialog is added to the window only on first creation; later calls just show it
            // again.
            CommonMethods.addViewInWindowTop(this, dialogSexSelected);
        }
        dialogSexSelected.show();
    }
}
