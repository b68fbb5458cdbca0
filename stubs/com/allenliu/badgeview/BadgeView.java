/*
 * Stand-in for the AllenLiu BadgeView library's com.allenliu.badgeview.BadgeView, which can't be
 * had here: a small coloured circle (size in dp) drawn over the top right corner of the view it is
 * bound to (the gravity and shape the app sets). It is drawn in the overlay of that view's parent,
 * so the layout around the view is left as it is (the parent is set to draw itself: software drawing
 * skips the overlay of a layout that does not); unbind() takes it away.
 */
package com.allenliu.badgeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

public class BadgeView extends View {
	private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int badgeWidth;
	private int badgeHeight;
	private View target;
	private ViewGroup host;

	private final OnLayoutChangeListener follow = new OnLayoutChangeListener() {
		@Override
		public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
			place();
		}
	};

	BadgeView(Context context) {
		super(context);
		backgroundPaint.setColor(0xffff0000);
		badgeWidth = badgeHeight = dp(8);
	}

	/** The badge shows no count here (none is ever set), so there is no text to colour. */
	public BadgeView setTextColor(int color) {
		return this;
	}

	/** As setTextColor: no count text to size. */
	public BadgeView setTextSize(int sp) {
		return this;
	}

	/** Size in dp. */
	public BadgeView setWidthAndHeight(int width, int height) {
		badgeWidth = dp(width);
		badgeHeight = dp(height);
		place();
		return this;
	}

	public BadgeView setBadgeBackground(int color) {
		backgroundPaint.setColor(color);
		invalidate();
		return this;
	}

	/** The app's only gravity, RIGHT | TOP, is the one drawn. */
	public BadgeView setBadgeGravity(int gravity) {
		return this;
	}

	/** The app's only shape, 1, is the circle drawn. */
	public BadgeView setShape(int shape) {
		return this;
	}

	public BadgeView bind(View view) {
		unbind();
		if (!(view.getParent() instanceof ViewGroup)) {
			return this;
		}
		target = view;
		host = (ViewGroup) view.getParent();
		host.setWillNotDraw(false);
		host.getOverlay().add(this);
		target.addOnLayoutChangeListener(follow);
		place();
		return this;
	}

	public void unbind() {
		if (target != null) {
			target.removeOnLayoutChangeListener(follow);
			host.getOverlay().remove(this);
			target = null;
			host = null;
		}
	}

	private void place() {
		if (target == null) {
			return;
		}
		int left = target.getRight() - badgeWidth;
		layout(left, target.getTop(), left + badgeWidth, target.getTop() + badgeHeight);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawOval(new RectF(0, 0, getWidth(), getHeight()), backgroundPaint);
	}

	private int dp(int value) {
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}
}
