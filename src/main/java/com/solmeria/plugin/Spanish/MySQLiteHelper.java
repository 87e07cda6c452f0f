/*
 * Opens the SQLite file dcts.db at schema version 1. On first open it creates a comments table
 * with an autoincrement integer _id and a non-null text comment column.
 */
package com.solmeria.plugin.Spanish;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MySQLiteHelper extends SQLiteOpenHelper {

  public static final String TABLE_COMMENTS = "comments";
  public static final String COLUMN_ID = "_id";
  public static final String COLUMN_COMMENT = "comment";

  public static final String DB_NAME = "dcts.db";
  private static final int DB_VERSION = 1;
  

  private static final String DATABASE_CREATE = "create table "
      + TABLE_COMMENTS + "(" + COLUMN_ID
      + " integer primary key autoincrement, " + COLUMN_COMMENT
      + " text not null);";
 
  public MySQLiteHelper(Context context) {
    super(context, DB_NAME, null, DB_VERSION);
  }

  @Override
  public void onCreate(SQLiteDatabase database) {
    // Runs only when the database file does not exist yet. Files that already exist reach
    // onUpgrade instead, which leaves their table as it is.
    database.execSQL(DATABASE_CREATE);
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
  }

}
