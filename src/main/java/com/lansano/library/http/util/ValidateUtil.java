/*
 * Tells whether a string is null or only whitespace, and whether a non-blank string starts with an
 * http or https scheme.
 */
package com.lansano.library.http.util;

public class ValidateUtil {
	public static boolean isEmpty(String value) {
		return value == null || value.trim().length() == 0;
	}

	public static boolean isUrlValidate(String url) {
		return !isEmpty(url) && (url.startsWith("http://") || url.startsWith("https://"));
	}
}
