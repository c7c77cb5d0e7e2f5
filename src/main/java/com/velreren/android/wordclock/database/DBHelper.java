/*
 * Defines and creates the wordclock.db SQLite database that holds the city list. SQLiteOpenHelper
 * calls onCreate the first time the file is opened, which builds the Cities table and seeds it. It
 * calls onUpgrade when an existing file has an older version than DATABASE_VERSION.
 */
package com.velreren.android.wordclock.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
    Context context;

    private static final String DATABASE_NAME = "wordclock.db";
    /**
     * Raising this runs onUpgrade on devices holding an older file; version 2 is the schema with
     * the Temperature column.
     */
    private static final int DATABASE_VERSION = 2;
    /**
     * id is declared INTEGER and is the primary key, so SQLite treats it as the rowid and assigns
     * it when an insert leaves it out. Weather may be NULL, and Temperature falls back to -1000
     * when not given.
     */
    private static final String create_table_Cities = new StringBuilder()
            .append("CREATE TABLE ").append("Cities").append(" ( ")
            .append("id").append(" INTEGER    NOT     NULL, ")
            .append("Name").append(" TEXT     NOT     NULL, ")
            .append("Latitude").append("      DOUBLE  NOT NULL, ")
            .append("Longitude").append("     DOUBLE  NOT NULL, ")
            .append("TimeZone"). append("      TEXT    NOT NULL, ")
            .append("Weather"). append("       TEXT, ")
            .append("Temperature"). append("   INTEGER  NOT NULL DEFAULT -1000, ")
            .append("PRIMARY KEY (id));")
            .toString();




    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public void onCreate(SQLiteDatabase db) {
        db.execSQL(create_table_Cities);
        fillInData(db);
    }

    private void fillInData(SQLiteDatabase db){
        // No seed row sets id, Weather or Temperature, so each city gets a new rowid, a NULL
        // Weather and Temperature -1000. cv is cleared after every insert so one city's values do
        // not carry into the next.
        ContentValues cv = new ContentValues();
        cv.put("Name", "London");
        cv.put("Latitude", 51.7); cv.put("Longitude", -00.08);
        cv.put("TimeZone", "Europe/London");
        db.insert("Cities", null, cv);
        cv.clear();

        cv.put("Name", "New York");
        cv.put("Latitude", 40.72); cv.put("Longitude", -74);
        cv.put("TimeZone", "America/New_York");
        db.insert("Cities", null, cv);
        cv.clear();

        cv.put("Name", "Hong Kong");
        cv.put("Latitude", 22.4); cv.put("Longitude", 114.11);
        cv.put("TimeZone", "Hongkong");
        db.insert("Cities", null, cv);
        cv.clear();

        cv.put("Name", "Berlin");
        cv.put("Latitude", 52.52); cv.put("Longitude", 13.41);
        cv.put("TimeZone", "Europe/Berlin");
        db.insert("Cities", null, cv);
        cv.clear();

        cv.put("Name", "Los Angeles");
        cv.put("Latitude", 34.05); cv.put("Longitude", -118.24);
        cv.put("TimeZone", "America/Los_Angeles");
        db.insert("Cities", null, cv);
        cv.clear();

        cv.put("Name", "Singapore");
        cv.put("Latitude", 1.35); cv.put("Longitude", 103.82);
        cv.put("TimeZone", "Singapore");
        db.insert("Cities", null, cv);
        cv.clear();

        cv.put("Name", "Zurich");
        cv.put("Latitude", 47.37); cv.put("Longitude", 8.54);
        cv.put("TimeZone", "Europe/Zurich");
        db.insert("Cities", null, cv);
        cv.clear();
    }

    /**
     * Only the step from version 1 to 2 is handled. It adds the Temperature column, and SQLite
     * accepts NOT NULL there because a default is given, which also fills existing rows with
     * -1000. Any other version pair leaves the schema as it is.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion == 1 && newVersion == 2) {
            db.execSQL("ALTER TABLE Cities ADD COLUMN Temperature INTEGER NOT NULL DEFAULT -1000");
        }
    }


}
