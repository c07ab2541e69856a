/*
 * Shows the certification application screen from its layout; no data loading or listeners are set
 * up here.
 */
package com.torverex.qmlm.activity;

import android.os.Bundle;

import com.torverex.qmlm.BaseActivity;
import com.torverex.qmlm.R;

/**
 * 申请认证
 */
public class UnionApplyCertificationActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_union_apply_certification);
	}
}
