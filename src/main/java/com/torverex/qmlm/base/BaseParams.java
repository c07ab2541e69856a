/*
 * Builds request parameter maps: getParams reads user_id and token from stored preferences on each
 * call, sending empty strings when none are saved, and getParamsWithOutData returns an empty map.
 * Each call returns a new HashMap that callers may extend.
 */
package com.torverex.qmlm.base;

import com.torverex.qmlm.common.MyApplication;

import java.util.HashMap;

public class BaseParams {

	public static BaseParams instance = new BaseParams();
	
	public BaseParams getInstance(){
		
		return instance;
	}
	
	public HashMap<String,String> getParams(){
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", MyApplication.getInstance().sharedPreferencesFactory.getUserId());
		params.put("token", MyApplication.getInstance().sharedPreferencesFactory.getToken());
		return params;
	}
	
	public HashMap<String,String> getParamsWithOutData(){
		
		HashMap<String, String> params = new HashMap<String, String>();
		return params;
		
	}
}
