package com.torverex.qmlm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.torverex.qmlm.BaseActivity;
import com.torverex.qmlm.R;
import com.torverex.qmlm.utils.ToastMgr;
import com.umeng.analytics.MobclickAgent;

/**
 * 活动地址: the place name, the address and, optionally, the coordinates are typed (no map SDK
 * here). Province, city and their codes come from the caller's city choice and go back
 * unchanged. "确定" returns result code 6 with address, shortAddress, latitude and longitude
 * (double, 0 when not given), province, cityName, provinceCode, cityCode.
 */
public class SelectAddressMapActivity extends BaseActivity {

	private EditText et_short_address, et_address, et_latitude, et_longitude;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_address);
		Intent in = getIntent();
		et_short_address = (EditText) findViewById(R.id.et_short_address);
		et_address = (EditText) findViewById(R.id.et_address);
		et_latitude = (EditText) findViewById(R.id.et_latitude);
		et_longitude = (EditText) findViewById(R.id.et_longitude);
		String province = in.getStringExtra("province");
		String city = in.getStringExtra("cityName");
		((TextView) findViewById(R.id.tv_city)).setText((province == null ? "" : province) + " " + (city == null ? "" : city));
		et_short_address.setText(in.getStringExtra("shortAddress"));
		et_address.setText(in.getStringExtra("address"));
		double lat = in.getDoubleExtra("latitude", 0.0), lng = in.getDoubleExtra("longitude", 0.0);
		// Only positive values prefill the fields, so the 0.0 default, or any zero or negative
		// coordinate, leaves the field blank.
		if (lat > 0.0) {
			et_latitude.setText(String.valueOf(lat));
		}
		if (lng > 0.0) {
			et_longitude.setText(String.valueOf(lng));
		}
	}

	/**
	 * Empty or unparsable text yields 0.0, the same value the caller gets when nothing was given;
	 * for example, "30.25" gives 30.25 and "abc" gives 0.0.
	 */
	private static double toDouble(EditText et) {
		try {
			return Double.parseDouble(et.getText().toString().trim());
		} catch (NumberFormatException e) {
			return 0.0;
		}
	}

	public void onConfirm(View v) {
		String address = et_address.getText().toString().trim();
		// The detailed address is the only required field; the place name and the coordinates may
		// be blank.
		if (TextUtils.isEmpty(address)) {
			ToastMgr.showShort(this, "请输入详细地址");
			return;
		}
		Intent in = getIntent();
		Intent data = new Intent();
		data.putExtra("address", address);
		data.putExtra("shortAddress", et_short_address.getText().toString().trim());
		data.putExtra("latitude", toDouble(et_latitude));
		data.putExtra("longitude", toDouble(et_longitude));
		data.putExtra("province", in.getStringExtra("province"));
		data.putExtra("cityName", in.getStringExtra("cityName"));
		data.putExtra("provinceCode", in.getStringExtra("provinceCode"));
		data.putExtra("cityCode", in.getStringExtra("cityCode"));
		setResult(6, data);
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("选择活动地址");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("选择活动地址");
		MobclickAgent.onPause(this);
	}
}
