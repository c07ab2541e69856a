package com.torverex.qmlm.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView with pull-to-refresh at the top and load-more at the last row. Callers page with
 * getPageSize(); each page's row count goes to setResultSize, which adds it to the loaded count
 * (getCurrentSize) and stops loading more once a page came back short.
 */
public class AutoListView extends ListView implements AbsListView.OnScrollListener {
	private static final int PAGE_SIZE = 10;
	private static final int PAGE_SIZE_8 = 8;

	private LinearLayout header;
	private TextView headerText;
	private TextView footer;
	private OnRefreshListener onRefreshListener;
	private OnLoadListener onLoadListener;
	private OnScrollDirectionListener onScrollDirectionListener;
	/** Rows loaded so far: the sum of the result sizes since the last setCurrentSize. */
	private int currentSize;
	/** The page size a short page is measured against: 8 once a caller pages with getPageSize8. */
	private int pageSize = PAGE_SIZE;
	private boolean isLoading;
	private boolean isRefreshing;
	private boolean isLoadFull;
	private float startY = -1;
	private boolean pulled;
	private int pullDistance;
	private int lastFirst;

	public AutoListView(Context context) {
		super(context);
		init(context);
	}

	public AutoListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public AutoListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		pullDistance = (int) (60 * context.getResources().getDisplayMetrics().density);
		header = new LinearLayout(context);
		headerText = newText(context);
		headerText.setVisibility(GONE);
		header.addView(headerText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		addHeaderView(header, null, false);
		footer = newText(context);
		addFooterView(footer, null, false);
		setOnScrollListener(this);
	}

	private TextView newText(Context context) {
		TextView tv = new TextView(context);
		int pad = pullDistance / 4;
		tv.setPadding(0, pad, 0, pad);
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(0xff999999);
		return tv;
	}

	public int getPageSize() {
		return PAGE_SIZE;
	}

	public int getPageSize8() {
		pageSize = PAGE_SIZE_8;
		return PAGE_SIZE_8;
	}

	public int getCurrentSize() {
		return currentSize;
	}

	public void setCurrentSize(int currentSize) {
		this.currentSize = currentSize;
		updateFooter();
	}

	/**
	 * Rows the last page brought. They add to the loaded count; a page shorter than the page size
	 * (0 included) was the last one, so loading more stops until the next refresh.
	 */
	public void setResultSize(int resultSize) {
		currentSize += resultSize;
		isLoadFull = resultSize < pageSize;
		updateFooter();
	}

	public void onRefreshComplete() {
		isRefreshing = false;
		headerText.setVisibility(GONE);
	}

	public void onLoadComplete() {
		isLoading = false;
		updateFooter();
	}

	private void updateFooter() {
		String text = "";
		if (isLoading) {
			text = "正在加载...";
		} else if (currentSize > 0 && onLoadListener != null) {
			text = isLoadFull ? "已加载全部" : "上拉加载更多";
		}
		footer.setText(text);
	}

	private boolean atTop() {
		return getFirstVisiblePosition() == 0
				&& (getChildCount() == 0 || getChildAt(0).getTop() >= getListPaddingTop());
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (onRefreshListener != null && !isRefreshing) {
			switch (ev.getAction()) {
				case MotionEvent.ACTION_DOWN:
					startY = atTop() ? ev.getY() : -1;
					pulled = false;
					break;
				case MotionEvent.ACTION_MOVE:
					if (startY == -1 && atTop()) {
						startY = ev.getY();
					}
					float dy = startY == -1 ? 0 : ev.getY() - startY;
					if (dy > 0) {
						pulled = dy > pullDistance;
						headerText.setText(pulled ? "松开刷新" : "下拉刷新");
						headerText.setPadding(0, (int) (dy / 3), 0, pullDistance / 4);
						headerText.setVisibility(VISIBLE);
					} else {
						pulled = false;
						headerText.setVisibility(GONE);
					}
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					startY = -1;
					headerText.setPadding(0, pullDistance / 4, 0, pullDistance / 4);
					if (pulled) {
						pulled = false;
						isRefreshing = true;
						headerText.setText("正在刷新...");
						onRefreshListener.onRefresh();
					} else {
						headerText.setVisibility(GONE);
					}
					break;
			}
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Only a settled list at its last row (the footer) asks for the next page.
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1
				&& onLoadListener != null && !isLoading && !isLoadFull && !isRefreshing
				&& currentSize > 0) {
			isLoading = true;
			updateFooter();
			onLoadListener.onLoad();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (onScrollDirectionListener != null && firstVisibleItem != lastFirst) {
			if (firstVisibleItem > lastFirst) {
				onScrollDirectionListener.onTopScroll();
			} else {
				onScrollDirectionListener.onDownScroll();
			}
		}
		lastFirst = firstVisibleItem;
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	public void setOnLoadListener(OnLoadListener onLoadListener) {
		this.onLoadListener = onLoadListener;
		updateFooter();
	}

	public void setOnScrollDirectionListener(OnScrollDirectionListener onScrollDirectionListener) {
		this.onScrollDirectionListener = onScrollDirectionListener;
	}

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLoadListener {
		void onLoad();
	}

	/** onTopScroll: the rows move up (towards the end); onDownScroll: back towards the start. */
	public interface OnScrollDirectionListener {
		void onTopScroll();

		void onDownScroll();
	}
}
