/*
 * Wraps the message endpoints: listing received messages, the unread count, a batch status update,
 * switching push receipt on or off, reading that switch, fetching one message and deleting one.
 * The class holds no request state; each method posts the map it is given through the app-wide
 * Volley queue and answers through its listener. A code-0 reply becomes either a parsed response
 * object or a fixed string. A non-zero code reaches onError as its decimal text, so a reply code
 * of 1003 gives "1003", except in batchUpdataMSg, which gives an empty text.
 */
package com.torverex.qmlm.modelimf;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.torverex.qmlm.common.MyApplication;
import com.torverex.qmlm.itf.IRequestFactory;
import com.torverex.qmlm.itf.OnLoadDataFinished;
import com.torverex.qmlm.model.MsgRecvListResponse;
import com.torverex.qmlm.response.MsgResponse;
import com.torverex.qmlm.response.PushMsgStatusResponse;
import com.torverex.qmlm.response.UnreadMsgResponse;
import com.torverex.qmlm.utils.LogMgr;

import java.util.HashMap;

import org.json.JSONObject;

public class MsgRecvListImpl implements IRequestFactory.MsgItf{
    private final String TAG="MsgRecvListImpl";


    /**
     * recvList posts the caller's map to the received-list endpoint and parses a code-0 reply into
     * MsgRecvListResponse from the model package.
     */
    @Override
    public void recvList(HashMap<String, String> prams, final OnLoadDataFinished<MsgRecvListResponse> listener) {
        LogMgr.d(TAG,"消息请求参数："+prams.toString());
        // Every request here is built with the fully qualified MyPostRequestWithString, taking the
        // endpoint, success listener, error listener and then the parameter map. It is only sent
        // once handed to addToRequestQueue.
        com.torverex.qmlm.utils.MyPostRequestWithString req=new com.torverex.qmlm.utils.MyPostRequestWithString("http://api.sportsleague.example/apiService/"+
                "message/messageApi/RecvList",
                new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    LogMgr.d(TAG,"消息列表："+response.toString());
                    int code=response.getInt("code");
                    if(code==0){
                        MsgRecvListResponse data= MyApplication.getInstance().dataParser.getData(response,MsgRecvListResponse.class);
                        listener.onSucces(data);
                    }else{
                        // The non-zero code itself becomes the error text, so a caller can branch
                        // on it by parsing the string back to an integer.
                        listener.onError(String.valueOf(code));
                    }
                } catch (Exception e) {
                    // Parse failures, and exceptions thrown from onSucces, produce a fixed
                    // non-empty text rather than the empty string used by some other methods here.
                    listener.onError("解析异常");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // The Volley message is appended to a fixed prefix. When getMessage() returns
                // null, string concatenation appends the word null.
                listener.onError("网络异常"+volleyError.getMessage());
            }
        }, prams);
        MyApplication.getInstance().addToRequestQueue(req);
    }

    /**
     * getMsgUnreadNum logs the map and returns the parsed unread count object on code 0.
     */
    @Override
    public void getMsgUnreadNum(HashMap<String, String> map, final OnLoadDataFinished<UnreadMsgResponse> listener) {
        LogMgr.d(TAG,"消息未读数参数map："+map.toString());
        com.torverex.qmlm.utils.MyPostRequestWithString req=new com.torverex.qmlm.utils.MyPostRequestWithString("http://api.sportsleague.example/apiService/"+
                "message/messageApi/GetUnreadNum",
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            LogMgr.d(TAG,"消息未读数："+response.toString());
                            int code=response.getInt("code");
                            if(code==0){
                               listener.onSucces( MyApplication.getInstance().dataParser.getData(response,UnreadMsgResponse.class));
                            }else{
                                listener.onError(String.valueOf(code));
                            }
                        } catch (Exception e) {
                            // Unlike recvList, both parse and network failures here give an empty
                            // error text, so the caller sees the same value for each.
                            listener.onError("");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
               listener.onError("");
            }
        }, map);
        MyApplication.getInstance().addToRequestQueue(req);
    }

    /**
     * batchUpdataMSg only reports whether the server accepted the change; it neither logs its
     * parameters nor parses a result.
     */
    @Override
    public void batchUpdataMSg(HashMap<String, String> params, final OnLoadDataFinished<String> listener) {
        com.torverex.qmlm.utils.MyPostRequestWithString req=new com.torverex.qmlm.utils.MyPostRequestWithString("http://api.sportsleague.example/apiService/"+
                "message/messageApi/BatchUpdateStatus",
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            LogMgr.d(TAG,"批量处理消息："+response.toString());
                            int code=response.getInt("code");
                            if(code==0){
                                // code is 0 on this branch, so the success value is always the
                                // string "0", and no reply body is parsed.
                                listener.onSucces(String.valueOf(code));
                            }else{
                                // A non-zero code gives an empty error text; this is the one
                                // method in this class that drops the code.
                                listener.onError("");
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
        }, params);
        MyApplication.getInstance().addToRequestQueue(req);
    }
    /**
     * 设置否个人可收到推送消息
     * @param parmas
     */
    @Override
    public void isPush(HashMap<String, String> parmas,final OnLoadDataFinished<String> listener){
        // Success delivers an empty string and nothing from the reply body; failures follow
        // recvList's texts.
        com.torverex.qmlm.utils.MyPostRequestWithString req=new com.torverex.qmlm.utils.MyPostRequestWithString("http://api.sportsleague.example/apiService/"+
                "message/messageApi/ReceiveMessageSwitch",
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            LogMgr.d(TAG,"是否接受推送消息："+response.toString());
                            int code=response.getInt("code");
                            if(code==0){
                                listener.onSucces("");
                            }else{
                                listener.onError(String.valueOf(code));
                            }
                        } catch (Exception e) {
                            listener.onError("解析异常");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                listener.onError("网络异常"+volleyError.getMessage());
            }
        }, parmas);
        MyApplication.getInstance().addToRequestQueue(req);
    }

    @Override
    public void getMsgStatus(HashMap<String, String> params, final  OnLoadDataFinished<PushMsgStatusResponse>listener) {
        com.torverex.qmlm.utils.MyPostRequestWithString req=new com.torverex.qmlm.utils.MyPostRequestWithString("http://api.sportsleague.example/apiService/"+
                "message/messageApi/GetMessageSwitchStatus",
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            LogMgr.d(TAG,"推送消息状态："+response.toString());
                            int code=response.getInt("code");
                            if(code==0){
                               // This reads the current switch state as a PushMsgStatusResponse.
                               // Network failures are logged before the prefixed error text is
                               // passed on.
                               listener.onSucces( MyApplication.getInstance().dataParser.getData(response,PushMsgStatusResponse.class));
                            }else{
                                listener.onError(String.valueOf(code));
                            }
                        } catch (Exception e) {
                            listener.onError("解析异常");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                LogMgr.d(TAG,"推送消息状态异常："+volleyError.getMessage());
                listener.onError("网络异常"+volleyError.getMessage());
            }
        }, params);
        MyApplication.getInstance().addToRequestQueue(req);
    }

    /**
     * getMsgOne fetches one message and parses a code-0 reply into MsgResponse; all other outcomes
     * are logged as well as reported.
     */
    @Override
    public void getMsgOne(HashMap<String, String> map, final OnLoadDataFinished<MsgResponse> listener) {
        LogMgr.d(TAG,"单条消息参数map:"+map.toString());
        com.torverex.qmlm.utils.MyPostRequestWithString req=new com.torverex.qmlm.utils.MyPostRequestWithString("http://api.sportsleague.example/apiService/"+
                "message/messageApi/getMessageByMeesageId",
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            LogMgr.d(TAG,"单条消息arg0:"+response.toString());
                            int code=response.getInt("code");
                            if(code==0){
                                // Like the amihui logins, this reaches the parser through the
                                // static _instance field rather than getInstance().
                                MsgResponse   data= MyApplication._instance.dataParser.getData(response, MsgResponse.class);
                              listener.onSucces(data);
                            }
                            else{
                                listener.onError(String.valueOf(code));
                            }
                        } catch (Exception e) {
                            // The exception is logged before onError here, the reverse of the
                            // network path below.
                            LogMgr.d(TAG,"单条消息e"+e.getMessage());
                            listener.onError("");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // The try guards only the listener and the log call. An exception from onError is
                // printed, and the log line is then skipped.
                try {
                    listener.onError("");
                    LogMgr.d(TAG,"单条消息异常:"+volleyError.getMessage());
                }catch ( Exception e){
                    e.printStackTrace();
                }
            }
        }, map);
        MyApplication.getInstance().addToRequestQueue(req);
    }

    /**
     * deleteMessage posts the map to the delete endpoint and reports success or the non-zero code
     * without parsing a body.
     */
    @Override
    public void deleteMessage(HashMap<String, String> map, final OnLoadDataFinished<String> listener) {
        // Parameters, replies and failures of the delete call are all logged at error level via
        // LogMgr.e.
        LogMgr.e(TAG,"删除消息参数:"+map.toString());
        com.torverex.qmlm.utils.MyPostRequestWithString req=new com.torverex.qmlm.utils.MyPostRequestWithString("http://api.sportsleague.example/apiService/"+
                "message/messageApi/delMessage",
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            LogMgr.e(TAG,"单条消息arg0:"+response.toString());
                            int code=response.getInt("code");
                            if(code==0){

                                // Success passes an empty string, and the reply body is only
                                // logged.
                                listener.onSucces("");
                            }
                            else{
                                listener.onError(String.valueOf(code));
                            }
                        } catch (Exception e) {
                            LogMgr.e(TAG,"单条消息e"+e.getMessage());
                            listener.onError("");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // This is the same guarded failure path as getMsgOne: onError first, then the log,
                // with any exception printed.
                try {
                    listener.onError("");
                    LogMgr.e(TAG,"单条消息删除异常:"+volleyError.getMessage());
                }catch ( Exception e){
                    e.printStackTrace();
                }
            }
        }, map);
        MyApplication.getInstance().addToRequestQueue(req);
    }


}
