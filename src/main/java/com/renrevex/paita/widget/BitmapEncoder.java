package com.renrevex.paita.widget;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * 图片编码：拍照搜题表单上传时把图片转成 Base64 字符串
 */
public class BitmapEncoder {

	private static final int JPEG_QUALITY = 100;

	/**
	 * @param bitmap 图片
	 * @return JPEG 压缩后的 Base64 字符串（不换行）
	 */
	public static String toBase64(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}
}
