/*
 * Wraps the Umeng MobclickAgent so screens can report pause, resume and named events through one
 * shared tracker. The string constants are the event ids passed to trackEvent. getInstance creates
 * the single instance lazily with double-checked locking on a volatile field. The Context given by
 * the first caller is kept for all later calls, and any Context passed afterwards is ignored.
 */
package com.renrevex.paita.widget;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public class AnalyticsTracker {
	/**
	 * Each value is sent as-is to MobclickAgent.onEvent, so changing a value reports that event
	 * under a new id, separate from the data gathered under the old one.
	 */
	public static final String EVENT_PERSONAL_USUAL_QUESTION="personal_usual_question";
	public static final String EVENT_PERSONAL_FEEDBACK="personal_feedback";
	public static final String EVENT_PERSONAL_SETTING="personal_setting";
	public static final String EVENT_PERSONAL_CLICK_HEAD="personal_click_head";
	public static final String EVENT_LOGIN_GET_VERIFY_CODE="login_get_verify_code";
	public static final String EVENT_TOP_NEW_CLICK_ONE="top_new_click_one";
	public static final String EVENT_RADAR_BOOK_DXH_LIST_CLICK="radar_book_dxh_list_click";
	public static final String EVENT_RADAR_DXH_LIST_CLICK="radar_dxh_list_click";
	public static final String EVENT_TEST_MARKET_VISIT="test_market_visit";
	public static final String EVENT_TEST_MARKET_DOWNLOAD="test_market_download";
	public static final String EVENT_TEST_MARKET_QUERY_DXH="test_market_query_dxh";
	public static final String EVENT_TEST_MARKET_MORE="test_market_more";
	public static final String EVENT_TEST_EVENT="test_event";
	public static final String EVENT_COMMON_SCAN_DXH="common_scan_dxh";
	public static final String EVENT_MAIN_CLICK_USERHEAD = "main_click_userhead";
	public static final String EVENT_MAIN_VOICE_INPUT = "main_voice_input";
	public static final String EVENT_MAIN_SCAN_DXH = "main_scan_dxh";
	public static final String EVENT_MAIN_CLICK_PROMOTION = "main_click_promotion";
	public static final String EVENT_NEWANSWER_CLICK_NEXT_STEP ="newanswer_click_next_step";
	public static final String EVENT_NEWANSWER_CLICK_NEXT_STEP_FINAL ="newanswer_click_next_step_final";
	public static final String EVENT_NEWANSWER_GET_DETAIL_ANSWER ="newanswer_get_detail_answer";
	public static final String EVENT_NEWANSWER_OPEN_WEIKE ="newanswer_open_weike";
	public static final String EVENT_NEWANSWER_INPUT_DXH="newanswer_input_dxh";
	public static final String EVENT_NEWANSWER_VOICE_INPUT_DXH="newanswer_voice_input_dxh";
	public static final String EVENT_NEWANSWER_GET_DETAIL_ANSWER_SUCCESS="newanswer_get_detail_answer_success";
	public static final String EVENT_NEWANSWER_SCAN_DXH="newanswer_scan_dxh";
	public static final String EVENT_NEW_ANSWER_ENTER_MYFEEDBACK="new_answer_enter_myfeedback";
	public static final String EVENT_NEWANSWER_CLICK_PROMOTION="newanswer_click_promotion";
	public static final String EVENT_NEWANSWER_EXPAND_JIEHOUFANSI="newanswer_expand_jiehoufansi";
	public static final String EVENT_NEWANSWER_BUY_TIXINGKE="newanswer_buy_tixingke";
	public static final String EVENT_NEWANSWER_OPEN_TIXINGKE="newanswer_open_tixingke";
	public static final String EVENT_CAMERA_OPEN_DXH = "camera_open_dxh";
	public static final String EVENT_CAMERA_OPEN_CAIDAN="camera_open_caidan";
	public static final String EVENT_CAMERA_RECAPTURE="camera_recapture";
	public static final String EVENT_CAMERA_OPEN_WEIKE="camera_open_weike";
	public static final String EVENT_PERSONAL_VIEW_FAVORITES="personal_view_favorites";
	public static final String EVENT_PERSONAL_SCAN="personal_scan";
	public static final String EVENT_PERSONAL_HISTORY="personal_history";
	public static final String EVENT_PERSONAL_INVITE="personal_invite";
	
	/**
	 * volatile so that a thread which sees a non-null instance also sees its context already set.
	 */
	private static volatile AnalyticsTracker instance = null;
	private Context appContext = null;

	/**
	 * Public, so callers can also build separate trackers outside the shared instance.
	 */
	public AnalyticsTracker(Context context) {
		this.appContext = context;
	}
	
	public static AnalyticsTracker getInstance(Context context) {  
		// The outer check skips locking once the instance exists. The inner check, inside the
		// lock, stops two threads that both saw null from creating two instances.
		if (instance == null) {  
			synchronized (AnalyticsTracker.class) {  
				if (instance == null) {
					instance = new AnalyticsTracker(context);
				}
			}  
		}
		return instance;  
	}
	
	/**
	 * Forwards to MobclickAgent with the stored context; Umeng's session timing relies on onPause
	 * and onResume being called in pairs for each screen.
	 */
	public void onPause(){
		MobclickAgent.onPause(appContext);
	}
	
	public void onResume(){
		MobclickAgent.onResume(appContext);
	}
	
	/**
	 * Reports one occurrence of the event with the given id, normally one of the constants above.
	 */
	public void trackEvent(String event_id) {
		MobclickAgent.onEvent(appContext, event_id);
	}
}
