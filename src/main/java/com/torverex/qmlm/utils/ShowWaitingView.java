package com.torverex.qmlm.utils;

import com.torverex.qmlm.widget.ShowWaitingViewBg;

/**
 * 图片加载框，即 widget.ShowWaitingViewBg
 */
public class ShowWaitingView extends ShowWaitingViewBg {
}
