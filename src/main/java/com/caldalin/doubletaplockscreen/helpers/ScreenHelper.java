/*
 * Static display and power helpers that pick an Android API by SDK level. They return the screen
 * size, the status bar height in pixels, whether the device is interactive, and set a view's
 * opacity, falling back to older calls on older releases. No state is shared between the methods.
 */
package com.caldalin.doubletaplockscreen.helpers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;

import com.caldalin.doubletaplockscreen.R;

public class ScreenHelper
{
    public static DisplayMetrics getScreenSize(Context context)
    {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        // On API 17 and later getRealMetrics reports the full physical display, including areas
        // taken by system bars; the older getMetrics can report a smaller, decor-adjusted size.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN)
        {
            windowManager.getDefaultDisplay().getRealMetrics(metrics);
        }
        else
        {
            windowManager.getDefaultDisplay().getMetrics(metrics);
        }

        return metrics;
    }

    public static int getStatusBarSizePx(Context context)
    {
        int result = 0;
        // Looks up the platform's own status bar dimension by name; a result of 0 means the
        // resource was not found.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0)
        {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        else
        {
            // Falls back to the app's own default height resource when the platform does not
            // expose the dimension.
            result = context.getResources().getDimensionPixelSize(R.dimen.height_status_bar_default);
        }

        return result;
    }

    public static boolean isScreenOn(Context context)
    {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        boolean screenOn;

        // isInteractive exists only from API 20, so older releases use isScreenOn.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH)
        {
            screenOn = powerManager.isScreenOn();
        }
        else
        {
            screenOn = powerManager.isInteractive();
        }

        return screenOn;
    }

    @SuppressLint("NewApi")
	public static void setAlpha(View v, float alpha)
    {
        // View.setAlpha exists from API 11; before that a zero-length AlphaAnimation with
        // fillAfter keeps the given opacity applied once it ends, though only to drawing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
        {
            AlphaAnimation alphaAnim = new AlphaAnimation(alpha, alpha);
            alphaAnim.setDuration(0);
            alphaAnim.setFillAfter(true);
            v.startAnimation(alphaAnim);
        }
        else
        {
            v.setAlpha(alpha);
        }
    }
}
