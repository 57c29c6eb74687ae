/*
 * Shows no screen of its own: on creation it checks whether AdministratorReceiver is an active
 * device admin for this package. If it is, it locks the device at once; if not, it opens
 * DeviceAdminActivity in a new task. Either way it finishes immediately.
 */
package com.caldalin.doubletaplockscreen.ui.activities;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.caldalin.doubletaplockscreen.receivers.AdministratorReceiver;

public class TurnOffScreenActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DevicePolicyManager mDevicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        // The component is built from this package and the receiver's class name; isAdminActive
        // returns true only if that exact receiver has been granted admin.
        ComponentName mComponentName = new ComponentName(getPackageName(), AdministratorReceiver.class.getCanonicalName());
        boolean isAdmin = mDevicePolicyManager.isAdminActive(mComponentName);

        if (isAdmin) {
            mDevicePolicyManager.lockNow();
        } else {
            Intent intent = new Intent(this, DeviceAdminActivity.class);
            // NEW_TASK starts the admin screen as a separate task, since this activity finishes
            // right away.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }

        // Runs on both branches, so the activity never stays on screen.
        finish();
    }
}
