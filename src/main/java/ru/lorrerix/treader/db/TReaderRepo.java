/*
 * Wraps the database helper with insert, query, delete and update calls for the two log tables.
 * Each call opens the database through the helper; the insert methods close it afterwards, while
 * the others leave it open. Query methods return a cursor already moved to its first row, or null
 * when nothing matched, and the caller owns any returned cursor and must close it.
 */
package ru.lorrerix.treader.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

// Методы для дополнительной таблицы OfflineLog, предназначение которой - хранение данных, полученных при потере сигнала
//
// insertOfflineRec - заносим данные о проходе в таблицу в автономном режиме
// getOfflineLogList - получить список из таблицы OfflineLog
// getOfflineLogRec - получить первый неотправленный рекорд на сервер
// setSentOfflineLogRec - выставить признак отправки рекорду

public class TReaderRepo {
  private DBTReader dbTReader;

  public TReaderRepo(Context context) {
    dbTReader = new DBTReader(context);
  }

  /**
   * Returns the new row id, or -1 if the insert failed. The list adapter reads dt as milliseconds
   * since the epoch.
   */
  public long insertOfflineRec(Long dt, String barcode, String barcodeFormat, String passType, int direction, int isSent) {
    SQLiteDatabase db = dbTReader.getWritableDatabase();

    ContentValues values = new ContentValues();
    values.put(OfflineLog.KEY_DT, dt);
    values.put(OfflineLog.KEY_BARCODE, barcode);
    values.put(OfflineLog.KEY_BARCODE_FORMAT, barcodeFormat);
    values.put(OfflineLog.KEY_PASSTYPE, passType);
    values.put(OfflineLog.KEY_DIRECTION, direction);
    values.put(OfflineLog.KEY_ISSENT, isSent);
    long offlineLog_Id = db.insert(OfflineLog.TABLE, null, values);
    db.close();

    return offlineLog_Id;
  }

  /**
   * Same pattern for the request log; requestTime is stored as given, with no unit conversion.
   */
  public long insertRequestRec(long dt, String request, String response, String message, long requestTime) {
    SQLiteDatabase db = dbTReader.getWritableDatabase();

    ContentValues values = new ContentValues();
    values.put(RequestLog.KEY_DT, dt);
    values.put(RequestLog.KEY_REQUEST, request);
    values.put(RequestLog.KEY_RESPONSE, response);
    values.put(RequestLog.KEY_MSG, message);
    values.put(RequestLog.KEY_REQUESTTIME, requestTime);
    long requestRec_Id = db.insert(RequestLog.TABLE, null, values);
    db.close();

    return requestRec_Id;
  }

  // получаем список из таблицы OfflineLog
  public Cursor getOfflineLogList() {
    SQLiteDatabase db = dbTReader.getReadableDatabase();

    // id is INTEGER PRIMARY KEY, so _id and id hold the same value. With no ORDER BY, rows come in
    // whatever order SQLite returns.
    String selectQuery = "SELECT rowid as _id," +
            OfflineLog.KEY_ID + "," +
            OfflineLog.KEY_DT + "," +
            OfflineLog.KEY_BARCODE + "," +
            OfflineLog.KEY_BARCODE_FORMAT + "," +
            OfflineLog.KEY_PASSTYPE + "," +
            OfflineLog.KEY_DIRECTION + "," +
            OfflineLog.KEY_ISSENT + " FROM " +
            OfflineLog.TABLE;

    Cursor cursor = db.rawQuery(selectQuery, null);
    // An empty table closes the cursor and returns null, so callers must handle null rather than
    // an empty cursor.
    if (cursor == null) {
      return null;
    } else if (!cursor.moveToFirst()) {
      cursor.close();
      return null;
    }
    return cursor;
  }

  // получить первый неотправленный рекорд на сервер
  public Cursor getOfflineLogRec() {
    SQLiteDatabase db = dbTReader.getReadableDatabase();

    // Picks the unsent row with the smallest dt, that is the oldest pass, or null when all are
    // sent; once setSentOfflineLogRec marks it, the next call returns the following one.
    String selectQuery = "SELECT rowid as _id," +
            OfflineLog.KEY_ID + "," +
            OfflineLog.KEY_DT + "," +
            OfflineLog.KEY_BARCODE + "," +
            OfflineLog.KEY_BARCODE_FORMAT + "," +
            OfflineLog.KEY_PASSTYPE + "," +
            OfflineLog.KEY_DIRECTION + "," +
            OfflineLog.KEY_ISSENT + " FROM " +
            OfflineLog.TABLE + " WHERE " +
            OfflineLog.KEY_ISSENT + "=0 " +
            "ORDER BY " + OfflineLog.KEY_DT + " ASC LIMIT 1";

    Cursor cursor = db.rawQuery(selectQuery, null);
    if (cursor == null) {
      return null;
    } else if (!cursor.moveToFirst()) {
      cursor.close();
      return null;
    }
    return cursor;
  }

    public Cursor getRequestLogRec() {
    SQLiteDatabase db = dbTReader.getReadableDatabase();

    // Returns the oldest request log row by dt, with no filter; removing it with
    // removeRequestLogRec moves the next call on to the following row.
    String selectQuery = "SELECT rowid as _id," +
            RequestLog.KEY_ID + "," +
            RequestLog.KEY_DT + "," +
            RequestLog.KEY_REQUEST + "," +
            RequestLog.KEY_RESPONSE + "," +
            RequestLog.KEY_MSG + "," +
            RequestLog.KEY_REQUESTTIME + " FROM " +
            RequestLog.TABLE + " " +
            "ORDER BY " + RequestLog.KEY_DT + " ASC LIMIT 1";

    Cursor cursor = db.rawQuery(selectQuery, null);
    if (cursor == null) {
      return null;
    } else if (!cursor.moveToFirst()) {
      cursor.close();
      return null;
    }
    return cursor;
  }

  public int removeOfflineLogRec(int id) {
    SQLiteDatabase db = dbTReader.getReadableDatabase();
    // Deletes by the id column and returns the number of rows removed, which is 0 when no row had
    // that id.
    return db.delete(OfflineLog.TABLE, OfflineLog.KEY_ID + "=?",new String[]{Integer.toString(id)});
  }

  public int removeRequestLogRec(int id) {
    SQLiteDatabase db = dbTReader.getReadableDatabase();
    return db.delete(RequestLog.TABLE, RequestLog.KEY_ID + "=?",new String[]{Integer.toString(id)});
  }

  // устанавливаем признак отправки на сервер
  public int setSentOfflineLogRec(int id) {
    // Sets isSent to 1 for the row with this id and returns the number of rows changed, which is 0
    // if the id does not exist.
    SQLiteDatabase db = dbTReader.getReadableDatabase();

    ContentValues cv = new ContentValues();
    cv.put(OfflineLog.KEY_ISSENT, 1);
    return db.update(OfflineLog.TABLE, cv, OfflineLog.KEY_ID + "=" + id, null);
  }

  // Очищает весь список проходов в автономном режиме.
  public void clearOfflineLogList() {
    SQLiteDatabase db = dbTReader.getReadableDatabase();
    // A null where clause deletes every row; AUTOINCREMENT ids still do not restart from 1
    // afterwards.
    db.delete(OfflineLog.TABLE, null, null);
  }

  // Очищает весь лог запросов.
  public void clearRequestLogList() {
    SQLiteDatabase db = dbTReader.getReadableDatabase();
    db.delete(RequestLog.TABLE, null, null);
  }
}
