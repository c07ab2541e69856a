/*
 * Gets an image upload token from the server and pushes image bytes to Qiniu storage with it. Both
 * token methods post the constructor's map to the same endpoint. They parse a code-0 reply into
 * UpLoadTokenResponse through the app data parser and report a non-zero code with the server
 * message. The expected order is to fetch a token first, then pass it with a storage key to
 * upImpToQiniu. Its result arrives as 0 on success or as an empty error text.
 */
package com.torverex.qmlm.modelimf;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.torverex.qmlm.common.MyApplication;
import com.torverex.qmlm.itf.IRequestFactory;
import com.torverex.qmlm.itf.OnLoadDataFinished;
import com.torverex.qmlm.response.OnresultResponse;
import com.torverex.qmlm.response.UpLoadTokenResponse;
import com.torverex.qmlm.utils.LogMgr;
import com.torverex.qmlm.utils.MyPostRequestWithString;

import java.util.HashMap;

import org.json.JSONObject;

public class GetImgUpLoadTokenImpl implements IRequestFactory.GetImgUpLoadTokenItf{
    /**
     * This map is owned by the caller and shared by all three methods: the token requests post it
     * and upImpToQiniu empties it.
     */
    private HashMap<String,String> mParams;
    private final String TAG="GetImgUpLoadTokenImpl";
    public GetImgUpLoadTokenImpl(HashMap<String, String> mParams) {
        this.mParams = mParams;
    }

    @Override
    public void getImgUploadToken( final OnLoadDataFinished<UpLoadTokenResponse> listener) {
        MyPostRequestWithString req=new MyPostRequestWithString("http://api.sportsleague.example/apiService/"+"public/upload/token", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    LogMgr.d(TAG,"获取七牛上传token响应："+response.toString());
                    int code=response.getInt("code");
                    if(code==0){
                        UpLoadTokenResponse data=MyApplication.getInstance().dataParser.getData(response, UpLoadTokenResponse.class);
                        listener.onSucces(data);
                    }else{
                        String message=response.getString("message");
                        listener.onError(message);
                    }
                } catch (Exception e) {
                    // This catches parse failures and also any exception thrown from
                    // listener.onSucces, so a listener can get onError after onSucces.
                    listener.onError("");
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

    @Override
    public void upImpToQiniu(final byte[] imgbytes,final String key,  final String upLoadToken, final OnLoadDataFinished<Integer> listener) {
        // Clearing here affects later token requests from this instance, since they post the same
        // map. The upload below does not read it.
        mParams.clear();
        // The upload is started from a fresh thread and the listener is called from the completion
        // handler, so callers should not assume which thread it runs on.
        new Thread(new Runnable() {
            @Override
            public void run() {
                UploadManager uploadManager = new UploadManager();
                uploadManager.put(imgbytes, key, upLoadToken, new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject response) {
                        try {
                            OnresultResponse returnBean = new OnresultResponse();
                            // Success is judged by ResponseInfo.isOK(). The reply body is only
                            // logged, and the listener gets the fixed value 0.
                            if(info.isOK()){
                                Log.d(TAG, "上传七牛成功 "+response.toString());
                                listener.onSucces(0);
                            }else{
                                Log.e("devuser", "图片上传失败："+info.toString());
                                listener.onError("");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            listener.onError("");
                        }
                    }
                }, null);
            }
        }).start();
    }

    /**
     * This is the same request as the no-argument overload, but the given token string is written
     * into the parsed response's message field before delivery. The caller therefore gets it back
     * together with the new upload token.
     */
    @Override
    public void getImgUploadToken(final String token,final  OnLoadDataFinished<UpLoadTokenResponse> listener) {
        MyPostRequestWithString req=new MyPostRequestWithString("http://api.sportsleague.example/apiService/"+"public/upload/token", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    LogMgr.d(TAG,"获取七牛上传token响应："+response.toString());
                    int code=response.getInt("code");
                    if(code==0){
                        UpLoadTokenResponse data=MyApplication.getInstance().dataParser.getData(response, UpLoadTokenResponse.class);
                        // This overwrites whatever message the server reply carried in the parsed
                        // object.
                        data.setMessage(token);
                        listener.onSucces(data);
                    }else{
                        String message=response.getString("message");
                        listener.onError(message);
                    }
                } catch (Exception e) {
                    listener.onError("");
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
