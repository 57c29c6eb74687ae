/*
 * Application subclass that adds no behavior beyond the Application class it extends.
 */
package com.caldalin.doubletaplockscreen;

import android.app.Application;

public class DoubleTapApplication extends Application
{
}
