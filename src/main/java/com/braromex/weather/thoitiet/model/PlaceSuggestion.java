/*
 * Carries one place-search suggestion as plain string fields with getters and setters. toString
 * joins only woeid and city.
 */
package com.braromex.weather.thoitiet.model;

public class PlaceSuggestion {
    private String content;
    private String woeid;
    private String city;
    private String country;
    private String region;

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getWoeid() {
        return woeid;
    }

    public void setWoeid(String woeid) {
        this.woeid = woeid;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    @Override
    public String toString() {
        // Produces a value such as "12345,Hue". A null field prints as the text "null".
        return woeid + "," + city;
    }
}
