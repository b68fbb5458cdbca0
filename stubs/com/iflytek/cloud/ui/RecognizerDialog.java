/*
 * Stand-in for the iFlytek MSC SDK's dictation dialog com.iflytek.cloud.ui.RecognizerDialog, which
 * can't be had here. No audio is recorded: show() opens a plain "listening" dialog and, on the main
 * thread, takes as heard the text of the system property "iflytek.standin.text". It hands that on
 * as a dictation result chunk in the SDK's JSON form ({"ws":[{"cw":[{"w":TEXT}]}]}), then an
 * empty last chunk, and closes. When the property is unset or empty, nothing was heard:
 * onError with code 10118 ("您好像没有说话哦").
 */
package com.iflytek.cloud.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecognizerDialog extends Dialog {
	public static final String PROPERTY_TEXT = "iflytek.standin.text";
	private RecognizerDialogListener listener;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public RecognizerDialog(Context context, final InitListener initListener) {
		super(context);
		TextView hint = new TextView(context);
		hint.setText("请说话…");
		hint.setPadding(48, 48, 48, 48);
		setContentView(hint);
		if (initListener != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					initListener.onInit(0);
				}
			});
		}
	}

	public void setListener(RecognizerDialogListener listener) {
		this.listener = listener;
	}

	@Override
	public void show() {
		super.show();
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!isShowing()) {
					return;
				}
				dismiss();
				if (listener == null) {
					return;
				}
				String text = System.getProperty(PROPERTY_TEXT, "");
				if (text.length() == 0) {
					listener.onError(new SpeechError(10118, "您好像没有说话哦"));
					return;
				}
				listener.onResult(new RecognizerResult(chunk(text)), false);
				listener.onResult(new RecognizerResult(chunk("")), true);
			}
		});
	}

	/** One result chunk: each word "w" of "ws" with its candidate list "cw". */
	private static String chunk(String text) {
		JSONObject result = new JSONObject();
		try {
			JSONArray words = new JSONArray();
			if (text.length() > 0) {
				words.put(new JSONObject().put("cw", new JSONArray().put(new JSONObject().put("w", text))));
			}
			result.put("ws", words);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result.toString();
	}

	public void destroy() {
		listener = null;
		dismiss();
	}
}
