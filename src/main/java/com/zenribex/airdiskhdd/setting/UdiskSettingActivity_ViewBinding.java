/*
 * Fills five UdiskSettingActivity fields from views under source, checking each against its
 * expected class. It sets no click listeners, so unbind only has to null those fields and mark the
 * binding cleared by nulling target. The activity must bind after its layout is set and unbind at
 * most once.
 */
package com.zenribex.airdiskhdd.setting;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dm.xunlei.udisk.Network.View.SwitchButton;
import com.zenribex.airdiskhdd.tv.R;

public class UdiskSettingActivity_ViewBinding implements Unbinder {
  private UdiskSettingActivity target;

  @UiThread
  public UdiskSettingActivity_ViewBinding(UdiskSettingActivity target) {
    // Looks up views from the decor view, so the layout must already be set on the window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UdiskSettingActivity_ViewBinding(UdiskSettingActivity target, View source) {
    this.target = target;

    // Each findRequiredViewAsType throws IllegalStateException if the id is missing or the view is
    // not the expected class. For example, a layout without tv_remote_statu fails at bind time.
    target.titlebar_title = Utils.findRequiredViewAsType(source, R.id.titlebar_title, "field 'titlebar_title'", TextView.class);
    target.titlebar_left = Utils.findRequiredViewAsType(source, R.id.titlebar_left, "field 'titlebar_left'", ImageView.class);
    // layout_back is only stored; no listener is attached to it in this binding.
    target.layout_back = Utils.findRequiredViewAsType(source, R.id.layout_back, "field 'layout_back'", FrameLayout.class);
    target.ib_toogle = Utils.findRequiredViewAsType(source, R.id.ib_toogle, "field 'ib_toogle'", SwitchButton.class);
    target.tv_remote_statu = Utils.findRequiredViewAsType(source, R.id.tv_remote_statu, "field 'tv_remote_statu'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UdiskSettingActivity target = this.target;
    // unbind may run only once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target is what lets the guard above catch a second unbind.
    this.target = null;

    target.titlebar_title = null;
    target.titlebar_left = null;
    target.layout_back = null;
    target.ib_toogle = null;
    target.tv_remote_statu = null;
  }
}
