/*
 * Connects MainActivity's layout to its fields and click handlers. The constructor looks up each
 * required view by id, assigns the two annotated fields, and attaches debouncing listeners that
 * forward to the matching MainActivity method. Each clickable view is kept in a field only so
 * unbind can detach its listener. unbind reverses everything and nulls the target, so a second
 * call throws.
 */
package com.caldalin.doubletaplockscreen.ui.activities;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.caldalin.doubletaplockscreen.R;

public class MainActivity_ViewBinding<T extends MainActivity> implements Unbinder {
    /**
     * Null after unbind; the null check in unbind relies on this.
     */
    protected T target;

    private View toggleStatusView;
    private View settingsView;
    private View ratingView;
    private View moreAppsView;
    private View uninstallView;

    public MainActivity_ViewBinding(final T target, Finder finder, Object source) {
        this.target = target;

        View view;
        // findRequiredView fails when the id is absent from the layout; the string names the field
        // and method in that error message.
        view = finder.findRequiredView(source, R.id.vi_service_status, "field 'viServiceStatus' and method 'toggleStatusMainService'");
        target.viServiceStatus = view;
        toggleStatusView = view;
        // DebouncingOnClickListener drops clicks that arrive in rapid succession, so a double tap
        // cannot toggle the service twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.toggleStatusMainService();
            }
        });
        target.tvServiceStatus = finder.findRequiredViewAsType(source, R.id.tv_service_status, "field 'tvServiceStatus'", TextView.class);
        view = finder.findRequiredView(source, R.id.ll_settings, "method 'openSettings'");
        settingsView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.openSettings();
            }
        });
        view = finder.findRequiredView(source, R.id.ll_rating, "method 'rating'");
        ratingView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.rating();
            }
        });
        view = finder.findRequiredView(source, R.id.ll_more_apps, "method 'moreApps'");
        moreAppsView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.moreApps();
            }
        });
        view = finder.findRequiredView(source, R.id.ll_uninstall, "method 'uninstall'");
        uninstallView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.uninstall();
            }
        });
    }

    @Override
    public void unbind() {
        T target = this.target;
        // Guards against unbinding twice, since every view field is nulled below.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.viServiceStatus = null;
        target.tvServiceStatus = null;

        // Listeners are detached so the views no longer hold anonymous classes that reference the
        // activity.
        toggleStatusView.setOnClickListener(null);
        toggleStatusView = null;
        settingsView.setOnClickListener(null);
        settingsView = null;
        ratingView.setOnClickListener(null);
        ratingView = null;
        moreAppsView.setOnClickListener(null);
        moreAppsView = null;
        uninstallView.setOnClickListener(null);
        uninstallView = null;

        this.target = null;
    }
}
