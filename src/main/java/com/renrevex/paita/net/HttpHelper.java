/*
 * Static HTTP helpers: postForm and postMultipart hand off to OkHttpUtils and return "" when it
 * throws, while fetchText opens a plain HttpURLConnection, reads the whole response body into a
 * string, and returns null on any failure. Callers must therefore tell failure apart by "" for the
 * posts and null for fetchText.
 */
package com.renrevex.paita.net;

import com.prinotix.data.api.okhttp.OkHttpUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class HttpHelper {
	
	/**
	 * post方式提交Form表单.
	 * @param strUrl 提交对象地址
	 * @param maps 提交数据对象
	 * @return 服务器返回数据
	 */
	public static String postForm(String strUrl, Map<String, String> maps){
		// Stays "" when the call throws, so failure looks like an empty reply.
		String data = "";

		try {
			data = OkHttpUtils.getInstance().httpPostForm(strUrl, maps);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}
	/**
	 * 获取服务端返回的文本值.
	 * @param value 服务端地址.
	 * @return 获取对象转成的字符串.
	 */
	public static String fetchText(String value) {
		DataInputStream in = null;
		HttpURLConnection urlConnection = null;
		
		try {
			//创建连接对象
			System.out.println(value);
			URL url = new URL(value);
			urlConnection = (HttpURLConnection)url.openConnection();
			
			//连接对象输入流
			in = new DataInputStream(urlConnection.getInputStream());
			
			//对输入流读取并转化
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte [] buffer = new byte[1024];
			int size = 0;
			
			// Copies 1024-byte chunks until read returns -1 at end of stream.
			while ((size = in.read(buffer)) != -1) {
				out.write(buffer, 0, size);
			}
			
			// Decodes the collected bytes with the platform default charset.
			return out.toString();
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The finally block also runs after the return above, so the connection is always
			// disconnected and the stream closed.
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Reached only when an exception was caught.
		return null;
	}
	
	/**
	 * 上传文本(文本和带参数图片).
	 * @param strUrl 请求参数
	 * @param files 图片参数
	 * @param fields 上传参数
	 * @return 服务端返回数据
	 */
	public static String postMultipart(String strUrl,Map<String, String> files,
			Map<String, String> fields) {
		String data = "";

		try {
			data = OkHttpUtils.getInstance().httpPostMutiPart(strUrl, files, fields);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}
}
