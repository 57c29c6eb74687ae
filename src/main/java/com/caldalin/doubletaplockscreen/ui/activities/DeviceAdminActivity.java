/*
 * Builds the system's add-device-admin request for AdministratorReceiver with an explanation
 * string, starts it for result, then hands that screen's result code on to its own caller and
 * closes.
 */
package com.caldalin.doubletaplockscreen.ui.activities;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.caldalin.doubletaplockscreen.R;
import com.caldalin.doubletaplockscreen.receivers.AdministratorReceiver;

/**
 * Asks the system to make AdministratorReceiver a device admin, and finishes with the answer.
 */
public class DeviceAdminActivity extends Activity {
    /**
     * onActivityResult never checks this code, because onCreate starts no other activity for
     * result.
     */
    public final static int ADD_DEVICE_ADMIN = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, new ComponentName(this, AdministratorReceiver.class));
        intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, getString(R.string.desc_admin_permission));
        startActivityForResult(intent, ADD_DEVICE_ADMIN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the result code is passed on; the returned data intent is dropped.
        setResult(resultCode);
        finish();
    }
}
