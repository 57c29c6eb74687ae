/*
 * Runs as a sticky foreground service that adds up to two overlay windows. A 1x1 toast window
 * treats two touches within 250 ms as a double tap, and locks only when the default launcher is
 * the most recently used package. A strip the height of the status bar feeds a gesture detector
 * that locks on double tap and expands the notification panel on fling. onStartCommand creates or
 * removes each overlay from the current preferences, so calling it again applies changes.
 * Configuration broadcasts and width or position preference edits reposition the strip through
 * updateParams, and the preference edits also flash a tint on it. Teardown removes everything and,
 * while the service is still enabled, broadcasts ACTION_RESTART_SERVICE to ActionReceiver.
 */
package com.caldalin.doubletaplockscreen.services;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.Service;
import android.app.admin.DevicePolicyManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v7.app.NotificationCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.caldalin.doubletaplockscreen.helpers.ScreenHelper;
import com.caldalin.doubletaplockscreen.helpers.SharedPrefs;
import com.caldalin.doubletaplockscreen.helpers.UsageStatsHelper;
import com.caldalin.doubletaplockscreen.receivers.ActionReceiver;
import com.caldalin.doubletaplockscreen.receivers.AdministratorReceiver;
import com.caldalin.doubletaplockscreen.ui.activities.DeviceAdminActivity;

import java.lang.reflect.Method;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class DoubleTapService extends Service implements SharedPreferences.OnSharedPreferenceChangeListener {

	private WindowManager mWindowManager;
	private WindowManager.LayoutParams mParams;
	private LinearLayout mLayoutOverlayHomeScreen;
	private LinearLayout mLayoutOverlayStatusBar;
	private DevicePolicyManager mDevicePolicyManager;
	private ComponentName mComponentName;
	private Context mContext;
	private GestureDetector mGestureDetector;
	private SharedPrefs mSharedPreference;

	/**
	 * Largest gap in milliseconds between two touches on the home-screen overlay for them to count
	 * as a double tap.
	 */
	private long TIME_INTERVAL = 250;
	/**
	 * Time of the last unpaired touch, reset to 0 after a double tap so the next touch starts a
	 * new pair.
	 */
	private long mTimer = 0;

	/**
	 * Re-applies the strip's size and gravity on configuration changes such as rotation, because
	 * its width is a fraction of the current screen width.
	 */
	private BroadcastReceiver receiverOrientation = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (mWindowManager != null && mLayoutOverlayStatusBar != null && mParams != null) {
				updateParams();
			}
		}
	};

	@Override
	public @Nullable
	IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = this;
		mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

		mSharedPreference = SharedPrefs.getInstance(this);
		// Registered here and unregistered in destroyAllElements, so preference edits reach
		// onSharedPreferenceChanged for the whole life of the service.
		mSharedPreference.getDefaultSharedPreferences().registerOnSharedPreferenceChangeListener(this);

		mDevicePolicyManager = (DevicePolicyManager) mContext.getSystemService(Context.DEVICE_POLICY_SERVICE);
		mComponentName = new ComponentName(mContext, AdministratorReceiver.class);

		mGestureDetector = new GestureDetector(mContext, new GestureListener());
		registerReceiver(receiverOrientation, new IntentFilter(Intent.ACTION_CONFIGURATION_CHANGED));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (mSharedPreference.isDoubleTapHs()) {
			// The null check keeps a repeated start command from adding a second window.
			if (mLayoutOverlayHomeScreen == null) {
				WindowManager.LayoutParams params = new WindowManager.LayoutParams();
				// A 1x1 window with FLAG_WATCH_OUTSIDE_TOUCH and FLAG_NOT_TOUCH_MODAL is told
				// about touches elsewhere as outside events, while those touches still reach
				// whatever is underneath.
				params.width = 1;
				params.height = 1;
				params.type = WindowManager.LayoutParams.TYPE_TOAST;
				params.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
				params.format = PixelFormat.TRANSPARENT;
				params.gravity = Gravity.LEFT | Gravity.BOTTOM;

				mLayoutOverlayHomeScreen = new LinearLayout(this);
				mLayoutOverlayHomeScreen.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Example: a first touch at 1000 stores 1000. A second at 1200 is 200 ms
						// later, within 250, so mTimer resets to 0 and the lock is tried. A second
						// at 1300 would be 300 ms later and would only become the new first touch.
						if ((System.currentTimeMillis() - mTimer) <= TIME_INTERVAL) {
							mTimer = 0;
							if (isHomeScreen()) {
								lockScreen();
							}
						} else {
							mTimer = System.currentTimeMillis();
						}
						return true;
					}
				});
				mWindowManager.addView(mLayoutOverlayHomeScreen, params);
			}
		} else {
			removeLayoutOverlayHomeScreen();
		}

		if (mSharedPreference.isStatusBar()) {
			// Above API 22 this window needs the draw-over-apps permission; without it any
			// existing strip is removed instead of added.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 && !Settings.canDrawOverlays(this)) {
				removeLayoutOverlayStatusBar();
			} else {
				if (mLayoutOverlayStatusBar == null) {

					mParams = new WindowManager.LayoutParams();
					// Width, height and gravity are left unset here and filled in by updateParams
					// right after the view is added.
					mParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
					mParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
					mParams.format = PixelFormat.TRANSPARENT;

					mLayoutOverlayStatusBar = new LinearLayout(this);
					mLayoutOverlayStatusBar.setVisibility(mSharedPreference.isStatusBar() ? View.VISIBLE : View.GONE);
					mLayoutOverlayStatusBar.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							// Every event goes to the detector and is consumed, so GestureListener
							// alone decides between double tap and fling.
							mGestureDetector.onTouchEvent(event);
							return true;
						}
					});
					mWindowManager.addView(mLayoutOverlayStatusBar, mParams);
					updateParams();
					// Tints the new strip for two seconds so its placement can be seen, then the
					// runnable clears the tint.
					callBackHideOverlay(2000);
				}
			}
		} else {
			removeLayoutOverlayStatusBar();
		}

		// Runs on every start command with a fixed id; START_STICKY asks the system to recreate
		// the service after it is killed.
		startForeground(999, createNotification());
		return START_STICKY;
	}

	private void removeLayoutOverlayHomeScreen() {
		// Nulling the field lets onStartCommand add the overlay again later and makes repeated
		// calls harmless.
		if (mLayoutOverlayHomeScreen != null) mWindowManager.removeView(mLayoutOverlayHomeScreen);
		mLayoutOverlayHomeScreen = null;
	}

	private void removeLayoutOverlayStatusBar() {
		if (mLayoutOverlayStatusBar != null) mWindowManager.removeView(mLayoutOverlayStatusBar);
		mLayoutOverlayStatusBar = null;
	}

	@Override
	public void onDestroy() {
		destroyAllElements();
		// The stop action clears this flag before stopping, so only a destruction while the flag
		// is still set sends the restart broadcast.
		if (mSharedPreference.isEnableService()) {
			sendBroadcast(new Intent(ActionReceiver.ACTION_RESTART_SERVICE));
		}
		super.onDestroy();
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		if (mSharedPreference.isEnableService()) {
			sendBroadcast(new Intent(ActionReceiver.ACTION_RESTART_SERVICE));
		}
	}

	/**
	 * Handle the double-tap and fling gestures on the status bar overlay
	 */
	private class GestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// A fling in any direction on the strip tries to open the notification panel.
			expandStatusBar();
			return super.onFling(e1, e2, velocityX, velocityY);
		}

		@Override
		public boolean onDown(MotionEvent e) {
			// Returning true from onDown lets the detector go on to report double taps and flings
			// for the same gesture.
			return true;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			Log.i("TAG", "double tap");
			lockScreen();
			return true;
		}

		/**
		 * Calls the StatusBarManager service through reflection. On Lollipop and later it uses
		 * expandNotificationsPanel. Before that it uses expand, and if that call throws it falls
		 * back to expandNotificationsPanel.
		 */
		private void expandStatusBar() {
			try {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					expandNotificationsPanel();
				} else {
					Object service = getSystemService("statusbar");
					Class<?> statusbarManager = Class.forName("android.app.StatusBarManager");
					Method expand = statusbarManager.getMethod("expand");
					expand.invoke(service);
				}
			} catch (Exception e) {
				expandNotificationsPanel();
			}
		}

		private void expandNotificationsPanel() {
			try {
				Object statusBarService = getSystemService("statusbar");
				Class<?> statusBarManager = Class.forName("android.app.StatusBarManager");
				Method expand = statusBarManager.getMethod("expandNotificationsPanel");
				expand.invoke(statusBarService);
			} catch (Exception ignored) {
			}
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Only the strip's width and position keys matter here; the 3.5 s tint keeps the new
		// placement visible while the user adjusts it.
		if (SharedPrefs.STATUS_BAR_OVERLAY_WIDTH.equals(key) || SharedPrefs.STATUS_BAR_OVERLAY_POSITION.equals(key)) {
			callBackHideOverlay(3500);
			updateParams();
		}
	}

	/**
	 * Lock the phone if our app was granted admin permissions
	 */
	private void lockScreen() {
		// Without active admin rights lockNow cannot be used, so the user is sent to
		// DeviceAdminActivity; NEW_TASK is needed to start an activity from a service.
		if (mDevicePolicyManager.isAdminActive(mComponentName)) {
			mDevicePolicyManager.lockNow();
		} else {
			Intent intent = new Intent(mContext, DeviceAdminActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
		}
	}

	private boolean isHomeScreen() {
		String topPackageName = "";
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// Without usage access the foreground app cannot be found, so a double tap on the home
			// overlay never locks.
			if (!UsageStatsHelper.isEnable(this)) {
				return false;
			}

			/**
			 * Get currently top running package for Android L and higher.
			 */
			UsageStatsManager usm = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
			long time = System.currentTimeMillis();
			// Looks back 1000 * 1000 = 1,000,000 ms, about 16.7 minutes, for apps with usage
			// records.
			List<UsageStats> appList = usm.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, time - 1000 * 1000, time);
			if (appList != null && appList.size() > 0) {
				// Keys apps by last-use time so that lastKey gives the most recent one; apps with
				// equal times overwrite each other, and the later one in the list wins.
				SortedMap<Long, UsageStats> mySortedMap = new TreeMap<>();
				for (UsageStats usageStats : appList) {
					mySortedMap.put(usageStats.getLastTimeUsed(), usageStats);
				}
				if (!mySortedMap.isEmpty()) {
					topPackageName = mySortedMap.get(mySortedMap.lastKey()).getPackageName();
				}
			}
		} else {
			/**
			 * Get currently top running package for Android 4.x and lower.
			 */
			ActivityManager mActivityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
			// Before Lollipop the single top task from getRunningTasks names the foreground
			// package.
			topPackageName = mActivityManager.getRunningTasks(1).get(0).topActivity.getPackageName();
		}

		/**
		 * Get system Home Screen package name.
		 */
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		ResolveInfo defaultLauncher = getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);

		// Compares the top package with the launcher that resolves as default for HOME; if no
		// launcher resolves, the result is false.
		return ((null != defaultLauncher) && (topPackageName.equals(defaultLauncher.activityInfo.packageName)));
	}

	/**
	 * Create custom notification
	 * @return notification object
	 */
	private Notification createNotification() {
		Notification notification;
		// Builds the notification that startForeground needs. On API 14 and above the compat
		// builder sets it to minimum priority; below that the old constructor is used and the
		// notification is marked not clearable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
			builder.setSmallIcon(0);
			builder.setPriority(NotificationCompat.PRIORITY_MIN);
			notification = builder.build();
		} else {
			notification = new Notification(0, null, System.currentTimeMillis());
			notification.flags |= Notification.FLAG_NO_CLEAR;
		}
		return notification;
	}

	private void updateParams() {
		if (mWindowManager != null && mLayoutOverlayStatusBar != null && mParams != null) {
			DisplayMetrics displayMetrics = ScreenHelper.getScreenSize(this);
			int statusPosition = mSharedPreference.getStatusBarOverlayPosition();
			int wOverlay = mSharedPreference.getStatusBarOverlayWidth();
			// A width of 1 to 10 means tenths of the screen width, except at position 3, which
			// spans the full width. For example, 4 on a 1080 px screen gives (int)(1080 * 0.4f) =
			// 432 px, while 0, 11 or position 3 gives 1080.
			if (wOverlay >= 1 && wOverlay <= 10 && statusPosition != 3) {
				float percent = wOverlay * 0.1f;
				wOverlay = (int)(displayMetrics.widthPixels * percent);
			} else {
				wOverlay = displayMetrics.widthPixels;
			}
			mParams.width = wOverlay;
			mParams.height = ScreenHelper.getStatusBarSizePx(this);
			// Position 0 pins the strip left and 1 centres it; any other value, including 3, pins
			// it right.
			if (statusPosition == 1) {
				mParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
			} else if (statusPosition == 0) {
				mParams.gravity = Gravity.LEFT | Gravity.TOP;
			} else {
				mParams.gravity = Gravity.RIGHT | Gravity.TOP;
			}
			mWindowManager.updateViewLayout(mLayoutOverlayStatusBar, mParams);

		}
	}

	/**
	 * Created with the service on its main thread, so the delayed runnable runs there and may
	 * touch the view.
	 */
	final Handler mHandlerHideOverlay = new Handler();

	Runnable mHideOverlayRunnable = new Runnable() {
		@Override
		public void run() {
			if (mLayoutOverlayStatusBar != null)
				mLayoutOverlayStatusBar.setBackgroundColor(Color.TRANSPARENT);
		}
	};

	private void callBackHideOverlay(int mills) {
		if (mLayoutOverlayStatusBar != null) {
			mLayoutOverlayStatusBar.setBackgroundColor(Color.argb(128, 255,255, 255));
			// Removing the pending runnable first restarts the countdown, so repeated changes keep
			// the tint until the last delay ends.
			mHandlerHideOverlay.removeCallbacks(mHideOverlayRunnable);
			mHandlerHideOverlay.postDelayed(mHideOverlayRunnable, mills);
		}
	}

    /**
     * Undoes what onCreate and onStartCommand set up: it unregisters the preference listener and
     * the configuration receiver, and removes both overlays.
     */
    private void destroyAllElements() {
        mSharedPreference.getDefaultSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		removeLayoutOverlayHomeScreen();
		removeLayoutOverlayStatusBar();
		if (receiverOrientation != null) unregisterReceiver(receiverOrientation);
    }
}
