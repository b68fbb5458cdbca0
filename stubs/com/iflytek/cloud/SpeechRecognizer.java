/*
 * Stand-in for the iFlytek MSC SDK's com.iflytek.cloud.SpeechRecognizer, which can't be had here.
 * It takes any parameter and reports a successful init (code 0); the listening itself is done by
 * the stand-in RecognizerDialog.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class SpeechRecognizer {
	public static SpeechRecognizer createRecognizer(Context context, final InitListener listener) {
		if (listener != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					listener.onInit(0);
				}
			});
		}
		return new SpeechRecognizer();
	}

	public boolean setParameter(String key, String value) {
		return true;
	}

	public void cancel() {
	}

	public void destroy() {
	}
}
