/*
 * Runs the screen where a user buys or renews an alliance membership. On create it registers for
 * EventBus events and reads the intent extras. It then sends two separate requests: the pay detail
 * request feeds fillView, and the notify URL request fills the two callback fields. The user picks
 * a dues checkbox, which sets priceType, and a pay channel, which sets isWheChat. Submitting
 * creates a server order, and toPay hands that order to PayUtils. WeChat results arrive as a
 * PayEvent and Alipay results arrive through mHandler; both reload the data on success.
 */
package com.torverex.qmlm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torverex.qmlm.BaseActivity;
import com.torverex.qmlm.R;
import com.torverex.qmlm.base.BaseParams;
import com.torverex.qmlm.common.MyApplication;
import com.torverex.qmlm.event.ConfirmSuccessEvent;
import com.torverex.qmlm.event.PayEvent;
import com.torverex.qmlm.itf.OnLoadDataFinished;
import com.torverex.qmlm.model.CreateMemOrderEntity;
import com.torverex.qmlm.model.CreateMemOrderResponse;
import com.torverex.qmlm.model.MemBerPayDetailResponse;
import com.torverex.qmlm.model.MemberPayDetailData;
import com.torverex.qmlm.model.MyMember;
import com.torverex.qmlm.model.NotifyUrlResponse;
import com.torverex.qmlm.model.PayInfo;
import com.torverex.qmlm.modelimf.DuesImpl;
import com.torverex.qmlm.modelimf.OrderImpl;
import com.torverex.qmlm.pay.PayResult;
import com.torverex.qmlm.utils.ImageOptionsUtil;
import com.torverex.qmlm.utils.PayUtils;
import com.torverex.qmlm.utils.TimeUtil;
import com.torverex.qmlm.utils.ToastMgr;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

public class VipActivity extends BaseActivity implements View.OnClickListener {

    protected static final String TAG = "yufs:VipActivity";
    private LinearLayout ll_stu_right;
    private Button btn_submit_order;
    /**
     * The cb1 to cb4 checkboxes map to member_type values "1" to "4" through onClick and fillView.
     */
    private TextView tv_space;//空格
    private TextView tv_adult;//资格认证
    private TextView tv_half;
    private TextView tv_to_identify;
    private ScrollView sl_rootview;
    private String unionName;
    /**
     * An open_type of "5" keeps the unionName extra; any other value takes the name from the
     * myMember extra.
     */
    private String openType = "";


    private MyMember myMember;
    private OrderImpl orderImpl;
    private RelativeLayout rl_alipay;
    private RelativeLayout rl_wechat;

    /**
     * Starts false and is set by fillView from last_pay_type or by tapping a pay row; toPay reads
     * it to choose the channel.
     */
    private boolean isWheChat;
    private TextView tv_stu_right;
    private ImageView iv_pay_alipay;
    private ImageView iv_pay_wechat;

    private TextView tv_membership_privileges;
    private TextView tv_vip_status;
    private TextView tv_vip_name;

    private CheckBox cb1;
    private CheckBox cb2;
    private CheckBox cb3;
    private CheckBox cb4;


    private TextView tv_title_back;
    private TextView tv_title_name;

    /**
     * Both URLs stay empty until getNotifyUrl succeeds, and toPay refuses to pay while either is
     * empty.
     */
    private String ali_notify_url = "";
    private String whechat_notify_url = "";
    private ImageView img_member_head;
    private DisplayImageOptions option;
    private DuesImpl impl;
    /**
     * These show the student prices to users who are not certified; setListener gives them no
     * listener, so they never change priceType.
     */
    private CheckBox cb5_no_author;
    private CheckBox cb6_no_author;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip);
        // The isRegistered check avoids registering twice; onDestroy unregisters.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
        initUI();
        // setListener runs before the async response reaches fillView, so the setClickable(false)
        // that fillView applies to tv_to_identify is not undone by setOnClickListener.
        initData();
        setListener();
    }

    private void initUI() {
        //根布局
        sl_rootview = (ScrollView) findViewById(R.id.sl_rootview);


        tv_stu_right = (TextView) findViewById(R.id.tv_stu_right);
        tv_space = (TextView) findViewById(R.id.tv_space);
        tv_adult = (TextView) findViewById(R.id.tv_adult);
        ll_stu_right= (LinearLayout) findViewById(R.id.ll_stu_right);
        btn_submit_order = (Button) findViewById(R.id.btn_submit_order);
        tv_half = (TextView) findViewById(R.id.tv_half);
        iv_pay_alipay= (ImageView) findViewById(R.id.iv_pay_alipay);
        iv_pay_wechat= (ImageView) findViewById(R.id.iv_pay_wechat);

        rl_alipay= (RelativeLayout) findViewById(R.id.rl_alipay);
        rl_wechat= (RelativeLayout) findViewById(R.id.rl_wechat);
        tv_membership_privileges= (TextView) findViewById(R.id.tv_membership_privileges);
        tv_vip_status= (TextView) findViewById(R.id.tv_vip_status);
        tv_vip_name= (TextView) findViewById(R.id.tv_vip_name);

        cb1= (CheckBox) findViewById(R.id.cb1);
        cb2= (CheckBox) findViewById(R.id.cb2);
        cb3= (CheckBox) findViewById(R.id.cb3);
        cb4= (CheckBox) findViewById(R.id.cb4);
        this.cb5_no_author= (CheckBox) findViewById(R.id.cb5_no_author);
        this.cb6_no_author= (CheckBox) findViewById(R.id.cb6_no_author);

        tv_title_back= (TextView) findViewById(R.id.tv_title_back);
        tv_title_name= (TextView) findViewById(R.id.tv_title_name);
        this.tv_to_identify= (TextView) findViewById(R.id.tv_to_identify);
        this.img_member_head= (ImageView) findViewById(R.id.img_member_head);
    }

    /**
     * Sent as member_type by createOrder; empty means no tier is chosen yet, and createOrder only
     * shows a toast in that case.
     */
    String priceType="";
    /**
     * Called from getData's success callback, so it runs on the first load and again after each
     * successful payment or confirmation.
     */
    protected void fillView(MemberPayDetailData memberPayDetailData) {

        // The content and the submit button are made visible here, once the server data has
        // arrived.
        sl_rootview.setVisibility(View.VISIBLE);
        btn_submit_order.setVisibility(View.VISIBLE);
        String student_benefit = memberPayDetailData.getStudent_benefit();
        // Only "0" hides the student section; null or any other value shows it. INVISIBLE keeps
        // the row's space, while GONE on the other views removes theirs.
        if("0".equals(student_benefit)){
            tv_space.setVisibility(View.GONE);
            tv_to_identify.setVisibility(View.GONE);
            tv_adult.setVisibility(View.GONE);
            tv_stu_right.setVisibility(View.GONE);
            this.ll_stu_right.setVisibility(View.INVISIBLE);
        }else{
            tv_space.setVisibility(View.VISIBLE);
            tv_to_identify.setVisibility(View.VISIBLE);
            tv_adult.setVisibility(View.VISIBLE);
            tv_stu_right.setVisibility(View.VISIBLE);
            this.ll_stu_right.setVisibility(View.VISIBLE);
        }
        String last_pay_type = memberPayDetailData.getLast_pay_type();
        // Only "1" preselects Alipay; any other value, including null, falls back to WeChat.
        if("1".equals(last_pay_type)){
            //上次支付宝
            iv_pay_alipay.setImageResource(R.drawable.pay_xuanzhong);
            iv_pay_wechat.setImageResource(R.drawable.pay_weuxuanzhong);
            isWheChat=false;
        }else {
            //微信支付
            isWheChat=true;
            iv_pay_alipay.setImageResource(R.drawable.pay_weuxuanzhong);
            iv_pay_wechat.setImageResource(R.drawable.pay_xuanzhong);
        }
        String last_member_type = memberPayDetailData.getLast_member_type();
        // Preselects the tier used last time. Any other value leaves the boxes unchecked and
        // priceType unchanged, so the user must tap one before paying.
        if("1".equals(last_member_type)){
            cb1.setChecked(true);
            priceType="1";
        }else if("2".equals(last_member_type)){
            cb2.setChecked(true);
            priceType="2";
        }else if("3".equals(last_member_type)){
            cb3.setChecked(true);
            priceType="3";
        }else if("4".equals(last_member_type)){
            cb4.setChecked(true);
            priceType="4";
        }
        ImageLoader.getInstance().displayImage(memberPayDetailData.getAvatar(), img_member_head,option);
        tv_vip_name.setText(memberPayDetailData.getNick_name());
        String member_end_time = memberPayDetailData.getMember_end_time();
        String is_member = memberPayDetailData.getIs_member();//是否是会员
        // The four member states share one branch. member_end_time is in seconds, so "1500000000"
        // becomes 1500000000000 ms before it is formatted.
        if("1".equals(is_member)||"2".equals(is_member)||"3".equals(is_member)||"4".equals(is_member)){
            //会员中
            tv_vip_status.setText("有效期至"+TimeUtil.getTimeWithNoSimble22(Long.parseLong(member_end_time)*1000));
            btn_submit_order.setText("续费");
        }else {
            //非会员
            btn_submit_order.setText("支付");
            tv_vip_status.setText("当前未开通");
        }

        String identifyStatus = memberPayDetailData.getIdentify_student();//是否认证 0否 1 审核中 2 已认证 3 审核失败

        String dues_type = memberPayDetailData.getDues_type(); //盟会会费类型
        // Dues type "2" offers yearly prices only: the half-year label, cb2 and cb4 are hidden,
        // and cb1 shows the year price with the 元 suffix.
        if("2".equals(dues_type)){
            tv_half.setVisibility(View.GONE);
            cb2.setVisibility(View.GONE);
            cb4.setVisibility(View.GONE);
            cb1.setText(memberPayDetailData.getYear_dues()+"元");


            // Any status but "2" (certified) hides the student checkbox cb3 and shows the student
            // price only on cb5_no_author.
            if(!"2".equals(identifyStatus)){
                //未认证
                cb3.setVisibility(View.GONE);
                cb4.setVisibility(View.GONE);
                cb5_no_author.setVisibility(View.VISIBLE);
                cb5_no_author.setText(memberPayDetailData.getStudent_year_dues()+"元");
            }else {
                //已认证
                cb3.setText(memberPayDetailData.getStudent_year_dues()+"元");
                cb3.setVisibility(View.VISIBLE);
                cb5_no_author.setVisibility(View.GONE);
                cb6_no_author.setVisibility(View.GONE);
            }

        }else if("3".equals(dues_type)){
            tv_half.setVisibility(View.VISIBLE);
            //正常会员和半年会员都有
            cb2.setVisibility(View.VISIBLE);
            cb4.setVisibility(View.VISIBLE);

            // For users who are not certified, cb4 is hidden again right after the line above
            // showed it. The student year and half-year prices then go to cb5 and cb6.
            if(!"2".equals(identifyStatus)){
                //未认证
                cb3.setVisibility(View.GONE);
                cb4.setVisibility(View.GONE);
                cb1.setText(memberPayDetailData.getYear_dues()+"元");
                cb2.setText(memberPayDetailData.getHalf_dues()+"元");

                cb5_no_author.setVisibility(View.VISIBLE);
                cb5_no_author.setText(memberPayDetailData.getStudent_year_dues()+"元");
                cb6_no_author.setVisibility(View.VISIBLE);
                cb6_no_author.setText(memberPayDetailData.getStudent_half_dues()+"元");
            }else {
                //已认证
                cb1.setVisibility(View.VISIBLE);
                cb2.setVisibility(View.VISIBLE);
                cb3.setVisibility(View.VISIBLE);
                cb4.setVisibility(View.VISIBLE);
                cb3.setText(memberPayDetailData.getStudent_year_dues()+"元");
                cb1.setText(memberPayDetailData.getYear_dues()+"元");
                cb2.setText(memberPayDetailData.getHalf_dues()+"元");
                cb4.setText(memberPayDetailData.getStudent_half_dues()+"元");
                cb5_no_author.setVisibility(View.GONE);
                cb6_no_author.setVisibility(View.GONE);
            }


        }


        // This reads the same field as identifyStatus. Only "2" disables the link; "0", "1" and
        // "3" keep it tappable so it opens AuthenStuActivity.
        String identify_student = memberPayDetailData.getIdentify_student();
        if ("0".equals(identify_student)) {
            //未认证
            tv_to_identify.setClickable(true);
            tv_to_identify.setText("去认证 >");

        } else if ("1".equals(identify_student)) {
            //审核中
            tv_to_identify.setClickable(true);
            tv_to_identify.setText("审核中 >");
        } else if ("2".equals(identify_student)) {
            //已认证
            tv_to_identify.setClickable(false);
            tv_to_identify.setText("已认证");
        } else if ("3".equals(identify_student)) {
            //认证失败
            tv_to_identify.setClickable(true);
            tv_to_identify.setText("再次认证 >");
        }

        String des = memberPayDetailData.getMembership_privileges();
        tv_membership_privileges.setText(des);
    }

    private void setListener() {
        rl_wechat.setOnClickListener(this);
        rl_alipay.setOnClickListener(this);

        tv_title_back.setOnClickListener(this);
        tv_to_identify.setOnClickListener(this);
        cb1.setOnClickListener(this);
        cb2.setOnClickListener(this);
        cb3.setOnClickListener(this);
        cb4.setOnClickListener(this);
        btn_submit_order.setOnClickListener(this);
    }

    private void initData() {
        // myMember is read before the openType check, and it is dereferenced whenever openType is
        // not "5", including when that extra is absent.
        unionName = getIntent().getStringExtra("unionName");
        openType = getIntent().getStringExtra("open_type");
        option=ImageOptionsUtil.getOption(0);
        impl=new DuesImpl();
        myMember = (MyMember) getIntent().getSerializableExtra("myMember");
        if (!"5".equals(openType)) {
            unionName = myMember.getName();
        }


        // The title, and later the payment subject, are built as unionName plus 会员.
        tv_title_name.setText(unionName + "会员");
        getData();
        orderImpl = new OrderImpl();
        getNotifyUrl();
    }

    /**
     * Fetches the Alipay and WeChat notify URLs used in PayInfo. On error the fields stay empty,
     * and toPay then shows a reload toast instead of paying.
     */
    private void getNotifyUrl() {
        HashMap<String, String> map = BaseParams.instance.getParams();
        orderImpl.getMemNotifyUrl(map, new OnLoadDataFinished<NotifyUrlResponse>() {
            @Override
            public void onSucces(NotifyUrlResponse response) {
                ali_notify_url = response.getData().getAliNotifyUrl();
                Log.e(TAG, "支付回调地址----=" + ali_notify_url);
                whechat_notify_url = response.getData().getWxNotifyUrl();

            }


            @Override
            public void onError(String message) {

            }
        });
    }

    /**
     * Loads the member pay detail for the alliance in MyApplication.ALLIANCE_ID. On error nothing
     * is shown and the view keeps its previous state.
     */
    private void getData() {

        HashMap<String, String> params = BaseParams.instance.getParams();
        params.put("alliance_id", MyApplication.ALLIANCE_ID);
        impl.myMemberPayDetail(params, new OnLoadDataFinished<MemBerPayDetailResponse>() {
            @Override
            public void onSucces(MemBerPayDetailResponse response) {
                MemberPayDetailData memberPayDetailData = response.getData();
                fillView(memberPayDetailData);
            }

            @Override
            public void onError(String message) {

            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_title_back:
                finish();
                break;
            // A CheckBox toggles itself before this listener runs, so tapping a checked box
            // unchecks it; switchCb then re-checks it and clears the others, which keeps exactly
            // one tier selected.
            case R.id.cb1:
                switchCb(1);
                priceType="1";
                break;
            case R.id.cb2:
                switchCb(2);
                priceType="2";
                break;
            case R.id.cb3:
                switchCb(3);
                priceType="3";
                break;
            case R.id.cb4:
                switchCb(4);
                priceType="4";
                break;
            case R.id.btn_submit_order:
                createOrder();
                break;
            // The pay rows only switch the flag and the two icons; nothing is sent until the
            // submit button is pressed.
            case R.id.rl_alipay:
                isWheChat=false;
                iv_pay_alipay.setImageResource(R.drawable.pay_xuanzhong);
                iv_pay_wechat.setImageResource(R.drawable.pay_weuxuanzhong);
                break;
            case R.id.rl_wechat:
                isWheChat=true;
                iv_pay_alipay.setImageResource(R.drawable.pay_weuxuanzhong);
                iv_pay_wechat.setImageResource(R.drawable.pay_xuanzhong);

                break;
            case R.id.tv_to_identify:
                //去认证
                Intent intent=new Intent(this,AuthenStuActivity.class);
                startActivity(intent);

                break;
        }
    }

    /**
     * Two steps: the server creates an order for the chosen member_type, and toPay then starts the
     * payment with the returned order number and price. Order creation errors are ignored
     * silently.
     */
    private void createOrder() {
        if(TextUtils.isEmpty(priceType)){
            ToastMgr.showShort(this,"请选择会员类型");
        }else {
            HashMap<String, String> params = BaseParams.instance.getParams();
            params.put("alliance_id", MyApplication.ALLIANCE_ID);
            params.put("member_type",priceType);
            orderImpl.createMemberOrder(params, new OnLoadDataFinished<CreateMemOrderResponse>() {
                @Override
                public void onSucces(CreateMemOrderResponse response) {
                    CreateMemOrderEntity entity = response.getData();
                    Log.e("yufs", "entity=" + entity.toString());

                    toPay(entity);
                }

                @Override
                public void onError(String message) {

                }
            });
        }
    }


    /**
     * 去支付（微信或支付宝）
     */
    protected void toPay(CreateMemOrderEntity entity) {
// 两种支付的回调地址都已获取才能支付

        if(!TextUtils.isEmpty(whechat_notify_url)&&!TextUtils.isEmpty(ali_notify_url)){
            // Both channels get the same order number, price and subject; only the notify URL
            // differs. Alipay also needs this activity and mHandler so it can post its result
            // back.
            if(isWheChat){
                PayInfo order = new PayInfo(entity.getOrder_no(), entity.getPrice(), unionName+"会员", whechat_notify_url);
                PayUtils.getInstance().payByWx(order);
            }else {
                PayInfo payInfo=new PayInfo(entity.getOrder_no(),entity.getPrice(),unionName+"会员",ali_notify_url);
                PayUtils.getInstance().payByZfb(this, mHandler,payInfo);
            }

        }else{
            ToastMgr.showShort(this,"数据加载失败，请重新打开界面");
        }

    }

    /**
     * 微信支付结果
     *
     * @param event
     */
    public void onEventMainThread(PayEvent event) {
        // A pay_result of 0 means success and reloads the data so the new expiry shows; any other
        // value is treated as failure.
        int result = event.pay_result;
        if (result == 0) {
            ToastMgr.showShort(this, "微信支付成功！");
            getData();
        } else {
            ToastMgr.showShort(this, "支付失败,请重新支付");
        }
    }

    /**
     * Only code 0 triggers a reload; other codes are ignored.
     */
    public void onEventMainThread(ConfirmSuccessEvent msg) {
        int code = msg.getCode();
        if (code == 0) {
            getData();
        }

    }

    /**
     * Only values 1 to 4 change anything, and only cb1 to cb4 are touched. cb5 and cb6 keep their
     * state.
     */
    private void switchCb(int what) {
        switch (what){
            case 1:
                cb1.setChecked(true);
                cb2.setChecked(false);
                cb3.setChecked(false);
                cb4.setChecked(false);
                break;
            case 2:
                cb1.setChecked(false);
                cb2.setChecked(true);
                cb3.setChecked(false);
                cb4.setChecked(false);
                break;
            case 3:
                cb1.setChecked(false);
                cb2.setChecked(false);
                cb3.setChecked(true);
                cb4.setChecked(false);
                break;
            case 4:
                cb1.setChecked(false);
                cb2.setChecked(false);
                cb3.setChecked(false);
                cb4.setChecked(true);
                break;
        }
    }

    /**
     * 支付宝支付
     */
    public Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Results posted with what 0 or 20 are handled the same way, and msg.obj must be
                // the raw result String. Other what values are ignored.
                case 0:
                case 20:
                    PayResult payResult = new PayResult((String) msg.obj);
                    // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                    payResult.getResult();


                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        Toast.makeText(VipActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        // Reloads only on 9000. On 8000 (pending confirmation) it shows a toast
                        // but does not refresh.
                        getData();

                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        Toast.makeText(VipActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
                    } else {
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                        Toast.makeText(VipActivity.this, "支付失败", Toast.LENGTH_SHORT).show();

                    }
                    break;
                default:
                    break;
            }
        }

    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register in onCreate so that events are not delivered to a destroyed
        // activity.
        EventBus.getDefault().unregister(this);
    }
}
