/*
 * Edits a union's dues: yearly and half-year fees, optional student fees switched by iv_open_stu,
 * and a member privileges text. The UnionEntity comes from the intent or, if absent, from the copy
 * saved in shared preferences. fillData then prefers MyApplication.cacheSetUEntity when it is
 * marked as having cache, so values confirmed earlier reappear. On confirm, checkConfirm validates
 * the fields, saves the entity, writes the fees into cacheSetUEntity, posts a SetDuesEvent on
 * EventBus and finishes. student_benefit ("0" off, "1" on) decides which rows show and which
 * fields are required.
 */
package com.torverex.qmlm.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torverex.qmlm.BaseActivity;
import com.torverex.qmlm.R;
import com.torverex.qmlm.common.MyApplication;
import com.torverex.qmlm.event.SetDuesEvent;
import com.torverex.qmlm.model.UnionEntity;
import com.torverex.qmlm.utils.CommonMethods;
import com.torverex.qmlm.utils.ObjSpUtils;
import com.torverex.qmlm.utils.ToastMgr;

import de.greenrobot.event.EventBus;

/**
 *
 * @Description 半年会费设置
 */
public class DuesHalfSetActivity extends BaseActivity implements View.OnClickListener {
    private EditText et_year;
    private EditText et_half_year;
    private EditText et_stu_year;
    private EditText et_stu_half_year;
    private EditText et_description;

    private TextView tv_title_back;
    private TextView tv_title_name;
    private TextView tv_title_right;
    private UnionEntity unionEntity;  //从union页面跳转时候传递过来的实体
    /**
     * Created once per screen and filled during validation, so values set in a failed confirm stay
     * on it until overwritten.
     */
    private SetDuesEvent event = new SetDuesEvent(); //事件
    private LinearLayout ll_stu_year;
    private LinearLayout ll_stu_half_year;
    private ImageView iv_open_stu;
    /**
     * Mirrors student_benefit: true means "1".
     */
    private boolean isOpen = false;
    private String student_benefit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dues_set2);
        initUI();
        initData();
        setListener();
    }

    private void initUI() {
        et_year = (EditText) findViewById(R.id.et_year);
        et_half_year = (EditText) findViewById(R.id.et_half_year);
        et_stu_year = (EditText) findViewById(R.id.et_stu_year);
        et_stu_half_year = (EditText) findViewById(R.id.et_stu_half_year);
        et_description = (EditText) findViewById(R.id.et_description);
        tv_title_back = (TextView) findViewById(R.id.tv_title_back);
        tv_title_name = (TextView) findViewById(R.id.tv_title_name);
        tv_title_right = (TextView) findViewById(R.id.tv_title_right);
        ll_stu_year = (LinearLayout) findViewById(R.id.ll_stu_year);
        ll_stu_half_year = (LinearLayout) findViewById(R.id.ll_stu_half_year);
        iv_open_stu = (ImageView) findViewById(R.id.iv_open_stu);
    }

    private void setListener() {
        tv_title_back.setOnClickListener(this);
        iv_open_stu.setOnClickListener(this);
        tv_title_right.setOnClickListener(this);
    }

    private void initData() {
        tv_title_name.setText("会费设置");
        tv_title_right.setVisibility(View.VISIBLE);
        tv_title_right.setText("完成");

        // Key that both the intent extra and the preferences copy use.
        unionEntity = (UnionEntity) getIntent().getSerializableExtra("unionEntity");
        //unionEntity 为空则从缓存读取
        if (unionEntity == null) {
            unionEntity = (UnionEntity) ObjSpUtils.getObjFromSp(this, "unionEntity");
        }
        // Read before fillData may replace unionEntity with the cached entity, so the initial
        // toggle follows the intent or preferences entity.
        student_benefit = unionEntity.getStudent_benefit();
        refreshUI();
        fillData();
    }

    /**
     * 编辑框初始数据
     */
    private void fillData() {
        //先从缓存中拿数据
        UnionEntity entity = MyApplication.cacheSetUEntity;
        if (entity != null) {
            // The cached entity is used only after checkConfirm has set haveCache to true.
            if (entity.isHaveCache()) {
                // From here on, checkConfirm saves this cached entity to preferences.
                unionEntity = entity;
            }
        }
        // Student fee fields are filled only when the flag is "1". The privileges text is filled
        // in either case.
        if ("0".equals(student_benefit)) {
            et_year.setText(CommonMethods.delZero(unionEntity.getYear_dues()));
            et_half_year.setText(CommonMethods.delZero(unionEntity.getHalf_dues()));
            //半年会费普通会员
        } else if ("1".equals(student_benefit)) {
            et_year.setText(CommonMethods.delZero(unionEntity.getYear_dues()));
            et_half_year.setText(CommonMethods.delZero(unionEntity.getHalf_dues()));
            et_stu_year.setText(CommonMethods.delZero(unionEntity.getStudent_year_dues()));
            et_stu_half_year.setText(CommonMethods.delZero(unionEntity.getStudent_half_dues()));
        }
        et_description.setText(unionEntity.getMembership_privileges());
    }

    private void refreshUI() {
        // Values other than "0" or "1" change neither the rows nor isOpen.
        if ("0".equals(student_benefit)) {
            ll_stu_year.setVisibility(View.GONE);
            ll_stu_half_year.setVisibility(View.GONE);
            isOpen = false;
            iv_open_stu.setImageResource(R.drawable.btn_close_setup);
        } else if ("1".equals(student_benefit)) {
            ll_stu_year.setVisibility(View.VISIBLE);
            ll_stu_half_year.setVisibility(View.VISIBLE);
            iv_open_stu.setImageResource(R.drawable.btn_open_setup);
            isOpen = true;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_title_back:
                finish();
                break;
            case R.id.tv_title_right:
                checkConfirm();
                break;
            //开关
            case R.id.iv_open_stu:
                // Flips both the flag and the icon, then refreshUI shows or hides the student rows
                // to match.
                if (isOpen) {
                    isOpen = false;
                    iv_open_stu.setImageResource(R.drawable.btn_close_setup);
                    student_benefit = "0";
                } else {
                    isOpen = true;
                    iv_open_stu.setImageResource(R.drawable.btn_open_setup);
                    student_benefit = "1";
                }
                refreshUI();
                break;
            default:
                break;
        }
    }

    /**
     * 完成按钮，判断并数据放入缓存
     */
    private void checkConfirm() {
        String str_description = et_description.getText().toString();
        // Privileges text is required first. If it is empty, nothing is saved and no fee is
        // checked.
        if (TextUtils.isEmpty(str_description)) {
            ToastMgr.showShort(this, "请填写成员权益");
        } else {
            // The flag is written to the global entity and saved with unionEntity before the fees
            // are checked. A confirm that fails a fee check still keeps the toggle change.
            if (MyApplication.uEntity != null) {
                MyApplication.uEntity.setStudent_benefit(student_benefit);
            }
            unionEntity.setStudent_benefit(student_benefit);
            //先存放
            ObjSpUtils.saveObj2SP(this, unionEntity, "unionEntity");

            //再更新
            String pri_year = et_year.getText().toString(); //原价年度会费
            String pri_half_year = et_half_year.getText().toString(); //原价半年度会费
            String pri_stu_year = et_stu_year.getText().toString(); //原价学生年度会费
            String pri_stu_half_year = et_stu_half_year.getText().toString(); //原价学生半年度会费
            // With student dues off, the year and half-year fees are required and the student
            // fields are ignored.
            if ("0".equals(student_benefit)) {
                if (TextUtils.isEmpty(pri_year)) {
                    ToastMgr.showShort(this, "请填写年度会费");
                    return;
                } else {
                    event.setYear_dues(pri_year);
                    if (TextUtils.isEmpty(pri_half_year)) {
                        ToastMgr.showShort(this, "请填写半年会费");
                        return;
                    } else {
                        event.setHalf_dues(pri_half_year);
                        MyApplication.cacheSetUEntity.setYear_dues(pri_year);
                        MyApplication.cacheSetUEntity.setHalf_dues(pri_half_year);
                        MyApplication.cacheSetUEntity.setStudent_benefit("0");
                    }
                }
            } else if ("1".equals(student_benefit)) {
                // With student dues on, all four fees are required. Each value is set on the event
                // before its own check, so a failed attempt can leave an empty value on the event.
                event.setYear_dues(pri_year);
                if (TextUtils.isEmpty(pri_year)) {
                    ToastMgr.showShort(this, "请填写年度会费");
                    return;
                } else {
                    event.setHalf_dues(pri_half_year);
                    if (TextUtils.isEmpty(pri_half_year)) {
                        ToastMgr.showShort(this, "请填写半年会费");
                        return;
                    } else {
                        event.setStudent_year_dues(pri_stu_year);
                        if (TextUtils.isEmpty(pri_stu_year)) {
                            ToastMgr.showShort(this, "请填写学生年度会费");
                            return;
                        } else {
                            event.setStudent_half_dues(pri_stu_half_year);
                            if (TextUtils.isEmpty(pri_stu_half_year)) {
                                ToastMgr.showShort(this, "请填写学生半年会费");
                                return;
                            } else {
                                MyApplication.cacheSetUEntity.setYear_dues(pri_year);
                                MyApplication.cacheSetUEntity.setHalf_dues(pri_half_year);
                                MyApplication.cacheSetUEntity.setStudent_year_dues(pri_stu_year);
                                MyApplication.cacheSetUEntity.setStudent_half_dues(pri_stu_half_year);
                                MyApplication.cacheSetUEntity.setStudent_benefit("1");
                            }
                        }
                    }
                }
            }

            // Reached after the branch for the current flag passes all its checks; haveCache makes
            // fillData use these values next time.
            MyApplication.cacheSetUEntity.setMembership_privileges(str_description);
            MyApplication.cacheSetUEntity.setHaveCache(true);

            //post event
            event.setStudent_benefit(student_benefit);
            event.setDes(str_description);
            // Result "1" is set on the posted SetDuesEvent, together with the fee values, student
            // flag and description.
            event.setResult("1");
            EventBus.getDefault().post(event);
            // Finishes only after the event is posted.
            finish();
        }
    }
}
