package com.braromex.weather.thoitiet.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.braromex.weather.thoitiet.MyWidgetProvider;

/**
 * Runs while the widget is enabled. Time ticks reach only receivers registered at run time, and
 * such a registration dies with the process, so this sticky service registers a widget provider
 * for the ticks and the refresh action whenever it is (re)created.
 */
public class WeatherServiceWatchdog extends Service {
    private MyWidgetProvider widgetReceiver;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The same actions as MyWidgetProvider.onEnabled.
        IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        filter.addAction("upate_weather");
        widgetReceiver = new MyWidgetProvider();
        registerReceiver(widgetReceiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Restarted by the system after the process is killed, which registers the receiver again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(widgetReceiver);
        super.onDestroy();
    }
}
