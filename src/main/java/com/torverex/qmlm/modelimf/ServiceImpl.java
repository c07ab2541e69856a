/*
 * Wraps six server calls, each the same way: log the params, build a MyPostRequestWithString with
 * a fixed endpoint, a success callback, an error callback and the params map, then queue it on the
 * application's shared request queue and return at once. Results reach the caller only later,
 * through the OnLoadDataFinished listener. A body whose "code" is 0 becomes onSucces with the
 * envelope parsed by the application's dataParser, except in checkUserInfo, which passes the raw
 * JSON text. Any other code becomes onError with the body's message, an exception while reading
 * the body becomes onError with the exception text, and a transport failure becomes onError with
 * an empty string.
 */
package com.torverex.qmlm.modelimf;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.torverex.qmlm.common.MyApplication;
import com.torverex.qmlm.itf.IRequestFactory;
import com.torverex.qmlm.itf.OnLoadDataFinished;
import com.torverex.qmlm.model.AllserviceResponse;
import com.torverex.qmlm.model.GetServiceListNewResponse;
import com.torverex.qmlm.model.GetServiceListResponse;
import com.torverex.qmlm.response.LeagueInfoResponse;
import com.torverex.qmlm.utils.LogMgr;
import com.torverex.qmlm.utils.MyPostRequestWithString;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Holds no fields, so nothing is shared between calls; each call's state lives only in its own
 * request object and callbacks.
 */
public class ServiceImpl implements IRequestFactory.ServiceItf {

     /**
     * tab服务列表
     */
    @Override
    public void getAllService(final HashMap<String, String> params,final OnLoadDataFinished<AllserviceResponse> listener) {

        // params must be non-null, because its toString runs here before the request exists; a
        // null map throws straight to the caller and the listener is never called.
        LogMgr.d("svc:tab服务列表参数",params.toString());
        // The request only carries the endpoint, both callbacks and the params map; nothing is
        // sent until it is added to the queue at the end of the method.
        MyPostRequestWithString postRequest = new MyPostRequestWithString(
                "http://api.sports-app.example/appService/service/ServiceApi/getAllService", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject arg0) {
                try {
                    LogMgr.d("svc:获取服务列表成功",arg0.toString());
                    // getInt throws when "code" is missing or not a number, and the catch below
                    // turns that into onError with the exception text, so a malformed body never
                    // reaches onSucces.
                    int code = arg0.getInt("code");
                    if (code == 0) {
                        // Only code 0 counts as success; the whole envelope, not a nested field,
                        // goes to dataParser with the target class, and anything it throws also
                        // lands in the catch.
                        listener.onSucces(MyApplication.getInstance().dataParser.getData(arg0,AllserviceResponse.class));
                    }else {
                        // optString yields an empty string when "message" is absent, so a failing
                        // code with no message looks to the listener just like a transport
                        // failure.
                        listener.onError(arg0.optString("message"));
                    }
                } catch (Exception e) {

                    listener.onError(e.toString());
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                LogMgr.d("svc","获取服务列表异常："+arg0.getMessage());
                // The VolleyError detail is only logged; the listener gets an empty string here
                // whether the failure was a timeout, a connection error or an HTTP error status.
                listener.onError("");
            }
        }, params);
        // Queueing is what sends the request; the method returns before either callback has run.
        MyApplication.getInstance().addToRequestQueue(postRequest);

    }



    /**
     * 获取新首页tab服务列表
     * @param params
     * @param listener
     */
    @Override
    public void getAllServiceNew(final HashMap<String, String> params,final OnLoadDataFinished<AllserviceResponse> listener) {
        LogMgr.d("svc:tab服务列表参数",params.toString());
        // Same flow and same AllserviceResponse type as getAllService; only the endpoint differs.
        MyPostRequestWithString postRequest = new MyPostRequestWithString(
                "http://api.sports-app.example/appService/service/ServiceApi/getAllServiceNew", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject arg0) {
                try {
                    LogMgr.d("svc:获取服务列表成功",arg0.toString());
                    int code = arg0.getInt("code");
                    if (code == 0) {
                        listener.onSucces(MyApplication.getInstance().dataParser.getData(arg0,AllserviceResponse.class));
                    }else {
                        listener.onError(arg0.optString("message"));
                    }
                } catch (Exception e) {

                    listener.onError(e.toString());
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                LogMgr.d("svc","获取服务列表异常："+arg0.getMessage());
                listener.onError("");
            }
        }, params);
        MyApplication.getInstance().addToRequestQueue(postRequest);
    }



    /**
     * 具体服务列表
     * @param params
     * @param listener
     */
    @Override
    public void getServiceList(final HashMap<String, String> params,final OnLoadDataFinished<GetServiceListResponse> listener) {

        LogMgr.d("svc:具体服务列表新参数",params.toString());
        MyPostRequestWithString postRequest = new MyPostRequestWithString(
                "http://api.sports-app.example/appService/service/ServiceApi/getServiceList", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject arg0) {
                try {
                    LogMgr.d("svc:获取具体服务列表成功",arg0.toString());
                    int code = arg0.getInt("code");
                    if (code == 0) {
                        // Parsed into GetServiceListResponse; every other branch matches
                        // getAllService.
                        listener.onSucces(MyApplication.getInstance().dataParser.getData(arg0,GetServiceListResponse.class));
                    }else {
                        listener.onError(arg0.optString("message"));
                    }
                } catch (Exception e) {

                    listener.onError(e.toString());
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                LogMgr.d("svc","获取具体服务列表异常："+arg0.getMessage());
                listener.onError("");
            }
        }, params);
        MyApplication.getInstance().addToRequestQueue(postRequest);

    }



    /**
     * 具体服务列表新
     * @param params
     * @param listener
     */
    @Override
    public void getServiceListNew(final HashMap<String, String> params,final OnLoadDataFinished<GetServiceListNewResponse> listener) {

        LogMgr.e("svc","请求服务列表参数:"+params.toString());
        // Same handling as getServiceList, but it parses into GetServiceListNewResponse and logs
        // both params and result at error level.
        MyPostRequestWithString postRequest = new MyPostRequestWithString(
                "http://api.sports-app.example/appService/service/ServiceApi/getServiceListNew", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject arg0) {
                try {
                    LogMgr.e("svc","请求服务列表结果:" + arg0.toString());
                    int code = arg0.getInt("code");
                    if (code == 0) {
                        listener.onSucces(MyApplication.getInstance().dataParser.getData(arg0,GetServiceListNewResponse.class));
                    }else {
                        listener.onError(arg0.optString("message"));
                    }
                } catch (Exception e) {

                    listener.onError(e.toString());
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                LogMgr.d("svc","获取服务列表异常："+arg0.getMessage());
                listener.onError("");
            }
        }, params);
        MyApplication.getInstance().addToRequestQueue(postRequest);

    }

    /**
     * 检测实名信息
     * @param params
     * @param listener
     */
    @Override
    public void checkUserInfo(final HashMap<String, String> params,final OnLoadDataFinished<String> listener) {

        LogMgr.d("svc:检测实名信息参数",params.toString());
        MyPostRequestWithString postRequest = new MyPostRequestWithString(
                "http://api.sports-app.example/appService/cms/activityApi/checkUserInfo", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject arg0) {
                try {
                    LogMgr.d("svc:获取检测实名信息成功",arg0.toString());
                    int code = arg0.getInt("code");
                    if (code == 0) {
                        // Unlike the other methods, success delivers the whole body as a JSON
                        // string without parsing it, so the caller must read the fields itself.
                        listener.onSucces(arg0.toString());
                    }else if (1017 == code) {
                        listener.onError(arg0.optString("message") + code);
                    }else if (1018 == code) {
                        listener.onError(arg0.optString("message")+code);
                    }else if (1019 == code) {
                        listener.onError(arg0.optString("message")+code);
                    }else if (1020 == code) {
                        listener.onError(arg0.optString("message")+code);
                    }else if (1021 == code) {
                        listener.onError(arg0.optString("message")+code);
                    }else if (1022 == code) {
                        listener.onError(arg0.optString("message")+code);
                    }else {
                        // Any other nonzero code sends the message alone, so callers can tell the
                        // six codes above apart only by the trailing digits.
                        listener.onError(arg0.optString("message"));
                    }
                } catch (Exception e) {

                    listener.onError(e.toString());
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                LogMgr.d("svc","获取检测实名信息异常："+arg0.getMessage());
                listener.onError("");
            }
        }, params);
        MyApplication.getInstance().addToRequestQueue(postRequest);

    }

    /**
     * Same request pattern against a league endpoint; a code 0 body is parsed into
     * LeagueInfoResponse.
     */
    @Override
    public void getLeagueInfo(final HashMap<String, String> params,final OnLoadDataFinished<LeagueInfoResponse> listener) {
        LogMgr.e("svc","请求联赛详情参数参数:"+params.toString());
        MyPostRequestWithString postRequest = new MyPostRequestWithString(
                "http://api.sports-app.example/appService/league/LeagueApi/getLeagueInfo", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject arg0) {
                try {
                    LogMgr.e("svc","请求联赛详情结果:" + arg0.toString());
                    int code = arg0.getInt("code");
                    if (code == 0) {
                        listener.onSucces(MyApplication.getInstance().dataParser.getData(arg0,LeagueInfoResponse.class));
                    }else {
                        listener.onError(arg0.optString("message"));
                    }
                } catch (Exception e) {

                    listener.onError(e.toString());
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                LogMgr.d("svc","联赛详情请求异常："+arg0.getMessage());
                listener.onError("");
            }
        }, params);
        MyApplication.getInstance().addToRequestQueue(postRequest);
    }
}
