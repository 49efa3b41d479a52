/*
 * A service that, when created, inflates a splash layout and adds it as a full-screen overlay
 * window. It grows the splash in with a 200 ms scale animation. After 4 seconds it removes the
 * view and stops itself. onDestroy plays a 300 ms shrink and removes the view again after 350 ms.
 * Each removal is wrapped in try/catch because the other path may already have taken the view out
 * of the window.
 */
package com.braromex.weather.thoitiet.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;

import com.iweather.R;

public class SplashFloating extends Service {
    View splashView;
    private RelativeLayout rootLayout;
    private WindowManager windowManager;
    private LayoutParams layoutParams;
    private LayoutInflater inflater;

    /**
     * Returns null, so the service cannot be bound; it only runs when started.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public void onCreate() {
        super.onCreate();


        windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        inflater = LayoutInflater.from(getApplicationContext());
        splashView = inflater.inflate(R.layout.layout_splash, null);
        rootLayout = (RelativeLayout) splashView.findViewById(R.id.root);
        // TYPE_PHONE places the window above other apps, which needs the overlay permission.
        // FLAG_NOT_TOUCH_MODAL lets touches outside the window pass to the windows behind it.
        layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
                LayoutParams.TYPE_PHONE,
                LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.RGBA_8888);
        // Anchors the window at the top-left corner so the MATCH_PARENT size covers the screen
        // from the origin.
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        windowManager.addView(splashView, layoutParams);



        // Scales from 0 to full size around the view's own centre, with pivots of 0.5 relative to
        // itself.
        ScaleAnimation scaleAnimation = new ScaleAnimation(0, 1f, 0, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f );
        scaleAnimation.setDuration(200);
        rootLayout.startAnimation(scaleAnimation);
        try
        {
            // The Runnable runs on the main thread after 4000 ms. stopSelf then leads to
            // onDestroy, which tries the removal a second time.
            rootLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        windowManager.removeView(splashView);
                        stopSelf();
                    }
                    catch (Exception e)
                    {

                    }
                }
            }, 4000 );
        }
        catch (Exception e)
        {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try
        {
            // Reverses the entry animation, shrinking from full size to 0 around the centre.
            ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 0f, 1f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f );
            scaleAnimation.setDuration(300);
            rootLayout.startAnimation(scaleAnimation);
            // The 350 ms delay outlasts the 300 ms shrink, so the view leaves the window only
            // after it has visibly collapsed.
            rootLayout.postDelayed( new Runnable() {
                @Override
                public void run() {
                    try
                    {
                        windowManager.removeView(splashView);
                    }
                    catch (Exception e)
                    {
                    }
                }
            }, 350 );
        }
        catch (Exception e)
        {
            Log.e("",e.getMessage());
        }
    }
}
