/*
 * readAssetText decodes an asset as UTF-8, returning "" on failure; isFileExists is false for
 * null, empty paths and directories.
 */
package com.renrevex.utils;

import android.content.Context;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.InputStream;

/**
 * 文件读取
 */
public class FileUtil {
	/** 读取assets下的文本文件，失败时返回空串 */
	public static String readAssetText(Context context, String path) {
		InputStream in = null;
		try {
			in = context.getAssets().open(path);
			return IOUtils.toString(in, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			// Runs on both paths; closeQuietly also copes with in still null when open failed.
			IOUtils.closeQuietly(in);
		}
	}

	public static boolean isFileExists(String path) {
		return path != null && path.length() > 0 && new File(path).isFile();
	}
}
