/*
 * Backs a picture grid with the shared Bimp.tempSelectBitmap list, which other code fills, and
 * keeps Bimp.max equal to that list's size after each update. Missing bitmaps are decoded on a new
 * thread at up to 800x800, and completion is signalled through the caller's handler rather than by
 * refreshing the grid directly. getCount caps the grid at 9 cells.
 */
package com.torverex.qmlm.adapter;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.torverex.qmlm.R;
import com.torverex.qmlm.model.ImageItem;
import com.torverex.qmlm.photoutils.Bimp;
import com.torverex.qmlm.utils.ImageUtils;
import com.torverex.qmlm.utils.LogMgr;

import java.io.File;

/**
 * 发布动态的图片格: the pictures in Bimp.tempSelectBitmap and, while fewer than 9, a trailing "add"
 * cell. update() decodes the pictures that have no bitmap yet off the main thread and then sends
 * message 10 to the screen's handler, which refreshes the grid; with nothing to decode it
 * refreshes at once.
 */
public class GridAdapter extends BaseAdapter {
	private Context mContext;
	private Handler mHandler;

	public GridAdapter(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	/**
	 * A scan for null bitmaps decides the path: if every item already has one, the refresh happens
	 * synchronously here and no thread starts.
	 */
	public void update() {
		boolean decode = false;
		for (ImageItem item : Bimp.tempSelectBitmap) {
			decode |= item.getBitmap() == null;
		}
		if (!decode) {
			Bimp.max = Bimp.tempSelectBitmap.size();
			notifyDataSetChanged();
			return;
		}
		// Decoding runs off the main thread, and notifyDataSetChanged must not be called from
		// here, so completion is posted to the handler instead.
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < Bimp.tempSelectBitmap.size(); i++) {
					ImageItem item = Bimp.tempSelectBitmap.get(i);
					// Items with no path are skipped. A failed decode is logged. In both cases the
					// bitmap stays null and that cell shows no image.
					if (item.getBitmap() == null && item.getImagePath() != null) {
						try {
							item.setBitmap(ImageUtils.decodeSampledBitmapFromUri(mContext,
									Uri.fromFile(new File(item.getImagePath())), 800, 800));
						} catch (Exception e) {
							LogMgr.e("GridAdapter", "decode " + item.getImagePath() + ": " + e);
						}
					}
				}
				Bimp.max = Bimp.tempSelectBitmap.size();
				mHandler.sendEmptyMessage(10);
			}
		}).start();
	}

	@Override
	public int getCount() {
		int size = Bimp.tempSelectBitmap.size();
		// For example, 4 pictures give 5 cells, the 4 pictures plus the add cell; 9 or more
		// pictures give exactly 9 cells and no add cell.
		return size >= 9 ? 9 : size + 1;
	}

	@Override
	public Object getItem(int position) {
		return position < Bimp.tempSelectBitmap.size() ? Bimp.tempSelectBitmap.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_published_grida, null);
		}
		ImageView image = ViewHolder.get(convertView, R.id.item_grida_image);
		// The position equal to the list size is the trailing add cell, which exists only while
		// fewer than 9 pictures are chosen.
		if (position == Bimp.tempSelectBitmap.size()) {
			image.setImageResource(R.drawable.icon_addpic_unfocused);
		} else {
			image.setImageBitmap(Bimp.tempSelectBitmap.get(position).getBitmap());
		}
		return convertView;
	}
}
