/*
 * Starts the app's launcher activity under Robolectric and checks the offline-pass screen against
 * rows written straight into TReaderRepo. Each launch() builds a new activity, so only rows
 * inserted before a launch appear in that screen's list. The default time zone is forced to UTC
 * before each test and restored after it, so the formatted times in the expected rows do not
 * depend on the host.
 */
package ru.lorrerix.treader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import ru.lorrerix.treader.db.TReaderRepo;

// Экран проходов без связи, запущенный так, как его запускает Android: по записи launcher'а.
@RunWith(RobolectricTestRunner.class)
public class OfflineActivityTest {
    private final TimeZone defaultZone = TimeZone.getDefault();
    private Context context;
    private TReaderRepo repo;

    @Before
    public void setUp() {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        context = RuntimeEnvironment.getApplication();
        repo = new TReaderRepo(context);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(defaultZone);
    }

    private Activity launch() throws Exception {
        // The launcher intent names the component the home screen would start. Its class is loaded
        // by name and driven through create, start and resume by setup().
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> cls =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private String[] row(ListView list, int position) {
        // Asks the adapter for a fresh row view, passing null as the view to reuse. It then reads
        // the five text fields in display order: time, barcode, pass type, direction, sent state.
        View item = list.getAdapter().getView(position, null, list);
        int[] ids = {R.id.tvDt, R.id.tvBarcode, R.id.tvPasstype, R.id.tvDirection, R.id.tvIsSent};
        String[] texts = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            texts[i] = ((TextView) item.findViewById(ids[i])).getText().toString();
        }
        return texts;
    }

    @Test
    public void launcherStartsListOfStoredPasses() throws Exception {
        ListView empty = launch().findViewById(R.id.listViewOffline);
        // Launched before any insert, so the list starts empty.
        assertEquals(0, empty.getAdapter().getCount());

        repo.insertOfflineRec(1700000000000L, "4600000000017", "EAN_13", "Разовый", 0, 0);
        repo.insertOfflineRec(1700000061000L, "77", "QR_CODE", "Абонемент", 7, 1);
        ListView list = launch().findViewById(R.id.listViewOffline);
        assertEquals(2, list.getAdapter().getCount());
        // Direction 0 shows as the entry label and sent flag 0 as not sent. The two timestamps
        // differ by 61000 ms, which shows as 61 seconds between the rows.
        assertEquals("14/11/23 22:13:20|4600000000017|Разовый|Вход|Не отправлен", String.join("|", row(list, 0)));
        // Direction 7 has no label and shows as a question mark; sent flag 1 shows as sent.
        assertEquals("14/11/23 22:14:21|77|Абонемент|?|Отправлен", String.join("|", row(list, 1)));
    }

    @Test
    public void removeStatisticsAsksThenEmptiesTable() throws Exception {
        repo.insertOfflineRec(1700000000000L, "1", "EAN_13", "Разовый", 1, 0);
        Activity activity = launch();
        ListView list = activity.findViewById(R.id.listViewOffline);

        activity.findViewById(R.id.imageButtonRemoveStats).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The positive button only closes the dialog: the row is still there afterwards.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Drains queued main-thread work so the click handling and dismissal have run before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(1, list.getAdapter().getCount());

        activity.findViewById(R.id.imageButtonRemoveStats).performClick();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button is the one that deletes every stored pass; afterwards the repo
        // returns null for the list rather than an empty cursor.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(0, list.getAdapter().getCount());
        assertNull(repo.getOfflineLogList());
    }

    @Test
    public void navigationIconClosesScreen() throws Exception {
        Activity activity = launch();
        Toolbar toolbar = activity.findViewById(R.id.toolbarOffline);
        ArrayList<View> found = new ArrayList<>();
        // The navigation button is found by its content description, since the test has no id to
        // look it up by.
        toolbar.findViewsWithText(found, toolbar.getNavigationContentDescription(),
                View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        found.get(0).performClick();
        assertTrue(activity.isFinishing());
    }
}
