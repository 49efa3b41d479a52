/*
 * Checks the main weather screen end to end under Robolectric: first-launch permission requests,
 * the weather pages, sharing a screenshot, the drawer with its saved places and actions, the
 * search box, the remote notice and ad settings read from the Firebase database, the banner and
 * the weather notification. Each test starts the server through TestSupport, marks the first start
 * as granted unless it says otherwise, and empties the remote database. Places are saved with one
 * shared timestamp and the London time zone. open() gives the activity time for its delayed
 * start-up before any view is read.
 */
package com.braromex.weather.thoitiet.ui;

import static com.braromex.weather.thoitiet.TestSupport.STORED_WEATHER;
import static com.braromex.weather.thoitiet.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;

import com.braromex.weather.thoitiet.TestSupport;
import com.braromex.weather.thoitiet.fragment.WeatherFragment;
import com.braromex.weather.thoitiet.utils.WeatherDbHelper;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.iweather.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The app's store listing is expected both as the shared text and as the data of the rate
     * intent.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=com.iweather";
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * One timestamp per test serves as every saved place's date, so the notification's Updated
     * time and the ad click time can be compared with it.
     */
    private final long now = System.currentTimeMillis();

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        TestSupport.grantFirstStart(true);
        // Writing null at the root clears the remote settings, so each test starts with no notice
        // or ad values.
        FirebaseDatabase.getInstance().getReference().setValue(null);
    }

    /** Launches the main screen and lets its delayed start-up run. */
    private static MainActivity open() {
        MainActivity activity = TestSupport.started(MainActivity.class);
        TestSupport.idleFor(800);
        return activity;
    }

    private long save(String key, String name) {
        // Returns the saved row's id, which the favourite and drawer tests compare with the
        // database.
        return TestSupport.savePlace(key, name, STORED_WEATHER, now, "Europe/London");
    }

    private static String message(AlertDialog dialog) {
        // Reads the standard message view from the dialog's decor view, where AlertDialog puts its
        // message text.
        return text(dialog.getWindow().getDecorView(), android.R.id.message);
    }

    /** The page fits the pager's height, as syncPageSize sets it once the banner is in. */
    private static void assertFitted(View page) {
        assertEquals(page.findViewById(R.id.pull_to_refresh).getHeight(), page.findViewById(R.id.page_current).getLayoutParams().height);
    }

    // First launch

    @Test
    public void firstLaunchAsksOverlayAndStorageThenOpensTheStartScreen() {
        // With the first start not granted and overlays refused, the activity is expected to ask
        // for the overlay permission under request code 1234.
        TestSupport.grantFirstStart(false);
        ShadowSettings.setCanDrawOverlays(false);
        MainActivity activity = TestSupport.started(MainActivity.class);
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.intent.getAction());
        assertEquals(1234, asked.requestCode);
        ShadowSettings.setCanDrawOverlays(true);
        // The settings screen answers RESULT_CANCELED, also when the user granted the permission.
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
        TestSupport.idleFor(500);
        // Because the permission is now allowed, the activity goes on to StartActivity and
        // finishes itself.
        assertEquals(StartActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // On the second launch overlays are allowed but storage writing is denied, so a runtime
        // permission request comes under code 12, and granting it in the result also leads to
        // StartActivity.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity = TestSupport.started(MainActivity.class);
        assertEquals(12, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(12, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        TestSupport.idleFor(500);
        assertEquals(StartActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusedPermissionsFinish() {
        ShadowSettings.setCanDrawOverlays(false);
        MainActivity activity = TestSupport.started(MainActivity.class);
        // Cancelling while overlays are still refused finishes the activity.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());

        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity = TestSupport.started(MainActivity.class);
        // A denied storage result for code 12 finishes the activity as well.
        activity.onRequestPermissionsResult(12, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(activity.isFinishing());
    }

    // Weather pages

    @Test
    public void pagesShowTheStoredWeatherOpenedOnTheFavourite() throws Exception {
        save("44418", "London");
        // Paris is made the favourite, so the pager opens on its page, index 1 of the two.
        new WeatherDbHelper(app).setFavorite(save("615702", "Paris"));
        MainActivity activity = open();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        final View page = ((WeatherFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(1)).getView();
        assertEquals("Paris", text(page, R.id.location));
        assertEquals("21°", text(page, R.id.temp));
        assertEquals("Partly cloudy", text(page, R.id.statusTemp));
        // The stored weather is expected to give two forecast rows, and the photo owner arrives
        // later, hence the wait.
        assertEquals(2, ((RecyclerView) page.findViewById(R.id.lvWeatherDay)).getAdapter().getItemCount());
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text(page, R.id.tvOwner).length() > 0;
            }
        });
    }

    // Share a screenshot

    @Test
    public void shareSavesAScreenshotAndOffersIt() throws Exception {
        // The host's part: the media facts of the shutter sound.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo();
            }
        });
        save("44418", "London");
        MainActivity activity = open();
        ((ViewPager) activity.findViewById(R.id.pager)).getChildAt(0).findViewById(R.id.btnShare).performClick();
        // The share button on the first page was pressed, and a chooser is expected as the next
        // started activity.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the share intent, whose EXTRA_STREAM URI points at the saved
        // screenshot file.
        Uri image = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        File file = new File(image.getPath());
        assertTrue(file.length() > 0);
        // The file must be non-empty and lie in the iWeather folder of external storage.
        assertEquals(new File(android.os.Environment.getExternalStorageDirectory(), "iWeather"), file.getParentFile());
        assertFalse(file.getName(), file.getName().contains(":"));
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(file.getPath()));
        // The first broadcast sent is the media-scanner request for the same URI.
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(image, scan.getData());
    }

    // Scroll fade and drawer button

    @Test
    public void scrollFadesTheBlurAndTheButtonOpensTheDrawer() {
        save("44418", "London");
        MainActivity activity = open();
        View page = ((ViewPager) activity.findViewById(R.id.pager)).getChildAt(0);
        View scroll = page.findViewById(R.id.scroll);
        // Scroll offsets of 350 and 50 are both expected to leave the blur at alpha 0.5, within
        // 0.001.
        scroll.scrollTo(0, 350);
        assertEquals(0.5f, page.findViewById(R.id.blur).getAlpha(), 0.001f);
        scroll.scrollTo(0, 50);
        assertEquals(0.5f, page.findViewById(R.id.blur).getAlpha(), 0.001f);

        // The navigation button opens the left drawer; the idle lets its animation be scheduled,
        // and computeScroll then applies the frame.
        page.findViewById(R.id.btnNavigation).performClick();
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        TestSupport.idleFor(1000);
        drawer.computeScroll(); // the animation frame, which Robolectric does not draw
        TestSupport.idleFor(10);
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
    }

    // Saved places in the drawer

    @Test
    public void drawerPlacesSwitchDeleteAndFavourite() {
        save("44418", "London");
        save("615702", "Paris");
        long tokyo = save("1118370", "Tokyo");
        MainActivity activity = open();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        ListView list = (ListView) activity.findViewById(R.id.listLocation);
        // Rows follow the save order, so row 0 is London, and confirming its delete dialog leaves
        // Paris and Tokyo as pages 0 and 1.
        list.getChildAt(0).findViewById(R.id.btnDelete).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Delete London?", message(dialog));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idleFor(300);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("Paris", text(pager.getChildAt(0), R.id.location));
        assertEquals("Tokyo", text(pager.getChildAt(1), R.id.location));

        // After the delete, Tokyo is row 1; making it the favourite moves the pager to its page
        // and stores its id as the favourite row.
        list.getChildAt(1).findViewById(R.id.btnFavorite).performClick();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Make Tokyo your favourite place?", message(dialog));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idleFor(300);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(tokyo, new WeatherDbHelper(app).getFavoriteWeather().get_id());

        // Clicking row 0 switches the pager to Paris.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(0, pager.getCurrentItem());
        // The banner comes in after the reloads: the pages shown are the ones resized.
        TestSupport.idleFor(3000);
        assertFitted(pager.getChildAt(0));
    }

    // Drawer actions

    @Test
    public void drawerActions() {
        save("44418", "London");
        save("615702", "Paris");
        MainActivity activity = open();
        ShadowActivity shadow = shadowOf(activity);
        activity.findViewById(R.id.add_location).performClick();
        // The place finder is opened for a result under request code 123.
        ShadowActivity.IntentForResult add = shadow.getNextStartedActivityForResult();
        assertEquals(PlaceFinderActivity.class.getName(), add.intent.getComponent().getClassName());
        assertEquals(123, add.requestCode);
        // Tokyo is saved before the OK result arrives, so the reload that follows finds three
        // pages.
        save("1118370", "Tokyo");
        shadow.receiveResult(add.intent, Activity.RESULT_OK, null);
        TestSupport.idleFor(300);
        assertEquals(3, ((ViewPager) activity.findViewById(R.id.pager)).getAdapter().getCount());
        // With three places saved, the add button is expected to refuse with the limit_weather
        // toast and start nothing.
        activity.findViewById(R.id.add_location).performClick();
        assertEquals(activity.getString(R.string.limit_weather), ShadowToast.getTextOfLatestToast());
        assertNull(shadow.getNextStartedActivityForResult());
        // Clears whatever is still queued, so the next reads see only the intents started by the
        // following clicks.
        shadow.clearNextStartedActivities();

        activity.findViewById(R.id.setting).performClick();
        Intent setting = shadow.getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), setting.getComponent().getClassName());
        // Settings reuse StartActivity, marked by the setting extra set to true.
        assertTrue(setting.getBooleanExtra("setting", false));
        activity.findViewById(R.id.feedback).performClick();
        // Feedback starts a chooser whose wrapped mail intent has the contact address from
        // resources as its first recipient.
        Intent mail = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(activity.getString(R.string.braromex_contact), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        activity.findViewById(R.id.share).performClick();
        // Sharing the app sends the store link as text, and rating views the same link as a URI.
        assertEquals(STORE, shadow.getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
        activity.findViewById(R.id.rate).performClick();
        Intent rate = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(Uri.parse(STORE), rate.getData());
    }

    // Search box

    @Test
    public void searchOpensAnUnsavedPageOverTheScreen() throws Exception {
        save("44418", "London");
        MainActivity activity = open();
        final AutoCompleteTextView search = (AutoCompleteTextView) activity.findViewById(R.id.edtCity);
        search.setText("Par");
        // Any typed text swaps the search button for the clear button.
        assertEquals(View.GONE, activity.findViewById(R.id.btnSearch).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnDelete).getVisibility());
        // Suggestions arrive asynchronously, so the adapter is awaited before the drop-down is
        // shown.
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return search.getAdapter().getCount() > 0;
            }
        });
        search.showDropDown(); // the system's part: Robolectric's window never shows it
        TestSupport.idleFor(10);
        // Picking the first suggestion, Paris, lays an extra weather page over the screen as
        // root's second child.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow().performItemClick(0);
        TestSupport.idleFor(100);
        final ViewGroup root = (ViewGroup) activity.findViewById(R.id.root);
        assertEquals(2, root.getChildCount());
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text(root.getChildAt(1), R.id.temp).length() > 0;
            }
        });
        assertEquals("Paris", text(root.getChildAt(1), R.id.location));
        assertEquals("18°", text(root.getChildAt(1), R.id.temp));
        // The search field is cleared, and the database still holds only London, since the page
        // shown is not saved.
        assertEquals("", search.getText().toString());
        assertEquals(1, new WeatherDbHelper(app).getAllWeather().getCount());
        // Back removes the overlaid page, leaving root with one child.
        activity.onBackPressed();
        TestSupport.idleFor(100);
        assertEquals(1, root.getChildCount());

        search.setText("Lo");
        // The clear button empties the field and restores the search button.
        activity.findViewById(R.id.btnDelete).performClick();
        assertEquals("", search.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnSearch).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btnDelete).getVisibility());
    }

    // Remote notice and ad settings; the banner

    @Test
    public void remoteNoticeAndAdSettings() {
        save("44418", "London");
        MainActivity activity = open();
        DatabaseReference remote = FirebaseDatabase.getInstance().getReference();
        Map<String, Object> notice = new HashMap<String, Object>();
        // is_show 1 in main_dialog makes the notice button visible, and clicking it shows the
        // title and message from the same node.
        notice.put("is_show", 1);
        notice.put("title", "News");
        notice.put("message", "Hello");
        remote.child("main_dialog").setValue(notice);
        Map<String, Object> ads = new HashMap<String, Object>();
        // Ads with is_show 1, ti_le_khi_show 100 and a banner_id are expected to switch adBannerId
        // to remote-banner and put one banner view in layout_ads.
        ads.put("is_show", 1);
        ads.put("ti_le_khi_show", 100);
        ads.put("banner_id", "remote-banner");
        remote.child("ads").setValue(ads);
        // The remote writes reach the activity's listeners during this idle.
        TestSupport.idleFor(100);
        View button = activity.findViewById(R.id.imgNotice);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("News", text(dialog.getWindow().getDecorView(), R.id.alertTitle));
        assertEquals("Hello", message(dialog));
        assertEquals("remote-banner", MainActivity.adBannerId);
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.layout_ads)).getChildCount());

        // Turning both settings off hides the notice button, and with ads is_show 0 and
        // ti_le_khi_khong_show 0 adBannerId goes back to the built-in id.
        remote.child("main_dialog/is_show").setValue(0);
        ads.put("is_show", 0);
        ads.put("ti_le_khi_khong_show", 0);
        remote.child("ads").setValue(ads);
        TestSupport.idleFor(100);
        assertEquals(View.GONE, button.getVisibility());
        assertEquals("YOUR_BANNER_AD_UNIT_ID", MainActivity.adBannerId);
    }

    @Test
    public void withoutRemoteAdsTheFallbackBannerShowsPagesResizeAndAClickIsStored() {
        save("44418", "London");
        MainActivity activity = open();
        ViewGroup ads = (ViewGroup) activity.findViewById(R.id.layout_ads);
        // Three seconds let the fallback banner load; the remote database is empty here, so no
        // remote ad settings apply.
        TestSupport.idleFor(3000);
        assertEquals(View.VISIBLE, ads.getVisibility());
        assertEquals(1, ads.getChildCount());
        // A further idle lets the pages resize to the height the banner leaves.
        TestSupport.idleFor(300);
        assertFitted(((ViewPager) activity.findViewById(R.id.pager)).getChildAt(0));

        // A click on the banner hides its layout and stores the click time under
        // last_time_click_ads, at or after now.
        ads.getChildAt(0).performClick();
        assertEquals(View.GONE, ads.getVisibility());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getLong("last_time_click_ads", 0) >= now);
    }

    // Weather notification

    @Test
    public void notificationShowsTheFavourite() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        save("44418", "London");
        // With notification off, nothing is posted under id 0; turning it on and opening again
        // posts one.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("notification", false).commit();
        open();
        assertNull(shadowOf(manager).getNotification(0));

        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("notification", true).commit();
        open();
        Notification notification = shadowOf(manager).getNotification(0);
        // The RemoteViews are inflated into a real view so their texts can be read.
        View view = notification.contentView.apply(app, null);
        assertEquals("21°C", text(view, R.id.temp));
        assertEquals("London", text(view, R.id.address));
        // The time shown is the place's saved time, now, formatted as h:mm a, so a place saved at
        // 21:05 reads "Updated 9:05 PM".
        assertEquals("Updated " + new SimpleDateFormat("h:mm a").format(now), text(view, R.id.date));
        assertEquals("partly cloudy", text(view, R.id.description));
        // The partly cloudy status is expected to give drawable w36, checked through the resource
        // id the drawable was created from.
        assertEquals(R.drawable.w36, shadowOf(((ImageView) view.findViewById(R.id.imgStatus)).getDrawable()).getCreatedFromResId());
        assertEquals("18°C / 25°C", text(view, R.id.lowHightTemp));
        // A click on the notification view opens MainActivity.
        view.performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
