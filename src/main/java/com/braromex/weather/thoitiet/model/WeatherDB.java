package com.braromex.weather.thoitiet.model;

/**
 * One row of the weather table: a saved place with its last weather JSON. A place opened from
 * the search box is not saved, so it has id 0, no city and date 0.
 */
public class WeatherDB {
    private long _id;
    private String woeid;
    private String city;
    private String content;
    private int favorite;
    private String local;
    private long date;
    private String timeZone;

    public WeatherDB(long _id, String woeid, String city, String content, int favorite, String local, long date, String timeZone) {
        this._id = _id;
        this.woeid = woeid;
        this.city = city;
        this.content = content;
        this.favorite = favorite;
        this.local = local;
        this.date = date;
        this.timeZone = timeZone;
    }

    public WeatherDB(String woeid, String local, String content, String timeZone) {
        this.woeid = woeid;
        this.local = local;
        this.content = content;
        this.timeZone = timeZone;
    }

    public long get_id() {
        return _id;
    }

    public String getWoeid() {
        return woeid;
    }

    public String getCity() {
        return city;
    }

    public String getContent() {
        return content;
    }

    public int getFavorite() {
        return favorite;
    }

    public String getLocal() {
        return local;
    }

    public long getDate() {
        return date;
    }

    public String getTimeZone() {
        return timeZone;
    }
}
