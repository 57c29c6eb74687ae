/*
 * Walks the user through the two grants the service needs: device-admin activation first, then
 * usage data access. Each step is shown as a non-cancelable dialog whose OK launches the system
 * screen for result and whose Cancel finishes. onCreate skips steps that are already granted and
 * finishes immediately when both are. onActivityResult moves on to usage access only after a
 * successful admin grant. The caller re-checks the grants itself once this activity closes.
 */
package com.caldalin.doubletaplockscreen.ui.activities;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

import com.caldalin.doubletaplockscreen.R;
import com.caldalin.doubletaplockscreen.helpers.UsageStatsHelper;
import com.caldalin.doubletaplockscreen.receivers.AdministratorReceiver;

public class RequestPermissionActivity extends Activity {
    /**
     * Request code MainActivity uses when starting this activity; the two below are the codes for
     * the screens this activity starts.
     */
    public final static int ENABLE_SERVICE = 0;
    public final static int ACTIVE_ADMIN_DEVICE = 1;
    public final static int DATA_USAGE_ACCESS = 2;

    /**
     * Dialogs are built once and reused, so repeated calls only re-show them.
     */
    private AlertDialog mAlertActiveDeviceAdmin;
    private DevicePolicyManager mDevicePolicyManager;
    private ComponentName mComponentName;
    private AlertDialog mAlertUsageDataAccess;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDevicePolicyManager = (DevicePolicyManager) getSystemService(DEVICE_POLICY_SERVICE);
        mComponentName = new ComponentName(this, AdministratorReceiver.class);
        // Order matters: without admin rights nothing else is asked, and the usage check runs only
        // once admin is active.
        if (!mDevicePolicyManager.isAdminActive(mComponentName)) {
            activeDeviceAdministrator();
        } else if (!UsageStatsHelper.isEnable(this)) {
            activeUsageDataAccess();
        } else {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a returning admin request with admin now active continues. A declined admin grant
        // or any return from the usage-access screen ends here, leaving MainActivity to read the
        // new state.
        if (requestCode == ACTIVE_ADMIN_DEVICE && mDevicePolicyManager.isAdminActive(mComponentName)) {
            if (!UsageStatsHelper.isEnable(this)) {
                activeUsageDataAccess();
            } else {
                finish();
            }
        } else {
            finish();
        }
    }


    private void activeDeviceAdministrator() {
        if (mAlertActiveDeviceAdmin == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.request_permission);
            builder.setMessage(R.string.desc_admin_permission);
            // Non-cancelable, so Back or an outside tap cannot leave the activity open with no
            // dialog; the user must pick OK or Cancel.
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.cd_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(RequestPermissionActivity.this, DeviceAdminActivity.class);
                    startActivityForResult(intent, ACTIVE_ADMIN_DEVICE);
                }
            });
            builder.setNegativeButton(R.string.cd_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            mAlertActiveDeviceAdmin = builder.create();
        }
        mAlertActiveDeviceAdmin.show();
    }

    private void activeUsageDataAccess() {
        if (mAlertUsageDataAccess == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.conditions_required);
            builder.setMessage(R.string.desc_usage_data);
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.cd_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Opens the system usage-access settings list; the user enables the app there
                    // by hand.
                    Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                    startActivityForResult(intent, DATA_USAGE_ACCESS);
                }
            });
            builder.setNegativeButton(R.string.cd_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            mAlertUsageDataAccess = builder.create();
        }
        mAlertUsageDataAccess.show();
    }
}
