/*
 * Stateless helpers that capture an activity's window as a bitmap, turn a file or content Uri into
 * a path, and copy files with commons-io. Failures print a stack trace and come back as null or
 * false.
 */
package com.renrevex.camarelibs.imageutil;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import org.apache.commons.io.FileUtils;

import java.io.File;

/**
 * 媒体工具：界面截图、Uri转文件路径、复制文件。
 */
public class MediaUtils {

    public static Bitmap getScreenshot(Activity activity) {
        View view = activity.getWindow().getDecorView();
        // createBitmap rejects zero sizes, so a view that is not laid out still gives a 1x1
        // bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** file: 直接取路径，content: 查媒体库的_data列；取不到时返回null */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            // Every scheme other than file goes to the content resolver, which is asked for the
            // DATA column only.
            cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // Column 0 is DATA, the only column requested.
                return cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closed even when the method returns from inside the try.
            if (cursor != null) cursor.close();
        }
        return null;
    }

    public static boolean copyFile(String src, String dst) {
        try {
            FileUtils.copyFile(new File(src), new File(dst));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
