/*
 * Shows a photo whose path comes from the "imagePath" extra, scaled down to screen width, and
 * animates it into place after the first layout. When the translation part ends, a WebView is
 * revealed. The WebView loads a fixed page and keeps followed links inside itself. Static helpers
 * handle scaling bitmaps to the screen or to given sizes.
 */
package com.renrevex.camarelibs;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

public class SearchActivity extends Activity {

	private ImageView imageView = null;
	private WebView webView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 无标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		
		setContentView(R2.Layout.lftcamare_search_activity);
		
		
		//展示照片
		imageView = (ImageView) findViewById(R2.Id.image);
		// The decoded file is passed straight to scaleToScreen, which may recycle it and return a
		// smaller copy.
		imageView.setImageBitmap(scaleToScreen(BitmapFactory.decodeFile(getIntent().getStringExtra("imagePath")), this));
		
		// Waits for the first layout so the view's real width and height are known. The listener
		// removes itself so the animation is started only once.
		imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {	
			@Override
			public void onGlobalLayout() {
				imageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				Log.d("wh", imageView.getHeight() +"," + imageView.getWidth() + "");
				// webView is assigned further down in onCreate, but this callback runs after
				// layout, so the field is set by the time the animation ends.
				animateIntoPlace(imageView, imageView.getWidth(), imageView.getHeight(), new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation arg0) {	
					}
					
					@Override
					public void onAnimationRepeat(Animation arg0) {	
					}
					
					@Override
					public void onAnimationEnd(Animation arg0) {
						webView.setVisibility(View.VISIBLE);
					}
				});
			}
		});
		
		
		//webview
		
		webView = (WebView) findViewById(R2.Id.web_search);
		
		webView.loadUrl("http://www.163.com");
		// Each followed link is loaded into this same WebView, and returning true marks the load
		// as handled here.
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
				
			}
			
		});
		
		
	}
	
	
    /**
     * 图片比屏幕宽时按屏幕宽度等比缩小，缩小后原图会被回收。
     * @param bitmap
     * @param context
     * @return bitmap
     */
    public static Bitmap scaleToScreen(Bitmap bitmap, Context context){
        // context must be an Activity, or this cast throws ClassCastException.
        Activity activity = (Activity) context;
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay()
                .getMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float scale = 1.0f;
        // Wide or square images are bounded by screen width on their width. For example, a 1080
        // screen width and a 2160x1440 image give scale 0.5 and a 1080x720 result.
        if (width >= height){
            if (width <= screenWidth)
                return bitmap;
            
            scale = (float) screenWidth / width;
            
            
            if(screenWidth*0.66 < scale * height){
            }

        }else{
            if (height <= screenWidth)
                return bitmap;
            // Tall images are bounded by screen width on their height. For example, a 1080 screen
            // width and a 1440x2160 image give scale 0.5 and a 720x1080 result.
            scale = (float) screenWidth / height;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        // 生成缩放后的新图，原图随后回收
        Bitmap scaled = Bitmap.createBitmap(bitmap, 0, 0, width, height,
                matrix, true);
        // Once a scaled copy is returned, the caller must not use the bitmap it passed in.
        if (scaled != null)
            bitmap.recycle();
        return scaled;
    }   
	
	
    /**
     * 缩放图片到 <width, height>
     * @param bitmap
     * @param width
     * @param height
     * @return
     */
    public static Bitmap scaleBitmap(Bitmap bitmap,int width, int height) {
        // A height of 0 keeps the aspect ratio; for example, a 400x300 bitmap with width 200 gives
        // sx = sy = 0.5 and a 200x150 result. The source bitmap is not recycled.
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        float sx = (float) width/w;
        float sy ;
        if (height != 0){
        sy = (float) height/h;
        } else {
        	//自适应缩放
        	// 按照 width/w 的比例缩放到相应的height
        	height = (int)(h * sx);
        	sy = sx;
        }
        Matrix mt = new Matrix();
        mt.postScale(sx, sy);
        
        
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, mt, true);
        return bitmap;

    }
	
    
    public void imageClick(View v) {
    	
    }
    
    /**
     * Opacity goes from full to 0.8 over 1 s.
     */
    public Animation createFadeAnimation(){
    	//fade/in
    	Animation fadeAnim = new AlphaAnimation(1, 0.8f);
    	fadeAnim.setInterpolator(new DecelerateInterpolator());
    	fadeAnim.setDuration(1000);
    	
    	return fadeAnim;
    }
    
    /**
     * Scales x from 1.2 to 1 and y from 2.0 to 1 around the view's top-left corner over 5 s.
     */
    public Animation createScaleAnimation(){
    	//scale
    	Animation scaleAnim = new ScaleAnimation(1.2f, 1, 2.0f, 1);
    	scaleAnim.setInterpolator(new DecelerateInterpolator());
    	scaleAnim.setDuration(5000);

    	return scaleAnim;
    }
    
    /**
     * Turns from 90 to 0 degrees around the view's top-left corner, its default pivot, over 1 s.
     */
    public Animation createRotateAnimation(){
    	// 旋转动画
		Animation rotateAnim = new RotateAnimation(90, 0);
		rotateAnim.setInterpolator(new DecelerateInterpolator());
		rotateAnim.setDuration(1000);
		
		return rotateAnim;
    }
    
    /**
     * Moves the view from a pixel offset of (x, y) back to its laid-out position over 1 s.
     */
    public Animation createTranslateAnimation(int x, int y){
		// 移动动画
    	new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f,
				Animation.RELATIVE_TO_SELF, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
    	// 移动动画
		Animation translateAnim = new TranslateAnimation(x, 0, y, 0);
		translateAnim.setInterpolator(new DecelerateInterpolator());
		translateAnim.setDuration(1000);
		
		return translateAnim;
    }
    

	
	/**
	 * 图片旋转并平移到位的动画。
	 */
	private void animateIntoPlace(final View viewToAnim, int viewWidth, int viewHeight, final Animation.AnimationListener listener) {
		// 获取屏幕的宽\高
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		final int screenHeight = metrics.heightPixels;
		final int screenWidth = metrics.widthPixels;
		// 计算平移的起点
		int top = (screenHeight - viewWidth) / 2;
		int left = (screenWidth - viewHeight) / 2 + viewHeight;
		
		
		/** 动画集合 **/
		// 设置动画的组播，true表示组播函数都共享一个插播器
		AnimationSet set = new AnimationSet(true);

	
		// 旋转动画
		Animation rotationAnimation = createRotateAnimation();
		set.addAnimation(rotationAnimation);
		
		// 移动动画
		Animation translateAnim = createTranslateAnimation(left, top);
		set.addAnimation(translateAnim);
		
		//scale
		Animation scaleAnimation = createScaleAnimation();
		
		rotationAnimation.setStartOffset(0);
		// The translation starts 100 ms after the rotation, and the caller's listener is attached
		// to the translation rather than to the set.
		translateAnim.setStartOffset(100);
		translateAnim.setAnimationListener(listener);
		
		viewToAnim.startAnimation(set);
	}
	

}
