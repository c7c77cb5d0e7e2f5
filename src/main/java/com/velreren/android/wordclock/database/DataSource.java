/*
 * Reads and writes the Cities table through DBHelper, mapping rows to City objects. Each query or
 * update method here opens a writable database, does its work and closes the helper before
 * returning, so its caller needs no open or close of its own. The returned City objects hold plain
 * values, not a live cursor. The first open creates or upgrades the file through DBHelper's
 * onCreate and onUpgrade.
 */
package com.velreren.android.wordclock.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class DataSource {
    private SQLiteDatabase database;
    private DBHelper dbHelper;
    private Context context;

    public DataSource (Context context) {
        this.context =context;
        dbHelper = new DBHelper(context);
    }

    /**
     * getWritableDatabase creates or upgrades the file on first use and throws if the database
     * cannot be opened.
     */
    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    public void close() { dbHelper.close(); }

    /**
     * Returns every row as a City in the order SQLite yields them; an empty table gives an empty
     * list, not null. A NULL Weather stays null, and a temperature never set reads as the -1000
     * default.
     */
    public ArrayList<City> getCities() {
        ArrayList<City> cities = new ArrayList<>();
        String sql = "SELECT * FROM Cities";
        open();
        Cursor cursor = database.rawQuery(sql, null);
        if (cursor != null) {
            if  (cursor.moveToFirst()) {
                do {
                    long id = cursor.getLong(cursor.getColumnIndex("id"));
                    String name = cursor.getString(cursor.getColumnIndex("Name"));
                    double latitude =cursor.getDouble( cursor.getColumnIndex("Latitude"));
                    double longitude =cursor.getDouble(cursor.getColumnIndex("Longitude"));
                    String timeZone =cursor.getString(cursor.getColumnIndex("TimeZone"));
                    String weather = null;
                    if( cursor.getString(cursor.getColumnIndex("Weather"))!=null)
                         weather = cursor.getString(cursor.getColumnIndex("Weather"));
                    int temperature=cursor.getInt(cursor.getColumnIndex("Temperature"));
                    City city = new City(id, name, latitude, longitude, timeZone, weather, temperature);
                    cities.add(city);
                }while (cursor.moveToNext());
            }
            cursor.close();
        }
        close();

        return cities;
    }

    /**
     * Applies whatever columns cv holds to the row with this id; an id that matches no row updates
     * nothing.
     */
    public void editCityName(long id, ContentValues cv) {
        open();
        database.update ("Cities", cv, "id=" + Long.toString(id), null);
        close();
    }

    /**
     * Same update as editCityName; only the keys in cv decide which columns change.
     */
    public void editCityWeather(long id, ContentValues cv) {
        open();
        database.update ("Cities", cv, "id=" + Long.toString(id), null);
        close();
    }

    /**
     * Returns the row with this id, or null when there is none. Since id is the primary key at
     * most one row matches, so the loop body runs at most once.
     */
    public City getCityById(long id) {
        City city = null;
        String sql = "SELECT * FROM Cities WHERE id="+ Long.toString(id);
        open();
        Cursor cursor = database.rawQuery(sql, null);
        if (cursor != null) {
            if  (cursor.moveToFirst()) {
                do {
                    long new_id = cursor.getLong(cursor.getColumnIndex("id"));
                    String name = cursor.getString(cursor.getColumnIndex("Name"));
                    double latitude =cursor.getDouble( cursor.getColumnIndex("Latitude"));
                    double longitude =cursor.getDouble(cursor.getColumnIndex("Longitude"));
                    String timeZone =cursor.getString(cursor.getColumnIndex("TimeZone"));
                    String weather = null;
                    if(cursor.getString(cursor.getColumnIndex("Weather"))!=null) {
                        weather = cursor.getString(cursor.getColumnIndex("Weather"));
                    }
                    int temperature=cursor.getInt(cursor.getColumnIndex("Temperature"));
                    city = new City(new_id, name, latitude, longitude, timeZone, weather, temperature);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        close();

        return city;
    }

    public void deleteCity(long id) {
        open();
        database.delete("Cities" ,"id="+Long.toString(id),null);
        close();
    }

    /**
     * insert returns the new rowid, or -1 when the row could not be stored, so false means nothing
     * was added.
     */
    public boolean addCity(ContentValues cv) {
        open();
        long res = database.insert("Cities", null, cv);
        close();
        if(res>0)
            return true;
        else
            return false;
    }

    /**
     * Compares coordinates after formatting both sides with #.##, that is at most two decimals,
     * and returns the first city whose strings match, or null. E.g. 51.699 formats as 51.7 and
     * matches London's 51.7, while 51.69 does not. Both sides use the same default-locale
     * separator, so the string comparison stays consistent.
     */
    public City getCityByLatLng(double latitude, double longitude){
        DecimalFormat df = new DecimalFormat("#.##");
        ArrayList<City> cities = getCities();
        City city= null;
        for(City cityTemp:cities){
            if(df.format(cityTemp.getLatitude()).equals(df.format(latitude)) && df.format(cityTemp.getLongitude()).equals(df.format(longitude))){
                city=cityTemp;
                break;
            }
        }
        return city;
    }

}
