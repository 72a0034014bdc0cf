/*
 * ButterKnife binding for DeviceInfoActivity. The constructor looks up seven views under a root
 * view and stores them in the activity's fields. unbind clears those fields and may be called only
 * once.
 */
package com.zenribex.airdiskhdd.setting;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenribex.airdiskhdd.tv.R;

public class DeviceInfoActivity_ViewBinding implements Unbinder {
  private DeviceInfoActivity target;

  @UiThread
  public DeviceInfoActivity_ViewBinding(DeviceInfoActivity target) {
    // Uses the window's decor view as the root for every lookup.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DeviceInfoActivity_ViewBinding(DeviceInfoActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is missing or the view has another type; the
    // description string names the field in the error.
    target.llyt_wifi_info = Utils.findRequiredViewAsType(source, R.id.llyt_wifi_info, "field 'llyt_wifi_info'", LinearLayout.class);
    target.llyt_subwifi_info = Utils.findRequiredViewAsType(source, R.id.llyt_subwifi_info, "field 'llyt_subwifi_info'", LinearLayout.class);
    target.llyt_wiredless_info = Utils.findRequiredViewAsType(source, R.id.llyt_wiredless_info, "field 'llyt_wiredless_info'", LinearLayout.class);
    target.llyt_wired_info = Utils.findRequiredViewAsType(source, R.id.llyt_wired_info, "field 'llyt_wired_info'", LinearLayout.class);
    target.tv_wired_ip = Utils.findRequiredViewAsType(source, R.id.tv_wired_ip, "field 'tv_wired_ip'", TextView.class);
    target.tv_wired_gateway = Utils.findRequiredViewAsType(source, R.id.tv_wired_gateway, "field 'tv_wired_gateway'", TextView.class);
    target.tv_wired_mac = Utils.findRequiredViewAsType(source, R.id.tv_wired_mac, "field 'tv_wired_mac'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DeviceInfoActivity target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llyt_wifi_info = null;
    target.llyt_subwifi_info = null;
    target.llyt_wiredless_info = null;
    target.llyt_wired_info = null;
    target.tv_wired_ip = null;
    target.tv_wired_gateway = null;
    target.tv_wired_mac = null;
  }
}
