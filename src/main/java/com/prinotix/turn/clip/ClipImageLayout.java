/*
 * Avatar cropping view made of an ImageView drawn through a Matrix, with a BorderView overlay on
 * top. Each touch event goes to a ScaleGestureDetector, which scales the matrix around the pinch
 * focus, and to single-finger drag handling, which translates it. onLayout fits the bitmap to the
 * square when a new bitmap arrives or the size changes. clip then cuts the same square that the
 * overlay outlines.
 */
package com.prinotix.turn.clip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * 裁剪头像的布局：图片可拖动、双指缩放，中间的正方形框内就是裁剪结果。
 */
public class ClipImageLayout extends RelativeLayout {
	private final ImageView imageView;
	private final Matrix matrix = new Matrix();
	private final ScaleGestureDetector scaleDetector;
	/**
	 * 20dp converted to pixels. The square starts this far from the left edge and is at most the
	 * width minus twice this value.
	 */
	private final int horizontalPadding;
	private Bitmap bitmap;
	/**
	 * Reset by setImageBitmap, so the next layout pass fits the new bitmap instead of keeping the
	 * old pan and zoom.
	 */
	private boolean matrixReady = false;
	private float lastX, lastY;

	public ClipImageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		horizontalPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
		imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(new BorderView(context), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				imageView.setImageMatrix(matrix);
				return true;
			}
		});
	}

	public void setImageBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		matrixReady = false;
		imageView.setImageBitmap(bitmap);
		requestLayout();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (bitmap != null && (!matrixReady || changed) && getWidth() > 0) {
			// 初始时图片居中并刚好盖满裁剪框
			int side = getClipSide();
			// The larger ratio makes the bitmap cover the square. A 400x200 bitmap with a 300 px
			// side gives max(0.75, 1.5) = 1.5, so it is drawn 600x300.
			float scale = Math.max((float) side / bitmap.getWidth(), (float) side / bitmap.getHeight());
			matrix.reset();
			matrix.postScale(scale, scale);
			// Centers the scaled bitmap in the view. For example, a view 340 wide and a bitmap
			// drawn 600 wide give an x offset of -130.
			matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2f, (getHeight() - bitmap.getHeight() * scale) / 2f);
			imageView.setImageMatrix(matrix);
			matrixReady = true;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Drags are ignored while two fingers are down or a pinch is running, so a scale
			// gesture does not also pan the image.
			if (event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
				matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
				imageView.setImageMatrix(matrix);
			}
			// The last position is updated on every move, ignored ones included, so the first drag
			// step after a pinch does not jump.
			lastX = event.getX();
			lastY = event.getY();
			break;
		}
		return true;
	}

	/** 裁剪出框内的图片 */
	public Bitmap clip() {
		if (getWidth() <= 0 || getHeight() <= 0) {
			return null;
		}
		// Only the ImageView is drawn, not the overlay, so the cropped result is unshaded.
		Bitmap whole = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		imageView.draw(new Canvas(whole));
		int side = getClipSide();
		// Takes the square at x = horizontalPadding and y = (height - side) / 2, the same
		// rectangle BorderView outlines.
		return Bitmap.createBitmap(whole, horizontalPadding, (getHeight() - side) / 2, side, side);
	}

	private int getClipSide() {
		// The view's width minus both paddings, unless the view is shorter than that. For 360 x
		// 300 px with 20 px padding: min(320, 300) = 300.
		return Math.min(getWidth() - 2 * horizontalPadding, getHeight());
	}

	/** 框外半透明遮罩 + 白色边框 */
	private class BorderView extends View {
		private final Paint paint = new Paint();

		BorderView(Context context) {
			super(context);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			int side = getClipSide();
			int top = (getHeight() - side) / 2;
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.parseColor("#aa000000"));
			canvas.drawRect(0, 0, getWidth(), top, paint);
			canvas.drawRect(0, top + side, getWidth(), getHeight(), paint);
			canvas.drawRect(0, top, horizontalPadding, top + side, paint);
			canvas.drawRect(getWidth() - horizontalPadding, top, getWidth(), top + side, paint);
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(Color.WHITE);
			paint.setStrokeWidth(2);
			canvas.drawRect(horizontalPadding, top, horizontalPadding + side, top + side, paint);
		}
	}
}
