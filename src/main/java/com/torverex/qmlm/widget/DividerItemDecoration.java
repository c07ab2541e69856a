package com.torverex.qmlm.widget;

import android.content.Context;

/**
 * A RecyclerView divider, one line of the theme's list divider between rows; orientation 1 is
 * vertical. The support library's decoration does the drawing.
 */
public class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration {

	public DividerItemDecoration(Context context, int orientation) {
		super(context, orientation);
	}
}
