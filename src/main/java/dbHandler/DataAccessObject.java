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
	 * Opening the writable database here creates the file and its tables on first use through
	 * SqlDbHelper.onCreate.
	 */
	public DataAccessObject(Context ctx){
        dbHelper=new SqlDbHelper(ctx);
        db=dbHelper.getWritableDatabase();
    }

    public void insertUsers(String userID){
    	ContentValues values=new ContentValues();
    	values.put("user_id", userID);
    	// Each call adds a new row, so the same userID can be stored more than once.
    	db.insert(Table_users, null, values);
    }

    public void SaveRate(String rate){
        ContentValues values=new ContentValues();
        values.put(COL_Gained_Rate, rate);
        // Like the other save methods, this inserts a fresh row in the shared table instead of
        // updating one, so earlier values stay in place.
        db.insert(Table_App, null, values);
    }
    public String getRate(){
        // This query has no IS NOT NULL filter, unlike getTime and getPodName, so the value comes
        // from whichever row is returned first.
        String query="Select gained_rate from "+ Table_App+" ";
        Cursor cursor;
        cursor=db.rawQuery(query, null);
        // This reads only the first row; with no matching rows, getString throws.
        cursor.moveToFirst();
        String Rate=cursor.getString(0);
        return Rate;
    }
    public String getTarget(){
        String query="Select target from "+ Table_App+"  " ;
        Cursor cursor;
        cursor=db.rawQuery(query, null);
        cursor.moveToFirst();
        String target=cursor.getString(0);

        return target;
    }
    public void setTarget(String target){

        ContentValues values=new ContentValues();
        values.put("target", target);
        db.insert(Table_App, null, values);
    }
    public String getPodName(){
        String query="Select pod_name from "+ Table_App+" where pod_name IS NOT NULL ";
        Cursor cursor;
        cursor=db.rawQuery(query, null);
        cursor.moveToFirst();
        String podName=cursor.getString(0);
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
        String query="Select time from "+ Table_App+" where time IS NOT NULL ";
        Cursor cursor;
        cursor=db.rawQuery(query, null);
        cursor.moveToFirst();
        String Time=cursor.getString(0);

        return Time;
    }

    public void AddChat(String chatText,String sentBy){
        ContentValues values=new ContentValues();
        values.put(COL_Chat_Text, chatText);
        values.put(COL_Sent_By, sentBy);
        db.insert(Table_App, null, values);
    }
    public ArrayList<Conversation> getAllChat(){
        ArrayList<Conversation> Chat=new ArrayList<Conversation>();
        // Rows written by SaveTime, SaveRate, setTarget and SavePodName share this table, so they
        // appear here too with null chat fields.
        String query="Select "+COL_id+","+COL_Time+","+COL_Sent_By+","+COL_Chat_Text+" from "+ Table_App+" order by _id ASC";
        Cursor cursor;
        cursor=db.rawQuery(query, null);
        cursor.moveToFirst();
        while(!cursor.isAfterLast()) {
        	Chat.add(new Conversation(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3)));

            cursor.moveToNext();
        }
        cursor.close();
       
        return Chat;	
    }
    public ArrayList<String> getAllUsers(){
        ArrayList<String> mUsers=new ArrayList<String>();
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
    	// Passing a null where clause deletes every row.
    	db.delete(Table_users, null, null);
   	}
    public void DeleteConversation() {
        // This clears the whole shared table, including the stored time, rate, target and pod
        // name.
        db.execSQL("delete from "+ Table_App);
    }
}
