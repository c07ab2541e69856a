/*
 * Base activity for screens that load data: onSucces does nothing by default, so subclasses
 * override it to use results, while onError shows the same short toast whatever the error text.
 */
package com.torverex.qmlm.base;

import android.os.Bundle;

import com.torverex.qmlm.BaseActivity;
import com.torverex.qmlm.itf.OnLoadDataFinished;
import com.torverex.qmlm.utils.ToastMgr;

public class BaseLoadDataActivity extends BaseActivity implements OnLoadDataFinished<Object>{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
	}
	@Override
	public void onSucces(Object ob) {
		
	}
	@Override
	public void onError(String e) {
		ToastMgr.showShort(getApplicationContext(), "获取数据异常");
	}


}
