/*
 * Sends each feed-related call as a form POST to its own endpoint, using the caller's parameter
 * map, and hands it to the application-wide Volley queue through MyApplication.addToRequestQueue.
 * Every method returns as soon as the request is queued, and the outcome arrives later through the
 * OnLoadDataFinished listener. The success callback reads the integer "code" field, and only code
 * 0 leads to onSucces. The payload is either the whole body mapped by the shared dataParser into
 * that method's response class, or the string "0". Other codes, parse failures and network errors
 * go to onError, with the argument varying by method as noted below. The class holds no state
 * beyond its log tag, so one instance can serve any number of overlapping calls.
 */
package com.torverex.qmlm.modelimf;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.torverex.qmlm.common.MyApplication;
import com.torverex.qmlm.itf.IRequestFactory;
import com.torverex.qmlm.itf.OnLoadDataFinished;
import com.torverex.qmlm.model.ExtensionInfoResponse;
import com.torverex.qmlm.response.FeedListResponse;
import com.torverex.qmlm.response.FeedResponse;
import com.torverex.qmlm.response.GetFeedLeagueResponse;
import com.torverex.qmlm.response.GetFeedListByTopicResponse;
import com.torverex.qmlm.response.PublishFeedResponse;
import com.torverex.qmlm.response.SearchTopicResponse;
import com.torverex.qmlm.response.SuggestFeedListResponse;
import com.torverex.qmlm.utils.LogMgr;
import com.torverex.qmlm.utils.MyPostRequestWithString;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Function : 动态相关数据请求实现
 */
public class FeedRequestImpl implements IRequestFactory.FeedItf {

    /**
     * The log tag is used by every callback and is the only field, so nothing carries over from
     * one request to the next.
     */
    private final String TAG = "FeedRequestImpl";
    //  拉取用户关注动态列表数据
    @Override
    public void getFeed(final HashMap<String, String> map, final OnLoadDataFinished<FeedListResponse> listener) {

        // map.toString() runs before the request is built, so a null map throws here on the
        // caller's thread and no listener method is ever called.
        LogMgr.d(TAG,"map:"+map.toString());
        // This flow is shared by every method below: the constructor takes the endpoint, a success
        // listener fed with the JSON body, an error listener and the form parameters, and nothing
        // is sent until the request is queued at the end.
        MyPostRequestWithString myPostRequestWithString =
                new MyPostRequestWithString("http://api.sportsapp.example/qiumiService/cms/feedApi/feedForFollow", new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        // Everything from reading the code to calling the listener sits in one
                        // try, so any failure inside it becomes a single onError call instead of
                        // escaping Volley's delivery.
                        try {
                            LogMgr.d(TAG,"获取feed响应:"+jsonObject.toString());
                            // getInt throws if the body has no "code" field or the value is not a
                            // number; the catch below then reports onError("").
                            int code = jsonObject.getInt("code");
                            // Only 0 counts as success. For example, a body {"code":1001} reaches
                            // onError("1001"), which lets callers tell server codes apart from the
                            // empty string used for parse and network failures.
                            if (code == 0) {
                                // The whole body, not a nested field, is given to dataParser, so
                                // matching JSON fields to FeedListResponse is left to the parser
                                // and that class.
                                FeedListResponse response = MyApplication.getInstance().dataParser.getData(jsonObject, FeedListResponse.class);
                                // onSucces is called inside the try, so if the listener itself
                                // throws, the catch still runs and the same listener also receives
                                // onError("").
                                listener.onSucces(response);
                            } else {
                                listener.onError(String.valueOf(code));
                            }
                        } catch (Exception e) {
                            // Parse failures and exceptions thrown by onSucces both end up here;
                            // their message is only logged, never passed on.
                            LogMgr.d(TAG,"获取feed响应e:"+e.getMessage());
                            listener.onError("");
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Volley routes transport failures here, such as timeouts, no connection
                        // or a non-2xx HTTP status.
                        LogMgr.d(TAG,"获取feed异常:"+volleyError.getMessage());
                        // This is the same empty string as a parse failure, so the argument alone
                        // cannot tell a broken network from a malformed body.
                        listener.onError("");
                    }
                },map);
        // Queuing through the application singleton is what actually sends the request; the
        // anonymous callbacks keep the listener reachable until Volley delivers a result.
        MyApplication.getInstance().addToRequestQueue(myPostRequestWithString);
    }

    /**
     * Sends the new feed's parameters and, on code 0, returns the body mapped into
     * PublishFeedResponse. The parameters are not logged before sending.
     */
    @Override
    public void creatFeed(final HashMap<String, String> map, final OnLoadDataFinished<PublishFeedResponse> listener) {

        MyPostRequestWithString myPostRequestWithString = new MyPostRequestWithString("http://api.sportsapp.example/qiumiService/cms/feedApi/addFeed",
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        // The result is classified exactly as in getFeed: "0" leads to onSucces,
                        // other codes to their numeric string, and exceptions to the empty string.
                        try {
                            LogMgr.d(TAG,"创建feed arg0:"+jsonObject.toString());
                            int code = jsonObject.getInt("code");
                            if (code == 0) {
                                PublishFeedResponse response = MyApplication.getInstance().dataParser.getData(jsonObject, PublishFeedResponse.class);
                                listener.onSucces(response);
                            } else {
                                listener.onError(String.valueOf(code));
                            }
                        } catch (Exception e) {
                            // Nothing is logged on this path, so a malformed success body shows up
                            // only as onError("").
                            listener.onError("");                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError arg0) {
                // The try around logging and onError means an exception thrown by the listener's
                // onError is caught and dropped here, instead of propagating out of the callback.
                try {
                    LogMgr.e(TAG, "网络异常" + arg0.toString());
                    listener.onError("");                               } catch (Exception e) {
                }
            }
        },map);
        MyApplication.getInstance().addToRequestQueue(myPostRequestWithString);
    }

    /**
     * Same contract as getFeed, against the organisation feed endpoint, with the parameters logged
     * first. As there, a null map throws at the log line.
     */
    @Override
    public void getFeedForOrg(HashMap<String,String> map, final OnLoadDataFinished<FeedListResponse> listener){

        LogMgr.d(TAG, "加入组织的参数：" + map.toString());
        final MyPostRequestWithString myPostRequestWithString =
                new MyPostRequestWithString("http://api.sportsapp.example/qiumiService/cms/feedApi/feedForOrg", new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            LogMgr.d(TAG, "加入组织的feed " + jsonObject.toString());
                            int code = jsonObject.getInt("code");
                            if (code == 0) {
                                FeedListResponse response = MyApplication.getInstance().dataParser.getData(jsonObject, FeedListResponse.class);
                                listener.onSucces(response);
                            } else {
                                listener.onError(String.valueOf(code));
                            }
                        } catch (Exception e) {
                            listener.onError("");                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // onError runs before the log line, so if the listener throws, this
                        // network error is never logged.
                        listener.onError("");
                        LogMgr.d(TAG,"加入组织的feed异常："+volleyError.getMessage());
                    }
                },map);
        MyApplication.getInstance().addToRequestQueue(myPostRequestWithString);
    }

    /**
     * Fetches a single feed and maps code 0 into a FeedResponse rather than a list. The parameters
     * are not logged, and network errors are not logged either.
     */
    @Override
    public void getFeedDetail(HashMap<String, String> map, final OnLoadDataFinished<FeedResponse> listener){

        final MyPostRequestWithString myPostRequestWithString =
                new MyPostRequestWithString("http://api.sportsapp.example/qiumiService/cms/feedApi/feedDetail", new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        // Only the response body is logged for this call; parse failures reach the
                        // listener without a log entry.
                        try {
                            LogMgr.d(TAG,"feed详情："+jsonObject.toString());
                            int code = jsonObject.getInt("code");
                            if (code == 0) {
                                FeedResponse response = MyApplication.getInstance().dataParser.getData(jsonObject, FeedResponse.class);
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
                    public void onErrorResponse(VolleyError volleyError) {

                        // The VolleyError is discarded without logging; the listener sees only the
                        // empty string.
                        listener.onError("");
                    }
                },map);
        MyApplication.getInstance().addToRequestQueue(myPostRequestWithString);
    }

    /**
     * Suggested feeds are mapped into their own SuggestFeedListResponse type. Error reporting
     * follows getFeed: a numeric code string for server rejections, the empty string otherwise.
     */
    @Override
    public void getSuggestFeed(HashMap<String, String> map, final OnLoadDataFinished<SuggestFeedListResponse> listener){
        final MyPostRequestWithString myPostRequestWithString =
                new MyPostRequestWithString("http://api.sportsapp.example/qiumiService/cms/feedApi/feedForSuggest", new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            LogMgr.d(TAG,"推荐feed："+jsonObject.toString());
                            int code = jsonObject.getInt("code");
                            if (code == 0) {
                                SuggestFeedListResponse response = MyApplication.getInstance().dataParser.getData(jsonObject, SuggestFeedListResponse.class);
                                listener.onSucces(response);
                            } else {
                                listener.onError(String.valueOf(code));
                            }
                        } catch (Exception e) {
                            // The parse exception's message is logged, then reduced to
                            // onError("").
                            LogMgr.d(TAG,"推荐feed解析异常"+e.getMessage());
                            listener.onError("");
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                        listener.onError("");
                    }
                },map);
        MyApplication.getInstance().addToRequestQueue(myPostRequestWithString);
    }

    /**
     * Same flow as getFeed against the per-user endpoint, returning a FeedListResponse. Parse and
     * network failures are not logged.
     */
    @Override
    public void getFeedForUser(HashMap<String, String> map, final OnLoadDataFinished<FeedListResponse> listener){
        final MyPostRequestWithString request =
                new MyPostRequestWithString("http://api.sportsapp.example/qiumiService/cms/feedApi/getFeedForUser", new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            LogMgr.d(TAG, "用户的feed ：" + jsonObject.toString());
                            // A missing or non-numeric code throws here and ends in onError("")
                            // via the catch.
                            int code = jsonObject.getInt("code");
                            if (code == 0) {
                                FeedListResponse response = MyApplication.getInstance().dataParser.getData(jsonObject, FeedListResponse.class);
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
                    public void onErrorResponse(VolleyError volleyError) {

                        listener.onError("");
                    }
                },map);
        MyApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * Success carries no parsed body: the listener receives String.valueOf(code), which on this
     * branch is always "0".
     */
    @Override
    public void delFeed(HashMap<String, String> map, final OnLoadDataFinished<String> listener) {
        LogMgr.d(TAG, "删除feed参数：" + map.toString());
        final MyPostRequestWithString myPostRequestWithString =
                new MyPostRequestWithString("http://api.sportsapp.example/qiumiService/cms/feedApi/delFeed", new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            LogMgr.d(TAG, "删除feed响应： " + jsonObject.toString());
                            int code = jsonObject.getInt("code");
                            // Since code is 0 on this branch, onSucces always gets "0". The body's
                            // other fields are ignored.
                            if (code == 0) {
                                LogMgr.d(TAG,"删除feed回调");
                                listener.onSucces(String.valueOf(code));
                            } else {
                                // A rejection passes the numeric code, for example {"code":2}
                                // gives onError("2").
                                listener.onError(String.valueOf(code));
                            }
                        } catch (Exception e) {
                            listener.onError("");
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Transport failures are logged with Volley's message before being reduced
                        // to the empty string.
                        LogMgr.d(TAG,"删除feed异常："+volleyError.getMessage());
                        listener.onError("");
                    }
                },map);
        MyApplication.getInstance().addToRequestQueue(myPostRequestWithString);
    }

    /**
     * Reports success as "0", like delFeed, but a nonzero server code is not passed on. Server
     * rejections, parse errors and network errors all yield onError("").
     */
    @Override
    public void setFeedTop(HashMap<String, String> map, final OnLoadDataFinished<String> listener) {
        LogMgr.d(TAG, "置顶参数：" + map.toString());
        final MyPostRequestWithString myPostRequestWithString =
                new MyPostRequestWithString("http://api.sportsapp.example/qiumiService/cms/feedApi/setFeedTop", new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            LogMgr.d(TAG, "置顶feed响应： " + jsonObject.toString());
                            int code = jsonObject.getInt("code");
                            if (code == 0) {
                                listener.onSucces(String.valueOf(code));
                            } else {
                                // For example, {"code":5} gives onError(""), not onError("5") as
                                // in most other methods here, so callers cannot see why the
                                // request was refused.
                                listener.onError("");
                            }
                        } catch (Exception e) {
                            listener.onError("");
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        LogMgr.d(TAG,"置顶feed异常："+volleyError.getMessage());
                        listener.onError("");
                    }
                },map);
        MyApplication.getInstance().addToRequestQueue(myPostRequestWithString);
    }

    /**
     * Same flow as getFeed against the feedForFansAll endpoint, returning a FeedListResponse. Only
     * the response body is logged, and network errors are not.
     */
    @Override
    public void getAllFeed(HashMap<String, String> map, final OnLoadDataFinished<FeedListResponse> listener){
        final MyPostRequestWithString myPostRequestWithString =
                new MyPostRequestWithString("http://api.sportsapp.example/qiumiService/cms/feedApi/feedForFansAll", new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            LogMgr.d(TAG,"球迷广场的feed ："+jsonObject.toString());
                            int code = jsonObject.getInt("code");
                            if (code == 0) {
                                FeedListResponse response = MyApplication.getInstance().dataParser.getData(jsonObject, FeedListResponse.class);
                                listener.onSucces(response);
                            } else {
                                listener.onError(String.valueOf(code));
                            }
                        } catch (Exception e) {
                            // The parse failure is not logged, so only the earlier body log shows
                            // what arrived.
                            listener.onError("");                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                        listener.onError("");
                    }
                },map);
        MyApplication.getInstance().addToRequestQueue(myPostRequestWithString);
    }

    /**
     * Same flow as getAllFeed against the activity endpoint. This variant logs parse failures as
     * well as network failures before reporting onError("").
     */
    @Override
    public void getActivitiesFeed(HashMap<String, String> map, final OnLoadDataFinished<FeedListResponse> listener) {
        final MyPostRequestWithString myPostRequestWithString =
                new MyPostRequestWithString("http://api.sportsapp.example/qiumiService/cms/feedApi/feedForActivity", new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            LogMgr.d(TAG,"活动的feed ："+jsonObject.toString());
                            int code = jsonObject.getInt("code");
                            if (code == 0) {
                                FeedListResponse response = MyApplication.getInstance().dataParser.getData(jsonObject, FeedListResponse.class);
                                listener.onSucces(response);
                            } else {
                                listener.onError(String.valueOf(code));
                            }
                        } catch (Exception e) {
                            // The exception message is logged here, then reduced to onError("").
                            LogMgr.d(TAG,"活动feed解析异常："+e.getMessage());
                            listener.onError("");                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                        LogMgr.d(TAG, "活动feed异常" + volleyError.getMessage());
                        listener.onError("");
                    }
                },map);
        MyApplication.getInstance().addToRequestQueue(myPostRequestWithString);
    }

    /**
     * Sends the extension-info parameters and maps code 0 into ExtensionInfoResponse. The
     * parameters are not logged; the response body and both kinds of failure are.
     */
    @Override
    public void addFeedExtenInfo(HashMap<String, String> map, final OnLoadDataFinished<ExtensionInfoResponse> listener) {
        final MyPostRequestWithString myPostRequestWithString =
                new MyPostRequestWithString("http://api.sportsapp.example/qiumiService/cms/FeedApi/addFeedExtenInfo", new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            LogMgr.d(TAG, "发布动态关联所需信息 ：" + jsonObject.toString());
                            int code = jsonObject.getInt("code");
                            if (code == 0) {
                                // The whole body is mapped, as in the list methods, so the extra
                                // fields arrive in ExtensionInfoResponse's shape.
                                ExtensionInfoResponse response = MyApplication.getInstance().dataParser.getData(jsonObject, ExtensionInfoResponse.class);
                                listener.onSucces(response);
                            } else {
                                listener.onError(String.valueOf(code));
                            }
                        } catch (Exception e) {
                            LogMgr.d(TAG, "发布动态关联所需信息：" + e.getMessage());
                            listener.onError("");
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                        LogMgr.d(TAG, "发布动态关联所需信息" + volleyError.getMessage());
                        listener.onError("");
                    }
                },map);
        MyApplication.getInstance().addToRequestQueue(myPostRequestWithString);
    }

    /**
     * Logs the search parameters first, so a null map throws before any request exists. Code 0
     * maps to SearchTopicResponse, and failures follow the numeric-or-empty rule of getFeed.
     */
    @Override
    public void searchTopic(HashMap<String, String> map, final OnLoadDataFinished<SearchTopicResponse> listener) {
        LogMgr.d(TAG,"搜索话题："+map.toString());
        final MyPostRequestWithString myPostRequestWithString =
                new MyPostRequestWithString("http://api.sportsapp.example/qiumiService/cms/FeedApi/searchTopic", new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            LogMgr.d(TAG,"搜索话题响应："+jsonObject.toString());
                            int code = jsonObject.getInt("code");
                            if (code == 0) {
                                // The topic list is read from the whole body by dataParser; a
                                // mismatch throws and is caught as onError("").
                                SearchTopicResponse response = MyApplication.getInstance().dataParser.getData(jsonObject, SearchTopicResponse.class);
                                listener.onSucces(response);
                            } else {
                                listener.onError(String.valueOf(code));
                            }
                        } catch (Exception e) {
                            LogMgr.d(TAG,"搜索话题响应e："+e.getMessage());
                            listener.onError("");
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                        LogMgr.d(TAG, "搜索话题异常：" + volleyError.getMessage());
                        listener.onError("");
                    }
                },map);
        MyApplication.getInstance().addToRequestQueue(myPostRequestWithString);
    }

    /**
     * Logs at error level with LogMgr.e throughout, even for parameters and successful bodies.
     * Code 0 maps to GetFeedListByTopicResponse.
     */
    @Override
    public void getFeedByTopic(HashMap<String, String> map, final OnLoadDataFinished<GetFeedListByTopicResponse> listener) {
        LogMgr.e(TAG,"话题动态列表："+map.toString());
        final MyPostRequestWithString myPostRequestWithString =
                new MyPostRequestWithString("http://api.sportsapp.example/qiumiService/cms/feedApi/getFeedByTopic", new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            // The full response is logged at error level here, whatever the code
                            // turns out to be.
                            LogMgr.e(TAG,"话题动态列表响应："+jsonObject.toString());
                            int code = jsonObject.getInt("code");
                            if (code == 0) {
                                GetFeedListByTopicResponse response = MyApplication.getInstance().dataParser.getData(jsonObject, GetFeedListByTopicResponse.class);
                                listener.onSucces(response);
                            } else {
                                listener.onError(String.valueOf(code));
                            }
                        } catch (Exception e) {
                            LogMgr.e(TAG,"话题动态列表响应e："+e.getMessage());
                            listener.onError("");
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                        LogMgr.e(TAG, "话题动态列表异常：" + volleyError.getMessage());
                        listener.onError("");
                    }
                },map);
        MyApplication.getInstance().addToRequestQueue(myPostRequestWithString);
    }

    /**
     * Uses the same error-level logging as getFeedByTopic. Code 0 maps to GetFeedLeagueResponse,
     * and other outcomes follow getFeed's numeric-or-empty rule.
     */
    @Override
    public void getLeagueFeed(HashMap<String, String> map, final OnLoadDataFinished<GetFeedLeagueResponse> listener) {
        LogMgr.e(TAG,"联赛的feed参数 ："+map.toString());
        final MyPostRequestWithString myPostRequestWithString =
                new MyPostRequestWithString("http://api.sportsapp.example/qiumiService/cms/FeedApi/getLeagueFeed", new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            LogMgr.e(TAG,"联赛的feed ："+jsonObject.toString());
                            int code = jsonObject.getInt("code");
                            if (code == 0) {
                                // dataParser maps the full body into the league response; if
                                // mapping throws, the catch logs it and sends onError("").
                                GetFeedLeagueResponse response = MyApplication.getInstance().dataParser.getData(jsonObject, GetFeedLeagueResponse.class);
                                listener.onSucces(response);
                            } else {
                                listener.onError(String.valueOf(code));
                            }
                        } catch (Exception e) {
                            LogMgr.e(TAG,"联赛的feed解析异常："+e.getMessage());
                            listener.onError("");
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                        LogMgr.e(TAG, "联赛的feed异常" + volleyError.getMessage());
                        listener.onError("");
                    }
                },map);
        MyApplication.getInstance().addToRequestQueue(myPostRequestWithString);
    }

    /**
     * Success gives "0" like delFeed, but a nonzero code passes the server's "message" text to
     * onError instead of the code.
     */
    @Override
    public void setEssence(HashMap<String, String> map, final OnLoadDataFinished<String> listener) {
        LogMgr.d(TAG,"加精响应参数map："+map.toString());
        final MyPostRequestWithString myPostRequestWithString =
                new MyPostRequestWithString("http://api.sportsapp.example/qiumiService/cms/feedApi/setEssence", new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            LogMgr.d(TAG,"加精响应："+jsonObject.toString());
                            int code = jsonObject.getInt("code");
                            if (code == 0) {
                                listener.onSucces(String.valueOf(code));
                            } else {
                                // getString throws if "message" is absent. The catch then turns
                                // that into onError(""), so a body {"code":3} with no message
                                // looks the same to the caller as a parse failure.
                                listener.onError(jsonObject.getString("message"));
                            }
                        } catch (Exception e) {
                            LogMgr.d(TAG,"加精响应e："+e.getMessage());
                            listener.onError("");
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Network failures are logged and reduced to the empty string, like the
                        // other methods.
                        LogMgr.d(TAG,"加精响应异常："+volleyError.getMessage());
                        listener.onError("");
                    }
                },map);
        // Queuing sends the request; the listener receives exactly one of onSucces or onError,
        // unless onSucces itself throws.
        MyApplication.getInstance().addToRequestQueue(myPostRequestWithString);
    }
}
