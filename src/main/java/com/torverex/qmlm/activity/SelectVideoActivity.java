/*
 * Lists videos from the device media store in a grid, newest first, so one can be picked for
 * cropping. onCreate binds the views, wires the clicks, attaches an adapter over the still-empty
 * data list and then starts loadVideo. loadVideo's worker thread queries the store, drops clips
 * shorter than two seconds, builds a thumbnail for each remaining clip and posts the list to
 * mHandler. On the main thread, the handler rebuilds data with a blank VideoBean at index 0 and
 * the scanned clips after it. The item click relies on that layout: position 0 opens the recorder,
 * and any other position sends its path and duration to the crop screen.
 */
package com.torverex.qmlm.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.torverex.qmlm.BaseActivity;
import com.torverex.qmlm.R;
import com.torverex.qmlm.adapter.VideoAdapter;
import com.torverex.qmlm.model.VideoBean;
import com.torverex.qmlm.utils.ActivityManagerApp;

import java.util.ArrayList;

/**
* @See 加载设备中存放的本地视频
*/
public class SelectVideoActivity extends BaseActivity implements View.OnClickListener {
	private GridView gv_video;
	private TextView tv_title_back,tv_title_name;
	private VideoAdapter adapter;
	/**
	 * Shared with the adapter and changed only on the main thread by mHandler; after a load, index
	 * 0 is a blank entry and index n holds scan result n-1.
	 */
	private ArrayList<VideoBean> data = new ArrayList<VideoBean>();
	private static final int WHAT_LOAD_FINISH = 1;

	
	/**
	 * Runs on the main thread. When the background scan posts WHAT_LOAD_FINISH, this closes the
	 * wait dialog, refills data from the scan result and redraws the grid.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case WHAT_LOAD_FINISH:
				hideWaitDialog();
				data.clear();
				// The blank bean takes position 0 so the grid's first cell can stand for
				// recording; the scan results shift by one, so three clips fill positions 1 to 3.
				data.add(new VideoBean());
				data.addAll((ArrayList<VideoBean>) msg.obj);
				adapter.notifyDataSetChanged();
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_select);
		// Registers this instance with ActivityManagerApp under the key "SelectVideoActivity".
		ActivityManagerApp.addDestoryActivity(this, "SelectVideoActivity");
		// initView must run first because setListener and initData use the views it looks up;
		// initData must come before loadVideo so adapter exists when mHandler calls
		// notifyDataSetChanged.
		initView();
		setListener();
		initData();
		loadVideo();
	}
	
	/**
	 * 初始化数据
	 */
	private void initData() {
		tv_title_name.setText("选择视频");
		adapter =  new VideoAdapter(this, data);
		gv_video.setAdapter(adapter);
	}
	
	/**
	 * 在后台线程扫描媒体库中的视频
	 */
	private void loadVideo(){
		showWaitDialog("正在加载");
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				long starTime = System.currentTimeMillis();
				ContentResolver mContentResolver = getContentResolver();
				// Only the four VIDEO_PROJECT columns are requested, sorted by modification time
				// descending so the newest clips come first.
				final Cursor cursor = mContentResolver.query(
						MediaStore.Video.Media.EXTERNAL_CONTENT_URI, VIDEO_PROJECT, null,
						null, MediaStore.Video.Media.DATE_MODIFIED + " DESC");
				ArrayList<VideoBean> mDataResult = new ArrayList<VideoBean>();
				// WHAT_LOAD_FINISH always carries the scan result; a null cursor gives an empty one, so
				// the grid still gets the record entry at index 0.
				if (cursor != null) {
					int idxId = cursor.getColumnIndex(MediaStore.Video.VideoColumns._ID);
					int idxModified = cursor.getColumnIndex(MediaStore.Video.VideoColumns.DATE_MODIFIED);
					int indxSize = cursor.getColumnIndex(MediaStore.Video.VideoColumns.DURATION);
					int idxData = cursor.getColumnIndex(MediaStore.Video.VideoColumns.DATA);
					VideoBean bean;
					String path;
					long id, duration, modify;
					while (cursor.moveToNext()) {
						bean = new VideoBean();
						id = cursor.getLong(idxId);
						modify = cursor.getLong(idxModified);
						// DURATION is in milliseconds; the check below skips a clip of 1500 and
						// keeps one of 2000.
						duration = cursor.getInt(indxSize);
						// 跳过时长不足2秒的视频
						if((int)duration<2000) {
							continue;
						}
						path = cursor.getString(idxData);
						
						bean.setPath(path);
						
						// A thumbnail is built synchronously for each kept row on this worker
						// thread, so scan time grows with the number of clips.
						Bitmap localVideoThumbnail = getLocalVideoThumbnail(path);
						bean.setImage(localVideoThumbnail);
						bean.setDuration((int)duration);
						mDataResult.add(bean);
					}
					cursor.close();
					Log.e("yufs", "===扫描视频信息===:"+mDataResult.toString());

					long endTime = System.currentTimeMillis();
					long Time = endTime - starTime;
					Log.e("yufs", "===扫描视频个数===:"+mDataResult.size());
					Log.e("yufs", "===扫描完成所用时间===:"+Time);
				}
				// The message goes to mHandler, which runs on the main thread, so data and the
				// adapter are never touched from this worker thread.
				mHandler.obtainMessage(WHAT_LOAD_FINISH, mDataResult).sendToTarget();
			}
		}).start();
	}

	/**
	 * Extracts a MINI_KIND frame from the file at filePath; ThumbnailUtils returns null when it
	 * cannot decode one, and the bean then stores that null.
	 */
	public static Bitmap getLocalVideoThumbnail(String filePath) {
		  Bitmap videoThumbnail = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Video.Thumbnails.MINI_KIND);
		    return videoThumbnail;
		}
	
	private static final String[] VIDEO_PROJECT = new String[] {
		MediaStore.Video.Media._ID,
		MediaStore.Video.Media.DATE_MODIFIED,
		MediaStore.Video.VideoColumns.DURATION,
		MediaStore.Video.VideoColumns.DATA
	};
	
	private void setListener() {
		tv_title_back.setOnClickListener(this);
		gv_video.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the blank entry inserted by mHandler, so it opens
				// VideoRecordActivity instead of reading a path.
				if(position == 0) {
					Intent intent = new Intent(SelectVideoActivity.this,VideoRecordActivity.class);
					startActivity(intent);
				} else {
					VideoBean videoBean =  data.get(position);
					Intent intent = new Intent(SelectVideoActivity.this,VideoCropActivity.class);
					intent.putExtra("source", videoBean.getPath());
					// The duration is passed as an int in milliseconds, as loadVideo read it from
					// the cursor.
					intent.putExtra("duration", videoBean.getDuration());
					startActivity(intent);
				}
			}
		});
	}

	private void initView() {
		gv_video = (GridView) findViewById(R.id.gv_video);
		tv_title_name = (TextView) findViewById(R.id.tv_title_name);
		tv_title_back = (TextView) findViewById(R.id.tv_title_back);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_title_back:
			finish();
			break;

		default:
			break;
		}
	}
}
