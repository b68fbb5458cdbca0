/*
 * Loads image files into bitmaps at reduced size and plays a combined entry animation on a view.
 * loadScaledBitmap picks a scale factor and quality from the file's size on disk, scales the
 * decoded bitmap and hands it to BitmapUtils.compressBitmap. loadScreenFitBitmap instead shrinks
 * only images wider than the screen. The two static compression fields are shared by every call
 * and are overwritten by each loadScaledBitmap call before they are used.
 */
package com.renrevex.paita.image;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.view.View;

import com.renrevex.camarelibs.imageutil.BitmapUtils;
import com.renrevex.util.ScreenUtils;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.io.File;

/**
 * 图片加载与动画工具.
 * 
 */
public class ImageUtils {
	private static float compressionScale = 0.8f;
	private static int compressionQuality = 40;
	
	/**
	 * 加载指定路径图片，按文件大小缩放并压缩.
	 */
	public static Bitmap loadScaledBitmap(String picPath){
		File picFile = new File(picPath);
		
		// Size in kilobytes; a missing file has length 0, falls in the first band, and then
		// decodeFile returns null.
		float length = (float) (picFile.length() / 1024.0);
		// Bands: up to 280 KB scales by 0.8, 1024 KB and above by 0.25, over 280 and under 500 by
		// 0.5, and the rest by 0.4; for example a 700 KB file of 4000x3000 takes the last branch
		// and becomes 1600x1200.
		if (length <= 280) {
			compressionScale = 0.8f;
			compressionQuality = 50;
		} else if(length >= 1024){
			compressionScale = 0.25f;
			compressionQuality = 50;
		} else if (length > 280 && length < 500) {
			compressionScale = 0.5f;
			compressionQuality = 50;
		} else {
			compressionScale = 0.4f;
			compressionQuality = 50;
		}
		
		Bitmap bm = BitmapFactory.decodeFile(picPath);
	    if (bm == null) return null;
	    
	    Matrix m = new Matrix();
        m.postScale(compressionScale, compressionScale);
        Bitmap bm2 = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);
        Bitmap scaledBitmap = BitmapUtils.compressBitmap(bm2, compressionQuality);   //压缩质量
        bm2.recycle();
	    
	    return scaledBitmap;
	}
	
	/**
	 * 加载指定路径图片，并按屏幕大小缩放到合适显示.
	 */
	public static Bitmap loadScreenFitBitmap(Activity activity, String picPath){
		Bitmap bm = BitmapFactory.decodeFile(picPath);
	    if (bm == null) return null;
	    
	    final Point screenSize = ScreenUtils.getScreenSize(activity);
	    
	    if (bm.getWidth() > screenSize.x) {
	    	// Fitting the width keeps the aspect ratio: a 2160-pixel-wide image on a 1080-pixel
	    	// screen gets scale 0.5. Images no wider than the screen are returned unscaled.
	    	final float scale = (float) screenSize.x / bm.getWidth();
		    final Bitmap scaledBitmap = BitmapUtils.scaleBitmap(bm, scale);
		    bm.recycle();
	    	return scaledBitmap;
	    }
	    return bm;
	}
	
	/**
	 * 动画显示图片.
	 */
	public static void playEntryAnimation(View target, int duration, float initRotation,
			float initY, float initX, Animator.AnimatorListener listener){
		// All five animators run together for the same duration, going from the given rotation and
		// offsets back to rest; the pivot animators hold the pivot at the top-left corner, so the
		// rotation swings around it.
		ObjectAnimator rotation = ObjectAnimator.ofFloat(target, "rotation", new float[] { initRotation, 0 });
		ObjectAnimator pivotX = ObjectAnimator.ofFloat(target, "pivotX", new float[] { 0, 0 });
		ObjectAnimator pivotY = ObjectAnimator.ofFloat(target, "pivotY", new float[] { 0, 0 });
		ObjectAnimator translationY = ObjectAnimator.ofFloat(target, "translationY", new float[] { initY, 0 });
		ObjectAnimator translationX = ObjectAnimator.ofFloat(target, "translationX", new float[] { initX, 0 });
		AnimatorSet set = new AnimatorSet();
		set.addListener(listener);
		set.playTogether(rotation, pivotX, pivotY, translationY, translationX);
		set.setDuration(duration);
		set.start();
	}
}
