/*
 * Tests SettingsActivity against stored preferences and a running DoubleTapService. Each option
 * row is tapped, then checked three ways: the stored flag, the switch state, and the effect
 * outside the screen. That effect may be the service's overlays after a new start command, a boot
 * broadcast, or an overlay-permission request. Other tests cover the status-bar strip's position
 * list and width bar, which re-lay the live strip window, the lock shortcut, and the widget colour
 * picker. The settings field holds the activity opened last, which tap and checked read.
 */
package com.caldalin.doubletaplockscreen.ui.activities;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.caldalin.doubletaplockscreen.R;
import com.caldalin.doubletaplockscreen.helpers.SharedPrefs;
import com.caldalin.doubletaplockscreen.providers.LockScreenWidgetProvider;
import com.caldalin.doubletaplockscreen.services.DoubleTapService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import static android.os.Looper.getMainLooper;
import static com.caldalin.doubletaplockscreen.Fixtures.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private SharedPrefs prefs;
    private SettingsActivity settings;

    @Before
    public void setUp() throws Exception {
        prefs = freshPrefs();
    }

    private SettingsActivity open(boolean serviceEnabled) {
        prefs.setEnableService(serviceEnabled);
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        return settings;
    }

    private void tap(int id) {
        click(settings.findViewById(id));
    }

    private boolean checked(int id) {
        return ((SwitchCompat) settings.findViewById(id)).isChecked();
    }

    private static View strip() {
        return overlay(WindowManager.LayoutParams.TYPE_SYSTEM_ERROR);
    }

    /**
     * Clearing first means a null result shows the boot broadcast started nothing; idling lets the
     * boot receiver run.
     */
    private static boolean bootStartsTheService() {
        shadowOf(app()).clearStartedServices();
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(getMainLooper()).idle();
        return shadowOf(app()).getNextStartedService() != null;
    }

    @Test
    public void runAtStartupFlipsAndBootStartsTheServiceOnlyWhenEnabledAndSet() {
        open(true);
        tap(R.id.ll_run_startup);
        assertTrue(prefs.isRunStartup());
        assertTrue(checked(R.id.sw_run_startup));
        assertTrue(bootStartsTheService());

        tap(R.id.ll_run_startup);
        assertFalse(checked(R.id.sw_run_startup));
        assertFalse(bootStartsTheService());

        // Run-at-startup alone is not enough: with the service disabled, a boot must start
        // nothing.
        prefs.setRunStartup(true);
        prefs.setEnableService(false);
        assertFalse(bootStartsTheService());
    }

    @Test
    public void serviceOptionsAskToEnableTheServiceFirst() {
        open(false);
        tap(R.id.ll_double_tap_hs);
        AlertDialog dialog = (AlertDialog) latestDialog();
        assertTrue(dialog.isShowing());
        // The flag is still at its default, which is on: a fresh open shows this switch checked.
        // The tap only raised the dialog asking to enable the service.
        assertTrue(prefs.isDoubleTapHs());

        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(settings.isFinishing());
    }

    @Test
    public void doubleTapOnTheHomeScreenAddsAndRemovesTheServiceOverlay() {
        ServiceController<DoubleTapService> service = startService();
        open(true);
        assertTrue(checked(R.id.sw_double_tap_hs));
        View homeOverlay = overlay(WindowManager.LayoutParams.TYPE_TOAST);
        // The home overlay window is 1 by 1 pixel.
        assertEquals(1, homeOverlay.getLayoutParams().width);
        assertEquals(1, homeOverlay.getLayoutParams().height);

        tap(R.id.ll_double_tap_hs);
        assertFalse(prefs.isDoubleTapHs());
        assertFalse(checked(R.id.sw_double_tap_hs));
        // Turning the option off only sends a new start command. The overlay goes away once the
        // service handles it, which startCommand with start id 2 simulates.
        assertNotNull(shadowOf(app()).getNextStartedService());
        service.startCommand(0, 2);
        assertNull(overlay(WindowManager.LayoutParams.TYPE_TOAST));
    }

    @Test
    public void statusBarStripAsksForOverlayPermissionThenTurnsOn() {
        // Without overlay permission the strip cannot turn on. The dialog's positive button opens
        // the system overlay screen for this package, and the flag stays off meanwhile.
        ShadowSettings.setCanDrawOverlays(false);
        open(true);
        tap(R.id.ll_status_bar);
        click(((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        IntentForResult ask = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.intent.getAction());
        assertEquals(Uri.parse("package:" + settings.getPackageName()), ask.intent.getData());
        assertFalse(prefs.isStatusBar());

        // On return, the activity reads the granted permission again, turns the strip on and
        // starts the service.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(settings).receiveResult(ask.intent, Activity.RESULT_OK, null);
        assertTrue(prefs.isStatusBar());
        assertTrue(checked(R.id.sw_status_bar));
        assertComponent(DoubleTapService.class, shadowOf(app()).getNextStartedService());
    }

    @Test
    public void statusBarStripTogglesItsSettingsBoxAndTheServiceStrip() {
        ShadowSettings.setCanDrawOverlays(true);
        prefs.setDoubleTapHs(false);
        ServiceController<DoubleTapService> service = startService();
        open(true);
        View box = settings.findViewById(R.id.ll_box_status_bar_settings);
        // The strip's settings box is hidden while the strip is off, and becomes visible once it
        // turns on.
        assertEquals(View.GONE, box.getVisibility());

        tap(R.id.ll_status_bar);
        assertTrue(prefs.isStatusBar());
        assertEquals(View.VISIBLE, box.getVisibility());
        // Each re-check uses a new, higher start id, as the system would for a fresh start
        // request.
        service.startCommand(0, 2);
        assertNotNull(strip());

        tap(R.id.ll_status_bar);
        assertFalse(prefs.isStatusBar());
        assertEquals(View.GONE, box.getVisibility());
        service.startCommand(0, 3);
        assertNull(strip());
    }

    @Test
    public void positionAndWidthAreStoredAndReLayTheRunningStrip() {
        ShadowSettings.setCanDrawOverlays(true);
        prefs.setStatusBar(true);
        startService();
        open(true);
        int screenWidth = app().getResources().getDisplayMetrics().widthPixels;
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) strip().getLayoutParams();
        // The default strip is half the screen wide at the top right; label 2 of list_position
        // names that position.
        assertEquals(screenWidth / 2, params.width);
        assertEquals(Gravity.RIGHT | Gravity.TOP, params.gravity);
        String[] labels = settings.getResources().getStringArray(R.array.list_position);
        assertEquals(labels[2], ((TextView) settings.findViewById(R.id.tv_status_bar_position)).getText().toString());

        tap(R.id.ll_status_bar_position);
        ListView list = ((AlertDialog) latestDialog()).getListView();
        // Four choices: the first three place a half-width strip left, centre or right, and the
        // fourth is tried at the end.
        assertEquals(4, list.getCount());
        assertEquals(2, list.getCheckedItemPosition());
        int[] gravities = {Gravity.LEFT, Gravity.CENTER_HORIZONTAL, Gravity.RIGHT};
        for (int position = 0; position < 3; position++) {
            list.performItemClick(null, position, position);
            shadowOf(getMainLooper()).idle();
            assertEquals(position, prefs.getStatusBarOverlayPosition());
            assertEquals(labels[position], ((TextView) settings.findViewById(R.id.tv_status_bar_position)).getText().toString());
            // params was read once before any change, so the service is expected to update the
            // strip's own params object in place.
            assertEquals(gravities[position] | Gravity.TOP, params.gravity);
            assertEquals(screenWidth / 2, params.width);
        }

        SeekBar width = (SeekBar) settings.findViewById(R.id.sb_status_bar_width);
        // Width is stored in tenths of the screen. Progress 3 gives (int) (screenWidth * 0.3f);
        // for a 720 px screen that is 216.
        width.setProgress(3);
        assertEquals(3, prefs.getStatusBarOverlayWidth());
        assertEquals((int) (screenWidth * 0.3f), params.width);
        // Progress 0 is raised to 1 and stored as 1, so the narrowest strip is one tenth of the
        // screen.
        width.setProgress(0);
        assertEquals(1, width.getProgress());
        assertEquals(1, prefs.getStatusBarOverlayWidth());
        assertEquals((int) (screenWidth * 0.1f), params.width);

        list.performItemClick(null, 3, 3);
        // The fourth position ignores the stored width and spans the whole screen.
        assertEquals(screenWidth, params.width);
    }

    @Test
    public void createShortcutBroadcastsAShortcutThatLocksTheScreen() {
        open(true);
        tap(R.id.ll_create_shortcut);
        // The launcher's INSTALL_SHORTCUT broadcast carries the intent the shortcut will open.
        Intent install = shadowOf(app()).getBroadcastIntents().get(0);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", install.getAction());
        Intent shortcut = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertComponent(TurnOffScreenActivity.class, shortcut);
        assertEquals(settings.getString(R.string.mess_shortcut_created), ShadowToast.getTextOfLatestToast());

        // Without admin, the shortcut's activity finishes at once and asks for admin in a new
        // task. With admin, it locks and finishes.
        Activity noAdmin = Robolectric.buildActivity(TurnOffScreenActivity.class, shortcut).create().get();
        assertTrue(noAdmin.isFinishing());
        Intent askAdmin = shadowOf(app()).getNextStartedActivity();
        assertComponent(DeviceAdminActivity.class, askAdmin);
        assertNotEquals(0, askAdmin.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);

        shadowOf(policy()).setActiveAdmin(admin());
        Activity locks = Robolectric.buildActivity(TurnOffScreenActivity.class, shortcut).create().get();
        assertTrue(locks.isFinishing());
        assertTrue(locked());
    }

    @Test
    public void widgetColourIsPickedStoredAndPaintedOnThePlacedWidget() {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app()));
        int widgetId = widgets.createWidget(LockScreenWidgetProvider.class, R.layout.widget_lock_screen);
        // Alpha 128 of 255 shows as 50% on the opacity bar (128 / 255 ≈ 0.502).
        prefs.setWidgetBackgroundColor(Color.argb(128, 0xF4, 0x43, 0x36));
        open(true);

        tap(R.id.ll_transparent_settings);
        AlertDialog picker = (AlertDialog) latestDialog();
        assertEquals(50, ((SeekBar) picker.findViewById(R.id.sb_opacity)).getProgress());
        assertEquals("50%", ((TextView) picker.findViewById(R.id.tv_opacity_value)).getText().toString());
        GridView grid = (GridView) picker.findViewById(R.id.gv_color_picker);
        assertEquals(settings.getResources().getStringArray(R.array.list_color).length, grid.getChildCount());
        // Only the stored colour's cell shows a mark: here that is cell 2, not cell 0.
        assertNull(mark(grid, 0));
        assertNotNull(mark(grid, 2));

        // Choosing cell 0 and setting the opacity to 20 moves the mark, but cancel must leave the
        // stored colour unchanged.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        ((SeekBar) picker.findViewById(R.id.sb_opacity)).setProgress(20);
        shadowOf(getMainLooper()).idle();
        assertNotNull(mark(grid, 0));
        assertNull(mark(grid, 2));
        click(picker.findViewById(R.id.bt_cancel));
        assertFalse(picker.isShowing());
        assertEquals(Color.argb(128, 0xF4, 0x43, 0x36), prefs.getWidgetBackgroundColor());

        tap(R.id.ll_transparent_settings);
        picker = (AlertDialog) latestDialog();
        grid = (GridView) picker.findViewById(R.id.gv_color_picker);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        click(picker.findViewById(R.id.bt_ok));
        assertFalse(picker.isShowing());
        // The second picker opens at the stored 50% opacity, and only the colour changes to cell
        // 0, so alpha 128 is kept on black.
        int black = Color.argb(128, 0, 0, 0);
        assertEquals(black, prefs.getWidgetBackgroundColor());
        // OK broadcasts a widget update naming each placed widget id. Idling runs the provider,
        // which repaints the widget root.
        Intent update = shadowOf(app()).getBroadcastIntents().get(0);
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, update.getAction());
        assertArrayEquals(new int[] {widgetId}, update.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS));
        shadowOf(getMainLooper()).idle();
        assertEquals(black, ((ColorDrawable) widgets.getViewFor(widgetId).findViewById(R.id.ll_root).getBackground()).getColor());
    }

    /**
     * A cell's iv_view holds a drawable only while that cell is the chosen colour.
     */
    private static Object mark(GridView grid, int cell) {
        return ((ImageView) grid.getChildAt(cell).findViewById(R.id.iv_view)).getDrawable();
    }
}
