/*
 * Connects the more-settings screen's layout to its activity. The two-argument constructor finds
 * each required view under source and assigns the activity's fields. It hooks the switch-device,
 * shared-log and restart rows, plus layout_back, to target.onClick through debouncing listeners.
 * Every clicked view is also remembered here, so unbind can remove the listeners. Bind once after
 * the layout is in place, and unbind at most once.
 */
package com.zenribex.airdiskhdd.setting;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenribex.airdiskhdd.tv.R;

/**
 * Binds MoreSettingActivity's views and routes clicks on the back layout and the three rows to
 * onClick.
 */
public class MoreSettingActivity_ViewBinding implements Unbinder {
  private MoreSettingActivity target;

  /**
   * Private copies of the four clickable views, used only by unbind to clear their listeners.
   */
  private View moreSwitchDeviceLayoutView;

  private View moreSharedLogLayoutView;

  private View rltyRestartHddView;

  private View layoutBackView;

  @UiThread
  public MoreSettingActivity_ViewBinding(MoreSettingActivity target) {
    // The decor view is the lookup root, so setContentView must already have run. A missing id
    // throws IllegalStateException naming the field or method from the description string.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MoreSettingActivity_ViewBinding(final MoreSettingActivity target, View source) {
    this.target = target;

    View view;
    // Title bar views are bound for the activity's own use and get no click handling here.
    target.titlebar_left = Utils.findRequiredViewAsType(source, R.id.titlebar_left, "field 'titlebar_left'", ImageView.class);
    target.titlebar_title = Utils.findRequiredViewAsType(source, R.id.titlebar_title, "field 'titlebar_title'", TextView.class);
    // The view is fetched once and checked to be a RelativeLayout. The same object is then both
    // stored on the activity and given the listener.
    view = Utils.findRequiredView(source, R.id.more_switch_device_layout, "field 'more_switch_device_layout' and method 'onClick'");
    target.more_switch_device_layout = Utils.castView(view, R.id.more_switch_device_layout, "field 'more_switch_device_layout'", RelativeLayout.class);
    moreSwitchDeviceLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.more_shared_log_layout, "field 'more_shared_log_layout' and method 'onClick'");
    target.more_shared_log_layout = Utils.castView(view, R.id.more_shared_log_layout, "field 'more_shared_log_layout'", RelativeLayout.class);
    moreSharedLogLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rlty_restart_hdd, "field 'rlty_restart_hdd' and method 'onClick'");
    target.rlty_restart_hdd = Utils.castView(view, R.id.rlty_restart_hdd, "field 'rlty_restart_hdd'", RelativeLayout.class);
    rltyRestartHddView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The back layout is found only for its click; no field holds it.
    view = Utils.findRequiredView(source, R.id.layout_back, "method 'onClick'");
    layoutBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MoreSettingActivity target = this.target;
    // unbind may run only once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is nulled before any clearing, so the guard above turns a repeated unbind into an
    // exception rather than a NullPointerException on the already-nulled view fields.
    this.target = null;

    target.titlebar_left = null;
    target.titlebar_title = null;
    target.more_switch_device_layout = null;
    target.more_shared_log_layout = null;
    target.rlty_restart_hdd = null;

    // Each removed listener captures target, so clearing them stops the views from keeping the
    // activity reachable.
    moreSwitchDeviceLayoutView.setOnClickListener(null);
    moreSwitchDeviceLayoutView = null;
    moreSharedLogLayoutView.setOnClickListener(null);
    moreSharedLogLayoutView = null;
    rltyRestartHddView.setOnClickListener(null);
    rltyRestartHddView = null;
    layoutBackView.setOnClickListener(null);
    layoutBackView = null;
  }
}
