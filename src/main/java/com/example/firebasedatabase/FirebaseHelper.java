package com.example.firebasedatabase;

import android.app.Activity;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

/**
 * Reads remote config nodes of the realtime database for an activity and shows the remote notice.
 */
public class FirebaseHelper {

    public interface DataCallback {
        void onData(DataSnapshot dataSnapshot);
    }

    /**
     * Hands each value of the node that exists to the callback on the main thread. Once the
     * activity is finishing or destroyed the listener is removed and nothing more is handed on.
     */
    public static void listen(final Activity activity, final DatabaseReference reference, final DataCallback callback) {
        reference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(final DataSnapshot dataSnapshot) {
                final ValueEventListener listener = this;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (activity.isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                                && activity.isDestroyed())) {
                            reference.removeEventListener(listener);
                        } else if (dataSnapshot.exists()) {
                            callback.onData(dataSnapshot);
                        }
                    }
                });
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /**
     * Shows the notice button; a tap opens the snapshot's "title" and "message" in a dialog.
     */
    public static void showNotice(final Activity activity, ImageView noticeButton, DataSnapshot dataSnapshot) {
        final String title = (String) dataSnapshot.child("title").getValue();
        final String message = (String) dataSnapshot.child("message").getValue();
        noticeButton.setVisibility(View.VISIBLE);
        noticeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(activity)
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton("OK", null)
                        .show();
            }
        });
    }
}
