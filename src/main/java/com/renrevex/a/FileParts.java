package com.renrevex.a;

import java.net.URLConnection;

/**
 * File helpers for multipart parts: the file name of a path and its MIME type
 */
public class FileParts {

	public static String fileName(String path) {
		return path.substring(path.lastIndexOf('/') + 1);
	}

	public static String mimeType(String path) {
		String type = URLConnection.guessContentTypeFromName(fileName(path));
		return type == null ? "application/octet-stream" : type;
	}
}
