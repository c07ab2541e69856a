/*
 * Sends comment and like requests to the server and reports each reply to an OnLoadDataFinished
 * listener. Each method builds a MyPostRequestWithString from a fixed URL, a success listener, an
 * error listener and the caller's param map, queues it through MyApplication and returns at once,
 * so the reply arrives later in one of the two callbacks. In the success callback the integer code
 * field decides the outcome: code 0 means success, and every method except deleteComment parses
 * the whole JSON object into a response class through the application's dataParser. The only field
 * is a constant log tag.
 */
package com.torverex.qmlm.modelimf;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.torverex.qmlm.common.MyApplication;
import com.torverex.qmlm.itf.IRequestFactory;
import com.torverex.qmlm.itf.OnLoadDataFinished;
import com.torverex.qmlm.response.CommentListResponse;
import com.torverex.qmlm.response.CommentResponse;
import com.torverex.qmlm.response.LikeResonse;
import com.torverex.qmlm.utils.LogMgr;
import com.torverex.qmlm.utils.MyPostRequestWithString;

import java.util.HashMap;

import org.json.JSONObject;

public class CommentImpl implements IRequestFactory.CommentItf {
    /**
     * Log tag used by the debug logging in every method here.
     */
    private final String TAG="CommentImpl";

    /**
     * Posts param to the comment-create endpoint and hands a parsed CommentResponse to the
     * listener. Only the parameters are logged before the request is built, so a null param throws
     * here before anything is queued.
     */
    @Override
    public void creatComment(HashMap<String, String> param, final OnLoadDataFinished<CommentResponse> listener) {
        LogMgr.d(TAG, "发表评论参数： "+param.toString());
        String url= "http://api.fanleague.example/qiumiService/comment/commentApi/create";
        MyPostRequestWithString request = new MyPostRequestWithString(url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            LogMgr.d(TAG,"发表评论："+jsonObject.toString());
                            // getInt throws if code is missing or not numeric, and the catch below
                            // turns that into onError("").
                            int code=jsonObject.getInt("code");
                            if (code==0){
                                CommentResponse response= MyApplication.getInstance().dataParser.getData(jsonObject,CommentResponse.class);
                                listener.onSucces(response);
                            }else {
                                // A non-zero code is passed on as its decimal text, so code 3
                                // gives onError("3"). This differs from the empty string sent for
                                // exceptions and transport failures.
                                listener.onError(String.valueOf(code));
                            }
                        } catch (Exception e) {
                            // The try also wraps the parse and the listener call. A parse failure,
                            // or an exception thrown inside onSucces itself, therefore ends here
                            // as onError("").
                            listener.onError("");
                        }
                    }
                },  new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley calls this for transport or HTTP failures, and no detail from error
                // reaches the listener.
                listener.onError("");
            }
        },param);
        MyApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * Follows the same flow as creatComment against the comment-list endpoint. The reply is always
     * parsed as CommentListResponse and cast to T, so the caller's T must be that class to receive
     * a usable value.
     */
    @Override
    public <T> void getComment(HashMap<String, String> param, final OnLoadDataFinished<T> listener) {
        String url= "http://api.fanleague.example/qiumiService/comment/commentApi/CommentList";
        MyPostRequestWithString request = new MyPostRequestWithString(url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            LogMgr.d(TAG,"获取评论"+jsonObject.toString());
                            int code=jsonObject.getInt("code");
                            if (code==0){
                                CommentListResponse response= MyApplication.getInstance().dataParser.getData(jsonObject,CommentListResponse.class);
                                listener.onSucces((T) response);
                            }else {
                                listener.onError(String.valueOf(code));
                            }
                        } catch (Exception e) {
                            listener.onError("");
                        }
                    }
                },  new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onError("");
            }
        },param);
        MyApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * Posts to the like-toggle endpoint and parses a code-0 reply into LikeResonse, with the same
     * code and error handling as creatComment.
     */
    @Override
    public void toLike(HashMap<String, String> param, final OnLoadDataFinished<LikeResonse> listener) {
        String url= "http://api.fanleague.example/qiumiService/like/likeApi/Toggle";
        MyPostRequestWithString request = new MyPostRequestWithString(url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            LogMgr.d(TAG,"点赞："+jsonObject.toString());
                            int code=jsonObject.getInt("code");
                            if (code==0){
                                LikeResonse response= MyApplication.getInstance().dataParser.getData(jsonObject,LikeResonse.class);
                                listener.onSucces(response);
                            }else {
                                listener.onError(String.valueOf(code));
                            }
                        } catch (Exception e) {
                            listener.onError("");
                        }
                    }
                },  new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onError("");
            }
        },param);
        MyApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * No body is parsed here. Because onSucces is only reached when code is 0, the listener always
     * gets the string "0" on success.
     */
    @Override
    public void deleteComment(HashMap<String, String> param, final OnLoadDataFinished<String> listener) {
        String url= "http://api.fanleague.example/qiumiService/comment/commentApi/DelComment";
        MyPostRequestWithString request = new MyPostRequestWithString(url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            LogMgr.d(TAG,"删除评论"+jsonObject.toString());
                            int code=jsonObject.getInt("code");
                            if (code==0){
                                listener.onSucces(String.valueOf(code));
                            }else {
                                listener.onError(String.valueOf(code));
                            }
                        } catch (Exception e) {
                            listener.onError("");
                        }
                    }
                },  new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onError("");
            }
        },param);
        MyApplication.getInstance().addToRequestQueue(request);
    }

}
