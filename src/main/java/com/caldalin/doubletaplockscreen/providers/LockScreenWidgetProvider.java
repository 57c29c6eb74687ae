/*
 * Home-screen widget that locks the device on a double tap. Each tap is broadcast back to this
 * provider, which counts taps in a private preferences file. The first tap starts a 500 ms timer
 * thread; when it ends, a main-thread handler reads the count. Two or more taps lock the screen if
 * device admin is active, or open the admin request screen otherwise. The handler then resets the
 * count, as onUpdate also does.
 */
package com.caldalin.doubletaplockscreen.providers;

import android.app.PendingIntent;
import android.app.admin.DevicePolicyManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.widget.RemoteViews;

import com.caldalin.doubletaplockscreen.R;
import com.caldalin.doubletaplockscreen.helpers.SharedPrefs;
import com.caldalin.doubletaplockscreen.receivers.AdministratorReceiver;
import com.caldalin.doubletaplockscreen.ui.activities.DeviceAdminActivity;

public class LockScreenWidgetProvider extends AppWidgetProvider
{
    /**
     * Separate preferences file holding only the tap counter shared by onReceive and ClickHandler.
     */
    private static final String NAME_SHARED_PREFS = "prefs_widget";
    private static final String KEY_NUM_CLICK = "num_click";
    private static final String ACTION_DOUBLE_CLICK = "com.caldalin.doubletaplockscreen.action.double_click";
    /**
     * Length in milliseconds of the window in which taps are counted together.
     */
    private static final int DOUBLE_CLICK_DELAY = 500;

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
    {
        final SharedPrefs sharedPrefs = SharedPrefs.getInstance(context);

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_lock_screen);

        // Widget background color
        views.setInt(R.id.ll_root, "setBackgroundColor", sharedPrefs.getWidgetBackgroundColor());

        Intent intent = new Intent(context, getClass());
        intent.setAction(ACTION_DOUBLE_CLICK);
        // Request code 0 and no flags give one broadcast PendingIntent reused by every widget
        // instance.
        PendingIntent pendingIntentDoubleClick = PendingIntent.getBroadcast(context, 0, intent, 0);
        views.setOnClickPendingIntent(R.id.image, pendingIntentDoubleClick);

        appWidgetManager.updateAppWidget(appWidgetIds, views);

        // Resets the counter so a stale count from before the update cannot trigger a lock.
        context.getSharedPreferences(NAME_SHARED_PREFS, Context.MODE_PRIVATE).edit().putInt(KEY_NUM_CLICK, 0).commit();
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (intent.getAction().equals(ACTION_DOUBLE_CLICK))
        {
            SharedPreferences sharedPrefs = context.getSharedPreferences(NAME_SHARED_PREFS, Context.MODE_PRIVATE);
            int numClick = sharedPrefs.getInt(KEY_NUM_CLICK, 0);
            // apply saves asynchronously; the in-memory value is updated at once, so the next tap
            // and the handler read the new count.
            sharedPrefs.edit().putInt(KEY_NUM_CLICK, (numClick + 1)).apply();

            // The handler binds to the looper of the thread running onReceive, normally the main
            // thread, so handleMessage runs there.
            final Handler handler = new ClickHandler(context);

            // The first click starts the timer; further clicks within the delay only raise the count
            if (numClick + 1 == 1)
            {
                Thread thread = new Thread()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                                synchronized (this)
                                {
                                    // Nothing notifies this monitor, so the wait simply ends after
                                    // DOUBLE_CLICK_DELAY.
                                    wait(DOUBLE_CLICK_DELAY);
                                }

                                // Example: taps at 0 ms and 300 ms raise the count to 2 before
                                // this fires at 500 ms, so the handler locks; a single tap leaves
                                // it at 1.
                                handler.sendEmptyMessage(0);
                        }
                        catch (InterruptedException e)
                        {
                            e.printStackTrace();
                        }
                    }
                };

                thread.start();
            }
        }

        // Lets the base class route standard widget broadcasts, such as updates, to onUpdate.
        super.onReceive(context, intent);
    }

    static class ClickHandler extends Handler
    {
        private final Context mContext;

        public ClickHandler(Context context)
        {
            mContext = context;
        }

        @Override
        public void handleMessage(Message msg)
        {
            int numClick = mContext.getSharedPreferences(NAME_SHARED_PREFS, Context.MODE_PRIVATE).getInt(KEY_NUM_CLICK, 0);

            // A count above 1 means at least two taps fell inside the window.
            if (numClick > 1)
            {
                DevicePolicyManager mDPM = (DevicePolicyManager) mContext.getSystemService(Context.DEVICE_POLICY_SERVICE);
                ComponentName componentName = new ComponentName(mContext, AdministratorReceiver.class);
                // lockNow needs this app's admin receiver to be active, so the check decides
                // between locking and asking for permission.
                boolean isAdmin = mDPM.isAdminActive(componentName);

                if (isAdmin)
                {
                    // Do screen lock
                    mDPM.lockNow();
                }
                else
                {
                    // Open dialog ask permission
                    Intent intent = new Intent(mContext, DeviceAdminActivity.class);
                    // NEW_TASK is needed because the activity is started from a non-activity
                    // context.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                }
            }

            // Clearing the count after each window lets the next tap start a fresh timer.
            mContext.getSharedPreferences(NAME_SHARED_PREFS, Context.MODE_PRIVATE).edit().putInt(KEY_NUM_CLICK, 0).commit();
        }
    }
}
