/*
 * Null-safe string helpers, where blank means null, empty or whitespace-only, like "  ".
 */
package com.alrarel.client.utils;

public class Strings {

	public static boolean isBlank(String input) {
		return input == null || "".equals(input.trim());
	}

	public static String nullToEmpty(String input) {
		return input == null ? "" : input;
	}
}
