/*
 * Runs the app's login calls: phone login by password or SMS code, WeChat login, and two amihui
 * variants posted with caller-built maps. Every method sends one POST through the app-wide Volley
 * queue. A reply with code 0 becomes a parsed response object for listener.onSucces, and any other
 * outcome goes to listener.onError. The phone login writes into the map handed to the constructor,
 * while the other three post the map passed to each call and log it in full.
 */
package com.torverex.qmlm.modelimf;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.torverex.qmlm.common.MyApplication;
import com.torverex.qmlm.itf.IRequestFactory;
import com.torverex.qmlm.itf.OnLoadDataFinished;
import com.torverex.qmlm.response.RegisterResponse;
import com.torverex.qmlm.response.WeChatUserResponse;
import com.torverex.qmlm.utils.LogMgr;
import com.torverex.qmlm.utils.MyPostRequestWithString;

import java.util.HashMap;

import org.json.JSONObject;

public class LoginModelImpl implements IRequestFactory.LoginModelItf {
    /**
     * This caller-owned map is filled in place by login. Keys it puts stay there between calls
     * unless the caller removes them.
     */
    private HashMap<String,String>mParams;

    private final String TAG="LoginModelImpl.cls";

    public LoginModelImpl(HashMap<String, String> mParams) {
        this.mParams = mParams;
    }
    @Override
    public void login(String phone, String userPwd, int type,  final OnLoadDataFinished<RegisterResponse> listener) {
        mParams.put("phone",phone);
        // Type 1 sends userPwd as password and type 2 sends it as an SMS code, both with the
        // device IMEI. Any other type sends only phone and the push id. A type-2 call after a
        // type-1 call on the same map still carries the earlier password key.
        if(type==1){
            mParams.put("password",userPwd);
            mParams.put("machineCode", MyApplication.IMEI);

        }else if(type==2){
            mParams.put("code",userPwd);
            mParams.put("machineCode", MyApplication.IMEI);
        }
        LogMgr.d("极光id: "+ MyApplication.getInstance().sharedPreferencesFactory.getJushReistID());
        // The push registration id from shared preferences is added for every type, including
        // types other than 1 and 2.
        mParams.put("jpush_id", MyApplication.getInstance().sharedPreferencesFactory.getJushReistID());
        // keep credentials out of the log
        HashMap<String,String> logParams=new HashMap<String,String>(mParams);
        // Only password and code are stripped, and only from the copy. The map that is posted
        // still holds them, while phone, IMEI and push id are logged.
        logParams.remove("password");
        logParams.remove("code");
        LogMgr.d(TAG,"登录参数："+logParams.toString());
        MyPostRequestWithString req=new MyPostRequestWithString("http://api.sportsleague.example/apiService/"+
                "user/login", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    LogMgr.d(TAG,"登录响应："+response.toString());
                    int code=response.getInt("code");
                    if(code==0){
                        RegisterResponse data=MyApplication.getInstance().dataParser.getData(response, RegisterResponse.class);
                        listener.onSucces(data);
                    }else{
                        String message=response.getString("message");
                        listener.onError(message);
                    }
                } catch (Exception e) {
                    // This is also reached when listener.onSucces throws, so a listener may see
                    // onError after a success.
                    listener.onError("");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // An exception thrown by the listener here is swallowed without logging.
                try {
                    // Network failures get a fixed non-empty error text, unlike the empty text
                    // used for failed replies.
                    listener.onError("网络异常");
                } catch (Exception e) {
                }
            }
        },mParams);
        MyApplication.getInstance().addToRequestQueue(req);
    }
    @Override
    public void wxLogin(HashMap<String,String>wxMap, final OnLoadDataFinished<WeChatUserResponse> listener) {
        // The WeChat map is logged whole and posted as given; this method adds nothing to it.
        LogMgr.d(TAG,"微信登陆参数："+wxMap.toString());
        MyPostRequestWithString req=new MyPostRequestWithString("http://api.sportsleague.example/apiService/"+
                "user/userApi/weichatLogin", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    LogMgr.d(TAG,"微信登录响应："+response.toString());
                    int code=response.getInt("code");
                    if(code==0){
                        WeChatUserResponse data=MyApplication.getInstance().dataParser.getData(response, WeChatUserResponse.class);
                        listener.onSucces(data);
                    }else{
                        // A non-zero code yields an empty error text, so callers cannot tell a
                        // rejected WeChat login from a parse failure.
                        listener.onError("");
                    }
                } catch (Exception e) {
                    listener.onError("");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                LogMgr.d(TAG,"微信登录异常"+volleyError.getMessage());
                listener.onError("");
            }
        },wxMap);
        MyApplication.getInstance().addToRequestQueue(req);
    }

    /**
     * amihuiPwdLogin posts the caller's map unchanged, and a non-zero code passes the server
     * message to onError.
     */
    @Override
    public  void amihuiPwdLogin(HashMap<String,String>params, final OnLoadDataFinished<RegisterResponse> listener){
        LogMgr.d(TAG,"阿迷会密码登录参数："+params.toString());
        MyPostRequestWithString req=new MyPostRequestWithString("http://api.sportsleague.example/apiService/"+
                "user/userApi/amiLogin", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    LogMgr.d(TAG,"阿迷会密码登录arg0:"+response.toString());
                    int code=response.getInt("code");
                    if(code==0){
                        // This reads the parser through the static _instance field instead of
                        // getInstance(), so it depends on that field being set before the reply
                        // arrives.
                        RegisterResponse data=MyApplication._instance.dataParser.getData(response, RegisterResponse.class);
                        listener.onSucces(data);

                    }
                    else{
                        listener.onError(response.getString("message"));
                    }
                } catch (Exception e) {
                    listener.onError("");
                    LogMgr.d(TAG,"阿迷会登录e"+e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                listener.onError("");
                LogMgr.d(TAG,"阿迷会登录异常"+volleyError.getMessage());
            }
        },params);
        MyApplication.getInstance().addToRequestQueue(req);
    }

    /**
     * This follows the same flow as amihuiPwdLogin, with a different endpoint and nothing added to
     * the caller's map.
     */
    @Override
    public void amihuiAuthLogin(HashMap<String,String>params, final OnLoadDataFinished<RegisterResponse> listener) {

        LogMgr.d(TAG,"阿迷会验证码登录参数："+params.toString());
        MyPostRequestWithString req=new MyPostRequestWithString("http://api.sportsleague.example/apiService/"+
                "user/userApi/amiFastLogin", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    LogMgr.d(TAG,"阿迷会验证码登录arg0:"+response.toString());
                    int code=response.getInt("code");
                    if(code==0){
                        RegisterResponse data=MyApplication._instance.dataParser.getData(response, RegisterResponse.class);
                        listener.onSucces(data);

                    }
                    else{
                        listener.onError(response.getString("message"));
                    }
                } catch (Exception e) {
                    listener.onError("");
                    LogMgr.d(TAG,"阿迷会验证码登录e"+e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                listener.onError("");
                LogMgr.d(TAG,"阿迷会验证码登录异常"+volleyError.getMessage());
            }
        },params);
        MyApplication.getInstance().addToRequestQueue(req);
    }
}
