/*
 * Sends twelve order and payment requests to the server, each in the same way. A method logs the
 * caller's parameter map, wraps it in a POST request with a response listener and an error
 * listener, and puts it on the application-wide request queue. When the reply arrives, the
 * listener reads the integer "code". A zero code is parsed into the method's response class and
 * passed to onSucces; any other code, a parse failure or a network error goes to onError. The
 * class keeps no state between calls, so calls may be made in any order.
 */
package com.torverex.qmlm.modelimf;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.torverex.qmlm.common.MyApplication;
import com.torverex.qmlm.itf.IRequestFactory;
import com.torverex.qmlm.itf.OnLoadDataFinished;
import com.torverex.qmlm.model.CreateMemOrderResponse;
import com.torverex.qmlm.model.CreateOrderResponse;
import com.torverex.qmlm.model.NotifyUrlResponse;
import com.torverex.qmlm.model.OrderDetailResponse;
import com.torverex.qmlm.model.OrderListResponse;
import com.torverex.qmlm.utils.LogMgr;
import com.torverex.qmlm.utils.MyPostRequestWithString;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 订单
 */
public class OrderImpl implements IRequestFactory.OrderItf {
	
	/**
	 * Log tag used by the debug output of every request in this class.
	 */
	private String TAG = "yufs:OrderImpl";
	
	/**
	 * Holds no per-request state: each call builds its own request and listeners, so one instance
	 * can serve many calls.
	 */
	public OrderImpl() {
		
	}

	/**
	 * 创建订单
	 */
	@Override
	public void createOrder(HashMap<String, String> param, final OnLoadDataFinished<CreateOrderResponse> itf) {		
		// param must not be null, since its toString is called here before anything is sent.
		LogMgr.d(TAG,  "创建订单参数： "+param.toString());
		
		// The caller's map becomes the request's parameters; the listeners below run later, after
		// this method has already returned.
		MyPostRequestWithString request = new MyPostRequestWithString("http://api.fanclub.example/service/order/orderApi/createOrder", new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject arg0) {
				try {
					LogMgr.d(TAG,  "创建订单返回结果： "+arg0.toString());
					
					// getInt throws if "code" is missing or not numeric; the catch below then
					// reports err.toString() through onError.
					int code = arg0.getInt("code");
					if (code == 0) {						
						// Only a zero code reaches the parser, which receives the whole JSON
						// object and the target class.
						CreateOrderResponse data = MyApplication.getInstance().dataParser.getData(arg0, CreateOrderResponse.class);
						itf.onSucces(data);
					}
					else if (code == 2) {//code=2 时返回服务器给出的消息
						// If the reply has code 2 but no "message" key, getString throws and the
						// catch reports the exception text instead.
						String message = arg0.getString("message");
						itf.onError(message);
					}
					else {
						// Any other code is passed on as its decimal text, e.g. code 5 becomes
						// onError("5").
						itf.onError(String.valueOf(code));
					}
				} catch (Exception err) {
					itf.onError(err.toString());
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				// Connection, timeout and HTTP status failures arrive here, and the VolleyError's
				// own text is forwarded.
				itf.onError(arg0.toString());
			}
		}, param);
    	// Queuing starts the network call; the result reaches the caller only through itf, never
    	// as a return value.
    	MyApplication.getInstance().addToRequestQueue(request);
	}

	/**
	 * 	查看订单详情
	 */
	@Override
	public void orderDetail(HashMap<String, String> param, final OnLoadDataFinished<OrderDetailResponse> itf) {		
		LogMgr.d(TAG,  "查看订单详情： "+param.toString());
		
		MyPostRequestWithString request = new MyPostRequestWithString("http://api.fanclub.example/service/order/orderApi/orderDetail", new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject arg0) {
				try {
					LogMgr.d(TAG,  "查看订单详情结果： "+arg0.toString());
					
					// Same code check as createOrder, but with no code 2 branch, so a server
					// message is never forwarded.
					int code = arg0.getInt("code");
					if (code == 0) {
						OrderDetailResponse data = MyApplication.getInstance().dataParser.getData(arg0, OrderDetailResponse.class);
						itf.onSucces(data);
					}
					else {
						itf.onError(String.valueOf(code));
					}
				} catch (Exception err) {
					// Parse failures here forward no exception detail, unlike createOrder.
					itf.onError("");
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				// Network failures likewise forward no VolleyError detail.
				itf.onError("");
			}
		}, param);
    	MyApplication.getInstance().addToRequestQueue(request);
	}

	/**
	 * 	取消订单
	 */
	@Override
	public void cancelOrder(HashMap<String, String> param, final OnLoadDataFinished<String> itf) {		
		LogMgr.d(TAG,  "取消订单： "+param.toString());
		
		MyPostRequestWithString request = new MyPostRequestWithString("http://api.fanclub.example/service/order/orderApi/cancelOrder", new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject arg0) {
				try {
					LogMgr.d(TAG,  "取消订单返回结果： "+arg0.toString());
					
					// Only the code is read; the reply carries no body that is parsed into a
					// response object.
					int code = arg0.getInt("code");
					
					if (code == 0) {
						// Success delivers String.valueOf(0), so onSucces always receives "0".
						itf.onSucces(String.valueOf(code));
					}
					else {
						itf.onError(String.valueOf(code));
					}
				} catch (Exception err) {
					itf.onError("");
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				itf.onError("");
			}
		}, param);
    	MyApplication.getInstance().addToRequestQueue(request);
	}

	/**
	 * 	获取支付回调地址
	 */
	@Override
	public void getNotifyUrl(HashMap<String, String> param, final OnLoadDataFinished<NotifyUrlResponse> itf) {		
		LogMgr.d(TAG,  "获取支付回调地址： "+param.toString());
		
		// Posts to the pay API rather than the order API; handling matches orderDetail.
		MyPostRequestWithString request = new MyPostRequestWithString("http://api.fanclub.example/service/pay/payApi/getNotifyUrl", new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject arg0) {
				try {
					LogMgr.d(TAG,  "获取支付回调地址： "+arg0.toString());
					
					int code = arg0.getInt("code");
					if (code == 0) {
						// A zero code yields NotifyUrlResponse, parsed from the whole reply.
						NotifyUrlResponse data = MyApplication.getInstance().dataParser.getData(arg0, NotifyUrlResponse.class);
						itf.onSucces(data);
					}
					else {
						itf.onError(String.valueOf(code));
					}
				} catch (Exception err) {
					itf.onError("");
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				itf.onError("");
			}
		}, param);
    	MyApplication.getInstance().addToRequestQueue(request);
	}

	/**
	 * 	获取订单列表
	 */
	@Override
	public void getOrderList(HashMap<String, String> param, final OnLoadDataFinished<OrderListResponse> itf) {		
		LogMgr.d(TAG,  "获取订单列表： "+param.toString());
		
		MyPostRequestWithString request = new MyPostRequestWithString("http://api.fanclub.example/service/order/orderApi/getOrderList", new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject arg0) {
				try {
					LogMgr.d(TAG,  "获取订单列表结果： "+arg0.toString());
					
					// Unlike orderDetail, both parse and network failures here forward their
					// exception text, but code 2 has no message branch.
					int code = arg0.getInt("code");
					if (code == 0) {
						OrderListResponse data = MyApplication.getInstance().dataParser.getData(arg0, OrderListResponse.class);
						itf.onSucces(data);
					}
					else {
						itf.onError(String.valueOf(code));
					}
				} catch (Exception err) {
					// A reply without "code", or one the parser rejects, ends here with the
					// exception's text.
					itf.onError(err.toString());
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				itf.onError(arg0.toString());
			}
		}, param);
    	MyApplication.getInstance().addToRequestQueue(request);
	}
	
	
	/**
	 * 	获取支付回调地址 (购买会员)
	 */
	@Override
	public void getMemNotifyUrl(HashMap<String, String> param, final OnLoadDataFinished<NotifyUrlResponse> itf) {		
		LogMgr.d(TAG,  "获取支付回调地址： "+param.toString());
		
		// Same handling as getNotifyUrl, against the member payment endpoint.
		MyPostRequestWithString request = new MyPostRequestWithString("http://api.fanclub.example/service/pay/payApi/getMemberPayNotifyUrl", new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject arg0) {
				try {
					LogMgr.d(TAG,  "获取支付回调地址： "+arg0.toString());
					
					int code = arg0.getInt("code");
					if (code == 0) {
						NotifyUrlResponse data = MyApplication.getInstance().dataParser.getData(arg0, NotifyUrlResponse.class);
						itf.onSucces(data);
					}
					else {
						itf.onError(String.valueOf(code));
					}
				} catch (Exception err) {
					itf.onError("");
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				itf.onError("");
			}
		}, param);
    	MyApplication.getInstance().addToRequestQueue(request);
	}

	/**
	 * 	创建会员订单
	 */
	@Override
	public void createMemberOrder(HashMap<String, String> param, final OnLoadDataFinished<CreateMemOrderResponse> itf) {		
		LogMgr.d(TAG,  "创建会员订单参数： "+param.toString());
		
		// A zero code yields CreateMemOrderResponse; code 2 gets no server message here, unlike
		// createOrder.
		MyPostRequestWithString request = new MyPostRequestWithString("http://api.fanclub.example/service/order/OrderApi/CreateMemberOrder", new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject arg0) {
				try {
					LogMgr.d(TAG,  "创建会员订单结果： "+arg0.toString());
					
					int code = arg0.getInt("code");
					if (code == 0) {
						CreateMemOrderResponse data = MyApplication.getInstance().dataParser.getData(arg0, CreateMemOrderResponse.class);
						itf.onSucces(data);
					}
					else {
						itf.onError(String.valueOf(code));
					}
				} catch (Exception err) {
					// Any exception, including one from the parser, reaches the caller without its
					// text.
					itf.onError("");
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				itf.onError("");
			}
		}, param);
    	MyApplication.getInstance().addToRequestQueue(request);
	}
	
	/**
	 * 创建临时订单
	 */
	@Override
	public void createOrderTemp(HashMap<String, String> param, final OnLoadDataFinished<CreateOrderResponse> itf) {		
		LogMgr.d(TAG,  "创建订单参数： "+param.toString());
		
		// Same parameters, result type and code 2 message branch as createOrder, posted to the
		// temporary-order endpoint.
		MyPostRequestWithString request = new MyPostRequestWithString("http://api.fanclub.example/service/order/orderApi/CreateOrderTemp", new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject arg0) {
				try {
					LogMgr.d(TAG,  "创建订单返回结果： "+arg0.toString());
					
					int code = arg0.getInt("code");
					if (code == 0) {						
						CreateOrderResponse data = MyApplication.getInstance().dataParser.getData(arg0, CreateOrderResponse.class);
						itf.onSucces(data);
					}
					else if (code == 2) {//code=2 时返回服务器给出的消息
						String message = arg0.getString("message");
						itf.onError(message);
					}
					else {
						itf.onError(String.valueOf(code));
					}
				} catch (Exception err) {
					// Exception text is forwarded here, as in createOrder.
					itf.onError(err.toString());
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				itf.onError(arg0.toString());
			}
		}, param);
    	MyApplication.getInstance().addToRequestQueue(request);
	}
	
	/**
	 * 	 获取支付回调地址 (新活动)
	 */
	@Override
	public void getNewActivityPayNotifyUrl(HashMap<String, String> param, final OnLoadDataFinished<NotifyUrlResponse> itf) {		
		LogMgr.d(TAG,  "获取支付回调地址： "+param.toString());
		
		// Same handling as getNotifyUrl, against the new-activity payment endpoint.
		MyPostRequestWithString request = new MyPostRequestWithString("http://api.fanclub.example/service/pay/payApi/getNewActivityPayNotifyUrl", new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject arg0) {
				try {
					LogMgr.d(TAG,  "获取支付回调地址： "+arg0.toString());
					
					int code = arg0.getInt("code");
					if (code == 0) {
						NotifyUrlResponse data = MyApplication.getInstance().dataParser.getData(arg0, NotifyUrlResponse.class);
						itf.onSucces(data);
					}
					else {
						itf.onError(String.valueOf(code));
					}
				} catch (Exception err) {
					itf.onError("");
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				itf.onError("");
			}
		}, param);
    	MyApplication.getInstance().addToRequestQueue(request);
	}
	
	
	/**
	 * 新活动查看订单详情
	 */
	@Override
	public void getNewActivityOrderDetail(HashMap<String, String> param, final OnLoadDataFinished<OrderDetailResponse> itf) {		
		LogMgr.d(TAG,  "查看订单详情： "+param.toString());
		
		// Same handling as orderDetail, against the new-activity order detail endpoint.
		MyPostRequestWithString request = new MyPostRequestWithString("http://api.fanclub.example/service/order/orderApi/NewActivityOrderDetail", new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject arg0) {
				try {
					LogMgr.d(TAG,  "查看订单详情结果： "+arg0.toString());
					
					int code = arg0.getInt("code");
					if (code == 0) {
						OrderDetailResponse data = MyApplication.getInstance().dataParser.getData(arg0, OrderDetailResponse.class);
						itf.onSucces(data);
					}
					else {
						itf.onError(String.valueOf(code));
					}
				} catch (Exception err) {
					itf.onError("");
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				itf.onError("");
			}
		}, param);
    	MyApplication.getInstance().addToRequestQueue(request);
	}
	
	
	/**
	 * 新活动取消订单
	 */
	@Override
	public void cancelOrderForNewActivity(HashMap<String, String> param, final OnLoadDataFinished<String> itf) {		
		LogMgr.d(TAG,  "取消订单： "+param.toString());
		
		// Same handling as cancelOrder, against the new-activity cancel endpoint.
		MyPostRequestWithString request = new MyPostRequestWithString("http://api.fanclub.example/service/order/orderApi/CancelOrderForNewActivity", new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject arg0) {
				try {
					LogMgr.d(TAG,  "取消订单返回结果： "+arg0.toString());
					
					int code = arg0.getInt("code");					
					if (code == 0) {
						// As in cancelOrder, success always delivers "0".
						itf.onSucces(String.valueOf(code));
					}
					else {
						itf.onError(String.valueOf(code));
					}
				} catch (Exception err) {
					itf.onError("");
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				itf.onError("");
			}
		}, param);
    	MyApplication.getInstance().addToRequestQueue(request);
	}
	
	/**
	 * 	获取新活动订单列表
	 */
	@Override
	public void getOrderListForNewActivity(HashMap<String, String> param, final OnLoadDataFinished<OrderListResponse> itf) {		
		LogMgr.d(TAG,  "获取订单列表： "+param.toString());
		
		// Same handling as getOrderList, including forwarding exception text on failure.
		MyPostRequestWithString request = new MyPostRequestWithString("http://api.fanclub.example/service/order/orderApi/GetOrderListForNewActivity", new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject arg0) {
				try {
					LogMgr.d(TAG,  "获取订单列表结果： "+arg0.toString());
					
					int code = arg0.getInt("code");
					if (code == 0) {
						OrderListResponse data = MyApplication.getInstance().dataParser.getData(arg0, OrderListResponse.class);
						itf.onSucces(data);
					}
					else {
						itf.onError(String.valueOf(code));
					}
				} catch (Exception err) {
					itf.onError(err.toString());
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				itf.onError(arg0.toString());
			}
		}, param);
    	MyApplication.getInstance().addToRequestQueue(request);
	}
	
}
