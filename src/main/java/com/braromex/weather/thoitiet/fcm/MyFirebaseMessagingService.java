/*
 * Turns incoming Firebase messages that carry a notification part into a system notification.
 * onMessageReceived logs the sender and drops data-only messages. showNotification picks the
 * screen that a tap opens from the "type" data field. Type 0, or a missing or non-numeric type,
 * opens MainActivity. Any other value uses NotificationIntents.buildIntent. Every notification is
 * posted with the same id.
 */
package com.braromex.weather.thoitiet.fcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.example.firebasedatabase.NotificationIntents;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.braromex.weather.thoitiet.ui.MainActivity;
import com.iweather.R;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private void showNotification(RemoteMessage remoteMessage) {
        String message = remoteMessage.getNotification().getBody();
        String title = remoteMessage.getNotification().getTitle();
        // type stays 0 when the field is absent or cannot be parsed. For example, "abc" opens
        // MainActivity and "2" goes to NotificationIntents.
        int type = 0;
        if (remoteMessage.getData().containsKey("type")) {
            try {
                type = Integer.parseInt(remoteMessage.getData().get("type"));
            } catch (Exception e) {
            }
        }
        Intent intent;
        if (type == 0) {
            intent = new Intent(MyFirebaseMessagingService.this, MainActivity.class);
        } else {
            intent = NotificationIntents.buildIntent(this, remoteMessage);
        }
        // SINGLE_TOP reuses the target activity when it is already on top instead of starting
        // another copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent for the same target
        // and replaces its extras with the latest ones.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);
        notificationBuilder.setContentTitle(title);
        notificationBuilder.setContentText(message);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 1 means each new notification replaces the one shown before it.
        manager.notify(1 , notificationBuilder.build());
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        //Displaying data in log
        Log.d("MyFirebaseMsgService", "From: " + remoteMessage.getFrom());
        // A message with only a data payload has no notification part to show.
        if (remoteMessage.getNotification() == null) {
            return;
        }
        Log.d("MyFirebaseMsgService", "Notification Message Body: " + remoteMessage.getNotification().getBody());

        //Calling method to generate notification
        showNotification(remoteMessage);
    }
}
