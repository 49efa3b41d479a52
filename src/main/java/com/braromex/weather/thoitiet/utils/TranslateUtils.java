package com.braromex.weather.thoitiet.utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLEncoder;

/**
 * Translates a text through the translation service at the weather.server address. Blocks, so
 * it must run off the main thread.
 */
public class TranslateUtils {

	public static String translate(String text, String from, String to) throws IOException, JSONException {
		String server = System.getProperty("weather.server");
		if (server == null) {
			throw new IOException("weather.server is not set");
		}
		return new JSONObject(YahooClient.get(server + "/translate?q=" + URLEncoder.encode(text, "UTF-8")
				+ "&from=" + URLEncoder.encode(from, "UTF-8") + "&to=" + URLEncoder.encode(to, "UTF-8"))).getString("text");
	}
}
