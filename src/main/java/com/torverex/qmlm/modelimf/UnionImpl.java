/*
 * Implements the alliance request interface by sending each operation as a POST, with the caller's
 * string map as its parameters, through the application's shared request queue. Every method
 * follows the same path: log the parameters if needed, build a MyPostRequestWithString with a
 * success callback and an error callback, then enqueue it and return at once. The success callback
 * reads the integer "code" from the JSON reply, treats 0 as success and turns any other value into
 * an error string. Typed replies are converted by the application's dataParser. Network failures
 * and parse exceptions both end in listener.onError, so for each reply the caller gets exactly one
 * of onSucces or onError.
 */
package com.torverex.qmlm.modelimf;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.torverex.qmlm.common.MyApplication;
import com.torverex.qmlm.itf.IRequestFactory;
import com.torverex.qmlm.itf.OnLoadDataFinished;
import com.torverex.qmlm.model.SelfInfoEntityResponse;
import com.torverex.qmlm.model.UserAllianceResponse;
import com.torverex.qmlm.response.BannerResponse;
import com.torverex.qmlm.response.UnionListResponse;
import com.torverex.qmlm.response.UnionResponse;
import com.torverex.qmlm.response.UserListOfUnionResponse;
import com.torverex.qmlm.utils.LogMgr;
import com.torverex.qmlm.utils.MyPostRequestWithString;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Holds no per-request state apart from the constant log tag, so one instance can serve many
 * requests; each call's outcome reaches the caller only through the listener passed to that call.
 */
public class UnionImpl implements IRequestFactory.UnionItf {
    /**
     * Log tag shared by every LogMgr call in this class, so all request and reply traces can be
     * filtered under one name.
     */
    private final String TAG = "UnionImpl";

    /**
     * Creates an alliance. On success the listener gets the reply's "data" value as a string. On
     * failure it gets "5" for code 5, the server message for other non-zero codes, and an empty
     * string for parse or network failures.
     */
    @Override
    public void creatUnion(HashMap<String, String> map, final OnLoadDataFinished<String> listener) {
        LogMgr.d(TAG, "创建联盟参数：" + map.toString());
        String url = "http://api.league-app.example/appService/alliance/allianceApi/create";
        // The listener parameter is final because the anonymous callbacks capture it. The map
        // passed as the last constructor argument becomes the POST parameters.
        MyPostRequestWithString request = new MyPostRequestWithString(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject arg0) {
                try {
                    LogMgr.d(TAG, "创建联盟：" + arg0.toString());
                    // getInt throws JSONException if "code" is missing or not numeric, which sends
                    // control to the catch below and yields onError("").
                    int code = arg0.getInt("code");
                    if (code == 0) {
                        String res = arg0.getString("data");
                        listener.onSucces(res);
                    } else {
                        // Comparing the text of the code with "5" is the same as code == 5. Code 5
                        // is passed to the caller as the string "5" instead of a message, so the
                        // caller can tell it apart from the server's text.
                        if (String.valueOf(code).equals("5")) {
                            listener.onError(String.valueOf(code));
                        } else {
                            // Any other non-zero code reports the server's "message". If that key
                            // is absent, getString throws and the catch reports an empty string
                            // instead.
                            String message = arg0.getString("message");
                            listener.onError(message);
                        }

                    }
                } catch (Exception e) {
                    // An empty error string marks a failure that produced no server message, such
                    // as a malformed reply or a missing key.
                    listener.onError("");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                // Transport failures (timeout, no connection, HTTP error) arrive here instead of
                // onResponse, and the caller receives an empty string.
                listener.onError("");
            }
        }, map);
        // Enqueueing only schedules the request; this method returns before either callback runs,
        // so callers must not expect a result on return.
        MyApplication.getInstance().addToRequestQueue(request);// 各种请求都在这里
    }

    /**
     * Fetches the current user's own alliance list as a UnionListResponse. Non-zero codes are
     * reported as the code's decimal text, and failures as an empty string.
     */
    @Override
    public void getOwnUnion(HashMap<String, String> map, final OnLoadDataFinished<UnionListResponse> listener) {
        // Writes "flag" = "1" into the caller's own map before it is sent, replacing any earlier
        // flag value. The caller's map is changed after this call.
        map.put("flag", "1");
        String url = "http://api.league-app.example/appService/alliance/allianceApi/ownAllList";
        MyPostRequestWithString request = new MyPostRequestWithString(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject arg0) {
                LogMgr.d(TAG, "我的联盟列表arg0：" + arg0.toString());
                try {
                    int code = arg0.getInt("code");
                    if (code == 0) {
                        // dataParser maps the whole reply object onto UnionListResponse; any
                        // exception it throws is caught below and reported as onError("").
                        UnionListResponse response = MyApplication.getInstance().dataParser.getData(arg0,
                                UnionListResponse.class);
                        listener.onSucces(response);
                    } else {
                        // The message is read but the caller receives the code text; a reply
                        // without "message" therefore throws here and reports "" instead of the
                        // code.
                        String message = arg0.getString("message");
                        listener.onError(String.valueOf(code));
                    }
                } catch (Exception e) {
                    listener.onError("");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                // The error callback reports first and logs after, so the log line appears even
                // though the listener has already been told.
                listener.onError("");
                LogMgr.d(TAG, "我的联盟列表异常：" + arg0.getMessage());
            }
        }, map);
        MyApplication.getInstance().addToRequestQueue(request);// 各种请求都在这里
    }

    /**
     * Fetches suggested alliances into a UnionListResponse. It posts the caller's map unchanged
     * and handles the reply exactly like getOwnUnion, including reading "message" before reporting
     * the code.
     */
    @Override
    public void getSuggestUnion(HashMap<String, String> map, final OnLoadDataFinished<UnionListResponse> listener) {
        String url = "http://api.league-app.example/appService/cms/orgApi/orgForSuggest";
        MyPostRequestWithString request = new MyPostRequestWithString(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject arg0) {
                try {
                    LogMgr.d(TAG, "推荐联盟：" + arg0.toString());
                    int code = arg0.getInt("code");
                    if (code == 0) {
                        UnionListResponse response = MyApplication.getInstance().dataParser.getData(arg0,
                                UnionListResponse.class);
                        listener.onSucces(response);
                    } else {
                        String message = arg0.getString("message");
                        listener.onError(String.valueOf(code));
                    }
                } catch (Exception e) {
                    // Parse failures are logged with the exception text, but the caller only sees
                    // an empty string.
                    LogMgr.d(TAG, "解析异常" + e.getMessage());
                    listener.onError("");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                listener.onError("");
                LogMgr.d(TAG, "推荐联盟网络异常" + arg0.getMessage());
            }
        }, map);
        MyApplication.getInstance().addToRequestQueue(request);// 各种请求都在这里
    }

    /**
     * Searches alliances with the given map. Success yields a parsed UnionListResponse. A non-zero
     * code is reported as its decimal text, for example code 3 becomes "3", with no dependence on
     * a "message" key.
     */
    @Override
    public void serchUnion(HashMap<String, String> map, final OnLoadDataFinished<UnionListResponse> listener) {
        LogMgr.d(TAG, "搜索联盟参数：" + map.toString());
        String url = "http://api.league-app.example/appService/alliance/allianceApi/serch";
        MyPostRequestWithString request = new MyPostRequestWithString(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject arg0) {
                try {
                    LogMgr.d(TAG, "搜索联盟：" + arg0.toString());
                    int code = arg0.getInt("code");
                    if (code == 0) {
                        UnionListResponse response = MyApplication.getInstance().dataParser.getData(arg0,
                                UnionListResponse.class);
                        listener.onSucces(response);
                    } else {
                        // Unlike getSuggestUnion, nothing else is read from the reply here, so a
                        // missing "message" cannot turn a coded error into an empty string.
                        listener.onError(String.valueOf(code));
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
        }, map);
        MyApplication.getInstance().addToRequestQueue(request);// 各种请求都在这里
    }

    /**
     * Sends a request to join an alliance. Both outcomes pass the server's "message" text to the
     * listener, so the caller shows that text in either case and cannot get a code from this
     * method.
     */
    @Override
    public void joinUnion(HashMap<String, String> map, final OnLoadDataFinished<String> listener) {
        LogMgr.d(TAG, "申请加入联盟参数：" + map.toString());
        String url = "http://api.league-app.example/appService/alliance/allianceApi/applyJoinAlliance";
        MyPostRequestWithString request = new MyPostRequestWithString(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject arg0) {
                try {
                    LogMgr.d(TAG, "申请加入联盟：" + arg0.toString());
                    int code = arg0.getInt("code");
                    if (code == 0) {
                        // On success the listener receives the server message, not "0"; a
                        // successful reply without "message" throws and ends as onError("").
                        String message = arg0.getString("message");
                        listener.onSucces(message);
                    } else {
                        // The server message is the whole error result; if it is absent, getString
                        // throws and the caller gets "".
                        listener.onError(arg0.getString("message"));
                    }
                } catch (Exception e) {
                    LogMgr.d(TAG, "解析异常");
                    listener.onError("");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                listener.onError("");
                LogMgr.d(TAG, "网络异常" + arg0.getMessage());
            }
        }, map);
        MyApplication.getInstance().addToRequestQueue(request);// 各种请求都在这里
    }

    /**
     * Edits an alliance. Success is reported as the string "0", and server errors as the reply's
     * "message" text.
     */
    @Override
    public void editUnoin(HashMap<String, String> map, final OnLoadDataFinished<String> listener) {
        LogMgr.d(TAG, "编辑联盟参数：" + map.toString());
        String url = "http://api.league-app.example/appService/alliance/allianceApi/edit";
        MyPostRequestWithString request = new MyPostRequestWithString(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject arg0) {
                try {
                    LogMgr.d(TAG, "编辑联盟" + arg0.toString());
                    int code = arg0.getInt("code");
                    if (code == 0) {
                        // String.valueOf(0) is "0", so callers of this method receive "0" on every
                        // success.
                        listener.onSucces(String.valueOf(code));
                    } else {
                        // optString returns an empty string when "message" is absent, so a coded
                        // error without a message still reaches onError without an exception.
                        listener.onError(arg0.optString("message"));
                    }
                } catch (Exception e) {
                    // Parse failures pass the exception's toString text to the caller, unlike most
                    // methods here, which pass an empty string.
                    listener.onError(e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                listener.onError("");
                LogMgr.d(TAG, "编辑联盟异常：" + arg0.getMessage());
            }
        }, map);
        MyApplication.getInstance().addToRequestQueue(request);// 各种请求都在这里
    }

    /**
     * Loads one alliance's details as a UnionResponse. A non-zero code reaches the caller as its
     * decimal text, and parse or network failures as an empty string, each also logged.
     */
    @Override
    public void getUnionDetail(HashMap<String, String> map, final OnLoadDataFinished<UnionResponse> listener) {
        LogMgr.d(TAG, "联盟详情参数" + map.toString());
        String url = "http://api.league-app.example/appService/alliance/allianceApi/getOneAlliance";
        MyPostRequestWithString request = new MyPostRequestWithString(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject arg0) {
                try {
                    LogMgr.d(TAG, "联盟详情:" + arg0.toString());
                    int code = arg0.getInt("code");
                    if (code == 0) {
                        // The whole reply object, not just its data part, is handed to the parser,
                        // which is expected to map it onto UnionResponse.
                        UnionResponse response = MyApplication.getInstance().dataParser.getData(arg0,
                                UnionResponse.class);
                        listener.onSucces(response);
                    } else {
                        listener.onError(String.valueOf(code));
                    }
                } catch (Exception e) {
                    listener.onError("");
                    LogMgr.d(TAG, "联盟详情解析异常:" + e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                LogMgr.d(TAG, "联盟详情网络异常:" + arg0.getMessage());
                listener.onError("");
            }
        }, map);
        MyApplication.getInstance().addToRequestQueue(request);// 各种请求都在这里
    }

    /**
     * Lists an alliance's members as a UserListOfUnionResponse. Errors follow the code-text
     * convention, and network failures are logged before the empty-string report.
     */
    @Override
    public void getUnionMembers(HashMap<String, String> map, final OnLoadDataFinished<UserListOfUnionResponse> listener) {
        String url = "http://api.league-app.example/appService/alliance/allianceApi/getAllmemberList";
        MyPostRequestWithString request = new MyPostRequestWithString(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject arg0) {
                try {
                    LogMgr.d(TAG, "联盟成员： " + arg0.toString());
                    int code = arg0.getInt("code");
                    if (code == 0) {
                        UserListOfUnionResponse response = MyApplication.getInstance().dataParser.getData(arg0,
                                UserListOfUnionResponse.class);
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
            public void onErrorResponse(VolleyError arg0) {
                LogMgr.d(TAG, "联盟成员异常" + arg0.getMessage());
                listener.onError("");
            }
        }, map);
        MyApplication.getInstance().addToRequestQueue(request);// 各种请求都在这里
    }

    /**
     * Sets an alliance administrator. Success and server failure both report the code as text, so
     * the caller can tell them apart only by which callback fires.
     */
    @Override
    public void setUnionAdmin(HashMap<String, String> map, final OnLoadDataFinished<String> listener) {
        LogMgr.d(TAG, "设置管理员参数：" + map.toString());
        String url = "http://api.league-app.example/appService/alliance/allianceApi/SetAdmin";
        MyPostRequestWithString request = new MyPostRequestWithString(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject arg0) {
                try {
                    LogMgr.d(TAG, "设置管理员 " + arg0.toString());
                    int code = arg0.getInt("code");
                    if (code == 0) {
                        // With code 0 the listener gets "0"; for example, code 2 would reach
                        // onError as "2".
                        listener.onSucces(String.valueOf(code));
                    } else {
                        listener.onError(String.valueOf(code));
                    }
                } catch (Exception e) {
                    listener.onError("");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                LogMgr.d(TAG, "设置管理员异常 " + arg0.getMessage());
                listener.onError("");
            }
        }, map);
        MyApplication.getInstance().addToRequestQueue(request);// 各种请求都在这里
    }

    /**
     * Fetches the alliance banner group as a BannerResponse. Network errors are reported as an
     * empty string without being logged.
     */
    @Override
    public void getUnionBanner(HashMap<String, String> map, final OnLoadDataFinished<BannerResponse> listener) {
        String url = "http://api.league-app.example/appService/banner/bannerApi/BannerGroup";
        MyPostRequestWithString request = new MyPostRequestWithString(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject arg0) {
                try {
                    LogMgr.d(TAG, "联盟banner：" + arg0.toString());
                    int code = arg0.getInt("code");
                    if (code == 0) {
                        BannerResponse response = MyApplication.getInstance().dataParser.getData(arg0,
                                BannerResponse.class);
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
            public void onErrorResponse(VolleyError arg0) {
                listener.onError("");
            }
        }, map);
        MyApplication.getInstance().addToRequestQueue(request);// 各种请求都在这里
    }

    /**
     * Searches for people within an alliance and parses the reply into the same
     * UserListOfUnionResponse type that getUnionMembers uses, so callers can reuse one member-list
     * display.
     */
    @Override
    public void searchAllianceUser(HashMap<String, String> map, final OnLoadDataFinished<UserListOfUnionResponse> listener) {
        String url = "http://api.league-app.example/appService/alliance/allianceApi/findAlliancePerson";
        MyPostRequestWithString request = new MyPostRequestWithString(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject arg0) {
                try {
                    LogMgr.d(TAG, "联盟成员 " + arg0.toString());
                    int code = arg0.getInt("code");
                    if (code == 0) {
                        UserListOfUnionResponse response = MyApplication.getInstance().dataParser.getData(arg0,
                                UserListOfUnionResponse.class);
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
            public void onErrorResponse(VolleyError arg0) {
                listener.onError("");
            }
        }, map);
        MyApplication.getInstance().addToRequestQueue(request);// 各种请求都在这里
    }

    /**
     * Removes a user from an alliance. "0" is reported on success, the code text on failure, and
     * an empty string on parse or network failure; network errors are logged with the full error
     * text.
     */
    @Override
    public void removeUserOfUnion(HashMap<String, String> map, final OnLoadDataFinished<String> listener) {
        String url = "http://api.league-app.example/appService/alliance/allianceApi/exitAlliance";
        MyPostRequestWithString request = new MyPostRequestWithString(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject arg0) {
                try {
                    LogMgr.d(TAG, "踢出用户：" + arg0.toString());
                    int code = arg0.getInt("code");
                    if (code == 0) {
                        listener.onSucces(String.valueOf(code));
                    } else {
                        listener.onError(String.valueOf(code));
                    }
                } catch (Exception e) {
                    listener.onError("");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                LogMgr.d(TAG, "踢出用户异常 " + arg0.toString());
                listener.onError("");
            }
        }, map);
        MyApplication.getInstance().addToRequestQueue(request);// 各种请求都在这里
    }

    /**
     * Submits an approval decision for an alliance request. Success yields "0", and server errors
     * yield the server's message.
     */
    @Override
    public void checkForMsg(HashMap<String, String> map, final OnLoadDataFinished<String> listener) {
        String url = "http://api.league-app.example/appService/alliance/allianceApi/approvalAlliance";
        MyPostRequestWithString request = new MyPostRequestWithString(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject arg0) {
                try {
                    LogMgr.d(TAG, "审核消息" + arg0.toString());
                    int code = arg0.getInt("code");
                    if (code == 0) {
                        listener.onSucces(String.valueOf(code));
                    } else {
                        // Needs a "message" key on error replies; without it getString throws and
                        // the catch reports "".
                        listener.onError(arg0.getString("message"));
                    }
                } catch (Exception e) {
                    listener.onError("");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                // Network failure passes a fixed non-empty text here, not an empty string, so
                // callers can show it directly.
                listener.onError("网络异常");
                LogMgr.d(TAG, "审核消息异常：" + arg0.getMessage());
            }
        }, map);
        MyApplication.getInstance().addToRequestQueue(request);// 各种请求都在这里
    }

    /**
     * Loads the alliances the user has joined or created as a UnionListResponse. Parse failures
     * carry the exception text instead of an empty string.
     */
    @Override
    public void getMyJoinUnion(HashMap<String, String> map, final OnLoadDataFinished<UnionListResponse> listener) {
        LogMgr.d(TAG, "我加入的和我创建的联盟参数map: " + map.toString());
        String url = "http://api.league-app.example/appService/alliance/allianceApi/MyjoinAlliance";
        MyPostRequestWithString request = new MyPostRequestWithString(url, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject arg0) {
                try {
                    LogMgr.d(TAG, "我加入的和我创建的联盟" + arg0.toString());
                    int code = arg0.getInt("code");
                    if (code == 0) {
                        // Parses and delivers in one expression; if parsing throws, onSucces is
                        // never called and the catch reports the exception.
                        listener.onSucces(MyApplication.getInstance().dataParser.getData(arg0,
                                UnionListResponse.class));
                    } else {
                        String message = String.valueOf(code);
                        listener.onError(message);
                    }
                } catch (Exception e) {
                    // The caller receives the exception's toString, for example a JSONException
                    // description, so an empty string here means no exception text was produced.
                    listener.onError(e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                listener.onError("");
                LogMgr.d(TAG, "我创建的和我加入的联盟" + arg0.getMessage());
            }
        }, map);
        MyApplication.getInstance().addToRequestQueue(request);// 各种请求都在这里
    }

    /**
     * Loads every alliance as a UnionListResponse. Any non-zero code gives an empty string, and
     * network failure gives the VolleyError's toString text.
     */
    @Override
    public void getAllListUnion(HashMap<String, String> map, final OnLoadDataFinished<UnionListResponse> listener) {
        LogMgr.d(TAG, "所有联盟参数：" + map.toString());
        String url = "http://api.league-app.example/appService/alliance/allianceApi/allList";
        MyPostRequestWithString request = new MyPostRequestWithString(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject arg0) {
                try {
                    LogMgr.d(TAG, "所有联盟" + "arg0" + arg0.toString());
                    int code = arg0.getInt("code");
                    if (code == 0) {
                        listener.onSucces(MyApplication.getInstance().dataParser.getData(arg0,
                                UnionListResponse.class));
                    } else {
                        // The code is not passed on, so callers cannot tell a server rejection
                        // from a parse failure.
                        listener.onError("");
                    }
                } catch (Exception e) {
                    listener.onError("");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                // Here the network error text is non-empty, which sets it apart from a server
                // error in this method.
                listener.onError(arg0.toString());
            }
        }, map);
        MyApplication.getInstance().addToRequestQueue(request);// 各种请求都在这里
    }

    /**
     * Quick-join for an alliance. Success passes the server message, code 5 passes "5", other
     * codes pass the server message, and network failure passes a fixed text.
     */
    @Override
    public void fastJoinUnion(HashMap<String, String> map, final OnLoadDataFinished<String> listener) {
        String url = "http://api.league-app.example/appService/alliance/allianceApi/fasterJoinAlliance";
        MyPostRequestWithString request = new MyPostRequestWithString(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject arg0) {
                try {
                    LogMgr.d(TAG, "快速加入：" + arg0.toString());
                    int code = arg0.getInt("code");
                    if (code == 0) {
                        String message = arg0.getString("message");
                        listener.onSucces(message);
                    } else if (String.valueOf(code).equals("5")) {
                        listener.onError(String.valueOf(code));
                    } else {
                        listener.onError(arg0.getString("message"));
                    }

                } catch (Exception e) {
                    listener.onError("");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                listener.onError("网络异常");
            }
        }, map);
        MyApplication.getInstance().addToRequestQueue(request);// 各种请求都在这里
    }

    /**
     * Submits a membership form. Success is "0", server errors give the message text, parse
     * failures give exception text, and network failures give a fixed text.
     */
    @Override
    public void formApply(HashMap<String, String> map, final OnLoadDataFinished<String> listener) {
        LogMgr.d(TAG, "表单申请参数：" + map.toString());
        String url = "http://api.league-app.example/appService/alliance/FormAllianceApi/formApply";
        MyPostRequestWithString request = new MyPostRequestWithString(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject arg0) {
                try {
                    LogMgr.d(TAG, "表单申请结果：" + arg0.toString());
                    int code = arg0.getInt("code");
                    if (code == 0) {
                        listener.onSucces(String.valueOf(code));
                    } else {
                        listener.onError(arg0.getString("message"));
                    }
                } catch (Exception e) {
                    // The exception text reaches the caller directly, so a missing "message" on an
                    // error reply shows up as a JSONException description.
                    listener.onError(e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                listener.onError("网络异常");
            }
        }, map);
        MyApplication.getInstance().addToRequestQueue(request);// 各种请求都在这里
    }

    /**
     * Loads the current user's own member profile into a SelfInfoEntityResponse, using the same
     * error conventions as formApply.
     */
    @Override
    public void getSelfInfo(HashMap<String, String> map, final OnLoadDataFinished<SelfInfoEntityResponse> listener) {
        LogMgr.d(TAG, "会员资料参数：" + map.toString());
        String url = "http://api.league-app.example/appService/alliance/FormAllianceApi/getSelfInfo";
        MyPostRequestWithString request = new MyPostRequestWithString(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject arg0) {
                try {
                    LogMgr.d(TAG, "会员资料结果：" + arg0.toString());
                    int code = arg0.getInt("code");
                    if (code == 0) {
                        // The parsed entity goes straight to onSucces; a parser exception skips it
                        // and is reported by the catch as exception text.
                        listener.onSucces(MyApplication.getInstance().dataParser.getData(arg0,SelfInfoEntityResponse.class));
                    } else {
                        listener.onError(arg0.getString("message"));
                    }
                } catch (Exception e) {
                    listener.onError(e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                listener.onError("网络异常");
            }
        }, map);
        MyApplication.getInstance().addToRequestQueue(request);// 各种请求都在这里
    }

    /**
     * Updates the member profile with the caller's map. It reports results the same way as
     * formApply: "0", the message, exception text, or a fixed network text.
     */
    @Override
    public void updateForm(HashMap<String, String> map, final OnLoadDataFinished<String> listener) {
        LogMgr.d(TAG, "更新会员资料参数：" + map.toString());
        String url = "http://api.league-app.example/appService/alliance/FormAllianceApi/updateForm";
        MyPostRequestWithString request = new MyPostRequestWithString(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject arg0) {
                try {
                    LogMgr.d(TAG, "更新会员资料结果：" + arg0.toString());
                    int code = arg0.getInt("code");
                    if (code == 0) {
                        listener.onSucces(String.valueOf(code));
                    } else {
                        listener.onError(arg0.getString("message"));
                    }
                } catch (Exception e) {
                    listener.onError(e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                listener.onError("网络异常");
            }
        }, map);
        MyApplication.getInstance().addToRequestQueue(request);// 各种请求都在这里
    }

    /**
     * Loads another member's profile into the same SelfInfoEntityResponse type that getSelfInfo
     * uses, so one profile display can handle both.
     */
    @Override
    public void getAllianMembersInfo(HashMap<String, String> map, final OnLoadDataFinished<SelfInfoEntityResponse> listener) {
        LogMgr.d(TAG, "他人会员资料参数：" + map.toString());
        String url = "http://api.league-app.example/appService/alliance/FormAllianceApi/getAllianMembersInfo";
        MyPostRequestWithString request = new MyPostRequestWithString(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject arg0) {
                try {
                    LogMgr.d(TAG, "他人会员资料结果：" + arg0.toString());
                    int code = arg0.getInt("code");
                    if (code == 0) {
                        // Parsing uses SelfInfoEntityResponse, matching getSelfInfo; which member
                        // is returned depends only on the parameters in the map.
                        listener.onSucces(MyApplication.getInstance().dataParser.getData(arg0,SelfInfoEntityResponse.class));
                    } else {
                        listener.onError(arg0.getString("message"));
                    }
                } catch (Exception e) {
                    listener.onError(e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                listener.onError("网络异常");
            }
        }, map);
        MyApplication.getInstance().addToRequestQueue(request);// 各种请求都在这里
    }

    /**
     * Loads a user's alliance list as a UserAllianceResponse. Errors are the server message,
     * exception text, or a fixed network text.
     */
    @Override
    public void userjoinAlliance(HashMap<String, String> map, final OnLoadDataFinished<UserAllianceResponse> listener) {
        LogMgr.d(TAG, "个人联盟列表参数："+map.toString());
        String url = "http://api.league-app.example/appService/alliance/AllianceApi/UserjoinAlliance";
        MyPostRequestWithString request = new MyPostRequestWithString(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject arg0) {
                try {
                    LogMgr.d(TAG, "个人联盟列表结果："+arg0.toString());
                    int code = arg0.getInt("code");
                    if (code == 0) {
                        listener.onSucces(MyApplication.getInstance().dataParser.getData(arg0,UserAllianceResponse.class));
                    } else {
                        listener.onError(arg0.getString("message"));
                    }
                } catch (Exception e) {
                    listener.onError(e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                listener.onError("网络异常");
            }
        }, map);
        MyApplication.getInstance().addToRequestQueue(request);// 各种请求都在这里
    }

    /**
     * Saves the order of the user's joined alliances. Server errors give the message text, and
     * network failures give a fixed text.
     */
    @Override
    public void setMyjoinAllianceIndex(HashMap<String, String> map, final OnLoadDataFinished<String> listener) {
        LogMgr.d(TAG, "我的联盟排序参数："+map.toString());
        String url = "http://api.league-app.example/appService/alliance/AllianceApi/SetMyjoinAllianceIndex";
        MyPostRequestWithString request = new MyPostRequestWithString(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject arg0) {
                try {
                    LogMgr.d(TAG, "我的联盟排序结果："+arg0.toString());
                    int code = arg0.getInt("code");
                    if (code == 0) {
                        // On success the whole reply JSON is passed as text, not "0", so the
                        // caller can read any extra fields from it itself.
                        listener.onSucces(arg0.toString());
                    } else {
                        listener.onError(arg0.getString("message"));
                    }
                } catch (Exception e) {
                    listener.onError(e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                listener.onError("网络异常");
            }
        }, map);
        MyApplication.getInstance().addToRequestQueue(request);// 各种请求都在这里
    }
}
