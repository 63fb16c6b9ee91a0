/*
 * Robolectric tests, with MeterGatt installed as a shadow, that drive the app through its views
 * and check both the screens and the database through MeterMateService. Helpers save documents
 * through SaveFileActivity, switch to the Documents page, and read titles and stored positions
 * back. The tests cover the blank-title check and a real-time save, list order with open and
 * delete, a drag that reorders, and opening and exporting a document.
 */
package com.galtania.metermate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galtania.service.MeterMateService;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import jxl.Sheet;
import jxl.Workbook;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Meter;
import standin.MeterGatt;

/** Jobs 5 to 8: saving readings, the documents list, viewing a document and exporting it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MeterGatt.class)
public class DocumentsTest {

    /** Save on the Measure page opens the save screen; this fills it in and taps its Save. */
    static ActivityController<SaveFileActivity> openSave(MainActivity main, String title) {
        main.findViewById(R.id.save).performClick();
        // The save tap starts SaveFileActivity through an intent; building the activity from that
        // intent gives it whatever extras the app attached.
        Intent intent = shadowOf(main).getNextStartedActivity();
        ActivityController<SaveFileActivity> save = Robolectric.buildActivity(SaveFileActivity.class, intent).setup();
        ((EditText) save.get().findViewById(R.id.ed_title)).setText(title);
        ((EditText) save.get().findViewById(R.id.bei)).setText("remarks of " + title);
        save.get().findViewById(R.id.save).performClick();
        return save;
    }

    /** Saves and waits for the screen to close. */
    static void save(MainActivity main, String title) throws InterruptedException {
        saved(openSave(main, title));
    }

    /** Waits for the background insert to finish and the save screen to close. */
    static void saved(ActivityController<SaveFileActivity> save) throws InterruptedException {
        // Polls in real time, at most 200 × 10 ms = 2 s, because idling the looper cannot run work
        // on another thread.
        for (int i = 0; i < 200 && !save.get().isFinishing(); i++) {
            Thread.sleep(10);
        }
        // The first idle runs what the finished save posted back; the second runs what destroying
        // the screen posts.
        AppRunner.idle();
        save.pause().stop().destroy();
        AppRunner.idle();
    }

    private static RecyclerView documents(MainActivity main) {
        main.findViewById(R.id.ll_menu_2).performClick();
        AppRunner.idleFor(100);
        return (RecyclerView) main.findViewById(R.id.access_list);
    }

    private static String title(RecyclerView list, int row) {
        // getChildAt counts laid-out views, which match adapter indexes only while the list is
        // unscrolled; the few rows here all fit.
        return ((TextView) list.getChildAt(row).findViewById(R.id.file_title)).getText().toString();
    }

    private static int position(String title) {
        MeterMateService service = new MeterMateService(RuntimeEnvironment.getApplication());
        Cursor cursor = service.getAllDocument();
        int position = -1;
        while (cursor.moveToNext()) {
            // Keeps the position of the last row with that title, or -1 when none is stored, which
            // is how a deleted document shows up.
            if (cursor.getString(cursor.getColumnIndex("file_title")).equals(title)) {
                position = cursor.getInt(cursor.getColumnIndex("position"));
            }
        }
        cursor.close();
        service.closeDatabase();
        return position;
    }

    @Test
    public void saveNeedsATitleThenStoresTheLiveReadings() throws Exception {
        MainActivity main = MeasureTest.measuring(new Meter(Meter.Model.NEW)).get();
        // A real second passes before idling, and by then two readings have been collected.
        Thread.sleep(1000);
        AppRunner.idle();
        assertEquals(2, SaveFileActivity.meterDates.size());

        // A title of only spaces counts as blank: the view small shows, the screen stays open and
        // no document is stored.
        ActivityController<SaveFileActivity> blank = openSave(main, "  ");
        assertEquals(View.VISIBLE, blank.get().findViewById(R.id.small).getVisibility());
        assertTrue(!blank.get().isFinishing());
        assertTrue(AccessFragment.files.isEmpty());
        blank.pause().stop().destroy();

        save(main, "Greenhouse");
        assertEquals(1, AccessFragment.files.size());
        assertEquals("Real-Time", AccessFragment.files.get(0).getFile_type());
        assertEquals("remarks of Greenhouse", AccessFragment.files.get(0).getRemarks());
        // The stored date is the day of the save in yyyy-MM-dd, so it is compared with today's
        // date formatted the same way.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), AccessFragment.files.get(0).getFile_time());
        MeterMateService service = new MeterMateService(main);
        Cursor readings = service.getAllMeterdata(AccessFragment.files.get(0).getId());
        assertEquals(2, readings.getCount());
        readings.close();
        service.closeDatabase();
        assertEquals("Greenhouse", title(documents(main), 0));
    }

    @Test
    public void listIsNewestFirstTapOpensAndLongPressDeletes() throws Exception {
        MainActivity main = AppRunner.start().get();
        RecyclerView list = documents(main);
        assertEquals(main.getString(R.string.nodata), AccessFragment.access_file.getText().toString());
        for (String title : new String[]{"A", "B", "C"}) {
            save(main, title);
        }
        list = documents(main);
        assertEquals("", AccessFragment.access_file.getText().toString());
        // Saved as A, B and C with positions 0, 1 and 2, the list shows the highest position
        // first, so C is row 0 and A is row 2.
        assertEquals("C", title(list, 0));
        assertEquals("A", title(list, 2));

        list.getChildAt(1).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(FileActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("B", open.getStringExtra("file_title"));
        assertEquals("remarks of B", open.getStringExtra("remarks"));
        assertEquals("Real-Time", open.getStringExtra("type"));
        // did must be the id of the tapped row, taken from the same files list that the adapter
        // shows.
        assertEquals(AccessFragment.files.get(1).getId(), open.getIntExtra("did", -1));

        // The long press opens the delete confirmation; tapping its positive button deletes B.
        list.getChildAt(1).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.idle();
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(-1, position("B"));
        // Removing B lowers C from 2 to 1, so positions stay contiguous; A at 0 is untouched.
        assertEquals(1, position("C"));
        assertEquals(0, position("A"));
    }

    private static void touch(RecyclerView list, int action, float y) {
        // Down time and event time are both now, x is 50 and meta state is 0; recycle returns the
        // event to the pool once it has been dispatched.
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 50, y, 0);
        list.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A tall screen keeps the dragged row away from the edge, where the list would scroll. */
    @Test
    @Config(qualifiers = "h1200dp")
    public void draggingARowStoresTheNewOrder() throws Exception {
        MainActivity main = AppRunner.start().get();
        for (String title : new String[]{"A", "B", "C"}) {
            save(main, title);
        }
        RecyclerView list = documents(main);
        View top = list.getChildAt(0);
        float y = top.getTop() + top.getHeight() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, y);
        // A second of looper time passes the long-press timeout, so ItemTouchHelper starts the
        // drag; the same long press also opens the delete dialog.
        AppRunner.idleFor(1000);
        for (int step = 1; step <= 15; step++) {
            // Fifteen steps of a sixth of a row each add up to 2.5 rows, enough to carry C past B
            // and A in small moves.
            touch(list, MotionEvent.ACTION_MOVE, y + step * top.getHeight() / 6f);
            AppRunner.idleFor(20);
        }
        touch(list, MotionEvent.ACTION_UP, y + 15 * top.getHeight() / 6f);
        AppRunner.idleFor(500);
        // C was dragged from the top to the bottom
        assertEquals(0, position("C"));
        // Stored as C 0, B 2, A 1: each pass gave C the passed row's position and shifted that row
        // toward C's old one, so B now has the highest position and heads the list.
        assertEquals(2, position("B"));
        assertEquals(1, position("A"));
        assertEquals("B", title(list, 0));
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // The last dialog is the delete question from the long press, no longer showing because
        // the first move dismissed it.
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void openedDocumentShowsItsReadingsAndExportsThem() throws Exception {
        Meter meter = new Meter(Meter.Model.OLD);
        meter.temperature = 215;
        MainActivity main = MeasureTest.measuring(meter).get();
        save(main, "Cellar");
        documents(main).getChildAt(0).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        FileActivity file = Robolectric.buildActivity(FileActivity.class, open).setup().get();
        AppRunner.idle();
        assertEquals("Cellar", ((TextView) file.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("remarks of Cellar", ((TextView) file.findViewById(R.id.remarks)).getText().toString());
        ListView table = (ListView) file.findViewById(R.id.data_save_list);
        assertEquals(1, table.getAdapter().getCount());

        file.findViewById(R.id.save_file).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.idle();
        String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // The export is written under the external storage directory and named from the title and
        // the day's date.
        File xls = new File(Environment.getExternalStorageDirectory(), "MeterMate/Data/Cellar_" + date + ".xls");
        assertEquals(file.getString(R.string.Alreadydeposit) + xls.getPath(), ShadowToast.getTextOfLatestToast());
        Workbook workbook = Workbook.getWorkbook(xls);
        Sheet sheet = workbook.getSheet(0);
        // jxl's getCell takes the column first, then the row; row 0 is the header, with time in
        // column 0 and wet bulb in column 5, and row 1 is the one reading.
        assertEquals(2, sheet.getRows());
        assertEquals(file.getString(R.string.time), sheet.getCell(0, 0).getContents());
        assertEquals(file.getString(R.string.wetbulb), sheet.getCell(5, 0).getContents());
        // A temperature of 215 shows as 21.5℃, and 21.5 × 9/5 + 32 = 70.7 gives the Fahrenheit
        // cell.
        assertEquals("21.5℃", sheet.getCell(1, 1).getContents());
        assertEquals("70.7℉", sheet.getCell(2, 1).getContents());
        workbook.close();
    }
}
