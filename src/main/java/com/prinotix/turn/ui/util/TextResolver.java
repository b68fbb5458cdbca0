package com.prinotix.turn.ui.util;

/**
 * Text shown in list rows: a missing name shows as empty text.
 */
public class TextResolver {
	public static String resolve(String name) {
		return name == null ? "" : name;
	}
}
