/*
 * Settings screen for run-on-startup, the double tap on the home screen, a status-bar overlay with
 * width and position, a home-screen shortcut and the widget background color. Every choice is
 * written straight to SharedPrefs. After changes that affect the service, startService is called
 * again so the running DoubleTapService gets a new start command. Options that need the service
 * are refused with a dialog while it is disabled. Switch states are reloaded from prefs in
 * onResume via initData, so they also reflect changes made elsewhere. The overlay option
 * additionally needs the draw-over-apps permission on API levels above LOLLIPOP_MR1, obtained
 * through ACTION_OVERLAY_PERMISSION and onActivityResult.
 */
package com.caldalin.doubletaplockscreen.ui.activities;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.SwitchCompat;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.caldalin.doubletaplockscreen.R;
import com.caldalin.doubletaplockscreen.helpers.SharedPrefs;
import com.caldalin.doubletaplockscreen.providers.LockScreenWidgetProvider;
import com.caldalin.doubletaplockscreen.services.DoubleTapService;
import com.caldalin.doubletaplockscreen.ui.animations.ExpandAnimation;
import com.caldalin.doubletaplockscreen.ui.dialogs.ColorPicker;
import com.caldalin.doubletaplockscreen.ui.views.CustomActionBarActivity;

public class SettingsActivity extends CustomActionBarActivity {
    /**
     * Request code for the system overlay-permission screen.
     */
    public static final int ACTION_OVERLAY_PERMISSION = 1;

    /**
     * Labels indexed by the stored status-bar position, so that stored value must be a valid index
     * into this array.
     */
    String[] arrStringValuePosition;
    /**
     * Palette offered by the color picker, parsed once from the list_color string array;
     * Color.parseColor throws on an entry it cannot parse.
     */
    private Integer[] mListColor;
    @BindView(R.id.sw_run_startup) SwitchCompat swRunStartup;
    @BindView(R.id.sw_double_tap_hs) SwitchCompat swDoubleTapHs;
    @BindView(R.id.sw_status_bar) SwitchCompat swStatusBar;
    @BindView(R.id.tv_status_bar_position) TextView tvStatusBarPosition;
    @BindView(R.id.sb_status_bar_width) AppCompatSeekBar sbStatusBarWidth;
    @BindView(R.id.ll_status_bar_position) LinearLayout llStatusBarPosition;
    @BindView(R.id.ll_box_status_bar_settings) LinearLayout llBoxStatusBarSettings;

    private SharedPrefs mSharedPreference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mSharedPreference = SharedPrefs.getInstance(this);

        ButterKnife.bind(this);

        String[] allColors = getResources().getStringArray(R.array.list_color);
        mListColor = new Integer[allColors.length];
        for (int i = 0; i < allColors.length; i++) {
            mListColor[i] = Color.parseColor(allColors[i]);
        }

        arrStringValuePosition = getResources().getStringArray(R.array.list_position);

        // Stored width is applied before the listener is attached, so loading the value does not
        // write it back.
        sbStatusBarWidth.setProgress(mSharedPreference.getStatusBarOverlayWidth());
        sbStatusBarWidth.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // A width of 0 is refused: setProgress(1) fires this callback again with 1, which
                // is then saved, so the stored width stays at least 1.
                if (progress == 0) seekBar.setProgress(1);
                else mSharedPreference.setStatusBarOverlayWidth(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar Up arrow just closes this screen, returning to whichever screen opened
        // it.
        if (item.getItemId() == android.R.id.home) finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        initData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // canDrawOverlays only exists from API 23, hence the version check; the permission is
        // re-checked because the user may have left the screen without granting it.
        if (requestCode == ACTION_OVERLAY_PERMISSION && Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 && Settings.canDrawOverlays(this)) {
            mSharedPreference.setStatusBar(Settings.canDrawOverlays(this));
            updateSwStatusBar(true);
            startService(new Intent(this, DoubleTapService.class));
        }
    }

    @OnClick(R.id.ll_run_startup)
    public void toggleRunStartup() {
        // Flips the stored flag and then repaints the switch from prefs, so the UI always shows
        // what was saved.
        mSharedPreference.setRunStartup(!mSharedPreference.isRunStartup());
        updateSwRunStartup();
    }


    @OnClick(R.id.ll_create_shortcut)
    public void onCreateShortcutClick() {
        // ACTION_MAIN lets the launcher start TurnOffScreenActivity directly from the shortcut.
        Intent shortcutIntent = new Intent(this, TurnOffScreenActivity.class);
        shortcutIntent.setAction(Intent.ACTION_MAIN);

        Intent addIntent = new Intent();
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.shortcut_name));
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(this, R.mipmap.ic_launcher));

        // Legacy launcher broadcast carrying the target intent, label and icon. Only launchers
        // that handle this action create the shortcut, and the toast below is shown without
        // waiting for any reply.
        addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        sendBroadcast(addIntent);

        Toast.makeText(this, getString(R.string.mess_shortcut_created), Toast.LENGTH_SHORT).show();
    }

    @OnClick(R.id.ll_transparent_settings)
    public void onWidgetSettingsClick() {
        int curColorPref = mSharedPreference.getWidgetBackgroundColor();
        // The stored ARGB value is split into an opaque color and an opacity percent. For alpha
        // 128: 128/255*100 = 50.2, plus 0.5, truncates to 50.
        int curColor = Color.rgb(Color.red(curColorPref), Color.green(curColorPref), Color.blue(curColorPref));
        int curOpacity = (int) ((Color.alpha(curColorPref) / (255.0f)) * 100 + 0.5f);
        ColorPicker dialog = new ColorPicker(SettingsActivity.this, mListColor, curColor, curOpacity);
        dialog.setListener(new ColorPicker.ColorPickerDialogClickListener() {
            @Override
            public void onClick(ColorPicker dialog) {
                int colorValue = dialog.getColor();
                // Percent back to alpha: 50*255/100 = 127.5, plus 0.5, truncates to 128, so an
                // unchanged dialog returns the original alpha.
                int opacity = (int) ((dialog.getOpacity() * 255.0f) / (100.0f) + 0.5f);

                int selectColor = Color.argb(opacity, Color.red(colorValue), Color.green(colorValue), Color.blue(colorValue));
                mSharedPreference.setWidgetBackgroundColor(selectColor);

                // An APPWIDGET_UPDATE broadcast listing every placed LockScreenWidgetProvider id
                // makes the provider redraw each widget with the new color.
                Intent intent = new Intent(SettingsActivity.this, LockScreenWidgetProvider.class);
                intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                int[] ids = AppWidgetManager.getInstance(SettingsActivity.this)
                        .getAppWidgetIds(new ComponentName(SettingsActivity.this, LockScreenWidgetProvider.class));
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
                sendBroadcast(intent);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @OnClick(R.id.ll_double_tap_hs)
    public void onEnableDoubleHomeScreenClick() {
        // Only allowed while the service is enabled. The switch itself is disabled in that state,
        // but the row stays clickable and shows the enable-service dialog.
        if (mSharedPreference.isEnableService()) {
            mSharedPreference.setDoubleTapHs(!mSharedPreference.isDoubleTapHs());
            updateSwDoubleTapHs();
            startService(new Intent(this, DoubleTapService.class));
        } else {
            showDialogEnableService();
        }
    }

    @OnClick(R.id.ll_status_bar)
    public void toggleEnableStatusBar() {
        if (mSharedPreference.isEnableService()) {
            if (!mSharedPreference.isStatusBar()) {
                // When turning the overlay on without permission, nothing is saved; the flag is
                // set later in onActivityResult once permission is granted.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 && !Settings.canDrawOverlays(this)) {
                    showDialogEnableOverlayPermission();
                    return;
                }
                mSharedPreference.setStatusBar(true);
            } else {
                mSharedPreference.setStatusBar(false);
            }
            // isAnim true because the user changed the value, so the settings box animates open or
            // closed.
            updateSwStatusBar(true);
            startService(new Intent(this, DoubleTapService.class));
        } else {
            showDialogEnableService();
        }
    }

    @OnClick(R.id.ll_status_bar_position)
    public void changeStatusBarPosition() {
        int curValue = mSharedPreference.getStatusBarOverlayPosition();
        showListDialog(arrStringValuePosition, curValue, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the index of the chosen list row and is stored as the position itself.
                mSharedPreference.setStatusBarOverlayPosition(which);
                tvStatusBarPosition.setText(arrStringValuePosition[which]);
                dialog.dismiss();
            }
        });
    }


    /**
     * Called on every resume so switch states follow prefs changed by other screens or the
     * service. Switches are set without animation here.
     */
    private void initData() {
        updateSwRunStartup();
        updateSwDoubleTapHs();
        updateSwStatusBar(false);
        tvStatusBarPosition.setText(arrStringValuePosition[mSharedPreference.getStatusBarOverlayPosition()]);
    }

    private void updateSwRunStartup() {
        swRunStartup.setChecked(mSharedPreference.isRunStartup());
    }

    private void updateSwDoubleTapHs() {
        swDoubleTapHs.setChecked(mSharedPreference.isDoubleTapHs());
        // The switch mirrors the service flag: disabled while the service is off.
        swDoubleTapHs.setEnabled(mSharedPreference.isEnableService());
    }

    private void updateSwStatusBar(boolean isAnim) {
        swStatusBar.setChecked(mSharedPreference.isStatusBar());
        swStatusBar.setEnabled(mSharedPreference.isEnableService());
        sbStatusBarWidth.setEnabled(mSharedPreference.isEnableService());
        llStatusBarPosition.setEnabled(mSharedPreference.isEnableService());

        if (isAnim) {
            // Visibility is first set to the opposite of the new setting, the state the box had
            // before the toggle, and ExpandAnimation is then run on the box with 500.
            llBoxStatusBarSettings.setVisibility(mSharedPreference.isStatusBar() ? View.GONE : View.VISIBLE);
            ExpandAnimation expandAni = new ExpandAnimation(llBoxStatusBarSettings, 500);
            llBoxStatusBarSettings.startAnimation(expandAni);
        } else {
            llBoxStatusBarSettings.setVisibility(mSharedPreference.isStatusBar() ? View.VISIBLE:View.GONE);
        }
    }

    private void showListDialog(String[] arrDataString, int index, DialogInterface.OnClickListener event) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // index preselects the current choice; the listener fires on each tap and must dismiss the
        // dialog itself.
        builder.setSingleChoiceItems(arrDataString, index, event);
        builder.create().show();
    }

    private void showDialogEnableService() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.enable_service);
        builder.setMessage(R.string.desc_enable_service);
        builder.setPositiveButton(R.string.cd_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Enabling happens on the main screen, so OK just closes settings to return there.
                backHome();
            }
        });
        // A null listener makes Cancel only dismiss the dialog.
        builder.setNegativeButton(R.string.cd_cancel, null);
        builder.create().show();
    }

    private void showDialogEnableOverlayPermission() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.conditions_required);
        builder.setMessage(R.string.desc_overlay_permission);
        builder.setPositiveButton(R.string.cd_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, ACTION_OVERLAY_PERMISSION);
            }
        });
        builder.setNegativeButton(R.string.cd_cancel, null);
        builder.create().show();
    }

    private void backHome() {
        finish();
    }
}
