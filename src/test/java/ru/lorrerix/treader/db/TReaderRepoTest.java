/*
 * Exercises TReaderRepo on the application context: the send order and status updates of offline
 * passes, the request log, and a schema version change. Single-record getters return a cursor
 * already on its row, or null when nothing matches. Update and delete calls return the number of
 * rows they touched.
 */
package ru.lorrerix.treader.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.Cursor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// Хранилище проходов без связи и лог запросов поверх DBTReader.
@RunWith(RobolectricTestRunner.class)
public class TReaderRepoTest {
  private Context context;
  private TReaderRepo repo;

  @Before
  public void setUp() {
    context = RuntimeEnvironment.getApplication();
    repo = new TReaderRepo(context);
  }

  /**
   * Reads dt from the cursor's current row and closes the cursor, so each call consumes one
   * getOfflineLogRec result.
   */
  private static long dtOf(Cursor cursor) {
    long dt = cursor.getLong(cursor.getColumnIndexOrThrow(OfflineLog.KEY_DT));
    cursor.close();
    return dt;
  }

  @Test
  public void offlinePassesAreSentInDtOrder() {
    // Inserted out of dt order, so the checks below show that the next record to send is the one
    // with the smallest dt, not the first inserted.
    int late = (int) repo.insertOfflineRec(300L, "3", "EAN_13", "Разовый", 0, 0);
    int early = (int) repo.insertOfflineRec(100L, "1", "EAN_13", "Разовый", 0, 0);
    // The fifth argument is 1 here, yet this record is still returned as unsent, so that argument
    // is not the sent flag.
    int middle = (int) repo.insertOfflineRec(200L, "2", "EAN_13", "Разовый", 1, 0);
    assertNotEquals(late, early);
    assertNotEquals(early, middle);

    assertEquals(100L, dtOf(repo.getOfflineLogRec()));
    assertEquals(1, repo.setSentOfflineLogRec(early));
    // An id with no row updates nothing and returns 0 without failing.
    assertEquals(0, repo.setSentOfflineLogRec(999));
    assertEquals(200L, dtOf(repo.getOfflineLogRec()));

    assertEquals(1, repo.removeOfflineLogRec(middle));
    assertEquals(0, repo.removeOfflineLogRec(999));
    assertEquals(300L, dtOf(repo.getOfflineLogRec()));
    repo.setSentOfflineLogRec(late);
    // With every remaining record sent, there is nothing left to send and null comes back.
    assertNull(repo.getOfflineLogRec());

    Cursor list = repo.getOfflineLogList();
    // The list still holds the two sent records; only removal, not sending, takes a row out.
    assertEquals(2, list.getCount());
    list.close();
    repo.clearOfflineLogList();
    assertNull(repo.getOfflineLogList());
  }

  @Test
  public void requestLogKeepsValuesAndGivesOldestFirst() {
    repo.insertRequestRec(200L, "req2", "resp2", "msg2", 20L);
    // Inserted second but with the smaller dt, so it must come back first.
    int oldest = (int) repo.insertRequestRec(100L, "req1", "resp1", "msg1", 42L);

    Cursor rec = repo.getRequestLogRec();
    assertEquals(oldest, rec.getInt(rec.getColumnIndexOrThrow(RequestLog.KEY_ID)));
    assertEquals(100L, rec.getLong(rec.getColumnIndexOrThrow(RequestLog.KEY_DT)));
    assertEquals("req1", rec.getString(rec.getColumnIndexOrThrow(RequestLog.KEY_REQUEST)));
    assertEquals("resp1", rec.getString(rec.getColumnIndexOrThrow(RequestLog.KEY_RESPONSE)));
    assertEquals("msg1", rec.getString(rec.getColumnIndexOrThrow(RequestLog.KEY_MSG)));
    assertEquals(42L, rec.getLong(rec.getColumnIndexOrThrow(RequestLog.KEY_REQUESTTIME)));
    rec.close();

    assertEquals(1, repo.removeRequestLogRec(oldest));
    rec = repo.getRequestLogRec();
    assertEquals("req2", rec.getString(rec.getColumnIndexOrThrow(RequestLog.KEY_REQUEST)));
    rec.close();
    repo.clearRequestLogList();
    assertNull(repo.getRequestLogRec());
  }

  @Test
  public void versionChangeRecreatesEmptyTables() {
    repo.insertOfflineRec(100L, "1", "EAN_13", "Разовый", 0, 0);
    repo.insertRequestRec(100L, "req", "resp", "msg", 1L);
    // Файл БД от прежней версии: при следующем открытии вызывается onUpgrade.
    DBTReader old = new DBTReader(context);
    old.getWritableDatabase().setVersion(3);
    old.close();

    TReaderRepo upgraded = new TReaderRepo(context);
    assertNull(upgraded.getOfflineLogList());
    assertNull(upgraded.getRequestLogRec());
    // The first insert after the upgrade gets row id 1, as in a newly created table.
    assertEquals(1L, upgraded.insertOfflineRec(200L, "2", "EAN_13", "Разовый", 0, 0));
  }
}
