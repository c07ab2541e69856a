/*
 * Collects the reason a user gives for joining an alliance and submits it. The alliance id comes
 * from the "data" extra and the alliance name from the "info" extra. Submitting adds alliance_id
 * and apply_content to the shared base params and calls UnionImpl.joinUnion. On success it shows
 * the server's message, posts an OnrefreshEvent marked "true" on the default EventBus so
 * subscribers can refresh, and closes. Umeng page tracking starts in onResume and ends in onPause.
 */
package com.torverex.qmlm.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.torverex.qmlm.BaseActivity;
import com.torverex.qmlm.R;
import com.torverex.qmlm.base.BaseParams;
import com.torverex.qmlm.event.OnrefreshEvent;
import com.torverex.qmlm.itf.OnLoadDataFinished;
import com.torverex.qmlm.modelimf.UnionImpl;
import com.torverex.qmlm.utils.MyTextWatch;
import com.torverex.qmlm.utils.ToastMgr;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

/**
 * 申请加入联盟Activity
 */
public class ApplyJoinUnionActivity extends BaseActivity{
	private String id;
	private EditText et_content;
	private TextView txt_apply_name;
	/**
	 * Defaults to empty, so without an "info" extra the label keeps its layout text.
	 */
	private String orgName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply_join_union);
		initIntent();
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("申请加入联盟");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("申请加入联盟");
		MobclickAgent.onPause(this);
	}

	private void initIntent(){
		if(getIntent().hasExtra("data")){
			id = getIntent().getStringExtra("data");
		}
		if (getIntent().hasExtra("info")) {
			orgName = getIntent().getStringExtra("info");
		}
	}

	private void initView(){
		et_content = (EditText)findViewById(R.id.et_apply_join);
		// Hands the watcher a limit of 400 and the hint message it is given to show.
		et_content.addTextChangedListener(new MyTextWatch(this,et_content, "入盟申请为400个字符内的汉字、字母和数字", 400));
		txt_apply_name = (TextView) findViewById(R.id.txt_apply_name);
		if (!TextUtils.isEmpty(orgName)) {
			txt_apply_name.setText("想要加入"+orgName+"的原因");
		}
	}

	/**
	 * Without an alliance id it returns without any message. The text is trimmed, so input of only
	 * spaces counts as empty and shows a prompt instead of being sent.
	 */
	public void onSubmitApplyInof(View v){
		if(TextUtils.isEmpty(id)){
			return;
		}
		String content = et_content.getText().toString().trim();
		if(TextUtils.isEmpty(content)){
			ToastMgr.showShort(this, "请填写申请信息");
			return;
		}
		HashMap<String,String> params= BaseParams.instance.getParams();
		params.put("alliance_id", id);
		params.put("apply_content", content);

		UnionImpl impl = new UnionImpl();
		impl.joinUnion(params, new OnLoadDataFinished<String>() {

			@Override
			public void onSucces(String t) {
				ToastMgr.showShort(ApplyJoinUnionActivity.this, t);
				//刷新状态
				OnrefreshEvent event = new OnrefreshEvent();
				event.success = "true";
				EventBus.getDefault().post(event);
				finish();
			}

			@Override
			public void onError(String e) {
				// An error with an empty message shows nothing to the user.
				if(!TextUtils.isEmpty(e)){
					ToastMgr.showShort(ApplyJoinUnionActivity.this, e);
				}
			}
		});
	}
}
