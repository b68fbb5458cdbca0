/*
 * Reads an API response from DXHCache and, only when the cache returns null, requests it over HTTP
 * through OkHttpUtils. GET methods use the URL as the cache key; POST methods use the key
 * DXHCache.getUrl builds from the URL and form parameters. Request failures are printed and the
 * method returns null, so a cache miss followed by a failed request reaches callers as null text.
 */
package com.prinotix.turn.util;

import android.content.Context;

import com.renrevex.enc.DXHEnc;
import com.prinotix.data.api.okhttp.OkHttpUtils;
import com.prinotix.data.dao.DataAccessDao;
import com.prinotix.turn.cache.DXHCache;

import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

/**
 * Api的网络缓存
 */
public class NetworkCache {

	public static String fetchSignedCached(String url, Context context) {
		String jsonStr = DXHCache.INSTENCE.get(url);
		if (jsonStr == null) {
			// The map from getHttpGetHeader must accept put, since the two signature entries are
			// added to it.
			Map<String, String> headers = DataAccessDao.getInstance()
					.getHttpGetHeader(url);
			String timestamp = System.currentTimeMillis() + "";
			// signatureFlag carries the millisecond timestamp as a decimal string and signature
			// the DXHEnc encoding of that same string, so both come from one timestamp value.
			headers.put("signatureFlag", timestamp);
			headers.put("signature", DXHEnc.encode(timestamp));
			try {
				jsonStr = OkHttpUtils.getInstance().httpGet(url, headers);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return jsonStr;
	}

	public static String postFormCached(String url,
			List<NameValuePair> postParams) {
		String jsonStr = DXHCache.INSTENCE
				.get(DXHCache.getUrl(url, postParams));
		if (jsonStr == null) {
			try {
				jsonStr = OkHttpUtils.getInstance().httpPostForm(url,
						postParams);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return jsonStr;
	}

	/**
	 * Same lookup-then-POST sequence as postFormCached.
	 */
	public static String postFormCachedQuery(String url,
			List<NameValuePair> postParams) {
		String jsonStr = DXHCache.INSTENCE
				.get(DXHCache.getUrl(url, postParams));
		if (jsonStr == null) {
			try {
				jsonStr = OkHttpUtils.getInstance().httpPostForm(url,
						postParams);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return jsonStr;
	}

	public static String getCached(String url) {
		String jsonStr = DXHCache.INSTENCE.get(url);
		if (jsonStr == null) {
			try {
				jsonStr = OkHttpUtils.getInstance().httpGet(url);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return jsonStr;
	}

	/**
	 * Same as getCached: cached text by URL, else a plain GET without extra headers.
	 */
	public static String getCachedPlain(String url) {
		String jsonStr = DXHCache.INSTENCE.get(url);
		if (jsonStr == null) {
			try {
				jsonStr = OkHttpUtils.getInstance().httpGet(url);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return jsonStr;
	}

	public static String getCachedWithContext(String url, Context context) {
		String jsonStr = DXHCache.INSTENCE.get(url);
		if (jsonStr == null) {
			try {
				jsonStr = OkHttpUtils.getInstance().httpGet(url);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return jsonStr;
	}

	/**
	 * 优先读取缓存，否则以表单方式提交
	 * 
	 * @param url
	 * @param postParams
	 * @param context
	 * @return
	 */
	public static String postFormCachedWithContext(String url,
			List<NameValuePair> postParams, Context context) {
		String jsonStr = DXHCache.INSTENCE
				.get(DXHCache.getUrl(url, postParams));
		if (jsonStr == null) {
			try {
				jsonStr = OkHttpUtils.getInstance().httpPostForm(url,
						postParams);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return jsonStr;
	}
}
