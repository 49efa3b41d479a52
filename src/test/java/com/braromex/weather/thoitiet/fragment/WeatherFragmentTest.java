/*
 * Opens MainActivity on saved places and reads the weather pages its pager holds, checking how
 * each page loads and shows weather from the server TestSupport starts. The tests cover four
 * cases: stale weather reloaded in the chosen unit and language and then saved, a manual
 * pull-to-refresh, the dialog for a place the service does not know, and the city photo with its
 * owner. Pages are read after a fixed idle, and values that arrive later are awaited with
 * waitForText.
 */
package com.braromex.weather.thoitiet.fragment;

import static com.braromex.weather.thoitiet.TestSupport.STORED_WEATHER;
import static com.braromex.weather.thoitiet.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.braromex.weather.thoitiet.TestSupport;
import com.braromex.weather.thoitiet.model.WeatherDB;
import com.braromex.weather.thoitiet.ui.MainActivity;
import com.braromex.weather.thoitiet.utils.WeatherDbHelper;
import com.iweather.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class WeatherFragmentTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        TestSupport.grantFirstStart(true);
    }

    /** The pages of the main screen, as the app opens them on its saved places. */
    private static View[] pages() {
        MainActivity activity = TestSupport.started(MainActivity.class);
        // Half a second of idle lets the activity's delayed start-up build the pages before they
        // are read.
        TestSupport.idleFor(500);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        // There is one view per adapter entry, in the order the places were saved, so index 0 is
        // the first saved place.
        View[] pages = new View[pager.getAdapter().getCount()];
        for (int i = 0; i < pages.length; i++) {
            pages[i] = ((FragmentPagerAdapter) pager.getAdapter()).getItem(i).getView();
        }
        return pages;
    }

    private static void waitForText(final View page, final int id, final String text) throws Exception {
        TestSupport.waitFor(new Callable<Boolean>() {
            // The literal is the receiver of equals, so a null read compares false instead of
            // throwing.
            public Boolean call() { return text.equals(text(page, id)); }
        });
    }

    @Test
    @Config(qualifiers = "vi")
    public void oldWeatherIsReloadedInTheUnitAndLanguageAndSaved() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("units_temp", false).commit();
        // A saved time of 0 marks the weather as stale, so opening the screen reloads it, and
        // units_temp false asks for Fahrenheit.
        TestSupport.savePlace("1236594", "Hanoi", STORED_WEATHER, 0, "Asia/Ho_Chi_Minh");
        // This time is taken before opening, so a saved date at or after it shows the row was
        // written by the reload.
        long start = System.currentTimeMillis();
        View page = pages()[0];
        waitForText(page, R.id.temp, "88°");
        assertEquals("Có mây rải rác", text(page, R.id.statusTemp));
        // The page shows 88° and the detail 88 °F, while the stored JSON keeps temp 88 and a
        // lowercase description.
        assertEquals("88 °F", text(page, R.id.temp_detail));
        WeatherDB saved = new WeatherDbHelper(app).getFavoriteWeather();
        assertTrue(saved.getContent().contains("\"temp\":88") && saved.getContent().contains("có mây rải rác"));
        assertTrue(saved.getDate() >= start);
    }

    @Test
    public void pullToRefreshReloadsFreshWeather() throws Exception {
        // Saved with the current time, the weather counts as fresh, so the stored 21° shows first
        // without a reload.
        TestSupport.savePlace("44418", "London", STORED_WEATHER, System.currentTimeMillis(), "Europe/London");
        View page = pages()[0];
        assertEquals("21°", text(page, R.id.temp));
        // No swipe gesture is simulated; instead, the layout's private listener field is read by
        // reflection and called as a pull would call it.
        SwipeRefreshLayout pull = (SwipeRefreshLayout) page.findViewById(R.id.pull_to_refresh);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(pull, "mListener")).onRefresh();
        // Fresh values arrive later, in Celsius with units_temp left unset: 14° on the page and 14
        // °C in the detail.
        waitForText(page, R.id.temp, "14°");
        assertEquals("Cloudy", text(page, R.id.statusTemp));
        assertEquals("14 °C", text(page, R.id.temp_detail));
    }

    @Test
    public void aPlaceTheServiceDoesNotKnowShowsNotConnected() throws Exception {
        // The key 999 is one the server does not answer for, so the reload fails into the
        // not_connected dialog.
        TestSupport.savePlace("999", "Nowhere", STORED_WEATHER, 0, "UTC");
        pages();
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() { return ShadowDialog.getLatestDialog() != null; }
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.not_connected), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void aCityPhotoIsShownWithItsOwner() throws Exception {
        TestSupport.savePlace("1252431", "Ho Chi Minh City", STORED_WEATHER, System.currentTimeMillis(), "Asia/Ho_Chi_Minh");
        TestSupport.savePlace("1118370", "Tokyo", STORED_WEATHER, System.currentTimeMillis(), "Asia/Tokyo");
        View[] pages = pages();
        // The pages keep the save order, and each shows the owner of its own city's photo.
        waitForText(pages[0], R.id.tvOwner, "Nguyen Thi Lan");
        waitForText(pages[1], R.id.tvOwner, "streetwalker90");
        for (final View page : pages) {
            TestSupport.waitFor(new Callable<Boolean>() {
                public Boolean call() { return ((ImageView) page.findViewById(R.id.blur)).getDrawable() instanceof BitmapDrawable; }
            });
            // Both images are expected to carry bitmaps, the sharp one 640 pixels wide and the
            // blurred one 400 pixels high.
            assertEquals(640, ((BitmapDrawable) ((ImageView) page.findViewById(R.id.nonBlur)).getDrawable()).getBitmap().getWidth());
            assertEquals(400, ((BitmapDrawable) ((ImageView) page.findViewById(R.id.blur)).getDrawable()).getBitmap().getHeight());
        }
    }
}
