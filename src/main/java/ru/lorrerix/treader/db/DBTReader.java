/*
 * Opens the app's SQLite file and defines its two tables: one for pass records kept while offline
 * and one for request logs.
 */
package ru.lorrerix.treader.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBTReader extends SQLiteOpenHelper {

  // Database name and version.
  private static final String DATABASE_NAME = "treader.db";
  /**
   * Raising this number makes the helper call onUpgrade on the next open of any existing file.
   */
  private static final int DATABASE_VERSION = 4;

  public DBTReader(Context context) {
    super(context, DATABASE_NAME, null, DATABASE_VERSION);
  }

  // Вызывается при первом создании файла БД: создаст все таблицы.
  @Override
  public void onCreate(SQLiteDatabase db) {
    // создание таблицы offline лога
    String CREATE_TABLE_OFFLINELOG = "CREATE TABLE " + OfflineLog.TABLE + "("
            + OfflineLog.KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT ,"
            + OfflineLog.KEY_DT + " INTEGER,"
            + OfflineLog.KEY_BARCODE + " TEXT,"
            + OfflineLog.KEY_BARCODE_FORMAT + " TEXT,"
            + OfflineLog.KEY_PASSTYPE + " TEXT,"
            + OfflineLog.KEY_DIRECTION + " INTEGER,"
            + OfflineLog.KEY_ISSENT + " INTEGER DEFAULT 0"
            + ")";
    // isSent defaults to 0, so a row inserted without it counts as unsent and is picked up by the
    // repository's unsent query.
    db.execSQL(CREATE_TABLE_OFFLINELOG);

    // создание таблицы лога запросов
    String CREATE_TABLE_REQUESTLOG = "CREATE TABLE " + RequestLog.TABLE + "("
            + RequestLog.KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT ,"
            + RequestLog.KEY_DT + " INTEGER,"
            + RequestLog.KEY_REQUEST + " TEXT,"
            + RequestLog.KEY_RESPONSE + " TEXT,"
            + RequestLog.KEY_MSG + " TEXT,"
            + RequestLog.KEY_REQUESTTIME + " INTEGER"
            + ")";
    db.execSQL(CREATE_TABLE_REQUESTLOG);
  }

  /**
   * Any version change drops both tables with all their rows and recreates them empty through
   * onCreate; no data is carried over.
   */
  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    db.execSQL("DROP TABLE IF EXISTS " + OfflineLog.TABLE);
    db.execSQL("DROP TABLE IF EXISTS " + RequestLog.TABLE);
    onCreate(db);
  }
}
