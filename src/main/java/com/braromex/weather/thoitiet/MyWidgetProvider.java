/*
 * Drives a home-screen weather widget from the favorite row in the local weather database.
 * buildRemoteViews turns that row's stored JSON into a fresh set of views. updateTime stamps the
 * current time onto those views. refreshWeather fetches new weather, translates its condition
 * text, saves it and redraws, and loadPhoto fetches a city photo from Flickr and draws it over the
 * views last built. Static fields carry the views, the photo and the registered receiver between
 * the short-lived provider instances Android creates. onEnabled starts the watchdog service and
 * registers for clock broadcasts, which onReceive turns into time redraws or throttled refreshes.
 */
package com.braromex.weather.thoitiet;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.google.gson.Gson;
import com.braromex.weather.thoitiet.model.Weather;
import com.braromex.weather.thoitiet.model.WeatherDB;
import com.braromex.weather.thoitiet.service.WeatherServiceWatchdog;
import com.braromex.weather.thoitiet.ui.MainActivity;
import com.braromex.weather.thoitiet.utils.YahooClient;
import com.braromex.weather.thoitiet.utils.WeatherDbHelper;
import com.braromex.weather.thoitiet.utils.LocaleUtils;
import com.braromex.weather.thoitiet.utils.TranslateUtils;
import com.braromex.weather.thoitiet.utils.AppUtils;
import com.braromex.weather.thoitiet.utils.WeatherRequest;
import com.iweather.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyWidgetProvider extends AppWidgetProvider {

    /**
     * Views last built by any instance. The asynchronous callbacks draw onto whatever this holds
     * when they run, so a later rebuild changes the target of a pending photo.
     */
    private static RemoteViews remoteViews;
    // The instance onEnabled registers: Android hands each broadcast to a new provider.
    private static MyWidgetProvider tickReceiver;
    // The last photo loaded, put into every rebuilt view so that a tick does not wipe it.
    private static Bitmap photo;
    /**
     * Set by buildRemoteViews and read by the later steps of the same instance, so updateTime,
     * refreshWeather and loadPhoto rely on a build having run first.
     */
    private WeatherDbHelper weatherStore;
    private WeatherDB weatherDb;
    private Weather weather;

    public void updateTime(Context context) {
        // Rebuilding first reloads weatherDb, which the time zone lookup below needs; null means
        // there is no favorite city, and nothing is drawn.
        remoteViews = buildRemoteViews(context);
        if (remoteViews != null) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context
                    .getApplicationContext());

            int[] appWidgetIds = appWidgetManager
                    .getAppWidgetIds(new ComponentName(context.getApplicationContext(), MyWidgetProvider.class));

            if (appWidgetIds != null && appWidgetIds.length > 0) {
                TimeZone timeZone = TimeZone.getTimeZone(weatherDb.getTimeZone());
                Date date = new Date();
                // Formats in the city's stored zone, not the device's: 14:05 there shows as "02:05
                // PM" in an English locale.
                DateFormat format = new SimpleDateFormat("hh:mm aa");
                format.setTimeZone(timeZone);
                String timeTxt = format.format(date);
                remoteViews.setTextViewText(R.id.date, timeTxt);
                try {
                    // Pushes the same views to every placed instance of this provider; a failure
                    // is logged and the widget keeps its previous content.
                    appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);
                } catch (Exception e) {
                    Log.e("e", e.getMessage());
                }
            }

        }
    }

    public RemoteViews buildRemoteViews(Context context) {
        try {
            weatherStore = new WeatherDbHelper(context);
            weatherDb = weatherStore.getFavoriteWeather();

            if (weatherDb == null) {
                return null;
            }

            Gson gson = new Gson();
            weather = gson.fromJson(weatherDb.getContent(), Weather.class);

            Intent activityIntent = new Intent(context, MainActivity.class);
            PendingIntent pdActivityIntent = PendingIntent.getActivity(context, 1,
                    activityIntent, 0);

            remoteViews = new RemoteViews(context.getPackageName(),
                    R.layout.widget_layout);
            if (photo != null) {
                remoteViews.setImageViewBitmap(R.id.image, photo);
            }

            remoteViews.setTextViewText(R.id.location, weatherDb.getCity());

            // The unit from the stored JSON is appended to each temperature, so temp 31 with unit
            // C shows "31°C" and the range line "25°C / 33°C"; forecast entry 0 supplies today's
            // low and high.
            String degree = "°" + weather.units.temperature;
            remoteViews.setTextViewText(R.id.temp, weather.item.condition.temp + degree);
            remoteViews.setTextViewText(R.id.statusTemp, weather.item.condition.text);
            remoteViews.setTextViewText(R.id.lowHightTemp,
                    weather.item.forecast.get(0).low + degree + " / " + weather.item.forecast.get(0).high + degree);
            remoteViews.setImageViewResource(R.id.imgStatus, Weather.getIdDrawbleCode(weather.item.condition.code));
            remoteViews.setOnClickPendingIntent(R.id.home, pdActivityIntent);

            Intent intent = new Intent(context, MyWidgetProvider.class);
            // Tapping refresh broadcasts this action back to the provider, where onReceive applies
            // the two-hour limit; FLAG_UPDATE_CURRENT keeps one pending intent for request code 0
            // and refreshes it on each rebuild.
            intent.setAction("upate_weather");
            PendingIntent pdUpdate = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.refesh, pdUpdate);
        } catch (Exception e) {
        }
        return remoteViews;
    }


    /**
     * Does nothing without a favorite city. Otherwise it requests fresh weather for the favorite's
     * woeid on the application's shared request queue; onError is empty, so a failed fetch leaves
     * the widget as it was.
     */
    public void refreshWeather(final Context context) {
        remoteViews = buildRemoteViews(context);
        if (remoteViews != null) {
            WeatherDbHelper dbHelper = new WeatherDbHelper(context);
            weatherDb = dbHelper.getFavoriteWeather();

            YahooClient.getWeather(context, weatherDb.getWoeid(), ((PaddyApplication) context.getApplicationContext()).getRequestQueue(), new YahooClient.WeatherClientListener() {
                @Override
                public void onWeatherResponse(final Weather weather) {
                    new AsyncTask<Void, Void, String>() {

                        @Override
                        protected String doInBackground(Void... voids) {

                            String output = "";
                            try {
                                // Runs in doInBackground, off the main thread. The condition text
                                // is replaced only after translate returns, so on IOException or
                                // JSONException it keeps its English wording and the returned
                                // string stays empty, which onPostExecute does not use.
                                output = TranslateUtils.translate(weather.item.condition.text, "en",
                                        LocaleUtils.getLanguage(context));

                                weather.item.condition.text = output;

                            } catch (IOException e) {
                                e.printStackTrace();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            return output;
                        }

                        @Override
                        protected void onPostExecute(final String s) {
                            super.onPostExecute(s);

                            WeatherDbHelper dbHelper = new WeatherDbHelper(context);
                            String json = new Gson().toJson(weather);
                            // Saving before rebuilding matters: buildRemoteViews reads the
                            // favorite row, so the new JSON and the current time must be stored
                            // first or the widget would redraw the old data.
                            dbHelper.updateWeather(weatherDb.get_id(), json, System.currentTimeMillis());
                            weatherDb = dbHelper.getFavoriteWeather();

                            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context
                                    .getApplicationContext());

                            int[] appWidgetIds = appWidgetManager
                                    .getAppWidgetIds(new ComponentName(context.getApplicationContext(), MyWidgetProvider.class));
                            if (appWidgetIds != null && appWidgetIds.length > 0) {
                                remoteViews = buildRemoteViews(context);
                                if (remoteViews != null) {
                                    // updateTime rebuilds, replaces the static remoteViews and
                                    // pushes it with the time stamped; the setters below then
                                    // write onto that newest build.
                                    updateTime(context);

                                    String degree = "°" + weather.units.temperature;

                                    remoteViews.setTextViewText(R.id.location, weatherDb.getCity());
                                    remoteViews.setTextViewText(R.id.temp, weather.item.condition.temp + degree);
                                    remoteViews.setTextViewText(R.id.statusTemp, weather.item.condition.text);
                                    remoteViews.setImageViewResource(R.id.imgStatus, Weather.getIdDrawbleCode(weather.item.condition.code));
                                    remoteViews.setTextViewText(R.id.lowHightTemp,
                                            weather.item.forecast.get(0).low + degree + " / " + weather.item.forecast.get(0).high + degree);
                                    // Starts the photo request; its bitmap arrives later and is
                                    // drawn onto whatever remoteViews holds at that time.
                                    loadPhoto(context);

                                    appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);
                                }

                            }
                        }
                    }.execute();

                }

                @Override
                public void onError() {
                }
            });
        }
    }

    /**
     * Searches for at most 20 photos tagged with the URL-encoded city name in one group and picks
     * one at random. It builds that photo's static image address from farm, server, id and secret,
     * downloads the image and pushes it to the widget ids read at call time.
     */
    public void loadPhoto(Context context) {
        final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context
                .getApplicationContext());
        final int[] appWidgetIds = appWidgetManager
                .getAppWidgetIds(new ComponentName(context.getApplicationContext(), MyWidgetProvider.class));
        String encodedName = null;
        try {
            encodedName = URLEncoder.encode(weatherDb.getCity(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url = "https://api.flickr.com/services/rest/?method=flickr.photos.search&api_key=YOUR_FLICKR_API_KEY&per_page=20&format=json&nojsoncallback=1&tags="
                + encodedName + "&group_id=1463451@N25";
        WeatherRequest weatherRequest = new WeatherRequest(url);
        weatherRequest.setJsonListener(new WeatherRequest.JsonCallback() {
            @Override
            public void onJsonReceived(JSONObject jsonObject) {
                try {
                    JSONObject objectPhoto = jsonObject.getJSONObject("photos");
                    JSONArray jsonArray = objectPhoto.getJSONArray("photo");
                    // With an empty result array nextInt(0) throws, the catch below takes it, and
                    // the widget keeps its old photo.
                    JSONObject object = jsonArray.getJSONObject(new Random().nextInt(jsonArray.length()));
                    String secret = object.getString("secret");
                    String server = object.getString("server");
                    String urlImage = "https://farm" + object.getString("farm") + ".staticflickr.com/" + server + "/" + object.getString("id") + "_" + secret + "_b.jpg";

                    WeatherRequest imageRequest = new WeatherRequest(urlImage);
                    imageRequest.setBitmapListener(new WeatherRequest.BitmapCallback() {
                        @Override
                        public void onBitmapReceived(Bitmap bitmap) {
                            try {
                                // Stored statically so each later buildRemoteViews reapplies it; a
                                // failure to push is swallowed.
                                photo = bitmap;
                                remoteViews.setImageViewBitmap(R.id.image, bitmap);
                                appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);
                            } catch (Exception e) {
                            }
                        }
                    });
                    imageRequest.requestImage(600, 300);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        weatherRequest.requestJson();
    }

    /**
     * Periodic update calls leave the widget untouched; redraws come from onEnabled and the
     * broadcasts handled in onReceive.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {

    }

    /**
     * Ends the clock registration made in onEnabled; if nothing is registered, the exception is
     * swallowed.
     */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        Log.e("WIDGET", "onDisabled");
        try {
            context.getApplicationContext().unregisterReceiver(tickReceiver);
        } catch (Exception e) {
        }
    }


    /**
     * Runs once the last instance is removed and stops the service that onEnabled started.
     */
    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        try {
            context.stopService(new Intent(context, WeatherServiceWatchdog.class));
        } catch (Exception e) {
        }
    }

    /**
     * Runs when the first instance is placed.
     */
    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        context.startService(new Intent(context, WeatherServiceWatchdog.class));
        Log.e("WIDGET", "enable");
        remoteViews = buildRemoteViews(context);
        if (remoteViews != null) {
            // Refreshes and registers only when a favorite city exists, so with none, no receiver
            // is registered here.
            refreshWeather(context);
            try {
                IntentFilter filter = new IntentFilter(
                        Intent.ACTION_TIME_CHANGED);
                // ACTION_TIME_TICK reaches only receivers registered at run time, which is why
                // this instance registers itself on the application context and is kept in
                // tickReceiver for unregistering.
                filter.addAction(Intent.ACTION_TIME_TICK);
                filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
                filter.addAction("upate_weather");
                tickReceiver = this;
                context.getApplicationContext().registerReceiver(this, filter);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super dispatches the standard widget broadcasts to onEnabled, onDeleted, onDisabled and
        // onUpdate before the custom handling below.
        super.onReceive(context, intent);
        Log.e("WIDGET", intent.getAction());
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        boolean screenOn = pm.isScreenOn();

        // Minute ticks redraw the clock only while the screen is on; time and zone change
        // broadcasts match no branch here.
        if (intent.getAction().equalsIgnoreCase(
                Intent.ACTION_TIME_TICK)
                && screenOn) {
            updateTime(context);
        } else if (intent.getAction().equalsIgnoreCase("upate_weather")) {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
            // Defaults to 0 when no query has been stored. The time is saved when the refresh
            // starts, not when it succeeds, so a failed fetch still counts until
            // AppUtils.isOlderThanTwoHours accepts it again.
            long lastTime = sharedPref.getLong("last_time_query_weather", 0);
            boolean isLargerTwoHours = AppUtils.isOlderThanTwoHours(lastTime);
            if (isLargerTwoHours) {
                refreshWeather(context);
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putLong("last_time_query_weather", System.currentTimeMillis());
                editor.commit();
            } else {
                // Inside the window, a tap only shows the cannotquery message.
                Toast.makeText(context, context.getString(R.string.cannotquery), Toast.LENGTH_SHORT).show();
            }
        } else if (intent.getAction().equalsIgnoreCase(AppWidgetManager.ACTION_APPWIDGET_ENABLED)) {
        }


    }

}
