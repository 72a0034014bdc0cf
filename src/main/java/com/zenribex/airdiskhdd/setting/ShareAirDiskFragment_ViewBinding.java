/*
 * Wires ShareAirDiskFragment to its layout. It fills the text and image fields and routes taps on
 * the share button and the back area to the fragment's onClick. It keeps both clicked views for
 * unbind(), which detaches their listeners and clears the fields.
 */
package com.zenribex.airdiskhdd.setting;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenribex.airdiskhdd.tv.R;

public class ShareAirDiskFragment_ViewBinding implements Unbinder {
  private ShareAirDiskFragment target;

  /**
   * The share button's view, kept only so unbind() can remove its listener.
   */
  private View view2131230823;

  private View view2131231119;

  @UiThread
  public ShareAirDiskFragment_ViewBinding(final ShareAirDiskFragment target, View source) {
    this.target = target;

    View view;
    target.titlebar_title = Utils.findRequiredViewAsType(source, R.id.titlebar_title, "field 'titlebar_title'", TextView.class);
    target.titlebar_left = Utils.findRequiredViewAsType(source, R.id.titlebar_left, "field 'titlebar_left'", ImageView.class);
    target.tv_device_name = Utils.findRequiredViewAsType(source, R.id.tv_device_name, "field 'tv_device_name'", TextView.class);
    target.tv_device_model = Utils.findRequiredViewAsType(source, R.id.tv_device_model, "field 'tv_device_model'", TextView.class);
    target.tv_link = Utils.findRequiredViewAsType(source, R.id.tv_link, "field 'tv_link'", TextView.class);
    // The share button has no field in the fragment; only its click handler is bound.
    view = Utils.findRequiredView(source, R.id.btn_share_link, "method 'onClick'");
    view2131230823 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Here the back area is a click target only, unlike the create fragment, which also stores it
    // in a field.
    view = Utils.findRequiredView(source, R.id.layout_back, "method 'onClick'");
    view2131231119 = view;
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
    ShareAirDiskFragment target = this.target;
    // Fails if the binding was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titlebar_title = null;
    target.titlebar_left = null;
    target.tv_device_name = null;
    target.tv_device_model = null;
    target.tv_link = null;

    // Detaching the listeners stops the views from holding the fragment through the anonymous
    // listener classes.
    view2131230823.setOnClickListener(null);
    view2131230823 = null;
    view2131231119.setOnClickListener(null);
    view2131231119 = null;
  }
}
