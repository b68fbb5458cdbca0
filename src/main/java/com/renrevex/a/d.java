package com.renrevex.a;

import java.net.URLConnection;

/**
 * File helpers for multipart parts: d = file name of a path, b = its MIME type
 */
public class d {

	public static String d(String path) {
		return path.substring(path.lastIndexOf('/') + 1);
	}

	public static String b(String path) {
		String type = URLConnection.guessContentTypeFromName(d(path));
		return type == null ? "application/octet-stream" : type;
	}
}
