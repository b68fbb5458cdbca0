/*
 * Drives an android.hardware.Camera through a SurfaceView. openCamera opens the stored camera id,
 * sets orientation, sizes and saved modes, and starts the preview once the surface exists; the
 * surface callbacks start and stop it as the holder comes and goes. Taps run autofocus, whose
 * result goes to the activity and is followed a second later by focusDoneTask. takePicturePressed
 * sets the JPEG rotation from the accelerometer-derived device orientation, and the JPEG callback
 * writes a temp file and hands its path to the activity. Camera id, flash mode and focus mode
 * persist in the default SharedPreferences as strings.
 */
package com.renrevex.camarelibs.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.hardware.Camera;
import android.hardware.SensorEvent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.renrevex.camarelibs.LftCamareActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * 相机预览：打开相机并显示预览，点击对焦，切换摄像头/闪光灯/对焦模式，拍照后把照片交给
 * LftCamareActivity 裁剪。相机设置保存在默认 SharedPreferences 中（默认值见 lftcamera_perference_data）。
 */
public class Preview extends SurfaceView implements SurfaceHolder.Callback {

    private static final String TAG = "Preview";

    private static final String KEY_CAMERA_ID = "keyCameraId";
    private static final String KEY_FLASH_MODE = "keyFlashMode";
    private static final String KEY_FOCUS_MODE = "keyFocusMode";
    private static final long FOCUS_DONE_DELAY = 1000;

    private LftCamareActivity activity;
    private SharedPreferences prefs;
    private Camera camera = null;
    /**
     * Index into Camera.getNumberOfCameras(); stored in prefs as a string and in saved state as an
     * int.
     */
    private int cameraId = 0;
    /**
     * Degrees passed to setDisplayOrientation; onMeasure also reads it to decide whether to swap
     * the preview's width and height.
     */
    private int displayOrientation = 0;
    private Camera.Size previewSize = null;
    /**
     * startPreview needs both an open camera and a live surface, so this tracks the holder between
     * surfaceCreated and surfaceDestroyed.
     */
    private boolean hasSurface = false;
    /**
     * Set from takePicture until the JPEG callback or a failure; while set, further shutter
     * presses and tap-to-focus are ignored.
     */
    private boolean takingPicture = false;
    private int deviceOrientation = 0; // 设备相对自然方向顺时针转过的角度，取整到90度

    /**
     * Posted FOCUS_DONE_DELAY after a focus result; focusAt and onPause remove it first so a stale
     * run cannot end a newer focus.
     */
    private Runnable focusDoneTask = new Runnable() {
        @Override
        public void run() {
            activity.markFocusDone();
        }
    };

    private Camera.AutoFocusCallback focusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera cam) {
            if (success) {
                activity.showFocusSuccess();
            } else {
                activity.showFocusFailed();
            }
            // The delay leaves the success or failure colour up for one second before
            // markFocusDone is called.
            postDelayed(focusDoneTask, FOCUS_DONE_DELAY);
        }
    };

    private Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera cam) {
            // Cleared before saving so the shutter works again even if the write below fails.
            takingPicture = false;
            startPreview(); // 拍照后预览会停止
            // On a write failure the method returns after the toast, so openDrawImage is never
            // called with a partial file.
            File file = activity.createTempFile(LftCamareActivity.MODE_ONE);
            try {
                FileOutputStream out = new FileOutputStream(file);
                out.write(data);
                out.close();
            } catch (Exception e) {
                Log.e(TAG, "保存照片失败", e);
                toast("保存照片失败");
                return;
            }
            activity.openDrawImage(file.getAbsolutePath(), false);
        }
    };

    public Preview(Context context, Bundle savedInstanceState) {
        super(context);
        activity = (LftCamareActivity) context;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Saved state wins over prefs, so a recreated activity keeps the camera it was showing.
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_CAMERA_ID)) {
            cameraId = savedInstanceState.getInt(KEY_CAMERA_ID);
        } else {
            // Prefs hold the id as text because switchCamera writes String.valueOf; "1" parses to
            // 1.
            cameraId = Integer.parseInt(prefs.getString(KEY_CAMERA_ID, "0"));
        }
        getHolder().addCallback(this);
        // Opened here already; the first onResume's openCamera then returns early because camera
        // is non-null.
        openCamera();
    }

    public void onResume() {
        openCamera();
    }

    public void onPause() {
        // The pending task is dropped and markFocusDone is called directly, so focus UI ends
        // before the camera is released.
        removeCallbacks(focusDoneTask);
        activity.markFocusDone();
        closeCamera();
    }

    public void onSaveInstanceState(Bundle state) {
        state.putInt(KEY_CAMERA_ID, cameraId);
    }

    /**
     * 由加速度计算设备方向，拍照时据此设置照片的旋转角度
     */
    public void onAccelerometerSensorChanged(SensorEvent event) {
        // x and y are negated accelerometer components; held upright in portrait the values are
        // about (0, 9.8, 0), giving x = 0, y = -9.8.
        float x = -event.values[0];
        float y = -event.values[1];
        float z = event.values[2];
        // 手机接近平放时方向不可靠，保持原值
        if ((x * x + y * y) * 4 < z * z) {
            return;
        }
        // Upright portrait: atan2(9.8, 0) is 90°, so angle is 0. Gravity along +x: x = -9.8,
        // atan2(0, -9.8) is 180°, angle is -90 and normalises to 270.
        int angle = 90 - (int) Math.round(Math.toDegrees(Math.atan2(-y, x)));
        angle = (angle % 360 + 360) % 360;
        // Rounds to the nearest quarter turn: 44 becomes 0, 46 becomes 90, 350 gives 395/90*90 =
        // 360, wrapped to 0.
        deviceOrientation = ((angle + 45) / 90 * 90) % 360;
    }

    public void switchCamera() {
        int count = Camera.getNumberOfCameras();
        // With fewer than two cameras the current camera stays open and untouched.
        if (count < 2) {
            toast("没有其他摄像头");
            return;
        }
        closeCamera();
        // Wraps around: with two cameras id 1 becomes 0; the new id is persisted so a fresh launch
        // opens the same camera.
        cameraId = (cameraId + 1) % count;
        prefs.edit().putString(KEY_CAMERA_ID, String.valueOf(cameraId)).apply();
        openCamera();
    }

    public void cycleFlash() {
        if (camera != null) {
            Camera.Parameters params = camera.getParameters();
            // nextMode returns null when no modes are supported, in which case nothing changes.
            String mode = nextMode(params.getSupportedFlashModes(), params.getFlashMode());
            if (mode != null) {
                params.setFlashMode(mode);
                // applyMode writes the preference only if setParameters succeeds, so prefs never
                // hold a mode the camera rejected.
                applyMode(params, KEY_FLASH_MODE, mode);
            }
        }
    }

    public void cycleFocusMode() {
        if (camera != null) {
            Camera.Parameters params = camera.getParameters();
            String mode = nextMode(params.getSupportedFocusModes(), params.getFocusMode());
            if (mode != null) {
                params.setFocusMode(mode);
                applyMode(params, KEY_FOCUS_MODE, mode);
            }
        }
    }

    public void takePicturePressed() {
        if (camera == null || takingPicture) {
            return;
        }
        // Set before takePicture so a second press during capture returns at the guard above.
        takingPicture = true;
        try {
            Camera.Parameters params = camera.getParameters();
            // Rotation is recomputed for every shot from deviceOrientation so the JPEG matches how
            // the phone was held.
            params.setRotation(getPictureRotation());
            camera.setParameters(params);
            camera.takePicture(null, null, jpegCallback);
        } catch (RuntimeException e) {
            Log.e(TAG, "拍照失败", e);
            takingPicture = false;
            toast("拍照失败");
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Focus runs only on release, and not while a capture is in progress.
        if (event.getAction() == MotionEvent.ACTION_UP && camera != null && !takingPicture) {
            focusAt((int) event.getX(), (int) event.getY());
        }
        // Always consumes the event; the view must take ACTION_DOWN to receive the following
        // ACTION_UP.
        return true;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        // Covers the case where the camera opened before the surface existed; startPreview returns
        // early without a camera.
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (camera != null && hasSurface) {
            // Preview is stopped and re-bound to the holder after a size or format change.
            camera.stopPreview();
            startPreview();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared first so later startPreview calls do nothing until surfaceCreated runs again.
        hasSurface = false;
        if (camera != null) {
            camera.stopPreview();
        }
    }

    /**
     * 按预览尺寸的宽高比缩放，不拉伸画面
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        if (previewSize != null && width > 0 && height > 0) {
            // At 90 or 270 degrees the sensor's landscape preview is shown upright, so the ratio
            // flips: 1920x1080 gives 0.5625 instead of 1.78.
            boolean swap = displayOrientation % 180 != 0;
            float ratio = swap ? (float) previewSize.height / previewSize.width
                    : (float) previewSize.width / previewSize.height;
            // Shrinks whichever side overshoots: 1080x2000 with ratio 0.5625 fails 1080 > 1125, so
            // height becomes 1080 / 0.5625 = 1920.
            if (width > height * ratio) {
                width = (int) (height * ratio);
            } else {
                height = (int) (width / ratio);
            }
        }
        setMeasuredDimension(width, height);
    }

    private void openCamera() {
        // Safe to call repeatedly; an open camera is kept as is.
        if (camera != null) {
            return;
        }
        int count = Camera.getNumberOfCameras();
        if (count == 0) {
            toast("没有可用的相机");
            return;
        }
        // A stored id can exceed the device's cameras, e.g. id 1 on a one-camera device falls back
        // to 0.
        if (cameraId >= count) {
            cameraId = 0;
        }
        try {
            camera = Camera.open(cameraId);
            setupCamera();
        } catch (RuntimeException e) {
            Log.e(TAG, "打开相机失败", e);
            // Releases a camera that opened but failed in setupCamera, leaving camera null for
            // later calls.
            closeCamera();
            toast("打开相机失败");
            return;
        }
        startPreview();
        // New preview size means a new aspect ratio, so onMeasure must run again.
        requestLayout();
        activity.startIntro();
    }

    private void closeCamera() {
        if (camera != null) {
            camera.cancelAutoFocus();
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        // Reset even with no camera, so a capture cut off by closing does not block the next
        // press.
        takingPicture = false;
    }

    private void setupCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        // Back camera with sensor orientation 90 on an unrotated display gives 90; with display
        // rotation 90 it gives 0.
        int degrees = getDisplayRotation();
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Front cameras are mirrored, so the sum is subtracted from 360: sensor 270 at
            // rotation 0 gives (360 - 270) % 360 = 90.
            displayOrientation = (360 - (info.orientation + degrees) % 360) % 360;
        } else {
            displayOrientation = (info.orientation - degrees + 360) % 360;
        }
        camera.setDisplayOrientation(displayOrientation);

        Camera.Parameters params = camera.getParameters();
        // Largest picture size first, then the preview size whose aspect ratio is closest to it,
        // so the framing matches the photo.
        Camera.Size pictureSize = largest(params.getSupportedPictureSizes());
        if (pictureSize != null) {
            params.setPictureSize(pictureSize.width, pictureSize.height);
            previewSize = closestRatio(params.getSupportedPreviewSizes(), (float) pictureSize.width / pictureSize.height);
            if (previewSize != null) {
                params.setPreviewSize(previewSize.width, previewSize.height);
            }
        }
        // Stored flash mode, default off, applied only if the device lists it; otherwise the
        // camera's own default stays.
        String flash = prefs.getString(KEY_FLASH_MODE, Camera.Parameters.FLASH_MODE_OFF);
        if (params.getSupportedFlashModes() != null && params.getSupportedFlashModes().contains(flash)) {
            params.setFlashMode(flash);
        }
        String focus = prefs.getString(KEY_FOCUS_MODE, Camera.Parameters.FOCUS_MODE_AUTO);
        if (params.getSupportedFocusModes() != null && params.getSupportedFocusModes().contains(focus)) {
            params.setFocusMode(focus);
        }
        camera.setParameters(params);
    }

    private void startPreview() {
        // Does nothing until both camera and surface exist; a failure is only logged and leaves
        // the preview off.
        if (camera == null || !hasSurface) {
            return;
        }
        try {
            camera.setPreviewDisplay(getHolder());
            camera.startPreview();
        } catch (Exception e) {
            Log.e(TAG, "启动预览失败", e);
        }
    }

    /**
     * 在点击处对焦；只有自动对焦/微距模式需要
     */
    private void focusAt(int x, int y) {
        Camera.Parameters params = camera.getParameters();
        String mode = params.getFocusMode();
        // Other modes, such as continuous focus, ignore taps entirely.
        if (!Camera.Parameters.FOCUS_MODE_AUTO.equals(mode) && !Camera.Parameters.FOCUS_MODE_MACRO.equals(mode)) {
            return;
        }
        // Dropping the pending task keeps an earlier result from ending this new focus.
        removeCallbacks(focusDoneTask);
        activity.showFocusAt(new Point(x, y));
        try {
            // Any running focus is cancelled before a new one starts.
            camera.cancelAutoFocus();
            camera.autoFocus(focusCallback);
        } catch (RuntimeException e) {
            activity.showFocusFailed();
            // A failed start takes the same path as a failed focus callback, including the delayed
            // end.
            postDelayed(focusDoneTask, FOCUS_DONE_DELAY);
        }
    }

    private int getPictureRotation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Front: sensor 270 with device at 90 gives 180. Back: sensor 90 with device at 270
            // gives 360 % 360 = 0.
            return (info.orientation - deviceOrientation + 360) % 360;
        }
        return (info.orientation + deviceOrientation) % 360;
    }

    private int getDisplayRotation() {
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    private void applyMode(Camera.Parameters params, String key, String mode) {
        try {
            camera.setParameters(params);
            prefs.edit().putString(key, mode).apply();
        } catch (RuntimeException e) {
            Log.e(TAG, "设置相机参数失败", e);
        }
    }

    private static String nextMode(List<String> modes, String current) {
        if (modes == null || modes.isEmpty()) {
            return null;
        }
        int index = modes.indexOf(current);
        // Cycles through the list: ["off","on","auto"] with "auto" gives "off"; a current mode not
        // in the list (index -1) gives the first entry.
        return modes.get((index + 1) % modes.size());
    }

    private static Camera.Size largest(List<Camera.Size> sizes) {
        Camera.Size best = null;
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                // Compares area; on equal area the first size in the list is kept.
                if (best == null || size.width * size.height > best.width * best.height) {
                    best = size;
                }
            }
        }
        return best;
    }

    private static Camera.Size closestRatio(List<Camera.Size> sizes, float ratio) {
        Camera.Size best = null;
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                float diff = Math.abs((float) size.width / size.height - ratio);
                float bestDiff = best == null ? Float.MAX_VALUE : Math.abs((float) best.width / best.height - ratio);
                // Ties on ratio keep the wider size: for target 1.333, 1440x1080 and 640x480 both
                // match exactly, and 1440x1080 stays.
                if (diff < bestDiff || (diff == bestDiff && size.width > best.width)) {
                    best = size;
                }
            }
        }
        return best;
    }

    private void toast(String text) {
        Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
    }
}
