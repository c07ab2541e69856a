/*
 * Registers a user by writing phone, auth code, password, nickname and MyApplication.IMEI into the
 * map given at construction, posting that map, and reporting through the callback.
 */
package com.torverex.qmlm.modelimf;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.torverex.qmlm.common.MyApplication;
import com.torverex.qmlm.itf.IRequestFactory;
import com.torverex.qmlm.itf.OnLoadDataFinished;
import com.torverex.qmlm.response.RegisterResponse;
import com.torverex.qmlm.utils.LogMgr;
import com.torverex.qmlm.utils.MyPostRequestWithString;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 注册
 */
public class RegisterImpl implements IRequestFactory.RegisterItf {
	
	private final String TAG = "RegisterImpl.cls";
	
	/**
	 * The caller's own map: register writes into it, the same five keys are overwritten on each
	 * call, and any other entries the caller put there are sent as well.
	 */
	private HashMap<String, String> mParams;
	
	public RegisterImpl(HashMap<String, String> params) {
		mParams = params;
	}

	@Override
	public void register(String phone, String authCode, String pwd, 
			String nickName,
			final OnLoadDataFinished<Object> itf) {

		mParams.put("phone", phone);
		mParams.put("code", authCode);
		mParams.put("password", pwd);
		mParams.put("name", nickName);
		
		// The machine code comes from a static field, so it is whatever MyApplication holds when
		// register is called.
		mParams.put("machineCode", MyApplication.IMEI);
		
		MyPostRequestWithString request = new MyPostRequestWithString("http://api.fanclub.example/service/user/register", new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject arg0) {
				try {
					
					LogMgr.d(TAG,  "注册返回arg0:" + arg0.toString());
					
					int code = arg0.getInt("code");
					
					// onSucces receives either a RegisterResponse for code 0 or a String for any
					// other code, so callers must check the object's type.
					if (code == 0) {
						
						RegisterResponse resp = MyApplication.getInstance().dataParser.getData(arg0, RegisterResponse.class);						
						itf.onSucces(resp);
					}
					else {
						
						// 失败时把服务器消息交给回调
						String message = arg0.getString("message");
						itf.onSucces(message);
					}
				}
				catch (Exception err) {}
			}

		}, new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError arg0) {				
				try {
					
					LogMgr.e(TAG,  "注册异常arg0:" + arg0.getMessage());
				}
				catch (Exception err) {}
				// onError is called even if logging above threw; the message comes from getMessage
				// and may be null.
				itf.onError(arg0.getMessage());
			}
		}, mParams);
		
    	MyApplication.getInstance().addToRequestQueue(request);
	}
}
