package com.braromex.weather.thoitiet.ui;

import static com.braromex.weather.thoitiet.TestSupport.STORED_WEATHER;
import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.braromex.weather.thoitiet.TestSupport;
import com.braromex.weather.thoitiet.utils.WeatherDbHelper;
import com.iweather.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        TestSupport.grantFirstStart(true);
    }

    @Test
    public void pagesShowTheStoredWeatherOpenedOnTheFavourite() throws Exception {
        TestSupport.savePlace("44418", "London", STORED_WEATHER, System.currentTimeMillis(), "Europe/London");
        long paris = TestSupport.savePlace("615702", "Paris", STORED_WEATHER, System.currentTimeMillis(), "Europe/Paris");
        new WeatherDbHelper(RuntimeEnvironment.getApplication()).setFavorite(paris);
        MainActivity activity = TestSupport.started(MainActivity.class);
        TestSupport.idleFor(500);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        TestSupport.idleFor(300);
        android.view.View page = ((com.braromex.weather.thoitiet.fragment.WeatherFragment) ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(1)).getView();
        assertEquals("Paris", ((TextView) page.findViewById(R.id.location)).getText().toString());
        assertEquals("21°", ((TextView) page.findViewById(R.id.temp)).getText().toString());
        assertEquals("Partly cloudy", ((TextView) page.findViewById(R.id.statusTemp)).getText().toString());
        android.support.v7.widget.RecyclerView days = (android.support.v7.widget.RecyclerView) page.findViewById(R.id.lvWeatherDay);
        assertEquals(2, days.getAdapter().getItemCount());
        TestSupport.waitFor(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() { return ((TextView) page.findViewById(R.id.tvOwner)).length() > 0; }
        });
        System.out.println("OWNER " + ((TextView) page.findViewById(R.id.tvOwner)).getText());
    }
}
