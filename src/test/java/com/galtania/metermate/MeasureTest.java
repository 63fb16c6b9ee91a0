package com.galtania.metermate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;

import com.galtania.childfragment.MeasureChildBoolFragment;
import com.galtania.childfragment.MeasureChildHumFragment;
import com.galtania.childfragment.MeasureChildTabulationFragment;
import com.galtania.childfragment.MeasureChildTemFragment;
import com.galtania.utils.SampleGattAttributes;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Meter;
import standin.MeterGatt;

/** Jobs 2, 3, 4 and 17: connecting to a meter, live measuring, reset and leaving. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MeterGatt.class)
public class MeasureTest {

    private static String text(byte[] command) {
        return new String(command, StandardCharsets.US_ASCII);
    }

    /** Starts the app, connects to a meter of the model and starts measuring. */
    static ActivityController<MainActivity> measuring(Meter meter) throws InterruptedException {
        ActivityController<MainActivity> main = AppRunner.start();
        AppRunner.connect(main, meter);
        MainActivity.start.performClick();
        Thread.sleep(800);
        AppRunner.idle();
        return main;
    }

    @Test
    public void connectsAndMeasuresOnEachKindOfMeter() throws Exception {
        String[][] expected = {
                {"OLD_FOUR_SERVICES", "0", SampleGattAttributes.HEART_RATE_MEASUREMENT2, SampleGattAttributes.HEART_RATE_MEASUREMENT, "16.5℃", "19.1℃"},
                {"OLD", "0", SampleGattAttributes.HEART_RATE_MEASUREMENT4, SampleGattAttributes.HEART_RATE_MEASUREMENT3, "16.5℃", "19.1℃"},
                // the new meter sends no dew point or wet bulb: the app interpolates them from its tables
                {"NEW", "1", SampleGattAttributes.HEART_RATE_MEASUREMENT6, SampleGattAttributes.HEART_RATE_MEASUREMENT5, "15.8℃", "18.5℃"}};
        for (String[] kind : expected) {
            Meter meter = new Meter(Meter.Model.valueOf(kind[0]));
            meter.temperature = 231;
            meter.humidity = 655;
            meter.dewPoint = 165;
            meter.wetBulb = 191;
            ActivityController<MainActivity> main = measuring(meter);
            assertTrue(kind[0], MainActivity.connect);
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertEquals(kind[0], Integer.parseInt(kind[1]), MainActivity.isNewAgreement);
            assertEquals(kind[2], MainActivity.mWriteChatacteristic.getUuid().toString());
            assertEquals(kind[3], MainActivity.mNotifyCharacteristic.getUuid().toString());
            String first = text(meter.received.get(0));
            assertEquals(kind[0], meter.model == Meter.Model.NEW ? "T5\u0004R" : "::::::::::", first);
            assertEquals(MainActivity.start.getContext().getString(R.string.Stop), MainActivity.start.getText().toString());
            assertEquals("23.1℃/73.6℉", MeasureFragment.now_tem.getText().toString());
            assertEquals("65.5%", MeasureFragment.now_hum.getText().toString());
            assertEquals(kind[4], MeasureFragment.now_dew.getText().toString());
            assertEquals(kind[5], MeasureFragment.now_shi.getText().toString());
            assertEquals(1, MeasureChildTabulationFragment.adapter.getCount());
            assertEquals("65.5%", MeasureFragment.arrayList.get(0).get("HUM"));
            assertEquals(1, MeasureChildTemFragment.seriestem.getItemCount());
            assertEquals(65.5, MeasureChildHumFragment.serieshum.getMaxY(), 1e-9);
            assertEquals(1, SaveFileActivity.meterDates.size());
            main.pause().stop().destroy();
        }
    }

    @Test
    public void stopEndsPollingAndResetClearsEverything() throws Exception {
        Meter meter = new Meter(Meter.Model.OLD);
        measuring(meter);
        MainActivity.start.performClick();
        assertEquals(MainActivity.start.getContext().getString(R.string.Start), MainActivity.start.getText().toString());
        int polls = meter.received.size();
        Thread.sleep(1300);
        AppRunner.idle();
        assertEquals(polls, meter.received.size());

        MainActivity main = (MainActivity) MainActivity.start.getContext();
        main.findViewById(R.id.resu).performClick();
        assertEquals("——/——", MeasureFragment.now_tem.getText().toString());
        assertEquals("——", MeasureFragment.now_hum.getText().toString());
        assertEquals(0, MeasureChildTabulationFragment.adapter.getCount());
        assertEquals(0, MeasureChildTemFragment.seriestem.getItemCount());
        assertEquals(0, MeasureChildTemFragment.counter);
        assertTrue(SaveFileActivity.meterDates.isEmpty());
    }

    @Test
    public void lostLinkShowsToastAndResetsStart() throws Exception {
        Meter meter = new Meter(Meter.Model.NEW);
        measuring(meter);
        assertNotNull(MeasureFragment.timer);
        meter.dropLink();
        AppRunner.idle();
        assertFalse(MainActivity.connect);
        assertEquals(MainActivity.start.getContext().getString(R.string.bluetoothdisconnect), ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.start.getContext().getString(R.string.Start), MainActivity.start.getText().toString());
        assertEquals(null, MeasureFragment.timer);
    }

    @Test
    public void chartPagesRebuildTheirViewOnTheSameFragment() throws Exception {
        ActivityController<MainActivity> main = AppRunner.start();
        Fragment measure = main.get().getSupportFragmentManager().getFragments().get(0);
        FragmentManager pages = measure.getChildFragmentManager();
        for (Fragment page : pages.getFragments()) {
            if (!(page instanceof MeasureChildTabulationFragment)) {
                pages.beginTransaction().detach(page).commitNow();
                pages.beginTransaction().attach(page).commitNow();
            }
        }
        assertNotNull(MeasureChildBoolFragment.mChartView.getParent());
    }

    private static void back(MainActivity main) {
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void backTwiceLeavesAndStopsTheMeterOnceOnlyHints() throws Exception {
        Meter meter = new Meter(Meter.Model.OLD_FOUR_SERVICES);
        ActivityController<MainActivity> controller = AppRunner.start();
        AppRunner.connect(controller, meter);
        MainActivity main = controller.get();
        back(main);
        assertFalse(main.isFinishing());
        assertEquals(main.getString(R.string.Doubleclickexitprogram), ShadowToast.getTextOfLatestToast());
        back(main);
        assertTrue(main.isFinishing());
        assertArrayEquals(";000000000".getBytes(StandardCharsets.US_ASCII), meter.received.get(meter.received.size() - 1));
    }
}
