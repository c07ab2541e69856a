/*
 * Lets the user enter an ID card number and submit it to the server. The back text in the title
 * bar closes the screen, and the right text, shown as the submit button, runs bindIdCard, which
 * checks the input locally before any network call.
 */
package com.torverex.qmlm.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.torverex.qmlm.BaseActivity;
import com.torverex.qmlm.R;
import com.torverex.qmlm.base.BaseParams;
import com.torverex.qmlm.itf.OnLoadDataFinished;
import com.torverex.qmlm.model.UserIdCardResponse;
import com.torverex.qmlm.modelimf.UserImpl;
import com.torverex.qmlm.utils.IDCardValidator;
import com.torverex.qmlm.utils.ToastMgr;

import java.text.ParseException;
import java.util.HashMap;

/**绑定身份证号
 */
public class BindIdcardActivitiy extends BaseActivity implements View.OnClickListener{
	TextView tv_title_back,tv_title_name	,tv_title_right	;
	EditText et_idcard;
	UserImpl impl;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_idcard);
		et_idcard=(EditText) findViewById(R.id.et_idcard);
		tv_title_back=(TextView) findViewById(R.id.tv_title_back);
		tv_title_name=(TextView) findViewById(R.id.tv_title_name);
		tv_title_right=(TextView) findViewById(R.id.tv_title_right);
		initData();
		setListener();
	}
	private void setListener() {
		tv_title_back.setOnClickListener(this);
		tv_title_right.setOnClickListener(this);
	}
	
	private void initData() {
		impl=new UserImpl();
		tv_title_name.setText("身份证号");
		tv_title_right.setVisibility(View.VISIBLE);
		tv_title_right.setText("提交");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_title_back:
			finish();
			break;
		case R.id.tv_title_right:
			bindIdCard();
			break;

		default:
			break;
		}
	}
	/**绑定身份证
	 */
	private void bindIdCard() {
		final String id_card=et_idcard.getText().toString();
		
		// Three local checks stop before the request: empty input, a non-empty message from
		// IDCardValidator, and a ParseException, which shows a generic message.
		if (TextUtils.isEmpty(id_card)) {
			Toast.makeText(BindIdcardActivitiy.this, "请填写身份证", Toast.LENGTH_SHORT).show();
		} else {
			try {
				String result = IDCardValidator.validate(id_card);
				// IDCardValidator returns "" for a valid number; any other text is the reason
				// shown to the user.
				if (!"".equals(result)) {
					ToastMgr.showShort(BindIdcardActivitiy.this, result);
					return;
				}
			} catch (ParseException e1) {
				e1.printStackTrace();
				ToastMgr.showShort(BindIdcardActivitiy.this, "请填写有效身份证号");
				return;
			}
			//如果校验id_card有效就网络询问
			HashMap<String, String> map=BaseParams.instance.getParams();
			map.put("id_card", id_card);
			impl.setUserIdCard(map, new OnLoadDataFinished<UserIdCardResponse>() {
				
				@Override
				public void onSucces(UserIdCardResponse response) {
					// Success closes the screen; the response body is not read.
					finish();
				}
				
				@Override
				public void onError(String e) {
					// An empty error message is dropped, so such a failure shows nothing and
					// leaves the screen open.
					if (!TextUtils.isEmpty(e)) {
						ToastMgr.showShort(BindIdcardActivitiy.this, e);
					}
				}
			});
		}
	}
	
}
