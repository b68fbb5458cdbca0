package com.prinotix.turn.util;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

public enum MainAnimUtil {
	SELF;

	/**
	 * Set only when the entrance animation ends. It gates addHeadAnimation.
	 */
	private boolean bEndAnimate = false;

	public boolean isbEndAnimate() {
		return bEndAnimate;
	}

	public void setbEndAnimate(boolean bEndAnimate) {
		this.bEndAnimate = bEndAnimate;
	}

	/**
	 * The Handler is bound to the main looper, so this may be called from any thread. The flag is
	 * checked after 1000 ms, so a call made before the entrance animation ends does nothing.
	 */
	public void addHeadAnimation(final View view){
		Handler handler = new Handler(Looper.getMainLooper());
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
		com.nineoldandroids.a.l translateAnimation = com.nineoldandroids.a.l.a(v, "rotation", 0, 360);
		translateAnimation.a_(1000L);
		translateAnimation.a(new AccelerateInterpolator());
		translateAnimation.a();
	}

	public void addSendBtnAnimation(View view){
		com.nineoldandroids.a.l alpha = com.nineoldandroids.a.l.a(view, "alpha", 1f, 0.3f);
		alpha.a_(2500L);
		alpha.a(-1);
		alpha.b(2);
		alpha.a(new AccelerateInterpolator());
		alpha.a();
	}

	/**
	 * Runs 100 ms later on the main looper. The first view is also the one passed to headAnimate
	 * when the set ends.
	 */
	public void startAnimate(final View first, final View second, final View third, final View fourth, final View fifth){
		Handler handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(new Runnable()
		{
			public void run()
			{
				com.nineoldandroids.a.l firstAnimate = com.nineoldandroids.a.l.a(first, "translationY", 100f, 0f);
				com.nineoldandroids.a.l secondAnimate = com.nineoldandroids.a.l.a(second, "translationY", 100f, 0f);
				com.nineoldandroids.a.l thirdAnimate = com.nineoldandroids.a.l.a(third, "translationY", 100f, 0f);
				com.nineoldandroids.a.l fourthAnimate = com.nineoldandroids.a.l.a(fourth, "translationY", 100f, 0f);
				com.nineoldandroids.a.l fifthAnimate = com.nineoldandroids.a.l.a(fifth, "translationY", 100f, 0f);

				secondAnimate.a(100L);
				thirdAnimate.a(200L);
				fourthAnimate.a(300L);
				fifthAnimate.a(400L);
				com.nineoldandroids.a.d animatorSet = new com.nineoldandroids.a.d();
				animatorSet.a(firstAnimate, secondAnimate, thirdAnimate, fourthAnimate, fifthAnimate);
				animatorSet.a(new AccelerateInterpolator());
				animatorSet.c(800L);

				animatorSet.a(new com.nineoldandroids.a.a_2.a_3() {

					@Override
					public void onAnimationStart(com.nineoldandroids.a.a_2 animation) {

					}

					@Override
					public void onAnimationRepeat(com.nineoldandroids.a.a_2 animation) {

					}

					@Override
					public void onAnimationEnd(com.nineoldandroids.a.a_2 animation) {
						// Set before headAnimate, so later addHeadAnimation calls take effect.
						bEndAnimate = true;
						headAnimate(first);
					}

					@Override
					public void onAnimationCancel(com.nineoldandroids.a.a_2 animation) {

					}
				});

				animatorSet.a();
			}
		}, 100);
	}
}
