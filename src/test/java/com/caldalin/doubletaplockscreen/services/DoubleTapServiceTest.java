/*
 * Runs DoubleTapService under Robolectric, finds the windows it adds by window type, and feeds
 * them touch events. Each test then checks whether the device locked, whether the notification
 * panel was asked to expand, or whether the service came back. The TYPE_TOAST window is the
 * home-screen overlay. It is expected to lock on a double touch when usage access is granted and
 * the registered home app is the package used last. The TYPE_SYSTEM_ERROR window is the status-bar
 * strip, which locks on a double tap and expands notifications on a downward fling.
 */
package com.caldalin.doubletaplockscreen.services;

import android.app.StatusBarManager;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.caldalin.doubletaplockscreen.helpers.SharedPrefs;
import com.caldalin.doubletaplockscreen.receivers.ActionReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowStatusBarManager;
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder;

import static android.os.Looper.getMainLooper;
import static com.caldalin.doubletaplockscreen.Fixtures.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DoubleTapServiceTest.RecordingStatusBar.class)
public class DoubleTapServiceTest {
    /**
     * setUp makes the package manager resolve the home intent to this package, so usage records
     * for it stand for the launcher being on top.
     */
    private static final String LAUNCHER = "com.example.launcher";

    /** Counts the requests to expand the notification panel. */
    @Implements(StatusBarManager.class)
    public static class RecordingStatusBar extends ShadowStatusBarManager {
        /**
         * Static because the shadow instance and the test must see the same count; setUp resets
         * it, since static state outlives each test.
         */
        static int expanded;

        @Implementation
        protected void expandNotificationsPanel() {
            expanded++;
        }
    }

    private SharedPrefs prefs;

    @Before
    public void setUp() throws Exception {
        prefs = freshPrefs();
        prefs.setEnableService(true);
        RecordingStatusBar.expanded = 0;
        ResolveInfo home = new ResolveInfo();
        home.activityInfo = new ActivityInfo();
        home.activityInfo.packageName = LAUNCHER;
        Intent homeIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        // A ResolveInfo registered for MAIN with the HOME category makes LAUNCHER the answer to a
        // home-app query.
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(homeIntent, home);
    }

    /** Usage stats that show the package last used that many ms ago. */
    private static void used(String packageName, long ago) {
        // The record's last use is ago ms before now, and its first timestamp is one second
        // earlier. For ago 1000, last use is 1000 ms ago and the first timestamp is 2000 ms ago.
        long last = System.currentTimeMillis() - ago;
        shadowOf((UsageStatsManager) app().getSystemService(Context.USAGE_STATS_SERVICE)).addUsageStats(
                UsageStatsManager.INTERVAL_DAILY, UsageStatsBuilder.newBuilder().setPackageName(packageName)
                        .setFirstTimeStamp(last - 1000).setLastTimeStamp(last).setLastTimeUsed(last).build());
    }

    private static void touch(View view, int action, long downTime, long time, float y) {
        // x is fixed at 10 and meta state at 0. Only y changes: the strip tests keep y at 5 for
        // taps and move it to 300 for a fling.
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, time, action, 10, y, 0));
    }

    private static void doubleTouch(View overlay) {
        long now = SystemClock.uptimeMillis();
        // Both events carry the same time, so they fall inside any tap interval. ACTION_OUTSIDE is
        // the action a window gets for touches outside its own bounds.
        touch(overlay, MotionEvent.ACTION_OUTSIDE, now, now, 0);
        touch(overlay, MotionEvent.ACTION_OUTSIDE, now, now, 0);
    }

    @Test
    public void homeScreenDoubleTouchLocksWhenTheLauncherIsOnTop() {
        shadowOf(policy()).setActiveAdmin(admin());
        usageAccess(true);
        used("com.example.other", 2000);
        // other was used 2000 ms ago and the launcher 1000 ms ago, so the launcher is the package
        // used last.
        used(LAUNCHER, 1000);
        startService();

        doubleTouch(overlay(WindowManager.LayoutParams.TYPE_TOAST));

        assertTrue(locked());
    }

    @Test
    public void homeScreenTouchesLockNothingApartOrAwayFromTheLauncher() throws Exception {
        shadowOf(policy()).setActiveAdmin(admin());
        usageAccess(true);
        used(LAUNCHER, 1000);
        startService();
        View overlay = overlay(WindowManager.LayoutParams.TYPE_TOAST);

        long now = SystemClock.uptimeMillis();
        touch(overlay, MotionEvent.ACTION_OUTSIDE, now, now, 0);
        // A 300 ms pause between the two touches is expected to be too long for a double touch, so
        // this pair must not lock.
        Thread.sleep(300);
        touch(overlay, MotionEvent.ACTION_OUTSIDE, now, now, 0);
        assertFalse(locked());

        // The second pause keeps the next touches from pairing with the one before.
        Thread.sleep(300);
        // Without usage access the service cannot see which package is on top, so even a quick
        // double touch must not lock.
        usageAccess(false);
        doubleTouch(overlay);
        assertFalse(locked());

        usageAccess(true);
        // A package used 0 ms ago is newer than the launcher's 1000 ms, so the launcher no longer
        // counts as on top.
        used("com.example.other", 0);
        doubleTouch(overlay);
        assertFalse(locked());
    }

    @Test
    public void statusBarStripLocksOnDoubleTapAndExpandsOnFling() {
        shadowOf(policy()).setActiveAdmin(admin());
        // The strip needs overlay permission. The home option is turned off so that only the strip
        // reacts to touches.
        ShadowSettings.setCanDrawOverlays(true);
        prefs.setDoubleTapHs(false);
        prefs.setStatusBar(true);
        startService();
        View strip = overlay(WindowManager.LayoutParams.TYPE_SYSTEM_ERROR);

        long t = SystemClock.uptimeMillis();
        // Down at y 5, then moves to y 300 within 30 ms: a downward fling. It must expand the
        // panel once, not lock, and leave the same strip window in place.
        touch(strip, MotionEvent.ACTION_DOWN, t, t, 5);
        touch(strip, MotionEvent.ACTION_MOVE, t, t + 10, 100);
        touch(strip, MotionEvent.ACTION_MOVE, t, t + 20, 200);
        touch(strip, MotionEvent.ACTION_UP, t, t + 30, 300);
        assertEquals(1, RecordingStatusBar.expanded);
        assertFalse(locked());
        assertSame(strip, overlay(WindowManager.LayoutParams.TYPE_SYSTEM_ERROR));

        // One second later, two short taps 150 ms apart at y 5 form a double tap and lock the
        // device.
        t += 1000;
        touch(strip, MotionEvent.ACTION_DOWN, t, t, 5);
        touch(strip, MotionEvent.ACTION_UP, t, t + 50, 5);
        touch(strip, MotionEvent.ACTION_DOWN, t + 150, t + 150, 5);
        touch(strip, MotionEvent.ACTION_UP, t + 150, t + 200, 5);
        assertTrue(locked());
    }

    @Test
    public void serviceRunsInTheForegroundAndComesBackUntilStopped() {
        ShadowSettings.setCanDrawOverlays(true);
        prefs.setStatusBar(true);
        ServiceController<DoubleTapService> service = startService();
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
        assertEquals(999, shadowOf(service.get()).getLastForegroundNotificationId());

        // Destroying the service without a stop request must remove both overlays and broadcast a
        // restart. Running the looper lets that broadcast start the service again.
        service.destroy();
        assertNull(overlay(WindowManager.LayoutParams.TYPE_TOAST));
        assertNull(overlay(WindowManager.LayoutParams.TYPE_SYSTEM_ERROR));
        assertEquals(ActionReceiver.ACTION_RESTART_SERVICE, shadowOf(app()).getBroadcastIntents().get(0).getAction());
        shadowOf(getMainLooper()).idle();
        assertComponent(DoubleTapService.class, shadowOf(app()).getNextStartedService());

        service = startService();
        // Drops the restart broadcast from the first destroy, so the final count covers only this
        // second run.
        shadowOf(app()).clearBroadcastIntents();
        // The stop broadcast must clear the enabled flag and stop the service.
        app().sendBroadcast(new Intent(ActionReceiver.ACTION_STOP_SERVICE));
        shadowOf(getMainLooper()).idle();
        assertFalse(prefs.isEnableService());
        assertComponent(DoubleTapService.class, shadowOf(app()).getNextStoppedService());
        service.destroy();
        // The one broadcast left is the stop request sent above, so a destroy that follows a stop
        // sends no restart.
        assertEquals(1, shadowOf(app()).getBroadcastIntents().size());
    }
}
