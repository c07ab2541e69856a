/*
 * Sends activity-related requests to the backend as POSTs and turns each JSON reply into one
 * callback on the caller's OnLoadDataFinished listener. Each method builds a
 * MyPostRequestWithString for a fixed endpoint, passing it a success listener, an error listener
 * and the caller's map, then hands it to the shared request queue held by MyApplication. The
 * reply's integer "code" decides the branch: 0 means success, and the methods that return data
 * pass the whole reply through the application's dataParser into a typed response object.
 * Transport failures and parsing exceptions reach the listener as onError, in most methods with an
 * empty string.
 */
package com.torverex.qmlm.modelimf;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.torverex.qmlm.common.MyApplication;
import com.torverex.qmlm.itf.IRequestFactory;
import com.torverex.qmlm.itf.OnLoadDataFinished;
import com.torverex.qmlm.model.LeagueListResponse;
import com.torverex.qmlm.model.SignStatusEntity;
import com.torverex.qmlm.response.ActivitiesListResponse;
import com.torverex.qmlm.response.ActivitiesResponse;
import com.torverex.qmlm.response.CommentResponse;
import com.torverex.qmlm.response.SignListResponse;
import com.torverex.qmlm.utils.LogMgr;
import com.torverex.qmlm.utils.MyPostRequestWithString;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Holds no state beyond the log tag, so one instance can issue any number of requests; each call's
 * listener is captured only by that call's anonymous callbacks.
 */
public class ActivitiesImpl implements IRequestFactory.ActivitiesItf{
	private final String TAG="ActivitiesImpl";

	@Override
	public void publishActivities(HashMap<String, String> hashMap,final OnLoadDataFinished<String> listener) {
		// The whole parameter map is written to the debug log before the request is built, so
		// every key and value sent appears in the log.
		LogMgr.d(TAG, "发布活动参数："+hashMap.toString());
		// The caller's map is passed through unchanged as the last constructor argument; all reply
		// handling happens in the two callbacks given here.
		MyPostRequestWithString postRequest=new MyPostRequestWithString("http://api.sportsapp.example/qiumiService/cms/activityApi/addActivity", new Response.Listener<JSONObject>() {
			
			@Override
			public void onResponse(JSONObject response) {
				try {
					LogMgr.d(TAG, "发布活动："+response.toString());
					// getInt throws a JSONException when "code" is missing or cannot be read as a
					// number, which drops into the catch below and reports onError("").
					int code =response.getInt("code");
					if (code==0) {
						// On success the listener gets the code itself as text, so the value
						// passed is "0".
						listener.onSucces(String.valueOf(code));
					}
					else {
						// Failures pass the server's "message" text instead of the code; if the
						// reply has no "message", getString throws and the catch turns this into
						// onError("").
						listener.onError(response.getString("message"));
					}
				} catch (Exception e) {
					// Because listener.onSucces sits inside the try, an exception thrown by the
					// listener itself also lands here, and the listener is then called a second
					// time through onError.
					listener.onError("");
				}	
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				LogMgr.d(TAG, "发布活动错误："+error.getMessage());
				// Network and HTTP failures give the listener no detail; the Volley error text
				// only goes to the log.
				listener.onError("");
			}
		}, hashMap);
		// The request runs only once queued and the callbacks fire when the reply is delivered, so
		// this method returns before any listener call.
		MyApplication.getInstance().addToRequestQueue(postRequest);
		
	}

	@Override
	public void getActivitiesList(HashMap<String, String> hashMap,
			final OnLoadDataFinished<ActivitiesListResponse> listener) {
		// Trace: a reply with code 0 is parsed whole into ActivitiesListResponse, while a reply
		// with code 2 yields onError("2"), the code rather than the server message.
		MyPostRequestWithString activitiesMyRequest=new MyPostRequestWithString("http://api.sportsapp.example/qiumiService/cms/activityApi/activityList", new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					LogMgr.d(TAG, "活动列表"+response.toString());
					int code =response.getInt("code");
					if (code==0) {
						// dataParser.getData receives the entire reply object, not a nested field,
						// and any exception it throws is caught below.
						ActivitiesListResponse activitiesListResponse=MyApplication.getInstance().dataParser.getData(response, ActivitiesListResponse.class);
						listener.onSucces(activitiesListResponse);
					}
					else {
						listener.onError(String.valueOf(code));
					}
				} catch (Exception e) {
					// The listener is told first and the parse failure is logged after; it gets
					// the same empty string as a network failure, so the two cases look alike to
					// the caller.
					listener.onError("");
					LogMgr.d(TAG, "活动列表解析异常");
				}
			
				
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				LogMgr.d(TAG, "活动列表异常 ："+error.getMessage());
				listener.onError("");
			}
		}, hashMap);
		MyApplication.getInstance().addToRequestQueue(activitiesMyRequest);
		
	}

	@Override
	public void getActivitiesDetail(HashMap<String, String> hashMap,
			final OnLoadDataFinished<ActivitiesResponse> listener) {
		LogMgr.d(TAG, "活动详情参数："+hashMap.toString());
		MyPostRequestWithString activitiesDetailRequest=new MyPostRequestWithString("http://api.sportsapp.example/qiumiService/cms/activityApi/activityDetail", new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					LogMgr.d(TAG, "活动详情："+response.toString());
					int code=response.getInt("code");
					if (code==0) {
						// Same code-0 pattern as the list request, here producing an
						// ActivitiesResponse; any non-zero code reaches onError as its decimal
						// text.
						ActivitiesResponse activitiesResponse=MyApplication.getInstance().dataParser.getData(response, ActivitiesResponse.class);
						listener.onSucces(activitiesResponse);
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
				LogMgr.d(TAG, "活动详情异常"+error.getMessage());
				listener.onError("");
			}
		}, hashMap);
		MyApplication.getInstance().addToRequestQueue(activitiesDetailRequest);
		
	}

	@Override
	public void getSignList(HashMap<String, String> hashMap,
			final OnLoadDataFinished<SignListResponse> listener) {
		LogMgr.d(TAG, "报名列表请求参数："+hashMap.toString());
		MyPostRequestWithString signRequest=new MyPostRequestWithString("http://api.sportsapp.example/qiumiService/cms/activityApi/signList", new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				
				try {
					LogMgr.d(TAG, "报名列表："+response.toString());
					int code =response.getInt("code");
					if (code==0) {
						// The sign list is parsed from the whole reply into SignListResponse, the
						// same type BuyingImpl uses for its sign and search lists.
						SignListResponse alableSelectResponses=MyApplication.getInstance().dataParser.getData(response, SignListResponse.class);
						listener.onSucces(alableSelectResponses);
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
				// This error path logs nothing, so a failed sign-list request leaves no trace
				// beyond the empty onError.
				listener.onError("");
			}
		}, hashMap);
		MyApplication.getInstance().addToRequestQueue(signRequest);
		
	}

	@Override
	public void signActivity(HashMap<String, String> hashMap,
			final OnLoadDataFinished<String> listener) {
		LogMgr.d(TAG, "报名活动提交的参数："+hashMap.toString());
		MyPostRequestWithString signActivitiesRequest=new MyPostRequestWithString("http://api.sportsapp.example/qiumiService/cms/activityApi/signUpToggle", new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					LogMgr.d(TAG, "活动报名："+response.toString());
					int code=response.getInt("code");
					if (code==0) {
						// Success hands the listener the server's "message" rather than the code;
						// a code-0 reply without "message" makes getString throw and ends in
						// onError("").
						String message=response.getString("message");
						listener.onSucces(message);
					}
					else {
						// code 5 is passed on as the code itself, other errors as the server message
						if (String.valueOf(code).equals("5")) {
							listener.onError(String.valueOf(code));
						}
						else {
							listener.onError(response.getString("message"));
						}
					}
				} catch (Exception e) {
					listener.onError("");
				}	
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// Network failures here report a fixed non-empty string instead of the empty
				// string the other methods use.
				listener.onError("网络异常");
			}
		}, hashMap);
		MyApplication.getInstance().addToRequestQueue(signActivitiesRequest);
			
		
	}

	@Override
	public void updateActivities(HashMap<String, String> hashMap,
			final OnLoadDataFinished<String> listener) {
		LogMgr.d(TAG, "编辑活动参数: "+hashMap.toString());
		MyPostRequestWithString updateActivitiesRequest=new MyPostRequestWithString("http://api.sportsapp.example/qiumiService/cms/activityApi/updateActivity", new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					LogMgr.d(TAG, "编辑活动响应："+response.toString());
					int code=response.getInt("code");
					if (code==0) {
						// Same contract as publishActivities: onSucces("0") on success, the server
						// message on failure, and "" when that message or the code cannot be read.
						listener.onSucces(String.valueOf(code));
					}
					else {
						listener.onError(response.getString("message"));
					}
				} catch (Exception e) {
					listener.onError("");
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				LogMgr.d(TAG, "编辑活动网络异常： "+error.getMessage());
				listener.onError("");
			}
		},hashMap);
		MyApplication.getInstance().addToRequestQueue(updateActivitiesRequest);
	}

	@Override
	public void isAllowedSignUp(HashMap<String, String> hashMap,
			final OnLoadDataFinished<SignStatusEntity> listener) {
		LogMgr.d(TAG, "检查是否可以报名参数： "+hashMap.toString());
		MyPostRequestWithString checkSignUpRequest=new MyPostRequestWithString("http://api.sportsapp.example/qiumiService/cms/activityApi/checkSignUpStatus", new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					
					LogMgr.d(TAG, "检查是否可以报名响应 ："+response.toString());
					int code=response.getInt("code");
					if (code==0) {
						// A code of 0 sends the parsed SignStatusEntity to the listener; any other
						// code reaches onError as text, for example code 4 gives "4".
						SignStatusEntity saleListResponse=MyApplication.getInstance().dataParser.getData(response, SignStatusEntity.class);
						listener.onSucces(saleListResponse);
					}
					else {
						listener.onError(String.valueOf(code));
					}
				}
				 catch (Exception e) {
					listener.onError("");
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				LogMgr.d(TAG, "检查是否可以报名异常 ："+error.getMessage());
				listener.onError("");
			}
		}, hashMap);
		MyApplication.getInstance().addToRequestQueue(checkSignUpRequest);		
	}

	@Override
	public void checkNotifyStatus(HashMap<String, String> hashMap,
			final OnLoadDataFinished<String> listener) {
		LogMgr.d(TAG, "检查是否活动是否可以发短信通知参数： "+hashMap.toString());
		MyPostRequestWithString checkNotifyStatusRequest=new MyPostRequestWithString("http://api.sportsapp.example/qiumiService/cms/activityApi/checkNotifyStatus", new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {

				try {
					LogMgr.d(TAG, "检查是否活动是否可以发短信通知响应 ："+response.toString());
					int code=response.getInt("code");
					if (code==0) {						
						// The result is carried only by which callback runs: onSucces("0") when
						// the code is 0, otherwise onError with the server message.
						listener.onSucces(String.valueOf(code));
					}
					else {
						String message=response.getString("message");
						listener.onError(message);
					}
				} catch (Exception e) {
					listener.onError("");
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				LogMgr.d(TAG, "检查是否通知类型异常 ："+error.getMessage());
				listener.onError("");
			}
		}, hashMap);
		MyApplication.getInstance().addToRequestQueue(checkNotifyStatusRequest);
	}
	
	@Override
	public void getLeagueList(HashMap<String, String> hashMap,
			final OnLoadDataFinished<LeagueListResponse> listener) {
		// This method logs at error level, unlike the debug-level logging used by most methods in
		// this class.
		LogMgr.e(TAG, "联赛列表参数："+hashMap.toString());
		MyPostRequestWithString leagueListRequest=new MyPostRequestWithString("http://api.sportsapp.example/qiumiService/cms/ActivityApi/getLeagueList", new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					LogMgr.e(TAG, "联赛列表结果："+response.toString());
					int code=response.getInt("code");
					if (code==0) {
						LeagueListResponse leagueListResponse=MyApplication.getInstance().dataParser.getData(response, LeagueListResponse.class);
						listener.onSucces(leagueListResponse);
					}
					else {
						listener.onError(String.valueOf(code));
					}
				} catch (Exception e) {
					Log.e("devtag", e.toString());
					// Here the exception's own text reaches the listener, so a parse failure gives
					// a non-empty error string rather than "".
					listener.onError(e.toString());
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				listener.onError("");
			}
		}, hashMap);
		MyApplication.getInstance().addToRequestQueue(leagueListRequest);	
		
	}

	@Override
	public void setSignInStatus(HashMap<String, String> hashMap,
			final OnLoadDataFinished<CommentResponse> listener) {
		// The log line appends the endpoint address directly after the parameter map.
		LogMgr.e(TAG, "设置签到参数："+hashMap.toString()+"http://api.sportsapp.example/qiumiService/cms/activityApi/setSignInStatus");
		MyPostRequestWithString signInRequest=new MyPostRequestWithString("http://api.sportsapp.example/qiumiService/cms/activityApi/setSignInStatus", new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					LogMgr.e(TAG, "设置签到结果："+response.toString());
					int code=response.getInt("code");
					if (code==0) {
						CommentResponse signInStatusResponse=MyApplication.getInstance().dataParser.getData(response, CommentResponse.class);
						listener.onSucces(signInStatusResponse);
					}
					else {
						// optString yields "" when "message" is absent instead of throwing, so a
						// missing message gives onError("") from this branch rather than from the
						// catch.
						listener.onError(response.optString("message"));
					}
				} catch (Exception e) {
					listener.onError(e.toString());
				}
				
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				listener.onError("");
			}
		}, hashMap);
		MyApplication.getInstance().addToRequestQueue(signInRequest);
		
	}

}
