/*
 * Checks the trimmed text, then sends it with the shared base parameters through UserImpl.feedBack
 * while the wait dialog is up and the submit button is disabled. Success closes the screen, and
 * failure re-enables the button so the user can retry.
 */
package com.torverex.qmlm.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.torverex.qmlm.BaseActivity;
import com.torverex.qmlm.R;
import com.torverex.qmlm.base.BaseParams;
import com.torverex.qmlm.itf.OnLoadDataFinished;
import com.torverex.qmlm.modelimf.UserImpl;
import com.torverex.qmlm.utils.ToastMgr;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * 意见反馈 / 加盟代理: sends the typed text to user/userApi/feedBack as "content".
 */
public class AdviseActivity extends BaseActivity {

	private EditText et_advise;
	private View btn_submit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advise);
		et_advise = (EditText) findViewById(R.id.et_advise);
		btn_submit = findViewById(R.id.btn_submit);
	}

	public void onSubmit(View v) {
		String content = et_advise.getText().toString().trim();
		// Whitespace-only input counts as empty because it was trimmed first.
		if (TextUtils.isEmpty(content)) {
			ToastMgr.showShort(this, "请输入反馈内容");
			return;
		}
		HashMap<String, String> params = BaseParams.instance.getParams();
		params.put("content", content);
		// Disabling the button before the request stops a second tap from sending the same
		// feedback twice. Only the error path turns it back on, because success finishes the
		// screen.
		btn_submit.setEnabled(false);
		showWaitDialog();
		new UserImpl().feedBack(params, new OnLoadDataFinished<String>() {
			@Override
			public void onSucces(String s) {
				hideWaitDialog();
				ToastMgr.showShort(AdviseActivity.this, "提交成功，感谢你的反馈");
				finish();
			}

			@Override
			public void onError(String e) {
				hideWaitDialog();
				btn_submit.setEnabled(true);
				ToastMgr.showShort(AdviseActivity.this, "提交失败，请稍后再试");
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("意见反馈");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("意见反馈");
		MobclickAgent.onPause(this);
	}
}
