/*
 * Lets the user pick a picture from the gallery or take one with the camera, then, depending on
 * the clip type read from the starting intent, either returns its path at once or hands it to a
 * crop screen and passes the cropped path back. Album and capture answers come back through
 * onActivityResult, which resolves a file path and routes it through handleImagePath. A crop
 * screen's answer goes to finishWithResult, so the caller reads the path under EXTRA_IMAGE_PATH
 * whichever crop screen produced it. The static tempDir is set in onCreate and is read by the
 * temp-path helpers, including from the crop screen, so it must be set before they are used.
 */
package com.prinotix.turn.clip;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.Window;

import com.renrevex.camarelibs.NoteImageCropActivity;
import com.renrevex.camarelibs.imageutil.CacheDirs;
import com.renrevex.jingshi.R;
import com.lorvaro.wedgit.UIUtils;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * 裁减选取类
 */
public class ClipChoseActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_clip_chose_main);
		
		// The camera writes its photo to this fixed file, so each capture replaces the previous
		// one; because tempDir is static, later callers of the temp-path helpers see the same
		// value.
		tempDir = CacheDirs.getInstance(this).getCacheDirectory("lftcroptmp")+"/clip_temp.jpg";
		
		readClipType();
	}
	/**
	 * Callers put one of the three TYPE_ values here; any other value makes handleImagePath do
	 * nothing.
	 */
	public static final String EXTRA_CLIP_TYPE = "lft_clip_type"; //裁剪类型的标识
	
	public static final int TYPE_CROP = 1024;       //单张图片裁剪模式
	public static final int TYPE_NOTE_CROP = 1025;  //笔记图片裁剪模式
	public static final int TYPE_PATH_ONLY = 1026;   //单张图片，不裁剪
	
	private void readClipType(){
		Intent intent = getIntent();
		// A missing extra falls back to TYPE_CROP, and with no intent at all the field keeps its
		// initial TYPE_CROP.
		if(intent != null) clipType = intent.getIntExtra(EXTRA_CLIP_TYPE, TYPE_CROP); //默认裁剪图片
	}

	/**
	 * Request codes that tell apart the three kinds of result arriving in onActivityResult.
	 */
	private final int REQUEST_ALBUM = 1;
	private final int REQUEST_CAPTURE = 2;
	private final int REQUEST_CROP = 3;
	private int clipType = TYPE_CROP;
	
	/**
	 * 相册选取
	 */
	public void onClickAlbum(View view) { pickFromAlbum(); }

	/**
	 * 拍照选取
	 */
	public void onClickCapture(View view) {	captureImage();	}
	
	public static final String EXTRA_IMAGE_PATH = "KEY_IMAGE_PATH"; //图片路径的标识
	
	private void handleImagePath(String filePath){
		
		// An unknown clipType matches no case, so nothing is started and the chooser stays open.
		switch (clipType) {
			case TYPE_CROP:
				startImageCrop(filePath);
				break;
			case TYPE_NOTE_CROP:
				startNoteCrop(filePath);
				break;
			case TYPE_PATH_ONLY:
				Intent pathIntent = new Intent();
				pathIntent.putExtra(EXTRA_IMAGE_PATH, filePath);
				finishWithResult(pathIntent);
				break;
			default:
				break;
		}
	}
	/**
	 * 统一处理返回结果
	 * @param resIntent
	 */
	private void finishWithResult(Intent resIntent){
		// The basic crop screen returns its path under EXTRA_CROP_RESULT_PATH, while the note crop
		// and the path-only result already use EXTRA_IMAGE_PATH; copying from the matching key
		// lets callers read only EXTRA_IMAGE_PATH. For TYPE_CROP an intent holding
		// crop_image_path=/x.jpg also gains KEY_IMAGE_PATH=/x.jpg.
		String oldKey = ClipImageActivity.EXTRA_CROP_RESULT_PATH;
		if(clipType == TYPE_NOTE_CROP) oldKey = EXTRA_IMAGE_PATH;
		else if(clipType == TYPE_PATH_ONLY) oldKey = EXTRA_IMAGE_PATH;
		resIntent.putExtra(EXTRA_IMAGE_PATH, resIntent.getStringExtra(oldKey));
		setResult(RESULT_OK, resIntent);
		finish();
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored, leaving the user on the chooser to try again.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case REQUEST_ALBUM:
					// getPathFromUri returns null when the URI cannot be resolved; that picture is
					// refused with a message and the chooser stays open.
					String albumPath = getPathFromUri(data.getData());
					if (albumPath != null) handleImagePath(albumPath); else UIUtils.toast("获取图片失败");
					break;
				case REQUEST_CAPTURE:
					// The camera was told to write into the temp file, so its path is recomputed
					// here rather than taken from data.
					handleImagePath(getExternalTempPath(this));
					break;
				case REQUEST_CROP:
					finishWithResult(data);
					break;
				}
		}
	}
	
	
	/**
	 * 裁剪图片的临时路径
	 */
	public static String tempDir = "";
	/**
	 * 获取临时路径，没有SD卡时使用内部存储
	 */
	public static String getTempFilePath(Context ctx) {
		//判断SD卡状态
		if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
			// With storage mounted the path sits under the external-storage root, otherwise under
			// the app's private files directory; in both branches missing directories are created
			// before the path is returned.
			String path = Environment.getExternalStorageDirectory().getAbsolutePath() 
					+ "/" + tempDir;
			
			File file = new File(path);
			if(!file.exists()){ file.mkdirs(); }
			return path;
		} else {
			String path = ctx.getFilesDir().getAbsolutePath()+"/"+tempDir;
			
			File file = new File(path);
			if(!file.exists()){ file.mkdirs(); }
			return path;
		}
	}
	/**
	 * 获取外部临时目录(SD卡)
	 */
	public static String getExternalTempPath(Context ctx) {
		// An empty string means no mounted storage; captureImage checks the length before starting
		// the camera.
		String tempPath = "";
		if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
			String path = tempDir;
			File file = new File(path);
			if(!file.exists()){
				file.mkdirs();
			}
			tempPath = path;
		} else {
			UIUtils.toast("没有找到SD卡");
		}
		return tempPath;
	}

	/**
	 * 基本的图片裁减
	 * @param filePath
	 */
	private void startImageCrop(String filePath){
		ClipImageActivity.startCrop(this, filePath, REQUEST_CROP);
	}
	/**
	 * 笔记模式的图片裁剪
	 * @param filePath
	 */
	private void startNoteCrop(String filePath){
		Intent intent = new Intent(this, NoteImageCropActivity.class);
		intent.putExtra(EXTRA_IMAGE_PATH, filePath);
		// The note crop uses the same REQUEST_CROP code, so its answer also ends in
		// finishWithResult.
		UIUtils.startLFTActivityForResult(this, intent, REQUEST_CROP);
	}

	/**
	 * 相册选取图片
	 */
	private void pickFromAlbum() {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_PICK);
		intent.setType("image/*");
		UIUtils.startLFTActivityForResult(this, intent, REQUEST_ALBUM);
	}

	/**
	 * 删除文件 @param path
	 */
	private void deleteTempFile(String path) {
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * 照相选取图片
	 */
	private void captureImage() {
		String path = getExternalTempPath(this);
		// Empty means storage is not mounted, which getExternalTempPath has already reported with
		// a toast, so no camera is started.
		if (path.length() > 0) {
			// Removing the old photo first makes the camera write a fresh file instead of leaving
			// an earlier capture in place.
			deleteTempFile(path);
			Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
			// The authority must match a FileProvider declared with that name, otherwise
			// getUriForFile throws IllegalArgumentException.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(path)));
			UIUtils.startLFTActivityForResult(this, intent, REQUEST_CAPTURE);
		}
	}
	
	/**
	 * 把资源文件转换为路径
	 * @param uri
	 * @return
	 */
	public String getPathFromUri(Uri uri) {
		String path = null;
		try {
			// A URI without a scheme makes getScheme return null and equals throw; the catch turns
			// that and any lookup error into a null path.
			if (uri.getScheme().equals("file")) {
				path = uri.getPath();
			} else {
				path = resolveUriPath(this, uri);
			}
		} catch (Exception e) {
			path = null;
		}
		return path;
	}

	/**
	 * 把uri形式的地址转换为绝对路径
	 * @param context
	 * @param data
	 * @return
	 */
	public static String resolveUriPath(Context context, Uri data) {// 得到图像文件的信息
		String path = null;
		if (data != null) {// 取出文件路径
			String scheme = data.getScheme();
			if (scheme == null) {
				path = data.getPath();
			} else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
				path = data.getPath();
			} else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
				// Only the MediaStore DATA column is requested and the first row's value becomes
				// the path; schemes other than none, file or content leave the path null.
				Cursor cursor = context.getContentResolver().query(data, new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null);
				if (null != cursor) {
					if (cursor.moveToFirst()) {
						int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
						if (index > -1) {
							path = cursor.getString(index);
						}
					}
					// The cursor is closed whether or not a row or the column was found.
					cursor.close();
				}
			}
		}
		return path;
	}

	/**
	 * Returns the second column of the first row queried for the URI
	 * 
	 * @param uri
	 * @return
	 * @throws FileNotFoundException
	 */
	private String getFileNameFromUri(Uri uri) throws FileNotFoundException {
		Cursor returnCursor = getContentResolver().query(uri, null, null, null, null);
		returnCursor.moveToFirst();
		int nameIndex = 1;
		return returnCursor.getString(nameIndex);
	}
}
