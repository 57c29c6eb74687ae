/*
 * Device-admin receiver whose component the service checks before calling lockNow.
 */
package com.caldalin.doubletaplockscreen.receivers;

import android.app.admin.DeviceAdminReceiver;

/**
 * Receives admin messages
 *
 */
public class AdministratorReceiver extends DeviceAdminReceiver {
	public AdministratorReceiver() {
		super();
	}
}
