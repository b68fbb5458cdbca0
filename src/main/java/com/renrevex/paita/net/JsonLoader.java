/*
 * Fetches text from a URL through HttpHelper and parses it into a JSON object, returning null when
 * the text cannot be parsed.
 */
package com.renrevex.paita.net;

import org.json.JSONObject;

/**
 * 用于从服务器加载Json数据.
 * 
 */
public class JsonLoader {
	
	/**
	 * 从服务端获取字符串并解析成Json
	 * @param url 服务器提供该服务的地址
	 * @return 解析对象
	 */
	public static JSONObject fetchJson(String url){
		String jsonString = HttpHelper.fetchText(url);
		JSONObject jsonObject = null;
		
		try {
			jsonObject = new JSONObject(jsonString);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return jsonObject;
	}
}
