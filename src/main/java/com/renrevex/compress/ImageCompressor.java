/*
 * Thin static wrappers: decodeFile passes the file's absolute path to BitmapUtils, and
 * jpegCompress returns BitmapUtils' success flag unchanged.
 */
package com.renrevex.compress;

import android.graphics.Bitmap;

import com.renrevex.camarelibs.imageutil.BitmapUtils;

import java.io.File;

/**
 * 图片压缩：按边界缩小解码，再按质量存成JPEG。
 */
public class ImageCompressor {
	public static Bitmap decodeFile(File file, int maxWidth, int maxHeight) {
		return BitmapUtils.decodeFile(file.getAbsolutePath(), maxWidth, maxHeight);
	}

	public static boolean jpegCompress(Bitmap bitmap, String path, int quality) {
		return BitmapUtils.saveJpeg(bitmap, path, quality);
	}
}
