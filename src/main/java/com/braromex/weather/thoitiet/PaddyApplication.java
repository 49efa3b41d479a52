/*
 * Application subclass that keeps a static reference to itself, a lazily built Volley request
 * queue, an analytics tracker and static values shared across the app. At start-up it calls the
 * database helper's copyDatabase and fills YahooClient's URL fields by decoding their encoded
 * forms with the package name.
 */
package com.braromex.weather.thoitiet;

import android.app.Application;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.braromex.weather.thoitiet.utils.YahooClient;
import com.braromex.weather.thoitiet.utils.StringDecoder;
import com.braromex.weather.thoitiet.utils.WeatherDbHelper;

public class PaddyApplication extends Application {

    public static final String TAG = PaddyApplication.class.getSimpleName();
    /**
     * Set in onCreate; getInstance returns null before that.
     */
    private static PaddyApplication instance;
    private RequestQueue requestQueue;
    public static String defaultText = null;

    private Tracker tracker;

    public static Drawable[] drawables = null;
    public static Typeface typefaceRegular = null;
    public static Typeface typefaceBold = null;
    public static Typeface typefaceItalic = null;
    public static Typeface typefaceLight = null;
    public static boolean flag = false;
    public static int intValue = -1;
    public static long longValue = 0;
    public static int intValue2 = -1;

    public synchronized static PaddyApplication getInstance() {
        return instance;
    }


    /**
     * Created on the first call; synchronized so that concurrent callers share one tracker.
     */
    synchronized public Tracker getTracker() {
        if (tracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            tracker = analytics.newTracker("UA-00000000-0");
        }
        return tracker;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // A null or empty tag falls back to TAG, so every queued request carries a tag that
        // Volley's cancelAll can match.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // Built from the application context so the queue is not tied to any activity;
            // MyWidgetProvider sends its weather requests through it.
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        return requestQueue;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        WeatherDbHelper weatherDbHelper = new WeatherDbHelper(getApplicationContext());
        // Runs at every process start, right after the instance is set and before the URL fields
        // are filled.
        weatherDbHelper.copyDatabase();

        // Yahoo client
        YahooClient.YAHOO_GEO_URL_EN = StringDecoder.decode(this, YahooClient.YAHOO_GEO_URL_DE, getPackageName());
        // Each _EN field receives the decoded form of its _DE counterpart, with the package name
        // passed to the decoder.
        YahooClient.YAHOO_getUrlWeather_EN = StringDecoder.decode(this, YahooClient.YAHOO_getUrlWeather_DE, getPackageName());
        YahooClient.YAHOO_WoeidFromLatLong_EN = StringDecoder.decode(this, YahooClient.YAHOO_WoeidFromLatLong_DE, getPackageName());
    }


}
