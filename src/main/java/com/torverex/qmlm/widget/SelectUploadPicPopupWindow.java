/*
 * Bottom popup with up to four rows labelled by the caller, plus a cancel row. The constructor
 * inflates the layout, routes taps on rows 1 to 4 to the caller's listener and handles cancel
 * itself by dismissing. Before showing, setMessage, setType and the color setters adjust labels,
 * row visibility and text colors. Touches above the ll_popup panel dismiss the popup, and every
 * dismissal resets the host Activity's window alpha to 1.
 */
package com.torverex.qmlm.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torverex.qmlm.R;

/**
 * 底部选择popWindow
 */
public class SelectUploadPicPopupWindow extends PopupWindow {

    private Activity context;
    private View mMenuView;
    private TextView tv_1;
    private TextView tv_2;
    private TextView tv_3;
    private TextView tv_4;
    private LinearLayout ll_1;
    private LinearLayout ll_2;
    private LinearLayout ll_3;
    private LinearLayout ll_4;
    private LinearLayout ll_cancel;
    private View view_4;

    /**
     * Takes a boxed Boolean, so passing null throws a NullPointerException when it is unboxed for
     * setFocusable.
     */
    public void setFocuse(Boolean focuse) {
        setFocusable(focuse);
    }

    /**
     * Fills labels in order and ignores the rest: setMessage("A", "B") sets rows 1 and 2 and
     * leaves rows 3 and 4 unchanged; a fifth string has no row.
     */
    public void setMessage(String... tv) {
        if (tv.length > 0)
            tv_1.setText(tv[0]);
        if (tv.length > 1)
            tv_2.setText(tv[1]);
        if (tv.length > 2)
            tv_3.setText(tv[2]);
        if (tv.length > 3)
            tv_4.setText(tv[3]);
    }

    /**
     * Each call changes one row only: 0 hides row 1, 1 shows it, 2 hides row 3, and 4 shows row 4
     * with its divider view_4. Value 3 and all other values do nothing, so make several calls to
     * change several rows.
     */
    public void setType(int type) {
        if (type == 0) {
            if (ll_1 != null)
                ll_1.setVisibility(View.GONE);
        } else if (type == 1) {
            if (ll_1 != null)
                ll_1.setVisibility(View.VISIBLE);
        } else if (type == 2) {
            if (ll_3 != null)
                ll_3.setVisibility(View.GONE);
        } else if (type == 4) {
            if (ll_4 != null) {
                ll_4.setVisibility(View.VISIBLE);
                view_4.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Takes a packed ARGB color int, not a resource id.
     */
    public void setText2Color(int color) {
        tv_2.setTextColor(color);
    }

    public void setText3Color(int color) {
        tv_3.setTextColor(color);
    }

    public void setText4Color(int color) {
        tv_4.setTextColor(color);
    }

    public SelectUploadPicPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
        super(context);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.popup_select_pay, null);
        ll_1 = (LinearLayout) mMenuView.findViewById(R.id.ll_1);
        ll_2 = (LinearLayout) mMenuView.findViewById(R.id.ll_2);
        ll_3 = (LinearLayout) mMenuView.findViewById(R.id.ll_3);
        ll_4 = (LinearLayout) mMenuView.findViewById(R.id.ll_4);
        view_4 = mMenuView.findViewById(R.id.view_4);
        ll_cancel = (LinearLayout) mMenuView.findViewById(R.id.ll_cancel);
        tv_1 = (TextView) mMenuView.findViewById(R.id.tv_1);
        tv_2 = (TextView) mMenuView.findViewById(R.id.tv_2);
        tv_3 = (TextView) mMenuView.findViewById(R.id.tv_3);
        tv_4 = (TextView) mMenuView.findViewById(R.id.tv_4);

        // Cancel is handled here and never reaches the caller's listener.
        ll_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        ll_1.setOnClickListener(itemsOnClick);
        ll_2.setOnClickListener(itemsOnClick);
        ll_3.setOnClickListener(itemsOnClick);
        ll_4.setOnClickListener(itemsOnClick);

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
        // 实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        // mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {

                // Top of the panel within the content view. An ACTION_UP above it dismisses the
                // popup, e.g. y 120 against a top of 300.
                int height = mMenuView.findViewById(R.id.ll_popup).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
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
     * Sets the alpha of the whole host Activity window; the dismiss listener sets it back to 1.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = bgAlpha; // 0.0-1.0
        context.getWindow().setAttributes(lp);
    }

}
