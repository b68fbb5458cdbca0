/*
 * Stand-in for the sensitive-word filter library's com.sensitive.filter.SensitiveWordChecker, which
 * can't be had here. Its word list is the data file sensitive_words.txt of this package, kept in
 * src/main/resources so the build puts it on the class path beside this class (one word
 * a line, UTF-8; lines starting with # are comments), read from the class path on first use.
 */
package com.sensitive.filter;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class SensitiveWordChecker {
	/** Match type for containsSensitiveWord: for a yes/no check every match type agrees. */
	public static final int DEFAULT_CHECK_TYPE = 1;
	private static List<String> words;

	public boolean containsSensitiveWord(String text, int checkType) {
		if (text == null) {
			return false;
		}
		for (String word : words()) {
			if (text.contains(word)) {
				return true;
			}
		}
		return false;
	}

	private static synchronized List<String> words() {
		if (words == null) {
			words = new ArrayList<String>();
			InputStream in = SensitiveWordChecker.class.getResourceAsStream("sensitive_words.txt");
			if (in != null) {
				try {
					BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
					String line;
					while ((line = reader.readLine()) != null) {
						line = line.trim();
						if (line.length() > 0 && !line.startsWith("#")) {
							words.add(line);
						}
					}
					reader.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return words;
	}
}
