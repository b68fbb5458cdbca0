/*
 * Inflates one of two layouts by orientation at construction and exposes setters that
 * PlayerController calls: title and visibility, play/pause icon, status text, progress in
 * milliseconds with formatted times, buffer level and the selected speed button.
 */
package com.renrevex.lftvocieplayer.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renrevex.lftvocieplayer.R;

/**
 * 默认的播放器界面：标题、播放/暂停、进度条、时间、变速、下载和关闭。
 * 未播放时隐藏（高度为0），由 PlayerController 控制显示。
 */
public class DefalutPlayerView extends LinearLayout {

	private TextView mTitle;
	private ImageView mPlayButton;
	private SeekBar mSeekBar;
	private TextView mTimePlayed;
	private TextView mTimeTotal;
	private TextView mMediaStatus;
	private TextView[] mSpeedButtons;

	public DefalutPlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 横屏时使用水平布局
		int layout = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
				? R.layout.lft_voice_player_view_defalut_hor : R.layout.lft_voice_player_view_defalut;
		// Inflated straight into this LinearLayout; the ids found below must exist in both
		// layouts.
		LayoutInflater.from(context).inflate(layout, this, true);
		mTitle = (TextView) findViewById(R.id.tv_title);
		mPlayButton = (ImageView) findViewById(R.id.btnPause);
		mSeekBar = (SeekBar) findViewById(R.id.skbProgress);
		mTimePlayed = (TextView) findViewById(R.id.tv_time_played);
		mTimeTotal = (TextView) findViewById(R.id.tv_time_total);
		mMediaStatus = (TextView) findViewById(R.id.tv_media_status);
		mSpeedButtons = new TextView[] { (TextView) findViewById(R.id.btn_slow),
				(TextView) findViewById(R.id.btn_normal), (TextView) findViewById(R.id.btn_fast) };
		// Stays hidden until show.
		setVisibility(View.GONE);
	}

	public void show(String title) {
		mTitle.setText(title == null ? "" : title);
		// Each new track starts at 0'00 of 0'00.
		setProgress(0, 0);
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}

	public void setPlaying(boolean playing) {
		mPlayButton.setImageResource(playing ? R.drawable.lft_voice_sel_btn_pause : R.drawable.lft_voice_sel_btn_play);
	}

	/** 状态文字，null 时隐藏 */
	public void setStatus(String status) {
		mMediaStatus.setText(status);
		// A null status hides the label instead of showing empty text.
		mMediaStatus.setVisibility(status == null ? View.GONE : View.VISIBLE);
	}

	public void setProgress(int played, int total) {
		// Max is set before progress because SeekBar clamps progress to the current max.
		mSeekBar.setMax(total);
		mSeekBar.setProgress(played);
		mTimePlayed.setText(formatTime(played));
		mTimeTotal.setText(formatTime(total));
	}

	public void setBufferPercent(int percent) {
		// Converts a percentage to the ms scale: max 200000 at 50% gives 100000.
		mSeekBar.setSecondaryProgress(mSeekBar.getMax() * percent / 100);
	}

	/** @param index 0 慢，1 正常，2 快 */
	public void selectSpeed(int index) {
		int[][] backgrounds = {
				{ R.drawable.lft_voice_sel_speed_slow_normal, R.drawable.lft_voice_sel_speed_slow_focus },
				{ R.drawable.lft_voice_sel_speed_normal_normal, R.drawable.lft_voice_sel_speed_normal_focus },
				{ R.drawable.lft_voice_sel_speed_fast_normal, R.drawable.lft_voice_sel_speed_fast_focus } };
		for (int i = 0; i < mSpeedButtons.length; i++) {
			// Only the button at index gets its focus background; the others get the normal one.
			mSpeedButtons[i].setBackgroundResource(backgrounds[i][i == index ? 1 : 0]);
		}
	}

	/** 毫秒转为 0'25 的形式 */
	private static String formatTime(int ms) {
		int seconds = ms / 1000;
		// 25000 ms gives "0'25"; 125000 ms gives "2'05".
		return (seconds / 60) + "'" + String.format("%02d", seconds % 60);
	}
}
