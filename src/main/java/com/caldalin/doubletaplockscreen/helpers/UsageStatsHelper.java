/*
 * Reports whether this app has been granted usage-statistics access. It checks the AppOps mode for
 * its own uid and package on API 21 and later.
 */
package com.caldalin.doubletaplockscreen.helpers;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Build;

@SuppressWarnings("unused")
public class UsageStatsHelper
{
    public static boolean isEnable(Context context)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            try {
                AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), context.getPackageName());

                // Only MODE_ALLOWED counts; default, ignored or errored modes give false.
                return mode == AppOpsManager.MODE_ALLOWED;
            } catch (Exception ignored) {
                return false;
            }
        }

        // Below API 21 there is no such permission check, so access is reported as available.
        return true;
    }
}
