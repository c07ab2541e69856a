/*
 * Pages through the shared Bimp.tempSelectBitmap list in a ViewPager, keeping a position/total
 * title in sync. Deletes happen in place on that list, so the selection AlbumActivity sees changes
 * as well. The adapter reads size and items straight from the list, so every removal must be
 * followed by notifyDataSetChanged.
 */
package com.torverex.qmlm.photoactivity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.torverex.qmlm.BaseActivity;
import com.torverex.qmlm.R;
import com.torverex.qmlm.model.ImageItem;
import com.torverex.qmlm.photoutils.Bimp;
import com.torverex.qmlm.utils.PhotoActivitiesUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 预览已选图片: pages through Bimp.tempSelectBitmap from the int extra "ID" ("position" "3" = from
 * the publish screen); "删除" removes the current picture, and the screen closes when none is
 * left. The publish screen reloads its grid on return.
 */
public class GalleryActivity extends BaseActivity {

	private ViewPager vp_gallery;
	private TextView tv_title_name;
	private PagerAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallery);
		PhotoActivitiesUtil.activityList.add(this);
		tv_title_name = (TextView) findViewById(R.id.tv_title_name);
		vp_gallery = (ViewPager) findViewById(R.id.vp_gallery);
		adapter = new PagerAdapter() {
			@Override
			public int getCount() {
				return Bimp.tempSelectBitmap.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public int getItemPosition(Object object) {
				// POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged;
				// otherwise, after a delete, pages could keep showing removed pictures.
				return POSITION_NONE;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView iv = new ImageView(GalleryActivity.this);
				ImageItem item = Bimp.tempSelectBitmap.get(position);
				// An item that already holds a decoded Bitmap shows it directly; otherwise
				// ImageLoader loads the file path asynchronously.
				if (item.getBitmap() != null) {
					iv.setImageBitmap(item.getBitmap());
				} else {
					ImageLoader.getInstance().displayImage("file://" + item.getImagePath(), iv);
				}
				container.addView(iv);
				return iv;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		};
		vp_gallery.setAdapter(adapter);
		vp_gallery.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showTitle();
			}
		});
		// ViewPager clamps an out-of-range index, so an ID of 5 on a three-picture list opens the
		// last picture.
		vp_gallery.setCurrentItem(getIntent().getIntExtra("ID", 0));
		showTitle();
	}

	private void showTitle() {
		// The pager position is zero-based, so on a three-picture list the first page reads 1/3.
		tv_title_name.setText((vp_gallery.getCurrentItem() + 1) + "/" + Bimp.tempSelectBitmap.size());
	}

	public void onDelete(View v) {
		int current = vp_gallery.getCurrentItem();
		// The bound check guards against a stale index. Bimp.max is then reset to the new list
		// size, so deleting one of 4 pictures sets it to 3.
		if (current < Bimp.tempSelectBitmap.size()) {
			Bimp.tempSelectBitmap.remove(current);
			Bimp.max = Bimp.tempSelectBitmap.size();
		}
		// Closing when the list is empty avoids a pager with zero pages and a 1/0 title.
		if (Bimp.tempSelectBitmap.isEmpty()) {
			finish();
			return;
		}
		adapter.notifyDataSetChanged();
		showTitle();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("预览图片");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("预览图片");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		PhotoActivitiesUtil.activityList.remove(this);
		super.onDestroy();
	}
}
