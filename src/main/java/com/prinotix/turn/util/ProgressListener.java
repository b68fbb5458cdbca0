package com.prinotix.turn.util;

/**
 * 进度回调
 */
public interface ProgressListener {
	/**
	 * 更新进度
	 * @param progress 进度值
	 */
	public void onProgress(int progress);
}
