/*
 * Fixed-size dot used as a page indicator; its background swaps between two drawables on
 * setSelected.
 */
package com.torverex.qmlm.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.torverex.qmlm.R;
import com.torverex.qmlm.utils.CommonMethods;

public class PointView extends RelativeLayout {
    public static final int VIEW_DIP_SIZE = 10;
    private static final int[] BGS = {R.drawable.dot_pindaotitile, R.drawable.dot_normal};
    private ImageView iv_point;
    private int viewSize;

    public PointView(Context context) {
        super(context);
        init();
    }

    public PointView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PointView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.point_view, null);
        iv_point = (ImageView) v.findViewById(R.id.iv_point);
        // Side length computed by CommonMethods.dipTopx from VIEW_DIP_SIZE. It is used both for
        // the inner view and for this view's own params.
        viewSize = CommonMethods.dipTopx(getContext(), VIEW_DIP_SIZE);
        addView(v, viewSize, viewSize);      //设置图片宽度高度
        // LinearLayout params set on the dot itself, so a parent LinearLayout such as
        // ImageBrowser's dot row applies the size and left spacing when the dot is added.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(viewSize, viewSize);
        params.setMargins(CommonMethods.dipTopx(getContext(), 9), 0, 0, 0);  //设置小圆点中间间隔
        setLayoutParams(params);
    }

    @Override
    public void setSelected(boolean selected) {
        if (selected) {
            iv_point.setBackgroundResource(BGS[0]);
        } else {
            iv_point.setBackgroundResource(BGS[1]);
        }
    }

}
