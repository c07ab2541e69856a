package com.torverex.qmlm.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.torverex.qmlm.BaseActivity;
import com.torverex.qmlm.event.SelectVideoEvent;
import com.torverex.qmlm.event.VideoClipEvent;
import com.torverex.qmlm.service.VideoClipService;
import com.torverex.qmlm.utils.ActivityManagerApp;
import com.torverex.qmlm.utils.ImageUtils;
import com.torverex.qmlm.utils.ToastMgr;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

/**
 * 拍摄视频: records with the system camera (up to 10 s), then has VideoClipService upload the
 * file (VideoClipEvent 3) and, once it is up (VideoClipEvent 4), hands the video to the publish
 * screen as SelectVideoEvent(1) and closes the video picker, like VideoCropActivity. Cancelling
 * the camera closes this screen.
 */
public class VideoRecordActivity extends BaseActivity {

	private static final int REQUEST_RECORD = 1;
	private Intent clipService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		// Started now so that its upload token is ready when the recording comes back.
		clipService = new Intent(this, VideoClipService.class);
		startService(clipService);
		Intent capture = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		capture.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 10);
		try {
			startActivityForResult(capture, REQUEST_RECORD);
		} catch (ActivityNotFoundException e) {
			ToastMgr.showShort(this, "无法打开相机");
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_RECORD) {
			return;
		}
		if (resultCode != RESULT_OK || data == null || data.getData() == null) {
			finish();
			return;
		}
		Uri uri = data.getData();
		String path = "file".equals(uri.getScheme()) ? uri.getPath() : ImageUtils.getRealPathFromURI(this, uri);
		showWaitDialog("正在上传视频");
		VideoClipEvent event = new VideoClipEvent(3);
		event.setLocalPath(path);
		EventBus.getDefault().post(event);
	}

	public void onEventMainThread(VideoClipEvent event) {
		if (event.code == 4) {
			hideWaitDialog();
			SelectVideoEvent selectVideoEvent = new SelectVideoEvent(1);
			selectVideoEvent.setVideoUrl(event.getVideoUrl());
			selectVideoEvent.setLocalUrl(event.getVideoPreviewUrl());
			EventBus.getDefault().post(selectVideoEvent);
			finish();
			ActivityManagerApp.destoryActivity("SelectVideoActivity");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("拍摄视频");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("拍摄视频");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		stopService(clipService);
		super.onDestroy();
	}
}
