/*
 * Lets the user choose a start and end second of a local video with two draggable handles over a
 * strip of frame thumbnails, preview the video, and pass the chosen range to a background clip
 * service. onCreate registers with EventBus, binds views and listeners, then initData reads the
 * source path and duration, sets up the track geometry, loads the player, starts a thumbnail
 * thread and starts VideoClipService. Handle drags convert between pixel offsets on the track and
 * whole seconds, updating the shared lTime, rTime and clipDuration fields that the next-step
 * button reads. mHandler, created on the main thread, receives both the thumbnail list and clip
 * progress, and a VideoClipEvent with code 4 coming back closes the screen after posting a
 * SelectVideoEvent.
 */
package com.torverex.qmlm.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torverex.qmlm.BaseActivity;
import com.torverex.qmlm.R;
import com.torverex.qmlm.common.MyApplication;
import com.torverex.qmlm.event.SelectVideoEvent;
import com.torverex.qmlm.event.VideoClipEvent;
import com.torverex.qmlm.service.VideoClipService;
import com.torverex.qmlm.utils.ActivityManagerApp;
import com.torverex.qmlm.utils.CommonMethods;
import com.torverex.qmlm.utils.LogMgr;
import com.torverex.qmlm.utils.ToastMgr;
import com.torverex.qmlm.widget.video.DragScaleView;
import com.torverex.qmlm.widget.video.TextureVideoView;
import com.torverex.qmlm.widget.video.VideoViewTouch;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Implements the player callbacks itself so setListener can pass this for each of them; only
 * onPrepared does any work.
 */
public class VideoCropActivity extends BaseActivity implements View.OnClickListener,
		MediaPlayer.OnPreparedListener, TextureVideoView.OnPlayStateListener, MediaPlayer.OnInfoListener,
		MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnSeekCompleteListener {

	/**
	 * Shares mHandler's switch with VideoClipService.WHAT_PROCESS_CURRENT, so the two values must
	 * differ or the switch will not compile.
	 */
	private static final int WHAT_GET_THUMB_FINISH = 1;

	private TextView tv_title_back, tv_title_name,tv_title_right;

	private GridView gv_frame;
	private VideoViewTouch mVideoView;
	private View progress_pointer;

	private RelativeLayout rl_loading;

	/**
	 * Video length in whole seconds; every pixel/time conversion below scales by it.
	 */
	private int duration;
	private TextView tv_start_time;
	private TextView tv_end_time;
	private DragScaleView left_pointer;
	private DragScaleView right_pointer;

	private RelativeLayout left_rela;
	private RelativeLayout right_rela;

	private RelativeLayout hl_rela;

	/**
	 * Screen width in px; initView declares its own local w and does not set this field.
	 */
	private int w;
	/**
	 * Track width in px: screen width minus a 14 dp margin on each side, mapped linearly onto
	 * 0..duration seconds.
	 */
	private int allLen;

	/**
	 * Selected range in whole seconds; lTime starts at 0 and rTime at duration, so the whole video
	 * is selected until a handle moves.
	 */
	private int lTime;
	private int rTime;
	private String mSourcePath;
	/**
	 * Kept so onDestroy stops the same service that initData started.
	 */
	private Intent clipService;

	private TextView tv_clip_duration;
	/**
	 * Always rTime - lTime in seconds, recomputed after every handle update; the next-step click
	 * rejects values above 10.
	 */
	private int clipDuration;
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_crop);
		mContext = this;
		// Must stay paired with the unregister in onDestroy, or EventBus keeps a reference to the
		// finished activity.
		EventBus.getDefault().register(this);

		// initView must run first because setListener and initData both use the view fields it
		// fills.
		initView();
		setListener();
		initData();
	}

	private void initData() {
		tv_title_name.setText("视频裁剪");
		tv_title_right.setVisibility(View.VISIBLE);
		tv_title_right.setText("下一步");

		// 路径
		mSourcePath = getIntent().getStringExtra("source");
		// 时长(ms)
		duration = (int) getIntent().getLongExtra("duration", 0) / 1000;
		rTime = duration;
		clipDuration = duration;
		tv_clip_duration.setText(clipDuration+"s");
		tv_end_time.setText("结束:" + CommonMethods.getStrTime(rTime));

		w = CommonMethods.getWindowSizeW(mContext);
		// Example: a 1080 px screen with dip2px(14) returning 42 gives 1080 - 84 = 996 px.
		allLen = w - CommonMethods.dip2px(mContext, 14) * 2;
		left_pointer.setOffset(CommonMethods.dip2px(mContext, 14));
		right_pointer.setOffset(CommonMethods.dip2px(mContext, 14));
		left_pointer.setScreenWidth(allLen);
		right_pointer.setScreenWidth(allLen);

		// One decoded bitmap is shared by both handles.
		Bitmap bp = BitmapFactory.decodeResource(mContext.getResources(),
				R.drawable.iv_bar_read);
		left_pointer.setBitmap(bp);
		right_pointer.setBitmap(bp);

		parseIntentUrl(getIntent());

		// Runs off the UI thread and delivers its thumbnails through mHandler as
		// WHAT_GET_THUMB_FINISH.
		new GetVideoSnapThread(mSourcePath).start();

		// 在后台裁剪
		clipService = new Intent(this, VideoClipService.class);
		// Started once per screen; onDestroy stops it through the same clipService intent.
		startService(clipService);

	}

	private void parseIntentUrl(Intent intent) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<Bitmap> bmArr = CommonMethods.getBitmapsFromVideo(
						mSourcePath, 10);
				if (bmArr.size() > 0) {
					LogMgr.e("devtag", "bmArr====" + bmArr.size()
							+ bmArr.toString());
				}

			}
		}).start();

		// Loading starts here; onPrepared later hides the loading overlay and begins playback.
		mVideoView.setVideoPath(mSourcePath);
	}

	private void initView() {
		rl_loading = (RelativeLayout) findViewById(R.id.video_loading);
		tv_title_name = (TextView) findViewById(R.id.tv_title_name);
		tv_title_back = (TextView) findViewById(R.id.tv_title_back);
		gv_frame = (GridView) findViewById(R.id.gv_frame);
		mVideoView = (VideoViewTouch) findViewById(R.id.preview);
		tv_start_time = (TextView) findViewById(R.id.tv_start_time);
		tv_end_time = (TextView) findViewById(R.id.tv_end_time);
		tv_title_right = (TextView) findViewById(R.id.tv_title_right);
		left_pointer = (DragScaleView) findViewById(R.id.left_pointer);
		right_pointer = (DragScaleView) findViewById(R.id.right_pointer);
		left_rela = (RelativeLayout) findViewById(R.id.left_rela);
		right_rela = (RelativeLayout) findViewById(R.id.right_rela);
		hl_rela = (RelativeLayout) findViewById(R.id.hl_rela);
		progress_pointer = findViewById(R.id.progress_pointer);
		tv_clip_duration = (TextView) findViewById(R.id.tv_clip_duration);

		int w = CommonMethods.getWindowSizeW(this);
		View preview_layout = findViewById(R.id.preview_layout);
		LinearLayout.LayoutParams mParams = (LinearLayout.LayoutParams) preview_layout
				.getLayoutParams();
		// Sets the preview container height to the screen width, making the preview area square.
		mParams.height = w;
		preview_layout.setVisibility(View.VISIBLE);
	}

	private void setListener() {
		tv_title_back.setOnClickListener(this);
		mVideoView.setOnPreparedListener(this);
		mVideoView.setOnPlayStateListener(this);
		mVideoView.setOnTouchEventListener(mOnVideoTouchListener);
		mVideoView.setOnInfoListener(this);
		mVideoView.setOnVideoSizeChangedListener(this);
		mVideoView.setOnErrorListener(this);
		mVideoView.setOnSeekCompleteListener(this);
		DragListener drag = new DragListener();
		left_pointer.setOnDragListener(drag);
		right_pointer.setOnDragListener(drag);
		tv_title_right.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_title_back:
			finish();
			break;
		case R.id.tv_title_right:// 剪裁完成

			// The limit is inclusive: exactly 10 s passes, 11 s shows the toast and nothing is
			// posted.
			if(clipDuration > 10){
				ToastMgr.showShort(this,"视频时长请保持10s以内");
				return;
			}
			String clipPathFolder = MyApplication.PATH_CLIP_VIDEO;
			File file = new File(clipPathFolder);
			if (!file.exists())
				file.mkdirs();
			showWaitDialog("开始裁剪");
			// Output name is the getTimeStemp value plus ".mp4" inside the clip folder.
			String clipPath = clipPathFolder+"/"+ CommonMethods.getTimeStemp()+".mp4";

			// lTime and rTime are sent in seconds. mHandler travels with the event; its
			// WHAT_PROCESS_CURRENT case reads a Double fraction from msg.obj.
			VideoClipEvent event = new VideoClipEvent(1);
			event.setSrcPath(mSourcePath);
			event.setDstPath(clipPath);
			event.setStart(lTime);
			event.setEnd(rTime);
			event.mHandler = mHandler;
			EventBus.getDefault().post(event);
			break;
		default:
			break;
		}
	}

	// 监听裁剪结果
	public void onEventMainThread(VideoClipEvent event) {
		// Only code 4 is acted on; every other code, including the code-1 event this activity
		// posts itself while registered, is ignored.
		if (event.code == 4) {
			// 剪裁完成，发消息告诉上个页面
			hideWaitDialog();
			SelectVideoEvent selectVideoEvent = new SelectVideoEvent(1);
			String videoUrl = event.getVideoUrl();
			String videoPreviewUrl = event.getVideoPreviewUrl();
			selectVideoEvent.setVideoUrl(videoUrl);
			selectVideoEvent.setLocalUrl(videoPreviewUrl);
			EventBus.getDefault().post(selectVideoEvent);
			finish();

			// Also closes the activity registered under that name in ActivityManagerApp, after
			// this one finishes.
			ActivityManagerApp.destoryActivity("SelectVideoActivity");
		}
	}

	// 获取视频快照
	class GetVideoSnapThread extends Thread {
		String path;

		public GetVideoSnapThread(String path) {
			this.path = path;
		}

		@Override
		public void run() {

			// Asks for 10 frames; the returned list may hold fewer.
			List<Bitmap> mapList = CommonMethods.getBitmapsFromVideo(path, 10);
			List<Bitmap> thumbList = new ArrayList<Bitmap>();
			for (Bitmap map : mapList) {
				try {
					// Scales each frame to 27 x 60 dp without filtering, regardless of the frame's
					// aspect ratio.
					Bitmap thumb = Bitmap.createScaledBitmap(map,
							CommonMethods.dip2px(mContext, 27),
							CommonMethods.dip2px(mContext, 60), false);
					if (thumb != null) {
						thumbList.add(thumb);
					}
				} catch (OutOfMemoryError e) {
					continue;
				}
			}
			// The list crosses to the main thread only through this message; the adapter is built
			// in mHandler.
			mHandler.obtainMessage(WHAT_GET_THUMB_FINISH, thumbList)
					.sendToTarget();
		}

	}

	// 快照
	public class PicAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<Bitmap> list;
		private Context context;

		public PicAdapter(List<Bitmap> list, Context context) {
			this.list = list;
			this.context = context;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			// Inflates a row only when no recycled view is offered; recycled rows reuse the Holder
			// stored in their tag.
			if (convertView == null) {
				holder = new Holder();
				convertView = inflater.inflate(R.layout.item_video_snap, null);
				holder.img = (ImageView) convertView.findViewById(R.id.img);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			Bitmap map = list.get(position);
			holder.img.setImageBitmap(map);
			return convertView;
		}

		class Holder {
			ImageView img;
		}
	}
	/**
	 * Shared by both handles and tells them apart by view id; MOVE updates the shaded regions and
	 * times live, UP enforces a minimum 2 s gap.
	 */
	class DragListener implements DragScaleView.OnDragListener {

		@Override
		public void onDrag(View v, int action) {
			int id = v.getId();
			if (id == R.id.left_pointer) {
				if (action == MotionEvent.ACTION_UP) {
					// A left handle's time position is its left edge plus 14 dp, so the shaded
					// area ends there.
					int iX = left_pointer.getLeft();
					System.out.println("1015test ix" + iX);
					progress_pointer.setVisibility(View.VISIBLE);
					left_rela.layout(0, left_rela.getTop(),
							iX + CommonMethods.dip2px(mContext, 14),
							left_rela.getBottom());
					hl_rela.layout(
							iX + CommonMethods.dip2px(mContext, 14),
							hl_rela.getTop(), hl_rela.getRight(),
							hl_rela.getBottom());

					// Both times are recomputed from the handles' current bounds rather than taken
					// from lTime and rTime.
					int iLeft = left_pointer.getLeft()
							+ CommonMethods.dip2px(mContext, 14);
					int leftTime = getTimeByLocation(iLeft);
					int iRight = right_pointer.getRight()
							- CommonMethods.dip2px(mContext, 14);
					int rightTime = getTimeByLocation(iRight);
					// Example with duration 30 and allLen 996: right at 20 s and left released at
					// 19 s gives a gap of 1, so left moves back to 18 s at 996*18/30+0.5 = 598 px.
					if (rightTime - leftTime < 2) {
						int leftTimeNew = rightTime - 2;
						if (leftTimeNew < 0)
							leftTimeNew = 0;
						int leftPos = getLocationByTime(leftTimeNew);
						// Lays the handle out 50 dp wide, from 14 dp before the position to 36 dp
						// after it.
						left_pointer
								.layout(leftPos
										- CommonMethods.dip2px(mContext, 14),
										left_pointer.getTop(),
										CommonMethods.dip2px(mContext, 36)
												+ leftPos,
										left_pointer.getBottom());
						left_rela.layout(0, left_rela.getTop(), leftPos,
								left_rela.getBottom());
						hl_rela.layout(leftPos, hl_rela.getTop(),
								hl_rela.getRight(), hl_rela.getBottom());
						setLocationByTime(leftTimeNew, progress_pointer);
						lTime = leftTimeNew;
						clipDuration = rTime - lTime;
						tv_clip_duration.setText(clipDuration+"s");
						tv_start_time.setText("开始:"
								+ CommonMethods.getStrTime(lTime));
					} else {
						// With a wide enough gap lTime keeps the value set during MOVE, and
						// playback pauses and seeks to the new start in milliseconds.
						setLocationByTime(leftTime, progress_pointer);
						mVideoView.pauseClearDelayed();
						mVideoView.seekTo(leftTime * 1000);
					}
				} else if (action == MotionEvent.ACTION_MOVE) {
					// The progress mark is hidden while dragging and shown again on
					// release.
					progress_pointer.setVisibility(View.INVISIBLE);
					// The progress mark is hidden while dragging and shown again on release.
					int iX = left_pointer.getLeft()
							+ CommonMethods.dip2px(mContext, 14);
					int leftTime = getTimeByLocation(iX);
					LogMgr.e("devtag", "move左边time:"
							+ CommonMethods.getStrTime(leftTime));
					left_rela.layout(0, left_rela.getTop(),
							getLocationByTime(leftTime), left_rela.getBottom());
					hl_rela.layout(getLocationByTime(leftTime),
							hl_rela.getTop(), hl_rela.getRight(),
							hl_rela.getBottom());
					lTime = leftTime;
					clipDuration = rTime - lTime;
					tv_clip_duration.setText(clipDuration+"s");
					tv_start_time.setText("开始:"
							+ CommonMethods.getStrTime(lTime));
				}
			} else if (id == R.id.right_pointer) {
				if (action == MotionEvent.ACTION_UP) {
					// A right handle's time position is its right edge minus 14 dp, mirroring the
					// left handle.
					int iX = right_pointer.getRight();
					System.out.println("1015test ixr" + iX);
					progress_pointer.setVisibility(View.VISIBLE);
					right_rela.layout(iX - CommonMethods.dip2px(mContext, 14),
							right_rela.getTop(), allLen,
							right_rela.getBottom());
					hl_rela.layout(
							hl_rela.getLeft(),
							hl_rela.getTop(),
							iX - CommonMethods.dip2px(mContext, 14),
							hl_rela.getBottom());

					int iLeft = left_pointer.getLeft()
							+ CommonMethods.dip2px(mContext, 14);
					int leftTime = getTimeByLocation(iLeft);
					int iRight = right_pointer.getRight()
							- CommonMethods.dip2px(mContext, 14);
					int rightTime = getTimeByLocation(iRight);
					// The progress mark returns to the start time whichever handle was released.
					setLocationByTime(leftTime, progress_pointer);
					// Example: left at 10 s and right released at 11 s moves right to 12 s; the
					// result is clamped to duration, so a start near the end can leave a gap below
					// 2 s.
					if (rightTime - leftTime < 2) {
						int rightTimeNew = leftTime + 2;
						if (rightTimeNew > duration)
							rightTimeNew = duration;
						int rightPos = getLocationByTime(rightTimeNew);
						// Lays the handle out from 36 dp before the position to 14 dp after it.
						right_pointer.layout(
								rightPos
										- CommonMethods.dip2px(mContext, 36),
								right_pointer.getTop(),
								CommonMethods.dip2px(mContext, 14)
										+ rightPos, right_pointer.getBottom());
						right_rela.layout(rightPos, right_rela.getTop(),
								allLen, right_rela.getBottom());
						hl_rela.layout(hl_rela.getLeft(), hl_rela.getTop(),
								rightPos, hl_rela.getBottom());
						rTime = rightTimeNew;
						clipDuration = rTime - lTime;
						tv_clip_duration.setText(clipDuration+"s");
						tv_end_time
								.setText("结束:" + CommonMethods.getStrTime(rTime));
					}
				} else if (action == MotionEvent.ACTION_MOVE) {
					progress_pointer.setVisibility(View.INVISIBLE);
					// Unlike the left-handle MOVE branch, rTime is assigned before the regions are
					// laid out.
					int iX = right_pointer.getRight()
							- CommonMethods.dip2px(mContext, 14);
					int rightTime = getTimeByLocation(iX);
					LogMgr.e("devtag", "move右边time:"
							+ CommonMethods.getStrTime(rightTime));
					rTime = rightTime;
					right_rela.layout(getLocationByTime(rightTime),
							right_rela.getTop(), allLen,
							right_rela.getBottom());
					hl_rela.layout(hl_rela.getLeft(), hl_rela.getTop(),
							getLocationByTime(rightTime),
							hl_rela.getBottom());
					tv_end_time.setText("结束:" + CommonMethods.getStrTime(rTime));
					clipDuration = rTime - lTime;
					tv_clip_duration.setText(clipDuration+"s");
				}
			}

		}
	}

	/**
	 * Rounds to the nearest second: with duration 30 and allLen 996, offset 498 gives 15.0 + 0.5,
	 * truncated to 15.
	 */
	private int getTimeByLocation(int offsetX) {
		return (int) (((float) duration * offsetX) / allLen + 0.5);
	}

	/**
	 * Moves v so its left edge sits at the pixel for time, keeping its current width.
	 */
	private void setLocationByTime(int time, View v) {
		int offsetX = (int) (((float) allLen * time) / duration + 0.5);
		v.layout(offsetX, v.getTop(), v.getWidth() + offsetX, v.getBottom());
	}

	/**
	 * Inverse of getTimeByLocation, rounded the same way: 18 s on a 996 px, 30 s track gives 598
	 * px.
	 */
	private int getLocationByTime(int time) {
		int offsetX = (int) (((float) allLen * time) / duration + 0.5);
		return offsetX;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Playback starts automatically once the source is ready.
		rl_loading.setVisibility(View.GONE);
		mVideoView.start();
	}

	@Override
	public void onStateChanged(boolean isPlaying) {

	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		return false;
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {

	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Returns false, so under MediaPlayer's contract the error counts as unhandled.
		return false;
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {

	}

	private VideoViewTouch.OnTouchEventListener mOnVideoTouchListener = new VideoViewTouch.OnTouchEventListener() {
		@Override
		public boolean onClick() {
			// A tap on the video toggles between paused and playing.
			if (mVideoView.isPlaying()) {
				mVideoView.pauseClearDelayed();
			} else {
				mVideoView.start();
			}
			return true;
		}

		@Override
		public void onVideoViewUp() {
		}

		@Override
		public void onVideoViewDown() {
		}
	};

	/**
	 * Created as a field initializer during activity construction, so it runs on the main looper
	 * and may touch views.
	 */
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case WHAT_GET_THUMB_FINISH:

				List<Bitmap> thumbList = (List<Bitmap>) msg.obj;
				PicAdapter picAdapter = new PicAdapter(thumbList, mContext);
				gv_frame.setAdapter(picAdapter);

				break;


			case VideoClipService.WHAT_PROCESS_CURRENT: {
				// Example: 0.7549 formats as ".75", parses back to 0.75, and shows 75%; Locale.US
				// keeps the decimal point so Double.valueOf can parse the string.
				double process = (Double) msg.obj;
				DecimalFormat df = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));
				String strProcess = df.format(process);
				Double aDouble = Double.valueOf(strProcess);

				setDialogMsg("已上传" + (int)(aDouble * 100) + "%");

				break;
			}
			default:
				break;
			}
		}
	};
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the service and drops the EventBus registration, so no later clip result reaches
		// this activity.
		stopService(clipService);
		EventBus.getDefault().unregister(this);
	}
}
