/*
 * Lets the user crop one image in landscape and returns the crop as a JPEG file path. onCreate
 * reads a "param_type" extra to choose the source: a file path decoded to fit the screen, encoded
 * bytes passed in the extras, or a file read into bytes. It shows that source in the CropImageView
 * and wires the cancel, rotate and crop buttons plus a hint dialog. Cropping, from either the
 * button or the dialog, goes through cropAndReturn, which may turn tall crops sideways, writes
 * them with saveCropTemp and finishes with the path under "imagePath". onDestroy recycles the crop
 * and deletes the "img_path" source file.
 */
package com.renrevex.camarelibs;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.Toast;

import com.renrevex.camarelibs.imageutil.BitmapUtils;
import com.renrevex.camarelibs.imageutil.CacheDirs;
import com.renrevex.camarelibs.widget.CropHintDialog;
import com.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * 裁剪图片
 */
public class DrawImageActivity extends Activity {

    CropImageView cropImageView;

    /**
     * Holds the latest crop; saveCropTemp recycles it after writing, so anything reading it later
     * must check isRecycled as onDestroy does.
     */
    Bitmap croppedBitmap;
    private ImageView cropButton;
    private ImageView cancelButton;
    private ImageView rotateButton;
    private CropHintDialog hintDialog;


    /**
     * Keys and defaults for the aspect ratio kept across recreation: the pair is written in
     * onSaveInstanceState and read back in onRestoreInstanceState.
     */
    private static final String ASPECT_RATIO_X_KEY = "ASPECT_RATIO_X";
    private static final String ASPECT_RATIO_Y_KEY = "ASPECT_RATIO_Y";
    private static final int DEFAULT_ASPECT_RATIO = 1;
    private int aspectRatioX = DEFAULT_ASPECT_RATIO;
    private int aspectRatioY = DEFAULT_ASPECT_RATIO;

    /**
     * Set only in the "img_path" branch of onCreate, and that is the path onDestroy may delete.
     */
    String imagePath = null;

    /**
     * Crops whose height is at least 1.5 times their width are turned by ROTATE_DEGREES before
     * saving; the same 90 degrees is applied on each rotate-button tap.
     */
    private static final float LONG_IMAGE_RATIO = 1.5f;
    private static final int ROTATE_DEGREES = 90;

    /**
     * 将屏幕切换事件的处理集成到activity中。
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(ASPECT_RATIO_X_KEY, aspectRatioX);
        outState.putInt(ASPECT_RATIO_Y_KEY, aspectRatioY);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Bundle.getInt gives 0 for an absent key, but onSaveInstanceState writes both keys
        // together.
        aspectRatioX = savedInstanceState.getInt(ASPECT_RATIO_X_KEY);
        aspectRatioY = savedInstanceState.getInt(ASPECT_RATIO_Y_KEY);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//设置为横屏
        super.onCreate(savedInstanceState);
        setContentView(R2.Layout.lftcamare_corper_activity);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        cropImageView = (CropImageView) this.findViewById(R2.Id.CropImageView);

        // Required extra: equalsIgnoreCase is called on it directly, and each of the three values
        // is tested separately, so an unmatched value leaves the crop view empty.
        String param_type = getIntent().getStringExtra("param_type");

        if (param_type.equalsIgnoreCase("img_path")) {
            // KEY_PIC_FROM picks the decoder: BitmapUtils.decodeFile with the longer screen side
            // as both bounds, or decodeScaled with the actual screen width and height.
            boolean picFromPhoto = getIntent().getBooleanExtra("KEY_PIC_FROM", false);
            imagePath = getIntent().getStringExtra("imagePath");
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // 按照屏幕的最大规格进行缩放，因为此 cropimageView view的显示区域大小受imagview 像素影响。
            int sizeLength;
            if (displayMetrics.widthPixels > displayMetrics.heightPixels) {
                sizeLength = displayMetrics.widthPixels;
            } else {
                sizeLength = displayMetrics.heightPixels;
            }
            Bitmap bitmap;
            if (picFromPhoto) {
                bitmap = BitmapUtils.decodeFile(imagePath, sizeLength, sizeLength);
            } else {
                bitmap = decodeScaled(imagePath, displayMetrics.widthPixels, displayMetrics.heightPixels);
            }
            // A null bitmap from either decoder ends the activity at once with RESULT_CANCELED,
            // before any button is wired.
            if (bitmap == null) {
                Toast.makeText(this, "图片处理有误", Toast.LENGTH_SHORT).show();
                this.setResult(RESULT_CANCELED, new Intent());
                this.finish();
                return;
            }
            cropImageView.setImageBitmap(bitmap);
        }

        if (param_type.equalsIgnoreCase("obj_bitmap")) {
            // Decodes encoded image bytes passed in the extras; if the extra is absent nothing is
            // shown.
            byte[] imageBitmapData = this.getIntent().getExtras().getByteArray("imageBitmapData");
            if (imageBitmapData != null) {
                Bitmap stampBitmap = BitmapFactory.decodeByteArray(imageBitmapData, 0, imageBitmapData.length, null);
                cropImageView.setImageBitmap(stampBitmap);
            }
        }

        if (param_type.equalsIgnoreCase("obj_bitmap_path")) {
            // This local shadows the imagePath field, so a file given this way is not deleted in
            // onDestroy.
            String imagePath = this.getIntent().getStringExtra("imagePath");
            try {
                FileInputStream fs = new FileInputStream(imagePath);
                // The buffer is sized from available() and filled from the stream; any I/O failure
                // is printed and the view stays empty.
                byte[] imageBitmapData = new byte[fs.available()];
                fs.read(imageBitmapData);
                fs.close();
                if (imageBitmapData != null) {
                    Bitmap stampBitmap = BitmapFactory.decodeByteArray(imageBitmapData, 0, imageBitmapData.length, null);
                    cropImageView.setImageBitmap(stampBitmap);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        System.gc();

        cancelButton = (ImageView) findViewById(R2.Id.Button_quxiao);
        // Cancel goes through normal back handling; setResult is not called on this path, so the
        // caller gets RESULT_CANCELED.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // 旋转按钮
        rotateButton = (ImageView) findViewById(R2.Id.Button_rotate);
        rotateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap spins the button once and turns the image in the crop view by another
                // 90 degrees.
                startRotateAnimation();
                cropImageView.rotateImage(ROTATE_DEGREES);
            }
        });

        // The crop frame is set to 1:1 here, independently of the saved aspectRatioX and
        // aspectRatioY.
        cropImageView.setAspectRatio(DEFAULT_ASPECT_RATIO, DEFAULT_ASPECT_RATIO);
        // 裁切按钮触发事件
        cropButton = (ImageView) findViewById(R2.Id.Button_crop);
        cropButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropAndReturn();
            }
        });

        // The dialog is shown on every creation, and its upload action crops and returns just like
        // the crop button.
        hintDialog = new CropHintDialog(this, R2.Style.lftcamera_hint_dialog);
        hintDialog.setOnUploadClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropAndReturn();
            }
        });
        hintDialog.show();
    }

    /**
     * 是否为长形图片
     *
     * @param bitmap 图片
     * @return true是
     */
    private boolean isTallImage(Bitmap bitmap) {
        // Compares height to width as floats: a 600x900 crop gives 1.5 and counts as tall, while
        // 600x899 gives about 1.498 and does not.
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        return (float) h / w >= LONG_IMAGE_RATIO;
    }

    /**
     * 裁剪并返回到APP界面
     */
    private void cropAndReturn() {
        // Takes the current frame from the crop view; a tall result is replaced by what
        // BitmapUtils.rotate returns before saving.
        croppedBitmap = cropImageView.getCroppedImage();
        if (isTallImage(croppedBitmap)) {
            // 图片高宽比不小于1.5，转动90度
            croppedBitmap = BitmapUtils.rotate(croppedBitmap, ROTATE_DEGREES);
        }
        Intent i = new Intent();
        // When saving fails the path is an empty string, while the result code is still RESULT_OK.
        i.putExtra("imagePath", saveCropTemp(croppedBitmap));
        setResult(Activity.RESULT_OK, i);
        this.finish();
    }

    /**
     * 将截取图片保存到Cache文件
     *
     * @param cropImage 截取的图片
     * @return 保存路径，失败时为空字符串
     */
    private String saveCropTemp(Bitmap cropImage) {
        // Picks a directory in order: the "lftcamare" cache directory from CacheDirs when external
        // storage is mounted, else the app cache directory, else the app files directory.
        File cacheFpath = null; // cache 目录
        String sdFlag = Environment.getExternalStorageState();
        if (sdFlag.equals(Environment.MEDIA_MOUNTED)) {
            //SD卡已插入，可以进行读写操作
            cacheFpath = new File(CacheDirs.getInstance(this).getCacheDirectory("lftcamare"));
            if (!cacheFpath.exists()) { // 目录不存在， 创建目录
                cacheFpath.mkdir();
            }
        }
        try {
            if (cacheFpath == null || !cacheFpath.exists()) { // cache 目录 创建失败
                cacheFpath = this.getCacheDir();
                if (cacheFpath == null || !cacheFpath.exists()) { // 使用 files 目录
                    cacheFpath = this.getFilesDir();
                }
            }
            // The file name is fixed, so each crop replaces the previous one; any old file is
            // deleted before writing.
            String path = cacheFpath.getAbsolutePath() + "/lftCamareCropTemp.jpg";
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }

            FileOutputStream out = new FileOutputStream(file);
            try {
                // Written at JPEG quality 100; the stream is closed in finally even if compress
                // throws.
                cropImage.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
            } finally {
                out.close();
            }

            // The bitmap is recycled only after a successful write, so the caller's reference,
            // such as croppedBitmap, then points to a recycled bitmap.
            if (cropImage != null && !cropImage.isRecycled()) {
                cropImage.recycle();
            }
            return path;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 旋转按钮，触发事件。
     */
    public void startRotateAnimation() {
        // Loads the button spin from resources and sets a linear interpolator so it turns at a
        // constant speed.
        Animation rotateAnimation = AnimationUtils.loadAnimation(this,
                R2.Anim.lftcamera_image_animation);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        if (rotateAnimation != null) {
            rotateButton.startAnimation(rotateAnimation);
        }
    }

    // 按宽度等比缩放，原图会被回收
    private Bitmap scaleToWidth(Bitmap src, int width) {
        // Scales both axes by width / src width: 1440x1080 scaled to width 1920 gives q of about
        // 1.333 and 1920x1440. src is recycled only when a new bitmap is made; it comes back
        // unchanged when the widths already match.
        if (width != src.getWidth()) {
            float q = (float) width / src.getWidth();
            Matrix matrix = new Matrix();
            matrix.postScale(q, q);
            Bitmap bitmap = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, false);
            src.recycle();
            return bitmap;
        }
        return src;
    }

    // 按高度等比缩放，原图会被回收
    private Bitmap scaleToHeight(Bitmap src, int height) {
        // Same as scaleToWidth but keyed on height: 1000x750 scaled to height 1080 gives q = 1.44
        // and 1440x1080.
        if (height != src.getHeight()) {
            float q = (float) height / src.getHeight();
            Matrix matrix = new Matrix();
            matrix.postScale(q, q);
            Bitmap bitmap = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, false);
            src.recycle();
            return bitmap;
        }
        return src;
    }

    //按最小规格缩放,不单独处理相片旋转
    private Bitmap decodeScaled(String file, int dstWidth, int dstHeight) {
        Bitmap tmp = null, result = null;
        try {
            // Subsamples while decoding, then scales to the exact height and then to the exact
            // width, each keeping aspect ratio, so the final width is dstWidth and the height
            // follows the image shape: a 1000x750 decode for a 1920x1080 screen ends as 1920x1440.
            // A null decode throws inside scaleToHeight, is caught, and yields null.
            tmp = decodeSampled(file, dstWidth, dstHeight);
            result = scaleToWidth(scaleToHeight(tmp, dstHeight), dstWidth);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public Bitmap decodeBounds(String pathName, int dstWidth, int dstHeight) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, opts);

        int width = opts.outWidth;
        int height = opts.outHeight;

        return null;
    }

    public Bitmap decodeSampled(String pathName, int dstWidth, int dstHeight) {
        // The first pass reads only dimensions. The sample size comes from height alone: 4000 high
        // into 1080 gives (int) 3.70 = 3, which the decoder may round down to a power of two.
        // Images no taller than dstHeight decode at full size.
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, opts);

        int srcWidth = opts.outWidth;
        int srcHeight = opts.outHeight;
        int sampleSize = 1;
        if (srcHeight > dstHeight) {
            sampleSize = (int) (opts.outHeight / (float) dstHeight);
        }
        opts.inSampleSize = sampleSize > 0 ? sampleSize : 1;
        opts.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(pathName, opts);
    }

    public String saveTempImage() {
        try {
            // Writes croppedBitmap at JPEG quality 50 to a fixed path under external storage, then
            // recycles it and clears the field; any exception, such as a null or recycled
            // croppedBitmap, gives null.
            String path = Environment.getExternalStorageDirectory() + "/lftcamarelibs/temp.jpg";
            FileOutputStream out = new FileOutputStream(new File(path));
            croppedBitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
            out.flush();
            out.close();

            if (croppedBitmap != null && !croppedBitmap.isRecycled()) {
                croppedBitmap.recycle();
                croppedBitmap = null;
            }

            return path;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // croppedBitmap may already have been recycled by saveCropTemp, hence the isRecycled
        // check.
        if (croppedBitmap != null && !croppedBitmap.isRecycled()) {
            croppedBitmap.recycle();
        }

        // Stops any spin still running on the rotate button.
        if (rotateButton != null) {
            rotateButton.clearAnimation();
        }
        System.gc();

        try {
            // Deletes the source file given for "img_path" when the activity is destroyed, but not
            // when it is recreated for a configuration change and loads the file again.
            if (!isChangingConfigurations() && imagePath != null && imagePath.length() > 0) {
                File file = new File(imagePath);
                if (file.exists()) {
                    file.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }
}
