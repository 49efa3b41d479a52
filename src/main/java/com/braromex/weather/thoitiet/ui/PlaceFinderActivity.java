/*
 * Lets the user pick a place to add, either from the device's current position or from a typed
 * city name, then saves that place and restarts MainActivity. onCreate binds the views, reads
 * which location providers are on and, once fine location permission is held, runs setupLocation.
 * setupLocation registers for location updates, reads any last known fix into latitude and
 * longitude, and installs the button handlers. lookupLocation sends those coordinates to
 * YahooClient; its callback stores gpsPlace and shows the GPS confirm button. CityAdapter fills
 * the text box's suggestions from YahooClient.getCityList, and a picked suggestion becomes
 * inputPlace. Either confirm button writes its Place through WeatherDbHelper.insertWeather and
 * replaces the task with MainActivity.
 */
package com.braromex.weather.thoitiet.ui;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.braromex.weather.thoitiet.PaddyApplication;
import com.braromex.weather.thoitiet.ads.AdManager;
import com.braromex.weather.thoitiet.model.Place;
import com.braromex.weather.thoitiet.utils.WeatherDbHelper;
import com.braromex.weather.thoitiet.utils.YahooClient;
import com.braromex.weather.thoitiet.view.TextViewRobotoRegular;
import com.iweather.R;

import java.util.ArrayList;
import java.util.List;

public class PlaceFinderActivity extends AppCompatActivity implements LocationListener {
    /**
     * Requested with code 1234 in onCreate; onRequestPermissionsResult acts only on that code.
     */
    private static final String[] locationPermissions = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION
    };
    private static final String[] cameraPermissions = new String[]{
            Manifest.permission.CAMERA
    };
    private static final String[] contactsPermissions = new String[]{
            Manifest.permission.READ_CONTACTS
    };
    private static final String[] allPermissions = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_CONTACTS};
    private AutoCompleteTextView cityInput;
    private Button okGpsButton, okInputButton, gpsButton;
    private TextViewRobotoRegular locationText;
    private LocationManager locationManager;
    /**
     * gpsPlace is set only by the lookupLocation callback and inputPlace only by a suggestion
     * click; each confirm button refuses to go on while its own place is null.
     */
    private Place gpsPlace, inputPlace;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private Toolbar toolbar;
    /**
     * Read from LocationManager in onCreate before setupLocation chooses its branches; onResume
     * refreshes only gpsEnabled, to swap the settings and confirm buttons.
     */
    private boolean gpsEnabled = false, networkEnabled = false;
    /**
     * Last known fix read in setupLocation; a non-null value from the network provider also skips
     * the GPS request there.
     */
    private Location lastLocation = null;
    private AdManager adManager;
    /**
     * Static, so the count is shared by every instance in the process and survives a new screen;
     * onCreate uses its parity to schedule a full-screen ad on every second creation that skips
     * the permission prompt.
     */
    private static int launchCounter = 0;
    /**
     * Boxed so that null means no fix yet; lookupLocation returns early while latitude is null,
     * which keeps the location updates registered.
     */
    private Double latitude = null, longitude = null;
    private Tracker tracker;
    /**
     * Annotated for API 23 because the activity's checkSelfPermission exists from there; in this
     * class it is reached only after the SDK check in onCreate passes, or from the result of the
     * request that check allowed.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean hasPermission(String permission) {
        return checkSelfPermission(permission)
                == PackageManager.PERMISSION_GRANTED;
    }

    private boolean hasLocationPermission() {
        return hasPermission(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * Must run after onCreate has bound the views and locationManager and set both provider flags,
     * since its branches read them. Example: network on, GPS off, no cached network fix: network
     * updates are requested, a 5000 ms re-check of lastLocation is posted, the GPS block is
     * skipped and lookupLocation returns at its null check.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void setupLocation() {
        if (gpsEnabled || networkEnabled) {
            if(networkEnabled) {
                if (locationManager != null) {
                    // Check permission
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    }
                    // A minimum time and distance of 0 ask for every update the provider delivers;
                    // each one reaches onLocationChanged.
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
                    Log.d("Network", "Network");

                    if (locationManager != null) {
                        lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

                        if (lastLocation != null) {
                            latitude = lastLocation.getLatitude();
                            longitude = lastLocation.getLongitude();
                        }else{
                            // Posted on the button's view so it runs on the UI thread; after 5000
                            // ms it copies the coordinates only if lastLocation is non-null by
                            // then.
                            gpsButton.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if(lastLocation!=null) {
                                        latitude = lastLocation.getLatitude();
                                        longitude = lastLocation.getLongitude();
                                    }
                                }
                            }, 5000);
                        }
                    }
                }
            }
        }else{
            // Reached only when both providers are off, so the button that opens the location
            // settings is shown.
            if( !gpsEnabled ) {
                gpsButton.setVisibility(View.VISIBLE);
            }
        }

        if(gpsEnabled) {
            // GPS is tried only when the network path left lastLocation null, including when the
            // network provider is off.
            if (lastLocation == null) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
                Log.d("GPS Enabled", "GPS Enabled");
                if (locationManager != null) {
                    lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

                    if (lastLocation != null) {
                        latitude = lastLocation.getLatitude();
                        longitude = lastLocation.getLongitude();
                    }
                }else{
                    gpsButton.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(lastLocation!=null) {
                                latitude = lastLocation.getLatitude();
                                longitude = lastLocation.getLongitude();
                            }
                        }
                    }, 5000);
                }
            }
        }

        // Once a fix is known, lookupLocation removes this listener's location updates, so the
        // requests registered above end there. Without a last known fix they stay until
        // onLocationChanged brings one.
        lookupLocation();
        // A chosen suggestion is the only way inputPlace gets set; typing text without picking one
        // leaves it null, and the input confirm button then asks for an address.
        cityInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Place place = (Place) parent.getItemAtPosition(position);
                PlaceFinderActivity.this.inputPlace = place;
            }
        });

        okGpsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // gpsPlace stays null until the lookup callback runs, but onResume can already
                // show this button, so the toast covers that gap.
                if (gpsPlace == null) {
                    Toast.makeText(PlaceFinderActivity.this, getString(R.string.please_wait_gps), Toast.LENGTH_SHORT).show();
                } else {
                    WeatherDbHelper dbHelper = new WeatherDbHelper(PlaceFinderActivity.this);
                    dbHelper.insertWeather(gpsPlace.getContent(), gpsPlace.getWoeid(), gpsPlace.getCountry(), "", gpsPlace.getRegion());
                    Intent intent = new Intent(PlaceFinderActivity.this, MainActivity.class);
                    // CLEAR_TASK together with NEW_TASK discards the current task, so MainActivity
                    // starts as its root and Back cannot return here.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    PlaceFinderActivity.this.startActivity(intent);
                    PlaceFinderActivity.this.finish();
                }
            }
        });
        okInputButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(inputPlace == null){
                    Toast.makeText(PlaceFinderActivity.this, getString(R.string.please_input_address), Toast.LENGTH_SHORT).show();
                }else {
                    WeatherDbHelper dbHelper = new WeatherDbHelper(PlaceFinderActivity.this);
                    // Same save-and-restart sequence as the GPS button, using the picked
                    // suggestion instead.
                    dbHelper.insertWeather(inputPlace.getContent(), inputPlace.getWoeid(), inputPlace.getCountry(), "", inputPlace.getRegion());
                    Intent intent = new Intent(PlaceFinderActivity.this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    PlaceFinderActivity.this.startActivity(intent);
                    PlaceFinderActivity.this.finish();
                }
            }
        });

        gpsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On return from the system settings, onResume re-reads the GPS flag and swaps the
                // buttons.
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
            }
        });
    }

    /**
     * Uses the application's Volley queue. A null response leaves the text and buttons unchanged.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void lookupLocation() {
        // Get location
        YahooClient.GeoItem location = new YahooClient.GeoItem(latitude, longitude);
        // The request goes out on every call, before the latitude check below, so it is sent even
        // while no fix is known; the callback fills gpsPlace, shows "woeid,city" and swaps the
        // settings button for the confirm button.
        YahooClient.getLocation(location, ((PaddyApplication) getApplication()).getRequestQueue(), new YahooClient.LocationListener() {
            @Override
            public void onLocationResponse(Place place) {
                if (place != null) {
                    gpsPlace = place;
                    locationText.setText(place.getWoeid() + "," + place.getCity());
                    okGpsButton.setVisibility(View.VISIBLE);
                    gpsButton.setVisibility(View.GONE);
                }
            }
        });
        if (latitude == null) {
            return;
        }
        // On API 23 and later the removal here happens only if fine or coarse location permission
        // is held.
        if (locationManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                locationManager.removeUpdates(this);
            }
        }
        // Runs on every call that gets past the latitude check, whatever the SDK level.
        locationManager.removeUpdates(this);
    }

    @Override
    public void onBackPressed() {
        // Reports RESULT_CANCELED to a caller that started this screen for a result, the same as
        // the toolbar Up button.
        setResult(RESULT_CANCELED);
        finish();
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_place_finder);
        PaddyApplication application = (PaddyApplication) getApplication();
        tracker = application.getTracker();
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefsEditor = prefs.edit();

        cityInput = (AutoCompleteTextView) findViewById(R.id.edtCity);
        CityAdapter adapter = new CityAdapter(this, null);
        cityInput.setAdapter(adapter);
        locationText = (TextViewRobotoRegular) findViewById(R.id.gpsLocation);
        gpsButton = (Button) findViewById(R.id.btnGps);

        okGpsButton = (Button) findViewById(R.id.btnOkGps);
        okInputButton = (Button) findViewById(R.id.btnOkInput);

        // Toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The Up arrow is handled in onOptionsItemSelected as a cancel.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.add_location));

        // The provider flags are read before setupLocation, which picks its branches from them;
        // the views above must also be bound first, because setupLocation installs listeners on
        // them.
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        Criteria criteria = new Criteria();
        locationManager.getBestProvider(criteria, false);
        // Without fine location on API 23 and later, setup waits for onRequestPermissionsResult
        // with code 1234; the ad setup below runs only on the branch that skips the prompt.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !hasLocationPermission()) {
            requestPermissions(locationPermissions, 1234);
        } else {
            setupLocation();

            // Init admob
            adManager = new AdManager(this);
            adManager.addBannerAd((ViewGroup) findViewById(R.id.layout_ads));
            launchCounter++;
            // Example: the first qualifying creation makes the counter 1, which is odd, so no full
            // ad; the second makes it 2, which is even, so it resets to 0 and loads a full ad 5000
            // ms later.
            if (launchCounter % 2 == 0) {
                launchCounter = 0;
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        adManager.loadFullAd();
                        // showFullAd is called only from onAdLoaded, so nothing appears if the ad
                        // never loads.
                        adManager.getFullAd().setAdListener(new AdListener() {
                            @Override
                            public void onAdLoaded() {
                                adManager.showFullAd();
                                super.onAdLoaded();
                            }
                        });
                    }
                }, 5000);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Each fix updates the coordinates and retries the lookup; with latitude now set,
     * lookupLocation removes the updates, so later fixes stop arriving.
     */
    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }
        lookupLocation();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up is treated as a cancel: the result is set and the screen finished before the
        // superclass sees the item.
        if (item.getItemId() == android.R.id.home) {
            setResult(RESULT_CANCELED);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1234:
                // Checks the permission again instead of reading grantResults; if it is missing,
                // the screen closes, so the typed-city path is not offered either.
                if (hasLocationPermission()) {
                    setupLocation();
                } else {
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Any exception from the analytics call is swallowed, so the button update below still
        // runs.
        try {
            String name = this.getClass().getName();
            tracker.setScreenName(name);
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }catch (Exception e){};

        // Re-read here so that coming back from the location settings updates the buttons: GPS off
        // shows the settings button, GPS on shows the confirm button, even before gpsPlace exists.
        gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if( !gpsEnabled ) {
            gpsButton.setVisibility(View.VISIBLE);
            okGpsButton.setVisibility(View.GONE);
        }else{
            gpsButton.setVisibility(View.GONE);
            okGpsButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The updates are still requested when no fix came while the screen was open.
        locationManager.removeUpdates(this);
    }

    /**
     * Suggestion adapter whose count, items and rows come from the cities field, which
     * publishResults replaces after each filtering; these overrides never read the list given to
     * the superclass.
     */
    public static class CityAdapter extends ArrayAdapter implements Filterable {
        private List<Place> cities = new ArrayList<Place>();
        private Context context;

        public CityAdapter(Context context, List<Place> cityList) {
            super(context, android.R.layout.simple_list_item_1, cityList);
            // May be null, as onCreate passes it; the null checks below then report zero items.
            this.cities = cityList;
            this.context = context;
        }

        public Place getPlace(int position) {
            return cities != null ? cities.get(position) : null;
        }

        public int getCount() {
            return cities != null ? cities.size() : 0;
        }

        public Filter getFilter() {
            Filter filter = new Filter() {
                // Android runs this off the UI thread, so the blocking getCityList call happens
                // there. Example: "H" (length 1) returns empty results with null values, while
                // "Ha" queries YahooClient and counts the places it returns.
                protected Filter.FilterResults performFiltering(CharSequence constraint) {
                    Filter.FilterResults filterResults = new Filter.FilterResults();
                    if (!(constraint == null || constraint.length() < 2)) {
                        List<Place> cityList = YahooClient.getCityList(constraint.toString());
                        filterResults.values = cityList;
                        filterResults.count = cityList.size();
                    }
                    return filterResults;
                }

                protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
                    // Runs on the UI thread; the null values from a short constraint set cities to
                    // null, so getCount becomes 0 and no suggestions are listed.
                    CityAdapter.this.cities = (List) results.values;
                    CityAdapter.this.notifyDataSetChanged();
                }
            };
            return filter;
        }

        public Object getItem(int position) {
            return getPlace(position);
        }

        public long getItemId(int position) {
            // The Place's hashCode serves as the row id, and 0 is returned when there is no list.
            return this.cities != null ? this.cities.get(position).hashCode() : 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates item_place_finder only when no recycled row is passed in; the row shows
            // "woeid, city", with a space, unlike the GPS label.
            if (convertView == null) {
                convertView = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_place_finder, parent, false);
            }
            ((TextViewRobotoRegular) convertView.findViewById(R.id.tvCityName)).setText(cities.get(position).getWoeid() + ", " + cities.get(position).getCity());
            return convertView;
        }
    }
}
