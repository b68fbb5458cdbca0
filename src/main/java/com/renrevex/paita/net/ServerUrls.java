/*
 * Holds server base addresses, each ending in a slash so a path such as OCR_SEARCH_PATH can be
 * appended directly; all but the first are non-final and can be reassigned at runtime.
 */
package com.renrevex.paita.net;

/**
 * 服务器地址.
 * 
 */
public class ServerUrls {
	
	/**
	 * 服务器地址前段部分（最后有/）.
	 */
	public static final String GUIDANCE_LEARN_URL = "http://learn.example:9095/GuidanceLearn/";
	
	public static String SEARCH_SERVICE_URL = "http://search.example:9096/SearchService/";
	
	public static String SEARCH_CLIENT_URL = "http://search.example:9095/SearchClient/";
	
	/**
	 * 服务器拍照识别的json地址
	 */
	public static String OCR_SEARCH_JSON_PATH = "ocrsearchJson";
	
	/**
	 * 服务器拍照识别的图片上传地址
	 */
	public static String OCR_SEARCH_PATH = "ocrsearch";

}
