/*
 * Main screen that shows whether the double-tap service is on, turns it on or off, and links to
 * settings, store rating and uninstall. The enabled flag lives in SharedPrefs and is the single
 * source for updateServiceStatus, which both starts or stops DoubleTapService and repaints the
 * status views. Turning the service on requires RequestPermissionActivity, started for result with
 * ENABLE_SERVICE. onActivityResult then reads UsageStatsHelper.isEnable again and stores the flag.
 * ButterKnife.bind must run before any status update because the status views are only assigned by
 * binding.
 */
package com.caldalin.doubletaplockscreen.ui.activities;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.caldalin.doubletaplockscreen.R;
import com.caldalin.doubletaplockscreen.helpers.GooglePlayHelper;
import com.caldalin.doubletaplockscreen.helpers.SharedPrefs;
import com.caldalin.doubletaplockscreen.helpers.UsageStatsHelper;
import com.caldalin.doubletaplockscreen.receivers.AdministratorReceiver;
import com.caldalin.doubletaplockscreen.services.DoubleTapService;
import com.caldalin.doubletaplockscreen.ui.views.CustomActionBarActivity;

public class MainActivity extends CustomActionBarActivity {
    @BindView(R.id.vi_service_status) View viServiceStatus;
    @BindView(R.id.tv_service_status) TextView tvServiceStatus;

    /**
     * Shared preference store read on every status refresh; obtained in onCreate, so it is
     * non-null in every later callback.
     */
    private SharedPrefs mSharedPreference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mSharedPreference = SharedPrefs.getInstance(this);

        // Binding has to happen before onResume, whose status refresh dereferences viServiceStatus
        // and tvServiceStatus.
        ButterKnife.bind(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The service is started again on every resume while the flag is set, so returning to this
        // screen keeps it running.
        updateServiceStatus();
        if (mSharedPreference.isFirstIntro()) {
            // The flag is cleared before the permission screen opens, because coming back from
            // that screen triggers onResume again and would otherwise reopen it.
            mSharedPreference.setFirstIntro(false);
            enableService();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RequestPermissionActivity.ENABLE_SERVICE) {
            // resultCode is not consulted. The flag is rebuilt from the current
            // UsageStatsHelper.isEnable check, so declining simply leaves the service disabled.
            mSharedPreference.setEnableService(UsageStatsHelper.isEnable(this));
            updateServiceStatus();
        }
    }

    @OnClick(R.id.ll_settings)
    public void openSettings() {
        Intent intent = new Intent(this, SettingsActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.ll_rating)
    public void rating() {
        GooglePlayHelper.openByUri(this, "details?id=" + getPackageName());
    }

    @OnClick(R.id.ll_more_apps)
    public void moreApps() {
        GooglePlayHelper.openByUri(this, "details?id=" + getPackageName());
    }

    @OnClick(R.id.ll_uninstall)
    public void uninstall() {
        // Android refuses to uninstall a package whose device-admin receiver is still active, so
        // the admin is removed first when present.
        DevicePolicyManager mDevicePolicyManager = (DevicePolicyManager) getSystemService(DEVICE_POLICY_SERVICE);
        ComponentName componentName = new ComponentName(getPackageName(), AdministratorReceiver.class.getCanonicalName());
        boolean isAdmin = mDevicePolicyManager.isAdminActive(componentName);
        if (isAdmin) {
            mDevicePolicyManager.removeActiveAdmin(componentName);
        }

        Uri packageUri = Uri.parse("package:" + getPackageName());
        Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageUri);
        startActivity(uninstallIntent);
    }

    @OnClick(R.id.vi_service_status)
    public void toggleStatusMainService() {
        // Three cases: on → switch off; off but UsageStatsHelper.isEnable true → switch on
        // directly; otherwise run the permission flow and let onActivityResult decide.
        if (mSharedPreference.isEnableService()) {
            mSharedPreference.setEnableService(false);
            updateServiceStatus();
        } else if (UsageStatsHelper.isEnable(this)) {
            mSharedPreference.setEnableService(true);
            updateServiceStatus();
        } else {
            enableService();
        }
    }

    private void enableService() {
        Intent enableDoubleIntent = new Intent(this, RequestPermissionActivity.class);
        startActivityForResult(enableDoubleIntent, RequestPermissionActivity.ENABLE_SERVICE);
    }

    /**
     * Shared by resume, result and toggle paths: the stored flag decides both the service state
     * and the circle drawable and label, so they cannot drift apart.
     */
    private void updateServiceStatus() {
        Intent intent = new Intent(MainActivity.this, DoubleTapService.class);
        if (mSharedPreference.isEnableService()) {
            startService(intent);
            viServiceStatus.setBackgroundResource(R.drawable.button_circle_enable);
            tvServiceStatus.setText(getString(R.string.state_enable));
        } else {
            stopService(intent);
            viServiceStatus.setBackgroundResource(R.drawable.button_circle_disable);
            tvServiceStatus.setText(getString(R.string.state_disable));
        }
    }
}
