/*
 * Removes every <...> tag, so "<b>Hi</b>" becomes "Hi"; null gives "".
 */
package com.prinotix.turn.util;

/**
 * HTML text helpers.
 */
public class HtmlUtil {
	/** 去掉所有HTML标签，只留文字 */
	public static String stripTags(String html) {
		return html == null ? "" : html.replaceAll("<[^>]*>", "");
	}
}
