/*
 * Draws a stroked ring centred in a view that grows outward and fades, advancing one step on each
 * draw call. On the first draw, draw fills the cached dimensions from the view's size and keeps
 * them afterwards, so later size changes are not picked up. Each call then moves the radius and
 * sets the paint's alpha from it before drawing. Nothing here schedules the next frame, so the
 * caller must keep redrawing the view to animate the ring.
 */
package com.renrevex.circlebuttonlib;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

public class CircleRippleDrawer {

    private static final int maxAlpha = 255;
    private static final int noValue = -1;

    /**
     * Fraction of the view width used as the starting radius; it sets minRadius, not maxRadius.
     * For example, 0.3 on a 200px wide view starts the ring at 60.
     */
    private float maxRadiusRatio = 0.0f;
    /**
     * Zero means the ring is between cycles; stepRadius then restarts it at minRadius.
     */
    private int currentRadius = 0;

    private int maxRadius = noValue;
    private int minRadius = noValue;
    private int centerX = noValue;
    private int centerY = noValue;
    private int radiusRange = noValue;

    private Paint paint;
    private View view;

    public CircleRippleDrawer(View view, int stroke, int color, float radiusRatio) {
        this.view = view;
        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);

        paint.setStrokeWidth(stroke);
        paint.setAntiAlias(true);
        paint.setAlpha(maxAlpha);
        this.maxRadiusRatio = radiusRatio;
    }

    public void setColor(int color) {
        this.paint.setColor(color);
    }

    // Fades the ring out as it grows from the minimum towards the maximum radius.
    private void updateAlpha() {
        if (currentRadius == 0) {
            return;
        }
        // With width 200 and ratio 0.3 the range is 40, so radius 62 gives 2*255/40 = 12.75 and
        // alpha 243, while radius 100 gives alpha 0.
        float alphaFraction = (currentRadius - minRadius) * (float) maxAlpha / radiusRange;
        int alpha = maxAlpha - (int) alphaFraction;
        paint.setAlpha(alpha);
    }

    private void initDimensions() {
        if (minRadius == noValue) {
            minRadius = (int) (view.getWidth() * maxRadiusRatio);
        }
        if (maxRadius == noValue) {
            maxRadius = view.getWidth() / 2;
        }
        if (radiusRange == noValue) {
            // Equals maxRadius minus minRadius with the same integer truncation, so the fraction
            // reaches exactly 255 at maxRadius.
            radiusRange = view.getWidth() / 2 - (int) (view.getWidth() * maxRadiusRatio);
        }
        if (centerX == noValue) {
            centerX = view.getWidth() / 2;
        }
        if (centerY == noValue) {
            centerY = view.getHeight() / 2;
        }
    }

    // Grows the ring by two pixels per frame and restarts it once it passes the maximum radius.
    private void stepRadius() {
        if (currentRadius == 0) {
            currentRadius = minRadius;
        }
        currentRadius += 2;
        // With a ratio of 0.5 or more, minRadius plus 2 already passes maxRadius, so the radius
        // resets on every frame.
        if (currentRadius > maxRadius) {
            // The reset frame draws radius 0 with the previous alpha, because updateAlpha skips a
            // zero radius.
            currentRadius = 0;
        }
    }

    public void draw(Canvas canvas) {
        initDimensions();
        stepRadius();
        updateAlpha();
        canvas.drawCircle(centerX, centerY, currentRadius, paint);
    }
}
