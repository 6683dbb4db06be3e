/*
 * Stores a member's profile in myprofile and the pages they like in memberlikelist, using the
 * shared writable database from DatabaseHelper. Profile rows are matched by MEMBERID on update and
 * query. In like rows MEMBERID is a plain column, not a key, so one member can have many rows.
 */
package com.caldelix.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class ProfileDao {

    protected SQLiteDatabase database;
    private Context context;
    private DatabaseHelper helper;

    public ProfileDao(Context context) {
        this.context = context;
        helper = DatabaseHelper.getInstance(context);
        if (helper == null) {
            helper = DatabaseHelper.getInstance(context);
        }
        database = helper.getWritableDatabase();
    }

    public long insertProfile(ContentValues contentValues) {
        return database.insert("myprofile", null, contentValues);
    }

    /**
     * Each call adds a new row even when the same id and page were stored before, since
     * memberlikelist has no key.
     */
    public long insertLikes(ContentValues contentValues) {
        return database.insert("memberlikelist", null, contentValues);
    }


    /**
     * Returns every myprofile column except MEMBERID itself. The caller must close the Cursor.
     */
    public Cursor queryProfile(String memberId) {
        return database.query(true, "myprofile",

                new String[]{"NAME", "GENDER", "AGE", "OCCUPATIONDETAILS", "BIO",
                        "COUNTRYSELECTED", "MARITALSTATUS", "MOTHERTONGUE", "RELIGION", "CASTE", "EDUCATIONDETAILS"
                        , "HEIGHT", "INCMS", "TIMECREATED", "TAGS", "TRUSTBADGESTATUS",
                        "CASTEOTHERS", "EDUCATIONDETAILSOTHERS", "OCCUPATIONDETAILSOTHERS", "STATE", "CITY"
                        , "TOTALFBFRIENDS", "TOTALFBLIKES", "INCOMEDETAILS", "BIOVALIDATED", "LOCATION",
                        "TOTALPROFILEPHOTO", "PROFILEPHOTO", "MEMBERMUTUALFRIENDSCOUNT", "MEMBERFRIENDSCOUNT", "MEMBERLIKESCOUNT",
                        "TAG_SPORTS", "TAG_MUSIC", "TAG_FOOD", "TAG_LIFESTYLE"},

                "MEMBERID=?", new String[]{memberId}, null, null, null, null);
    }

    /**
     * With distinct set to true, identical rows fold together, so a like inserted twice comes back
     * once.
     */
    public Cursor queryLikes(String memberId) {
        return database.query(true, "memberlikelist",
                new String[]{"id", "page", "picture"},
                "MEMBERID=?", new String[]{memberId}, null, null, null, null);
    }

    public int updateProfile(String memberId, ContentValues contentValues) {
        return database.update("myprofile", contentValues, "MEMBERID=?", new String[]{memberId});
    }

    /**
     * Runs the same update as updateProfile, with MEMBERID bound as the only where argument. It
     * returns the changed-row count, which is 0 when no row matches.
     */
    public int updateProfileRecord(String memberId, ContentValues contentValues) {
        return database.update("myprofile", contentValues, "MEMBERID=?", new String[]{memberId});
    }
}
