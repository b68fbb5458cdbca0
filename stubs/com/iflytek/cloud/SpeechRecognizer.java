/*
 * Stand-in for the iFlytek MSC SDK's com.iflytek.cloud.SpeechRecognizer, which can't be had here.
 * It keeps the parameters it is given and reports a successful init (code 0); the listening
 * itself is done by the stand-in RecognizerDialog.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {
	private final Map<String, String> params = new HashMap<String, String>();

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
		if (value == null) {
			params.remove(key);
		} else {
			params.put(key, value);
		}
		return true;
	}

	public void cancel() {
	}

	public void destroy() {
		params.clear();
	}
}
