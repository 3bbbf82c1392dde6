/*
 * Names the columns of the offline pass table and holds one row's values in public fields.
 */
package ru.lorrerix.treader.db;

// структруа данных offline лога.
public class OfflineLog {
    public static final String TABLE = "OfflineLog";

    public static final String KEY_ID = "id";
    /**
     * Not a table column: it is the alias given to rowid in queries, because CursorAdapter
     * requires a column named _id.
     */
    public static final String KEY_ROWID = "_id";
    public static final String KEY_DT = "dt";
    public static final String KEY_BARCODE = "barcode";
    public static final String KEY_BARCODE_FORMAT="barcodeFormat";
    public static final String KEY_PASSTYPE = "passtype";
    public static final String KEY_DIRECTION = "direction";
    public static final String KEY_ISSENT = "isSent";

    public int ID;
    public Long dt;
    public String barcode;
    public String barcodeFormat;
    public String passtype;
    public int direction;
    public int isSent;
}
