/*
 * Test helpers shared by the app tests: reset returns the app's static fields to their starting
 * values and cancels leftover timers. start calls reset, registers a real BluetoothLEService so
 * the app's bindService gets its binder, and builds MainActivity. connect drives the scan screen
 * with a Meter and returns to MainActivity, and idle and idleFor run tasks posted to the main
 * looper.
 */
package com.galtania.metermate;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.galtania.childfragment.MeasureChildTemFragment;
import com.galtania.service.BluetoothLEService;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.Meter;

/** Starts the app the way Android does, with Robolectric as the host, and runs its looper. */
public class AppRunner {

    /** The app keeps its state in static fields, which outlive one test in the same JVM. */
    static void reset() {
        if (MeasureFragment.timer != null) {
            // A timer left running would fire its task into the next test, so it is cancelled
            // before the field is cleared.
            MeasureFragment.timer.cancel();
        }
        MeasureFragment.timer = null;
        MeasureFragment.task = null;
        MeasureFragment.style = false;
        MeasureFragment.start_or_stop = true;
        MoreActivity.GET = true;
        if (MoreActivity.timer != null) {
            MoreActivity.timer.cancel();
        }
        MainActivity.activity_once = true;
        MainActivity.mWriteChatacteristic = null;
        MainActivity.mNotifyCharacteristic = null;
        MainActivity.isNewAgreement = 0;
        MainActivity.new_or_old = 1;
        MainActivity.t = 0;
        MainActivity.n = 0;
        MainActivity.isSynchronizationAlarm = false;
        MainActivity.isSynchronizationParameter = false;
        MeasureChildTemFragment.counter = 0;
        SaveFileActivity.meterDates.clear();
        SaveFileActivity.saveDates.clear();
    }

    /** Myapplication and the launcher activity, with the real BluetoothLEService bound. */
    static ActivityController<MainActivity> start() {
        reset();
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent(app, BluetoothLEService.class);
        // create runs the service's onCreate; its binder is then registered for the bind intent,
        // so bindService from the app connects to this instance.
        BluetoothLEService service = Robolectric.buildService(BluetoothLEService.class, bind).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, BluetoothLEService.class), service.onBind(bind));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        // the permission requests
        shadowOf(main.get()).clearNextStartedActivities();
        return main;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long millis) {
        // Advances the looper clock by millis and runs each task that becomes due, so delayed
        // posts fire without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Start while disconnected, pick the meter from the scan list, and let MainActivity connect. */
    static void connect(ActivityController<MainActivity> main, Meter meter) {
        MainActivity.start.performClick();
        Intent scan = shadowOf(main.get()).getNextStartedActivity();
        // Pausing mirrors MainActivity losing the foreground to the scan screen, so the later
        // resume runs its onResume as it would on a device.
        main.pause();
        ActivityController<BluetoothActivity> bluetooth = Robolectric.buildActivity(BluetoothActivity.class, scan).setup();
        meter.advertise();
        // Idling after the advertisement lets the scan result reach the list before row 0 is read.
        idle();
        ListView devices = (ListView) bluetooth.get().findViewById(R.id.lv_device);
        TextView row = (TextView) devices.getChildAt(0).findViewById(R.id.tv_devAddress);
        assertEquals(Meter.ADDRESS, row.getText().toString());
        devices.performItemClick(devices.getChildAt(0), 0, 0);
        // Destroying the scan screen stops the scan; resuming MainActivity then lets it act on
        // BluetoothActivity.device.
        bluetooth.pause().stop().destroy();
        main.resume();
        // 600 ms of looper time lets the delayed work after the resume run, and idle then runs
        // what that work posted.
        idleFor(600);
        idle();
    }
}
