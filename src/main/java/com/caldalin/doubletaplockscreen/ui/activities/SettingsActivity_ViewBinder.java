/*
 * Factory that ButterKnife calls to bind a SettingsActivity, returning the binding that later
 * undoes it.
 */
package com.caldalin.doubletaplockscreen.ui.activities;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class SettingsActivity_ViewBinder implements ViewBinder<SettingsActivity> {
    @Override public Unbinder bind(Finder finder, SettingsActivity target, Object source) {
        return new SettingsActivity_ViewBinding<>(target, finder, source);
    }
}
