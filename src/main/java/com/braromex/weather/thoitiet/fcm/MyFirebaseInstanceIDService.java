/*
 * Logs the refreshed Firebase messaging token under the tag "MyFirebaseIIDService". The token is
 * not stored or sent anywhere.
 */
package com.braromex.weather.thoitiet.fcm;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {
    @Override
    public void onTokenRefresh() {
        //Get updated token
        String recentToken = FirebaseInstanceId.getInstance().getToken();

        Log.d("MyFirebaseIIDService", "Refreshed token: " + recentToken);
    }
}
