/*
 * Wraps the speech SDK's SpeechRecognizer and RecognizerDialog as a singleton created with the
 * first Activity passed in. Construction sets the dictation parameters and builds the dialog.
 * showDialog attaches a listener that turns JSON results into text for a RecognizerCallback.
 * release destroys both objects and clears the singleton, so the next getInstance builds new ones.
 */
package com.prinotix.turn.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.lorvaro.wedgit.UIUtils;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class VoiceRecognizer {

	private Activity activity;// 当前的Activity对象
	
	// 语音听写对象
	private SpeechRecognizer recognizer;
	// 默认UI
	RecognizerDialog dialog;
	
	private static VoiceRecognizer instance = null;
	public VoiceRecognizer(Activity activity){
		this.activity = activity;
		initRecognizer(activity);
	}
	public static VoiceRecognizer getInstance(Activity activity) {
		if (instance == null) {
			synchronized (VoiceRecognizer.class) {
				if (instance == null) {
					instance = new VoiceRecognizer(activity);
				}
			}
		}
		return instance;
	}
	
	private InitListener initListener = new InitListener() {

		@Override
		public void onInit(int code) {
			AppLogger.log("SpeechRecognizer init() code = " + code);
			// Code 0 means initialisation succeeded; any other code is shown to the user in a
			// toast.
			if (code != 0) {
		        UIUtils.toast("初始化失败，错误码："+code);
			}
		}
	};
	
	private void initRecognizer(Context context){
		recognizer = SpeechRecognizer.createRecognizer(context, initListener);
		// 设置听写参数
		recognizer.setParameter("params", null);
		// 听写为 domain.	
		recognizer.setParameter("domain", "iat");
		// 云端识别
		recognizer.setParameter("engine_type", "cloud");
		// parseResult reads this JSON format, so the result type must stay json.
		recognizer.setParameter("result_type", "json");
		// 语言
		recognizer.setParameter("language", "zh_cn");
		recognizer.setParameter("accent", "mandarin");
		// 前端点静音超时，单位ms
		recognizer.setParameter("vad_bos", "4000");
		// 后端点静音超时，单位ms
		recognizer.setParameter("vad_eos", "2000");
		// 返回结果不带标点
		recognizer.setParameter("asr_ptt", "0");
		
		// 听写UI
		dialog = new RecognizerDialog(context, new InitListener(){

			@Override
			public void onInit(int errorCode) {
			}
		});
	}


	public void showDialog(final RecognizerCallback callback) {
		RecognizerDialogListener listener = new RecognizerDialogListener() {

			@Override
			public void onResult(final RecognizerResult results, boolean isLast) {
				// Only results with isLast false reach the callback, each parsed on its own. The
				// callback can fire several times, and the final result is not forwarded.
				if(!isLast){
					String text = parseResult(results.getResultString());
			        if(TextUtils.isEmpty(text)){
			        	text = "";
			        }
					callback.onResult(text);
				}
			}

			@Override
			public void onError(SpeechError error) {
				callback.onError(error);
			}
		};
		if(dialog!=null){
			dialog.setListener(listener);
			dialog.show();
		}
	}
	
	/**
	 * Concatenates the first candidate word of each ws entry; for example
	 * {"ws":[{"cw":[{"w":"ab"}]},{"cw":[{"w":"cd"}]}]} gives "abcd". Any exception ends parsing
	 * and returns the text built so far, possibly empty.
	 */
	public static String parseResult(String content){
		StringBuffer ret = new StringBuffer();
		try {
			JSONTokener tokener = new JSONTokener(content);
			JSONObject result = new JSONObject(tokener);
			JSONArray words = result.getJSONArray("ws");
			for (int i = 0; i < words.length(); i++) {
				// 转写结果词，默认使用第一个结果
				org.json.JSONArray items = words.getJSONObject(i).getJSONArray("cw");
				JSONObject obj = items.getJSONObject(0);
				ret.append(obj.getString("w"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret.toString();
	}
	
	public void release(){
		if(recognizer!=null){
			recognizer.cancel();
			recognizer.destroy();
		}
		if(dialog != null){
			dialog.cancel();
			dialog.destroy();
		}
		// Clearing instance lets getInstance build a fresh recognizer; a caller still holding this
		// object keeps references to destroyed components.
		instance = null;
	}
	
	public interface RecognizerCallback{
		/**
		 * 返回识别出的文本
		 * @param results 识别结果
		 */
		void onResult(String results);
		//错误
		void onError(SpeechError error);
	}

}
