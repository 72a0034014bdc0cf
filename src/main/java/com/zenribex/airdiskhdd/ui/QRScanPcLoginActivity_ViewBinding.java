/*
 * Binds QRScanPcLoginActivity's panels, texts and action button to its layout, and sends clicks
 * from the action button and the close view to its onClick. Both clickable views are kept so that
 * unbind can remove their listeners. unbind also clears the six fields and can run only once.
 */
package com.zenribex.airdiskhdd.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenribex.airdiskhdd.tv.R;

public class QRScanPcLoginActivity_ViewBinding implements Unbinder {
  /**
   * Null after unbind, which is how a repeated unbind is detected.
   */
  private QRScanPcLoginActivity target;

  private View view2131230810;

  private View view2131231547;

  @UiThread
  public QRScanPcLoginActivity_ViewBinding(QRScanPcLoginActivity target) {
    // Searches from the window's decor view, so setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public QRScanPcLoginActivity_ViewBinding(final QRScanPcLoginActivity target, View source) {
    this.target = target;

    View view;
    target.loading = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loading'", LinearLayout.class);
    target.rtly_device_info = Utils.findRequiredViewAsType(source, R.id.rtly_device_info, "field 'rtly_device_info'", RelativeLayout.class);
    target.nodevice = Utils.findRequiredViewAsType(source, R.id.nodevice, "field 'nodevice'", RelativeLayout.class);
    // The action button is bound as a field and as a click target, because the activity reads and
    // changes its text and enabled state.
    view = Utils.findRequiredView(source, R.id.btn_device_connect, "field 'btn_device_connect' and method 'onClick'");
    target.btn_device_connect = Utils.castView(view, R.id.btn_device_connect, "field 'btn_device_connect'", Button.class);
    view2131230810 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.device_model = Utils.findRequiredViewAsType(source, R.id.device_model, "field 'device_model'", TextView.class);
    target.tv_auth_tips = Utils.findRequiredViewAsType(source, R.id.tv_auth_tips, "field 'tv_auth_tips'", TextView.class);
    // tv_close is only a click target, so only its view is kept, for removing the listener later.
    view = Utils.findRequiredView(source, R.id.tv_close, "method 'onClick'");
    view2131231547 = view;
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
    QRScanPcLoginActivity target = this.target;
    // A second unbind fails here instead of clearing fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.loading = null;
    target.rtly_device_info = null;
    target.nodevice = null;
    target.btn_device_connect = null;
    target.device_model = null;
    target.tv_auth_tips = null;

    // Removing the listeners releases the anonymous listeners that still point at the activity.
    view2131230810.setOnClickListener(null);
    view2131230810 = null;
    view2131231547.setOnClickListener(null);
    view2131231547 = null;
  }
}
