package com.braromex.weather.thoitiet.utils;

import android.graphics.Bitmap;
import android.util.Base64;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.braromex.weather.thoitiet.PaddyApplication;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Each call sends one Volley request. The result goes only to the listener; errors are dropped, so
 * the listener is never called on failure.
 */
public class WeatherRequest {

	private String url;
	private HashMap<String, String> headers = new HashMap<String, String>();
	private JsonCallback jsonListener;
	private BitmapCallback bitmapListener;

	public WeatherRequest() {
		try {
			// The default endpoint is stored Base64 encoded and decoded as UTF-8.
			String base64 = "aHR0cDovL2N0b29scy5tb2JpL0FuZHJvaWRXZWJTZXJ2aWNlL21haW5wcm9ncmFtLnBocA==";
			url = new String(Base64.decode(base64, Base64.DEFAULT), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	public WeatherRequest(String url) {
		// The default constructor runs first, then the given url replaces the default; the
		// weather.server setting, when present, takes the place of its scheme and host.
		this();
		String server = System.getProperty("weather.server");
		this.url = server == null ? url : url.replaceFirst("^[a-z]+://[^/]+", server);
	}

	/**
	 * Send a JSON request to url
	 */
	public void requestJson() {
		JsonObjectRequest request = new JsonObjectRequest(url,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject jObject) {
						// The listener is read when the response arrives, so it may be set after
						// requestJson as long as that happens before the response.
						if (jsonListener != null) {
							jsonListener.onJsonReceived(jObject);
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
		// 10 s timeout, 0 retries and backoff multiplier 1, so only one attempt is made.
		request.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 0, 1));
		PaddyApplication.getInstance().addToRequestQueue(request, url);
	}

	/**
	 * Load image from url
	 */
	public void requestImage(int maxWidth, int maxHeight) {
		// A maximum of 0 leaves that side unbounded.
		ImageRequest request = new ImageRequest(url, new Response.Listener<Bitmap>() {

			
			public void deliverBitmap(Bitmap response) {				
				if (bitmapListener != null) {
					bitmapListener.onBitmapReceived(response);
				}
			}

			@Override
			public void onResponse(Bitmap response) {
				deliverBitmap(response);
				
			}
		}, maxWidth, maxHeight, null, null, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});
		PaddyApplication.getInstance().addToRequestQueue(request, url);
	}

	/**
	 * set RequestListener for bitmap
	 * 
	 * @param listener
	 */
	public void setBitmapListener(BitmapCallback listener) {
		bitmapListener = listener;
	}

	/**
	 * Set requestListener for json
	 * 
	 * @param requestListener
	 */
	public void setJsonListener(JsonCallback requestListener) {
		this.jsonListener = requestListener;
	}

	public interface JsonCallback {
		public void onJsonReceived(JSONObject jObject);
	}

	public interface BitmapCallback {
		public void onBitmapReceived(Bitmap bitmap);
	}

}
