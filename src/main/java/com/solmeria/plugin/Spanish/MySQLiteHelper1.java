/*
 * Opens the SQLite file dcts1.db at version 1 and creates a comments table on first use. The
 * table's _id is an autoincrement integer key and its comment column is non-null text.
 */
package com.solmeria.plugin.Spanish;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MySQLiteHelper1 extends SQLiteOpenHelper {

  public static final String TABLE_COMMENTS = "comments";
  public static final String COLUMN_ID = "_id";
  public static final String COLUMN_COMMENT = "comment";

  public static final String DB_NAME = "dcts1.db";
  private static final int DB_VERSION = 1;
  

  private static final String DATABASE_CREATE = "create table "
      + TABLE_COMMENTS + "(" + COLUMN_ID
      + " integer primary key autoincrement, " + COLUMN_COMMENT
      + " text not null);";
 
  public MySQLiteHelper1(Context context) {
    super(context, DB_NAME, null, DB_VERSION);
  }

  @Override
  public void onCreate(SQLiteDatabase database) {
    // Called only when dcts1.db is first created. An edit to DATABASE_CREATE never reaches a file
    // that already exists, because the empty onUpgrade changes nothing.
    database.execSQL(DATABASE_CREATE);
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
  }

}
