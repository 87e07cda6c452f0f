/*
 * Opens usdb.db at schema version 2. A new file gets a comments table with an autoincrement _id
 * and a non-null text comment column.
 */
package com.solmeria.plugin.Spanish;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MySQLiteHelperu extends SQLiteOpenHelper {

  public static final String TABLE_COMMENTS = "comments";
  public static final String COLUMN_ID = "_id";
  public static final String COLUMN_COMMENT = "comment";

  public static final String DB_NAME = "usdb.db";
  private static final int DB_VERSION = 2;
  

  private static final String DATABASE_CREATE = "create table "
      + TABLE_COMMENTS + "(" + COLUMN_ID
      + " integer primary key autoincrement, " + COLUMN_COMMENT
      + " text not null);";
 
  public MySQLiteHelperu(Context context) {
    super(context, DB_NAME, null, DB_VERSION);
  }

  @Override
  public void onCreate(SQLiteDatabase database) {
    database.execSQL(DATABASE_CREATE);
  }

  /**
   * A usdb.db file created at version 1 arrives here with oldVersion 1 and newVersion 2. Nothing
   * runs, so its table is kept as is while its stored version becomes 2.
   */
  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

  }

}
