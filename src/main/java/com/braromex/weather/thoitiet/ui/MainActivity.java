/*
 * The main screen. Once the overlay and storage permissions are held, it builds a swipeable pager
 * with one WeatherFragment per saved location from WeatherDbHelper. A side drawer lists the same
 * locations with delete and favorite actions. A search box opens a chosen place as a page stacked
 * above the pager, and menu rows handle add, settings, feedback, share and rate. reloadWeatherList
 * rebuilds the location list, the fragments and both adapters together, and runs again after every
 * add, delete or favorite change. Two Firebase nodes are watched: one toggles a notice button, and
 * the other picks the banner ad unit by a percentage roll, with a 3-second fallback if no data
 * arrives.
 */
package com.braromex.weather.thoitiet.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.example.firebasedatabase.FirebaseHelper;
import com.example.firebasedatabase.NotificationIntents;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.braromex.weather.thoitiet.PaddyApplication;
import com.braromex.weather.thoitiet.ads.AdManager;
import com.braromex.weather.thoitiet.fragment.WeatherFragment;
import com.braromex.weather.thoitiet.model.PlaceSuggestion;
import com.braromex.weather.thoitiet.model.WeatherDB;
import com.braromex.weather.thoitiet.utils.AppUtils;
import com.braromex.weather.thoitiet.utils.WeatherDbHelper;
import com.braromex.weather.thoitiet.utils.WeatherNotifier;
import com.braromex.weather.thoitiet.view.TextViewRobotoRegular;
import com.iweather.R;

import java.util.ArrayList;
import java.util.Random;

public class MainActivity extends AppCompatActivity implements View.OnClickListener, WeatherFragment.NavigationListener {

/**
 * Ad unit read by showAd. It is static and is overwritten by the Firebase ads callback or by the
 * 3-second fallback before a banner is added.
 */
public static String adBannerId =  "YOUR_BANNER_AD_UNIT_ID";
    /**
     * Unit chosen by the 3-second fallback on 5 in 100 rolls.
     */
    public static String fallbackAdId = "YOUR_FALLBACK_AD_UNIT_ID";
    /**
     * Static, so it outlives activity instances. initializeApp increments it and showAd resets it
     * to 0.
     */
    private static int adShowCounter = 1;
    WeatherPagerAdapter pagerAdapter;
    private ViewPager weatherPager;
    private ArrayList<WeatherFragment> fragments;
    private WeatherDbHelper dbHelper;
    private ArrayList<WeatherDB> locations;
    private ListView locationList;
    private DrawerLayout drawerLayout;
    private SharedPreferences prefs;
    private AutoCompleteTextView searchInput;
    private PlaceSuggestion selectedPlace;
    private ImageView clearButton;
    private ImageView searchButton;
    private ImageView nextButton;
    private ImageView noticeButton;
    private Tracker tracker;
    private AdManager adManager;
    private DatabaseReference database;
    /**
     * Page count reported by WeatherPagerAdapter. It starts at 2 and is set to the stored row
     * count on every reload that finds rows.
     */
    private int count = 2;
    /**
     * Set once Firebase ads data has been applied, which makes the 3-second fallback skip its own
     * choice.
     */
    private boolean adLoaded = false;
    /**
     * Pager index of the favorite row from the latest reload. It is not reset per reload, so with
     * no favorite row the earlier value, 0 at start, is kept.
     */
    int currentPosition = 0;
    /**
     * Prefers the local name. A null or empty local falls back to the city, so local "" with city
     * "Hue" gives "Hue".
     */
    public String getDisplayName(WeatherDB db)
    {
        String local = db.getLocal();
        if ( local == null || local.equalsIgnoreCase(""))
        {
            return db.getCity();
        }
        return local;
    }

    /**
     * Called by a WeatherFragment to open the drawer. drawerLayout stays null until initializeApp
     * has set the content view, hence the check.
     */
    @Override
    public void onNavigate() {
        try
        {
            if ( drawerLayout != null)
            {
                drawerLayout.openDrawer(Gravity.LEFT);
            }
        }
        catch (Exception e)
        {

        }
    }


    /**
     * Defers all setup by 500 ms on the main thread. On first run, meaning is_first is missing or
     * true, it hands over to StartActivity and finishes. Otherwise it sets the layout, wires the
     * controls, loads the locations and starts the Firebase and ad logic. onClick, showAd and
     * reloadWeatherList rely on fields assigned here, so they only work after this has run.
     */
    public void initializeApp()
    {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // prefs is assigned here, and reloadWeatherList later reads the notification
                // setting from it, so this must come first.
                prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                boolean isFirst = prefs.getBoolean("is_first", true);
                if (isFirst) {
                    Intent intent = new Intent(MainActivity.this, StartActivity.class);
                    startActivity(intent);
                    finish();
                } else {

                    PaddyApplication application = (PaddyApplication) getApplication();
                    tracker = application.getTracker();
                    // Views are looked up only after this layout is set. The first-run branch
                    // never inflates it, so those fields stay null there.
                    setContentView(R.layout.activity_main);

                    clearButton = (ImageView) findViewById(R.id.btnDelete);
                    searchButton = (ImageView) findViewById(R.id.btnSearch);
                    nextButton = (ImageView) findViewById(R.id.imgNext);
                    noticeButton = (ImageView) findViewById(R.id.imgNotice);
                    drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
                    locationList = (ListView) findViewById(R.id.listLocation);
                    weatherPager = (ViewPager) findViewById(R.id.pager);

                    LinearLayout addLocation = (LinearLayout) findViewById(R.id.add_location);
                    addLocation.setOnClickListener(MainActivity.this);

                    LinearLayout setting = (LinearLayout) findViewById(R.id.setting);
                    setting.setOnClickListener(MainActivity.this);

                    LinearLayout feedBack = (LinearLayout) findViewById(R.id.feedback);
                    feedBack.setOnClickListener(MainActivity.this);

                    LinearLayout share = (LinearLayout) findViewById(R.id.share);
                    share.setOnClickListener(MainActivity.this);

                    LinearLayout rate = (LinearLayout) findViewById(R.id.rate);
                    rate.setOnClickListener(MainActivity.this);

                    noticeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    });

                    searchInput = (AutoCompleteTextView) findViewById(R.id.edtCity);
                    searchInput.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                            // Swaps the search icon for a clear icon while the box holds any text,
                            // and swaps back when it is emptied.
                            if (searchInput.length() > 0) {
                                searchButton.setVisibility(View.GONE);
                                clearButton.setVisibility(View.VISIBLE);
                            } else {
                                searchButton.setVisibility(View.VISIBLE);
                                clearButton.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {

                        }
                    });

                    clearButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            searchInput.setText("");
                        }
                    });

                    // Suggestions come from PlaceFinderActivity's CityAdapter. Each item it yields
                    // is read back as a PlaceSuggestion when clicked.
                    PlaceFinderActivity.CityAdapter adapter = new PlaceFinderActivity.CityAdapter(MainActivity.this, null);
                    searchInput.setAdapter(adapter);
                    searchInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                            // The picked place is shown as a temporary fragment over the pager,
                            // not saved. It is not added to locations or fragments, and
                            // addToBackStack lets back remove it.
                            selectedPlace = (PlaceSuggestion) adapterView.getItemAtPosition(i);

                            WeatherDB db = new WeatherDB(selectedPlace.getContent(), selectedPlace.getWoeid(), "", selectedPlace.getRegion());
                            WeatherFragment f = new WeatherFragment();
                            f.bindDatabase(db);
                            f.setNavigationListener(MainActivity.this);
                            getSupportFragmentManager().beginTransaction().add(R.id.root, f).addToBackStack("").commit();

                            // Emptying the box also makes the text watcher restore the search
                            // icon.
                            searchInput.setText("");
                            if (drawerLayout != null && drawerLayout.isShown()) {
                                drawerLayout.closeDrawers();
                            }
                            // Hides the soft keyboard for whichever view holds focus. If nothing
                            // has focus, the step is skipped.
                            try {
                                View view1 = getCurrentFocus();
                                if (view1 != null) {
                                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(view1.getWindowToken(), 0);
                                }
                            } catch (Exception e) {
                                Log.e("", "");
                            }
                        }
                    });


                    // The adapter and helper must exist before reloadWeatherList, which notifies
                    // and attaches the adapter and reads rows through the helper.
                    pagerAdapter = new WeatherPagerAdapter(getSupportFragmentManager());
                    dbHelper = new WeatherDbHelper(MainActivity.this);
                    reloadWeatherList();


                    // Both listeners below hand each snapshot of their node to a DataCallback.
                    database = FirebaseDatabase.getInstance().getReference();
                    FirebaseHelper.listen(MainActivity.this, database.child("main_dialog"), new FirebaseHelper.DataCallback() {
                        @Override
                        public void onData(DataSnapshot dataSnapshot) {
                            // is_show is read as a Long: 1 shows the notice through
                            // FirebaseHelper, 0 hides the button, and any other value leaves it
                            // unchanged.
                            long isShow = (long) dataSnapshot.child("is_show").getValue();
                            if (isShow == 1) {
                                FirebaseHelper.showNotice(MainActivity.this, noticeButton, dataSnapshot);
                            } else if (isShow == 0) {
                                noticeButton.setVisibility(View.GONE);
                            }
                        }
                    });
                    // Picks the banner unit by rolling 0 to 99 against a percentage. With is_show
                    // 1 it uses ti_le_khi_show, with 0 it uses ti_le_khi_khong_show. Example: a
                    // percentage of 30 takes banner_id on rolls 0 to 29, which is 30 of 100, and
                    // the placeholder otherwise. A missing or mistyped field throws before
                    // adLoaded is set, so the fallback still acts.
                    FirebaseHelper.listen(MainActivity.this, database.child("ads"), new FirebaseHelper.DataCallback() {
                        @Override
                        public void onData(DataSnapshot dataSnapshot) {
                            try {
                                long isShow = (long) dataSnapshot.child("is_show").getValue();
                                if (isShow == 1) {

                                    int currentNumber = new Random().nextInt(100);
                                    long tiLeKhiShow = (long) dataSnapshot.child("ti_le_khi_show").getValue();

                                    if (currentNumber < tiLeKhiShow) {
                                        adBannerId = (String) dataSnapshot.child("banner_id").getValue();
                                    } else {
                                        adBannerId = "YOUR_BANNER_AD_UNIT_ID";
                                    }
                                } else if (isShow == 0) {
                                    long tiLeKhiKhongShow = (long) dataSnapshot.child("ti_le_khi_khong_show").getValue();


                                    int currentNumber = new Random().nextInt(100);

                                    if (currentNumber < tiLeKhiKhongShow) {
                                        adBannerId = (String) dataSnapshot.child("banner_id").getValue();
                                    } else {
                                        adBannerId = "YOUR_BANNER_AD_UNIT_ID";
                                    }

                                }
                                adLoaded = true;
                                showAd();
                            } catch (Exception e) {

                            }

                        }
                    });


                    // Counts initializeApp runs; showAd sets it back to 0.
                    adShowCounter++;
                    adManager = new AdManager(MainActivity.this);
                    // If no ads data has been applied within 3 seconds, rolls 0 to 99. Below 5,
                    // which is 5 in 100, it uses fallbackAdId; otherwise it uses the placeholder.
                    // A Firebase callback arriving later still calls showAd with its own choice.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!adLoaded) {
                                Random r = new Random();
                                int i = r.nextInt(100);
                                if (i < 5) {
                                    adBannerId = fallbackAdId;
                                } else {
                                    adBannerId = "YOUR_BANNER_AD_UNIT_ID";
                                }
                                showAd();

                            }
                        }
                    }, 3000);

                }

            }
        },500);
    }

    /**
     * Registers a callback that resizes every page once the banner loads, then adds the banner
     * into layout_ads. Any exception, for example from adManager still being null when Firebase
     * answers early, is caught and ignored.
     */
    public void showAd()
    {

        try
        {
            // Any integer modulo 1 is 0, so this branch runs on every call.
            if ( adShowCounter % 1 == 0) {
                adShowCounter = 0;
                adManager.setListener(new AdManager.AdLoadedCallback() {
                    @Override
                    public void onAdLoaded() {
                        // Reads the fragments field when the ad loads, so it resizes the pages of
                        // the latest reload.
                        for (WeatherFragment fragment : fragments) {
                            if (fragment != null) {
                                fragment.syncPageSize();
                            }
                        }
                    }
                });
                adManager.addBannerAd((ViewGroup) findViewById(R.id.layout_ads));
            }
        }
        catch (Exception e)
        {

        }

    }
    /**
     * Rebuilds both lists from every stored row in cursor order, one fragment per row, then resets
     * the pager and the drawer. With no rows it opens PlaceFinderActivity and finishes, so the
     * screen is never shown empty. It needs dbHelper, pagerAdapter, prefs and the views from
     * initializeApp.
     */
    public void reloadWeatherList() {

        // Fresh lists replace the old ones, and the adapters built below read them through these
        // fields.
        locations = new ArrayList<>();
        fragments = new ArrayList<>();

        Cursor cursor = dbHelper.getAllWeather();
        if ( cursor != null && cursor.getCount() > 0) {
            // count must match fragments.size(), because getItem indexes fragments by any position
            // below count.
            count = cursor.getCount();
            while ( cursor.moveToNext())
            {
                long id = cursor.getLong(cursor.getColumnIndex("_id"));
                String woeid = cursor.getString(cursor.getColumnIndex("woeid"));
                String content = cursor.getString(cursor.getColumnIndex("content"));
                String city = cursor.getString(cursor.getColumnIndex("city"));
                String local = cursor.getString(cursor.getColumnIndex("local"));
                String timeZone = cursor.getString(cursor.getColumnIndex("time_zone"));
                int favorite = cursor.getInt(cursor.getColumnIndex("favorite"));
                long date = cursor.getLong(cursor.getColumnIndex("date"));

                WeatherDB db = new WeatherDB(id,woeid,city,content,favorite,local,date,timeZone);
                locations.add(db);


                WeatherFragment fragment = new WeatherFragment();
                fragment.bindDatabase(db);
                fragment.setNavigationListener(MainActivity.this);
                fragments.add(fragment);

                // If several rows are marked favorite, the last one read wins.
                if ( favorite == 1)
                {
                    currentPosition = cursor.getPosition();
                }

            }
            cursor.close();
            // The cursor and database are closed before the UI is touched, so nothing below reads
            // the cursor.
            dbHelper.closeDatabase();

            // count already holds the new size here, matching the rebuilt fragments list the
            // adapter will serve.
            pagerAdapter.notifyDataSetChanged();
            // With the limit equal to the page count, no page is destroyed while swiping; for 3
            // locations the limit is 3.
            weatherPager.setOffscreenPageLimit(count);
            if ( fragments.size() > 0)
            {
                weatherPager.setAdapter(pagerAdapter);


                weatherPager.setCurrentItem(currentPosition);
                locationList.setAdapter(new LocationAdapter(this));
                // A drawer row index equals its pager index, because both lists are filled from
                // the same rows in the same order.
                locationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        weatherPager.setCurrentItem(i);
                        if ( drawerLayout != null && drawerLayout.isShown())
                        {
                            drawerLayout.closeDrawers();
                        }
                    }
                });

                /**
                 * Notification
                 */
                boolean isShowNotification;
                // Notifications are on by default when the preference has never been set.
                isShowNotification = prefs.getBoolean("notification", true);

                if ( isShowNotification) {
                    WeatherNotifier.showNotification(this, dbHelper.getFavoriteWeather());
                }
            }
        }else {
            // No stored locations: the user must add one before the main screen can show anything.
            Intent i = new Intent(this, PlaceFinderActivity.class);
            startActivity(i);
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 123 is the add-location result. 1234 is the return from the overlay permission settings
        // screen, which gives no result: without the permission now held the app closes.
        if ( requestCode == 123) {
            // Only RESULT_OK reloads, so a cancelled add keeps the current pages.
            if (resultCode == Activity.RESULT_OK) {
                reloadWeatherList();
            }
        } else if ( requestCode == 1234)
        {
            // Only reached on API 23 and above, since request 1234 is sent only there.
            if ( Settings.canDrawOverlays(this))
            {
                initializeApp();
            }
            else
            {
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    /**
     * Each menu branch first tries to send an analytics event, ignoring any exception from the
     * tracker, and then performs its action.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.add_location:

                try {
                    tracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("add_location").build());
                }catch (Exception e)
                {

                }

                // Allows at most 3 saved locations. With 3 already stored, the add is refused with
                // a toast.
                if ( locations.size() >= 3)
                {
                    Toast.makeText(this, getString(R.string.limit_weather), Toast.LENGTH_SHORT).show();
                }else {
                    Intent i = new Intent(this, PlaceFinderActivity.class);
                    // Request code 123 routes the result to onActivityResult, which reloads on
                    // success.
                    startActivityForResult(i, 123);
                }
                break;
            case R.id.removeAds:
                adManager.showRewardAd();
                break;
            case R.id.setting: {
                try {
                    tracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("setting").build());
                }catch (Exception e)
                {

                }
                Intent i = new Intent(this, StartActivity.class);
                // The setting extra marks this as a settings visit, unlike the plain StartActivity
                // launch used on first run.
                i.putExtra("setting", true);
                startActivity(i);
            }
            break;
            case R.id.feedback:
                try {
                    tracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("feedback").build());
                }catch (Exception e)
                {

                }
                AppUtils.sendFeedbackEmail(this);
                break;
            case R.id.share:
                try {
                    tracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("share").build());
                }catch (Exception e)
                {

                }
                AppUtils.shareText(this, "https://play.google.com/store/apps/details?id=" + getPackageName());
                break;
            case R.id.rate:
                try {
                    tracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("rate").build());
                }catch (Exception e)
                {

                }
                AppUtils.openUrl(this, "https://play.google.com/store/apps/details?id=" + getPackageName());
                break;
        }
    }

    /**
     * If NotificationIntents.handle reports it dealt with the launch, nothing else runs.
     * Otherwise, on API 23 and above, the overlay permission is checked first, with result code
     * 1234, and then storage, with request 12. initializeApp runs only once both are held. Older
     * versions grant them at install and go straight to initializeApp.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if ( !NotificationIntents.handle(this)) {


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(this)) {
                    //If the draw over permission is not available open the settings screen
                    //to grant the permission.
                    Intent intent = new Intent(
                            Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + getPackageName()));
                    startActivityForResult(intent, 1234);
                    // Ends onCreate here; startup resumes in onActivityResult once the settings
                    // screen returns.
                    return;
                }
                else
                {
                    if ( checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ) {
                        // The answer arrives in onRequestPermissionsResult under request code 12.
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 12);
                    }
                    else
                    {
                        initializeApp();
                    }
                }
            }
            else
            {
                initializeApp();
            }
        }
    }

    /**
     * Checks the actual permission state rather than grantResults. Both storage and overlay must
     * be held to continue to initializeApp; otherwise the activity closes.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (requestCode == 12 ) {
                if ( checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && Settings.canDrawOverlays(this)) {
                    initializeApp();
                }
                else
                {
                    finish();
                }
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Serves pager pages from the fragments field. getCount returns count, which reloadWeatherList
     * updates before it notifies or attaches this adapter.
     */
    class WeatherPagerAdapter extends FragmentPagerAdapter {

        public WeatherPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public Fragment getItem(int position) {
            // Relies on fragments holding at least count entries, which each reload with rows
            // ensures.
            return fragments.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Each reload builds new pages; the pager finds a page by this id, not its position.
            return System.identityHashCode(fragments.get(position));
        }
    }

    /**
     * Drawer list over the locations list current when the adapter was built. A new adapter is
     * made on every reload.
     */
    class LocationAdapter extends ArrayAdapter {

        public LocationAdapter(Context context) {
            super(context, R.layout.item_location, locations);
        }

        /**
         * Inflates a new row on every call without reusing convertView. It shows the name, the
         * favorite heart and the delete and favorite buttons, whose handlers capture this row's
         * position.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = View.inflate(MainActivity.this, R.layout.item_location, null);
            TextViewRobotoRegular city = (TextViewRobotoRegular) view.findViewById(R.id.city);

            String local = locations.get(position).getLocal();
            // Falls back to the city only when local is null. An empty local is shown as it is.
            city.setText(local == null ? locations.get(position).getCity() : local);
            LinearLayout deleteBtn = (LinearLayout) view.findViewById(R.id.btnDelete);
            LinearLayout favoriteBtn = (LinearLayout) view.findViewById(R.id.btnFavorite);
            ImageView favorite = (ImageView) view.findViewById(R.id.imgFavorite);
            int isFavorite = locations.get(position).getFavorite();
            // 0 shows the plain heart; any other value shows the filled heart.
            if (isFavorite == 0) {
                favorite.setImageResource(R.drawable.heart_normal);
            } else {
                favorite.setImageResource(R.drawable.heart_click);
            }
            deleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Confirming deletes the row by its database id and rebuilds every list and
                    // adapter. If no rows remain, the reload sends the user to
                    // PlaceFinderActivity.
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setMessage(String.format(getString(R.string.delete_city), getDisplayName(locations.get(position))));
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dbHelper.deleteWeather(locations.get(position).get_id());
                            reloadWeatherList();
                        }
                    });
                    builder.setNegativeButton("Cancel", null);
                    builder.show();
                }
            });
            favoriteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setMessage(String.format(getString(R.string.favorite_city), getDisplayName(locations.get(position))));
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // After the database update, the reload reads the favorite flags again
                            // and opens the pager on whichever row now has favorite 1.
                            dbHelper.setFavorite(locations.get(position).get_id());
                            reloadWeatherList();
                        }
                    });
                    builder.setNegativeButton("Cancel", null);
                    builder.show();


                }
            });
            return view;
        }
    }
}
