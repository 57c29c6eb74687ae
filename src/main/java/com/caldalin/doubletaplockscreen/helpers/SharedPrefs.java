/*
 * Reads and writes the app's settings in one named preferences file, using string keys with
 * per-setting defaults. The singleton holds the first Context it is given, and every typed getter
 * and putter reopens the file on each call. From API 9 on, that open uses MODE_MULTI_PROCESS, so a
 * value written by another process is reread. Writes use commit, which blocks until the value is
 * saved. Named accessors wrap the typed calls with fixed keys and defaults.
 */
package com.caldalin.doubletaplockscreen.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;

public class SharedPrefs
{
    /**
     * Name of the preferences file that every method here reads or writes.
     */
    public static final String DEFAULT_SETTING_PREFERENCE = "double_tap_shared_preference";

    // General settings
    public static final String FIRST_INTRO = "first_intro";
    /**
     * Stored values are found by this exact string, so changing it would make saved settings
     * unreadable and fall back to the default.
     */
    public static final String ENABLE_SERVICE = "enable_serivce";
    public static final String RUN_STARTUP = "run_startup";

    // Gestures setting
    public static final String DOUBLE_TAP_HOME_SCREEN = "double_tap_home_screen";
    public static final String STATUS_BAR = "status_bar";

    // Status Bar
    public static final String STATUS_BAR_OVERLAY_POSITION = "status_bar_overlay_position";
    public static final String STATUS_BAR_OVERLAY_WIDTH = "status_bar_overlay_width";

    private Context mContext;
    /**
     * One shared instance per process, created lazily by getInstance.
     */
    private static SharedPrefs instance;

    protected SharedPrefs(Context context)
    {
        mContext = context;
    }

    /**
     * Only the Context passed on the first call is kept; later calls return the same instance
     * whatever context they pass.
     */
    public static SharedPrefs getInstance(Context context)
    {
        if (instance == null) instance = new SharedPrefs(context);
        return instance;
    }

    /**
     * Static shortcut for callers without an instance; unlike the typed getters it always opens in
     * MODE_PRIVATE.
     */
    public static SharedPreferences getDefaultSharedPreferences(Context context)
    {
        return context.getSharedPreferences(DEFAULT_SETTING_PREFERENCE, Context.MODE_PRIVATE);
    }

    public SharedPreferences getDefaultSharedPreferences()
    {
        return mContext.getSharedPreferences(DEFAULT_SETTING_PREFERENCE, Context.MODE_PRIVATE);
    }

    // ******************************* Values ********************************** //

    public boolean getKeyBoolean(String key, boolean defValue)
    {
        // The SDK check picks MODE_MULTI_PROCESS on API 9 and later, so the file is reloaded when
        // another process has changed it; otherwise MODE_PRIVATE.
        return mContext.getSharedPreferences(DEFAULT_SETTING_PREFERENCE,
                (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE).getBoolean(key, defValue);
    }

    public int getKeyInt(String key, int defValue)
    {
        return mContext.getSharedPreferences(DEFAULT_SETTING_PREFERENCE,
                (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE).getInt(key, defValue);
    }

    public float getKeyFloat(String key, float defValue)
    {
        return mContext.getSharedPreferences(DEFAULT_SETTING_PREFERENCE,
                (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE).getFloat(key, defValue);
    }

    public long getKeyLong(String key, long defValue)
    {
        return mContext.getSharedPreferences(DEFAULT_SETTING_PREFERENCE,
                (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE).getLong(key, defValue);
    }

    public String getKeyString(String key, String defValue)
    {
        return mContext.getSharedPreferences(DEFAULT_SETTING_PREFERENCE,
                (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE).getString(key, defValue);
    }

    // ******************************* Values ********************************** //

    public void putKeyBoolean(String key, boolean value)
    {
        // commit writes synchronously and its success result is discarded, so a failed write is
        // silent.
        mContext.getSharedPreferences(DEFAULT_SETTING_PREFERENCE,
                (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
    }

    public void putKeyInt(String key, int value)
    {
        mContext.getSharedPreferences(DEFAULT_SETTING_PREFERENCE,
                (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE).edit().putInt(key, value).commit();
    }

    public void putKeyFloat(String key, float value)
    {
        mContext.getSharedPreferences(DEFAULT_SETTING_PREFERENCE,
                (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE).edit().putFloat(key, value).commit();
    }

    public void putKeyLong(String key, long value)
    {
        mContext.getSharedPreferences(DEFAULT_SETTING_PREFERENCE,
                (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE).edit().putLong(key, value).commit();
    }

    public void putKeyString(String key, String value)
    {
        mContext.getSharedPreferences(DEFAULT_SETTING_PREFERENCE,
                (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    // ******************************* Settings ******************************** //

    public boolean isFirstIntro()
    {
        // Defaults to true, so the intro counts as unseen until setFirstIntro(false) is stored.
        return getKeyBoolean(FIRST_INTRO, true);
    }

    public void setFirstIntro(boolean value)
    {
        putKeyBoolean(FIRST_INTRO, value);
    }

    public boolean isEnableService()
    {
        // Defaults to false, so the feature stays off until explicitly enabled.
        return getKeyBoolean(ENABLE_SERVICE, false);
    }

    public void setEnableService(boolean value)
    {
        putKeyBoolean(ENABLE_SERVICE, value);
    }

    public boolean isRunStartup()
    {
        return getKeyBoolean(RUN_STARTUP, false);
    }

    public void setRunStartup(boolean value)
    {
        putKeyBoolean(RUN_STARTUP, value);
    }

    // ********************************* Gestures ***************************** //
    public boolean isDoubleTapHs()
    {
        // Defaults to true, unlike the status bar gesture.
        return getKeyBoolean(DOUBLE_TAP_HOME_SCREEN, true);
    }

    public void setDoubleTapHs(boolean value)
    {
        putKeyBoolean(DOUBLE_TAP_HOME_SCREEN, value);
    }

    public boolean isStatusBar()
    {
        return getKeyBoolean(STATUS_BAR, false);
    }

    public void setStatusBar(boolean value)
    {
        putKeyBoolean(STATUS_BAR, value);
    }

    // ********************************* Widget ******************************** //

    public int getWidgetBackgroundColor() { return getKeyInt("widget_background_color", Color.argb(0xC, 0x0, 0x0, 0x0)); }

    /**
     * Paired getter defaults to Color.argb(0xC, 0, 0, 0), black at alpha 12 of 255, nearly
     * transparent; the widget provider reads it on each update.
     */
    public void setWidgetBackgroundColor(int color) { putKeyInt("widget_background_color", color); }

    // ********************************* Status Bar ******************************* //
    public int getStatusBarOverlayPosition() {
        // Defaults to 2 when nothing has been stored.
        return getKeyInt(STATUS_BAR_OVERLAY_POSITION, 2);
    }

    public void setStatusBarOverlayPosition(int value) { putKeyInt(STATUS_BAR_OVERLAY_POSITION, value); }

    public int getStatusBarOverlayWidth() {
        // Defaults to 5 when nothing has been stored.
        return getKeyInt(STATUS_BAR_OVERLAY_WIDTH, 5);
    }

    public void setStatusBarOverlayWidth(int value) { putKeyInt(STATUS_BAR_OVERLAY_WIDTH, value); }
}
