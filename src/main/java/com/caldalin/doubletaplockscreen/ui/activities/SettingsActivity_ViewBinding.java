/*
 * Binds SettingsActivity's view fields and click handlers to the views that a Finder locates in a
 * source, and undoes that binding. The constructor looks up each required view by id, stores the
 * typed views in the target's fields, and attaches a debounced click listener to six rows, each
 * forwarding to one target method. Each clickable row view is also kept in a private field so that
 * unbind can detach its listener. unbind clears the target's fields, the listeners and the stored
 * target, so it works once per instance; a second call throws.
 */
package com.caldalin.doubletaplockscreen.ui.activities;

import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.caldalin.doubletaplockscreen.R;

/**
 * The type parameter lets the same binding fill fields of SettingsActivity or of a subclass of it.
 */
public class SettingsActivity_ViewBinding<T extends SettingsActivity> implements Unbinder {
  /**
   * Stays set until unbind; null here marks the bindings as cleared.
   */
  protected T target;

  /**
   * This and the five View fields below exist only so that unbind can reach each clicked row again
   * and remove its listener.
   */
  private View llStatusBarPositionView;

  private View llRunStartupView;

  private View llCreateShortCutView;

  private View llWidgetSettingsView;

  private View llEnableDoubleHsView;

  private View llEnableStatusBarView;

  public SettingsActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    // One local is reused for every row that gets a click listener; each row is stored in its own
    // field right after it is found.
    View view;
    // The quoted description names the field in the error raised when the id is missing or the
    // view has the wrong type.
    target.swRunStartup = finder.findRequiredViewAsType(source, R.id.sw_run_startup, "field 'swRunStartup'", SwitchCompat.class);
    target.swDoubleTapHs = finder.findRequiredViewAsType(source, R.id.sw_double_tap_hs, "field 'swDoubleTapHs'", SwitchCompat.class);
    target.swStatusBar = finder.findRequiredViewAsType(source, R.id.sw_status_bar, "field 'swStatusBar'", SwitchCompat.class);
    target.llBoxStatusBarSettings = finder.findRequiredViewAsType(source, R.id.ll_box_status_bar_settings, "field 'llBoxStatusBarSettings'", LinearLayout.class);
    // This row is both a field and a click target, so it is found once as a plain View and then
    // cast. That way the field and the listener share the same view instance.
    view = finder.findRequiredView(source, R.id.ll_status_bar_position, "field 'llStatusBarPosition' and method 'changeStatusBarPosition'");
    target.llStatusBarPosition = finder.castView(view, R.id.ll_status_bar_position, "field 'llStatusBarPosition'", LinearLayout.class);
    llStatusBarPositionView = view;
    // The debouncing listener ignores a repeat tap that arrives before the earlier one has
    // finished being handled, so the target method is not run twice by a quick double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changeStatusBarPosition();
      }
    });
    target.tvStatusBarPosition = finder.findRequiredViewAsType(source, R.id.tv_status_bar_position, "field 'tvStatusBarPosition'", TextView.class);
    target.sbStatusBarWidth = finder.findRequiredViewAsType(source, R.id.sb_status_bar_width, "field 'sbStatusBarWidth'", AppCompatSeekBar.class);
    // From here on, the rows are bound only for clicks and set no field on the target.
    view = finder.findRequiredView(source, R.id.ll_run_startup, "method 'toggleRunStartup'");
    llRunStartupView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toggleRunStartup();
      }
    });
    view = finder.findRequiredView(source, R.id.ll_create_shortcut, "method 'onCreateShortcutClick'");
    llCreateShortCutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCreateShortcutClick();
      }
    });
    // The transparent-settings layout id forwards to onWidgetSettingsClick and is stored as
    // llWidgetSettingsView.
    view = finder.findRequiredView(source, R.id.ll_transparent_settings, "method 'onWidgetSettingsClick'");
    llWidgetSettingsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onWidgetSettingsClick();
      }
    });
    view = finder.findRequiredView(source, R.id.ll_double_tap_hs, "method 'onEnableDoubleHomeScreenClick'");
    llEnableDoubleHsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEnableDoubleHomeScreenClick();
      }
    });
    view = finder.findRequiredView(source, R.id.ll_status_bar, "method 'toggleEnableStatusBar'");
    llEnableStatusBarView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toggleEnableStatusBar();
      }
    });
  }

  @Override
  public void unbind() {
    // The target is copied into a local before the null check, so the checked reference is the one
    // used for every clear below.
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling the target's view fields stops the activity from holding these views after
    // unbinding.
    target.swRunStartup = null;
    target.swDoubleTapHs = null;
    target.swStatusBar = null;
    target.llBoxStatusBarSettings = null;
    target.llStatusBarPosition = null;
    target.tvStatusBarPosition = null;
    target.sbStatusBarWidth = null;

    // Removing each listener drops the anonymous classes' reference to the target, and nulling the
    // field drops this binding's reference to the view.
    llStatusBarPositionView.setOnClickListener(null);
    llStatusBarPositionView = null;
    llRunStartupView.setOnClickListener(null);
    llRunStartupView = null;
    llCreateShortCutView.setOnClickListener(null);
    llCreateShortCutView = null;
    llWidgetSettingsView.setOnClickListener(null);
    llWidgetSettingsView = null;
    llEnableDoubleHsView.setOnClickListener(null);
    llEnableDoubleHsView = null;
    llEnableStatusBarView.setOnClickListener(null);
    llEnableStatusBarView = null;

    // Cleared last, so a later unbind call hits the IllegalStateException above.
    this.target = null;
  }
}
