/*
 * Sends a password-recovery POST with the caller's form parameters through the shared request
 * queue and reports the result to the listener. Code 0 maps the body into a RegisterResponse;
 * every other outcome passes a text message to onError rather than a code.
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
 * Function : 找回密码数据请求实现
 */
public class FindPwdImpl implements IRequestFactory.FindPwdItf {

    private final String TAG = "FindPwdImpl";
    @Override
    public void findPwd(HashMap<String, String> map, final OnLoadDataFinished<RegisterResponse> listener) {
        MyPostRequestWithString myPostRequestWithString =
                new MyPostRequestWithString("http://api.sportsapp.example/qiumiService/user/GetPwd", new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            LogMgr.d(TAG,"找回密码响应："+jsonObject.toString());
                            int code = jsonObject.getInt("code");
                            if (code == 0){
                                listener.onSucces(MyApplication.getInstance().dataParser.getData(jsonObject, RegisterResponse.class));
                            }else{
                                // Rejections pass the server's "message" text. If that field is
                                // missing, getString throws and the catch reports the exception's
                                // message instead.
                                listener.onError(jsonObject.getString("message"));
                            }
                        } catch (Exception e) {
                           LogMgr.d(TAG,"找回密码e："+e.getMessage());
                           // Unlike the feed requests, the exception's own message is forwarded
                           // here, and it may be null.
                           listener.onError(e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        LogMgr.d(TAG,"找回密码异常："+volleyError.getMessage());
                        // VolleyError.getMessage() can be null, for example for a timeout, so the
                        // listener may receive onError(null).
                        listener.onError(volleyError.getMessage());
                    }
                },map);
        MyApplication.getInstance().addToRequestQueue(myPostRequestWithString);
    }


}
