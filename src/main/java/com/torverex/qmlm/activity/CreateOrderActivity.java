/*
 * Builds and submits an order from one of two entry modes chosen by the "open_type" intent extra.
 * Mode "1" reads a GroupBuyEntity and mode "4" reads an ActivityEntity plus address, time and name
 * extras. initData lists the entity's SKUs through a GoodsNumberAdapter, which is handed tv_total.
 * onSubmitOrder later reads the adapter's SKU list and the total text in tv_total, checks
 * recipient fields when delivery is required, and passes the SKU array and express object to
 * submit. submit chooses the create call and order_type from openType again; on success it opens
 * OrderPayActivity and finishes. The city picker only fills fields that reach the server inside
 * express_info.
 */
package com.torverex.qmlm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torverex.qmlm.BaseActivity;
import com.torverex.qmlm.R;
import com.torverex.qmlm.adapter.GoodsNumberAdapter;
import com.torverex.qmlm.base.BaseParams;
import com.torverex.qmlm.common.MyApplication;
import com.torverex.qmlm.itf.OnLoadDataFinished;
import com.torverex.qmlm.model.ActivityEntity;
import com.torverex.qmlm.model.CityEntity;
import com.torverex.qmlm.model.CreateOrderEntity;
import com.torverex.qmlm.model.CreateOrderResponse;
import com.torverex.qmlm.model.GroupBuyEntity;
import com.torverex.qmlm.model.SkuInfo;
import com.torverex.qmlm.modelimf.OrderImpl;
import com.torverex.qmlm.utils.ToastMgr;
import com.torverex.qmlm.widget.MyEditText;
import com.torverex.qmlm.widget.MyListView;
import com.torverex.qmlm.widget.wheel.ChangeAddressDialog2;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.utils.Log;

import java.util.HashMap;
import java.util.List;

/**
 *
 * @Description 提交订单
 */
public class CreateOrderActivity extends BaseActivity {
    private Context mContext;
    private String TAG = "devlog:CreateOrderActivity";
    private MyListView lv_order; //购买列表
    private TextView tv_name;   //名称
    private TextView tv_total;  //合计
    private MyEditText et_nick_name; //昵称
    private MyEditText et_phones; //联系电话
    private TextView tv_city;  //城市
    private EditText et_detial_address;  //详细地址
    private LinearLayout ll_need_address;  //是否需要地址
    /**
     * Delivery flag copied from the entity, and its meaning depends on openType. For "1" the value
     * "0" means an address is needed, while for "4" the value "1" does. It stays null when no
     * entity arrived.
     */
    private String need_express_info;
    private List<SkuInfo> newData;
    GoodsNumberAdapter adapter;
    /**
     * getStringExtra returns null when the extra is absent. In that case neither branch of
     * initData or submit runs and no adapter is created.
     */
    private String openType = "";
    private GroupBuyEntity entity;

    /**
     * These four fields start empty and are set only by the city dialog callback. Only the two
     * names are put into express_info.
     */
    private String provinceName = "";
    private String cityName = "";
    private String provineCode = "";
    private String cityCode = "";
    private String detail_address;
    /**
     * Total text with the "¥" sign removed. submit sends it unchanged as order_price.
     */
    private String strTotal;
    private OrderImpl impl;
    /**
     * Sum of sku_num over the SKUs that are submitted. It is reset on every submit attempt.
     */
    private int totalNumber;
    private ActivityEntity activityEntity;
    private TextView tv_activities_address;
    private TextView tv_activities_time;
    private LinearLayout ll_activities_info;
    private String mAddress;
    private String mTime;
    private String mName;
    ChangeAddressDialog2 mChangeAddressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_order);
        mContext = this;
        // initUI must run before initData, because initData writes into the views it looks up.
        initUI();
        initData();
        setListener();
    }

    private void setListener() {

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Page tracking that is paired with onPageEnd and onPause in onPause.
        MobclickAgent.onPageStart("下订单");
        MobclickAgent.onResume(this);
    }

    private void initUI() {
        lv_order = (MyListView) findViewById(R.id.lv_order);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_total = (TextView) findViewById(R.id.tv_total);
        et_nick_name = (MyEditText) findViewById(R.id.et_nick_name);
        et_phones = (MyEditText) findViewById(R.id.et_phone);
        tv_city = (TextView) findViewById(R.id.tv_city);
        et_detial_address = (EditText) findViewById(R.id.et_detial_address);
        ll_need_address = (LinearLayout) findViewById(R.id.ll_need_address);
        ll_activities_info = (LinearLayout) findViewById(R.id.ll_activities_info);
        tv_activities_address = (TextView) findViewById(R.id.tv_activities_address);
        tv_activities_time = (TextView) findViewById(R.id.tv_activities_time);
    }

    private void initData() {
        impl = new OrderImpl();
        openType = getIntent().getStringExtra("open_type");
        // Only "1" and "4" are handled. Any other mode leaves the form empty, with no adapter.
        if ("1".equals(openType)) {
            //来自购买群活动
            entity = (GroupBuyEntity) getIntent().getSerializableExtra("buy_entity");
            if (entity != null) {
                need_express_info = entity.getNeed_express_info();
                // For group buys "0" shows the address block and "1" hides it. Any other value
                // keeps the layout's own visibility.
                if ("0".equals(need_express_info)) {
                    //需要收货地址
                    ll_need_address.setVisibility(View.VISIBLE);
                } else if ("1".equals(need_express_info)) {
                    ll_need_address.setVisibility(View.GONE);
                }
                tv_name.setText(entity.getGroup_buy_name());
                List<SkuInfo> sku_info = entity.getSku_info();
                adapter = new GoodsNumberAdapter(mContext, sku_info, tv_total);
                lv_order.setAdapter(adapter);
            }
        } else if ("4".equals(openType)) {
            //来自工委活动
            activityEntity = (ActivityEntity) getIntent().getSerializableExtra("activity_entity");
            if (activityEntity != null) {
                ll_activities_info.setVisibility(View.VISIBLE);
                // Address, time and name come from separate intent extras, not from the entity.
                // They are kept so they can be forwarded to the payment screen.
                mAddress = getIntent().getStringExtra("mAddress");
                tv_activities_address.setText(mAddress);
                mTime = getIntent().getStringExtra("mTime");
                tv_activities_time.setText(mTime);
                mName = getIntent().getStringExtra("mName");
                need_express_info = activityEntity.getNeed_express_info();
                // The flags are reversed compared with the group-buy branch: here "1" shows the
                // address block.
                if ("1".equals(need_express_info)) {
                    //需要收货地址
                    ll_need_address.setVisibility(View.VISIBLE);
                } else if ("0".equals(need_express_info)) {
                    ll_need_address.setVisibility(View.GONE);
                }
                tv_name.setText(mName);
                List<SkuInfo> sku_info = activityEntity.getSku_info();
                adapter = new GoodsNumberAdapter(mContext, sku_info, tv_total);
                lv_order.setAdapter(adapter);
            }
        }

    }

    /**
     * 提交订单
     *
     * @param v
     */
    public void onSubmitOrder(View v) {
        //获取数量
        newData = adapter.getData();
        // The adapter's list is read back, so the counts reflect what the user changed in the
        // rows.
        Log.e("devlog:", "新的sku_info=" + newData.toString());
        JSONArray jsonArr_skuInfo = new JSONArray();
        totalNumber = 0;
        for (int i = 0; i < newData.size(); i++) {
            SkuInfo skuInfo = newData.get(i);
            // SKUs whose count string is exactly "0" are left out. For example, counts "2", "0",
            // "3" give two JSON entries and totalNumber 5. A count that is not an integer makes
            // parseInt throw NumberFormatException.
            if (!"0".equals(skuInfo.getSku_num())) {  //数量为零的不提交
                totalNumber = totalNumber + Integer.parseInt(skuInfo.getSku_num());
                JSONObject job = new JSONObject();
                job.put("id", skuInfo.getId());
                job.put("sku_name", skuInfo.getSku_name());
                job.put("sku_price", skuInfo.getSku_price());
                job.put("sku_num", skuInfo.getSku_num());
                jsonArr_skuInfo.add(job);
            }
        }
        // For example, "¥25.50" becomes "25.50" and dTotal is 25.5. The displayed total, not the
        // SKU counts, decides whether the order goes ahead. Text that is not a number makes
        // parseDouble throw.
        strTotal = tv_total.getText().toString().replace("¥", "");
        double dTotal = Double.parseDouble(strTotal);
        String nick_name = et_nick_name.getText().toString();
        String et_phone = et_phones.getText().toString();
        detail_address = et_detial_address.getText().toString();
        if (dTotal > 0) {
            // The recipient checks run only in the delivery case of each mode, and they return on
            // the first empty field. The city check only tests that tv_city is not empty.
            if ("0".equals(need_express_info) && ("1").equals(openType)) {
                if (TextUtils.isEmpty(nick_name)) {
                    ToastMgr.showShort(mContext, "请填写收件人姓名");
                    return;
                }
                if (TextUtils.isEmpty(et_phone)) {
                    ToastMgr.showShort(mContext, "请填写联系电话");
                    return;
                }
                if (TextUtils.isEmpty(tv_city.getText().toString())) {
                    ToastMgr.showShort(mContext, "请选择收件地址");
                    return;
                }
                if (TextUtils.isEmpty(detail_address)) {
                    ToastMgr.showShort(mContext, "请填写详细地址");
                    return;
                }
            } else if ("1".equals(need_express_info) && "4".equals(openType)) {
                if (TextUtils.isEmpty(nick_name)) {
                    ToastMgr.showShort(mContext, "请填写收件人姓名");
                    return;
                }
                if (TextUtils.isEmpty(et_phone)) {
                    ToastMgr.showShort(mContext, "请填写联系电话");
                    return;
                }
                if (TextUtils.isEmpty(tv_city.getText().toString())) {
                    ToastMgr.showShort(mContext, "请选择收件地址");
                    return;
                }
                if (TextUtils.isEmpty(detail_address)) {
                    ToastMgr.showShort(mContext, "请填写详细地址");
                    return;
                }
            }

            //创建express_info
            JSONObject obj = new JSONObject();
            // The express object is always built, even from empty fields. submit attaches it only
            // when the mode's delivery flag asks for it.
            obj.put("province_name", provinceName);//	省
            obj.put("city_name", cityName);//	市
            obj.put("express_address", detail_address);//	收货人具体地址街道
            obj.put("express_user", nick_name);//	收货人名字
            obj.put("express_phone", et_phone);//	收货人电话

            submit(jsonArr_skuInfo, obj);
        } else {
            ToastMgr.showShort(mContext, "请选择商品数量");
        }

    }

    private void submit(JSONArray jsonArr_skuInfo, JSONObject obj) {
        Log.e(TAG, "sku_info=" + jsonArr_skuInfo.toString());
        // Order fields are added on top of the map returned by BaseParams.
        HashMap<String, String> params = BaseParams.instance.getParams();
        if ("1".equals(openType)) {
            //购买活动
            params.put("link_id", MyApplication.id);  //群id
            params.put("order_type", "1");   //订单类型1群，活动2
            params.put("order_name", entity.getGroup_buy_name());  //群购买名称
            params.put("order_price", strTotal);   //订单总价格
            params.put("org_code", entity.getOrg_code());
            params.put("sku_info", jsonArr_skuInfo.toString());

            if ("0".equals(need_express_info)) {
                //	需要物流信息的时候必传
                params.put("express_info", obj.toString());
            }
            // Both num and order_price are sent as strings.
            params.put("num", totalNumber + "");

            // Group orders use createOrder, and activity orders below use createOrderTemp.
            impl.createOrder(params, new OnLoadDataFinished<CreateOrderResponse>() {
                @Override
                public void onSucces(CreateOrderResponse data) {

                    CreateOrderEntity createOrderEntity = data.getData();
                    Intent intent = new Intent(CreateOrderActivity.this, OrderPayActivity.class);
                    intent.putExtra("open_type", "2");
                    intent.putExtra("createOrderEntity", createOrderEntity);
                    startActivity(intent);
                    // Finishing removes this form, so going back from payment does not show it
                    // again.
                    finish();
                }

                @Override
                public void onError(String e) {
                    // The error text from the order call is shown as it is.
                    ToastMgr.showLong(mContext, e);
                }
            });
        } else if ("4".equals(openType)) {
            //活动订单
            params.put("activity_id", activityEntity.getId());
            // order_type "2" marks an activity order, which is linked by activity_id instead of
            // link_id.
            params.put("order_type", "2");   //订单类型1群，活动2
            params.put("order_name", activityEntity.getActivity_name());  //活动名称
            params.put("order_price", strTotal);   //订单总价格
            params.put("org_code", activityEntity.getOrg_code());
            params.put("sku_info", jsonArr_skuInfo.toString());
            if ("1".equals(need_express_info)) {
                //	需要物流信息的时候必传
                params.put("express_info", obj.toString());
            }
            params.put("num", totalNumber + "");
            impl.createOrderTemp(params, new OnLoadDataFinished<CreateOrderResponse>() {
                @Override
                public void onSucces(CreateOrderResponse data) {

                    CreateOrderEntity createOrderEntity = data.getData();
                    Intent intent = new Intent(CreateOrderActivity.this, OrderPayActivity.class);
                    intent.putExtra("open_type", "2");
                    // isActivity and the three extras below pass activity details on to the
                    // payment and success screens.
                    intent.putExtra("isActivity", true);
                    intent.putExtra("mTime", mTime);  //传给下单成功页
                    intent.putExtra("mName", mName);   //传给下单成功页
                    intent.putExtra("mAddress", mAddress);  //传给下单成功页
                    intent.putExtra("createOrderEntity", createOrderEntity);
                    startActivity(intent);
                    finish();
                }

                @Override
                public void onError(String e) {
                    ToastMgr.showLong(mContext, e);
                }
            });

        }
    }

    @Override
    public void onBack(View v) {
        finish();
    }

    public void onSelectCity(View v) {
        // The city picker is opened from a view click handler bound outside this class.
        setCityData();
    }

    private void setCityData() {
        // The dialog is created once and reused; a new address listener is set each time it is
        // shown.
        if (mChangeAddressDialog == null) {
            mChangeAddressDialog = new ChangeAddressDialog2(this);
        }
        mChangeAddressDialog.show();

        mChangeAddressDialog.setAddresskListener(new ChangeAddressDialog2.OnAddressCListener() {

            @Override
            public void onClick(String province, CityEntity city) {
                // Names and codes are stored for express_info. tv_city shows province and city
                // joined together, and its non-empty text is what validation checks.
                provinceName = province;
                cityName = city.getName();
                provineCode = city.getProvinceCode();
                cityCode = city.getCode();
                Log.e("devlog", "区" + cityName + ",编号：" + cityCode);
                tv_city.setText(province + cityName);

            }
        });
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Ends the page tracking started in onResume.
        MobclickAgent.onPageEnd("下订单");
        MobclickAgent.onPause(this);
    }
}
