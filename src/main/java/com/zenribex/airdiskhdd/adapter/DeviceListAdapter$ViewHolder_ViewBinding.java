/*
 * Wires the four view fields of a device row holder to the views inside that row, and clears them
 * again on unbind. The constructor looks up each view by id under the given root and casts it to
 * the field's type. If an id is absent, or its view has another type, the lookup fails at once.
 * unbind may be called only once.
 */
package com.zenribex.airdiskhdd.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenribex.airdiskhdd.tv.R;

public class DeviceListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private DeviceListAdapter.ViewHolder target;

  @UiThread
  public DeviceListAdapter$ViewHolder_ViewBinding(DeviceListAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.textviewSsid = Utils.findRequiredViewAsType(source, R.id.tv_device_dialog_listview_item_ssid, "field 'textviewSsid'", TextView.class);
    target.textviewIp = Utils.findRequiredViewAsType(source, R.id.tv_device_dialog_listview_item_ip, "field 'textviewIp'", TextView.class);
    target.iv_device_icon = Utils.findRequiredViewAsType(source, R.id.iv_device_icon, "field 'iv_device_icon'", ImageView.class);
    target.rlty_content = Utils.findRequiredViewAsType(source, R.id.smContentView, "field 'rlty_content'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DeviceListAdapter.ViewHolder target = this.target;
    // A second unbind finds the target already null and throws, so the same binding must not be
    // released twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textviewSsid = null;
    target.textviewIp = null;
    target.iv_device_icon = null;
    target.rlty_content = null;
  }
}
