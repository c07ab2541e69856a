/*
 * Takes a sign-up item passed in by the launching Intent and lets the user pick a quantity,
 * recomputing the total on each tap. onSubmitOrder then creates an order through OrderImpl with
 * order type 2. On success it opens SignUpPayActivity with open_type "3" and the returned
 * CreateOrderEntity, and closes itself. The views must be bound in initUI before initData fills
 * them and before setListener attaches the tap handlers, which is why onCreate calls them in that
 * order.
 */
package com.torverex.qmlm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torverex.qmlm.BaseActivity;
import com.torverex.qmlm.R;
import com.torverex.qmlm.base.BaseParams;
import com.torverex.qmlm.itf.OnLoadDataFinished;
import com.torverex.qmlm.model.CreateOrderEntity;
import com.torverex.qmlm.model.CreateOrderResponse;
import com.torverex.qmlm.modelimf.OrderImpl;
import com.torverex.qmlm.utils.CommonMethods;
import com.torverex.qmlm.utils.ToastMgr;

import java.util.HashMap;

public class SignUpOrderActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_name;
    private TextView tv_time;
    private TextView tv_address;
    private TextView tv_price_one;
    private TextView tv_price_account;
    private ImageView iv_add;
    private ImageView iv_lose;
    private EditText et_number;
    private String mName;
    private String mAddress;
    private String mTime;
    private String id;
    private String org_code;
    private String mSku_id;
    /**
     * The unit price stays as the raw string from the "needPayPrice" extra. Both onClick and
     * onSubmitOrder run Double.parseDouble on it, so it must hold a decimal number.
     */
    private String onePrice;
    private OrderImpl impl;
    private int mSignLimitNum = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup_order);
        initUI();
        initData();
        setListener();
    }

    private void initUI() {
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_price_one = (TextView) findViewById(R.id.tv_price_one);
        tv_price_account = (TextView) findViewById(R.id.tv_price_account);
        iv_add = (ImageView) findViewById(R.id.iv_add);
        iv_lose = (ImageView) findViewById(R.id.iv_lose);
        et_number = (EditText) findViewById(R.id.et_number);
    }

    private void setListener() {
        iv_lose.setOnClickListener(this);
        iv_add.setOnClickListener(this);
    }

    /**
     * Reads the display fields, the link id, the sku id, the unit price and org_code from the
     * launching Intent. The total view starts with the bare unit price, with no ¥ sign, while the
     * unit view gets the ¥ prefix.
     */
    private void initData() {
        impl = new OrderImpl();
        //名称，地址，时间
        mName = getIntent().getStringExtra("mName");
        mAddress = getIntent().getStringExtra("mAddress");
        mTime = getIntent().getStringExtra("mTime");
        tv_name.setText(mName);
        tv_address.setText(mAddress);
        tv_time.setText(mTime);
        id = getIntent().getStringExtra("id");
        mSku_id = getIntent().getStringExtra("sku_id");
        onePrice = getIntent().getStringExtra("needPayPrice");
        tv_price_one.setText("¥"+onePrice);
        tv_price_account.setText(onePrice);
        org_code = getIntent().getStringExtra("org_code");

    }

    @Override
    public void onBack(View v) {
        finish();
    }

    /**
     * Builds the create-order request from the Intent values and the current quantity, then hands
     * the created order to the payment screen.
     */
    public void onSubmitOrder(View v) {
        // The order price sent is recomputed from num and the unit price.
        String num = et_number.getText().toString();
        // An empty field counts as quantity 0, giving a price of 0. For example, num "3" with unit
        // price "12.5" gives 37.5, which is passed through formatDouble and becomes order_price.
        String mPriceAccount = CommonMethods.formatDouble((num.isEmpty() ? 0 : Integer.parseInt(num)) * Double.parseDouble(onePrice)) + "";

        /** 拼装Json参数 **/
        JSONArray arr = new JSONArray();
        JSONObject ob = new JSONObject();
        ob.put("id", mSku_id);
        ob.put("sku_name", mName);
        ob.put("sku_price", onePrice);
        ob.put("sku_num", num);
        arr.add(ob);
        /** link_id, order_type, order_name, order_price */
        HashMap<String, String> params = BaseParams.instance.getParams();
        params.put("link_id", id);
        // SignUpPayActivity sends the same order_type "2" when it fetches or cancels this order.
        params.put("order_type", 2 + "");
        params.put("order_name", mName);
        params.put("order_price", mPriceAccount);
        params.put("org_code", org_code);
        params.put("sku_info", arr.toString());
        params.put("num", num);


        impl.createOrder(params, new OnLoadDataFinished<CreateOrderResponse>() {
            @Override
            public void onSucces(CreateOrderResponse data) {
                CreateOrderEntity createOrderEntity = data.getData();
                Intent intent = new Intent(SignUpOrderActivity.this, SignUpPayActivity.class);
                // Open type "3" makes SignUpPayActivity take link_id from the CreateOrderEntity
                // passed below. Finishing here means Back from the pay screen skips this form.
                intent.putExtra("open_type","3");
                intent.putExtra("mName",mName);
                intent.putExtra("mAddress",mAddress);
                intent.putExtra("mTime",mTime);

                intent.putExtra("createOrderEntity", createOrderEntity);
                startActivity(intent);
                finish();
            }

            @Override
            public void onError(String e) {
                // A failure only shows the message, leaving the form open so the user can submit
                // again.
                ToastMgr.showLong(SignUpOrderActivity.this, e);
            }
        });

    }

    private double dPrice;

    @Override
    public void onClick(View v) {
        // The quantity text is parsed on every tap, so it must stay an integer; an empty field
        // counts as 0, and the total is recomputed from the quantity.
        String strNumber = et_number.getText().toString();
        int intNumber = strNumber.isEmpty() ? 0 : Integer.parseInt(strNumber);
        // The base total comes from the current quantity before the button adjusts it. For
        // example, text "2" with unit price "10" gives 20.0.
        dPrice = intNumber * Double.parseDouble(onePrice);
        switch (v.getId()) {
            case R.id.iv_lose:
                // Decrement stops at 1. At 1 or 0 nothing changes, neither the field nor the
                // total.
                if (intNumber > 1) {
                    intNumber--;
                    et_number.setText(intNumber + "");
                    dPrice -= Double.parseDouble(onePrice);
                    tv_price_account.setText(dPrice + "");
                    tv_price_account.setText(CommonMethods.formatDouble(dPrice) + "");

                }
                break;
            case R.id.iv_add:

                // No upper bound is applied. For example, 2 becomes 3 and the total goes from 20.0
                // to 30.0.
                intNumber++;
                et_number.setText(intNumber + "");
                dPrice += Double.parseDouble(onePrice);
                tv_price_account.setText(CommonMethods.formatDouble(dPrice) + "");
                break;

        }
    }
}
