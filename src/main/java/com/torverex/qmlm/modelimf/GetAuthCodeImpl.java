/*
 * Requests an SMS code for a phone number by posting to the server's login SMS endpoint through
 * the app-wide Volley queue. The outcome reaches the caller only through the listener's onError. A
 * non-zero code passes the server message, and a network failure passes an empty string.
 */
package com.torverex.qmlm.modelimf;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.torverex.qmlm.common.MyApplication;
import com.torverex.qmlm.itf.IRequestFactory;
import com.torverex.qmlm.itf.OnLoadDataFinished;
import com.torverex.qmlm.utils.MyPostRequestWithString;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取验证码接口
 */

public class GetAuthCodeImpl implements IRequestFactory.GetAuthCodeItf {

    private HashMap<String,String>mParams;

    public GetAuthCodeImpl(HashMap<String, String> mParams) {
        this.mParams = mParams;
    }

    @Override
    public void getSms(String phone, final OnLoadDataFinished<Object> listener) {
        // The phone goes into the map given to the constructor, so it stays there for any later
        // request that posts the same map.
        mParams.put("phone",phone);
        MyPostRequestWithString req=new MyPostRequestWithString("http://api.sportsleague.example/apiService/"+
                "user/loginSms", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A code of 0 triggers no callback. A missing or non-integer code throws
                    // JSONException, which is printed and also reaches no callback.
                    if (response.getInt("code") != 0) listener.onError(response.optString("message"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                listener.onError("");
            }
        },mParams);
        MyApplication.getInstance().addToRequestQueue(req);
    }
}
