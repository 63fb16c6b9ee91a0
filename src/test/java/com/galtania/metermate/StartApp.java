package com.galtania.metermate;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.Meter;
import standin.MeterGatt;

/**
 * Starts the app (not a test; run it with  mvn -B test -Dtest=StartApp): Myapplication and
 * MainActivity with the real BluetoothLEService, the meter stand-in in range. It connects, measures
 * for a few seconds and writes the screen to target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = MeterGatt.class)
public class StartApp {

    /**
     * Native graphics mode gives draw() real pixels; legacy mode leaves the bitmap blank.
     */
    @Test
    public void start() throws Exception {
        ActivityController<MainActivity> controller = AppRunner.start();
        Meter meter = new Meter(Meter.Model.NEW);
        AppRunner.connect(controller, meter);
        MainActivity.start.performClick();
        // Readings change every step: temperature 231, 243, 255, 267 and humidity 480, 505, 530,
        // 555.
        for (int second = 0; second < 4; second++) {
            meter.temperature = 231 + 12 * second;
            meter.humidity = 480 + 25 * second;
            Thread.sleep(1000);
            AppRunner.idle();
        }
        View root = controller.get().getWindow().getDecorView();
        // createBitmap rejects a zero width or height, so the window must already be laid out.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The screenshot.file property overrides the path; its folder must exist or
        // FileOutputStream throws.
        File out = new File(System.getProperty("screenshot.file", "target/screenshot.png"));
        try (OutputStream os = new FileOutputStream(out)) {
            // PNG ignores the quality value of 100.
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, os));
        }
        System.out.println("Screenshot written to " + out.getAbsolutePath());
    }
}
