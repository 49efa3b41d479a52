// Stand-in for the Google Mobile Ads SDK: the full-screen (interstitial) ad.
package com.google.android.gms.ads;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/** a(c) loads it at once; b() shows an empty full-screen dialog, a click on which is an ad click. */
public final class f {
    private final Context context;
    private a_2 listener;
    private boolean loaded;

    public f(Context context) {
        this.context = context;
    }

    public void a(String adUnitId) {
    }

    public void a(a_2 listener) {
        this.listener = listener;
    }

    /** Marks the ad loaded and posts a() to the listener set by then. */
    public void a(c request) {
        loaded = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.a();
            }
        });
    }

    public boolean a() {
        return loaded;
    }

    public void b() {
        loaded = false;
        View ad = new View(context);
        ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener instanceof AdListener) ((AdListener) listener).d();
            }
        });
        Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(ad);
        dialog.show();
    }
}
