package com.example.firebasedatabase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * Intents for push messages of a non-zero type. The message's data map travels as string extras;
 * its "type" extra marks such an intent and its "link" extra is the page to open.
 */
public class NotificationIntents {

    /**
     * Opens the app through its launch intent, carrying the message's data as extras.
     */
    public static Intent buildIntent(Context context, RemoteMessage remoteMessage) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        for (Map.Entry<String, String> entry : remoteMessage.getData().entrySet()) {
            intent.putExtra(entry.getKey(), entry.getValue());
        }
        return intent;
    }

    /**
     * When the activity was opened by a message of a non-zero type that holds a link, opens the
     * link, finishes the activity and returns true. Otherwise returns false.
     */
    public static boolean handle(Activity activity) {
        Intent intent = activity.getIntent();
        int type = 0;
        try {
            type = Integer.parseInt(intent.getStringExtra("type"));
        } catch (Exception e) {
        }
        String link = intent.getStringExtra("link");
        if (type == 0 || TextUtils.isEmpty(link)) {
            return false;
        }
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        activity.finish();
        return true;
    }
}
