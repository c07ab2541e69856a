/*
 * Wraps the alliance dues, member, renewal-reminder and identity-verification endpoints, one
 * method per endpoint. Each method builds a MyPostRequestWithString from a URL, a success
 * listener, an error listener and the caller's param map, adds it to the application's request
 * queue and returns at once. Replies arrive later as a JSONObject whose integer code field decides
 * the branch. On code 0, the query methods parse the whole object into a response class through
 * the application's dataParser, while the action methods report a string. Failures are reported as
 * the server's message, an exception's toString, or the VolleyError's toString. The class has no
 * fields, so calls share no state.
 */
package com.torverex.qmlm.modelimf;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.torverex.qmlm.common.MyApplication;
import com.torverex.qmlm.itf.IRequestFactory;
import com.torverex.qmlm.itf.OnLoadDataFinished;
import com.torverex.qmlm.model.DuesListResponse;
import com.torverex.qmlm.model.MemBerPayDetailResponse;
import com.torverex.qmlm.model.MyMemberListResponse;
import com.torverex.qmlm.model.ReMinderResponse;
import com.torverex.qmlm.model.StudentIdentifyResponse;
import com.torverex.qmlm.utils.LogMgr;
import com.torverex.qmlm.utils.MyPostRequestWithString;

import java.util.HashMap;

import org.json.JSONObject;

public class DuesImpl implements IRequestFactory.DuesItf {
    /**
     * Posts param to the alliance member-list endpoint and parses a code-0 reply into
     * DuesListResponse. The parameters are logged first, so a null param throws here before any
     * request is queued.
     */
    @Override
    public void getAllianceMemberList(HashMap<String, String> param, final OnLoadDataFinished<DuesListResponse> listener) {
        LogMgr.d("appdev:缴费名单参数",param.toString());
        String url= "http://api.fanleague.example/qiumiService/alliance/AllianceApi/getAllianceMemberList";
        MyPostRequestWithString request=new MyPostRequestWithString(
                url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    LogMgr.d("appdev:获取缴费名单成功",jsonObject.toString());
                    int code=jsonObject.getInt("code");
                    if (code==0){
                        DuesListResponse response= MyApplication.getInstance().dataParser.getData(jsonObject,DuesListResponse.class);
                        listener.onSucces(response);
                    }else {
                        // getString throws when the reply lacks a message field, and that
                        // exception's text is then sent through the catch instead.
                        listener.onError(jsonObject.getString("message"));
                    }
                } catch (Exception e) {
                    // e.toString() includes the exception class name. For example, a reply without
                    // code yields the JSONException's class and message, not the bare message.
                    listener.onError(e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogMgr.d("appdev","检获取缴费名单异常："+error.getMessage());
                // The listener gets error.toString(), while the log line records only
                // getMessage(). The listener's text therefore also starts with the error's class
                // name.
                listener.onError(error.toString());
            }
        },param);
        MyApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * Posts param to the member-list endpoint and parses a code-0 reply into MyMemberListResponse
     * through the shared dataParser.
     */
    @Override
    public void getMyMemberList(HashMap<String, String> param, final OnLoadDataFinished<MyMemberListResponse> listener) {
        LogMgr.d("appdev:我的会员列表参数",param.toString());
        String url= "http://api.fanleague.example/qiumiService/member/MemberApi/myMemberList";
        MyPostRequestWithString request=new MyPostRequestWithString(
                url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    LogMgr.d("appdev:我的会员列表获取成功",jsonObject.toString());
                    int code=jsonObject.getInt("code");
                    if (code==0){
                        MyMemberListResponse response= MyApplication.getInstance().dataParser.getData(jsonObject,MyMemberListResponse.class);
                        listener.onSucces(response);
                    }
                } catch (Exception e) {
                    // The try covers onSucces as well. An exception raised by the listener's own
                    // success handling is therefore reported back to it through onError.
                    listener.onError(e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogMgr.d("appdev","检获我的会员列表异常："+error.getMessage());
                listener.onError(error.toString());
            }
        },param);
        MyApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * Posts param to the reminderSetting endpoint and parses a code-0 reply into ReMinderResponse.
     * The matching action endpoint is called by reminderSettingAction, which returns no parsed
     * body.
     */
    @Override
    public void reminderSetting(HashMap<String, String> param, final OnLoadDataFinished<ReMinderResponse> listener) {
        LogMgr.d("appdev:续费提醒类型参数",param.toString());
        String url= "http://api.fanleague.example/qiumiService/alliance/AllianceApi/reminderSetting";
        MyPostRequestWithString request=new MyPostRequestWithString(
                url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    LogMgr.d("appdev:续费提醒类型获取成功",jsonObject.toString());
                    int code=jsonObject.getInt("code");
                    if (code==0){
                        ReMinderResponse response= MyApplication.getInstance().dataParser.getData(jsonObject,ReMinderResponse.class);
                        listener.onSucces(response);
                    }
                } catch (Exception e) {
                    listener.onError(e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogMgr.d("appdev","检获续费提醒类型异常："+error.getMessage());
                listener.onError(error.toString());
            }
        },param);
        MyApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * Only the code matters on success, so the listener gets an empty string. Any other code
     * forwards the server's message; for example, code 2 with message "x" gives onError("x").
     */
    @Override
    public void reminderSettingAction(HashMap<String, String> param, final OnLoadDataFinished<String> listener) {
        LogMgr.d("appdev:续费提醒类型设置参数",param.toString());
        String url= "http://api.fanleague.example/qiumiService/alliance/AllianceApi/reminderSettingAction";
        MyPostRequestWithString request=new MyPostRequestWithString(
                url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    LogMgr.d("appdev:续费提醒类型设置成功",jsonObject.toString());
                    int code=jsonObject.getInt("code");
                    if (code==0){
                        listener.onSucces("");
                    }else {
                        listener.onError(jsonObject.getString("message"));
                    }
                } catch (Exception e) {
                    listener.onError(e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogMgr.d("appdev","检获续费提醒类型设置异常："+error.getMessage());
                listener.onError(error.toString());
            }
        },param);
        MyApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * Has the same shape as getMyMemberList, but parses a code-0 reply into
     * MemBerPayDetailResponse. Transport failures are forwarded as error.toString().
     */
    @Override
    public void myMemberPayDetail(HashMap<String, String> param, final OnLoadDataFinished<MemBerPayDetailResponse> listener) {
        LogMgr.d("appdev:会员详情参数",param.toString());
        String url= "http://api.fanleague.example/qiumiService/member/MemberApi/myMemberPayDetail";
        MyPostRequestWithString request=new MyPostRequestWithString(
                url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    LogMgr.d("appdev:会员详情成功",jsonObject.toString());
                    int code=jsonObject.getInt("code");
                    if (code==0){
                        MemBerPayDetailResponse response= MyApplication.getInstance().dataParser.getData(jsonObject, MemBerPayDetailResponse.class);
                        listener.onSucces(response);
                    }
                } catch (Exception e) {
                    listener.onError(e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogMgr.d("appdev","检获续费提醒类型设置异常："+error.getMessage());
                listener.onError(error.toString());
            }
        },param);
        MyApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * Parses a code-0 reply into StudentIdentifyResponse, the same class userPicIdentify uses, so
     * code consuming either result handles one model type.
     */
    @Override
    public void studentIdentify(HashMap<String, String> param, final OnLoadDataFinished<StudentIdentifyResponse> listener) {
        LogMgr.d("appdev:学生认证详情参数",param.toString());
        String url= "http://api.fanleague.example/qiumiService/user/UserApi/studentIdentify";
        MyPostRequestWithString request=new MyPostRequestWithString(
                url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    LogMgr.d("appdev:学生认证详情成功",jsonObject.toString());
                    int code=jsonObject.getInt("code");
                    if (code==0){
                        StudentIdentifyResponse response= MyApplication.getInstance().dataParser.getData(jsonObject, StudentIdentifyResponse.class);
                        listener.onSucces(response);
                    }
                } catch (Exception e) {
                    listener.onError(e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogMgr.d("appdev","检获学生认证详情异常："+error.getMessage());
                listener.onError(error.toString());
            }
        },param);
        MyApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * Submits identity data from param and returns no parsed body. Unlike reminderSettingAction,
     * it treats one non-zero code as success.
     */
    @Override
    public void studentIdentifyAction(HashMap<String, String> param, final OnLoadDataFinished<String> listener) {
        LogMgr.d("appdev:学生认证提交参数",param.toString());
        String url= "http://api.fanleague.example/qiumiService/user/UserApi/studentIdentifyAction";
        MyPostRequestWithString request=new MyPostRequestWithString(
                url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    LogMgr.d("appdev:学生认证提交成功",jsonObject.toString());
                    int code=jsonObject.getInt("code");
                    if (code==0){
                        listener.onSucces("");
                    }else if (code==1016){
                        listener.onSucces(jsonObject.getString("message"));
                    }else {
                        // Any other code goes to onError with the message. A reply without message
                        // throws instead and reaches onError through the catch as e.toString().
                        listener.onError(jsonObject.getString("message"));
                    }
                } catch (Exception e) {
                    listener.onError(e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogMgr.d("appdev","学生认证提交异常："+error.getMessage());
                listener.onError(error.toString());
            }
        },param);
        MyApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * Follows the same flow as studentIdentify against the userPicIdentify endpoint, reusing
     * StudentIdentifyResponse for the parsed reply.
     */
    @Override
    public void userPicIdentify(HashMap<String, String> param, final OnLoadDataFinished<StudentIdentifyResponse> listener) {
        LogMgr.d("appdev:用户认证详情参数",param.toString());
        String url= "http://api.fanleague.example/qiumiService/user/UserApi/userPicIdentify";
        MyPostRequestWithString request=new MyPostRequestWithString(
                url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    LogMgr.d("appdev:用户认证详情成功",jsonObject.toString());
                    int code=jsonObject.getInt("code");
                    if (code==0){
                        StudentIdentifyResponse response= MyApplication.getInstance().dataParser.getData(jsonObject, StudentIdentifyResponse.class);
                        listener.onSucces(response);
                    }
                } catch (Exception e) {
                    listener.onError(e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogMgr.d("appdev","检获用户认证详情异常："+error.getMessage());
                listener.onError(error.toString());
            }
        },param);
        MyApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * Mirrors studentIdentifyAction against its own endpoint, including treating code 1016 as a
     * success that carries the server's message.
     */
    @Override
    public void userPicIdentifyAction(HashMap<String, String> param, final OnLoadDataFinished<String> listener) {
        LogMgr.d("appdev:用户认证提交参数",param.toString());
        String url= "http://api.fanleague.example/qiumiService/user/UserApi/userPicIdentifyAction";
        MyPostRequestWithString request=new MyPostRequestWithString(
                url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    LogMgr.d("appdev:用户认证提交成功",jsonObject.toString());
                    int code=jsonObject.getInt("code");
                    if (code==0){
                        listener.onSucces("");
                    }else if (code==1016){
                        listener.onSucces(jsonObject.getString("message"));
                    }else {
                        listener.onError(jsonObject.getString("message"));
                    }
                } catch (Exception e) {
                    listener.onError(e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogMgr.d("appdev","用户认证提交异常："+error.getMessage());
                // The logged getMessage() and the forwarded toString() can differ, because
                // toString also names the error class.
                listener.onError(error.toString());
            }
        },param);
        MyApplication.getInstance().addToRequestQueue(request);
    }

}
