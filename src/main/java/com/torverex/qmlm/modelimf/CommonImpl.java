/*
 * Handles two shared calls: a version check whose reply is parsed into CheckUpdataResponse, and an
 * address download that is written to a local city.json file. Both build a MyPostRequestWithString
 * from a URL, the two Volley listeners and the caller's param map, queue it through MyApplication
 * and return before the reply arrives. The integer code field of the reply chooses success (0) or
 * failure, but the two methods report failures with different strings.
 */
package com.torverex.qmlm.modelimf;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.torverex.qmlm.common.MyApplication;
import com.torverex.qmlm.itf.IRequestFactory;
import com.torverex.qmlm.itf.OnLoadDataFinished;
import com.torverex.qmlm.model.ProvinceResponse;
import com.torverex.qmlm.response.CheckUpdataResponse;
import com.torverex.qmlm.utils.LogMgr;
import com.torverex.qmlm.utils.MyPostRequestWithString;

import java.io.File;
import java.io.FileWriter;
import java.util.HashMap;

import org.json.JSONObject;

public class CommonImpl implements IRequestFactory.CommonItf {

    /**
     * Log tag for the debug lines in both callbacks.
     */
    private final String TAG = "CommonImpl";

    /**
     * For a non-zero code the listener gets the code as decimal text. Exceptions and transport
     * failures both give an empty string, and the transport case logs the Volley message first.
     */
    @Override
    public void checkUpdata(HashMap<String, String> param, final OnLoadDataFinished<CheckUpdataResponse> listener) {
        String url = "http://api.fanleague.example/qiumiService/public/checkVersion";
        MyPostRequestWithString request = new MyPostRequestWithString(url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            LogMgr.d(TAG, "检查更新：" + jsonObject.toString());
                            int code = jsonObject.getInt("code");
                            if (code == 0) {
                                CheckUpdataResponse response = MyApplication.getInstance().dataParser.getData(jsonObject, CheckUpdataResponse.class);
                                listener.onSucces(response);
                            } else {
                                listener.onError(String.valueOf(code));
                            }
                        } catch (Exception e) {
                            listener.onError("");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogMgr.d(TAG, "检查更新异常：" + error.getMessage());
                listener.onError("");
            }
        }, param);
        MyApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * Unlike checkUpdata, failures here carry text: the server's message for a non-zero code, the
     * exception message when parsing or writing fails, and the Volley error message on transport
     * failure.
     */
    @Override
    public void getCityInfo(HashMap<String, String> param, final OnLoadDataFinished<String> listener) {
        String url = "http://api.fanleague.example/qiumiService/public/address/getAllAddressInfo";
        MyPostRequestWithString request = new MyPostRequestWithString(url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            int code = jsonObject.getInt("code");
                            if (code == 0) {
                                String json=jsonObject.toString();
                                Gson gson=new Gson();
                                // The whole reply is parsed into ProvinceResponse and
                                // re-serialized with gson.toJson(response). As a result the file
                                // holds only the fields that class maps, not the raw reply.
                                ProvinceResponse response =gson.fromJson(json,ProvinceResponse.class);
                                // cache the address data in the app's files directory
                                File file=new File(MyApplication._instance.getFilesDir(), "city.json");
                                // FileWriter creates city.json or truncates an existing one, so
                                // each successful call replaces the previous contents.
                                FileWriter fileWriter=new FileWriter(file);
                                fileWriter.write(gson.toJson(response));
                                fileWriter.flush();
                                fileWriter.close();
                                // The address data itself is not passed on; it exists only in the
                                // written file. That file is flushed and closed before success is
                                // reported, and the listener receives just "0".
                                listener.onSucces(String.valueOf(code));
                            } else {
                                // getString throws if the reply has no message field, so the catch
                                // reports that exception's message instead.
                                listener.onError(jsonObject.getString("message"));
                            }
                        } catch (Exception e) {
                            LogMgr.d(TAG,"省份信息e"+e.getMessage());
                            listener.onError(e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogMgr.d(TAG, "省份信息异常" + error.getMessage());
                listener.onError(error.getMessage());
            }
        }, param);
        MyApplication.getInstance().addToRequestQueue(request);
    }
}
