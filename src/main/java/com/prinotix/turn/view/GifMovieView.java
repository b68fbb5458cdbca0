/*
 * Plays an android.graphics.Movie by working out the frame time from uptime on every draw and
 * asking for the next frame while not paused. movieStart holds the play start, and 0 means not
 * started yet. currentTime keeps the last frame time, so pausing freezes the frame and resuming
 * continues from it.
 */
package com.prinotix.turn.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 播放GIF的ImageView：设置了Movie时循环播放它，否则按普通ImageView显示。
 */
public class GifMovieView extends ImageView {
	private Movie movie;
	private long movieStart = 0;
	private int currentTime = 0;
	private boolean paused = false;

	public GifMovieView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMovieResource(int resId) {
		setMovie(Movie.decodeStream(getResources().openRawResource(resId)));
	}

	public void setMovie(Movie movie) {
		this.movie = movie;
		movieStart = 0;
		if (movie != null) {
			setLayerType(LAYER_TYPE_SOFTWARE, null);
		}
		requestLayout();
		invalidate();
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
		if (!paused) {
			// Backdates the start by the frame already reached, so a pause at 700 ms resumes at
			// 700 ms.
			movieStart = SystemClock.uptimeMillis() - currentTime;
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
			super.onDraw(canvas);
			return;
		}
		if (!paused) {
			long now = SystemClock.uptimeMillis();
			if (movieStart == 0) {
				movieStart = now;
			}
			// A zero duration would make the modulo fail, so one second is used instead. With a
			// 1000 ms movie, 2500 ms elapsed shows the frame at 500 ms.
			int duration = movie.duration() > 0 ? movie.duration() : 1000;
			currentTime = (int) ((now - movieStart) % duration);
		}
		movie.setTime(currentTime);
		// Fits the movie inside the view and centres it: a 300x200 view and a 100x100 movie give
		// scale 2 and an offset of (50, 0).
		float scale = Math.min((float) getWidth() / movie.width(), (float) getHeight() / movie.height());
		canvas.save();
		canvas.translate((getWidth() - movie.width() * scale) / 2f, (getHeight() - movie.height() * scale) / 2f);
		canvas.scale(scale, scale);
		movie.draw(canvas, 0, 0);
		canvas.restore();
		if (!paused) {
			postInvalidateOnAnimation();
		}
	}
}
