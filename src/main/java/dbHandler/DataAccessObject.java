/*
 * Stores chat messages, user ids and single saved values (rate, target, pod name, time) in the
 * SQLite database built by SqlDbHelper. Every setter inserts a new row into the shared app table
 * with only its own column filled and the rest left null. Each getter picks the rows where its
 * column is not null and takes the one with the highest _id, so the latest save wins. Chat rows
 * are picked out by a non-null sender and read back in insertion order.
 */
package dbHandler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import model.Conversation;

public class DataAccessObject {
	private static final String DATABASE_NAME="DB_Fake_Dating";
	String status="1";
	private static final String Table_users="fake_users";
	private static final String Table_App="fake_dating";
	private String COL_id="_id";
	private String COL_Chat_Text="chat_text";
	private String COL_Sent_By="sent_by";
	private String COL_Time="time";
    private String COL_Total_Heart = "total_hearts";
    private String COL_Gained_Rate = "gained_rate";
	
	private SqlDbHelper dbHelper;
	private SQLiteDatabase db;
	
	/**
	 * The writable database is opened once here, and every method below uses this handle.
	 */
	public DataAccessObject(Context ctx){
        dbHelper=new SqlDbHelper(ctx);
        db=dbHelper.getWritableDatabase();
    }

    /**
     * Ids are not checked for duplicates, so inserting the same id twice gives two rows and
     * getAllUsers returns it twice.
     */
    public void insertUsers(String userID){
    	ContentValues values=new ContentValues();
    	values.put("user_id", userID);
    	db.insert(Table_users, null, values);
    }

    public void SaveRate(String rate){
        ContentValues values=new ContentValues();
        values.put(COL_Gained_Rate, rate);
        db.insert(Table_App, null, values);
    }
    public String getRate(){
        // Each save adds a row, so the newest row that holds a rate is read; with none, null.
        String query="Select gained_rate from "+ Table_App+" where gained_rate IS NOT NULL order by _id DESC";
        Cursor cursor;
        cursor=db.rawQuery(query, null);
        String Rate=cursor.moveToFirst()?cursor.getString(0):null;
        cursor.close();
        return Rate;
    }
    /**
     * This reads the latest row the same way getRate does. After setTarget("a") then
     * setTarget("b"), the "b" row has the larger _id and is returned. Before any setTarget, the
     * result is null.
     */
    public String getTarget(){
        String query="Select target from "+ Table_App+" where target IS NOT NULL order by _id DESC" ;
        Cursor cursor;
        cursor=db.rawQuery(query, null);
        String target=cursor.moveToFirst()?cursor.getString(0):null;
        cursor.close();

        return target;
    }
    public void setTarget(String target){

        ContentValues values=new ContentValues();
        values.put("target", target);
        db.insert(Table_App, null, values);
    }
    public String getPodName(){
        String query="Select pod_name from "+ Table_App+" where pod_name IS NOT NULL order by _id DESC";
        Cursor cursor;
        cursor=db.rawQuery(query, null);
        String podName=cursor.moveToFirst()?cursor.getString(0):null;
        cursor.close();
        return podName;
    }
    public void SavePodName(String name){
        ContentValues values=new ContentValues();
        values.put("pod_name", name);
        db.insert(Table_App, null, values);
    }
    public void SaveTime(String time){
        ContentValues TimeValues=new ContentValues();
        TimeValues.put(COL_Time, time);
        db.insert(Table_App, null, TimeValues);
    }
    public String getTime(){
        String query="Select time from "+ Table_App+" where time IS NOT NULL order by _id DESC";
        Cursor cursor;
        cursor=db.rawQuery(query, null);
        String Time=cursor.moveToFirst()?cursor.getString(0):null;
        cursor.close();

        return Time;
    }

    /**
     * Only the text and sender are set, so a chat row's time column stays null and getAllChat
     * hands null as its time.
     */
    public void AddChat(String chatText,String sentBy){
        ContentValues values=new ContentValues();
        values.put(COL_Chat_Text, chatText);
        values.put(COL_Sent_By, sentBy);
        db.insert(Table_App, null, values);
    }
    public ArrayList<Conversation> getAllChat(){
        ArrayList<Conversation> Chat=new ArrayList<Conversation>();
        // Rows written by SaveTime, SaveRate, setTarget and SavePodName share this table but have no
        // sender, so they are left out.
        String query="Select "+COL_id+","+COL_Time+","+COL_Sent_By+","+COL_Chat_Text+" from "+ Table_App+" where "+COL_Sent_By+" IS NOT NULL order by _id ASC";
        Cursor cursor;
        cursor=db.rawQuery(query, null);
        // On an empty result moveToFirst fails and isAfterLast is already true, so the loop is
        // skipped and an empty list is returned.
        cursor.moveToFirst();
        while(!cursor.isAfterLast()) {
        	// Indexes 0 to 3 follow the select order: _id, time, sent_by, chat_text.
        	Chat.add(new Conversation(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3)));

            cursor.moveToNext();
        }
        cursor.close();
       
        return Chat;	
    }
    public ArrayList<String> getAllUsers(){
        ArrayList<String> mUsers=new ArrayList<String>();
        // Ordering by the auto-incremented _id returns ids in the order they were inserted.
        String query="Select user_id from "+Table_users+ " order by _id ASC";
        Cursor cursor;
        cursor=db.rawQuery(query, null);
        cursor.moveToFirst();

        while(!cursor.isAfterLast()) {
        	mUsers.add(cursor.getString(0));
        	cursor.moveToNext();	
        }
        cursor.close();
        return mUsers;	
    }
    public void deleteUsers(){
    	db.delete(Table_users, null, null);
   	}
    /**
     * Every row of the app table is removed, chats and saved rate, target, pod name and time
     * alike. Their getters return null afterwards.
     */
    public void DeleteConversation() {
        db.execSQL("delete from "+ Table_App);
    }
}
