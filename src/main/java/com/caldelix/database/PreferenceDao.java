/*
 * Reads and writes one search-preference row per member in the mypreference table. It uses a
 * writable database taken from the shared DatabaseHelper in the constructor.
 */
package com.caldelix.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class PreferenceDao {

    protected SQLiteDatabase database;
    private Context context;
    private DatabaseHelper helper;

    public PreferenceDao(Context context) {
        this.context = context;
        helper = DatabaseHelper.getInstance(this.context);
        if (helper == null) {
            helper = DatabaseHelper.getInstance(this.context);
        }
        // Opening the writable database here runs onCreate on first use, so the tables exist
        // before any insert or query.
        database = helper.getWritableDatabase();
    }

    public long insert(ContentValues contentValues) {
        return database.insert("mypreference", null, contentValues);
    }

    /**
     * Returns the number of rows changed. A result of 0 means no row exists for that member yet,
     * so insert must come first.
     */
    public int update(ContentValues contentValues, String memberId) {
        return database.update("mypreference", contentValues, "MEMBERID=?", new String[]{memberId});
    }

    /**
     * The caller owns the returned Cursor and must close it.
     */
    public Cursor query(String memberId) {
        return database.query(true, "mypreference",
                new String[]{"MEMBERID", "STAGE", "ENDAGE", "STHEIGHT",
                        "ENDHEIGHT", "RELIGION", "MOTHERTONGUE", "EDUCATION", "COUNTRY", "STATE", "CITY"},
                "MEMBERID=?", new String[]{memberId}, null, null, null, null);
    }
}
