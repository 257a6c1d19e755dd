/*
 * Creates the MyData table that AppDatabase reads and writes. An upgrade discards all stored
 * packages and recreates the table empty.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

public class SpeakDbHelper extends SQLiteOpenHelper {

	public SpeakDbHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			// With AUTOINCREMENT, ids of deleted rows are not reused, so _id keeps rising.
			String createTableQuery = "CREATE TABLE MyData(_id INTEGER PRIMARY KEY AUTOINCREMENT,app TEXT);";
			// A SQLiteException here is swallowed, so a failed create surfaces only later, when
			// MyData is queried.
			db.execSQL(createTableQuery);
		} catch (SQLiteException ex) {
			
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drops every stored package before recreating the table, so upgrading loses all
		// selections.
		db.execSQL("drop table if exists MyData");
	    onCreate(db);
	}

	

}
