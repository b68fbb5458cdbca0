/*
 * Keeps headline records in one private SharedPreferences file. Every method takes a Context and
 * looks the file up on each call, so the shared singleton holds no state of its own. Opened ids
 * are stored as a JSON array string written by fastjson.
 */
package com.prinotix.turn.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;

import java.util.List;

/**
 * 头条的本地记录：已读过的头条id（JSON数组）、是否有未读消息、列表的最新发送时间。
 */
public class TopNewPrefs {
	private static final String PREFS_NAME = "top_new_prefs";
	private static final String KEY_OPENED_IDS = "praised_ids";
	private static final String KEY_UNREAD = "unread";
	private static final String KEY_MAX_SEND_TIME = "max_send_time";

	private static final TopNewPrefs instance = new TopNewPrefs();

	public static TopNewPrefs getInstance() {
		return instance;
	}

	private SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public String getOpenedIds(Context context) {
		// Defaults to an empty JSON array, so callers can parse it before anything has been saved.
		return prefs(context).getString(KEY_OPENED_IDS, "[]");
	}

	public void saveOpenedIds(Context context, List<Integer> ids) {
		// apply writes to disk asynchronously, but the new value is readable at once.
		prefs(context).edit().putString(KEY_OPENED_IDS, JSON.toJSONString(ids)).apply();
	}

	public boolean hasUnread(Context context) {
		return prefs(context).getBoolean(KEY_UNREAD, false);
	}

	public void setUnread(Context context, boolean unread) {
		prefs(context).edit().putBoolean(KEY_UNREAD, unread).apply();
	}

	public void clearUnread(Context context) {
		// Has the same effect as setUnread(context, false).
		prefs(context).edit().putBoolean(KEY_UNREAD, false).apply();
	}

	public void saveMaxSendTime(Context context, String maxSendTime) {
		prefs(context).edit().putString(KEY_MAX_SEND_TIME, maxSendTime).apply();
	}
}
