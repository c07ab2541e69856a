package com.torverex.qmlm.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.torverex.qmlm.BaseActivity;
import com.torverex.qmlm.R;
import com.torverex.qmlm.base.BaseParams;
import com.torverex.qmlm.itf.OnLoadDataFinished;
import com.torverex.qmlm.modelimf.UserImpl;
import com.torverex.qmlm.utils.ToastMgr;

import java.util.HashMap;

public class BindRealNameActivity extends BaseActivity implements View.OnClickListener{
	private TextView tv_title_back;
	private TextView tv_title_name;
	private TextView tv_title_right;
	private EditText et_name;
    private UserImpl impl;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_realname);
		et_name = (EditText) findViewById(R.id.et_name);
		tv_title_back = (TextView) findViewById(R.id.tv_title_back);
		tv_title_name = (TextView) findViewById(R.id.tv_title_name);
		tv_title_right = (TextView) findViewById(R.id.tv_title_right);
		initData();
		setListener();
	}
	
	private void setListener() {
		tv_title_back.setOnClickListener(this);
		tv_title_right.setOnClickListener(this);
	}

	private void initData() {
		tv_title_name.setText("真实姓名");
		tv_title_right.setVisibility(View.VISIBLE);
		tv_title_right.setText("提交");
        impl = new UserImpl();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_title_back:
			finish();
			break;
		case R.id.tv_title_right:
			confirm();
			break;
		default:
			break;
		}
	}
	private void confirm() {
		String mRealName=et_name.getText().toString();
		if(TextUtils.isEmpty(mRealName)){
			ToastMgr.showShort(this, "请填写真实姓名");
			return;
		}
		HashMap<String, String> map = BaseParams.instance.getParams();
        map.put("real_name", mRealName);
        impl.setUserRealName(map, new OnLoadDataFinished<String>() {
            @Override
            public void onSucces(String t) {
                finish();
            }

            @Override
            public void onError(String e) {
                if (!TextUtils.isEmpty(e)) {
                    ToastMgr.showShort(BindRealNameActivity.this, e);
                }
            }
        });
	}
}
