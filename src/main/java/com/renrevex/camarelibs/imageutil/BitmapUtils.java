/*
 * Static bitmap helpers that keep no state. decodeFile first reads the size through getImageSize
 * to choose a power-of-two sample size, then decodes. The scale, rotate, compress and extend
 * helpers build their results with createBitmap or by decoding. saveJpeg writes through compress
 * after creating parent folders.
 */
package com.renrevex.camarelibs.imageutil;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * 图片工具：读尺寸、按边界解码、缩放、旋转、压缩、保存JPEG、Drawable转Bitmap、在下方加高图片。
 */
public class BitmapUtils {

    /** 不解码像素，只读出图片宽高 */
    public static Point getImageSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the bounds are read, so no pixel memory is allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new Point(options.outWidth, options.outHeight);
    }

    /** 按2的倍数缩小解码，宽高都不超过maxWidth、maxHeight */
    public static Bitmap decodeFile(String path, int maxWidth, int maxHeight) {
        Point size = getImageSize(path);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // A 4000x3000 image with 1000x1000 limits goes 1, 2, 4 and decodes at 1000x750.
        while (size.x / options.inSampleSize > maxWidth || size.y / options.inSampleSize > maxHeight) {
            options.inSampleSize *= 2;
        }
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap scale(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, float scale) {
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static Bitmap rotate(Bitmap bitmap, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // The output is the bounding box of the rotated image, so 90 degrees swaps width and
        // height.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** 按JPEG质量压缩后再解码 */
    public static Bitmap compressBitmap(Bitmap bitmap, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Round trip through JPEG bytes in memory: the returned bitmap is decoded anew and carries
        // the quality loss.
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        byte[] data = out.toByteArray();
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    public static boolean saveJpeg(Bitmap bitmap, String path) {
        return saveJpeg(bitmap, path, 100);
    }

    public static boolean saveJpeg(Bitmap bitmap, String path, int quality) {
        if (bitmap == null) {
            return false;
        }
        FileOutputStream out = null;
        try {
            File file = new File(path);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            out = new FileOutputStream(file);
            // Returns compress's own result; any exception, such as an unwritable path, gives
            // false.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                // The stream is closed whether or not the write succeeded.
                if (out != null) out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            // Returns the drawable's own bitmap instead of drawing into a new one.
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables with no intrinsic size report -1, and clamping to 1 keeps createBitmap valid.
        int w = Math.max(1, drawable.getIntrinsicWidth());
        int h = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    /** 在图片下方加高extraHeight像素，用颜色资源colorRes填充 */
    public static Bitmap extendBitmap(Context context, Bitmap bitmap, int extraHeight, int colorRes) {
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight() + extraHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // Fills the whole canvas, then the original covers the top, so only the added strip at the
        // bottom keeps the fill color.
        canvas.drawColor(context.getResources().getColor(colorRes));
        canvas.drawBitmap(bitmap, 0, 0, null);
        return result;
    }
}
