/*
 * Displays the activity_setting layout with no logic of its own: no listeners, preferences or
 * extras are handled here.
 */
package com.braromex.weather.thoitiet.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.iweather.R;

public class SettingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
    }
}
