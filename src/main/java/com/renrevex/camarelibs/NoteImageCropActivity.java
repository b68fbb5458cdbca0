/*
 * Shows one image in a cropping view with crop, rotate and close buttons. The screen orientation
 * and layout are chosen from the image's pixel size before inflating, and the bitmap is decoded
 * within a bound taken from the display. Cropping writes a JPEG named by timestamp into a fixed
 * folder and returns its path as an OK result; closing or a failed save finishes without a result.
 */
package com.renrevex.camarelibs;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;

import com.renrevex.camarelibs.imageutil.BitmapUtils;
import com.edmodo.cropper.CropImageView;

import java.io.File;

public class NoteImageCropActivity extends Activity {

	/**
	 * The same key carries the input path in the launching intent and the saved file's path in the
	 * result.
	 */
	public static final String EXTRA_IMAGE_PATH = "KEY_IMAGE_PATH";
    /**
     * Appended to the external storage root, or to the internal files directory when external
     * storage is not mounted.
     */
    public static final String CROP_IMAGE_DIR = "/DXHCropImage/";

    
    CropImageView cropImageView = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Intent intent = getIntent();
        String path = intent.getStringExtra(EXTRA_IMAGE_PATH);
        Point size = BitmapUtils.getImageSize(path);
        
        int orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        int layoutId = R2.Layout.lftcamare_note_image_crop_activity_port;
        // Landscape only when the image is strictly wider than tall; square images stay portrait.
        if(size.x > size.y)
        {
        	orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        	layoutId = R2.Layout.lftcamare_note_image_crop_activity_land;
        }
        setRequestedOrientation(orientation);
        setContentView(layoutId);
        
        cropImageView = (CropImageView)findViewById(R2.Id.NoteCropImageView);
        
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        
        // w ends up as the larger display dimension and is passed as both decode limits; for
        // example, a 1080x1920 display gives a 1920x1920 bound.
        int w = metrics.widthPixels;
        if(metrics.widthPixels > metrics.heightPixels){
        	w = metrics.widthPixels;
        }else{
        	w = metrics.heightPixels;
        }
        
        Bitmap bitmap = BitmapUtils.decodeFile(path, w, w);
        cropImageView.setImageBitmap(bitmap);
        
        cropImageView.setCropPaddingRatio(0);
    }
    
    private void saveCroppedImage(){
		final String pathStr = ( Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ? 
				Environment.getExternalStorageDirectory().getAbsolutePath() :
					getFilesDir().getAbsolutePath() ) + CROP_IMAGE_DIR;
    	
		File file = new File(pathStr);
		if(!file.exists()){
			file.mkdirs();
		}
		
		// Millisecond timestamp file names, so each crop gets a new file in the folder.
		String fileName = pathStr + 
				System.currentTimeMillis() +".jpg";
		
		Bitmap bitmap = cropImageView.getCroppedImage();
		boolean saveResult = BitmapUtils.saveJpeg(bitmap, fileName);
		
		// When saving fails, setResult is never called, so the caller receives the default
		// RESULT_CANCELED.
		if(saveResult){
			Intent intent = new Intent();
			intent.putExtra(EXTRA_IMAGE_PATH, fileName);
			setResult(Activity.RESULT_OK, intent);
		}
		finish();
	} 
    
    /**
     * Dispatches by view id; each rotate tap turns the image a further 90 degrees.
     */
    public void onClick(View view) {
        int viewId = view.getId();
        if(viewId == R2.Id.btn_crop){
        	saveCroppedImage();
        }else if(viewId == R2.Id.btn_close){
        	finish();
        }else if(viewId == R2.Id.btn_roate){
        	cropImageView.rotateImage(90);
        }

    }
}
