/*
 * Edits a union's dues settings: annual dues, an optional student rate and the member privileges
 * text. The entity comes from the launching intent or, if that is absent, from shared preferences,
 * and a pending edit held in MyApplication.cacheSetUEntity takes precedence when the fields are
 * filled. student_benefit, "0" or "1", decides whether the student row is shown and which fields
 * are required. On confirm the values go into the shared cache entity and preferences and are
 * posted as a SetDuesEvent through EventBus before the screen closes.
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
 * 会费设置
 *
 */
public class DuesYearSetActivity extends BaseActivity implements
        View.OnClickListener {

    private TextView tv_title_back, tv_title_name, tv_title_right;
    private EditText et_year, et_description, et_stu;
    private LinearLayout ll_stu, ll_year;
    private ImageView iv_open_stu;
    /**
     * One event object is reused across confirm attempts, and it is posted only after every check
     * passes.
     */
    private SetDuesEvent event = new SetDuesEvent();
    /**
     * Either "0" (no student rate) or "1" (student rate); any other value leaves the student row
     * and its fields untouched.
     */
    private String student_benefit;
    UnionEntity unionEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dues_set);
        initUI();
        initData();
        setListener();
    }

    private void initUI() {
        ll_stu = (LinearLayout) findViewById(R.id.ll_stu);
        ll_year = (LinearLayout) findViewById(R.id.ll_year);
        iv_open_stu = (ImageView) findViewById(R.id.iv_open_stu);
        tv_title_back = (TextView) findViewById(R.id.tv_title_back);
        tv_title_name = (TextView) findViewById(R.id.tv_title_name);
        tv_title_right = (TextView) findViewById(R.id.tv_title_right);
        et_year = (EditText) findViewById(R.id.et_year);
        et_description = (EditText) findViewById(R.id.et_description);
        et_stu = (EditText) findViewById(R.id.et_stu);
    }

    private void setListener() {
        tv_title_back.setOnClickListener(this);
        tv_title_right.setOnClickListener(this);
        iv_open_stu.setOnClickListener(this);
    }

    private void initData() {
        tv_title_name.setText("会费设置");
        tv_title_right.setVisibility(View.VISIBLE);
        tv_title_right.setText("完成");
        unionEntity = (UnionEntity) getIntent()
                .getSerializableExtra("unionEntity");
        // Falls back to the copy saved by checkConfirm when no entity was passed in the intent.
        if (unionEntity == null) {
            unionEntity = (UnionEntity) ObjSpUtils.getObjFromSp(this,
                    "unionEntity");
        }

        // This is read before fillData may swap unionEntity for the cached one, so the toggle
        // state comes from the passed or saved entity, not from the pending edit.
        student_benefit = unionEntity.getStudent_benefit();
        refreshUI();
        fillData();
    }

    private void fillData() {
        UnionEntity cacheUnionE = MyApplication.cacheSetUEntity;
        // A cached edit replaces unionEntity only when it is flagged as having a cache, and
        // checkConfirm sets that flag.
        if (cacheUnionE != null && cacheUnionE.isHaveCache()) {
            unionEntity = cacheUnionE;
        }

        if ("0".equals(student_benefit)) {
            // delZero reformats the stored dues before display; the student field is filled only
            // in the "1" case.
            et_year.setText(CommonMethods.delZero(unionEntity.getYear_dues()));
        } else if ("1".equals(student_benefit)) {
            et_year.setText(CommonMethods.delZero(unionEntity.getYear_dues()));
            et_stu.setText(CommonMethods.delZero(unionEntity
                    .getStudent_year_dues()));
        }
        et_description.setText(unionEntity.getMembership_privileges());
    }

    /**
     * Mirrors the switch image; refreshUI and the toggle keep it matched to student_benefit.
     */
    private boolean isOpen = false;

    private void refreshUI() {
        if ("0".equals(student_benefit)) {
            ll_stu.setVisibility(View.GONE);
            iv_open_stu.setImageResource(R.drawable.btn_close_setup);
            isOpen = false;
        } else if ("1".equals(student_benefit)) {
            ll_stu.setVisibility(View.VISIBLE);
            isOpen = true;
            iv_open_stu.setImageResource(R.drawable.btn_open_setup);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_title_back://返回
                finish();
                break;
            case R.id.tv_title_right://完成


                checkConfirm();
                break;
            case R.id.iv_open_stu:
                // Flips student_benefit, then refreshUI shows or hides the student row to match
                // the new value.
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

    // 确定
    private void checkConfirm() {
        // The privileges text is required before any dues field is checked.
        String str_description = et_description.getText().toString();
        if (TextUtils.isEmpty(str_description)) {
            ToastMgr.showShort(this, "请填写成员权益");
        } else {
            String pri_year = et_year.getText().toString();
            String pri_stu = et_stu.getText().toString();
            // 不包含学生
            if ("0".equals(student_benefit)) {
                // The event is filled before the empty check, so a rejected attempt leaves values
                // in the reused event; nothing is posted until every check passes.
                event.setYear_dues(pri_year);
                if (TextUtils.isEmpty(pri_year)) {
                    ToastMgr.showShort(this, "请填写年度会费");
                    return;
                }
                // For "0" only the year dues are written, and the cache keeps whatever student
                // dues it already held.
                MyApplication.cacheSetUEntity.setStudent_benefit("0");
                MyApplication.cacheSetUEntity.setYear_dues(pri_year);
            } else if ("1".equals(student_benefit)) {// 包含学生
                event.setYear_dues(pri_year);
                if (TextUtils.isEmpty(pri_year)) {
                    ToastMgr.showShort(this, "请填写年度会费");
                    return;
                }
                event.setStudent_year_dues(pri_stu);
                if (TextUtils.isEmpty(pri_stu)) {
                    ToastMgr.showShort(this, "请填写学生球迷优惠");
                    return;
                }
                MyApplication.cacheSetUEntity.setStudent_benefit("1");
                MyApplication.cacheSetUEntity.setYear_dues(pri_year);
                MyApplication.cacheSetUEntity.setStudent_year_dues(pri_stu);
            }
            MyApplication.cacheSetUEntity
                    .setMembership_privileges(str_description);
            MyApplication.cacheSetUEntity.setHaveCache(true);
            if (MyApplication.uEntity != null) {
                MyApplication.uEntity.setStudent_benefit(student_benefit);

            }
            // If fillData swapped unionEntity for the cache entity, this is the same object, so
            // the saved copy also carries the new dues and privileges; otherwise only the student
            // flag changes on it.
            unionEntity.setStudent_benefit(student_benefit);
            ObjSpUtils.saveObj2SP(this, unionEntity, "unionEntity");
            event.setStudent_benefit(student_benefit);
            event.setDes(str_description);
            // Result "1" goes with the flag, dues and description in every event posted here.
            event.setResult("1");
            EventBus.getDefault().post(event);
            finish();
        }

    }
}
