/*
 * Names the columns of the request log table and holds one row's values in public fields.
 */
package ru.lorrerix.treader.db;

// структруа данных лога запросов.
public class RequestLog {
    public static final String TABLE = "RequestLog";

    public static final String KEY_ID = "id";
    /**
     * Alias for rowid in the select query; id is INTEGER PRIMARY KEY, so both carry the same
     * value.
     */
    public static final String KEY_ROWID = "_id";
    public static final String KEY_DT = "dt";
    public static final String KEY_REQUEST = "request";
    public static final String KEY_RESPONSE = "response";
    public static final String KEY_MSG = "msg";
    public static final String KEY_REQUESTTIME = "requestTime";

    public int ID;
    public Long dt;
    public String request;
    public String response;
    public String msg;
    public Long requestTime;
}
