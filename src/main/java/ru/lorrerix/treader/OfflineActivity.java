/*
 * Shows the locally stored pass records as a list and lets the user wipe them after a confirmation
 * dialog. onCreate builds the toolbar and drawer toggle, opens the repository and calls loadData,
 * which queries every record and swaps a new adapter into the list. After a confirmed delete the
 * list is reloaded the same way, and onDestroy closes the cursor held by the current adapter.
 */
package ru.lorrerix.treader;

import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import ru.lorrerix.treader.db.TReaderRepo;

// OfflineActivity - вывод списка прохода при потере связи.
public class OfflineActivity extends AppCompatActivity implements  View.OnClickListener{

    private TReaderRepo tReaderRepo;
    private Toolbar toolbar;
    private ActionBarDrawerToggle drawerToggle;
    private DrawerLayout drawerLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme must be applied before super.onCreate and setContentView, otherwise the
        // inflated views would not use it.
        setTheme(R.style.OfflineTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline);

        toolbar = findViewById(R.id.toolbarOffline);
        setSupportActionBar(toolbar);
        drawerLayout = findViewById(R.id.drawerLayoutOffline);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();
        // Replaces the drawer toggle's click action: the toolbar navigation icon closes this
        // screen instead of opening the drawer.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tReaderRepo = new TReaderRepo(this);

        // Слушатели кнопок.
        findViewById(R.id.imageButtonRemoveStats).setOnClickListener(this);

        // Заполнение данными.
        loadData();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.imageButtonRemoveStats:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.alertRemoveStatisticsTitle)
                        .setMessage(R.string.alertRemoveStatisticsMessage)
                        .setCancelable(false)
                        .setNegativeButton(R.string.removeString,
                                new DialogInterface.OnClickListener() {
                                    // The negative button carries the remove label, so this one
                                    // deletes every record and then reloads, which leaves an empty
                                    // list.
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                        clearOfflineLogList();
                                        loadData();
                                    }
                                })
                        .setPositiveButton(R.string.cancelString,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                AlertDialog alert = builder.create();
                alert.show();
                // The buttons exist only after show(); giving both the same weight of 1 makes them
                // share the dialog width equally.
                Button btnPositive = alert.getButton(AlertDialog.BUTTON_POSITIVE);
                Button btnNegative = alert.getButton(AlertDialog.BUTTON_NEGATIVE);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)btnPositive.getLayoutParams();
                layoutParams.weight = 1;
                btnPositive.setLayoutParams(layoutParams);
                btnNegative.setLayoutParams(layoutParams);
                break;
        }
    }

    /**
     * Deletes all rows of the local pass table without touching the list; callers reload it
     * afterwards.
     */
    public void clearOfflineLogList() {
        tReaderRepo.clearOfflineLogList();
    }

    // Заполнение данными.
    private void loadData() {
        // The repository returns null when the table is empty; the adapter accepts a null cursor,
        // and the list then shows no rows.
        Cursor cursor = tReaderRepo.getOfflineLogList();
        OfflineCursorAdapter offlineCursorAdapter = new OfflineCursorAdapter(this, cursor);
        ListView lvItems = findViewById(R.id.listViewOffline);
        // Курсор прежнего адаптера закрывается при замене списка.
        if (lvItems.getAdapter() != null) {
            ((OfflineCursorAdapter) lvItems.getAdapter()).changeCursor(null);
        }
        lvItems.setAdapter(offlineCursorAdapter);
    }

    /**
     * The adapter always exists here because onCreate calls loadData, which sets one even when the
     * cursor is null.
     */
    @Override
    protected void onDestroy() {
        // Курсор списка закрывается вместе с экраном.
        ((OfflineCursorAdapter) ((ListView) findViewById(R.id.listViewOffline)).getAdapter()).changeCursor(null);
        super.onDestroy();
    }
}
