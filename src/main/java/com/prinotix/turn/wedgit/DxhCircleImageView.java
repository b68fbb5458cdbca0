/*
 * Clips normal ImageView drawing to a circle centred in the view, with a radius of half the
 * shorter side (40 for an 80x120 view). The path is rebuilt on every draw, so size changes are
 * followed.
 */
package com.prinotix.turn.wedgit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像：图片按控件内切圆裁剪显示。
 */
public class DxhCircleImageView extends ImageView {
	private final Path clipPath = new Path();

	public DxhCircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		clipPath.reset();
		clipPath.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.restore();
	}
}
