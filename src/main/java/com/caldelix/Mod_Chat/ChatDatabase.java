/*
 * Keeps a local SQLite store of chat messages per partner in the matchifychat table, and keeps
 * that partner's entry in the matchifylistall table (listype 10) in step with the latest message.
 * The constructor sets the shared database path and then creates both tables, so the path is ready
 * before any other method runs. Each method reopens the database into the shared db field; every
 * public method that returns no cursor closes it before returning, while the two cursor methods
 * leave it open for their cursor. Two of the insert methods skip a message whose msguniqid is
 * already stored, and sentstat holds a per-row status that later updates change by local row id or
 * by partner.
 */
package com.caldelix.Mod_Chat;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.caldelix.AppHelper;
import com.caldelix.Mod_Listall.ListallDatabaseHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ChatDatabase extends SQLiteOpenHelper {

    /**
     * Static, so every instance shares it; the super call reads it before this constructor assigns
     * it, so the helper gets the value left by an earlier construction.
     */
    private static String dbPath = "";
    /**
     * Reassigned by each method when it opens the database; isStored reads it, so callers open it
     * first.
     */
    private SQLiteDatabase db;
    private String tableName = "matchifychat";
    private Context context;

    public ChatDatabase(Context context){
        super(context,dbPath,null,1);
        this.context = context;
        // Set before createTable, which opens this path.
        dbPath=context.getDatabasePath("caldelix").getPath();
        createTable();
    }

    /**
     * Tables are made by createTable on a database opened through Context, so nothing is done
     * here.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldversion, int newVersion) {

    }

    private void createTable(){
        // _CLIENTID is the local autoincrement key, while _id holds a server id that
        // updateSentStatusById can fill in later; blockstatus and sentstat start at 0 when not
        // given.
        String sql = "CREATE TABLE IF NOT EXISTS "+tableName +" (_CLIENTID INTEGER PRIMARY KEY AUTOINCREMENT,_id VARCHAR,message VARCHAR,partnerid VARCHAR," +
                "memberid VARCHAR,time INTEGER,blockstatus INTEGER DEFAULT 0,msgtype INTEGER,iceid INTEGER,react_resimg VARCHAR,msguniqid VARCHAR,sentstat INTEGER DEFAULT 0);";
        // This handle is not closed here; later methods reopen and replace it.
        db= context.openOrCreateDatabase(dbPath,SQLiteDatabase.OPEN_READWRITE, null);
        db.execSQL(sql);
        // The list table this class also writes.
        new ListallDatabaseHelper(context).onCreate(db);
    }


    public long insertChatMessage(String partnerId, String msg,String msgType, String iceId, String uniqId,
                                  String anonymous, String partnerPhoto,String partnerName,String age){

        // Unlike the other insert methods, this one does no msguniqid check, so a repeated call
        // stores a second row.
        db = context.openOrCreateDatabase(dbPath, SQLiteDatabase.OPEN_READWRITE,null);

        ContentValues insertValues = new ContentValues();
        insertValues.put("message", msg);
        insertValues.put("partnerid", partnerId);
        insertValues.put("memberid", AppHelper.getInstance().getStringValue(context, 1,
                "MEMBER_ID"));
        // Epoch seconds as text, for example 12,345,678 ms gives "12345".
        insertValues.put("time", Long.valueOf(System.currentTimeMillis() / 1000).toString());
        insertValues.put("msguniqid", uniqId);
        insertValues.put("msgtype", msgType);
        insertValues.put("iceid", iceId);
        AppHelper.getInstance().logError("DBPATH===",db.getPath());
        long id= db.insert(tableName, null, insertValues);
        insertValues.clear();
        ContentValues listValues = new ContentValues();
        listValues.put("CHATMESSAGE", msg);
        // giftstatus is only written when the marker is present, so on update an earlier
        // giftstatus stays as it was.
        if(msg.contains("#GIFTID#")){
            listValues.put("giftstatus", "1");
        }
        listValues.put("readstatus","1");
        listValues.put("partnerid", partnerId);
        listValues.put("messagedate",currentDateString());
        // listype 10 marks chat entries; the count decides between creating and updating the
        // partner's list row.
        Cursor c=db.rawQuery("SELECT  * FROM matchifylistall WHERE listype ="+10+" and partnerid=?", new String[]{String.valueOf(partnerId)});
        if(c.getCount()==0){

            // Only the first message for a partner writes the profile fields and likedon; later
            // messages change only the message text, read status and date.
            listValues.put("anonymous",anonymous);
            listValues.put("photoid",partnerPhoto);
            listValues.put("name",partnerName);
            listValues.put("likedon",currentDateString());
            listValues.put("listype",10);
            listValues.put("age",age);

           db.insert("matchifylistall", null, listValues);

        }else{
            db.update("matchifylistall",listValues,"partnerid = ? and listype = ?",new String[]{partnerId, String.valueOf(10)});
        }


        c.close();
        db.close();
        // Row id of the chat insert, or -1 if SQLite rejected it; the list write does not affect
        // it.
        return id;
    }

    public long insertMessageAndUpdateList(String partnerId, String memberId, String message, String msgType,
                                           String id, String msguniqid, String time, String iceid){

        // memberid, time and _id come from the caller here, not from local settings or the clock.
        db = context.openOrCreateDatabase(dbPath, SQLiteDatabase.OPEN_READWRITE,null);

        ContentValues insertValues = new ContentValues();
        insertValues.put("message", message);
        insertValues.put("partnerid", partnerId);
        insertValues.put("memberid", memberId);
        insertValues.put("_id", id);
        insertValues.put("msguniqid", msguniqid);
        insertValues.put("time", time);
        insertValues.put("msgtype", msgType);
        insertValues.put("iceid", iceid);
        // A message already stored is not inserted again, and -1 is returned.
        long cid= isStored(msguniqid) ? -1 : db.insertWithOnConflict(tableName, null, insertValues, SQLiteDatabase.CONFLICT_IGNORE);
        insertValues.clear();
        ContentValues listValues = new ContentValues();
        listValues.put("CHATMESSAGE", message);
        listValues.put("partnerid", partnerId);
        listValues.put("messagedate",currentDateString());
        // Every call sets giftstatus to 2, even when the message was already stored and cid is -1.
        listValues.put("giftstatus",2);

        // Only updates; if the partner has no listype 10 row yet, the list is left unchanged.
        db.update("matchifylistall", listValues,"partnerid = ? and listype = ?",new String[]{partnerId, "10"});
        db.close();
        return cid;

    }
    private String currentDateString()

    {

        // Gives a four-digit year, two-digit month and two-digit day separated by spaces, in the
        // device's default locale.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy MM dd", Locale.getDefault());

        Date serverDate = new Date();

        return dateFormat.format(serverDate);

    }


    /**
     * A message is stored once, however often it arrives (socket logins, history): both members'
     * copies carry the sender's msguniqid
     */
    private boolean isStored(String msguniqid){
        // A null msguniqid counts as not stored, so such messages are always inserted.
        return msguniqid != null && DatabaseUtils.queryNumEntries(db, tableName, "msguniqid=?", new String[]{msguniqid}) > 0;
    }

    public long insertMessageWithStatus(String partnerId, String memberId,
                           String message, String msgType, String id, String msguniqid,
                           String time, String iceid,String sentstat,String resimg){

        // Writes only the chat table; the partner's list row is not touched.
        db = context.openOrCreateDatabase(dbPath, SQLiteDatabase.OPEN_READWRITE,null);

        ContentValues insertValues = new ContentValues();
        insertValues.put("message", message);
        insertValues.put("partnerid", partnerId);
        insertValues.put("memberid", memberId);
        insertValues.put("_id", id);
        insertValues.put("msguniqid", msguniqid);
        insertValues.put("time", time);
        insertValues.put("msgtype", msgType);
        // A null or "0" status is stored as 1, any other value as given; for example "2" stays 2.
        if(sentstat!=null){
            if(sentstat.equals("0")){
               insertValues.put("sentstat", "1");
            }else{
                insertValues.put("sentstat", sentstat);
            }
        }else{
            insertValues.put("sentstat", "1");
        }

        insertValues.put("iceid", iceid);
        insertValues.put("react_resimg", resimg);
       long cid= isStored(msguniqid) ? -1 : db.insert(tableName, null, insertValues);
        db.close();
        return cid;

    }


    public int updateSentStatusById(String id,String sentstat,String serverid,String msgid){
        db = context.openOrCreateDatabase(dbPath, SQLiteDatabase.OPEN_READWRITE,null);
        ContentValues updateValues = new ContentValues();
        updateValues.put("sentstat",sentstat);
        updateValues.put("_id",serverid);
          updateValues.put("msguniqid",msgid);
        // Matches on the local key, so at most one row changes and the return is 0 or 1.
        int i=db.update(tableName,updateValues,"_CLIENTID=?",new String[]{String.valueOf(id)});
        db.close();
        return i;
    }

    public int updateSentStatusByPartner(String partnerId,String sentstat){
        db = context.openOrCreateDatabase(dbPath, SQLiteDatabase.OPEN_READWRITE,null);
        ContentValues updateValues = new ContentValues();
        updateValues.put("sentstat",sentstat);
       // Only rows at status 1 move; calling with "2" sets the partner's rows from 1 to 2 and
       // leaves rows at 0 or other values alone.
       int i= db.update(tableName,updateValues,"partnerid=? and sentstat=1",new String[]{String.valueOf(partnerId)});
        db.close();
        return i;
    }




    public int updateReactImage(String uniqueId,String imgName){
        db = context.openOrCreateDatabase(dbPath, SQLiteDatabase.OPEN_READWRITE,null);
        ContentValues updateValues = new ContentValues();
        updateValues.put("react_resimg",imgName);
      int i= db.update(tableName,updateValues,"msguniqid=?",new String[]{String.valueOf(uniqueId)});

        // All rows with this msguniqid got the new image, but only the first one found is moved
        // below.
        Cursor c=db.query(tableName, new String[]{"_CLIENTID"}, "msguniqid=?", new String[]{String.valueOf(uniqueId)},null,null,null,null);
        if(c.getCount()>0){
            c.moveToFirst();
            String oldId=c.getString(0);

            // Re-insert the row as a new record, then remove the original one
            String sql_copy="insert into "+tableName+
                    " (_id,message,partnerid,memberid,time,blockstatus,msgtype,iceid," +
                    "react_resimg,msguniqid,sentstat) Select " +
                    "_id,message,partnerid,memberid,time,blockstatus,msgtype,iceid," +
                    "react_resimg,msguniqid,sentstat from "+tableName+" where _CLIENTID="+oldId;
            // AUTOINCREMENT gives the copy a _CLIENTID higher than any used before, so among
            // messages with the same time it now comes first in getMessagesPage and last in
            // getUnsentMessages.
            db.execSQL(sql_copy);
            db.delete(tableName,"_CLIENTID=?",new String[]{oldId});
        }
        c.close();
        db.close();

        // Count from the image update, not from the copy and delete.
        return i;
    }








    /**
     * offset and limit are joined into the LIMIT clause as text, so they must be numeric strings
     * or the query fails.
     */
    public Cursor getMessagesPage(String partnerId, String offset, String limit){
        db = context.openOrCreateDatabase(dbPath, SQLiteDatabase.OPEN_READWRITE,null);
        String columns[] = new String[]{ "_CLIENTID", "message", "memberid", "time", "msgtype", "iceid",
                "react_resimg","partnerid", "blockstatus", "_id", "msguniqid", "sentstat"};
        // SQLite reads "a , b" as offset a and count b. For example, offset "20" and limit "20"
        // return the 21st to 40th rows, newest first by time, whichever way each reached the store.
        // The database stays open because the returned cursor reads from it, and the caller must
        // close the cursor.
        return db.query(tableName,columns, "partnerid=?", new String[]{String.valueOf(partnerId)},null,null,"time desc, _CLIENTID desc",offset+" , "+limit);
    }
/*
* counting the partner's messages whose sentstat is not 0*/
    public Integer countUnsentMessages(String partnerId){


        db = context.openOrCreateDatabase(dbPath, SQLiteDatabase.OPEN_READWRITE,null);
        int count=0;
        // Rows left at the default 0, such as those from insertChatMessage and
        // insertMessageAndUpdateList, are not counted, and a NULL sentstat is not counted either.
        Cursor c= db.rawQuery("Select count(1) from "+tableName+" where partnerid=? and sentstat!=0",new String[]{String.valueOf(partnerId)});
        if(c.moveToFirst()){
            // count(1) always yields one row, read here as text and parsed.
            count=Integer.parseInt(c.getString(0));
        }
        c.close();
        db.close();
        return count;
    }
    /*
* getting the partner's messages whose sentstat is 0, oldest first*/
    public Cursor getUnsentMessages(String partnerId){
        db = context.openOrCreateDatabase(dbPath, SQLiteDatabase.OPEN_READWRITE,null);
        String columns[] = new String[]{ "_CLIENTID",  "message", "memberid",  "time",  "msgtype","iceid",
                "react_resimg","partnerid", "blockstatus", "_id",  "msguniqid" , "sentstat"};

        // Matches rows left at the default 0 but never rows from insertMessageWithStatus, which
        // stores 1 for a "0" argument; ordered by local key, and the caller closes the cursor.
        return db.query(tableName,columns, "sentstat=0 and partnerid!=memberid and partnerid=?", new String[]{String.valueOf(partnerId)},null,null,"_CLIENTID asc",null);
    }

    public int deleteMessagesByPartner(String partnerid){
        db = context.openOrCreateDatabase(dbPath, SQLiteDatabase.OPEN_READWRITE,null);
        // Removes chat rows only; the partner's matchifylistall entry remains.
        int count= db.delete(tableName,"partnerid=?",new String[]{partnerid});
        db.close();
        return count;
    }




}
