/*
 * Shows a picture in a crop view, turned upright from its EXIF orientation, and on confirmation
 * saves the selected area as a 500 by 500 JPEG whose path goes back to the caller. startCrop
 * passes the source path in; onTitleRightClick starts CropImageTask, which takes the clip in
 * onStart, scales and writes it in doTask, and in onResult finishes with the path or shows an
 * error. The output file is the shared temp path from ClipChoseActivity, so its tempDir must
 * already be set.
 */
package com.prinotix.turn.clip;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.view.View;

import com.renrevex.camarelibs.imageutil.BitmapUtils;
import com.renrevex.jingshi.R;
import com.lorvaro.wedgit.UIUtils;
import com.prinotix.turn.ParentActivity;
import com.prinotix.turn.util.LoadingAsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 裁剪图片
 *
 */
public class ClipImageActivity extends ParentActivity implements View.OnClickListener {

	private final static String EXTRA_SOURCE_PATH = "path";
	public final static String EXTRA_CROP_RESULT_PATH = "crop_image_path";
	
	/**
	 * The caller receives the answer in its own onActivityResult under the request code given
	 * here.
	 */
	public static void startCrop(Activity activity, String sourcePath, int request){
		Intent intent = new Intent(activity, ClipImageActivity.class);
		intent.putExtra(EXTRA_SOURCE_PATH, sourcePath);
		activity.startActivityForResult(intent, request);
	}
	
	private ClipImageLayout clipLayout = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crop_image_layout);
		setTitleBarRightBtn("确定", null);
		
		clipLayout = (ClipImageLayout) findViewById(R.id.clipImageLayout);

		String path = getIntent().getStringExtra(EXTRA_SOURCE_PATH);
		//读取图片的旋转角度
		int rotate = getExifRotation(path);
		
		// The decode is bounded by 1024 by 1024; a null bitmap means the file could not be
		// decoded, and the screen closes without setting a result, which the caller sees as
		// cancelled.
		Bitmap bitmap = BitmapUtils.decodeFile(path, 1024, 1024);
		if (bitmap != null) {
			// Rotation happens before display so the crop frame is drawn over the upright image;
			// for example a 4000x3000 photo tagged ROTATE_90 is shown as 3000x4000.
			if (rotate == 0) {
				clipLayout.setImageBitmap(bitmap);
			} else {
				clipLayout.setImageBitmap(rotateBitmap(rotate, bitmap));
			}
		} else {
			finish();
		}
		
		this.findViewById(R.id.okBtn).setOnClickListener(this);
		this.findViewById(R.id.cancleBtn).setOnClickListener(this);
		
	}
	
	public void onTitleRightClick(View v) {
		// The crop is written to the same temp file every time, replacing any earlier crop.
		String temp = ClipChoseActivity.getTempFilePath(this);
		if(temp.length() > 0){
			CropImageTask cropTask = new CropImageTask(this);
			cropTask.execute(temp);
		}
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.okBtn){
		
		}
	}
	
	class CropImageTask extends LoadingAsyncTask<String, Integer, String>{

		public CropImageTask(Context context) {
			super(context);
		}
		Bitmap croppedBitmap = null;
		@Override
		protected void onNoNetwork() {
		}
		@Override
		protected void onStart() {
			croppedBitmap = clipLayout.clip(); //立即获得裁剪的图片，避免回收
		}
		@Override
		protected String doTask(String... params) {
			// "error" is the failure marker that onResult checks for.
			if(croppedBitmap == null) return "error";
			// The crop is scaled to OUTPUT_SIZE on both sides before it is saved.
			Bitmap scaleBitmap = BitmapUtils.scale(croppedBitmap, OUTPUT_SIZE, OUTPUT_SIZE);
			saveBitmap(scaleBitmap, params[0]);
			// The cropped bitmap is released once the scaled copy has been written, since only the
			// file is needed afterwards.
			if (!croppedBitmap.isRecycled()) {
				croppedBitmap.recycle();
				croppedBitmap = null;
			}
			// A file that could not be created or written is left empty or missing: that is a failure too.
			return new File(params[0]).length() > 0 ? params[0] : "error";
		}
		@Override
		protected void onResult(String result) {
			// On failure the screen stays open so the user can adjust the frame and confirm again.
			if(!result.equalsIgnoreCase("error")){
				Intent intent = new Intent();
				// ClipChoseActivity reads this key for TYPE_CROP and copies its value to
				// EXTRA_IMAGE_PATH.
				intent.putExtra(EXTRA_CROP_RESULT_PATH, result);
				setResult(RESULT_OK, intent);
				finish();
			}else{
				UIUtils.toast("裁图出错");
			}
		}
	}
	
	
	private static final int OUTPUT_SIZE = 500;
	/**
	 * 保存裁剪之后的图片数据
	 * 
	 * @param bitmap
	 * @param filePath
	 */
	private void saveBitmap(Bitmap bitmap,String filePath) {
		
		File file = new File(filePath);
		// Deleting first means a failed write leaves no file, or an empty one, rather than an
		// older crop, which is what the length check in doTask relies on.
		if(file.exists()){
			file.delete();
		}
		FileOutputStream bos = null;
		try {
			file.createNewFile();
			bos = new FileOutputStream(file);
			// IOExceptions here are only logged, so the caller learns of a failure from the file's
			// length, not from an exception.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			bos.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (bos != null){
				try {
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	
	/**
	 * 解析图片信息
	 * 获取方位
	 */
	private int getExifRotation(String filepath) {
		int degree = 0;
		ExifInterface exif = null;
		try {
			exif = new ExifInterface(filepath);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		if (exif != null) {
			// 读取图片中相机方向信息
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			// Only the three pure rotation values map to degrees; normal, mirrored or missing tags
			// and an unreadable file all give 0.
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		}
		return degree;
	}
	
	/**
	 * 选择图片的旋转角度
	 * @param orientation
	 * @param bitmap
	 * @return
	 */
	private Bitmap rotateBitmap(int orientation, Bitmap bitmap) {
		// 原始图片的尺寸
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// 计算围绕图片中心旋转orientation角度的矩阵
		Matrix matrix = new Matrix();
		// A 90-degree turn swaps the dimensions, so a 400x300 bitmap becomes 300x400.
		matrix.postRotate(orientation);

		// 生成有效的bitmap图片
		return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix,false);
	}
	

	
	/**
	 * 从文件解码bitmap
	 * @param filePath
	 * @return
	 */
	private Bitmap decodeBitmap(String filePath){
		Bitmap bitmap = null;
		// Decodes at full size with no sampling; a null path or an IOException yields null.
		if (filePath != null) {
			BitmapFactory.Options op = new BitmapFactory.Options();
			op.inSampleSize = 1;
			op.inJustDecodeBounds = false;
			op.inPurgeable = true;
			op.inInputShareable = true;
			op.inDither = false; // Disable Dithering mode
			op.inPurgeable = true; // Tell to gc that whether it needs free
									// memory, the Bitmap can be cleared
			FileInputStream is = null;
			try {
				is = new FileInputStream(filePath);

				bitmap = BitmapFactory.decodeFileDescriptor(is.getFD(), null,op);

			} catch (IOException e) {
				bitmap = null;
				e.printStackTrace();
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return bitmap;
	}


}
