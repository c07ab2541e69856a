/*
 * A confirm prompt whose OK and cancel buttons and background report taps as handler messages, 0
 * for OK and 1 for cancel, and then hide the prompt. Only the constructor taking a Handler
 * inflates the layout and wires the clicks. Visibility is tracked in a static flag shared by every
 * Tip, so show and dismiss act on one common state.
 */
package com.torverex.qmlm.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torverex.qmlm.R;

public class Tip extends RelativeLayout implements View.OnClickListener {
    private Button btn_cancel;
    private Button btn_ok;
    private TextView txt_tip_content;
    private RelativeLayout rl_bg;
    /**
     * Stored for callers through its getter and setter; nothing in Tip reads it.
     */
    private int currentEvent;// 缓存事件
    /**
     * Static, so while one Tip is showing, show() on any other Tip does nothing until some Tip is
     * dismissed.
     */
    public static boolean isShow = false;
    private Handler mHander;

    public OnTipCancelListener onTipCancelListener;

    public void setOnTipCancelListener(OnTipCancelListener onTipCancelListener) {
        this.onTipCancelListener = onTipCancelListener;
    }

    public int getCurrentEvent() {
        return currentEvent;
    }

    public void setCurrentEvent(int currentEvent) {
        this.currentEvent = currentEvent;
    }

    @SuppressWarnings("unused")
    private void setButotnOkText(String ok_text) {
        btn_ok.setText(ok_text);
    }

    /**
     * The handler must be non-null before any click, since every click path sends a message to it.
     */
    public Tip(Context context, Handler hander) {
        super(context);
        mHander = hander;
        loadView(context);
    }

    public Tip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Tip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void loadView(Context context) {
        LayoutInflater l = LayoutInflater.from(context);
        View v = l.inflate(R.layout.view_show_tip, this, true);
        View rl = v.findViewById(R.id.in_tip);
        initView(rl);
    }

    public void setContent(String mess) {
        txt_tip_content.setText(mess);
    }

    public void setButtonContent(String cancleMess, String okMess) {
        btn_cancel.setText(cancleMess);
        btn_ok.setText(okMess);
    }

    private void initView(View rl) {
        btn_cancel = (Button) rl.findViewById(R.id.btn_cancel);
        btn_ok = (Button) rl.findViewById(R.id.btn_ok);
        txt_tip_content = (TextView) rl.findViewById(R.id.txt_tip_content);

        // Looked up from the whole Tip rather than from rl, so the background id need not be
        // inside the included in_tip view.
        rl_bg = (RelativeLayout) findViewById(R.id.rl_show_tips);


        rl_bg.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
        btn_ok.setOnClickListener(this);
    }

    public void dismiss() {
        if (isShow) {
            isShow = false;
            this.setVisibility(View.GONE);
            clearAnimation();
        }
    }

    public void show() {
        if (!isShow) {
            isShow = true;
            this.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The new Handler binds to the calling thread's Looper and runs dismiss after time
     * milliseconds. Nothing is scheduled if no Tip is showing at call time.
     */
    public void hideRefreshViewAttime(long time) {
        if (isShow) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            }, time);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                mHander.obtainMessage(1).sendToTarget();
                dismiss();
                if (onTipCancelListener != null) {
                    onTipCancelListener.onCancel();
                }
                break;
            case R.id.btn_ok:
                mHander.obtainMessage(0).sendToTarget();
                dismiss();
                break;
            // A tap on the background counts as cancel: it sends message 1 and also calls the
            // cancel listener.
            case R.id.rl_show_tips:
                mHander.obtainMessage(1).sendToTarget();
                dismiss();
                if (onTipCancelListener != null) {
                    onTipCancelListener.onCancel();
                }
                break;

            default:
                break;
        }
    }

    public interface OnTipCancelListener {
        void onCancel();
    }
}
