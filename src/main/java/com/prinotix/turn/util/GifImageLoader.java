/*
 * Shows a promotion image in a GifMovieView. It plays the image as an animated Movie when the
 * downloaded bytes decode as one; otherwise Picasso loads it as a bitmap or shows a bundled
 * placeholder. The download runs on TaskExecutor, and every view change is posted back through a
 * Handler made on the calling thread. Sizes come from computeTargetSize, shared by the Movie path
 * and the Picasso transformation.
 */
package com.prinotix.turn.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Movie;
import android.graphics.Point;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrevex.util.ScreenUtils;
import com.renrevex.jingshi.R;
import com.prinotix.turn.view.GifMovieView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 加载GIF图片，使用Picasso和Movie
 */
public class GifImageLoader {

	/**
	 * On a 1080-pixel-wide screen the default 5 gives a 216-pixel target. The field is read when
	 * each size or transformation is built, which for a download is after the download finishes.
	 */
	private int widthDivisor = 5;// 目标宽度为屏幕宽度除以此值
	private Movie movie;
	private Context context;
	private static GifImageLoader instance = null;

	public GifImageLoader(Context context) {
		this.context = context;
	}

	/**
	 * The singleton keeps the first Context it is given. setWidthDivisor on it affects every later
	 * caller.
	 */
	public static GifImageLoader getInstance(Context context) {
		if (instance == null) {
			synchronized (GifImageLoader.class) {
				if (instance == null) {
					instance = new GifImageLoader(context);
				}
			}
		}
		return instance;
	}

	private void showResource(GifMovieView view, int id) {
		try {
			view.setMovieResource(id);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("unused")
	private void showMovieFile(GifMovieView view, String path) {
		try {
			movie = Movie.decodeFile(path);
			view.setMovie(movie);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public GifImageLoader setWidthDivisor(int widthDivisor) {
		if (this.widthDivisor != widthDivisor) {
			this.widthDivisor = widthDivisor;
		}
		return this;
	}

	public void loadPromotion(final GifMovieView view,
			final String url, final TextView textView, final String name) {
		if (view == null) {
			return;
		}
		// An empty or null URL shows the placeholder at once and leaves the text view untouched.
		if (TextUtils.isEmpty(url)) {
			Picasso.with(view.getContext()).load(R.drawable.icon_promotion).noFade()
					.transform(createResizeTransform(widthDivisor))
					.into(view);
		} else {
			if (textView != null) {
				textView.setVisibility(View.VISIBLE);
				if (!TextUtils.isEmpty(name)) {
					textView.setTextColor(context.getResources().getColor(
							R.color.promotion_name));
					textView.setTextSize(15);
					textView.setText(name);
				}else{
					textView.setVisibility(View.GONE);
				}
			}
			// Created on the calling thread so posted UI work returns to it; new Handler() needs
			// that thread to have a Looper.
			final Handler handler = new Handler();
			TaskExecutor.getInstance().execute(new Runnable() {

				@Override
				public void run() {
					byte[] bytes = downloadBytes(url);
					if (bytes == null) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								// 下载失败，加载占位图
								Picasso.with(view.getContext())
								.load(R.drawable.icon_promotion).noFade()
								.transform(createResizeTransform(widthDivisor))
								.into(view);
							}
						});
					} else {
						// decodeByteArray gives null when the bytes cannot be decoded as a Movie,
						// and then Picasso fetches the URL again as a bitmap.
						final Movie movie = Movie.decodeByteArray(bytes, 0, bytes.length);
						handler.post(new Runnable() {

							@Override
							public void run() {
								if (movie == null) {
									Picasso.with(view.getContext())
											.load(url).noFade()
											.transform(createResizeTransform(widthDivisor))
											.into(view);
								} else {
									// Both views stay hidden until the layout parameters below are
									// applied, so the movie never appears at its previous size.
									view.setVisibility(View.GONE);
									if (textView != null) {
										textView.setVisibility(View.GONE);
									}
									final Point point = computeTargetSize(movie.width(), movie.height(), widthDivisor);
									view.setMovie(movie);
									// LinearLayout.LayoutParams assumes the view's parent is a
									// LinearLayout.
									view.post(new Runnable() {
										@Override
										public void run() {
											LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(point.x, point.y);
											params.gravity=Gravity.CENTER_HORIZONTAL;
											view.setLayoutParams(params);
											view.setVisibility(View.VISIBLE);
											if (textView != null) {
												textView.setVisibility(View.VISIBLE);
											}
										}
									});
								}
							}
						});
					}
				}
			});
		}
	}

	/**
	 * Returns the body only for HTTP 200. A malformed URL or any IOException, including the one
	 * getInputStream throws for error statuses, yields null. Only a 6-second connect timeout is
	 * set.
	 */
	public static byte[] downloadBytes(String url) {
		HttpURLConnection conn = null;
		InputStream is = null;
		try {
			URL aURL = new URL(url);
			conn = (HttpURLConnection) aURL.openConnection();
			conn.setDoInput(true);
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(6 * 1000);
			is = conn.getInputStream();
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				return readAllBytes(is);
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
		return null;
	}

	public static byte[] readAllBytes(InputStream inputStream) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] bytes = new byte[1024];
		int len = 0;
		try {
			while ((len = inputStream.read(bytes)) != -1) {
				bos.write(bytes, 0, len);
			}
			bos.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		byte[] bt = bos.toByteArray();
		try {
			inputStream.close();
			bos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bt;
	}

	/**
	 * The height is compared with the target width. With a 1080-pixel screen and divisor 5 the
	 * target is 216. A 200x100 frame differs by 116, more than 200/10 = 20, so ratio 1.08 gives
	 * 216x108. A 200x210 frame differs by only 6 and stays 200x210. Both divisions by int are
	 * integer divisions.
	 */
	private Point computeTargetSize(int width, int height, int widthDivisor) {
		double ratio;
		Point point = new Point();
		int screenWidth = ScreenUtils.getScreenWidth(context);//屏幕宽度
		if (Math.abs(height - screenWidth / widthDivisor) > width / 10) {// 高度与目标宽度相差超过宽度的十分之一时才按比例缩放
			ratio = (double) (screenWidth / widthDivisor) / width;
			point.set((int) (ratio * width), (int) (ratio * height));
		} else {
			point.set(width, height);
		}
		return point;
	}

	/**
	 * The key holds the divisor, so Picasso caches results for each divisor separately. A 100x100
	 * source with target 216 is enlarged to 216x216. A 400x400 source also computes 216x216 but is
	 * returned unchanged. The replaced source is recycled, as Picasso's Transformation contract
	 * requires.
	 */
	private Transformation createResizeTransform(final int widthDivisor) {
		return new Transformation() {
			@Override
			public String key() {
				return "transformation desiredWidth" + widthDivisor;
			}

			@Override
			public Bitmap transform(Bitmap source) {
				Point point = computeTargetSize(source.getWidth(), source.getHeight(), widthDivisor);
				// 只在目标尺寸大于原图时放大
				if (point.x > source.getWidth() || point.y > source.getHeight()) {
					Bitmap result = Bitmap.createScaledBitmap(source, point.x, point.y, false);
					if (result != source) {
						source.recycle();
					}
					source = result;
				}
				return source;
			}
		};
	}
}
