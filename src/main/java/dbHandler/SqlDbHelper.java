/*
 * Creates the two tables the data access class uses: one for user ids, and one wide app table
 * whose nullable text columns hold both chat messages and single saved values. The table and
 * column names here must match the strings that class queries.
 */
package dbHandler;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SqlDbHelper extends SQLiteOpenHelper{
	private static final int DATABASE_VERSION = 1;
	private static final String Table_users="fake_users";
	private static final String Table_App="fake_dating";
	private static final String DATABASE_NAME = "DB_Fake_Dating";
	
	public SqlDbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + Table_users + " (" + "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"user_id TEXT" + "); ");

        // Each AUTOINCREMENT _id grows with every insert, which the newest-row and insertion-order
        // queries rely on.
        db.execSQL("CREATE TABLE " + Table_App+ " (" + "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "chat_text TEXT, sent_by TEXT, time TEXT, total_hearts TEXT, gained_rate TEXT, repatitive_message TEXT,pod_name TEXT,target TEXT" + "); ");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
	}
}
