/*
 * Binds QRScanConnectActivity's view fields to views in its layout with ButterKnife, and sends
 * clicks from the connect button, the rescan button and the back layout to the activity's one
 * onClick method. The constructor finds each view by id and fails at once if a required view is
 * missing or has the wrong type. It keeps the three clickable views so that unbind can remove
 * their listeners later. unbind clears the activity's fields and those listeners, and it can run
 * only once.
 */
package com.zenribex.airdiskhdd.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenribex.airdiskhdd.tv.R;

public class QRScanConnectActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, and that null is what makes a second unbind call throw.
   */
  private QRScanConnectActivity target;

  /**
   * This field and the two below hold the clickable views only so that unbind can take their
   * listeners off again.
   */
  private View view2131230810;

  private View view2131230819;

  private View view2131231119;

  @UiThread
  public QRScanConnectActivity_ViewBinding(QRScanConnectActivity target) {
    // Uses the window's decor view as the search root, so the activity's content view must already
    // be set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public QRScanConnectActivity_ViewBinding(final QRScanConnectActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws IllegalStateException if the id is not found, and castView throws if
    // the view is not a Button; the description strings appear only in those error messages.
    view = Utils.findRequiredView(source, R.id.btn_device_connect, "field 'btn_device_connect' and method 'onClick'");
    target.btn_device_connect = Utils.castView(view, R.id.btn_device_connect, "field 'btn_device_connect'", Button.class);
    view2131230810 = view;
    // The debouncing listener ignores further clicks until the main thread has re-enabled
    // clicking, so a rapid double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // All three listeners forward to the same onClick, which has to tell the views apart by
        // their id.
        target.onClick(p0);
      }
    });
    target.loading = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loading'", LinearLayout.class);
    target.rtly_device_info = Utils.findRequiredViewAsType(source, R.id.rtly_device_info, "field 'rtly_device_info'", RelativeLayout.class);
    target.nodevice = Utils.findRequiredViewAsType(source, R.id.nodevice, "field 'nodevice'", RelativeLayout.class);
    target.message = Utils.findRequiredViewAsType(source, com.bumptech.glide.R.id.message, "field 'message'", TextView.class);
    target.titlebar_title = Utils.findRequiredViewAsType(source, R.id.titlebar_title, "field 'titlebar_title'", TextView.class);
    target.titlebar_left = Utils.findRequiredViewAsType(source, R.id.titlebar_left, "field 'titlebar_left'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.btn_rescan_device, "field 'btn_rescan_device' and method 'onClick'");
    target.btn_rescan_device = Utils.castView(view, R.id.btn_rescan_device, "field 'btn_rescan_device'", Button.class);
    view2131230819 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tv_titler = Utils.findRequiredViewAsType(source, R.id.tv_titler, "field 'tv_titler'", TextView.class);
    target.iv_device_icon = Utils.findRequiredViewAsType(source, R.id.iv_device_icon, "field 'iv_device_icon'", ImageView.class);
    target.device_model = Utils.findRequiredViewAsType(source, R.id.device_model, "field 'device_model'", TextView.class);
    target.devide_outLine = Utils.findRequiredViewAsType(source, R.id.devide_outLine, "field 'devide_outLine'", TextView.class);
    // layout_back has no field on the activity, only a click handler, so only the listener's view
    // is kept.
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
    QRScanConnectActivity target = this.target;
    // Calling unbind a second time fails here instead of dereferencing cleared views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // From here on, any activity code that reads these fields gets null, so it must not run after
    // unbind.
    target.btn_device_connect = null;
    target.loading = null;
    target.rtly_device_info = null;
    target.nodevice = null;
    target.message = null;
    target.titlebar_title = null;
    target.titlebar_left = null;
    target.btn_rescan_device = null;
    target.tv_titler = null;
    target.iv_device_icon = null;
    target.device_model = null;
    target.devide_outLine = null;

    // Removing the listeners drops the anonymous listeners that still hold a reference to the
    // activity.
    view2131230810.setOnClickListener(null);
    view2131230810 = null;
    view2131230819.setOnClickListener(null);
    view2131230819 = null;
    view2131231119.setOnClickListener(null);
    view2131231119 = null;
  }
}
