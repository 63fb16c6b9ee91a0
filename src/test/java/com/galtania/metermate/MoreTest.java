package com.galtania.metermate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.galtania.dialog.MenuPopupWindow;
import com.galtania.service.BluetoothLEService;
import com.galtania.view.PickerView;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Meter;
import standin.MeterGatt;

/** Jobs 9 to 16: the More screen against the meter, and the protocol version switch. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MeterGatt.class)
public class MoreTest {

    private static String text(byte[] command) {
        return new String(command, StandardCharsets.ISO_8859_1);
    }

    private static String last(Meter meter) {
        return text(meter.received.get(meter.received.size() - 1));
    }

    private static ActivityController<MainActivity> connected(Meter meter) {
        ActivityController<MainActivity> main = AppRunner.start();
        AppRunner.connect(main, meter);
        return main;
    }

    /** The menu's setting entry opens More. */
    private static MoreActivity more(MainActivity main) {
        main.findViewById(R.id.menu_bar).performClick();
        ((View) MenuPopupWindow.new_old.getParent().getParent()).findViewById(R.id.setting_menu).performClick();
        return next(main, MoreActivity.class).get();
    }

    private static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the row or button that shows the string. */
    private static void tap(Activity activity, int stringId) {
        View view = find(activity.getWindow().getDecorView(), activity.getString(stringId));
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        AppRunner.idle();
    }

    /** Drags the picker by whole items: a positive count brings later items to the middle. */
    private static void pick(PickerView picker, int items) {
        float middle = picker.getHeight() / 2f;
        float[] ys = {middle, middle - items * picker.getHeight() / 5f};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), actions[i], 10, ys[Math.min(i, 1)], 0);
            picker.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    private static void settle() throws InterruptedException {
        Thread.sleep(300);
        AppRunner.idle();
    }

    @Test
    public void startStorageOnEachProtocol() throws Exception {
        Meter old = new Meter(Meter.Model.OLD);
        ActivityController<MainActivity> main = connected(old);
        MoreActivity more = more(main.get());
        tap(more, R.string.start_storage);
        assertEquals("0S00100000", text(old.received.get(old.received.size() - 2)));
        assertEquals("6B00000000", last(old));
        assertTrue(old.storing);
        assertEquals(more.getString(R.string.Hasstartedtostore), ShadowToast.getTextOfLatestToast());
        main.pause().stop().destroy();

        for (int stored : new int[]{5, 2000}) {
            Meter meter = new Meter(Meter.Model.NEW);
            for (int i = 0; i < stored; i++) {
                meter.records.add(new int[]{200, 500});
            }
            main = connected(meter);
            more = more(main.get());
            tap(more, R.string.start_storage);
            assertEquals("T6\u0004W", last(meter));
            assertTrue(meter.storing);
            String expected = stored < 2000
                    ? more.getString(R.string.havesave) + stored + more.getString(R.string.times) + "," + more.getString(R.string.Hasstartedtostore)
                    : more.getString(R.string.savefull) + stored + more.getString(R.string.times);
            assertEquals(expected, ShadowToast.getTextOfLatestToast());
            main.pause().stop().destroy();
            AppRunner.reset();
        }
    }

    @Test
    public void downloadOpensTheSaveScreenAndStoresAStorageDocument() throws Exception {
        for (Meter.Model model : Meter.Model.values()) {
            Meter meter = new Meter(model);
            meter.records.add(new int[]{211, 452, 87, 144});
            meter.records.add(new int[]{-53, 998, -55, -54});
            meter.records.add(new int[]{300, 600, 216, 240});
            ActivityController<MainActivity> main = connected(meter);
            MoreActivity more = more(main.get());
            tap(more, R.string.download_data);
            settle();
            assertFalse(model.name(), MoreActivity.progressDialog.isShowing());
            assertEquals(" 100%", ((TextView) MoreActivity.progressDialog.findViewById(R.id.loading_msg)).getText().toString());
            List<com.galtania.domain.MeterDate> records = SaveFileActivity.saveDates;
            assertEquals(model.name(), 3, records.size());
            assertEquals(-5.3, records.get(1).getTem(), 1e-9);
            assertEquals(99.8, records.get(1).getHum(), 1e-9);
            assertEquals("1", records.get(0).getTime());
            if (model != Meter.Model.NEW) {
                assertEquals(-5.5, records.get(1).getDew(), 1e-9);
                assertEquals(-5.4, records.get(1).getBool(), 1e-9);
            }
            ActivityController<SaveFileActivity> save = next(main.get(), SaveFileActivity.class);
            ((EditText) save.get().findViewById(R.id.ed_title)).setText("stored " + model);
            save.get().findViewById(R.id.save).performClick();
            DocumentsTest.saved(save);
            assertEquals("Storage", AccessFragment.files.get(0).getFile_type());
            main.pause().stop().destroy();
            AppRunner.reset();
        }
    }

    @Test
    public void downloadWithNoRecords() throws Exception {
        ActivityController<MainActivity> main = connected(new Meter(Meter.Model.NEW));
        MoreActivity more = more(main.get());
        tap(more, R.string.download_data);
        settle();
        assertEquals(more.getString(R.string.nodata), ShadowToast.getTextOfLatestToast());
        assertFalse(MoreActivity.progressDialog.isShowing());
        main.pause().stop().destroy();
        AppRunner.reset();

        main = connected(new Meter(Meter.Model.OLD_FOUR_SERVICES));
        more = more(main.get());
        tap(more, R.string.download_data);
        settle();
        assertTrue(SaveFileActivity.saveDates.isEmpty());
        next(main.get(), SaveFileActivity.class);
        main.pause().stop().destroy();
        AppRunner.reset();

        // an old meter's empty packet ends the download with the retry prompt
        Meter meter = new Meter(Meter.Model.OLD);
        meter.answering = false;
        main = connected(meter);
        more = more(main.get());
        tap(more, R.string.download_data);
        settle();
        main.get().sendBroadcast(new Intent(BluetoothLEService.ACTION_DATA_AVAILABLE).putExtra(BluetoothLEService.EXTRA_DATA, new byte[0]));
        AppRunner.idle();
        assertEquals(more.getString(R.string.readagain), ShadowToast.getTextOfLatestToast());
        assertFalse(MoreActivity.progressDialog.isShowing());
    }

    @Test
    public void downloadGivesUpWhenTheMeterDoesNotAnswer() throws Exception {
        Meter meter = new Meter(Meter.Model.NEW);
        meter.answering = false;
        MoreActivity more = more(connected(meter).get());
        tap(more, R.string.download_data);
        settle();
        assertTrue(MoreActivity.progressDialog.isShowing());
        // the watchdog ticks once a second and gives up after 40 ticks
        Thread.sleep(42000);
        AppRunner.idle();
        assertEquals(more.getString(R.string.readagain), ShadowToast.getTextOfLatestToast());
        assertFalse(MoreActivity.progressDialog.isShowing());
    }

    @Test
    public void clearEmptiesTheMeterStorageOnEachProtocol() throws Exception {
        for (Meter.Model model : new Meter.Model[]{Meter.Model.OLD, Meter.Model.NEW}) {
            Meter meter = new Meter(model);
            meter.records.add(new int[]{200, 500, 90, 140});
            ActivityController<MainActivity> main = connected(meter);
            MoreActivity more = more(main.get());
            tap(more, R.string.clear_storage);
            assertTrue(MoreActivity.progressDialog.isShowing());
            assertEquals(model == Meter.Model.NEW ? "T8\u0004W" : "0R00000000", last(meter));
            assertTrue(meter.records.isEmpty());
            Thread.sleep(1500);
            AppRunner.idle();
            assertFalse(MoreActivity.progressDialog.isShowing());
            main.pause().stop().destroy();
            AppRunner.reset();
        }
    }

    @Test
    public void storageIntervalOpensAtTheSavedOneAndSendsThePickedOne() throws Exception {
        Meter meter = new Meter(Meter.Model.OLD_FOUR_SERVICES);
        ActivityController<MainActivity> main = connected(meter);
        main.get().getSharedPreferences("MeterMate", Context.MODE_PRIVATE).edit()
                .putString("period", "12").putString("appperiod", "3").commit();
        MoreActivity more = more(main.get());
        assertEquals("12s", ((TextView) more.findViewById(R.id.jian_tv)).getText().toString());
        tap(more, R.string.storage_interval);
        IntervalActivity interval = next(more, IntervalActivity.class).get();
        assertEquals("12", IntervalActivity.num);
        pick(IntervalActivity.pickerView, 3);
        assertEquals("15", IntervalActivity.num);
        tap(interval, R.string.yes);
        assertEquals("0S01500000", last(meter));
        assertEquals(15, meter.storageInterval);
        assertEquals("15", main.get().getSharedPreferences("MeterMate", Context.MODE_PRIVATE).getString("period", null));
        assertEquals("15s", ((TextView) more.findViewById(R.id.jian_tv)).getText().toString());
        assertTrue(interval.isFinishing());
    }

    @Test
    public void oldAlarmLimitsAreCheckedThenSentPerChannel() throws Exception {
        Meter meter = new Meter(Meter.Model.OLD);
        ActivityController<MainActivity> main = connected(meter);
        MoreActivity more = more(main.get());
        tap(more, R.string.alarm_limits);
        SettingActivity setting = next(more, SettingActivity.class).get();
        EditText min = (EditText) setting.findViewById(R.id.she_min);
        EditText max = (EditText) setting.findViewById(R.id.she_max);
        String[][] cases = {{"", "30", "Valuecannotbeempty"}, {"-30", "30", "Valuemustnotexceedthemeasuringrange"},
                {"-", "30", "Valuemustnotexceedthemeasuringrange"}, {"40", "30", "minimumcannotmaximum"}};
        for (String[] c : cases) {
            min.setText(c[0]);
            max.setText(c[1]);
            tap(setting, R.string.save);
            int message = setting.getResources().getIdentifier(c[2], "string", setting.getPackageName());
            assertEquals(setting.getString(message), ShadowToast.getTextOfLatestToast());
        }
        min.setText("-5");
        max.setText("35");
        int writes = meter.received.size();
        tap(setting, R.string.save);
        assertEquals(setting.getString(R.string.Setsuccess), ShadowToast.getTextOfLatestToast());
        // she (channel 1) and hum (channel 5) are on by default
        assertEquals("+035-005", meter.channelAlarms.get('1'));
        assertEquals("+100+000", meter.channelAlarms.get('5'));
        assertEquals(writes + 2, meter.received.size());
        assertEquals("-5", setting.getSharedPreferences("MeterMate", Context.MODE_PRIVATE).getString("sheMin", null));

        ((android.widget.CheckBox) setting.findViewById(R.id.hum_btn)).setChecked(false);
        assertEquals("5R00000000", last(meter));
        assertFalse(meter.channelAlarms.containsKey('5'));
    }

    @Test
    public void newAlarmLimitsAreReadBackCheckedAndWritten() throws Exception {
        Meter meter = new Meter(Meter.Model.NEW);
        meter.alarm = new int[]{455, -52, 905, 105};
        ActivityController<MainActivity> main = connected(meter);
        MoreActivity more = more(main.get());
        tap(more, R.string.alarm_limits);
        Setting2Activity setting = next(more, Setting2Activity.class).get();
        AppRunner.idle();
        assertEquals("T2\u0004R", last(meter));
        assertEquals("45", setting.et_setting2_temmax.getText().toString());
        assertEquals("-5", setting.et_setting2_temmin.getText().toString());
        assertEquals("90", setting.et_setting2_hummax.getText().toString());
        assertEquals("10", setting.et_setting2_hummin.getText().toString());
        assertEquals("113.0", setting.tv_setting2_huamax.getText().toString());

        String[][] cases = {{"", "Valuecannotbeempty"}, {"80", "Valuemustnotexceedthemeasuringrange"},
                {"-8", "minimumcannotmaximum"}};
        for (String[] c : cases) {
            setting.et_setting2_temmax.setText(c[0]);
            setting.tv_setting2_save.performClick();
            int message = setting.getResources().getIdentifier(c[1], "string", setting.getPackageName());
            assertEquals(setting.getString(message), ShadowToast.getTextOfLatestToast());
        }
        setting.et_setting2_temmax.setText("50");
        setting.et_setting2_hummin.setText("20");
        setting.tv_setting2_save.performClick();
        assertEquals(setting.getString(R.string.Setsuccess), ShadowToast.getTextOfLatestToast());
        assertArrayEquals(new int[]{500, -50, 900, 200}, meter.alarm);
        assertEquals("50", setting.getSharedPreferences("MeterMate", Context.MODE_PRIVATE).getString("sheMax", null));

        // a lone minus, the start of a negative number, in one box while the other of its row is edited
        EditText[][] rows = {{setting.et_setting2_temmax, setting.et_setting2_hummax}, {setting.et_setting2_hummax, setting.et_setting2_temmax},
                {setting.et_setting2_temmin, setting.et_setting2_hummin}, {setting.et_setting2_hummin, setting.et_setting2_temmin}};
        for (EditText[] row : rows) {
            row[0].setText("-");
            row[1].setText("25");
        }
        assertEquals("77.0", setting.tv_setting2_huamin.getText().toString());
        // tenths of a degree in and out
        assertEquals(770, DewBoolUnit.cToF(250));
    }

    @Test
    public void samplingRateSetsThePollingPeriod() throws Exception {
        Meter meter = new Meter(Meter.Model.NEW);
        ActivityController<MainActivity> main = connected(meter);
        MoreActivity more = more(main.get());
        assertEquals("1s", MoreActivity.rate_tv.getText().toString());
        tap(more, R.string.sampling_rate);
        RateActivity rate = next(more, RateActivity.class).get();
        pick((PickerView) rate.findViewById(R.id.pickerview), 2);
        tap(rate, R.string.yes);
        assertEquals(3, MainActivity.period);
        assertEquals("3s", MoreActivity.rate_tv.getText().toString());
        assertEquals("3", rate.getSharedPreferences("MeterMate", Context.MODE_PRIVATE).getString("appperiod", null));

        int writes = meter.received.size();
        MainActivity.start.performClick();
        Thread.sleep(2000);
        AppRunner.idle();
        MainActivity.start.performClick();
        // one poll after 500 ms, the next only after 3 s
        assertEquals(writes + 1, meter.received.size());
    }

    @Test
    public void parametersAreReadBackPickedAndWritten() throws Exception {
        Meter meter = new Meter(Meter.Model.NEW);
        meter.unit = 1;
        meter.autoShutTime = 15;
        meter.beep = 1;
        meter.recordInterval = 30;
        ActivityController<MainActivity> main = connected(meter);
        MoreActivity more = more(main.get());
        assertEquals(View.GONE, more.findViewById(R.id.rl_more_interval).getVisibility());
        more.findViewById(R.id.rl_more_parameter).performClick();
        ParameterActivity parameter = next(more, ParameterActivity.class).get();
        AppRunner.idle();
        assertEquals("T1\u0004R", last(meter));
        assertEquals("℉", parameter.tv_parameter_unitvalue.getText().toString());
        assertEquals("15 min", parameter.tv_parameter_autoshuttime.getText().toString());
        assertEquals("30s", parameter.tv_parameter_recordinterval.getText().toString());
        assertTrue(((Switch) parameter.findViewById(R.id.switch_parameter_alarm)).isChecked());
        assertTrue(parameter.switch_parameter_autoshut.isChecked());

        int[][] pickers = {{R.id.rl_parameter_unit, R.id.pickerview_unit, R.id.tv_unit_yes, 2},
                {R.id.rl_parameter_autoshuttime, R.id.pickerview_autoshuttime, R.id.tv_autoshuttime_yes, -5},
                {R.id.rl_parameter_recordinterval, R.id.pickerview_recordtime, R.id.tv_recordtime_yes, 10}};
        for (int[] p : pickers) {
            parameter.findViewById(p[0]).performClick();
            Intent intent = shadowOf(parameter).getNextStartedActivityForResult().intent;
            Activity picker = Robolectric.buildActivity(
                    (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
            pick((PickerView) picker.findViewById(p[1]), p[3]);
            picker.findViewById(p[2]).performClick();
            assertTrue(picker.isFinishing());
            shadowOf(parameter).receiveResult(intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        }
        assertEquals("℃/WB", parameter.tv_parameter_unitvalue.getText().toString());
        assertEquals("10 min", parameter.tv_parameter_autoshuttime.getText().toString());
        assertEquals("40 s", parameter.tv_parameter_recordinterval.getText().toString());
        parameter.switch_parameter_alarm.setChecked(false);
        parameter.tv_parameter_save.performClick();
        assertEquals(parameter.getString(R.string.Setsuccess), ShadowToast.getTextOfLatestToast());
        assertEquals(3, meter.unit);
        assertEquals(10, meter.autoShutTime);
        assertEquals(0, meter.beep);
        assertEquals(40, meter.recordInterval);
        assertEquals("40", parameter.getSharedPreferences("MeterMate", Context.MODE_PRIVATE).getString("period", null));
    }

    @Test
    public void menuLeadsToMoreOnlyWhenConnectedAndSwitchesTheProtocolVersion() throws Exception {
        ActivityController<MainActivity> main = AppRunner.start();
        main.get().findViewById(R.id.menu_bar).performClick();
        assertEquals(main.get().getString(R.string.old_version), MenuPopupWindow.new_old.getText().toString());
        ((View) MenuPopupWindow.new_old.getParent().getParent()).findViewById(R.id.setting_menu).performClick();
        assertEquals(main.get().getString(R.string.Pleaseconnectthedevice), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(main.get()).getNextStartedActivity());
        main.pause().stop().destroy();

        Meter meter = new Meter(Meter.Model.OLD_FOUR_SERVICES);
        main = connected(meter);
        assertEquals(1, MainActivity.new_or_old);
        main.get().findViewById(R.id.menu_bar).performClick();
        ((View) MenuPopupWindow.new_old.getParent()).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(confirm);
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.idle();
        assertEquals(2, MainActivity.new_or_old);
        assertEquals(";000000000", last(meter));
        assertFalse(MainActivity.connect);
        assertTrue(main.get().isFinishing());
        next(main.get(), MainActivity.class);
    }
}
