/*
 * Routes three broadcasts to DoubleTapService. On boot it starts the service only when both the
 * enable and run-at-startup preferences are set. The stop action clears the enable preference and
 * then stops the service. The restart action stops the service and starts it again half a second
 * later, leaving the preference on.
 */
package com.caldalin.doubletaplockscreen.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.caldalin.doubletaplockscreen.helpers.SharedPrefs;
import com.caldalin.doubletaplockscreen.services.DoubleTapService;

public class ActionReceiver extends BroadcastReceiver {

	public static final String ACTION_STOP_SERVICE    = "com.caldalin.intent.action.ACTION_STOP_SERVICE";
	public static final String ACTION_RESTART_SERVICE = "com.caldalin.intent.action.ACTION_RESTART_SERVICE";

	@Override
	public void onReceive(Context context, Intent intent) {
		switch (intent.getAction()) {
			case Intent.ACTION_BOOT_COMPLETED:
				onBootComplete(context);
				break;
			case ACTION_STOP_SERVICE:
				stopDoubleTapService(context);
				break;
			case ACTION_RESTART_SERVICE:
				restartDoubleTapService(context);
				break;
			default:
				break;
		}
	}

	private void onBootComplete(Context context) {
		SharedPrefs sharedPrefs = SharedPrefs.getInstance(context);
		if (sharedPrefs.isEnableService() && sharedPrefs.isRunStartup()) {
			Intent mService = new Intent(context, DoubleTapService.class);
			context.startService(mService);
		}
	}

	private void restartDoubleTapService(Context context) {
		SharedPrefs sharedPrefs = SharedPrefs.getInstance(context);
		if (sharedPrefs.isEnableService()) {
			try {
				Intent mService = new Intent(context, DoubleTapService.class);
				context.stopService(mService);
				// The 500 ms pause blocks the receiving thread; if the sleep is interrupted or the
				// start throws, the catch runs and the service stays stopped.
				Thread.sleep(500);
				context.startService(mService);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void stopDoubleTapService(Context context) {
		SharedPrefs sharedPrefs = SharedPrefs.getInstance(context);
		if (sharedPrefs.isEnableService()) {
			// Clearing the flag before stopping means the service's onDestroy reads it as off and
			// sends no restart broadcast.
			sharedPrefs.setEnableService(false);
			Intent mService = new Intent(context, DoubleTapService.class);
			context.stopService(mService);
		}
	}
}
