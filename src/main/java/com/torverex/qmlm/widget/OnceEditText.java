/*
 * EditText that notifies an optional listener at the start of every touch (ACTION_DOWN), before
 * the normal EditText touch handling runs.
 */
package com.torverex.qmlm.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.umeng.socialize.utils.Log;

public class OnceEditText extends EditText {

    private static final String TAG = "dev:OnceEditText";
    public OnOneClickListener listener;

    public OnceEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public OnceEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OnceEditText(Context context) {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) {
                    // Fires on each press, not only the first one. The listener runs before the
                    // log line and before super handles the event.
                    listener.oneClick();
                }
                Log.e(TAG, "douwn==============");
                break;

        }
        // Returning the result from super keeps the standard EditText touch behaviour.
        return super.onTouchEvent(event);
    }

    public void setOnOneClickListener(OnOneClickListener listener) {
        this.listener = listener;
    }

    public interface OnOneClickListener {
        void oneClick();
    }

}
