/*
 * Turns API responses fetched through NetworkCache into org.json JSONObjects, fastjson beans or a
 * raw multipart reply. Most paths first pass the raw text to checkRelogin, which posts a sticky
 * EventRelogin when the server reports errorcode 100; fetchSignedJson, postSignedJson and
 * uploadMultipart skip that check. Methods declared without throws catch every error and return
 * null, or an empty string for uploadMultipart. Methods declaring throws Exception let parse
 * failures reach the caller.
 */
package com.prinotix.turn.util;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.prinotix.data.api.okhttp.OkHttpUtils;
import com.prinotix.data.event.EventRelogin;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public class ApiJsonHelper {

	/**
	 * Uses the signed GET with no relogin check; a null or unparsable response leaves json null
	 * and null is returned.
	 */
	public static JSONObject fetchSignedJson(String url, Context context) {
		JSONObject json = null;
		String jsonStr = NetworkCache.fetchSignedCached(url, context);
		try {
			json = new JSONObject(jsonStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	public static JSONObject fetchJson(String url) {
		JSONObject json = null;
		String jsonStr = NetworkCache.getCachedPlain(url);
		try {
			//判断是否需要重新登录
			checkRelogin(jsonStr);
			json = new JSONObject(jsonStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * 检测在别处登录异常
	 * 
	 * @param loginStatusJson
	 */
	private static void checkRelogin(String loginStatusJson) {
		try {
			if (loginStatusJson != null) {
				JSONObject json = new JSONObject(loginStatusJson);
				// Only an errorcode of exactly 100 posts the event. A missing errorcode or a
				// missing message throws inside the try, so nothing is posted; for example
				// {"errorcode":100} on its own posts nothing.
				if (json.getInt("errorcode") == 100) {
					EventRelogin eventRelogin = new EventRelogin();
					eventRelogin.setMessage(json.getString("message"));
					// Posted sticky so a subscriber that registers after this background call
					// still receives it.
					EventBusUtils.postSticky(eventRelogin);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 注意：检测在别处登录
	 * 
	 * @param url
	 * @param context
	 * @return
	 */
	public static JSONObject fetchJsonWithContext(String url, Context context) {
		JSONObject json = null;
		try {
			String jsonStr = NetworkCache.getCachedWithContext(url, context);
			//判断是否需要重新登录
			checkRelogin(jsonStr);
			json = new JSONObject(jsonStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
	
	public static JSONObject postSignedJson(String url,
			List<NameValuePair> postParams, Context context) throws Exception {
		// No relogin check here, unlike postJson.
		String jsonStr = NetworkCache.postFormCachedWithContext(url, postParams, context);
		return new JSONObject(jsonStr);
	}

	public static JSONObject postJson(String url,
			List<NameValuePair> postParams) throws Exception {
		String jsonStr = NetworkCache.postFormCachedQuery(url, postParams);
		//注意：检测在别处登录异常
		checkRelogin(jsonStr);
		return new JSONObject(jsonStr);
	}
	
	/**
	 * 取得bean对象
	 * @param url
	 * @param beanClass
	 * @return
	 */
	public static Object fetchBean(String url, Class beanClass){
		Object bean = null;
		try {
			String jsonStr = NetworkCache.getCachedPlain(url);
			//注意：检测在别处登录异常
			checkRelogin(jsonStr);
			bean = JSON.parseObject(jsonStr, beanClass);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bean;
	}
	
	
	public static Object postBean(String url, List<NameValuePair> postParams, Class beanClass) throws Exception{
		String jsonStr = NetworkCache.postFormCachedQuery(url, postParams);
		//注意：检测在别处登录异常
		checkRelogin(jsonStr);
		return JSON.parseObject(jsonStr, beanClass);
		
	}
	
	/**
	 * 检测在别处登录，异常交给调用方处理
	 * @param url
	 * @return
	 * @throws Exception 
	 */
	public static JSONObject fetchJsonStrict(String url) throws Exception {
		// NetworkCache absorbs HTTP errors and returns null text. That null makes the JSONObject
		// constructor throw, so a failed request still reaches the caller as an exception.
		String jsonStr = NetworkCache.getCached(url);
		checkRelogin(jsonStr);
		return new JSONObject(jsonStr);
	}
	
	public static JSONObject postJsonStrict(String url,
			List<NameValuePair> postParams) throws Exception {
		String jsonStr = NetworkCache.postFormCached(url, postParams);
		//注意：检测在别处登录异常
		checkRelogin(jsonStr);
		return new JSONObject(jsonStr);
	}
	
	public static String uploadMultipart(String url,
			List<NameValuePair> fileParams, List<NameValuePair> textParams, Context context) {
		String response = "";
		try {
			// Goes around NetworkCache and checkRelogin; on any exception the empty string set
			// above is returned.
			response = OkHttpUtils.getInstance().httpPostMutiPart(url, fileParams, textParams);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}
}
