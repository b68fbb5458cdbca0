/*
 * Single in-memory cache of JSON text keyed by request URL, with an optional deadline per key kept
 * in a second map. put stores a value with a lifetime in seconds, and putJSONObject stores one
 * that never expires. get drops expired entries lazily, at the moment they are asked for.
 */
package com.prinotix.turn.cache;

import android.content.Context;

import com.lorvaro.wedgit.UIUtils;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * Api响应缓存: answers are kept in memory and served by get() only while the device is offline,
 * so lists fetched online are never stale.
 */
public enum DXHCache {
	INSTENCE;

	private Context mContext;
	private final Map<String, String> mValues = new ConcurrentHashMap<String, String>();
	private final Map<String, Long> mExpires = new ConcurrentHashMap<String, Long>();

	public void init(Context context) {
		mContext = context.getApplicationContext();
	}

	/**
	 * Builds a key as url, then '?', then name=value& for each pair in order. For example
	 * ("/list", [page=2]) gives "/list?page=2&". Values are not encoded and the trailing '&' is
	 * kept, so lookups must build keys the same way.
	 */
	public static String getUrl(String url, List<NameValuePair> params) {
		StringBuilder sb = new StringBuilder(url).append('?');
		for (NameValuePair pair : params) {
			sb.append(pair.getName()).append('=').append(pair.getValue()).append('&');
		}
		return sb.toString();
	}

	public String get(String key) {
		if (isOnline()) {
			return null;
		}
		Long expire = mExpires.get(key);
		// An entry whose deadline has passed is removed from both maps and null is returned. Keys
		// with no deadline stay until they are overwritten.
		if (expire != null && expire < System.currentTimeMillis()) {
			mValues.remove(key);
			mExpires.remove(key);
			return null;
		}
		return mValues.get(key);
	}

	public void put(String url, JSONObject json, int seconds) {
		if (json != null) {
			mValues.put(url, json.toString());
			// 1000L widens the product to long, so large second counts cannot overflow int. For
			// example, 60 seconds gives a deadline 60000 ms ahead.
			mExpires.put(url, System.currentTimeMillis() + seconds * 1000L);
		}
	}

	public void putJSONObject(String url, JSONObject json) {
		if (json != null) {
			mValues.put(url, json.toString());
			mExpires.remove(url);
		}
	}

	public void putJSONObject(String url, List<NameValuePair> params, JSONObject json) {
		putJSONObject(getUrl(url, params), json);
	}

	private boolean isOnline() {
		// Before init, mContext is null and counts as online, so get returns null until the cache
		// is initialised.
		return mContext == null || UIUtils.isConnectInternet(mContext);
	}
}
