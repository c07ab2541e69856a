/*
 * Bottom popup for picking the alipay or wechat payment row and confirming. The caller's click
 * listener receives taps on both rows and on the go-pay button and tells them apart by view id.
 * setAlipay and setWeChat only swap the check icons, so the caller must track the chosen method.
 * Touches above the ll_popup panel close the window, and every close resets the host Activity's
 * window alpha to 1.
 */
package com.torverex.qmlm.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.torverex.qmlm.R;

public class SelectPayTypePopupWindow extends PopupWindow {
    View mMenuView;
    private RelativeLayout rl_alipay;
    private RelativeLayout rl_wechat;
    private LinearLayout ll_go_pay;
    private ImageView iv_pay_alipay;
    private ImageView iv_pay_wechat;
    /**
     * Host Activity whose window alpha backgroundAlpha changes.
     */
    private Activity context;

    public SelectPayTypePopupWindow(Activity context, View.OnClickListener itemsOnClick) {
        super(context);

        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.popup_select_payaway, null);
        rl_alipay = (RelativeLayout) mMenuView.findViewById(R.id.rl_alipay);
        rl_wechat = (RelativeLayout) mMenuView.findViewById(R.id.rl_wechat);
        ll_go_pay = (LinearLayout) mMenuView.findViewById(R.id.ll_go_pay);
        iv_pay_alipay = (ImageView) mMenuView.findViewById(R.id.iv_pay_alipay);
        iv_pay_wechat = (ImageView) mMenuView.findViewById(R.id.iv_pay_wechat);
        rl_alipay.setOnClickListener(itemsOnClick);
        rl_wechat.setOnClickListener(itemsOnClick);
        ll_go_pay.setOnClickListener(itemsOnClick);

        // 设置弹出窗体的View
        this.setContentView(mMenuView);
        // 设置弹出窗体的宽
        this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.animaBottom);
        BitmapDrawable dw = new BitmapDrawable();
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        // mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {

                // Top of the panel inside the content view, e.g. 400 px. Lifting a finger at y 250
                // dismisses the popup; lifting at y 500 does not.
                int height = mMenuView.findViewById(R.id.ll_popup).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Consumes every touch that reaches the content view's own listener.
                return true;
            }
        });
        setOnDismissListener(new OnDismissListener() {
            // 在dismiss中恢复透明度
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
    }


    /**
     * Changes the alpha of the whole Activity window, from 0 (fully transparent) to 1 (opaque). A
     * caller can dim the window with a value below 1, and the dismiss listener restores it.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        context.getWindow().setAttributes(lp);
    }

    public void setAlipay() {
        // After either call, exactly one of the two icons shows as selected.
        iv_pay_alipay.setImageResource(R.drawable.pay_xuanzhong);
        iv_pay_wechat.setImageResource(R.drawable.pay_weuxuanzhong);
    }

    public void setWeChat() {
        iv_pay_alipay.setImageResource(R.drawable.pay_weuxuanzhong);
        iv_pay_wechat.setImageResource(R.drawable.pay_xuanzhong);
    }

}
