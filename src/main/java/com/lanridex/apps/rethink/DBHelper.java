/*
 * Creates and upgrades the SQLite file that DBAdapter uses. A new file runs onCreate, which builds
 * the tasks, networks and locations tables at the current schema. An existing file with a lower
 * version runs onUpgrade instead, so a change to DATABASE_VERSION needs a matching step there or
 * older files keep their old schema.
 */
package com.lanridex.apps.rethink;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
	  
	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	private static final String DATABASE_NAME = "rethink";
	private static final int DATABASE_VERSION = 9;
	private static final String DATABASE_CREATE_NET =
			  "CREATE TABLE networks (id integer primary key autoincrement, " +
			  "network text);"; 
	private static final String DATABASE_CREATE_LOCATIONS = 
			  "CREATE TABLE locations (id integer primary key autoincrement, " +
			  "name text, lat real, lng real);"; 
	private static final String DATABASE_CREATE =
	  "CREATE TABLE tasks (" +
      "id  \t\tinteger primary key autoincrement," +
      "task \t\ttext not null, " +
      "date \t\ttext," +
      "time \t\ttext," +
      "lat  \t\treal," +
      "lng \t\treal," +
      "direction \tinteger," +
      "radius \treal," +
      "contact \tinteger," +
      "network \ttext," +
      "dateadded\ttext," +
      "timeadded\ttext," +
      "done       integer," +
      "sync       integer," +
      "priority   integer" +
      ");"; 
	
	// Method is called during creation of the database
	@Override
	public void onCreate(SQLiteDatabase database){
		database.execSQL(DATABASE_CREATE);
		database.execSQL(DATABASE_CREATE_NET);
		database.execSQL(DATABASE_CREATE_LOCATIONS);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Databases before version 9 lack the locations table
		if (oldVersion <= 8) {
			// Only the locations table is added here; tasks and networks are left unchanged, so a
			// new column in either would need its own upgrade step.
			db.execSQL(DATABASE_CREATE_LOCATIONS);
		}
    }
	

} // Class
