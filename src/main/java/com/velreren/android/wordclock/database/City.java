/*
 * Holds one row of the Cities table in memory, as built by DataSource from a cursor. Only the name
 * is written back to the database, through editName; setTemperature changes the in-memory value
 * alone.
 */
package com.velreren.android.wordclock.database;

import android.content.ContentValues;
import android.content.Context;

import com.google.android.gms.maps.model.LatLng;

import java.util.TimeZone;

public class City {
    private long id;
    private String name;
    private double latitude, longitude;
    private String timeZone;
    private String weatherIcon;
    private int temperature;

    public City(long id, String name, double latitude, double longitude, String timeZone, String weatherIcon, int temperature) {
        this.id = id;
        this.name = name;
        this.latitude=latitude;
        this.longitude=longitude;
        this.timeZone = timeZone;
        this.weatherIcon=weatherIcon;
        this.temperature =temperature;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Updates the field, then writes the new name to the row with this id through a fresh
     * DataSource, which opens and closes the database itself. The key "name" reaches the "Name"
     * column because SQLite matches column names without regard to case.
     */
    public void editName(String name, Context context) {
        this.name = name;

        ContentValues cv = new ContentValues();
        cv.put("name", name);
        DataSource dataSource = new DataSource(context);
        dataSource.editCityName(id, cv);
    }

    public double getLatitude(){
        return latitude;
    }

    public double getLongitude(){
        return longitude;
    }


    public String getTimeZoneString(){
        return timeZone;
    }

    /**
     * Parsed on every call; TimeZone.getTimeZone returns GMT for an ID it does not recognize.
     */
    public TimeZone getTimeZone(){
        return TimeZone.getTimeZone(timeZone);
    }

    public LatLng getLatLng(){
        return new LatLng(latitude, longitude);
    }

    public String getWeatherIcon() {return weatherIcon; }

    public int getTemperature() {return temperature;}
    public void setTemperature(int temperature) {this.temperature = temperature;}

}
