/*
 * Robolectric tests of the app's services and tracking, which build services and activities
 * through Robolectric and read what they did from shadows. They check the overlay views
 * SplashFloating adds to its window manager and their animations, the notifications
 * MyFirebaseMessagingService posts and the intents behind them, MyFirebaseInstanceIDService's log
 * line, and the hits in PaddyApplication's tracker. The splash timings are driven with
 * TestSupport.idleFor, so they run on the main looper's clock, not wall time.
 */
package com.braromex.weather.thoitiet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.braromex.weather.thoitiet.fcm.MyFirebaseInstanceIDService;
import com.braromex.weather.thoitiet.fcm.MyFirebaseMessagingService;
import com.braromex.weather.thoitiet.service.SplashFloating;
import com.braromex.weather.thoitiet.ui.MainActivity;
import com.braromex.weather.thoitiet.ui.PlaceFinderActivity;
import com.braromex.weather.thoitiet.ui.StartActivity;
import com.google.firebase.iid.FirebaseInstanceId;
import com.iweather.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * push reads notification id 1 from this manager's shadow.
     */
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * The views the splash service has added through its window manager, taken from the shadow;
     * the list is empty once the overlay is removed.
     */
    private List<View> overlays(ServiceController<SplashFloating> splash) {
        return ((ShadowWindowManagerImpl) Shadow.extract(splash.get().getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    /** The scale that the overlay's last animation ends at. */
    private static float endScale(View overlay) {
        // These are the animations started on the overlay's root view; the last one started
        // decides where the overlay settles.
        List<Animation> animations = shadowOf((View) overlay.findViewById(R.id.root)).getAnimations();
        Animation last = animations.get(animations.size() - 1);
        Transformation end = new Transformation();
        // Sampling at start time plus duration gives the end state; the X scale reads 1 when the
        // overlay has fully grown in and 0 when it has shrunk away.
        last.getTransformation(last.getStartTime() + last.getDuration(), end);
        float[] matrix = new float[9];
        end.getMatrix().getValues(matrix);
        return matrix[Matrix.MSCALE_X];
    }

    @Test
    public void splashGrowsInGoesAfterFourSecondsAndShrinksWhenDestroyed() {
        ServiceController<SplashFloating> splash = Robolectric.buildService(SplashFloating.class).create();
        View overlay = overlays(splash).get(0);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, overlay.getLayoutParams().width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, overlay.getLayoutParams().height);
        assertEquals(1f, endScale(overlay), 0);
        // The overlay is still shown at 3.5 s; another 0.5 s, 4 s in all, removes it and the
        // service stops itself.
        TestSupport.idleFor(3500);
        assertEquals(1, overlays(splash).size());
        TestSupport.idleFor(500);
        assertTrue(overlays(splash).isEmpty());
        assertTrue(shadowOf(splash.get()).isStoppedBySelf());

        // A second service is destroyed before its timer runs out: destroy starts a shrink to
        // scale 0, and the overlay is gone within 350 ms.
        splash = Robolectric.buildService(SplashFloating.class).create();
        overlay = overlays(splash).get(0);
        splash.destroy();
        assertEquals(0f, endScale(overlay), 0);
        TestSupport.idleFor(350);
        assertTrue(overlays(splash).isEmpty());
    }

    /**
     * Starts the messaging service with a message carrying a sender, a notification title and body
     * and a link, with a type only when one is given. Returns notification 1 after checking its
     * title and text.
     */
    private Notification push(String type) {
        Intent message = new Intent().putExtra("from", "sender").putExtra("gcm.notification.title", "Storm")
                .putExtra("gcm.notification.body", "Stay inside").putExtra("link", "http://example.com/storm");
        if (type != null) message.putExtra("type", type);
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);
        Notification notification = shadowOf(notifications).getNotification(1);
        assertEquals("Storm", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Stay inside", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        return notification;
    }

    @Test
    public void pushMessageOfTypeZeroOpensMainActivityAndOtherTypesOpenTheLink() {
        // A message with data but no notification fields must post nothing.
        Intent dataOnly = new Intent().putExtra("from", "sender").putExtra("type", "2");
        Robolectric.buildService(MyFirebaseMessagingService.class, dataOnly).create().startCommand(0, 1);
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        // Without a type, the notification opens MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(push(null).contentIntent).getSavedIntent().getComponent().getClassName());
        Intent opened = shadowOf(push("2").contentIntent).getSavedIntent();
        // With type 2, MainActivity opened with the saved content intent starts a view intent for
        // the link and finishes, which is the path of NotificationIntents.handle.
        Activity main = Robolectric.buildActivity(MainActivity.class, opened).create().get();
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://example.com/storm", view.getDataString());
        assertTrue(main.isFinishing());
    }

    @Test
    public void refreshedPushTokenIsLogged() {
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().startCommand(0, 1);
        // Only the first log line under the service's tag is compared.
        assertEquals("Refreshed token: " + FirebaseInstanceId.getInstance().getToken(), ShadowLog.getLogsForTag("MyFirebaseIIDService").get(0).msg);
    }

    @Test
    public void screensAndButtonsReachTheTracker() {
        // Grants the permissions and marks the start screen done, so screens open as they would
        // for a returning user.
        TestSupport.grantFirstStart(true);
        // Each check reads the last entry of this list, taken as the newest hit.
        List<Map<String, String>> hits = ((PaddyApplication) app).getTracker().hits;
        TestSupport.started(StartActivity.class).findViewById(R.id.cbNotification).performClick();
        assertEquals("Action", hits.get(hits.size() - 1).get("category"));
        assertEquals("cbNotification: false", hits.get(hits.size() - 1).get("action"));
        // Opening a screen records a screenview hit that names the activity's full class name.
        TestSupport.started(PlaceFinderActivity.class);
        assertEquals("screenview", hits.get(hits.size() - 1).get("type"));
        assertEquals(PlaceFinderActivity.class.getName(), hits.get(hits.size() - 1).get("screen"));
    }
}
