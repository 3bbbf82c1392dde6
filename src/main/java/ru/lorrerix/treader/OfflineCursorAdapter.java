/*
 * Binds each row of the local pass table to one list item: newView inflates the item layout and
 * bindView fills it from the current cursor row. The cursor must contain an _id column plus dt,
 * barcode, passtype, direction and isSent, as the repository's list query supplies.
 */
package ru.lorrerix.treader;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

// адаптер для списка прохода (During a communications failure action)
public class OfflineCursorAdapter extends CursorAdapter {
    public OfflineCursorAdapter(Context context, Cursor cursor) {
        // Flags 0 register no content observer and no auto-requery, so the list changes only when
        // a new cursor is set.
        super(context, cursor, 0);
    }

    // Процедура создает представление элемента списока с помощью представления дочернего класса
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.offline_item, parent, false);
    }

    // Процедура заполняет созданное представление конкретными данными
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // заполняем tvDt
        TextView tvDt = view.findViewById(R.id.tvDt);
        Long longRes = cursor.getLong(cursor.getColumnIndexOrThrow("dt"));
        // dt holds milliseconds since the epoch and is shown in local time as day/month/two-digit
        // year, then 24-hour hours, minutes and seconds.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy HH:mm:ss");
        Date resultdate = new Date(longRes);
        tvDt.setText(sdf.format(resultdate));

        // заполняем tvBarcode
        TextView tvBarcode = view.findViewById(R.id.tvBarcode);
        String barcode = cursor.getString(cursor.getColumnIndexOrThrow("barcode"));
        tvBarcode.setText(barcode);

        // заполняем tvPasstype
        TextView tvPasstype = view.findViewById(R.id.tvPasstype);
        String passType = cursor.getString(cursor.getColumnIndexOrThrow("passtype"));
        tvPasstype.setText(passType);

        // заполняем tvDirection
        TextView tvDirection = view.findViewById(R.id.tvDirection);
        int intRes = cursor.getInt(cursor.getColumnIndexOrThrow("direction"));
        String[] writeLogDirectionArray = context.getResources().getStringArray(R.array.WriteLogDirection);
        // direction indexes the WriteLogDirection string array; with a two-entry array, direction
        // 2 shows "?" instead of an entry.
        if (intRes < writeLogDirectionArray.length) {
            tvDirection.setText(writeLogDirectionArray[intRes]);
        } else {
            tvDirection.setText("?");
        }

        // заполняем tvIsSent
        TextView tvIsSent = view.findViewById(R.id.tvIsSent);
        intRes = cursor.getInt(cursor.getColumnIndexOrThrow("isSent"));
        String[] isSentArray = context.getResources().getStringArray(R.array.IsSentArray);
        // isSent is read the same way against IsSentArray; the column defaults to 0 and is set to
        // 1 once the record is sent.
        if (intRes < isSentArray.length) {
            tvIsSent.setText(isSentArray[intRes]);
        } else {
            tvIsSent.setText("?");
        }
    }
}
