/*
 * Plays the path in "source" with a VideoView as soon as the screen is created and turns on
 * looping once the player is prepared. Each finished touch toggles between play and pause. onPause
 * pauses playback, and the next tap resumes it.
 */
package com.torverex.qmlm.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;

import com.torverex.qmlm.BaseActivity;
import com.torverex.qmlm.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 视频预览: plays the local video "source" in a loop (open_type "10": the video picked for a
 * feed); a tap pauses or resumes.
 */
public class VideoPreviewActivity extends BaseActivity {

	private VideoView vv_preview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_preview);
		vv_preview = (VideoView) findViewById(R.id.vv_preview);
		vv_preview.setVideoPath(getIntent().getStringExtra("source"));
		vv_preview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// Looping is set on the MediaPlayer, which is only handed over once preparation is
				// done.
				mp.setLooping(true);
			}
		});
		vv_preview.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only ACTION_UP toggles, so one tap acts once. Returning true consumes the whole
				// gesture, including the down event the view needs in order to receive the up.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (vv_preview.isPlaying()) {
						vv_preview.pause();
					} else {
						vv_preview.start();
					}
				}
				return true;
			}
		});
		vv_preview.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("视频预览");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		vv_preview.pause();
		MobclickAgent.onPageEnd("视频预览");
		MobclickAgent.onPause(this);
	}
}
