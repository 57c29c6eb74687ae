/*
 * Opens an app-store page for a given path: it tries the market scheme first, then the web store
 * address, and reports whether either launch found a handler.
 */
package com.caldalin.doubletaplockscreen.helpers;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class GooglePlayHelper
{
    public static boolean openByUri(Context context, String uri)
    {
        Intent googlePlayIntent = new Intent(Intent.ACTION_VIEW);
        // The caller passes only the path after the scheme, for example "details?id=..." , so the
        // same string fits both addresses.
        googlePlayIntent.setData(Uri.parse("market://" + uri));

        if (!tryStartActivity(context, googlePlayIntent))
        {
            // Reached only when no installed app handles the market scheme; the same intent is
            // reused with a web URL, usually opened by a browser.
            googlePlayIntent.setData(Uri.parse("https://play.google.com/store/apps/" + uri));
            return tryStartActivity(context, googlePlayIntent);
        }
        else
        {
            return true;
        }
    }


    // ****************************************************************************** //
    // ******************************* Utility Private ******************************** //
    // ****************************************************************************** //

    private static boolean tryStartActivity(Context context, Intent intent)
    {
        try
        {
            context.startActivity(intent);
            return true;
        }
        catch (ActivityNotFoundException exception)
        {
            // A missing handler is turned into false rather than thrown, so openByUri can try its
            // fallback.
            return false;
        }
    }
}
