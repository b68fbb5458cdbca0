/*
 * Stand-in for the iFlytek MSC SDK's com.iflytek.cloud.RecognizerResult: one JSON chunk of a
 * dictation result.
 */
package com.iflytek.cloud;

public class RecognizerResult {
	private final String resultString;

	public RecognizerResult(String resultString) {
		this.resultString = resultString;
	}

	public String getResultString() {
		return resultString;
	}
}
