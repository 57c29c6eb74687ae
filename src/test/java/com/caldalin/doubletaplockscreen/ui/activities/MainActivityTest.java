/*
 * Tests MainActivity and the permission chain it starts, with fresh SharedPrefs for each test. The
 * main screen shows the service state twice: as a status text and as a circle drawable. Tapping
 * the circle toggles the service when usage access is granted. Otherwise it starts
 * RequestPermissionActivity for result with ENABLE_SERVICE. That flow asks for device admin
 * through DeviceAdminActivity first, then for usage access in system settings. It finishes early
 * when a dialog is declined, or at once when both are already granted. Further tests cover the
 * store links, uninstall and the settings screen's up arrow.
 */
package com.caldalin.doubletaplockscreen.ui.activities;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.caldalin.doubletaplockscreen.R;
import com.caldalin.doubletaplockscreen.helpers.SharedPrefs;
import com.caldalin.doubletaplockscreen.services.DoubleTapService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import static com.caldalin.doubletaplockscreen.Fixtures.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private SharedPrefs prefs;

    @Before
    public void setUp() throws Exception {
        prefs = freshPrefs();
    }

    private MainActivity launch(boolean enabled) {
        // A plain first launch starts the permission flow (see the first test). Clearing this flag
        // makes these launches skip it, so any flow they see comes from a click.
        prefs.setFirstIntro(false);
        prefs.setEnableService(enabled);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void assertShows(MainActivity activity, int text, int circle) {
        assertEquals(activity.getString(text), ((TextView) activity.findViewById(R.id.tv_service_status)).getText());
        // The circle is told apart by the drawable resource it was created from, since both states
        // use the same view.
        assertEquals(circle, shadowOf(activity.findViewById(R.id.vi_service_status).getBackground()).getCreatedFromResId());
    }

    @Test
    public void firstLaunchShowsDisabledAndStartsThePermissionFlowOnce() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();

        assertShows(activity, R.string.state_disable, R.drawable.button_circle_disable);
        IntentForResult flow = shadowOf(activity).getNextStartedActivityForResult();
        assertComponent(RequestPermissionActivity.class, flow.intent);
        assertEquals(RequestPermissionActivity.ENABLE_SERVICE, flow.requestCode);

        // A pause and resume must not start the permission flow a second time.
        controller.pause().resume();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void launchWithTheServiceEnabledShowsItAndStartsIt() {
        MainActivity activity = launch(true);

        assertShows(activity, R.string.state_enable, R.drawable.button_circle_enable);
        // An enabled flag read at launch is enough to start the service; no click is needed.
        assertComponent(DoubleTapService.class, shadowOf(app()).getNextStartedService());
    }

    @Test
    public void toggleTurnsTheServiceOffAndOn() {
        usageAccess(true);
        MainActivity activity = launch(true);

        click(activity.findViewById(R.id.vi_service_status));
        assertFalse(prefs.isEnableService());
        assertShows(activity, R.string.state_disable, R.drawable.button_circle_disable);
        assertComponent(DoubleTapService.class, shadowOf(app()).getNextStoppedService());

        // Clears the start from the launch, so the next check sees only the start caused by the
        // second click.
        shadowOf(app()).clearStartedServices();
        click(activity.findViewById(R.id.vi_service_status));
        assertTrue(prefs.isEnableService());
        assertShows(activity, R.string.state_enable, R.drawable.button_circle_enable);
        assertComponent(DoubleTapService.class, shadowOf(app()).getNextStartedService());
    }

    @Test
    public void toggleWithoutUsageAccessRunsThePermissionFlow() {
        usageAccess(false);
        MainActivity activity = launch(false);

        click(activity.findViewById(R.id.vi_service_status));

        IntentForResult flow = shadowOf(activity).getNextStartedActivityForResult();
        assertComponent(RequestPermissionActivity.class, flow.intent);
        assertEquals(RequestPermissionActivity.ENABLE_SERVICE, flow.requestCode);
        // The flag and the screen stay off until the flow returns.
        assertFalse(prefs.isEnableService());
        assertShows(activity, R.string.state_disable, R.drawable.button_circle_disable);
    }

    @Test
    public void permissionFlowAsksForDeviceAdminThenUsageAccess() {
        usageAccess(false);
        RequestPermissionActivity flow = Robolectric.buildActivity(RequestPermissionActivity.class).setup().get();

        // Admin is not active at this point, so the flow's first dialog asks for device admin.
        AlertDialog adminDialog = (AlertDialog) latestDialog();
        assertTrue(adminDialog.isShowing());
        click(adminDialog.getButton(DialogInterface.BUTTON_POSITIVE));
        IntentForResult toAdmin = shadowOf(flow).getNextStartedActivityForResult();
        assertComponent(DeviceAdminActivity.class, toAdmin.intent);

        // The flow's own intent is replayed into a real DeviceAdminActivity to inspect the system
        // request it builds.
        DeviceAdminActivity deviceAdmin = Robolectric.buildActivity(DeviceAdminActivity.class, toAdmin.intent).setup().get();
        IntentForResult toSystem = shadowOf(deviceAdmin).getNextStartedActivityForResult();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, toSystem.intent.getAction());
        assertEquals(admin(), toSystem.intent.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
        // Admin is marked active before the result arrives, as the system would do on consent.
        // That way the flow moves on to usage access.
        shadowOf(policy()).setActiveAdmin(admin());
        shadowOf(deviceAdmin).receiveResult(toSystem.intent, Activity.RESULT_OK, null);
        assertTrue(deviceAdmin.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(deviceAdmin).getResultCode());

        // RESULT_OK from the admin step makes the flow show a second, different dialog for usage
        // access.
        shadowOf(flow).receiveResult(toAdmin.intent, Activity.RESULT_OK, null);
        AlertDialog usageDialog = (AlertDialog) latestDialog();
        assertNotSame(adminDialog, usageDialog);
        click(usageDialog.getButton(DialogInterface.BUTTON_POSITIVE));
        IntentForResult toUsage = shadowOf(flow).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, toUsage.intent.getAction());

        // Even a canceled return from usage settings finishes the flow.
        shadowOf(flow).receiveResult(toUsage.intent, Activity.RESULT_CANCELED, null);
        assertTrue(flow.isFinishing());
    }

    @Test
    public void permissionFlowEndsOnCancelOrWhenAllIsGranted() {
        usageAccess(false);
        RequestPermissionActivity declined = Robolectric.buildActivity(RequestPermissionActivity.class).setup().get();
        // Declining the admin dialog finishes the flow.
        click(((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE));
        assertTrue(declined.isFinishing());

        // With admin already active, the first dialog is the usage one. Declining it finishes the
        // flow without opening settings.
        shadowOf(policy()).setActiveAdmin(admin());
        RequestPermissionActivity noUsage = Robolectric.buildActivity(RequestPermissionActivity.class).setup().get();
        click(((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE));
        assertTrue(noUsage.isFinishing());
        assertNull(shadowOf(noUsage).getNextStartedActivity());

        usageAccess(true);
        // With both grants in place, the flow finishes during setup.
        assertTrue(Robolectric.buildActivity(RequestPermissionActivity.class).setup().get().isFinishing());
    }

    @Test
    public void returnFromThePermissionFlowStoresWhetherUsageAccessIsGranted() {
        usageAccess(false);
        MainActivity activity = launch(false);
        click(activity.findViewById(R.id.vi_service_status));
        IntentForResult flow = shadowOf(activity).getNextStartedActivityForResult();

        // Access is granted while the flow is away. Although the result is RESULT_CANCELED, the
        // service turns on, so the return is expected to re-check usage access rather than read
        // the result code.
        usageAccess(true);
        shadowOf(activity).receiveResult(flow.intent, Activity.RESULT_CANCELED, null);

        assertTrue(prefs.isEnableService());
        assertShows(activity, R.string.state_enable, R.drawable.button_circle_enable);
    }

    @Test
    public void rateAndMoreAppsOpenTheStoreOrElseItsWebPage() {
        MainActivity activity = launch(false);
        String details = "details?id=" + activity.getPackageName();
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + details));
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/" + details));
        // With checkActivities on, starting an intent that nothing resolves fails. At first only
        // the web URI resolves, so the store link must fall back to it.
        shadowOf(app()).checkActivities(true);
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(web, new ResolveInfo());

        click(activity.findViewById(R.id.ll_more_apps));
        assertEquals(web.getData(), shadowOf(app()).getNextStartedActivity().getData());

        // Once the market URI resolves, the rating link opens it directly instead of the web page.
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(market, new ResolveInfo());
        click(activity.findViewById(R.id.ll_rating));
        assertEquals(market.getData(), shadowOf(app()).getNextStartedActivity().getData());
    }

    @Test
    public void uninstallDropsDeviceAdminThenOpensTheUninstaller() {
        // The uninstall row must drop device admin before opening the uninstaller, since Android
        // will not uninstall an app whose device admin is active.
        shadowOf(policy()).setActiveAdmin(admin());
        MainActivity activity = launch(false);

        click(activity.findViewById(R.id.ll_uninstall));

        assertFalse(policy().isAdminActive(admin()));
        Intent uninstall = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals(Uri.parse("package:" + activity.getPackageName()), uninstall.getData());
    }

    @Test
    public void settingsOpensAndItsUpArrowClosesIt() {
        MainActivity activity = launch(false);
        click(activity.findViewById(R.id.ll_settings));
        Intent open = shadowOf(app()).getNextStartedActivity();
        assertComponent(SettingsActivity.class, open);

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, open).setup().get();
        // DISPLAY_HOME_AS_UP is the action-bar option that shows the up arrow.
        assertNotEquals(0, settings.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        // android.R.id.home is the item id the action bar sends when its up arrow is pressed.
        settings.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(settings.isFinishing());
    }
}
