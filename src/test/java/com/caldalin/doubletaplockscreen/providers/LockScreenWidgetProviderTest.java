/*
 * Checks the lock-screen widget inside a simulated widget host. An update is expected to paint the
 * stored background colour on the widget root. Two taps inside one tap window lock the screen when
 * the app is device admin. Without admin, the same taps start DeviceAdminActivity instead. Single
 * taps in separate windows must neither lock nor start anything.
 */
package com.caldalin.doubletaplockscreen.providers;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.caldalin.doubletaplockscreen.R;
import com.caldalin.doubletaplockscreen.ui.activities.DeviceAdminActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;

import static android.os.Looper.getMainLooper;
import static com.caldalin.doubletaplockscreen.Fixtures.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LockScreenWidgetProviderTest {
    private View widget;

    @Before
    public void setUp() throws Exception {
        // Fresh prefs come first, so the widget created next is painted from this stored colour.
        freshPrefs().setWidgetBackgroundColor(Color.argb(64, 0x21, 0x96, 0xF3));
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app()));
        widget = widgets.getViewFor(widgets.createWidget(LockScreenWidgetProvider.class, R.layout.widget_lock_screen));
    }

    /** Taps the widget that many times, then lets its 500 ms window close. */
    private void tap(int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            widget.findViewById(R.id.image).performClick();
            shadowOf(getMainLooper()).idle();
        }
        // Sleeping 1000 ms outlasts the 500 ms window, so the next call to tap begins a new count.
        Thread.sleep(1000);
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void updatePaintsTheColourAndADoubleTapLocks() throws Exception {
        assertEquals(Color.argb(64, 0x21, 0x96, 0xF3), ((ColorDrawable) widget.findViewById(R.id.ll_root).getBackground()).getColor());
        shadowOf(policy()).setActiveAdmin(admin());

        tap(2);

        assertTrue(locked());
    }

    @Test
    public void singleTapsDoNothingAndEachWindowStartsOver() throws Exception {
        // Each call ends with the sleep, so these two single taps never pair into a double tap.
        tap(1);
        tap(1);
        assertFalse(locked());
        assertNull(shadowOf(app()).getNextStartedActivity());

        tap(2);
        Intent askAdmin = shadowOf(app()).getNextStartedActivity();
        assertComponent(DeviceAdminActivity.class, askAdmin);
        // The widget starts the activity from outside any activity, and Android requires
        // FLAG_ACTIVITY_NEW_TASK for such a start.
        assertNotEquals(0, askAdmin.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        assertFalse(locked());
    }
}
