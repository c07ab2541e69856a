/*
 * Shows a created sign-up order and pays for it or cancels it. Loading is chained: getNotifyUrl
 * stores both notify URLs, then calls getOrderDetail, whose result is posted to mHandler so
 * fillView fills the views and stores order_id, order_price and order_des. Submit wraps those
 * fields and the chosen method's URL in a PayInfo. The payByZfb path reports back as mHandler
 * message 20, and the payByWx path as a PayEvent delivered through EventBus. A failure at either
 * load step disables submit, because the payment fields would stay unset.
 */
package com.torverex.qmlm.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.torverex.qmlm.BaseActivity;
import com.torverex.qmlm.R;
import com.torverex.qmlm.base.BaseParams;
import com.torverex.qmlm.event.PayEvent;
import com.torverex.qmlm.itf.OnLoadDataFinished;
import com.torverex.qmlm.model.CreateOrderEntity;
import com.torverex.qmlm.model.NotifyUrlResponse;
import com.torverex.qmlm.model.OrderDetailEntity;
import com.torverex.qmlm.model.OrderDetailResponse;
import com.torverex.qmlm.model.PayInfo;
import com.torverex.qmlm.model.SkuInfo;
import com.torverex.qmlm.modelimf.OrderImpl;
import com.torverex.qmlm.pay.PayResult;
import com.torverex.qmlm.utils.CommonMethods;
import com.torverex.qmlm.utils.PayUtils;
import com.torverex.qmlm.utils.TimeUtil;
import com.torverex.qmlm.utils.ToastMgr;
import com.torverex.qmlm.utils.WaitDialog;
import com.torverex.qmlm.widget.Tip;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SignUpPayActivity extends BaseActivity implements View.OnClickListener{

    private CreateOrderEntity entity;
    private OrderImpl orderImpl;
    /**
     * Defaults to false, so submit uses the payByZfb path until rl_wechat is tapped.
     */
    private boolean isWheChat;
    Tip tip;
    private ImageView iv_pay_alipay;
    private ImageView iv_pay_wechat;
    private RelativeLayout rl_alipay;
    private RelativeLayout rl_wechat;
    private Button btn_cancel_order;
    private Button btn_submit_order;
    private Context mContext;
    /**
     * Message code for a loaded order detail. mHandler also handles 0, which cancels the order,
     * and 20, the payByZfb result.
     */
    static protected final int GET_ORDER_DETAIL_SUCCESS = 2;
    protected static final String TAG="yfus:SignUpPayActivity";
    private TextView tv_name;
    private TextView tv_time;
    private TextView tv_address;
    private TextView tv_price_one;
    private TextView tv_price_total;
    private TextView tv_number;
    private TextView tv_order_id;
    private TextView tv_create_time;
    private String mName;
    private String mAddress;
    private String mTime;
    private OrderDetailEntity mOrderDetail;
    private String order_price;
    private String order_id;
    private String order_des;
    private String ali_notify_url;
    private String whechat_notify_url;
    private String link_id;
    /**
     * Selects the link_id source in getOrderDetail and cancelOrder. "3" reads it from entity and
     * "4" from the link_id extra; any other value sends no link_id.
     */
    private String openType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup_pay);
        // Registration lets onEventMainThread receive PayEvent. It is paired with unregister in
        // onDestroy.
        EventBus.getDefault().register(this);
        mContext=this;
        initUI();
        initData();
        setListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("支付订单"); // 统计页面
        MobclickAgent.onResume(this); // 统计时长
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("支付订单"); // 保证 onPageEnd 在onPause 之前调用,因为 onPause 中会保存信息
        MobclickAgent.onPause(this);
    }


    private void initUI() {

       //选择支付方式图标
        iv_pay_alipay = (ImageView) findViewById(R.id.iv_pay_alipay);
        iv_pay_wechat = (ImageView) findViewById(R.id.iv_pay_wechat);
       //选择支付方式
        rl_alipay = (RelativeLayout) findViewById(R.id.rl_alipay);
        rl_wechat = (RelativeLayout) findViewById(R.id.rl_wechat);

        btn_cancel_order = (Button) findViewById(R.id.btn_cancel_order);
        btn_submit_order = (Button) findViewById(R.id.btn_submit_order);

        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_address = (TextView) findViewById(R.id.tv_address);

        tv_price_one = (TextView) findViewById(R.id.tv_price_one);
        tv_price_total = (TextView) findViewById(R.id.tv_price_total);
        tv_number = (TextView) findViewById(R.id.tv_number);
        tv_order_id = (TextView) findViewById(R.id.tv_order_id);
        tv_create_time = (TextView) findViewById(R.id.tv_create_time);
    }

    private void setListener() {
        btn_submit_order.setOnClickListener(this);
        btn_cancel_order.setOnClickListener(this);
        rl_alipay.setOnClickListener(this);
        rl_wechat.setOnClickListener(this);
    }

    private void initData() {
        openType =getIntent().getStringExtra("open_type");
        mName=getIntent().getStringExtra("mName");
        mAddress=getIntent().getStringExtra("mAddress");
        mTime=getIntent().getStringExtra("mTime");

        orderImpl=new OrderImpl();
        // entity is set only when the extra exists. With open_type "3" it must be present, since
        // getOrderDetail and cancelOrder call entity.getLink_id().
        if (getIntent().hasExtra("createOrderEntity")) {
            entity = (CreateOrderEntity) getIntent().getSerializableExtra("createOrderEntity");
        }

        link_id = getIntent().getStringExtra("link_id");

        tv_name.setText(mName);
        tv_address.setText(mAddress);
        tv_time.setText(mTime);

        // 获取ali_notify_url
        getNotifyUrl();
    }
    /**
     * Shows the wait dialog and fetches both payment notify URLs. The dialog stays up through
     * getOrderDetail and is hidden only when the detail arrives or either request fails.
     */
    private void getNotifyUrl() {
        HashMap<String, String> map = BaseParams.instance.getParams();
        showWaitDialog();
        orderImpl.getNotifyUrl(map, new OnLoadDataFinished<NotifyUrlResponse>() {
            @Override
            public void onSucces(NotifyUrlResponse t) {
                ali_notify_url = t.getData().getAliNotifyUrl();
                Log.e(TAG,"支付回调地址----=" + ali_notify_url);
                whechat_notify_url = t.getData().getWxNotifyUrl();
                // Chaining here guarantees both URLs are stored before the order detail loads and
                // submit becomes meaningful.
                getOrderDetail();
            }

            @Override
            public void onError(String e) {
                WaitDialog.hide(dialog);
                ToastMgr.showShort(mContext, "订单信息获取失败");
                // Blocks payment, since order_id, order_price and the URLs may still be null.
                btn_submit_order.setEnabled(false);
            }
        });
    }
    /**
     * The Handler is created along with the activity on the main thread, so it is bound to the
     * main Looper. Posting to it lets view updates run there whatever thread the OrderImpl
     * callbacks use.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_ORDER_DETAIL_SUCCESS:
                    OrderDetailResponse orderDetailRes = (OrderDetailResponse) msg.obj;
                    OrderDetailEntity data = orderDetailRes.getData();
                    mOrderDetail = data;
                    WaitDialog.hide(dialog);
                    fillView(data);
                    break;
                // The Tip built in onClick receives this Handler, and a message with what 0 runs
                // cancelOrder.
                case 0:
                    cancelOrder();
                    break;
                /**支付宝支付结果**/
                case 20:
                    // The string passed by payByZfb is parsed into a PayResult, and only its
                    // status is checked.
                    PayResult result = new PayResult((String) msg.obj);
                    result.getResult();
                    String resultStatus = result.getResultStatus();
                    // "9000" shows success and closes the screen. "8000" shows a pending notice
                    // and stays open. Any other status shows failure, and the submit button
                    // remains usable.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(mContext, "支付成功", Toast.LENGTH_SHORT).show();
                        finish();
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        Toast.makeText(mContext, "支付结果确认中", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mContext, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;

            }
        }
    };
    /**
     * Requests the order detail with order_type "2" and link_id chosen by openType. The response
     * goes to mHandler instead of touching views in the callback.
     */
    protected void getOrderDetail() {
        HashMap<String, String> map = BaseParams.instance.getParams();
        if ("3".equals(openType)) {
            map.put("link_id",entity.getLink_id());
        }
        if ("4".equals(openType)) {
            map.put("link_id", link_id);
        }
        map.put("order_type", "2");
        orderImpl.orderDetail(map, new OnLoadDataFinished<OrderDetailResponse>() {
            @Override
            public void onSucces(OrderDetailResponse t) {
                Log.d(TAG, "订单详情获取成功");
                // Message.obtain takes a message from the shared pool instead of allocating one.
                Message message = Message.obtain();
                message.what = GET_ORDER_DETAIL_SUCCESS;
                message.obj = t;
                mHandler.sendMessage(message);

            }

            @Override
            public void onError(String e) {
                Log.d(TAG, "订单详情获取失败" + e.toString());
                WaitDialog.hide(dialog);
                ToastMgr.showShort(mContext, "订单信息获取失败");
                btn_submit_order.setEnabled(false);
            }
        });
    }

    /**
     * Sends the same link_id and order_type as getOrderDetail. The screen closes whether the
     * cancel succeeds or fails; only the toast differs.
     */
    protected void cancelOrder() {
        HashMap<String, String> map = BaseParams.instance.getParams();
        if ("3".equals(openType)) {
            map.put("link_id",entity.getLink_id());
        }
        if ("4".equals(openType)) {
            map.put("link_id", link_id);
        }
        map.put("order_type", 2 + "");
        showWaitDialog();
        orderImpl.cancelOrder(map, new OnLoadDataFinished<String>() {
            @Override
            public void onSucces(String t) {
                ToastMgr.showShort(mContext, "取消订单成功");
                WaitDialog.hide(dialog);
                finish();
            }

            @Override
            public void onError(String e) {
                ToastMgr.showShort(mContext, "取消订单失败");
                WaitDialog.hide(dialog);
                finish();
            }
        });
    }
    /**
     * Only the first sku_info entry is shown, so the array must hold at least one entry.
     * create_time is read as seconds and multiplied by 1000 for TimeUtil; for example, 60 becomes
     * 60000 milliseconds.
     */
    protected void fillView(OrderDetailEntity data) {
        Log.e(TAG,"报名支付订单详情==" + data.toString());
        String sku_info = data.getSku_info();
        JSON.parseArray(sku_info);
        List<SkuInfo> list = new ArrayList<SkuInfo>(JSONArray.parseArray(sku_info, SkuInfo.class));
        SkuInfo bean = list.get(0);
        tv_price_one.setText("¥"+bean.getSku_price());
        tv_number.setText("x"+bean.getSku_num());
        order_price = data.getOrder_price();
        tv_price_total.setText("¥"+order_price);
        order_id = data.getOrder_no();
        tv_order_id.setText(order_id);
        order_des = data.getOrder_name();
        Long creteTime = Long.parseLong(data.getCreate_time());
        tv_create_time.setText(TimeUtil.getTimeWithNoSimble222(creteTime *1000));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit_order:
                // The payByWx path disables submit to prevent paying twice. onEventMainThread
                // re-enables it when a PayEvent reports failure.
                if (isWheChat) {
                    PayInfo order = new PayInfo(order_id, order_price, order_des, whechat_notify_url);
                    PayUtils.getInstance().payByWx(order);
                    //设置不可编辑，防止重复支付
                    btn_submit_order.setEnabled(false);
                } else {
                    PayInfo payInfo = new PayInfo(order_id, order_price, order_des, ali_notify_url);
                    PayUtils.getInstance().payByZfb(this, mHandler,payInfo);
                }
                break;

            case R.id.rl_alipay:
                isWheChat = false;
                iv_pay_alipay.setImageResource(R.drawable.pay_xuanzhong);
                iv_pay_wechat.setImageResource(R.drawable.pay_weuxuanzhong);
                break;
            case R.id.rl_wechat:
                isWheChat = true;
                iv_pay_alipay.setImageResource(R.drawable.pay_weuxuanzhong);
                iv_pay_wechat.setImageResource(R.drawable.pay_xuanzhong);
                break;
            case R.id.btn_cancel_order:
                // The confirmation Tip is created and added to the top of the window only once,
                // then reused on later taps.
                if (tip == null) {
                    tip = new Tip(this, mHandler);
                    tip.setContent("确定取消订单？");
                    CommonMethods.addViewInWindowTop(this, tip);
                }
                tip.show();

            default:
                break;
        }

    }


    /**微信支付,eventBus接受支付结果**/
    public void onEventMainThread(PayEvent payEvent){
      // Code 0 closes the screen. Any other code shows a toast and re-enables submit so the user
      // can pay again.
      int code=   payEvent.pay_result;
        if(code==0){
            finish();
        }else{
            ToastMgr.showShort(mContext, "支付失败,请重新支付");
            btn_submit_order.setEnabled(true);
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops EventBus from delivering PayEvent to this destroyed activity.
        EventBus.getDefault().unregister(this);
    }
}
