/*
 * Shows a tinted focus marker: startFocus centres it on a point, tints it white and plays a 300 ms
 * shrink from 1.3x to full size, the two result methods retint it green or red, and setDone stops
 * any running animation and hides it again.
 */
package com.renrevex.camarelibs.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

/**
 * 对焦框：点击处显示，对焦中为白色，成功变绿，失败变红，完成后隐藏。
 */
public class FocusImageView extends ImageView {

    private static final int COLOR_FOCUSING = Color.WHITE;
    private static final int COLOR_SUCCESS = Color.GREEN;
    private static final int COLOR_FAILED = Color.RED;

    public FocusImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Hidden from construction, so nothing is drawn until the first startFocus.
        setVisibility(View.GONE);
    }

    /**
     * 在 point（相对预览区域的坐标）处显示对焦框
     */
    public void startFocus(Point point) {
        // Centring reads the layout params, so the view needs explicit pixel sizes; an 80x80 box
        // at point (200, 300) is placed at (160, 260).
        int width = getLayoutParams().width;
        int height = getLayoutParams().height;
        setX(point.x - width / 2f);
        setY(point.y - height / 2f);
        setColorFilter(COLOR_FOCUSING);
        setVisibility(View.VISIBLE);
        Animation scaleAnim = new ScaleAnimation(1.3f, 1f, 1.3f, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnim.setDuration(300);
        startAnimation(scaleAnim);
    }

    public void onFocusSuccess() {
        setColorFilter(COLOR_SUCCESS);
    }

    public void onFocusFailed() {
        setColorFilter(COLOR_FAILED);
    }

    public void setDone() {
        clearAnimation();
        setVisibility(View.GONE);
    }
}
