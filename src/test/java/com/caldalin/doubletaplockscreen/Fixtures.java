package com.caldalin.doubletaplockscreen;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.view.View;
import android.view.WindowManager;

import com.caldalin.doubletaplockscreen.helpers.SharedPrefs;
import com.caldalin.doubletaplockscreen.receivers.AdministratorReceiver;
import com.caldalin.doubletaplockscreen.services.DoubleTapService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** What the tests share: a clean start, the grants a user gives, and a user's click. */
public final class Fixtures {

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** SharedPrefs keeps its first Context for good: each test starts on its own. */
    public static SharedPrefs freshPrefs() throws Exception {
        Field instance = SharedPrefs.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        return SharedPrefs.getInstance(app());
    }

    public static void usageAccess(boolean granted) {
        shadowOf((AppOpsManager) app().getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app().getPackageName(),
                granted ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_IGNORED);
    }

    public static ComponentName admin() {
        return new ComponentName(app(), AdministratorReceiver.class);
    }

    public static DevicePolicyManager policy() {
        return (DevicePolicyManager) app().getSystemService(Context.DEVICE_POLICY_SERVICE);
    }

    /** A click, then the main looper runs, as ButterKnife re-enables clicks there. */
    public static void click(View view) {
        view.performClick();
        shadowOf(getMainLooper()).idle();
    }

    public static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    public static void assertComponent(Class<?> expected, Intent intent) {
        assertEquals(expected.getName(), intent.getComponent().getClassName());
    }

    /** The service as the system runs it on a start request. */
    public static ServiceController<DoubleTapService> startService() {
        return Robolectric.buildService(DoubleTapService.class).create().startCommand(0, 1);
    }

    /** The window of that type that the service added, or null. */
    public static View overlay(int type) {
        ShadowWindowManagerImpl windows = Shadow.extract(app().getSystemService(Context.WINDOW_SERVICE));
        for (View window : windows.getViews()) {
            if (((WindowManager.LayoutParams) window.getLayoutParams()).type == type) return window;
        }
        return null;
    }

    public static boolean locked() {
        return ((KeyguardManager) app().getSystemService(Context.KEYGUARD_SERVICE)).isDeviceLocked();
    }
}
