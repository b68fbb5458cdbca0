/*
 * Shows a video player above a web page, both addressed by intent extras, with a JS bridge wired
 * into the page. onCreate loads whichever of the two URLs is present and starts the video at once.
 * onPause and onResume pass the lifecycle on to the web view and save, then restore, the playback
 * position through mPosition. onDestroy releases both views.
 */
package com.renrevex.webview;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.MediaController;
import android.widget.VideoView;

import com.lorvaro.wedgit.UIUtils;
import com.renrevex.jingshi.R;
import com.prinotix.turn.ParentActivity;

/**
 * 上方播放视频、下方显示网页的浏览器（H5 onCallDXHBrowserVideo 打开）
 */
public class DXHWebBrowserVideoAcitivity extends ParentActivity {

	public static final String KEY_URL = "key_dxh_Browser_URL";
	public static final String KEY_VIDEO_URL = "key_dxh_Browser_VIDEO_URL";

	private VideoView mVideoView;
	private DXHWebView mWebView;
	/**
	 * Playback position in milliseconds, saved when the activity is paused; 0 means nothing to
	 * restore.
	 */
	private int mPosition = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dxhwebbrowser_video);
		mVideoView = (VideoView) findViewById(R.id.vv_dxh_browser_video);
		mWebView = (DXHWebView) findViewById(R.id.wv_dxh_browser_video);

		Intent intent = getIntent();
		String url = intent.getStringExtra(KEY_URL);
		String videoUrl = intent.getStringExtra(KEY_VIDEO_URL);
		// With neither extra set, the toast shows and both views stay empty.
		if (TextUtils.isEmpty(url) && TextUtils.isEmpty(videoUrl)) {
			UIUtils.toast("参数为空");
			return;
		}
		if (!TextUtils.isEmpty(url)) {
			mWebView.loadUrl(url);
			mWebView.addJavascripInterfaceObject(new DXHJSBridge(this, mWebView.getDXHWebView()));
		}
		if (!TextUtils.isEmpty(videoUrl)) {
			mVideoView.setMediaController(new MediaController(this));
			mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					UIUtils.toast("视频播放失败");
					// Returning true marks the error as handled, so the VideoView does not go on
					// to its own error handling.
					return true;
				}
			});
			mVideoView.setVideoURI(Uri.parse(videoUrl));
			mVideoView.start();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mWebView.onResume();
		// The first onResume after onCreate sees 0 here, so the start() in onCreate alone begins
		// playback.
		if (mPosition > 0) {
			mVideoView.seekTo(mPosition);
			mVideoView.start();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		mWebView.onPause();
		// The position is saved only while playing, e.g. 42000 ms.
		if (mVideoView.isPlaying()) {
			mPosition = mVideoView.getCurrentPosition();
			mVideoView.pause();
		}
	}

	@Override
	protected void onDestroy() {
		// Playback is stopped and the web view destroyed before the superclass tears the activity
		// down.
		mVideoView.stopPlayback();
		mWebView.destroy();
		super.onDestroy();
	}
}
