/*
 * Sends user-account requests to a remote service and turns each JSON reply into a call on the
 * caller's OnLoadDataFinished listener. Every method builds one MyPostRequestWithString from a
 * fixed endpoint, a success callback, an error callback and the caller's params map, then hands it
 * to the application-wide queue and returns at once, so results arrive later. The success callback
 * reads the integer "code" field: 0 means success and the reply is converted by the application's
 * dataParser or reduced to a string, while other codes and JSON failures are sent to onError.
 * Volley network failures reach the error callback, which also calls onError. Apart from a log
 * tag, all state used lives outside the class: the MyApplication singleton with its parser and
 * queue, BaseParams.instance, and the default EventBus.
 */
package com.torverex.qmlm.modelimf;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.torverex.qmlm.base.BaseParams;
import com.torverex.qmlm.common.MyApplication;
import com.torverex.qmlm.event.AttenEvent;
import com.torverex.qmlm.itf.IRequestFactory;
import com.torverex.qmlm.itf.OnLoadDataFinished;
import com.torverex.qmlm.model.UserIdCardResponse;
import com.torverex.qmlm.response.BaseResponse;
import com.torverex.qmlm.response.FollowResponse;
import com.torverex.qmlm.response.LikeListResponse;
import com.torverex.qmlm.response.TagListResponse;
import com.torverex.qmlm.response.UserListResponse;
import com.torverex.qmlm.response.UserResponse;
import com.torverex.qmlm.utils.LogMgr;
import com.torverex.qmlm.utils.MyPostRequestWithString;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no per-call state, so one instance can issue any number of concurrent requests; each
 * request's outcome is tied to its own listener through the anonymous callbacks.
 */
public class UserImpl implements IRequestFactory.UserItf {
    /**
     * Used as the log tag by every LogMgr call in the class except the one-argument call in
     * getUserInfo's error callback.
     */
    private final String TAG = "UserImpl";

    /**
     * Sends profile changes. The listener is typed Object, so it receives a BaseResponse on
     * success and a string on every failure path.
     */
    @Override
    public void editUserInfo(HashMap<String, String> params, final OnLoadDataFinished<Object> listener) {
        // putAll writes the shared base parameters into the caller's own map, overwriting any
        // caller entry with the same key. The caller's map stays merged after this call, so
        // reusing it for a later request sends the base values again. Among these methods, only
        // this one merges BaseParams.
        params.putAll(BaseParams.instance.getParams());
        LogMgr.d(TAG, "编辑个人信息参数：" + params.toString());
        // Building the request sends nothing yet. The network call starts only after the request
        // is queued at the end of the method.
        MyPostRequestWithString request = new MyPostRequestWithString("http://api.app.example/appService/user/update", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject arg0) {
                try {
                    LogMgr.d(TAG, "编辑用户信息响应arg0: " + arg0.toString());
                    // getInt throws JSONException when "code" is absent or not numeric. That
                    // exception lands in the catch below, and the listener gets onError with an
                    // empty string.
                    int code = arg0.getInt("code");
                    BaseResponse data;
                    if (code == 0) {
                        // The whole reply object, not just a data field, is handed to the parser
                        // together with the target class. The parser decides how the fields map.
                        data = MyApplication.getInstance().dataParser.getData(arg0, BaseResponse.class);
                        listener.onSucces(data);
                    } else {
                        // Code 5 is reported as the text "5" without reading "message". Every
                        // other nonzero code reports the server's message. For example, {"code":5}
                        // gives onError("5"), and {"code":2,"message":"m"} gives onError("m").
                        // Code 2 with no message makes getString throw, which gives onError("").
                        if (String.valueOf(code).equals("5")) {
                            listener.onError("" + code);
                        } else {
                            String errorMessage = arg0.getString("message");
                            listener.onError(errorMessage);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onError("");
                    LogMgr.d(TAG, "编辑用户响应e:" + e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                // Timeouts, connection failures and HTTP error statuses that Volley reports all
                // arrive here as an empty string. The listener cannot tell them apart from a
                // malformed reply by message alone.
                listener.onError("");
                LogMgr.d(TAG, "编辑用户响应异常：" + arg0.getMessage());
            }
        }, params);
        // Queued through the application singleton, so the request shares that queue with every
        // other request in the app. The method returns before either callback has run.
        MyApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * Fetches a user profile. The params map is sent exactly as given, with no base parameters
     * added.
     */
    @Override
    public void getUserInfo(HashMap<String, String> params, final OnLoadDataFinished<UserResponse> listener) {
        LogMgr.d(TAG, "userInfo参数：" + params.toString());
        MyPostRequestWithString request = new MyPostRequestWithString("http://api.app.example/appService/user/info", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject arg0) {
                try {
                    LogMgr.d(TAG, "获取用户信息响应：" + arg0.toString());
                    // For a nonzero code, the listener receives the code's digits. For example,
                    // {"code":3,"message":"m"} produces onError("3"), and the message value is
                    // read but not passed on.
                    int code = arg0.getInt("code");
                    UserResponse data;
                    if (code == 0) {
                        // Success is decided only by code 0. If the parser then throws, the catch
                        // below turns this into an error.
                        data = MyApplication.getInstance().dataParser.getData(arg0, UserResponse.class);
                        listener.onSucces(data);
                    } else {
                        // a missing "message" field is reported as a parse error
                        arg0.getString("message");
                        listener.onError(code + "");
                    }
                } catch (Exception e) {
                    // The broad catch covers parser failures, a missing "code" or "message", and
                    // exceptions thrown from the listener's onSucces. In that last case, the
                    // listener receives onError after its onSucces has already started.
                    listener.onError("解析错误" + e.getMessage());
                    LogMgr.d(TAG, "获取用户信息响应e:" + e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {

                // Any exception raised by the listener's onError or by logging is swallowed here,
                // so nothing propagates out of the error callback.
                try {
                    listener.onError("");
                    LogMgr.d("获取用户信息响应e异常:" + arg0.getMessage());
                } catch (Exception e) {

                }

            }
        }, params);
        MyApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * Sends a follow request. On success it both notifies the listener and broadcasts an
     * AttenEvent to other parts of the app.
     */
    @Override
    public void userFollow(HashMap<String, String> params, final OnLoadDataFinished<FollowResponse> listener) {
        MyPostRequestWithString request = new MyPostRequestWithString("http://api.app.example/appService/user/follow", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject arg0) {
                try {
                    LogMgr.d(TAG, "关注：" + arg0.toString());
                    int code = arg0.getInt("code");
                    FollowResponse data;
                    if (code == 0) {
                        data = MyApplication.getInstance().dataParser.getData(arg0, FollowResponse.class);
                        // The event is posted only after parsing succeeds and before the listener
                        // is told. A parse failure therefore broadcasts nothing, and subscribers
                        // see the event ahead of onSucces. The constructor argument is fixed, so
                        // every successful reply posts the same event.
                        EventBus.getDefault().post(new AttenEvent(1));
                        listener.onSucces(data);
                    } else {
                        // Nonzero codes go out as their digits, for example code 4 becomes "4". No
                        // server message is read on this path.
                        listener.onError(String.valueOf(code));
                    }
                } catch (Exception e) {
                    // Any exception, whether from reading the code, parsing, posting or the
                    // listener, becomes onError with an empty string, and no detail is logged.
                    listener.onError("");
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                listener.onError("");
            }
        }, params);
        MyApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * Fetches a list of users into a UserListResponse. The same response type is used by
     * getUserFollowed, getPhoneUser, findUserByName and getSearchFollowed.
     */
    @Override
    public void getFansData(HashMap<String, String> params, final OnLoadDataFinished<UserListResponse> listener) {
        MyPostRequestWithString request = new MyPostRequestWithString("http://api.app.example/appService/user/fans", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject arg0) {
                try {
                    LogMgr.d(TAG, "粉丝：" + arg0.toString());
                    int code = arg0.getInt("code");
                    UserListResponse response;
                    if (code == 0) {
                        // The parsed list is passed straight to the listener. An empty list from
                        // the server still counts as success here, because only the code is
                        // checked.
                        response = MyApplication.getInstance().dataParser.getData(arg0, UserListResponse.class);
                        listener.onSucces(response);
                    } else {
                        listener.onError(String.valueOf(code));
                    }
                } catch (Exception e) {
                    // Both this parse failure and the network failure below send an empty string.
                    // Only the two log lines show which one happened.
                    listener.onError("");
                    LogMgr.d(TAG, "粉丝 解析异常：" + e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                LogMgr.d(TAG, "粉丝 网络异常：" + arg0.getMessage());
                listener.onError("");
            }
        }, params);
        MyApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * Fetches the followed-users list, using the same reply handling as getFansData but a narrower
     * catch.
     */
    @Override
    public void getUserFollowed(HashMap<String, String> params, final OnLoadDataFinished<UserListResponse> listener) {
        MyPostRequestWithString request = new MyPostRequestWithString("http://api.app.example/appService/user/followed", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject arg0) {
                // Logged before the try, so the raw reply is recorded even when "code" cannot be
                // read.
                LogMgr.d(TAG, "关注：" + arg0.toString());
                try {
                    int code = arg0.getInt("code");
                    UserListResponse response;
                    if (code == 0) {
                        response = MyApplication.getInstance().dataParser.getData(arg0, UserListResponse.class);
                        listener.onSucces(response);
                    } else {
                        listener.onError(String.valueOf(code));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onError("");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                listener.onError("");
            }
        }, params);
        MyApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * Fetches the users tied to a like list, parsed into LikeListResponse.
     */
    @Override
    public void getLikeUser(HashMap<String, String> params, final OnLoadDataFinished<LikeListResponse> listener) {
        LogMgr.d(TAG, "赞列表参数：" + params.toString());
        MyPostRequestWithString request = new MyPostRequestWithString("http://api.app.example/appService/like/likeApi/LikeList", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject arg0) {
                // Declared outside the try but assigned only on the success path. It is never read
                // after the try block.
                LikeListResponse response;
                try {
                    LogMgr.d(TAG, "点赞的用户：" + arg0.toString());
                    int code = arg0.getInt("code");
                    if (code == 0) {
                        response = MyApplication.getInstance().dataParser.getData(arg0, LikeListResponse.class);
                        listener.onSucces(response);
                    } else {
                        listener.onError(String.valueOf(code));
                    }
                } catch (Exception e) {
                    // Parse and listener exceptions produce an empty-string error with no log.
                    // Network failures below are logged before the same empty-string error.
                    listener.onError("");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                LogMgr.d(TAG, "赞列表异常：" + arg0.getMessage());
                listener.onError("");
            }
        }, params);
        MyApplication.getInstance().addToRequestQueue(request);
    }

    //获取所有标签列表
    @Override
    public void getAllTag(HashMap<String, String> params, final OnLoadDataFinished<TagListResponse> listener) {
        LogMgr.d(TAG, "标签列表参数：" + params.toString());
        // Uses the same code-0 rule as the other list methods. The parsed TagListResponse goes
        // directly into onSucces without a local variable.
        MyPostRequestWithString request = new MyPostRequestWithString("http://api.app.example/appService/user/userApi/allTagList", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    LogMgr.d(TAG, "所有标签：" + response.toString());
                    int code = response.getInt("code");
                    if (code == 0) {
                        listener.onSucces(MyApplication.getInstance().dataParser.getData(response, TagListResponse.class));
                    } else {
                        listener.onError(String.valueOf(code));
                    }
                } catch (Exception e) {
                    // An empty string here means the reply could not be read or parsed.
                    // Server-reported failures instead carry the numeric code as text.
                    listener.onError("");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                LogMgr.d(TAG, "所有标签异常：" + arg0.getMessage());
                listener.onError("");
            }
        }, params);
        MyApplication.getInstance().addToRequestQueue(request);
    }

    //获取所有电话联系人
    @Override
    public void getPhoneUser(HashMap<String, String> params, final OnLoadDataFinished<UserListResponse> listener){
        // Params are not logged in this method, unlike most of its siblings. The request is
        // otherwise built the same way.
        MyPostRequestWithString request = new MyPostRequestWithString("http://api.app.example/appService/user/userApi/getPhoneUser", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    LogMgr.d(TAG, "手机联系人："+response.toString());
                    int code = response.getInt("code");
                    if (code == 0) {
                        listener.onSucces(MyApplication.getInstance().dataParser.getData(response, UserListResponse.class));
                    } else {
                        // Concatenating with an empty string gives the same text as
                        // String.valueOf, so code 7 becomes "7".
                        listener.onError(""+code);
                    }
                } catch (Exception e) {
                    listener.onError("");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                listener.onError("");
            }
        }, params);
        MyApplication.getInstance().addToRequestQueue(request);
    }

    @Override
    public void findUserByName(HashMap<String, String> params, final OnLoadDataFinished<UserListResponse> listener){
        LogMgr.e(TAG, "模糊查询参数："+params.toString());

        // Performs a name search and parses the matches into a UserListResponse, using the same
        // success rule as the other list methods.
        MyPostRequestWithString request = new MyPostRequestWithString("http://api.app.example/appService/user/userApi/findByLikeName", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    LogMgr.e(TAG, "模糊查询："+response.toString());
                    int code = response.getInt("code");
                    if (code == 0) {
                        listener.onSucces(MyApplication.getInstance().dataParser.getData(response, UserListResponse.class));
                    } else {
                        listener.onError(""+code);
                    }
                } catch (Exception e) {
                    // Parse failures here send a fixed non-empty message instead of an empty
                    // string, so callers can tell them apart from server codes, which are always
                    // digits.
                    listener.onError("解析异常");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                // Passes Volley's own message, which is null when the error was created without
                // one. Callers testing for an empty string will not catch that case.
                listener.onError(arg0.getMessage());
            }
        }, params);
        MyApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * Binds an external account. The listener is typed String, and success carries no data.
     */
    @Override
    public void bindWx(HashMap<String, String> params, final OnLoadDataFinished<String> listener) {
        LogMgr.d(TAG, "绑定微信参数："+params.toString());
        MyPostRequestWithString request = new MyPostRequestWithString("http://api.app.example/appService/user/userApi/bindWx", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject arg0) {
                try {
                    int code = arg0.getInt("code");
                    if(code ==0){
                        // On success the listener gets an empty string. On failure it gets the
                        // code digits, so code 1 becomes "1".
                        listener.onSucces("");
                    }else{
                        listener.onError(""+code);
                    }
                    // This log line runs after the listener returns. If the listener throws, the
                    // line is skipped and the catch reports the exception instead.
                    LogMgr.d(TAG, "绑定微信："+arg0.toString());
                } catch (Exception e) {
                    LogMgr.d(TAG, "绑定微信e："+e.getMessage());
                    // toString includes the exception class name as well as its message, so this
                    // error text differs from the empty strings used elsewhere.
                    listener.onError(e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                LogMgr.d(TAG, "绑定微信异常："+arg0.getMessage());
                listener.onError("");
            }
        }, params);
        MyApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * Binds a phone number and, unlike bindWx, reports failures with the server's text rather than
     * the code.
     */
    @Override
    public void bindPhone(HashMap<String, String> params, final OnLoadDataFinished<String> listener) {
        LogMgr.d(TAG, "绑定手机参数：" + params.toString());
        MyPostRequestWithString request = new MyPostRequestWithString("http://api.app.example/appService/user/userApi/bindPhone", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject arg0) {
                try {
                    LogMgr.d(TAG, "绑定手机：" + arg0.toString());
                    int code = arg0.getInt("code");
                    if (code == 0) {
                        listener.onSucces("");
                    } else {
                        // For example, {"code":2,"message":"m"} gives onError("m"). Without a
                        // "message" field, getString throws, and the catch sends an empty string.
                        String errorMessage = arg0.getString("message");
                        listener.onError(errorMessage);
                    }
                } catch (Exception e) {
                    LogMgr.d(TAG, "绑定手机e：" + e.getMessage());
                    listener.onError("");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                LogMgr.d(TAG, "绑定手机异常：" + arg0.getMessage());
                listener.onError("");
            }
        }, params);
        MyApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * Asks the server to validate an SMS code. Success and failure are decided only by the reply's
     * "code" field.
     */
    @Override
    public void checkSms(HashMap<String, String> params, final OnLoadDataFinished<String> listener) {
        MyPostRequestWithString request = new MyPostRequestWithString("http://api.app.example/appService/public/smsApi/validateSmsCode", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject arg0) {
                try {
                    LogMgr.d(TAG, "校验验证码："+arg0.toString());
                    int code = arg0.getInt("code");
                    if(code == 0){
                        // This branch runs only for code 0, so the success value is always the
                        // text "0".
                        listener.onSucces(code+"");
                    }else{
                        String errorMessage = arg0.getString("message");
                        // Appending an empty string leaves the message unchanged. The listener
                        // receives exactly the server's "message" value.
                        listener.onError(errorMessage + "");
                    }
                } catch (Exception e) {
                    // A reply without "code", or a nonzero reply without "message", ends here as
                    // an empty-string error.
                    listener.onError("");
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                LogMgr.d(TAG, "校验验证码异常："+arg0.getMessage());
                listener.onError("");
            }
        }, params);
        MyApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * Sends a password change. Its reply handling matches checkSms except for how exceptions are
     * reported.
     */
    @Override
    public void setUserPwd(HashMap<String, String> params, final OnLoadDataFinished<String> listener) {
        // only the parameter names are logged, never the password itself
        LogMgr.d(TAG, "设置密码："+params.keySet().toString());
        MyPostRequestWithString request = new MyPostRequestWithString("http://api.app.example/appService/user/login/setPasswd", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject arg0) {
                try {
                    LogMgr.d(TAG, "设置密码："+arg0.toString());
                    int code = arg0.getInt("code");
                    if(code == 0){
                        // As in checkSms, the success value is always "0" because this branch
                        // requires code 0.
                        listener.onSucces(code+"");
                    }else{
                        String errorMessage = arg0.getString("message");
                        listener.onError(errorMessage + "");
                    }
                } catch (Exception e) {
                    // The exception's class name and message are passed on, so a missing "message"
                    // field shows up as a JSONException text rather than an empty string.
                    listener.onError(e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                LogMgr.d(TAG, "设置密码异常：" + arg0.getMessage());
                listener.onError("");
            }
        }, params);
        MyApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * Searches within the followed users. Its reply handling matches getUserFollowed.
     */
    @Override
    public void getSearchFollowed(HashMap<String, String> params, final OnLoadDataFinished<UserListResponse> listener){
        LogMgr.e(TAG, "搜索关注："+params.toString());
        MyPostRequestWithString request = new MyPostRequestWithString("http://api.app.example/appService/user/followed/searchFollowed", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Logged outside the try, so the raw reply is recorded before the code is checked.
                LogMgr.d(TAG, "搜索关注："+response.toString());
                try {
                    int code = response.getInt("code");
                    UserListResponse data;
                    if (code == 0) {
                        data = MyApplication.getInstance().dataParser.getData(response, UserListResponse.class);
                        listener.onSucces(data);
                    } else {
                        listener.onError(String.valueOf(code));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onError("");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                listener.onError("");
            }
        }, params);
        MyApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * Submits user feedback. Unlike the other String-typed methods, it passes the raw reply back
     * on success.
     */
    @Override
    public void feedBack(HashMap<String, String> params, final OnLoadDataFinished<String> listener){
        LogMgr.e(TAG,"用户反馈参数："+params.toString());
        MyPostRequestWithString request = new MyPostRequestWithString("http://api.app.example/appService/user/userApi/feedBack", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogMgr.d(TAG, "搜索关注："+response.toString());
                try {
                    int code = response.getInt("code");
                    if (code == 0) {
                        // The success value is the whole reply serialized as JSON text, for
                        // example {"code":0}, so the caller can read any extra fields itself.
                        listener.onSucces(response.toString());
                    } else {
                        listener.onError(String.valueOf(code));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Parse and network failures both pass an exception's toString, which is never
                    // empty. An empty error string therefore never comes from this method.
                    listener.onError(e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                listener.onError(arg0.toString());
            }
        }, params);
        MyApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * Submits identity-card details and returns the server's parsed UserIdCardResponse on success.
     */
    @Override
    public void setUserIdCard(HashMap<String, String> params, final OnLoadDataFinished<UserIdCardResponse> listener){
        LogMgr.e(TAG,"设置身份证信息参数："+params.toString());
        MyPostRequestWithString request = new MyPostRequestWithString("http://api.app.example/appService/user/userApi/setUserIdCard", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogMgr.d(TAG, "设置身份证结果："+response.toString());
                try {
                    int code = response.getInt("code");
                    if (code == 0) {
                        // Parsing happens inline. If the parser throws a JSONException, it is
                        // caught below. Any other exception type is not caught.
                        listener.onSucces(MyApplication.getInstance().dataParser.getData(response, UserIdCardResponse.class));
                    } else {
                        listener.onError(String.valueOf(code));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onError(e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                // VolleyError's toString names the error class, for example a timeout or
                // no-connection error, followed by its message if there is one.
                listener.onError(arg0.toString());
            }
        }, params);
        MyApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * Sets the user's real name. It reports failures the same way as setUserIdCard but returns an
     * empty string on success.
     */
    @Override
    public void setUserRealName(HashMap<String, String> params, final OnLoadDataFinished<String> listener){
        LogMgr.e(TAG,"设置真实姓名参数："+params.toString());
        MyPostRequestWithString request = new MyPostRequestWithString("http://api.app.example/appService/user/userApi/setUserRealName", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogMgr.d(TAG, "设置姓名结果："+response.toString());
                try {
                    int code = response.getInt("code");
                    if (code == 0) {
                        // Success carries no payload. The caller must already hold the submitted
                        // name if it needs to show it.
                        listener.onSucces("");
                    } else {
                        listener.onError(String.valueOf(code));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onError(e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                listener.onError(arg0.toString());
            }
        }, params);
        MyApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * Changes the account's phone number. The error contract differs from bindPhone because this
     * method reports the code, not the server message.
     */
    @Override
    public void changePhone(HashMap<String, String> params, final OnLoadDataFinished<String> listener){
        LogMgr.e(TAG, "修改手机参数：" + params.toString());
        MyPostRequestWithString request = new MyPostRequestWithString("http://api.app.example/appService/user/userapi/changePhone", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogMgr.d(TAG, "修改手机参数结果：" + response.toString());
                try {
                    int code = response.getInt("code");
                    if (code == 0) {
                        listener.onSucces("");
                    } else {
                        // Reports the numeric code as text, for example 6 becomes "6". Any
                        // "message" in the reply is ignored.
                        listener.onError(String.valueOf(code));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onError(e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                listener.onError(arg0.toString());
            }
        }, params);
        MyApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * Unbinds the account that bindWx attached. Here network failures carry the VolleyError text,
     * whereas bindWx sends an empty string.
     */
    @Override
    public void unBindWx(HashMap<String, String> params, final OnLoadDataFinished<String> listener){
        LogMgr.e(TAG, "解绑微信参数："+params.toString());
        MyPostRequestWithString request = new MyPostRequestWithString("http://api.app.example/appService/user/userApi/unbindWx", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogMgr.d(TAG, "解绑微信结果："+response.toString());
                try {
                    int code = response.getInt("code");
                    if (code == 0) {
                        // As with bindWx, success carries an empty string and no parsed data.
                        listener.onSucces("");
                    } else {
                        listener.onError(String.valueOf(code));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onError(e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                listener.onError(arg0.toString());
            }
        }, params);
        MyApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * Binds an external account. It uses the same reply handling as unBindWx: an empty string on
     * success, code digits on server failure, and exception text on parse or network failure.
     */
    @Override
    public void bindSina(HashMap<String, String> params, final OnLoadDataFinished<String> listener){
        LogMgr.e(TAG, "绑定Sina参数："+params.toString());
        MyPostRequestWithString request = new MyPostRequestWithString("http://api.app.example/appService/user/userApi/bindSina", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogMgr.d(TAG, "绑定Sina结果："+response.toString());
                try {
                    int code = response.getInt("code");
                    if (code == 0) {
                        listener.onSucces("");
                    } else {
                        listener.onError(String.valueOf(code));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onError(e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                listener.onError(arg0.toString());
            }
        }, params);
        MyApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * Reverses bindSina, with the same reply handling as bindSina.
     */
    @Override
    public void unbindSina(HashMap<String, String> params, final OnLoadDataFinished<String> listener){
        LogMgr.e(TAG, "解绑Sina参数："+params.toString());
        MyPostRequestWithString request = new MyPostRequestWithString("http://api.app.example/appService/user/userApi/unbindSina", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogMgr.d(TAG, "解绑Sina结果："+response.toString());
                try {
                    int code = response.getInt("code");
                    if (code == 0) {
                        listener.onSucces("");
                    } else {
                        listener.onError(String.valueOf(code));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Only JSONException is turned into an error here. Exceptions of any other
                    // type thrown while reading the reply or inside the listener propagate out of
                    // the callback.
                    listener.onError(e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                listener.onError(arg0.toString());
            }
        }, params);
        // This is the last of the methods, and like the others it only enqueues the request. The
        // outcome always arrives later through one of the two callbacks above.
        MyApplication.getInstance().addToRequestQueue(request);
    }

}
