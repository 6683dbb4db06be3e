/*
 * Creates and hands out one shared SQLite helper for the local database matchifydb, which has
 * three tables: search preferences, profile fields and liked pages. getInstance builds the helper
 * on its first call and returns that same object afterwards, so every DAO that calls it works on
 * one database.
 */
package com.caldelix.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static DatabaseHelper instance;

    /**
     * Synchronized so two threads calling at the same moment cannot each build a helper; the
     * Context passed on the first call is the one kept.
     */
    public synchronized static DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper(context);
        }
        return instance;
    }

    public DatabaseHelper(Context context) {
        super(context, "matchifydb", null, 1);
    }

    /**
     * Runs only when the database file is first created. Every myprofile column but MEMBERID is
     * VARCHAR, so counts and ages are stored as text.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {


        db.execSQL("CREATE TABLE IF NOT EXISTS mypreference(MEMBERID  INTEGER PRIMARY KEY, STAGE INTEGER, ENDAGE INTEGER, STHEIGHT INTEGER, ENDHEIGHT INTEGER, RELIGION VARCHAR, MOTHERTONGUE VARCHAR," +
                "EDUCATION VARCHAR, COUNTRY VARCHAR, STATE VARCHAR, CITY VARCHAR)");
        db.execSQL("CREATE TABLE IF NOT EXISTS myprofile(MEMBERID  INTEGER PRIMARY KEY,NAME VARCHAR,GENDER VARCHAR,AGE VARCHAR,OCCUPATIONDETAILS VARCHAR,BIO VARCHAR," +
                "COUNTRYSELECTED VARCHAR,MARITALSTATUS VARCHAR,MOTHERTONGUE VARCHAR,RELIGION VARCHAR,CASTE VARCHAR,EDUCATIONDETAILS VARCHAR," +
                "HEIGHT VARCHAR,INCMS VARCHAR,TIMECREATED VARCHAR,TAGS VARCHAR,TRUSTBADGESTATUS VARCHAR,CASTEOTHERS VARCHAR,EDUCATIONDETAILSOTHERS VARCHAR," +
                "OCCUPATIONDETAILSOTHERS VARCHAR,STATE VARCHAR,CITY VARCHAR,TOTALFBFRIENDS VARCHAR,TOTALFBLIKES VARCHAR,INCOMEDETAILS VARCHAR," +
                "BIOVALIDATED VARCHAR,LOCATION VARCHAR,TOTALPROFILEPHOTO VARCHAR,PROFILEPHOTO VARCHAR,MEMBERMUTUALFRIENDSCOUNT VARCHAR,MEMBERFRIENDSCOUNT VARCHAR," +
                "MEMBERLIKESCOUNT VARCHAR,TAG_SPORTS VARCHAR,TAG_MUSIC VARCHAR,TAG_FOOD VARCHAR,TAG_LIFESTYLE VARCHAR)");

        db.execSQL("CREATE TABLE IF NOT EXISTS memberlikelist(MEMBERID  INTEGER,id VARCHAR,page VARCHAR,picture VARCHAR)");

    }

    /**
     * Because this body is empty, raising the version passed to super changes no table; edits to
     * onCreate reach only devices with no database file yet.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

}
