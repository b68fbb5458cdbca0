/*
 * Plays an entry animation on a view once it has been laid out: a rotation from 90 degrees to
 * upright, together with a slide from a computed offset back to the view's own position.
 * playOnGlobalLayout uses the view's measured size, while playOnLayoutWithSize uses sizes supplied
 * by the caller. Both register a one-shot global layout listener and then call
 * playCenteredAnimation. The target view must be set, through the constructor or setTargetView,
 * before either play method. The context must be an Activity, because the screen size is read from
 * its window manager.
 */
package com.renrevex.paita.widget;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

/**图片动画.
 * 
 * 
 *
 */
public class LayoutAnimator {
	/**
	 * Length in milliseconds shared by the rotation and the translation.
	 */
	private static final int DURATION = 700;
	private Context context = null;
	private View targetView = null;
	/**
	 * Attached only to the translation, so its callbacks follow the translation's delayed start
	 * and its end.
	 */
	private Animation.AnimationListener listener = null;

	public LayoutAnimator(Context context) {
		this.context = context;
	}
	
	public LayoutAnimator(Context context, View view, Animation.AnimationListener listener) {
		this.context = context;
		this.targetView = view;
		this.listener = listener;
	}
	
	public void setTargetView(View targetView) {
		this.targetView = targetView;
	}
	
	/**
	 * Waiting for layout makes getWidth and getHeight return real sizes; before the first layout
	 * pass they are zero.
	 */
	public void playOnGlobalLayout() {
		ViewTreeObserver vto = targetView.getViewTreeObserver();   
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {   
            @Override   
            public void onGlobalLayout() {  
                // Removing the listener at once makes the animation play on the first layout only,
                // not on every later relayout.
                targetView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                playCenteredAnimation(targetView, targetView.getWidth(), targetView.getHeight(), listener);
            }   
        });
	}
	
	/**在布局完成后按指定尺寸播放动画
	 * @param width 图片的宽度
	 * @param height 图片高度
	 */
	public void playOnLayoutWithSize(final int width, final int height) {
		ViewTreeObserver vto = targetView.getViewTreeObserver();   
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {   
            @Override   
            public void onGlobalLayout() {
            	Log.d("bmp", "-- " + targetView.getWidth() + " " + targetView.getHeight());
                targetView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                playCenteredAnimation(targetView, width, height, listener);
            }   
        });
	}
	
	/**
	 * @param view 对话框view
	 * @param width 图片的宽度
	 * @param height 图片高度
	 * @param listener 图片动画监听
	 */
	private void playCenteredAnimation(View view, int width, int height, Animation.AnimationListener listener) {
		DisplayMetrics metrics = new DisplayMetrics();
		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// The start offset is computed from the screen size in pixels and the given width and
		// height; the translation then moves from (x, y) back to zero.
		int y = (metrics.heightPixels - width) / 2;
		int x = height + (metrics.widthPixels - height) / 2;
		
        // Passing true makes every child use the set's interpolator, which replaces the
        // interpolators set on each child animation.
        AnimationSet animationSet = new AnimationSet(true);
        Animation rotateAnimation = createRotateAnimation();
        animationSet.addAnimation(rotateAnimation);
         
        Animation translateAnimation = createTranslateAnimation(x, y);
        animationSet.addAnimation(translateAnimation);
         
        // 缩放动画已创建但未加入动画集
        createScaleAnimation();
         
        rotateAnimation.setStartOffset(0);
        // The translation starts 100 ms after the rotation, so the whole entry takes 800 ms.
        translateAnimation.setStartOffset(100);
	        
        translateAnimation.setAnimationListener(listener);
        
        view.startAnimation(animationSet);
	}
	
	/**
	 * 缩放动画
	 */
	public Animation createScaleAnimation() {
		// Scales x from 1.2 and y from 2.0 down to 1.0 over five seconds, around the view's
		// top-left corner.
		Animation animation = new ScaleAnimation(1.2F, 1.0F, 2.0F, 1.0F);
    	animation.setInterpolator(new DecelerateInterpolator());
        animation.setDuration(5000L);
        return animation;
	}
	
	/**
	 * 旋转动画
	 */
	public Animation createRotateAnimation() {
		// The two-argument RotateAnimation pivots around the view's top-left corner, turning from
		// 90 degrees back to 0.
		Animation animation = new RotateAnimation(90.0F, 0.0F);
    	animation.setInterpolator(new DecelerateInterpolator());
        animation.setDuration(DURATION);
         
        return animation;
	}
	
	/**
	 * 移动动画
	 * @param fromX 起点x偏移
	 * @param fromY 起点y偏移
	 */
	public Animation createTranslateAnimation(int fromX, int fromY) {
		new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0F,
				Animation.RELATIVE_TO_SELF, 1.0F,
				Animation.RELATIVE_TO_SELF, 0.0F,
				Animation.RELATIVE_TO_SELF, 0.0F);
        
		// Offsets are absolute pixels: the view starts shifted by (fromX, fromY) and slides back
		// to its laid-out position.
		Animation translateAnimation = new TranslateAnimation(fromX, 0, fromY, 0);
        translateAnimation.setInterpolator(new DecelerateInterpolator());
        translateAnimation.setDuration(DURATION);
        
        return translateAnimation;
	}
}
