// Stand-in for the platform's string helpers, which are not available here.
package com.indigo.utils;

public class StringUtils {

	public static boolean isNullOrEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
