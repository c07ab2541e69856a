/*
 * Reads image paths from MediaStore once, shows them in a grid, and stores picks only in the
 * static Bimp.tempSelectBitmap list, which GalleryActivity also pages through. Check marks are
 * recomputed from that list in every getView, and the finish button's count is redrawn after each
 * change. The screen adds itself to PhotoActivitiesUtil.activityList on create and removes itself
 * on destroy.
 */
package com.torverex.qmlm.photoactivity;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.torverex.qmlm.BaseActivity;
import com.torverex.qmlm.R;
import com.torverex.qmlm.adapter.ViewHolder;
import com.torverex.qmlm.common.MyApplication;
import com.torverex.qmlm.model.ImageItem;
import com.torverex.qmlm.photoutils.Bimp;
import com.torverex.qmlm.utils.PhotoActivitiesUtil;
import com.torverex.qmlm.utils.ToastMgr;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册: the device's pictures, newest first. A tap picks or unpicks one; picks go straight into
 * Bimp.tempSelectBitmap, at most 9 in all. "原图" sets MyApplication.select_original. "完成"
 * returns to the publish screen, which reloads its grid.
 */
public class AlbumActivity extends BaseActivity {

	/**
	 * The limit counts the whole shared list, including pictures picked before this screen opened;
	 * with 9 already held, a tap on a new picture only shows the toast.
	 */
	private static final int MAX = 9;
	private List<String> paths = new ArrayList<String>();
	private BaseAdapter adapter;
	private TextView tv_finish;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album);
		PhotoActivitiesUtil.activityList.add(this);
		tv_finish = (TextView) findViewById(R.id.tv_finish);
		CheckBox cb_original = (CheckBox) findViewById(R.id.cb_original);
		cb_original.setChecked(MyApplication.select_original);
		cb_original.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				MyApplication.select_original = isChecked;
			}
		});
		loadImages();
		GridView gv_album = (GridView) findViewById(R.id.gv_album);
		adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return paths.size();
			}

			@Override
			public Object getItem(int position) {
				return paths.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = View.inflate(AlbumActivity.this, R.layout.item_album, null);
				}
				ImageView iv_image = ViewHolder.get(convertView, R.id.iv_image);
				CheckBox cb_select = ViewHolder.get(convertView, R.id.cb_select);
				ImageLoader.getInstance().displayImage("file://" + paths.get(position), iv_image);
				// The check state comes from the shared list rather than from the view, so a
				// recycled convertView never carries a stale check.
				cb_select.setChecked(indexOf(paths.get(position)) >= 0);
				return convertView;
			}
		};
		gv_album.setAdapter(adapter);
		gv_album.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = paths.get(position);
				// Tapping a picked path removes it from its position in the list, which shifts the
				// indices of later items. Tapping an unpicked path appends it, so the order of
				// picks is kept.
				int index = indexOf(path);
				if (index >= 0) {
					Bimp.tempSelectBitmap.remove(index);
				} else if (Bimp.tempSelectBitmap.size() >= MAX) {
					ToastMgr.showShort(AlbumActivity.this, "最多选择" + MAX + "张图片");
					return;
				} else {
					ImageItem item = new ImageItem();
					item.setImagePath(path);
					Bimp.tempSelectBitmap.add(item);
				}
				adapter.notifyDataSetChanged();
				showCount();
			}
		});
		showCount();
	}

	private void loadImages() {
		// Only the file path column is read, newest modified first. A null cursor leaves paths
		// empty and the grid blank.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[]{MediaStore.Images.Media.DATA}, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				paths.add(cursor.getString(0));
			}
			cursor.close();
		}
	}

	/**
	 * Compares path strings exactly in a linear scan and returns the first matching index, or -1
	 * when the path is not picked.
	 */
	private static int indexOf(String path) {
		for (int i = 0; i < Bimp.tempSelectBitmap.size(); i++) {
			if (path.equals(Bimp.tempSelectBitmap.get(i).getImagePath())) {
				return i;
			}
		}
		return -1;
	}

	private void showCount() {
		// With 3 picks, the button reads 完成(3/9).
		tv_finish.setText("完成(" + Bimp.tempSelectBitmap.size() + "/" + MAX + ")");
	}

	public void onFinish(View v) {
		// Only closes the screen, because the picks are already in Bimp.tempSelectBitmap and no
		// result Intent is set.
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("相册");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("相册");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		PhotoActivitiesUtil.activityList.remove(this);
		super.onDestroy();
	}
}
