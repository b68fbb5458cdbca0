/*
 * Stand-in for the iFlytek MSC SDK's error value com.iflytek.cloud.SpeechError.
 */
package com.iflytek.cloud;

public class SpeechError {
	private final int errorCode;
	private final String description;

	public SpeechError(int errorCode, String description) {
		this.errorCode = errorCode;
		this.description = description;
	}

	public String getPlainDescription(boolean withCode) {
		return withCode ? description + "(错误码:" + errorCode + ")" : description;
	}
}
