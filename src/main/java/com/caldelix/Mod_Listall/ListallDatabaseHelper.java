/*
 * Stores NotificationItem entries as rows of one table, matchifylistall, where a listype number
 * tags each row so that several lists share the table. saveItem writes a row, updating in place
 * for list type 10 keyed by partner id, and loadItemsByListType rebuilds items from the rows of
 * one type in query order. deleteByListType and deleteByPartnerId remove rows. saveItem,
 * loadItemsByListType and deleteByListType each open a database and close it before returning.
 */
package com.caldelix.Mod_Listall;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class ListallDatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Raising this number makes onUpgrade run, which drops the table along with every stored row.
	 */
	private static final int DATABASE_VERSION = 1; 
	private SQLiteDatabase database;
    private String tableName = "matchifylistall";
    
    public ListallDatabaseHelper(Context context) {
    	// The file goes into the app's databases folder under the name "caldelix" (shared with ChatDatabase).
    	super(context, "caldelix", null, DATABASE_VERSION);
	}  	
   
	@Override
	public void onCreate(SQLiteDatabase db) {
		// IF NOT EXISTS lets this run when the table is already there without failing. _CLIENTID
		// is an AUTOINCREMENT key, so SQLite never reuses the id of a removed row.
		db.execSQL("CREATE TABLE IF NOT EXISTS "+this.tableName+" (" +
				"_CLIENTID INTEGER PRIMARY KEY AUTOINCREMENT,partnerid VARCHAR,photoid VARCHAR, " +
				"name VARCHAR,age INTEGER,location VARCHAR ,giftstatus VARCHAR," +
				"chatmessage VARCHAR,anonymous VARCHAR,readstatus VARCHAR,readdate VARCHAR,msgactionstatus VARCHAR,msgactionon VARCHAR,messagedate VARCHAR,likedactionon VARCHAR," +
				"likedstatus VARCHAR,chatinitiated VARCHAR,likedon VARCHAR,listype INTEGER);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Upgrades keep no data: the table is dropped and recreated empty.
		db.execSQL("DROP TABLE IF EXISTS "+this.tableName);
		this.onCreate(db);
	}
	
	/**
	 * Returns the number of rows removed, which is 0 when no row had that list type.
	 */
	public int deleteByListType(String listtype){
		database = this.getWritableDatabase();
		int i = database.delete(this.tableName, "listype=?",new String[]{listtype});
		database.close();
		return i;
	}
	public void saveItem(NotificationItem item){
		Cursor cursor=null;
		// Only list type 10 is treated as an upsert keyed by partnerid. Every other list type always
		// inserts, so repeated saves create duplicates.
		if(item.getListType() == 10){
			database = this.getWritableDatabase();
			// partnerid is bound as a parameter, while the list type is fixed at 10 in the SQL
			// text.
			String querySelect = "SELECT  * FROM "+this.tableName+" WHERE listype =10 and partnerid=?";
			cursor = database.rawQuery(querySelect, new String[]{String.valueOf(item.getMemberId())});
		}  
		// A match means a row for this partner already exists, so it is updated. Other list types,
		// which leave the cursor null, and type 10 items with no match are inserted.
		if(cursor !=null && cursor.getCount()>0){  
			// The query cursor is closed with the database below.
			this.database = this.getReadableDatabase();
			ContentValues values = new ContentValues();
			values.put("partnerid",item.getMemberId());
			values.put("photoid",item.getPhotoUrl());
			values.put("name",item.getPartnerName());
			values.put("age",item.getAge());
			values.put("location",item.getLocation());
			values.put("giftstatus",item.getGiftStatus());
			values.put("chatmessage",item.getChatMessage());
			values.put("anonymous",item.getAnonymous());
			values.put("readstatus",item.getReadStatus());
			values.put("readdate",item.getReadDate());
			values.put("msgactionstatus",item.getMsgActionStatus());
			values.put("msgactionon",item.getMsgActionOn());
			values.put("messagedate",item.getDate());
			values.put("likedactionon",item.likedActionOn);
			values.put("likedstatus",item.getLikedStatus());
			values.put("chatinitiated",item.getChatInitiated());
			values.put("likedon",item.getDate());
			values.put("listype",item.getListType());
			// messagedate and likedon both take the date value.
			database.update(this.tableName, values, "partnerid = ? and listype = ?",new String[]{item.getMemberId(),String.valueOf(10)});  
		}else{
			this.database = this.getReadableDatabase();
			ContentValues values = new ContentValues();
			values.put("partnerid",item.getMemberId());
			values.put("photoid",item.getPhotoUrl());
			values.put("name",item.getPartnerName());
			values.put("age",item.getAge());
			values.put("location",item.getLocation());
			values.put("giftstatus",item.getGiftStatus());
			values.put("chatmessage",item.getChatMessage());
			values.put("anonymous",item.getAnonymous());
			values.put("readstatus",item.getReadStatus());
			values.put("readdate",item.getReadDate());
			values.put("msgactionstatus",item.getMsgActionStatus());
			values.put("msgactionon",item.getMsgActionOn());
			values.put("messagedate",item.getDate());
			values.put("likedactionon",item.likedActionOn);
			values.put("likedstatus",item.getLikedStatus());
			values.put("chatinitiated",item.getChatInitiated());
			values.put("likedon",item.getDate());
			values.put("listype",item.getListType());
			database.insert(tableName, null, values);
		}	
		if(cursor !=null) cursor.close();
		database.close();
	}	
	public int deleteByPartnerId(String partnerId){
		database = this.getWritableDatabase();
		// Only list type 10 rows for this partner are removed, and the number removed is returned.
		return database.delete(this.tableName, "listype=? and partnerid=?", new String[]{"10",partnerId});
	}
	
	public ArrayList<NotificationItem> loadItemsByListType(int listType) {
		ArrayList<NotificationItem> items = new ArrayList<NotificationItem>();
	    // listType is an int, so it is written directly into the SQL text.
	    String query = "SELECT  * FROM "+this.tableName+" WHERE listype =" +listType;
	    database = this.getReadableDatabase();
	    Cursor cursor = database.rawQuery(query, null);
	    try {
	    	// moveToFirst returns false on an empty result, so no item is built and an empty list
	    	// is returned.
	    	if (cursor.moveToFirst()) {
		    	do{
		    		 
		    		NotificationItem item  = new NotificationItem();
					// The row's _CLIENTID is stored in clientId, and partnerid goes through setMemberId.
					item.setClientId(cursor.getInt(cursor.getColumnIndex("_CLIENTID"))); 
					item.setMemberId(cursor.getString(cursor.getColumnIndex("partnerid")));
				    item.setPhotoUrl(cursor.getString(cursor.getColumnIndex("photoid")));
					item.setPartnerName(cursor.getString(cursor.getColumnIndex("name")));
				    // The INTEGER age column is read back with getString, so the item gets the age
				    // as text: 25 becomes "25".
				    item.setAge(cursor.getString(cursor.getColumnIndex("age")));
					item.setLocation(cursor.getString(cursor.getColumnIndex("location")));
					item.setGiftStatus(cursor.getString(cursor.getColumnIndex("giftstatus")));
					item.setChatMessage(cursor.getString(cursor.getColumnIndex("chatmessage")));
				    item.setAnonymous(cursor.getString(cursor.getColumnIndex("anonymous")));
				    item.setReadStatus(cursor.getString(cursor.getColumnIndex("readstatus")));
				    item.setReadDate(cursor.getString(cursor.getColumnIndex("readdate")));
				    item.setMsgActionStatus(cursor.getString(cursor.getColumnIndex("msgactionstatus")));
				    item.setMsgActionOn(cursor.getString(cursor.getColumnIndex("msgactionon")));
				    item.setDate(cursor.getString(cursor.getColumnIndex("messagedate")));
				    item.setLikedActionOn(cursor.getString(cursor.getColumnIndex("likedactionon")));
				    item.setLikedStatus(cursor.getString(cursor.getColumnIndex("likedstatus")));
				    item.setChatInitiated(cursor.getString(cursor.getColumnIndex("chatinitiated")));
				    // The date is set twice, so likedon overwrites messagedate. Both columns hold
				    // the same value on save anyway.
				    item.setDate(cursor.getString(cursor.getColumnIndex("likedon")));
				    item.setListType(cursor.getInt(cursor.getColumnIndex("listype")));
				    items.add(item);
		    	}while(cursor.moveToNext());
	    	}
	    } finally {
	        cursor.close();
	        database.close();
	    }
	    return items;
	}
}
