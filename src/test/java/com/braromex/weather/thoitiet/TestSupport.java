package com.braromex.weather.thoitiet;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.braromex.weather.thoitiet.utils.WeatherDbHelper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import java.io.IOException;
import java.net.BindException;
import java.net.URI;
import java.util.concurrent.Callable;

import standin.StandInServer;

/** What the tests share: the stand-in server, waiting on the main looper, a user's first steps. */
public class TestSupport {
    /** Weather as the app stores it: 21 °C, partly cloudy, with three forecast days. */
    public static final String STORED_WEATHER = "{\"item\":{\"condition\":{\"temp\":21,\"code\":30,\"text\":\"partly cloudy\"},"
            + "\"forecast\":[{\"day\":\"Mon\",\"low\":18,\"high\":25,\"code\":30},{\"day\":\"Tue\",\"low\":17,\"high\":24,\"code\":11},"
            + "{\"day\":\"Wed\",\"low\":16,\"high\":23,\"code\":32}]},\"units\":{\"temperature\":\"C\",\"distance\":\"km\","
            + "\"pressure\":\"mb\",\"speed\":\"km/h\"},\"atmosphere\":{\"humidity\":70,\"visibility\":10.0,\"pressure\":1012.0},"
            + "\"wind\":{\"speed\":10.0}}";

    private static boolean serverStarted;

    /** Starts the stand-in server, once, at the address of the weather.server setting. */
    public static void startServer() throws IOException {
        if (!serverStarted) {
            try {
                StandInServer.start(URI.create(System.getProperty("weather.server")).getPort());
            } catch (BindException e) {
                // Started already by a test of another sandbox in this JVM.
            }
            serverStarted = true;
        }
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** What a user grants and chooses on the first start: overlay, storage, the start screen done. */
    public static void grantFirstStart(boolean startScreenDone) {
        Context context = RuntimeEnvironment.getApplication();
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("is_first", !startScreenDone).commit();
    }

    /** Saves a place as PlaceFinderActivity does, with the given weather and update time. */
    public static long savePlace(String key, String name, String content, long date, String timeZone) {
        WeatherDbHelper helper = new WeatherDbHelper(RuntimeEnvironment.getApplication());
        long id = helper.insertWeather(key, name, name, "", timeZone);
        helper.updateWeather(id, content, date);
        return id;
    }

    /** Lets the activity's delayed start-up run (500 ms), as it would on a device. */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    /** The text of the TextView with this id under the view. */
    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    public static <T extends Activity> T started(Class<T> type) {
        return org.robolectric.Robolectric.buildActivity(type).setup().get();
    }
}
