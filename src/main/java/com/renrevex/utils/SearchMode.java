/*
 * Returns constant false on every call; no setting or state is read.
 */
package com.renrevex.utils;

/**
 * 拍照搜题的上传方式：表单方式（Base64图片，返回HTML）或文件上传方式（返回JSON，用tutorial模板显示）。
 * 当前使用文件上传方式。
 */
public class SearchMode {
	public static boolean isFormMode() {
		return false;
	}
}
