package com.torverex.qmlm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.torverex.qmlm.BaseActivity;
import com.torverex.qmlm.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 活动描述: edits the description (HTML, shown as text) passed as "describe"; "完成" returns
 * result code 3 with the text as HTML under "describe" (escaped, line breaks as &lt;br&gt;).
 */
public class DescribeActivitiesActivity extends BaseActivity {

	private EditText et_describe;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_describe_activities);
		et_describe = (EditText) findViewById(R.id.et_describe);
		String describe = getIntent().getStringExtra("describe");
		if (!TextUtils.isEmpty(describe)) {
			et_describe.setText(Html.fromHtml(describe).toString().trim());
		}
	}

	public void onSave(View v) {
		String text = et_describe.getText().toString().trim();
		Intent data = new Intent();
		data.putExtra("describe", TextUtils.htmlEncode(text).replace("\n", "<br>"));
		setResult(3, data);
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("活动描述");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("活动描述");
		MobclickAgent.onPause(this);
	}
}
