/*
 * Holds one weather report as public mutable fields, grouped into nested section objects. A static
 * lookup turns a numeric condition code into a drawable icon resource. Forecast and Atmosphere are
 * static nested classes. The other sections are inner classes, so creating one needs an enclosing
 * Weather instance.
 */
package com.braromex.weather.thoitiet.model;

import com.iweather.R;

import java.util.ArrayList;

public class Weather {
    /**
     * Every section is created together with the Weather. A fresh report therefore has non-null
     * sections whose fields are still zero or null.
     */
    public Item item = new Item();
    public Astronomy astronomy = new Astronomy();
    public Atmosphere atmosphere = new Atmosphere();
    public Wind wind = new Wind();
    public Location location = new Location();
    public Units units = new Units();
    public String lastUpdate;
    public String timeZone;
    public String imageUrl;

    /**
     * Maps a condition code to an icon by trying range checks in order. A code that matches no
     * range keeps the default w43: negative codes, 41 to 43, 45, 46 and anything above 47.
     * Example: 26 fails every test up to 25, then matches 26 to 28 and gives w20, the same icon as
     * 19 to 22.
     */
    public static int getIdDrawbleCode(int txtCode)
    {
        int r = R.drawable.w43;
        if ( (0 <= txtCode && txtCode <= 4))
        {
            r = R.drawable.w1;
        }
        else if ( 5 <= txtCode && txtCode <= 7)
        {
            r = R.drawable.w18;
        }
        else if ( 8 <= txtCode && txtCode <= 12)
        {
            r = R.drawable.w6;
        }
        else if ( (13 <= txtCode && txtCode <= 14 ) || ( 17 <= txtCode && txtCode <= 18 ))
        {
            r = R.drawable.w5;
        }
        else if ( 15 <= txtCode && txtCode <= 16)
        {
            r = R.drawable.w16;
        }
        else if ( 19 <= txtCode && txtCode <= 22)
        {
            r = R.drawable.w20;
        }
        else if ( 23 <= txtCode && txtCode <= 24)
        {
            r = R.drawable.w3;
        }
        else if ( 25 == txtCode)
        {
            r = R.drawable.w13;
        }
        else if ( 26 <= txtCode && txtCode <= 28)
        {
            r = R.drawable.w20;
        }
        else if ( 29 <= txtCode && txtCode <= 30)
        {
            r = R.drawable.w36;
        }
        else if ( 31 <= txtCode && txtCode <= 36)
        {
            r = R.drawable.w32;
        }
        else if ( 37 <= txtCode && txtCode <= 39 || ( 47 == txtCode))
        {
            r = R.drawable.w1;
        }else if ( 40 == txtCode)
        {
            r = R.drawable.w2;
        }
        else if ( 44 == txtCode)
        {
            r = R.drawable.w28;
        }

        return r;
    }
    /**
     * Being static, a Forecast can be built without a Weather instance, unlike Condition.
     */
    public static class Forecast {
        public String day;
        public String date;
        public int low;
        public int high;
        public int code;
        public String text;
    }

    public class Condition {
        public int temp;
        public int code;
        public String text;
        public String date;
    }

    public class Item {
        public Condition condition = new Condition();
        /**
         * Starts as an empty list, never null, so entries can be appended directly.
         */
        public ArrayList<Forecast> forecast = new ArrayList<Forecast>();
    }

    public class Astronomy {
        public String sunrise;
        public String sunset;
    }

    public static class Atmosphere {
        public int humidity;
        public float pressure;
        public int rising;
        public float visibility;
    }

    public class Wind {
        public int chill;
        public int direction;
        public float speed;
    }

    public class Location {
        public String city;
        public String country;
        public String region;
        public String name;
    }

    public class Units {
        public String temperature;
        public String distance;
        public String pressure;
        public String speed;
    }
}
