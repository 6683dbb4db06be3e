package com.caldelix.Mod_Listall;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class ListallDatabaseHelper extends SQLiteOpenHelper {

	private static final int DATABASE_VERSION = 1; 
	private SQLiteDatabase database;
    private String tableName = "matchifylistall";
    
    public ListallDatabaseHelper(Context context) {
    	// The file goes into the app's databases folder under the name "caldelix" (shared with ChatDatabase).
    	super(context, "caldelix", null, DATABASE_VERSION);
	}  	
   
	@Override
	public void onCreate(SQLiteDatabase arg0) {
		arg0.execSQL("CREATE TABLE IF NOT EXISTS "+this.tableName+" (" +
				"_CLIENTID INTEGER PRIMARY KEY AUTOINCREMENT,partnerid VARCHAR,photoid VARCHAR, " +
				"name VARCHAR,age INTEGER,location VARCHAR ,giftstatus VARCHAR," +
				"chatmessage VARCHAR,anonymous VARCHAR,readstatus VARCHAR,readdate VARCHAR,msgactionstatus VARCHAR,msgactionon VARCHAR,messagedate VARCHAR,likedactionon VARCHAR," +
				"likedstatus VARCHAR,chatinitiated VARCHAR,likedon VARCHAR,listype INTEGER);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase arg0, int arg1, int arg2) {
		// Upgrading drops the table, and all cached list rows are lost.
		arg0.execSQL("DROP TABLE IF EXISTS "+this.tableName);
		this.onCreate(arg0);
	}
	
	public int deleteByListType(String listtype){
		database = this.getWritableDatabase();
		int i = database.delete(this.tableName, "listype=?",new String[]{listtype});
		database.close();
		return i;
	}
	public void saveItem(NotificationItem item){
		Cursor cursor=null;
		// Only rank 10 is treated as an upsert keyed by partnerid. Every other rank always
		// inserts, so repeated saves create duplicates.
		if(item.getRank() == 10){
			database = this.getWritableDatabase();
			String querySelect = "SELECT  * FROM "+this.tableName+" WHERE listype =10 and partnerid=?";
			cursor = database.rawQuery(querySelect, new String[]{String.valueOf(item.getAvatar())});
		}  
		if(cursor !=null && cursor.getCount()>0){  
			// The query cursor is closed with the database below.
			this.database = this.getReadableDatabase();
			ContentValues values = new ContentValues();
			values.put("partnerid",item.getAvatar());
			values.put("photoid",item.getTitle());
			values.put("name",item.getPartnerName());
			values.put("age",item.getDetail());
			values.put("location",item.getSummary());
			values.put("giftstatus",item.getOwner());
			values.put("chatmessage",item.getPhotoUrl());
			values.put("anonymous",item.getDate());
			values.put("readstatus",item.getSource());
			values.put("readdate",item.getTarget());
			values.put("msgactionstatus",item.getAction());
			values.put("msgactionon",item.getCategory());
			values.put("messagedate",item.getBadge());
			values.put("likedactionon",item.badgeCount);
			values.put("likedstatus",item.getLabel());
			values.put("chatinitiated",item.getNote());
			values.put("likedon",item.getBadge());
			values.put("listype",item.getRank());
			// messagedate and likedon both take the badge value.
			database.update(this.tableName, values, "partnerid = ? and listype = ?",new String[]{item.getAvatar(),String.valueOf(10)});  
		}else{
			this.database = this.getReadableDatabase();
			ContentValues values = new ContentValues();
			values.put("partnerid",item.getAvatar());
			values.put("photoid",item.getTitle());
			values.put("name",item.getPartnerName());
			values.put("age",item.getDetail());
			values.put("location",item.getSummary());
			values.put("giftstatus",item.getOwner());
			values.put("chatmessage",item.getPhotoUrl());
			values.put("anonymous",item.getDate());
			values.put("readstatus",item.getSource());
			values.put("readdate",item.getTarget());
			values.put("msgactionstatus",item.getAction());
			values.put("msgactionon",item.getCategory());
			values.put("messagedate",item.getBadge());
			values.put("likedactionon",item.badgeCount);
			values.put("likedstatus",item.getLabel());
			values.put("chatinitiated",item.getNote());
			values.put("likedon",item.getBadge());
			values.put("listype",item.getRank());
			database.insert(tableName, null, values);
		}	
		if(cursor !=null) cursor.close();
		database.close();
	}	
	public int deleteByPartnerId(String partnerId){
		database = this.getWritableDatabase();
		// This only deletes rows for list type 10, and the database is left open.
		int i  = database.delete(this.tableName, "listype=? and partnerid=?", new String[]{"10",partnerId});
		
		return i;
	}
	
	public ArrayList<NotificationItem> loadItemsByListType(int listType) {
		ArrayList<NotificationItem> items = new ArrayList<NotificationItem>();
	    // listType is an int, so concatenating it into the query is limited to numbers.
	    String query = "SELECT  * FROM "+this.tableName+" WHERE listype =" +listType;
	    database = this.getReadableDatabase();
	    Cursor cursor = database.rawQuery(query, null);
	    try {
	    	if (cursor.moveToFirst()) {
		    	do{
		    		 
		    		NotificationItem item  = new NotificationItem();
					// The row's _CLIENTID is stored in flags, and partnerid goes through setAvatar.
					item.setFlags(cursor.getInt(cursor.getColumnIndex("_CLIENTID"))); 
					item.setAvatar(cursor.getString(cursor.getColumnIndex("partnerid")));
				    item.setTitle(cursor.getString(cursor.getColumnIndex("photoid")));
					item.setPartnerName(cursor.getString(cursor.getColumnIndex("name")));
				    item.setDetail(cursor.getString(cursor.getColumnIndex("age")));
					item.setSummary(cursor.getString(cursor.getColumnIndex("location")));
					item.setOwner(cursor.getString(cursor.getColumnIndex("giftstatus")));
					item.setPhotoUrl(cursor.getString(cursor.getColumnIndex("chatmessage")));
				    item.setDate(cursor.getString(cursor.getColumnIndex("anonymous")));
				    item.setSource(cursor.getString(cursor.getColumnIndex("readstatus")));
				    item.setTarget(cursor.getString(cursor.getColumnIndex("readdate")));
				    item.setAction(cursor.getString(cursor.getColumnIndex("msgactionstatus")));
				    item.setCategory(cursor.getString(cursor.getColumnIndex("msgactionon")));
				    item.setBadge(cursor.getString(cursor.getColumnIndex("messagedate")));
				    item.setBadgeCount(cursor.getString(cursor.getColumnIndex("likedactionon")));
				    item.setLabel(cursor.getString(cursor.getColumnIndex("likedstatus")));
				    item.setNote(cursor.getString(cursor.getColumnIndex("chatinitiated")));
				    // The badge is set twice, so likedon overwrites messagedate. Both columns hold
				    // the same value on save anyway.
				    item.setBadge(cursor.getString(cursor.getColumnIndex("likedon")));
				    item.setRank(cursor.getInt(cursor.getColumnIndex("listype")));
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
