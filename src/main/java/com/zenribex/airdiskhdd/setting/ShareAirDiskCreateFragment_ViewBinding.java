/*
 * Wires ShareAirDiskCreateFragment to its layout. It fills the view fields and routes taps on the
 * back area and the create-link button to the fragment's onClick. It keeps both clicked views so
 * that unbind() can detach their listeners and clear the fields.
 */
package com.zenribex.airdiskhdd.setting;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenribex.airdiskhdd.tv.R;

public class ShareAirDiskCreateFragment_ViewBinding implements Unbinder {
  private ShareAirDiskCreateFragment target;

  /**
   * Kept only so unbind() can remove the listener it set; the other field does the same for the
   * create-link button.
   */
  private View view2131231119;

  private View view2131230808;

  @UiThread
  public ShareAirDiskCreateFragment_ViewBinding(final ShareAirDiskCreateFragment target,
      View source) {
    this.target = target;

    View view;
    target.titlebar_title = Utils.findRequiredViewAsType(source, R.id.titlebar_title, "field 'titlebar_title'", TextView.class);
    // The back area is both a field and a click target, so it is found first, then cast to
    // FrameLayout for the field.
    view = Utils.findRequiredView(source, R.id.layout_back, "field 'layout_back' and method 'onClick'");
    target.layout_back = Utils.castView(view, R.id.layout_back, "field 'layout_back'", FrameLayout.class);
    view2131231119 = view;
    // ButterKnife's debouncing listener drops further taps in the same frame, so a double tap does
    // not start two requests.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.titlebar_left = Utils.findRequiredViewAsType(source, R.id.titlebar_left, "field 'titlebar_left'", ImageView.class);
    target.tv_device_name = Utils.findRequiredViewAsType(source, R.id.tv_device_name, "field 'tv_device_name'", TextView.class);
    target.tv_device_model = Utils.findRequiredViewAsType(source, R.id.tv_device_model, "field 'tv_device_model'", TextView.class);
    // The create-link button has no field; only its listener is bound.
    view = Utils.findRequiredView(source, R.id.btn_create_link, "method 'onClick'");
    view2131230808 = view;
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
    ShareAirDiskCreateFragment target = this.target;
    // Calling unbind() twice throws instead of clearing the views again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titlebar_title = null;
    target.layout_back = null;
    target.titlebar_left = null;
    target.tv_device_name = null;
    target.tv_device_model = null;

    view2131231119.setOnClickListener(null);
    view2131231119 = null;
    view2131230808.setOnClickListener(null);
    view2131230808 = null;
  }
}
