/*
 * Animation helper for an entrance sequence, all through nineoldandroids animators on main-looper
 * handlers. startAnimate slides five views up in a stagger, then sets bEndAnimate and spins the
 * first view. addHeadAnimation replays that spin one second later, but only once bEndAnimate is
 * set. addSendBtnAnimation pulses a view's alpha without end.
 */
package com.prinotix.turn.util;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.nineoldandroids.animation.ValueAnimator;

public enum MainAnimUtil {
	SELF;

	/**
	 * Becomes true when the entrance set ends, or through setbEndAnimate; it gates
	 * addHeadAnimation.
	 */
	private boolean bEndAnimate = false;

	public boolean isbEndAnimate() {
		return bEndAnimate;
	}

	public void setbEndAnimate(boolean bEndAnimate) {
		this.bEndAnimate = bEndAnimate;
	}

	public void addHeadAnimation(final View view){
		Handler handler = new Handler(Looper.getMainLooper());
		// The flag is read when the delayed task runs, so a call made early in the entrance does
		// nothing unless the entrance has finished one second later.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (bEndAnimate) {
					headAnimate(view);
				}
			}
		}, 1000);
	}

	private void headAnimate(View v){
		// One full turn in one second, accelerating, so it ends at its fastest.
		com.nineoldandroids.animation.ObjectAnimator rotateAnimation = com.nineoldandroids.animation.ObjectAnimator.ofFloat(v, "rotation", 0, 360);
		rotateAnimation.setDuration(1000L);
		rotateAnimation.setInterpolator(new AccelerateInterpolator());
		rotateAnimation.start();
	}

	public void addSendBtnAnimation(View view){
		com.nineoldandroids.animation.ObjectAnimator alpha = com.nineoldandroids.animation.ObjectAnimator.ofFloat(view, "alpha", 1f, 0.3f);
		alpha.setDuration(2500L);
		// With REVERSE and INFINITE repeats, alpha goes from 1 to 0.3 and back every 5 seconds
		// until the animator is cancelled.
		alpha.setRepeatCount(ValueAnimator.INFINITE);
		alpha.setRepeatMode(ValueAnimator.REVERSE);
		alpha.setInterpolator(new AccelerateInterpolator());
		alpha.start();
	}

	public void startAnimate(final View first, final View second, final View third, final View fourth, final View fifth){
		Handler handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(new Runnable()
		{
			public void run()
			{
				// Each view starts 100 pixels below its place and slides back to zero translation.
				com.nineoldandroids.animation.ObjectAnimator firstAnimate = com.nineoldandroids.animation.ObjectAnimator.ofFloat(first, "translationY", 100f, 0f);
				com.nineoldandroids.animation.ObjectAnimator secondAnimate = com.nineoldandroids.animation.ObjectAnimator.ofFloat(second, "translationY", 100f, 0f);
				com.nineoldandroids.animation.ObjectAnimator thirdAnimate = com.nineoldandroids.animation.ObjectAnimator.ofFloat(third, "translationY", 100f, 0f);
				com.nineoldandroids.animation.ObjectAnimator fourthAnimate = com.nineoldandroids.animation.ObjectAnimator.ofFloat(fourth, "translationY", 100f, 0f);
				com.nineoldandroids.animation.ObjectAnimator fifthAnimate = com.nineoldandroids.animation.ObjectAnimator.ofFloat(fifth, "translationY", 100f, 0f);

				// Delays step by 100 ms, so with the 800 ms duration set below the fifth view
				// starts at 400 ms and the set ends near 1200 ms, about 1300 ms after the call.
				secondAnimate.setStartDelay(100L);
				thirdAnimate.setStartDelay(200L);
				fourthAnimate.setStartDelay(300L);
				fifthAnimate.setStartDelay(400L);
				com.nineoldandroids.animation.AnimatorSet animatorSet = new com.nineoldandroids.animation.AnimatorSet();
				animatorSet.playTogether(firstAnimate, secondAnimate, thirdAnimate, fourthAnimate, fifthAnimate);
				animatorSet.setInterpolator(new AccelerateInterpolator());
				animatorSet.setDuration(800L);

				animatorSet.addListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {

					@Override
					public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {

					}

					@Override
					public void onAnimationRepeat(com.nineoldandroids.animation.Animator animation) {

					}

					@Override
					public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
						bEndAnimate = true;
						headAnimate(first);
					}

					@Override
					public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {

					}
				});

				animatorSet.start();
			}
		}, 100);
	}
}
