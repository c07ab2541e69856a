/*
 * Submits feedback as a POST built from a parameter map supplied at construction; each call writes
 * the type, content and time into that map and queues the request on the application's shared
 * queue.
 */
package com.torverex.qmlm.modelimf;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.torverex.qmlm.common.MyApplication;
import com.torverex.qmlm.itf.IRequestFactory;
import com.torverex.qmlm.itf.OnLoadDataFinished;
import com.torverex.qmlm.utils.MyPostRequestWithString;

import java.util.HashMap;

import org.json.JSONObject;

public class AdviseModelImpl implements IRequestFactory.SubmitAdviseItf{

	/**
	 * This is the caller's own map and is mutated on every submit, so values from the previous
	 * call stay until overwritten.
	 */
	private HashMap<String, String> mParams;
	public AdviseModelImpl(HashMap<String, String> params) {
		mParams=params;
	}
	
	
	@Override
	public void submitAdvises(String type,String content,String create_after_time,final OnLoadDataFinished listener) {
		mParams.put("type", type);
		mParams.put("content", content);
		// The create_after_time argument is stored under the key "create_time".
		mParams.put("create_time", create_after_time);
		MyPostRequestWithString postRequest=new MyPostRequestWithString("", new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					// The listener gets the raw reply object with no check of a code field.
					listener.onSucces(response);
				} catch (Exception e) {
					listener.onError("");
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				listener.onError("");
			}
		}, mParams);
		
		MyApplication.getInstance().addToRequestQueue(postRequest);
	}

}
