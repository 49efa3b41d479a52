/*
 * Robolectric tests of PlaceFinderActivity, the screen where the user picks a place by typing a
 * name and choosing a suggestion, or from the device position, and then confirms with an OK
 * button. A confirmed place must become the favourite row in WeatherDbHelper, after which the
 * activity starts MainActivity and finishes; assertSavedAndMainOpened checks both. Other tests
 * cover OK pressed with no place, a denied location permission, switched-off providers and the
 * full-screen ad shown on the second open. setUp runs before each test and keeps the shadow
 * LocationManager in a field so tests can supply or withhold position fixes.
 */
package com.braromex.weather.thoitiet.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.braromex.weather.thoitiet.TestSupport;
import com.braromex.weather.thoitiet.model.WeatherDB;
import com.braromex.weather.thoitiet.utils.WeatherDbHelper;
import com.iweather.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class PlaceFinderActivityTest {
    private Application app;
    /**
     * Tests set last known fixes, simulate new ones and turn providers off through this shadow.
     */
    private ShadowLocationManager location;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        TestSupport.grantFirstStart(true);
        app = RuntimeEnvironment.getApplication();
        location = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
    }

    /**
     * Checks the favourite row the activity wrote: its key, its zone and a favourite flag of 1,
     * with the place name stored in both the local and city columns. It also requires MainActivity
     * to be the next started activity and the finder to be finishing, so a save that does not
     * navigate still fails.
     */
    private void assertSavedAndMainOpened(PlaceFinderActivity activity, String key, String name, String zone) {
        WeatherDB saved = new WeatherDbHelper(app).getFavoriteWeather();
        assertEquals(key, saved.getWoeid());
        assertEquals(name, saved.getLocal());
        assertEquals(name, saved.getCity());
        assertEquals(zone, saved.getTimeZone());
        assertEquals(1, saved.getFavorite());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPlacePickedByNameIsSavedAsTheFavourite() throws Exception {
        PlaceFinderActivity activity = TestSupport.started(PlaceFinderActivity.class);
        final AutoCompleteTextView input = (AutoCompleteTextView) activity.findViewById(R.id.edtCity);
        input.setText("lon");
        // Waits until the suggestion list holds exactly one entry for "lon". Showing the drop-down
        // before then could read an empty or different list.
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() { return input.getAdapter().getCount() == 1; }
        });
        input.showDropDown();
        ListView list = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
        View row = list.getAdapter().getView(0, null, list);
        // Suggestion rows read "name, country", with a space after the comma.
        assertEquals("London, United Kingdom", ((TextView) row).getText().toString());
        list.performItemClick(row, 0, 0);
        activity.findViewById(R.id.btnOkInput).performClick();
        assertSavedAndMainOpened(activity, "44418", "London", "Europe/London");
    }

    @Test
    public void aPlaceFromTheDevicePositionIsSaved() throws Exception {
        // The permission is denied before start so that the activity asks for it, and the request
        // is read back below. The last known fix is also set before start, so it is already there
        // when the permission is granted.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        // A position in Paris; the test expects it to resolve to Paris with key 615702.
        fix.setLatitude(48.86);
        fix.setLongitude(2.35);
        location.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        final PlaceFinderActivity activity = TestSupport.started(PlaceFinderActivity.class);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The activity asks with request code 1234, and the same code is passed back in the result
        // below.
        assertEquals(1234, request.requestCode);
        // Granting the permission in the shadow application as well keeps it consistent with the
        // granted result, for any permission check the activity makes after the callback.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity.onRequestPermissionsResult(1234, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() { return ((TextView) activity.findViewById(R.id.gpsLocation)).length() > 0; }
        });
        // The position label has no space after the comma, unlike the suggestion rows.
        assertEquals("Paris,France", ((TextView) activity.findViewById(R.id.gpsLocation)).getText().toString());
        activity.findViewById(R.id.btnOkGps).performClick();
        assertSavedAndMainOpened(activity, "615702", "Paris", "Europe/Paris");
    }

    @Test
    public void withoutALastFixTheNextFixGivesThePlace() throws Exception {
        // No last known fix is set here. The place can therefore only come from the fix simulated
        // after start, which the shadow manager hands to the activity's registered listeners.
        final PlaceFinderActivity activity = TestSupport.started(PlaceFinderActivity.class);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.86);
        fix.setLongitude(2.35);
        location.simulateLocation(fix);
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() { return ((TextView) activity.findViewById(R.id.gpsLocation)).length() > 0; }
        });
        assertEquals("Paris,France", ((TextView) activity.findViewById(R.id.gpsLocation)).getText().toString());
    }

    @Test
    public void okBeforeAPlaceIsKnownSavesNothing() {
        PlaceFinderActivity activity = TestSupport.started(PlaceFinderActivity.class);
        // Lets 6000 ms of time pass so that delayed start-up work is done. OK is then pressed with
        // no place typed or found.
        TestSupport.idleFor(6000);
        activity.findViewById(R.id.btnOkInput).performClick();
        // Each OK button with nothing chosen shows only its own toast: please_input_address for a
        // typed place and please_wait_gps for the position.
        assertEquals(app.getString(R.string.please_input_address), ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.btnOkGps).performClick();
        assertEquals(app.getString(R.string.please_wait_gps), ShadowToast.getTextOfLatestToast());
        // Neither click saved a favourite or opened another screen.
        assertNull(new WeatherDbHelper(app).getFavoriteWeather());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void locationDeniedFinishesAndGpsOffOpensTheSettings() {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        PlaceFinderActivity denied = TestSupport.started(PlaceFinderActivity.class);
        // Denying the permission request (code 1234) makes the activity finish at once.
        denied.onRequestPermissionsResult(1234, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(denied.isFinishing());

        // For the second activity the permission is granted, but both the GPS and network
        // providers are off. The btnGps button must then be visible and must lead to the system
        // location settings.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        PlaceFinderActivity activity = TestSupport.started(PlaceFinderActivity.class);
        View gps = activity.findViewById(R.id.btnGps);
        assertEquals(View.VISIBLE, gps.getVisibility());
        gps.performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void everySecondOpenShowsTheFullScreenAdAfterFiveSeconds() {
        // launchCounter is static, so it is reset to 0 to make the first open here count as the
        // first, whatever earlier tests opened.
        ReflectionHelpers.setStaticField(PlaceFinderActivity.class, "launchCounter", 0);
        TestSupport.started(PlaceFinderActivity.class);
        // After the first open there is still no dialog 6000 ms later, so that open shows no ad.
        TestSupport.idleFor(6000);
        assertNull(ShadowDialog.getLatestDialog());
        TestSupport.started(PlaceFinderActivity.class);
        // After the second open there is no dialog at 4900 ms but one showing at 5100 ms, so the
        // ad appears 5000 ms after the open. InterstitialAd.show in these tests builds it as a
        // full-screen Dialog.
        TestSupport.idleFor(4900);
        assertNull(ShadowDialog.getLatestDialog());
        TestSupport.idleFor(200);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
