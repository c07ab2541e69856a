/*
 * Shows whether the user has bound a phone number, ID card number, real name and real photo, and
 * opens a separate screen for each one. Each onResume reloads the user from the server, and
 * fillView sets each row's text, selected state and, for three of the rows, its enabled state from
 * the loaded fields. Reloading on resume is what refreshes the rows after a bind screen closes.
 * Rows and text views must be found in initUI before setListener and fillView use them.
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
 * 实名信息 页面
 * 绑定手机号码 ,完善真实头像
 */
public class RealUserInfoActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout rl_bindphone, rl_bindpic, rl_bind_name, rl_bind_idcard;
	private UserImpl userImpl;
	private TextView tv_title_back, tv_title_name, txt_bindphone, txt_bindpic, txt_bind_idcard, txt_bind_name;
	private String unbindpic = "完善真实头像", unBindphone = "绑定手机号", unBindIdcard = "绑定身份证号", unBindRealName = "完善真实姓名";// 尚未绑定
	private String hasBindpic = "已完善真实头像", hasBindPhone = "已绑定手机号", hasBindIdcard = "已绑定身份证号", hasBindRealName = "已完善真实姓名";// 已绑定
	/**
	 * Set only in the load success callback. fillView reads it and must not run before a load
	 * succeeds.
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
		// Runs on every return to this screen, including after a bind screen finishes, so the rows
		// reflect what was just bound.
		checkInfo();
	}

	/**
	 * 加载用户信息
	 */
	private void checkInfo() {
		// Hidden again in both callbacks, so the dialog never stays up after a reply.
		showWaitDialog();
		userImpl.getUserInfo(BaseParams.instance.getParams(), new OnLoadDataFinished<UserResponse>() {

			@Override
			public void onSucces(UserResponse t) {
				user = t.getData().getUser();
				// fillView runs before the dialog is hidden, so the rows are already updated when
				// it disappears.
				fillView();
				hideWaitDialog();
			}

			@Override
			public void onError(String e) {
				hideWaitDialog();
				// An empty error message hides the dialog without a toast.
				if (!TextUtils.isEmpty(e)) {
					ToastMgr.showShort(RealUserInfoActivity.this, e);
				}
			}

		});

	}

	/**
	 * A bound item marks its text as selected and, for phone, ID card and name, disables its row
	 * so it can no longer be clicked.
	 */
	protected void fillView() {
		String phone = user.getPhone();//绑定手机号码
		String user_pic = user.getUser_pic();//头像
		String id_card = user.getId_card();//身份证号码
		String real_name = user.getReal_name();//姓名
		// 未绑定 仍可点击
		if (TextUtils.isEmpty(phone)||phone.length()!=11) {
			rl_bindphone.setEnabled(true);
			txt_bindphone.setSelected(false);
			txt_bindphone.setText(unBindphone);
		}else{//绑定
			rl_bindphone.setEnabled(false);
			txt_bindphone.setSelected(true);
			txt_bindphone.setText(hasBindPhone);
		}
		if(TextUtils.isEmpty(id_card)){
			rl_bind_idcard.setEnabled(true);
			txt_bind_idcard.setSelected(false);
			txt_bind_idcard.setText(unBindIdcard);
		}else{
			rl_bind_idcard.setEnabled(false);
			txt_bind_idcard.setSelected(true);
			txt_bind_idcard.setText(hasBindIdcard);
		}
		if (TextUtils.isEmpty(real_name)) {
			rl_bind_name.setEnabled(true);
			txt_bind_name.setSelected(false);
			txt_bind_name.setText(unBindRealName);
		} else {
			rl_bind_name.setEnabled(false);
			txt_bind_name.setSelected(true);
			txt_bind_name.setText(hasBindRealName);
		}
		if (TextUtils.isEmpty(user_pic)) {
			rl_bindpic.setEnabled(true);
			txt_bindpic.setSelected(false);
			txt_bindpic.setText(unbindpic);
		} else {
			txt_bindpic.setSelected(true);
			txt_bindpic.setText(hasBindpic);
		}
	}

	/**
	 * All five views route to this activity's onClick, which switches on the view id.
	 */
	private void setListener() {
		tv_title_back.setOnClickListener(this);
		rl_bindphone.setOnClickListener(this);//绑定手机号
		rl_bindpic.setOnClickListener(this);//绑定图像
		rl_bind_name.setOnClickListener(this);//绑定姓名
		rl_bind_idcard.setOnClickListener(this);//绑定身份证
	}

	private void initUI() {
		rl_bindphone = (RelativeLayout) findViewById(R.id.rl_bindphone);
		rl_bindpic = (RelativeLayout) findViewById(R.id.rl_bindpic);
		rl_bind_name = (RelativeLayout) findViewById(R.id.rl_bind_name);
		rl_bind_idcard = (RelativeLayout) findViewById(R.id.rl_bind_idcard);
		tv_title_back = (TextView) findViewById(R.id.tv_title_back);
		tv_title_name = (TextView) findViewById(R.id.tv_title_name);

		txt_bindphone = (TextView) findViewById(R.id.txt_bindphone);
		txt_bindpic = (TextView) findViewById(R.id.txt_bindpic);
		txt_bind_idcard = (TextView) findViewById(R.id.txt_bind_idcard);
		txt_bind_name = (TextView) findViewById(R.id.txt_bind_name);
		tv_title_name.setText("实名信息");
	}

	/**
	 * 返回后在 onResume 中重新加载，判断绑定了哪些
	 */
	@Override
	public void onClick(View v) {
		// Each bind case only starts the screen; the result is picked up by the reload in
		// onResume.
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
		case R.id.rl_bind_name:
			Intent intentName = new Intent(this, BindRealNameActivity.class);
			startActivity(intentName);
			break;
		case R.id.rl_bind_idcard:
			Intent intentIdcard = new Intent(this, BindIdcardActivitiy.class);
			startActivity(intentIdcard);
			break;
		default:
			break;
		}
	}
}
