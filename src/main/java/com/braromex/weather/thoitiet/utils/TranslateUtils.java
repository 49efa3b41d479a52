package com.braromex.weather.thoitiet.utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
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
		URL url = new URL(server + "/translate?q=" + URLEncoder.encode(text, "UTF-8")
				+ "&from=" + URLEncoder.encode(from, "UTF-8") + "&to=" + URLEncoder.encode(to, "UTF-8"));
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setConnectTimeout(10 * 1000);
		connection.setReadTimeout(10 * 1000);
		try {
			return new JSONObject(YahooClient.read(connection.getInputStream())).getString("text");
		} finally {
			connection.disconnect();
		}
	}
}
