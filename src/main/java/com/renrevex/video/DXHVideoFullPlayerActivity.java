/*
 * Plays one video full screen in landscape, with the screen kept on. The URL and optional title
 * come from intent extras; an empty URL shows a toast and finishes, leaving mVideoView null, which
 * the lifecycle methods check. Playback starts in onResume after seeking to the position saved in
 * onPause, and onDestroy stops it.
 */
package com.renrevex.video;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.lorvaro.wedgit.UIUtils;
import com.renrevex.jingshi.R;

/**
 * 全屏播放视频（微课），地址和标题由 intent 传入
 */
public class DXHVideoFullPlayerActivity extends Activity {

	public static final String KEY_VIDEO_PATH = "key_dxh_Browser_VIDEO_URL_DXHVideoFullPlayerActivity";
	public static final String KEY_TITLE = "key_dxh_Browser_KEY_TITLE_DXHVideoFullPlayerActivity";

	private VideoView mVideoView;
	private int mPosition = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Orientation is requested before super.onCreate so the activity starts in landscape.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_dxh_video_full_player);

		String url = getIntent().getStringExtra(KEY_VIDEO_PATH);
		if (TextUtils.isEmpty(url)) {
			UIUtils.toast("视频地址为空");
			finish();
			return;
		}
		String title = getIntent().getStringExtra(KEY_TITLE);
		TextView titleView = (TextView) findViewById(R.id.tv_video_title);
		titleView.setText(title);
		// The title bar is hidden when no title is passed.
		titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);

		mVideoView = (VideoView) findViewById(R.id.vv_dxh_video);
		mVideoView.setMediaController(new MediaController(this));
		mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				UIUtils.toast("视频播放失败");
				// Returning true stops VideoView from showing its own error dialog; only the toast
				// appears.
				return true;
			}
		});
		mVideoView.setVideoURI(Uri.parse(url));
		mVideoView.requestFocus();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mVideoView != null) {
			// First resume seeks to 0; later ones return to where onPause left off.
			mVideoView.seekTo(mPosition);
			mVideoView.start();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mVideoView != null) {
			mPosition = mVideoView.getCurrentPosition();
			mVideoView.pause();
		}
	}

	@Override
	protected void onDestroy() {
		if (mVideoView != null) {
			mVideoView.stopPlayback();
		}
		super.onDestroy();
	}
}
