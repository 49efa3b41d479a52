package com.braromex.weather.thoitiet.utils;

import android.content.Context;

/**
 * The encoded *_DE endpoints are not decoded here: every one resolves to the service address of
 * the weather.server system property (such as http://127.0.0.1:8089), or null without it.
 */
public class StringDecoder {

	public static String decode(Context context, String encoded, String key) {
		return System.getProperty("weather.server");
	}
}
