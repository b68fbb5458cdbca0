/*
 * Plays one VoiceParams URL at a time and mirrors its state on a DefalutPlayerView. setVoiceParams
 * releases any previous player and prepares a new one asynchronously; onPrepared starts play,
 * which applies the chosen speed and starts a once-a-second progress loop. mPrepared gates player
 * calls from buttons, the seek bar and lifecycle, and release resets the player, loop and flags
 * together. onPause and onResume pause and resume only a track that was actually playing.
 */
package com.renrevex.lftvocieplayer.controller;

import android.app.DownloadManager;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.SeekBar;

import com.lorvaro.wedgit.UIUtils;
import com.renrevex.lftvocieplayer.R;
import com.renrevex.lftvocieplayer.data.bean.VoiceParams;
import com.renrevex.lftvocieplayer.view.DefalutPlayerView;

/**
 * 播放控制器：用 MediaPlayer 播放 VoiceParams 中的地址，驱动 DefalutPlayerView 的显示。
 */
public class PlayerController implements View.OnClickListener, SeekBar.OnSeekBarChangeListener,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnBufferingUpdateListener {

	/**
	 * Indexes 0, 1, 2 match the slow, normal and fast buttons and DefalutPlayerView.selectSpeed.
	 */
	private static final float[] SPEEDS = { 0.75f, 1.0f, 1.5f }; // 慢、正常、快
	private static final int PROGRESS_INTERVAL = 1000;

	private DefalutPlayerView mView;
	private MediaPlayer mPlayer;
	private VoiceParams mParams;
	/**
	 * Set only in onPrepared; cleared by release and onError, so calls on an unprepared or failed
	 * player are skipped.
	 */
	private boolean mPrepared = false;
	/**
	 * True only when onPause paused a track that was playing, so onResume does not start one the
	 * user paused.
	 */
	private boolean mPausedByLifecycle = false;
	private int mSpeedIndex = 1;
	private View.OnClickListener mCloseListener;
	private Handler mHandler = new Handler();

	/**
	 * Reposts itself every PROGRESS_INTERVAL while playing and stops on its own once paused or
	 * finished.
	 */
	private Runnable mProgressTask = new Runnable() {
		@Override
		public void run() {
			if (mPlayer != null && mPrepared) {
				mView.setProgress(mPlayer.getCurrentPosition(), mPlayer.getDuration());
				if (mPlayer.isPlaying()) {
					mHandler.postDelayed(this, PROGRESS_INTERVAL);
				}
			}
		}
	};

	public PlayerController(DefalutPlayerView view) {
		mView = view;
		int[] buttons = { R.id.btnPause, R.id.btnClose, R.id.tv_download, R.id.btn_slow, R.id.btn_normal, R.id.btn_fast };
		for (int id : buttons) {
			view.findViewById(id).setOnClickListener(this);
		}
		((SeekBar) view.findViewById(R.id.skbProgress)).setOnSeekBarChangeListener(this);
		view.selectSpeed(mSpeedIndex);
	}

	/** 关闭播放器后回调 */
	public void addCloseListener(View.OnClickListener listener) {
		mCloseListener = listener;
	}

	/** 显示播放器并开始播放 */
	public void setVoiceParams(VoiceParams params) {
		// Releasing first keeps at most one MediaPlayer alive.
		release();
		mParams = params;
		mView.show(params == null ? null : params.getTitle());
		mView.setPlaying(false);
		// With no URL the player stays null, so play/pause and seeking do nothing.
		if (params == null || TextUtils.isEmpty(params.getNormal())) {
			mView.setStatus("无法播放");
			return;
		}
		mView.setStatus("加载中...");
		mPlayer = new MediaPlayer();
		mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mPlayer.setOnPreparedListener(this);
		mPlayer.setOnCompletionListener(this);
		mPlayer.setOnErrorListener(this);
		mPlayer.setOnBufferingUpdateListener(this);
		try {
			mPlayer.setDataSource(params.getNormal());
			// Prepares off the calling thread; onPrepared or onError follows.
			mPlayer.prepareAsync();
		} catch (Exception e) {
			mView.setStatus("播放失败");
		}
	}

	/** 停止播放并隐藏播放器 */
	public void onClose() {
		release();
		mView.hide();
		if (mCloseListener != null) {
			mCloseListener.onClick(mView);
		}
	}

	public void release() {
		mHandler.removeCallbacks(mProgressTask);
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		mPrepared = false;
		// Cleared so a later onResume cannot call play on a released player.
		mPausedByLifecycle = false;
	}

	public void onResume() {
		if (mPausedByLifecycle) {
			mPausedByLifecycle = false;
			play();
		}
	}

	public void onPause() {
		if (mPlayer != null && mPrepared && mPlayer.isPlaying()) {
			pause();
			mPausedByLifecycle = true;
		}
	}

	private void play() {
		mPlayer.start();
		// Speed is reapplied on every start, so the chosen speed survives pause and resume.
		applySpeed();
		mView.setPlaying(true);
		// Removing first keeps a single progress loop running.
		mHandler.removeCallbacks(mProgressTask);
		mHandler.post(mProgressTask);
	}

	private void pause() {
		mPlayer.pause();
		mView.setPlaying(false);
	}

	private void applySpeed() {
		// Below API 23 playback stays at normal speed whatever button is selected.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			try {
				mPlayer.setPlaybackParams(new PlaybackParams().setSpeed(SPEEDS[mSpeedIndex]));
			} catch (Exception e) {
				// 设备不支持变速时按原速播放
			}
		}
	}

	private void download() {
		if (mParams == null || TextUtils.isEmpty(mParams.getNormal())) {
			return;
		}
		Context context = mView.getContext();
		try {
			Uri uri = Uri.parse(mParams.getNormal());
			DownloadManager.Request request = new DownloadManager.Request(uri);
			request.setTitle(mParams.getTitle());
			// Saved to the public Music directory under the URL's last segment, e.g. .../a/b.mp3
			// becomes b.mp3.
			request.setDestinationInExternalPublicDir(Environment.DIRECTORY_MUSIC, uri.getLastPathSegment());
			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
			((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
			UIUtils.toast("开始下载");
		} catch (Exception e) {
			UIUtils.toast("下载失败");
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btnPause) {
			if (mPlayer != null && mPrepared) {
				if (mPlayer.isPlaying()) {
					pause();
				} else {
					play();
				}
			}
		} else if (id == R.id.btnClose) {
			onClose();
		} else if (id == R.id.tv_download) {
			download();
		} else if (id == R.id.btn_slow || id == R.id.btn_normal || id == R.id.btn_fast) {
			mSpeedIndex = id == R.id.btn_slow ? 0 : (id == R.id.btn_normal ? 1 : 2);
			mView.selectSpeed(mSpeedIndex);
			// Applied now only while playing; otherwise play() applies the stored index on the
			// next start.
			if (mPlayer != null && mPrepared && mPlayer.isPlaying()) {
				applySpeed();
			}
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mPrepared = true;
		mView.setStatus(null);
		play();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		mView.setPlaying(false);
		// The progress loop stops when playback ends, so the bar is set to full here.
		mView.setProgress(mp.getDuration(), mp.getDuration());
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		mPrepared = false;
		mView.setPlaying(false);
		mView.setStatus("播放失败");
		// Returning true marks the error handled, so MediaPlayer does not also call onCompletion.
		return true;
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		mView.setBufferPercent(percent);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if (mPlayer != null && mPrepared) {
			// setProgress makes the bar's max the duration in ms, so its progress is a position in
			// ms.
			mPlayer.seekTo(seekBar.getProgress());
		}
	}
}
