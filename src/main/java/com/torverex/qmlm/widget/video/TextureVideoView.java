/*
 * Plays a file through a MediaPlayer that exists only while both a path and a surface are present.
 * setVideoPath and onSurfaceTextureAvailable both call openVideo, which returns until both are
 * set, then releases any old player and prepares a new one asynchronously. mPrepared gates start,
 * pause, isPlaying and seekTo until the prepared callback fires; release clears it again. The
 * stored MediaPlayer listeners are attached to each new player when it opens. The play-state
 * listener gets true on start and false on pause or completion.
 */
package com.torverex.qmlm.widget.video;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import com.torverex.qmlm.utils.LogMgr;

/**
 * TextureView that plays a video file with a MediaPlayer. The player opens once both the path
 * and the surface are there; start, pause and seekTo act once it is prepared. Play and pause
 * (and the end of the video) are reported to the OnPlayStateListener.
 */
public class TextureVideoView extends TextureView implements TextureView.SurfaceTextureListener {
	private static final String TAG = "TextureVideoView";
	private MediaPlayer mMediaPlayer;
	/**
	 * True from onPrepared until release; until then the control methods skip the player, because
	 * MediaPlayer rejects start, pause and seek before preparation.
	 */
	private boolean mPrepared;
	private String mPath;
	private Surface mSurface;
	private MediaPlayer.OnPreparedListener mOnPreparedListener;
	private MediaPlayer.OnInfoListener mOnInfoListener;
	private MediaPlayer.OnVideoSizeChangedListener mOnVideoSizeChangedListener;
	private MediaPlayer.OnErrorListener mOnErrorListener;
	private MediaPlayer.OnSeekCompleteListener mOnSeekCompleteListener;
	private OnPlayStateListener mOnPlayStateListener;

	public TextureVideoView(Context context) {
		this(context, null);
	}

	public TextureVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSurfaceTextureListener(this);
	}

	public void setVideoPath(String path) {
		mPath = path;
		openVideo();
	}

	private void openVideo() {
		if (mPath == null || mSurface == null) {
			return;
		}
		// Any earlier player is released first, so a new path or a new surface stops the current
		// video and restarts from unprepared.
		release();
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mPrepared = true;
				if (mOnPreparedListener != null) {
					mOnPreparedListener.onPrepared(mp);
				}
			}
		});
		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				notifyState(false);
			}
		});
		mMediaPlayer.setOnInfoListener(mOnInfoListener);
		mMediaPlayer.setOnVideoSizeChangedListener(mOnVideoSizeChangedListener);
		mMediaPlayer.setOnErrorListener(mOnErrorListener);
		mMediaPlayer.setOnSeekCompleteListener(mOnSeekCompleteListener);
		try {
			mMediaPlayer.setSurface(mSurface);
			mMediaPlayer.setDataSource(mPath);
			// prepareAsync returns at once; mPrepared is set later in onPrepared.
			mMediaPlayer.prepareAsync();
		} catch (Exception e) {
			// Opening failures are logged and reported to the error listener as
			// MEDIA_ERROR_UNKNOWN with extra 0; the player is kept but never prepared, so the
			// controls do nothing.
			LogMgr.e(TAG, "视频打开失败：" + e.getMessage());
			if (mOnErrorListener != null) {
				mOnErrorListener.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			}
		}
	}

	private void release() {
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
			mPrepared = false;
		}
	}

	private void notifyState(boolean isPlaying) {
		if (mOnPlayStateListener != null) {
			mOnPlayStateListener.onStateChanged(isPlaying);
		}
	}

	public void start() {
		if (mPrepared) {
			mMediaPlayer.start();
			notifyState(true);
		}
	}

	public void pause() {
		// Checking isPlaying first means the listener hears false only on a real change from
		// playing.
		if (isPlaying()) {
			mMediaPlayer.pause();
			notifyState(false);
		}
	}

	public boolean isPlaying() {
		// The short-circuit keeps mMediaPlayer from being read while null, since release clears it
		// and mPrepared together.
		return mPrepared && mMediaPlayer.isPlaying();
	}

	public void seekTo(int msec) {
		if (mPrepared) {
			mMediaPlayer.seekTo(msec);
		}
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
		// Wraps the texture in a Surface for the player and opens the video if a path was already
		// given.
		mSurface = new Surface(surface);
		openVideo();
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		// The player is released before its surface so it never draws into a released surface;
		// returning true lets TextureView release the SurfaceTexture.
		release();
		mSurface.release();
		mSurface = null;
		return true;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
	}

	/** The MediaPlayer listeners take effect when the video opens, so set them before. */
	public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
		mOnPreparedListener = l;
	}

	public void setOnInfoListener(MediaPlayer.OnInfoListener l) {
		mOnInfoListener = l;
	}

	public void setOnVideoSizeChangedListener(MediaPlayer.OnVideoSizeChangedListener l) {
		mOnVideoSizeChangedListener = l;
	}

	public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
		mOnErrorListener = l;
	}

	public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener l) {
		mOnSeekCompleteListener = l;
	}

	public void setOnPlayStateListener(OnPlayStateListener l) {
		mOnPlayStateListener = l;
	}

	public interface OnPlayStateListener {
		void onStateChanged(boolean isPlaying);
	}
}
