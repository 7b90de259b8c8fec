/*
 * Turns JSON text into an object of the given class using Gson.
 */
package com.lansano.wuxi.util;

import com.google.gson.Gson;

public class JsonParser {
	public static <T> T deserializeFromJson(String json, Class<T> clazz) {
		return new Gson().fromJson(json, clazz);
	}
}
