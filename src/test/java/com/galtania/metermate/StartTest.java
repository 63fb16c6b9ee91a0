/*
 * Starts MainActivity through AppRunner and checks, in one test, that it opens on the measuring
 * page, that clicking each bottom menu entry moves the pager and changes the bar title and tab
 * text colours, and which permission it asks for first.
 */
package com.galtania.metermate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void opensOnMeasureAndTabsSwitchPageTitleAndHighlight() {
        ActivityController<MainActivity> controller = AppRunner.start();
        MainActivity main = controller.get();
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        TextView title = (TextView) main.findViewById(R.id.bar_title);
        TextView measureTab = (TextView) main.findViewById(R.id.tv_menu_1);
        TextView documentTab = (TextView) main.findViewById(R.id.tv_menu_2);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(main.getString(R.string.Start), MainActivity.start.getText().toString());
        // The Start button and now_tem are read through static fields, so the measuring fragment's
        // views must exist and be on screen by the time AppRunner.start returns.
        assertTrue(MeasureFragment.now_tem.isShown());
        assertEquals(main.getResources().getColor(R.color.green), measureTab.getCurrentTextColor());

        main.findViewById(R.id.ll_menu_2).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(main.getString(R.string.document), title.getText().toString());
        assertEquals(main.getResources().getColor(R.color.selector_radio_txt), documentTab.getCurrentTextColor());
        assertEquals(main.getResources().getColor(R.color.white), measureTab.getCurrentTextColor());

        // Returning to page 0 proves the title is set again on each switch: it must now read the
        // measure title, not the document title left by the previous click.
        main.findViewById(R.id.ll_menu_1).performClick();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(main.getString(R.string.measure), title.getText().toString());

        // Only the first entry of the last permission request is checked; any other permissions in
        // that request are not asserted.
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, asked[0]);
    }
}
