/*
 * Runs the start and settings screen: a language picker and two check boxes write their choices to
 * the default SharedPreferences, and the start button opens MainActivity in a fresh task. Each
 * change is committed at once, and each click or check change also sends an analytics event whose
 * failures are ignored. The language choice uses the parallel languageNames and languageCodes
 * arrays, and the chosen index is saved as language_pos so the label can be restored on the next
 * launch. A setting extra in the launching intent only relabels the start button.
 */
package com.braromex.weather.thoitiet.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.braromex.weather.thoitiet.PaddyApplication;
import com.braromex.weather.thoitiet.model.WeatherDB;
import com.braromex.weather.thoitiet.utils.AppUtils;
import com.braromex.weather.thoitiet.utils.LocaleUtils;
import com.braromex.weather.thoitiet.utils.WeatherNotifier;
import com.braromex.weather.thoitiet.utils.WeatherDbHelper;
import com.braromex.weather.thoitiet.view.TextViewRobotoLight;
import com.iweather.R;

public class StartActivity extends AppCompatActivity {
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private TextViewRobotoLight languageText;
    /**
     * Index into both language arrays; restored from language_pos in onCreate, with a default that
     * depends on AppUtils.isVietnamese.
     */
    private int languagePos = 0;

    /**
     * Must stay index-aligned with languageCodes: the dialog's chosen index picks both the stored
     * code and the label shown.
     */
    public static String[] languageNames = new String[]{"Tiếng Việt", "English", "España", "Portugal", "日本語", "Indonesia"};
    public static String[] languageCodes = new String[]{"vi", "en", "es", "pt", "ja", "in"};
    Tracker tracker;

    private void showLanguageDialog() {
        new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle)
            .setTitle(getString(R.string.language))
            .setSingleChoiceItems(languageNames, languagePos, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The code is committed before LocaleUtils.applyLanguage is called; only a
                    // non-null result saves language_pos, updates the label and closes the dialog,
                    // so otherwise the dialog stays open with the new code already stored.
                    prefsEditor.putString("language", languageCodes[which]);
                    prefsEditor.commit();
                    if (LocaleUtils.applyLanguage(getApplicationContext()) != null) {
                        languagePos = which;
                        prefsEditor.putInt("language_pos", which);
                        languageText.setText(languageNames[languagePos]);
                        prefsEditor.commit();
                        dialog.dismiss();
                    }
                }
            }).show();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PaddyApplication application = (PaddyApplication) getApplication();
        tracker = application.getTracker();
        setContentView(R.layout.activity_start);
        // Only the label changes with the setting extra; the click still restarts MainActivity as
        // below.
        if(getIntent().hasExtra("setting")){
            ((Button)findViewById(R.id.btnStart)).setText(getString(R.string.dialog_ok));
        }

        languageText = (TextViewRobotoLight) findViewById(R.id.tvLanguage);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefsEditor = prefs.edit();
        // Overwritten further down once the locale-dependent default is known.
        languagePos = prefs.getInt("language_pos", 0);

        findViewById(R.id.btnStart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StartActivity.this, MainActivity.class);
                // CLEAR_TASK together with NEW_TASK makes MainActivity the root of a new task,
                // dropping this screen and anything beneath it.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                // is_first is set to false on every press, including when the screen was opened
                // with the setting extra.
                prefsEditor.putBoolean("is_first", false);
                prefsEditor.commit();
                StartActivity.this.finish();
                try {
                    tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Action")
                        .setAction("btnStart")
                        .build());
                } catch (Exception ex) {
                }
            }
        });

        findViewById(R.id.language).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLanguageDialog();
                try {
                    tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Action")
                        .setAction("language")
                        .build());
                } catch (Exception ex) {
                }
            }
        });
        ((CheckBox) findViewById(R.id.cbNotification)).setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefsEditor.putBoolean("notification", isChecked);
                prefsEditor.commit();
                try {
                    tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Action")
                        .setAction("cbNotification: " + isChecked)
                        .build());
                } catch (Exception ex) {
                }
                // Checking reads the favorite place from the database and shows its notification
                // at once; unchecking cancels the notification.
                if (isChecked) {
                    WeatherDbHelper dbHelper = new WeatherDbHelper(StartActivity.this);
                    WeatherDB weather = dbHelper.getFavoriteWeather();
                    WeatherNotifier.showNotification(StartActivity.this, weather);
                } else {
                    WeatherNotifier.cancelNotification(StartActivity.this);
                }
            }
        });
        ((CheckBox) findViewById(R.id.cbTemp)).setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefsEditor.putBoolean("units_temp", isChecked);
                prefsEditor.commit();
                try {
                    tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Action")
                        .setAction("cbTemp: " + isChecked)
                        .build());
                } catch (Exception ex) {
                }
            }
        });
        ((CheckBox) findViewById(R.id.cbNotification)).setChecked(prefs.getBoolean("notification", true));
        // Like the notification box just above, the temperature box is set after its listener is
        // attached, so a stored value that differs from the layout's initial state fires the
        // listener, which commits the value again and sends an event; for notifications it also
        // shows or cancels the notification.
        if(AppUtils.isVietnamese(this)){
            languagePos = prefs.getInt("language_pos", 0);
            ((CheckBox) findViewById(R.id.cbTemp)).setChecked(prefs.getBoolean("units_temp", true));
        }else{
            // Example: on a fresh install where the locale is not Vietnamese, language_pos
            // defaults to 1, the label reads "English" and the temperature box starts unchecked.
            languagePos = prefs.getInt("language_pos", 1);
            ((CheckBox) findViewById(R.id.cbTemp)).setChecked(prefs.getBoolean("units_temp", false));
        }
        languageText.setText(languageNames[languagePos]);
    }
}
