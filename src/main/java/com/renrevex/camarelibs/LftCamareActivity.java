/*
 * Runs a landscape camera screen. It builds a Preview view 20 ms after creation, feeds it
 * accelerometer readings while the screen is resumed, and forwards shutter, flash, focus-mode and
 * camera-switch taps to it. Public methods let other code show focus marks, a shrinking screenshot
 * and the intro hints, and open DrawImageActivity with a path or raw bytes. A gallery pick is
 * copied over one shared temp file and opened the same way. A successful DrawImageActivity result
 * is passed back to this screen's caller, which then closes, while device tilt is tracked in
 * 90-degree steps.
 */
package com.renrevex.camarelibs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrevex.camarelibs.imageutil.MediaUtils;
import com.renrevex.camarelibs.imageutil.StoragePaths;
import com.renrevex.camarelibs.view.FocusImageView;
import com.renrevex.camarelibs.view.Preview;
import com.renrevex.camarelibs.widget.PhotoHintDialog;

import java.io.File;
import java.util.List;

public class LftCamareActivity extends Activity {

	/**
	 * Extra keys sent to DrawImageActivity: the PARAM_TYPE value (IMG_PATH, OBJ_BITMAP_PATH or
	 * OBJ_BITMAP) tells which of IMAGE_PATH or IMAGE_BITMAP_DATA carries the image.
	 */
	public static final String PARAM_TYPE = "param_type";
	public static final String PIC_FROM_KEY = "KEY_PIC_FROM";
	
	public static final String IMG_PATH = "img_path";
	public static final String OBJ_BITMAP = "obj_bitmap";
	public static final String OBJ_BITMAP_PATH = "obj_bitmap_path";
	public static final String IMAGE_PATH = "imagePath";
	public static final String IMAGE_BITMAP_DATA = "imageBitmapData";
	
	public static final int MODE_ONE = 1;
	
	public static final int MODE_TWO = 2;
	
    private static final String TAG = "MainActivity";

    /**
     * Both request codes are told apart in onActivityResult.
     */
    private static final int REQUEST_DRAW_IMAGE = 0x100;
    private static final int REQUEST_PICK_PHOTO = 0x101;

    private SensorManager sensorManager = null;
    private Sensor accelerometer = null;
    private Preview preview = null;
    /**
     * Only ever holds 0, 90, 180 or 270, because updateOrientation snaps each change to a multiple
     * of 90.
     */
    private int orientation = 0; // 设备方向，取整到90度
    private OrientationEventListener orientationListener = null;
    public Bitmap currentBitmap = null;
    private TextView horizontalHint = null;
    private TextView bottomHint = null;
    private FocusImageView focusImageView = null;

    // 截屏时使用的对象
    private ViewStub screenshotStub;
    private ImageView screenshotView;
    private LinearLayout screenshotLayout;

    private RelativeLayout controlLayout;
    /**
     * Streams that setMuted walks in this order, muting or restoring each one.
     */
    int[] MUTE_STREAMS = new int[] {
            AudioManager.STREAM_ALARM,
            AudioManager.STREAM_DTMF,
            AudioManager.STREAM_MUSIC,
            AudioManager.STREAM_NOTIFICATION,
            AudioManager.STREAM_RING,
            AudioManager.STREAM_SYSTEM,
            AudioManager.STREAM_VOICE_CALL };

    /**
     * Set by the first startIntro call so the hint animations and dialog run at most once per
     * activity instance.
     */
    private boolean started = false;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Landscape is requested before the layout is inflated.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        super.onCreate(savedInstanceState);

        setContentView(R2.Layout.lftcamare_main_activity);

        // With readAgain false, the XML defaults are written only if they were never applied
        // before, so user-changed values are kept.
        PreferenceManager.setDefaultValues(this, R2.Xml.lftcamera_perference_data, false);

        // Keeps the display awake for as long as this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // 加速度传感器
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // On devices without an accelerometer the field stays null and is passed as is to
        // registerListener in onResume.
        if (sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null) {
            accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }
        
        focusImageView = (FocusImageView) findViewById(R2.Id.focusImageView);
        
        horizontalHint = (TextView) findViewById(R2.Id.tv_hor_hint);
        bottomHint = (TextView) findViewById(R2.Id.tv_bottom_hint);
        screenshotStub = (ViewStub) findViewById(R2.Id.vs_iv_screenshot);
        controlLayout = (RelativeLayout) findViewById(R2.Id.rl_controll);

        // Every raw angle goes to updateOrientation, which ignores small moves and snaps larger
        // ones to 90 degrees.
        orientationListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int orientation) {
            	updateOrientation(orientation);
            }
        };

        // 延时20ms后再加载相机预览
        Handler h = new Handler();
        // Preview is built on this thread's handler 20 ms after onCreate. Until then preview is
        // null, and the null checks in onResume, onPause, the sensor listener, onSaveInstanceState
        // and others skip it. savedInstanceState is handed to the new Preview so it can read back
        // what its onSaveInstanceState stored.
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 创建预览并加入布局
                preview = new Preview(LftCamareActivity.this, savedInstanceState);
                ((ViewGroup) findViewById(R2.Id.lftcamera_preview)).addView(preview);
            }
        }, 20);
    }

    /**
     * GONE rather than INVISIBLE, so the control bar and bottom hint take no layout space while a
     * screenshot is shown.
     */
    private void setControlsVisible(boolean isVisible) {
        int setTo = isVisible ? View.VISIBLE : View.GONE;
        controlLayout.setVisibility(setTo);
        bottomHint.setVisibility(setTo);
    }

    /**
     * Reads the label from this app's ApplicationInfo; any failure in the lookup yields an empty
     * string.
     */
    public String getAppName() {
        String str = "";
        try {
            Context context = getApplicationContext();
            PackageManager pm = context.getPackageManager();

            str = (String) pm.getApplicationLabel(pm.getApplicationInfo(getPackageName(), 0));
        } catch (Exception e) {
            str = "";
        }
        return str;
    }

    /**
     * 只执行一次：显示横屏提示动画，非首次进入时再显示拍照提示。
     */
    public void startIntro() {
        if (started) {
            return;
        }
        started = true;

        startRotateHint();

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // keyFirstEnter defaults to false, so the first visit stores true with an asynchronous
        // apply and returns after the rotate hint. Only visits after that reach
        // showPhotoHintIfNeeded.
        boolean firstTime = sp.getBoolean("keyFirstEnter", false);
        if (!firstTime) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("keyFirstEnter", true);
            editor.apply();
            return;
        }

        showPhotoHintIfNeeded();
    }

    /**
     * 用户尚未确认过时显示拍照提示对话框
     */
    private void showPhotoHintIfNeeded() {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // Only the sure-button listener below sets keyKnowPhotoHint to true; until that happens
        // the dialog is offered on each call.
        boolean knowHint = sp.getBoolean("keyKnowPhotoHint", false);
        if (knowHint) {
            return;
        }
        PhotoHintDialog dialog = new PhotoHintDialog(this, R2.Style.lftcamera_hint_dialog);
        dialog.setOnSureClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean("keyKnowPhotoHint", true);
                editor.apply();
            }
        });
        dialog.show();
    }

    /**
     * 展示截屏的缩小动画，或隐藏截屏。
     * @param isShow 是否显示截屏
     * @param listener 缩小动画的监听器
     */
    public void showScreenshot(boolean isShow, Animation.AnimationListener listener) {
        setControlsVisible(!isShow);
        if (isShow) {
            // A ViewStub can be inflated only once, so after the first inflate the stub reference
            // is cleared and later calls just make the saved layout visible again.
            if (screenshotStub != null) {
                View inflated = screenshotStub.inflate();
                // The outer layout is found through the activity, and the image view through the
                // inflated view.
                screenshotLayout = (LinearLayout) findViewById(R2.Id.ll_screenshot);
                screenshotView = (ImageView) inflated.findViewById(R2.Id.iv_screenshot);
                screenshotStub = null;
            } else {
                screenshotLayout.setVisibility(View.VISIBLE);
            }

            // 加载图片
            Bitmap bitmap = MediaUtils.getScreenshot(this);
            screenshotView.setImageBitmap(bitmap);

            // 执行缩小动画
            Animation scaleAnim = new ScaleAnimation(1, 0.9f, 1, 0.9f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnim.setInterpolator(new DecelerateInterpolator());
            scaleAnim.setDuration(1000/5);
            scaleAnim.setAnimationListener(listener);
            screenshotView.setAnimation(scaleAnim);
        } else {
            // Hiding relies on a previous show call, since screenshotLayout is only assigned in
            // the show branch.
            screenshotLayout.setVisibility(View.GONE);
        }
    }


    /**
     * 显示横屏提示的旋转动画
     */
    private void startRotateHint() {
        // First step of a three-step chain: the hint turns from -90 to 0 degrees around its
        // centre, starting after 300 ms and lasting 600 ms, then hintFadeOutListener takes over.
        horizontalHint.setVisibility(View.VISIBLE);
        // 横向提示
        Animation rotateAnim = new RotateAnimation(-90, 0,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnim.setStartOffset(300);
        rotateAnim.setDuration(600);
        rotateAnim.setAnimationListener(hintFadeOutListener);
        horizontalHint.setAnimation(rotateAnim);
    }
    
    /**
     * Second step: fades the horizontal hint from full to 10% opacity over 1 s, then hands off to
     * hintFadeInListener.
     */
    private Animation.AnimationListener hintFadeOutListener = new Animation.AnimationListener() {
        
        @Override
        public void onAnimationStart(Animation arg0) {
        }
        
        @Override
        public void onAnimationRepeat(Animation arg0) {
        }
        
        @Override
        public void onAnimationEnd(Animation arg0) {
            horizontalHint.clearAnimation();
            Animation fadeAnim = new AlphaAnimation(1, 0.1f);
            fadeAnim.setInterpolator(new DecelerateInterpolator());
            fadeAnim.setDuration(1000);
            fadeAnim.setAnimationListener(hintFadeInListener);
            horizontalHint.setAnimation(fadeAnim);
            
        }
    };
    
    /**
     * Last step: swaps the hint text and fades the bottom hint in from 10% to full opacity over 1
     * s; nothing is chained after it.
     */
    private Animation.AnimationListener hintFadeInListener = new Animation.AnimationListener() {
        
        @Override
        public void onAnimationStart(Animation arg0) {
        }
        
        @Override
        public void onAnimationRepeat(Animation arg0) {
        }
        
        @Override
        public void onAnimationEnd(Animation arg0) {
            horizontalHint.setText("点点屏幕更清晰");
            bottomHint.setVisibility(View.VISIBLE);
            
            // text fade/in
            Animation fadeInAnim = new AlphaAnimation(0.1f, 1);
            fadeInAnim.setInterpolator(new DecelerateInterpolator());
            fadeInAnim.setDuration(1000);
            bottomHint.setAnimation(fadeInAnim);
        }
    };

    /**
     * Passes each accelerometer reading to Preview and drops readings that arrive before Preview
     * exists.
     */
    private SensorEventListener accelerometerListener = new SensorEventListener() {
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            if (preview != null) {
                preview.onAccelerometerSensorChanged(event);
            }
        }
    };

    /**
     * For every stream in MUTE_STREAMS, muting sets volume 0 and unmuting asks for volume 100 with
     * ringer-mode changes allowed, whatever that stream's own maximum is.
     */
    public void setMuted(boolean mute) {
        final AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        for (int stream : MUTE_STREAMS) {
            mAudioManager.setStreamMute(stream, mute);
            if (!mute) {
                mAudioManager.setStreamVolume(stream, 100, AudioManager.FLAG_ALLOW_RINGER_MODES);
            } else {
                mAudioManager.setStreamVolume(stream, 0, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
            }
        }
    }

    /**
     * With "mute", music and system volumes drop to 0 and a background thread puts back the levels
     * read on entry after 5 s. For example, music at 7 goes to 0 and returns to 7 after 5000 ms.
     * With "unmute", music is raised to its maximum if it is 0; only otherwise is system raised if
     * it is 0. Any other action only reads the volumes.
     */
    private void muteAudioTemporarily(String action) {

        final AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // All four values are read before any change and are final so the restore thread can
        // capture the pre-mute levels.
        final int VOLUME_MAX_music = mAudioManager.getStreamMaxVolume(android.media.AudioManager.STREAM_MUSIC);
        final int VOLUME_MAX_system = mAudioManager.getStreamMaxVolume(android.media.AudioManager.STREAM_SYSTEM);

        final int VOLUME_NOW_music = mAudioManager.getStreamVolume(android.media.AudioManager.STREAM_MUSIC);
        final int VOLUME_NOW_system = mAudioManager.getStreamVolume(android.media.AudioManager.STREAM_SYSTEM);

        if (TextUtils.equals(action, "mute")) {
            mAudioManager.setStreamVolume(android.media.AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
            mAudioManager.setStreamVolume(android.media.AudioManager.STREAM_SYSTEM, 0, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);

            // 5秒后恢复原来的音量
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(5000);

                        mAudioManager.setStreamVolume(android.media.AudioManager.STREAM_MUSIC, VOLUME_NOW_music, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                        mAudioManager.setStreamVolume(android.media.AudioManager.STREAM_SYSTEM, VOLUME_NOW_system, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                    } catch (Exception e) {
                        Log.e(TAG, "静音计时线程被中断。", e);
                    }
                }
            }).start();

        } else if (TextUtils.equals(action, "unmute")) {
            if (VOLUME_NOW_music == 0) {
                mAudioManager.setStreamVolume(android.media.AudioManager.STREAM_MUSIC, VOLUME_MAX_music, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
            } else if (VOLUME_NOW_system == 0) {
                mAudioManager.setStreamVolume(android.media.AudioManager.STREAM_SYSTEM, VOLUME_MAX_system, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Menu key presses are consumed here; every other key goes to the default handling.
        return keyCode == KeyEvent.KEYCODE_MENU || super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Registered here and removed in onPause, so sensor and orientation events only flow while
        // the screen is in the foreground.
        sensorManager.registerListener(accelerometerListener, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        orientationListener.enable();

        // preview may still be null here if the delayed creation posted in onCreate has not run
        // yet.
        if (preview != null) {
        	Log.d(TAG, "onresume");
            preview.onResume();
        }
    }
    
    /**
     * All three openDrawImage variants start DrawImageActivity with REQUEST_DRAW_IMAGE and differ
     * only in PARAM_TYPE and payload. picFromPhoto is true when the image came from the gallery.
     * Any exception from starting the activity is swallowed.
     */
    public void openDrawImage(String imagePath, boolean picFromPhoto){
		Intent intent = new Intent();
		intent.setClass(this, DrawImageActivity.class);
		intent.putExtra(PARAM_TYPE, IMG_PATH);
		intent.putExtra(IMAGE_PATH, imagePath);
		intent.putExtra(PIC_FROM_KEY, picFromPhoto);
		try {
			startActivityForResult(intent, REQUEST_DRAW_IMAGE);
		} catch (Exception e) {
		}
	}

	public void openDrawImageFromPath(String imagePath) {
		Intent intent = new Intent();
		intent.setClass(this, DrawImageActivity.class);
		intent.putExtra(PARAM_TYPE, OBJ_BITMAP_PATH);
		intent.putExtra(IMAGE_PATH, imagePath);
		try {
			startActivityForResult(intent, REQUEST_DRAW_IMAGE);
		} catch (Exception e) {
		}
	}

	/**
	 * The raw image bytes travel inside the Intent's extras bundle rather than through a file.
	 */
	public void openDrawImageFromBytes(byte[] bs) {
		Intent intent = new Intent();
		intent.setClass(this, DrawImageActivity.class);
		intent.putExtra(PARAM_TYPE, OBJ_BITMAP);

		Bundle extras = new Bundle();
		extras.putByteArray(IMAGE_BITMAP_DATA, bs);
		intent.putExtras(extras);

		try {
			startActivityForResult(intent, REQUEST_DRAW_IMAGE);
		} catch (Exception e) {
		}
	}
	
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// A successful edit result is relayed unchanged to this screen's caller and the camera
    	// closes; cancelled or empty results keep it open.
    	if(requestCode == REQUEST_DRAW_IMAGE && resultCode == RESULT_OK  && data != null){
    		setResult(resultCode, data);
    		finish();
    	}
    	
    	// A pick is handled whenever data is present. The chosen file is copied over the single
    	// temp file, which createTempFile first deletes, and opened with picFromPhoto true.
    	if(REQUEST_PICK_PHOTO == requestCode && data != null){
    		String pickPhoto = MediaUtils.getPathFromUri(LftCamareActivity.this, data.getData());
    		if (pickPhoto != null) {
    			File temp = createTempFile(MODE_ONE);
    			MediaUtils.copyFile(pickPhoto, temp.getAbsolutePath());
    			openDrawImage(temp.getAbsolutePath(),true);
    		}
    	}
    }

    @Override
    protected void onPause() {
        super.onPause();

        sensorManager.unregisterListener(accelerometerListener);
        orientationListener.disable();

        if (preview != null) {
            preview.onPause();
        }
    }

    /**
     * Adds the display rotation to the snapped device orientation modulo 360, then takes the
     * complement. For example, display ROTATION_90 (90) plus orientation 180 gives 270, and
     * rotation becomes 90.
     */
    public void updateDisplayRotation() {
        int current_rotation = getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;
        switch (current_rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        int rotation;
        degrees += orientation;
        degrees = degrees % 360;
        rotation = (360 - degrees) % 360;
        if (preview != null) {
        }
    }

    /**
     * Readings within 60 degrees of the current value, measured the short way round the circle,
     * are ignored; others are rounded to the nearest 90. From 0, a reading of 300 gives a distance
     * of 60 and is ignored. A reading of 290 gives 70, then 290+45=335, which rounds down to 270.
     */
    private void updateOrientation(int ori) {
        if(ori == OrientationEventListener.ORIENTATION_UNKNOWN)
            return;
        int min_diff = Math.abs(ori - orientation);
        if(360 - min_diff < min_diff) {
            min_diff = 360 - min_diff;
        }
        if(min_diff<=60) {
            return;
        }
        ori += 45;
        ori = (ori/90) * 90;
        // Wraps readings from 315 up, for example 350+45=395, which rounds to 360 and becomes 0.
        ori = ori % 360;
        if(ori != orientation) {
            orientation = ori;
        }
    }

    /**
     * Lets the user pick any image type; the answer arrives in onActivityResult under
     * REQUEST_PICK_PHOTO.
     */
    public void clickedChosePhoto(View view) {   
    	Intent it = new Intent();
		it.setAction(Intent.ACTION_PICK);
		it.setType("image/*");
		startActivityForResult(it, REQUEST_PICK_PHOTO);
    }

    public void clickedClose(View view) {
        finish();
    }

    public void clickedTakePhoto(View view) {
        takePicture();
    }

    public void clickedSwitchCamera(View view) {
        preview.switchCamera();
    }

    public void clickedFlash(View view) {
        if (preview != null) {
            preview.cycleFlash();
        }
    }

    public void clickedFocusMode(View view) {
        preview.cycleFocusMode();
    }

    /**
     * Any exception thrown while drawing the focus marker is swallowed; the three methods below
     * forward focus results to the same view without that guard.
     */
    public void showFocusAt(Point point) {
    	try {
    		focusImageView.startFocus(point);
		} catch (Exception e) {
		}
    }
    
    public void showFocusSuccess() {
        focusImageView.onFocusSuccess();
    }

    public void showFocusFailed() {
        focusImageView.onFocusFailed();
    }

    public void markFocusDone() {
    	focusImageView.setDone();
    }

    /**
     * Copies the list into a String array extra in iteration order; a null list leaves the intent
     * untouched and an empty list stores a zero-length array.
     */
    private static void putStringList(Intent intent, String key, List<String> values) {
        if (values != null) {
            String [] array = new String[values.size()];
            int i = 0;
            for (String value : values) {
                array[i] = value;
                i++;
            }
            intent.putExtra(key, array);
        }
    }

    /**
     * The shutter is only forwarded once Preview exists.
     */
    private void takePicture() {
        if (preview != null) {
            preview.takePicturePressed();
        }
    }

    /**
     * Preview adds its own state to the same bundle, which onCreate hands back to the next
     * Preview.
     */
    @Override
    protected void onSaveInstanceState(Bundle state) { 
        super.onSaveInstanceState(state);

        if (preview != null) {
            preview.onSaveInstanceState(state);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            int keyCode = event.getKeyCode();
        }

        return super.dispatchKeyEvent(event);
    }
    
    
    /**
     * Plain holder for one image's timestamp, flag, URI, size and rotation. As a non-static inner
     * class, each instance keeps a reference to the activity.
     */
    class ImageInfo {
        public long timestamp;
        public boolean flagged;
        public Uri uri;
        public long size;
        public int rotation;

        ImageInfo(long timestamp, boolean flagged, Uri uri, long size, int rotation) {
            this.timestamp = timestamp;
            this.flagged = flagged;
            this.uri = uri;
            this.size = size;
            this.rotation = rotation;
        }
    }

    /**
     * Asks the media scanner to index a single file; directories are skipped and the completion
     * callback does nothing.
     */
    public void scanMediaFile(File file) {
        if (!file.isDirectory()) {
            String [] paths = new String[1];
            paths[0] = file.getAbsolutePath();
            MediaScannerConnection.scanFile(this, paths, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            
                        }
                    });
        }
    }

    /**
     * 外部存储可用时确保外部目录存在，返回的始终是缓存目录。
     */
    public File getStorageDir() {
        File cacheDir = getCacheDir();
        // The external folder is prepared when storage is mounted or not removable. mkdir creates
        // only the last path component, and any exception is swallowed.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
            try {
                File dir = new File(StoragePaths.getInstance(this).getDirPath("lftcamare"));
                if (!dir.exists()) {
                    dir.mkdir();
                }
            } catch (Exception e) {
            }
        }
        return cacheDir;
    }

    @SuppressLint("SimpleDateFormat")
    public File createTempFile(int mode) {
        File storageDir = getStorageDir();
        // Falls back to the internal files directory when the cache directory is null or missing.
        // Every call yields the same lft_tmp_camare.jpg path and deletes any file already there,
        // so only one temp image exists at a time.
        File baseDir = storageDir == null || !storageDir.exists() ? getFilesDir() : storageDir;
        File tempFile = new File(baseDir.getAbsolutePath() + "/lft_tmp_camare.jpg");
        if (tempFile.exists()) {
            tempFile.delete();
        }
        return tempFile;
    }

    /**
     * 可用空间，单位MB；出错时返回-1。
     */
    public long getAvailableSpaceMb() {
        // Returns -1 only when StatFs throws IllegalArgumentException.
        long freeMb = -1L;
        try {
            File dir = getStorageDir();
            StatFs statFs = new StatFs(dir.getAbsolutePath());
            long availableBlocks = statFs.getAvailableBlocks();
            // The int block size is multiplied by a long block count, so the product is long and
            // does not overflow. For example, 4096-byte blocks times 262144 free blocks is
            // 1073741824 bytes, divided by 1048576 gives 1024 MB.
            freeMb = statFs.getBlockSize() * availableBlocks / 1048576L;
        } catch (IllegalArgumentException e) {
        }
        return freeMb;
    }

    public static String getDonationUrl() {
        return "https://play.google.com/store/apps/details?id=example.app.donation";
    }

    /**
     * Returns null during the first 20 ms after onCreate, before the delayed creation runs.
     */
    public Preview getPreview() {
        return preview;
    }

}
