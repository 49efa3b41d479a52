package com.braromex.weather.thoitiet.utils;

import android.content.Context;
import android.preference.PreferenceManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.braromex.weather.thoitiet.model.Place;
import com.braromex.weather.thoitiet.model.Weather;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Client of the weather and place service. The *_EN addresses are set by PaddyApplication from
 * their *_DE counterparts through StringDecoder; each call adds its own path to them.
 */
public class YahooClient {

	// The shipped encoded endpoints are not part of this source: the *_DE fields stay empty.
	public static String YAHOO_GEO_URL_DE = "";
	public static String YAHOO_getUrlWeather_DE = "";
	public static String YAHOO_WoeidFromLatLong_DE = "";

	public static String YAHOO_GEO_URL_EN;
	public static String YAHOO_getUrlWeather_EN;
	public static String YAHOO_WoeidFromLatLong_EN;

	private static final int TIMEOUT = 10 * 1000;

	public static float miToKm(float mi) {
		return mi * 1.609344f;
	}

	/**
	 * Fetches the weather of a place key in the unit of the units_temp preference (true: Celsius).
	 */
	public static void getWeather(Context context, String woeid, RequestQueue queue,
								  final WeatherClientListener listener) {
		boolean celsius = PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("units_temp", true);
		if (YAHOO_getUrlWeather_EN == null) {
			listener.onError();
			return;
		}
		String url = YAHOO_getUrlWeather_EN + "/weather?w=" + encode(woeid) + "&u=" + (celsius ? "c" : "f");
		JsonObjectRequest request = new JsonObjectRequest(url, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				Weather weather;
				try {
					String channel = response.getJSONObject("query").getJSONObject("results")
							.getJSONObject("channel").toString();
					weather = new Gson().fromJson(channel, Weather.class);
				} catch (Exception e) {
					listener.onError();
					return;
				}
				listener.onWeatherResponse(weather);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				listener.onError();
			}
		});
		request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT, 0, 1));
		queue.add(request);
	}

	/**
	 * Finds the place nearest the fix; the listener gets null when there is none.
	 */
	public static void getLocation(GeoItem geo, RequestQueue queue, final LocationListener listener) {
		if (geo == null || geo.latitude == null || geo.longitude == null || YAHOO_WoeidFromLatLong_EN == null) {
			listener.onLocationResponse(null);
			return;
		}
		String url = YAHOO_WoeidFromLatLong_EN + "/geo/nearest?lat=" + geo.latitude + "&lon=" + geo.longitude;
		JsonObjectRequest request = new JsonObjectRequest(url, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				JSONObject place = response.optJSONObject("place");
				listener.onLocationResponse(place == null ? null : toPlace(place));
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				listener.onLocationResponse(null);
			}
		});
		request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT, 0, 1));
		queue.add(request);
	}

	/**
	 * Places whose name matches the text. Blocks, so it must run off the main thread; any failure
	 * gives an empty list.
	 */
	public static List<Place> getCityList(String text) {
		List<Place> places = new ArrayList<Place>();
		if (YAHOO_GEO_URL_EN == null) {
			return places;
		}
		try {
			JSONArray array = new JSONObject(get(YAHOO_GEO_URL_EN + "/geo/search?q=" + encode(text))).getJSONArray("places");
			for (int i = 0; i < array.length(); i++) {
				places.add(toPlace(array.getJSONObject(i)));
			}
		} catch (Exception e) {
			places.clear();
		}
		return places;
	}

	/**
	 * The callers read the key from getContent, the name from getWoeid (and getCountry), the
	 * label from getCity and the time zone id from getRegion.
	 */
	private static Place toPlace(JSONObject json) {
		Place place = new Place();
		place.setContent(json.optString("key"));
		place.setWoeid(json.optString("name"));
		place.setCountry(json.optString("name"));
		place.setCity(json.optString("label"));
		place.setRegion(json.optString("timeZone"));
		return place;
	}

	/**
	 * The body of a GET of the url, read as UTF-8. Blocks.
	 */
	static String get(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(TIMEOUT);
		connection.setReadTimeout(TIMEOUT);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int length;
		try {
			InputStream in = connection.getInputStream();
			while ((length = in.read(buffer)) != -1) {
				out.write(buffer, 0, length);
			}
			in.close();
		} finally {
			connection.disconnect();
		}
		return out.toString("UTF-8");
	}

	private static String encode(String text) {
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (Exception e) {
			return text;
		}
	}

	public static class GeoItem {
		private Double latitude;
		private Double longitude;

		public GeoItem(Double latitude, Double longitude) {
			this.latitude = latitude;
			this.longitude = longitude;
		}
	}

	public interface WeatherClientListener {
		void onWeatherResponse(Weather weather);

		void onError();
	}

	public interface LocationListener {
		void onLocationResponse(Place place);
	}
}
