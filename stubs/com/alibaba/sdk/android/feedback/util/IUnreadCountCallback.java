/*
 * Stand-in for Alibaba Baichuan feedback's callback com.alibaba.sdk.android.feedback.util.IUnreadCountCallback.
 */
package com.alibaba.sdk.android.feedback.util;

public interface IUnreadCountCallback {
	void onSuccess(int unreadCount);

	void onError(int code, String message);
}
