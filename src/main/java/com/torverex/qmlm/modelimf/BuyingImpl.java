/*
 * Sends group-buy requests, plus a search over signed-up users, as POSTs and reports each JSON
 * reply to the caller's listener. Each method builds a MyPostRequestWithString for a fixed
 * endpoint with success and error callbacks and the caller's map, then queues it on the
 * application's shared queue. A reply "code" of 0 selects success, where the data-returning
 * methods parse the whole reply through the application's dataParser; other codes and any
 * exceptions go to onError.
 */
package com.torverex.qmlm.modelimf;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.torverex.qmlm.common.MyApplication;
import com.torverex.qmlm.itf.IRequestFactory;
import com.torverex.qmlm.itf.OnLoadDataFinished;
import com.torverex.qmlm.model.GroupBuyResponse;
import com.torverex.qmlm.response.SignListResponse;
import com.torverex.qmlm.utils.LogMgr;
import com.torverex.qmlm.utils.MyPostRequestWithString;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Holds no state beyond the log tag; each call's listener lives only in that call's callbacks.
 */
public class BuyingImpl implements IRequestFactory.BuyingItf{
	private final String TAG="BuyingImpl";
	@Override
	public void publicshBuying(HashMap<String, String> hashMap,
			final OnLoadDataFinished<String> listener) {
		LogMgr.d(TAG, "发布团购参数："+hashMap.toString());
		MyPostRequestWithString myRequest=new MyPostRequestWithString("http://api.sportsapp.example/qiumiService/cms/groupBuyApi/addGroupBuy", new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				
				try {
					LogMgr.d(TAG, "发布团购："+response.toString());
					int code=response.getInt("code");
					if (code==0) {
						// Both outcomes carry the code as text: success passes "0", and a failure
						// code such as 7 becomes onError("7"); the server message is not passed
						// on.
						listener.onSucces(String.valueOf(code));
					}
					else {
						listener.onError(String.valueOf(code));
					}
				} catch (Exception e) {
					// Because the listener call sits inside the try, an exception thrown by the
					// listener also lands here and triggers onError("") afterwards.
					listener.onError("");
				}
				
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				LogMgr.d(TAG, "发布团购错误："+error.getMessage());
				listener.onError("");
			}
		}, hashMap);
		MyApplication.getInstance().addToRequestQueue(myRequest);
	}
	@Override
	public void getGroupBuyInfo(HashMap<String, String> hashMap,
			final OnLoadDataFinished<GroupBuyResponse> listner) {
		LogMgr.d(TAG, "团购详情参数："+hashMap.toString());
		MyPostRequestWithString myRequest=new MyPostRequestWithString("http://api.sportsapp.example/qiumiService/cms/groupBuyApi/getGroupBuyInfo", new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {					
					LogMgr.d(TAG, "团购详情："+response.toString());
					int code=response.getInt("code");
					if (code==0) {
						// The entire reply is mapped onto GroupBuyResponse; a parse exception ends
						// in listner.onError("").
						GroupBuyResponse groupBuyResponse=MyApplication.getInstance().dataParser.getData(response, GroupBuyResponse.class);
						listner.onSucces(groupBuyResponse);
					}
					else {
						listner.onError(String.valueOf(code));
					}
				} catch (Exception e) {
					listner.onError("");
				}
				
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				LogMgr.d(TAG, "团购详情异常"+error.getMessage());
				listner.onError("");
			}
		}, hashMap);
		MyApplication.getInstance().addToRequestQueue(myRequest);
		
	}
	@Override
	public void getGroupSignList(HashMap<String, String> hashMap,
			final OnLoadDataFinished<SignListResponse> listener) {
		// Parameters are not logged for this request; the reply is parsed into the same
		// SignListResponse type as the activity sign list.
		MyPostRequestWithString postRequestWithString=new MyPostRequestWithString("http://api.sportsapp.example/qiumiService/cms/groupBuyApi/getGroupBuySignList", new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					LogMgr.d(TAG, "报名列表："+response.toString());
					int code=response.getInt("code");
					if (code==0) {
						SignListResponse signListResponse=MyApplication.getInstance().dataParser.getData(response, SignListResponse.class);
						listener.onSucces(signListResponse);
					}
					else {
						listener.onError(String.valueOf(code));
					}
				} catch (Exception e) {
					listener.onError("");
				}
				
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				listener.onError("");
			}
		}, hashMap);
		MyApplication.getInstance().addToRequestQueue(postRequestWithString);
		
	}
	@Override
	public void searchSignUser(HashMap<String, String> hashMap,
			final OnLoadDataFinished<SignListResponse> listener) {
		LogMgr.d(TAG, "搜索参数："+hashMap.toString());
		// Search results are parsed into SignListResponse on code 0; other codes reach onError as
		// their decimal text.
		MyPostRequestWithString signUsersRequest=new MyPostRequestWithString("http://api.sportsapp.example/qiumiService/cms/activityApi/searchSignUser", new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					LogMgr.d(TAG, "搜索结果列表列表："+response.toString());
					int code=response.getInt("code");
					if (code==0) {
						SignListResponse alableSelectResponses=MyApplication.getInstance().dataParser.getData(response, SignListResponse.class);
						listener.onSucces(alableSelectResponses);
					}
					else {
						listener.onError(String.valueOf(code));
					}
				} catch (Exception e) {
					// Parse and listener exceptions pass their toString text, so the error string
					// here is not empty.
					listener.onError(e.toString());
				}			
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// Transport failures also pass the VolleyError's toString text rather than the
				// empty string most other methods use.
				listener.onError(error.toString());
			}
		}, hashMap);
		// Queuing starts the request; the method returns at once and the listener is called later
		// from the callbacks above.
		MyApplication.getInstance().addToRequestQueue(signUsersRequest);
		
	}
	

}
