/*
 * Wraps the MyData table of the SPEAK_NOTIFICATION database, which holds one package name per row
 * under an autoincrementing _id. open() must run first, because every other method uses the db
 * field it sets. clearAll and close both close that connection, so it has to be opened again after
 * either one.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import java.util.ArrayList;

public class AppDatabase {

	private SpeakDbHelper helper;
	private SQLiteDatabase db;
	Context context;

	public AppDatabase(Context context) {
		this.context = context;
	}

	/**
	 * Returns the new row id cast to int. SQLiteDatabase.insert itself returns -1 on failure, and
	 * a thrown SQLiteException also ends at the -1 below.
	 */
	public int insertApp(String packageName) {
		
		try {
			ContentValues values = new ContentValues();
			values.put("app", packageName);
			long rowId = db.insert("MyData", null, values);
			return (int) rowId;
		} catch (SQLiteException ex) {
			ex.printStackTrace();
			Log.e("Hmmmm...!", ex.getMessage());
		}
		return -1;

	}

	@SuppressLint("LongLogTag")
	public void open() {
		try {
			 // Version 1 is what SpeakDbHelper compares against to decide whether onCreate or
			 // onUpgrade runs.
			 helper = new SpeakDbHelper(context, "SPEAK_NOTIFICATION", null,
					1);
			db = helper.getWritableDatabase();
		} catch (SQLiteException ex) {
			Log.i("Open database exception caught", ex.getMessage());
			 // If the writable open throws, it falls back to a read-only connection, where later
			 // inserts and deletes cannot succeed.
			 db = helper.getReadableDatabase();
		}
     }


	public void close() {
		db.close();
	}

	public void deleteApp(int id) {
		// The id is joined into the where clause as an int, so only a number reaches the SQL.
		db.delete("MyData", "_id" + "=" + id, null);
	}


	public Cursor queryAll() {
		// Ordering by _id descending lists the most recently stored package first.
		return db.query("MyData",
				null, null, null, null,null, "_id desc");
	}

	public ArrayList<AppItem> getAllApps() {//returns all apps stored in the database
		ArrayList<AppItem> apps = new ArrayList<AppItem>();
		Cursor c = queryAll();
		// On an empty table moveToFirst is false and an empty list is returned, not null.
		if (c.moveToFirst()) {
			do {
				AppItem app = new AppItem(c.getInt(c.getColumnIndex("_id")),c.getString(c
								.getColumnIndex("app")));

				apps.add(app);

			} while (c.moveToNext());
		}
		c.close();

		return apps;
	}
	public void clearAll(){
		db.delete("MyData", null, null);
		// The delete above has already emptied the table, so this statement finds no rows.
		db.execSQL("delete from MyData");
	    db.close();   
	}

}
