package com.caldalin.doubletaplockscreen.ui.views;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the screens that show the app's action bar.
 */
public class CustomActionBarActivity extends AppCompatActivity {
}
