/*
 * Fills MainLoginActivity's bound view fields from views found by id under a root view, and sends
 * clicks on four buttons to target.onClick. The one-argument constructor uses the activity
 * window's decor view as the root. A required view that is absent makes the lookup throw, so every
 * id must exist in the layout. unbind reverses the work once: it nulls the fields and detaches the
 * listeners, and a second call throws IllegalStateException.
 */
package com.zenribex.airdiskhdd.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.classic.common.MultipleStatusView;
import com.zenribex.airdiskhdd.tv.R;
import com.victor.loading.rotate.RotateLoading;

public class MainLoginActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null value marks bindings already cleared.
   */
  private MainLoginActivity target;

  /**
   * The clickable views are kept so unbind can detach their listeners.
   */
  private View btnRescanView;
  private View btnReloginView;
  private View btnRetryView;
  private View btnRefreshQrcodeView;

  @UiThread
  public MainLoginActivity_ViewBinding(MainLoginActivity target) {
    // The decor view is used as the root, so any id in the window's content can be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainLoginActivity_ViewBinding(final MainLoginActivity target, View source) {
    this.target = target;

    View view;
    target.device_login = Utils.findRequiredViewAsType(source, R.id.device_login, "field 'device_login'", LinearLayout.class);
    target.llyt_main = Utils.findRequiredViewAsType(source, R.id.llyt_main, "field 'llyt_main'", LinearLayout.class);
    target.rlyt_scan_qrcode_success = Utils.findRequiredViewAsType(source, R.id.rlyt_scan_qrcode_success, "field 'rlyt_scan_qrcode_success'", RelativeLayout.class);
    target.statusview = Utils.findRequiredViewAsType(source, R.id.statusview, "field 'statusview'", MultipleStatusView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.lv_device_list, "field 'recyclerView'", RecyclerView.class);
    target.tx_deviceSeach = Utils.findRequiredViewAsType(source, R.id.tx_deviceSeach, "field 'tx_deviceSeach'", TextView.class);
    // The same view is stored in the field and given the listener. DebouncingOnClickListener
    // filters rapid repeat clicks before calling onClick.
    view = Utils.findRequiredView(source, R.id.btn_rescan, "field 'btn_rescan' and method 'onClick'");
    target.btn_rescan = Utils.castView(view, R.id.btn_rescan, "field 'btn_rescan'", Button.class);
    btnRescanView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tv_device_name = Utils.findRequiredViewAsType(source, R.id.tv_device_name, "field 'tv_device_name'", TextView.class);
    target.rlyt_device_connect_fail = Utils.findRequiredViewAsType(source, R.id.rlyt_device_connect_fail, "field 'rlyt_device_connect_fail'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_relogin, "field 'btn_relogin' and method 'onClick'");
    target.btn_relogin = Utils.castView(view, R.id.btn_relogin, "field 'btn_relogin'", Button.class);
    btnReloginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_retry, "field 'btn_retry' and method 'onClick'");
    target.btn_retry = Utils.castView(view, R.id.btn_retry, "field 'btn_retry'", Button.class);
    btnRetryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.llyt_qrcode_fail = Utils.findRequiredViewAsType(source, R.id.llyt_qrcode_fail, "field 'llyt_qrcode_fail'", LinearLayout.class);
    target.llyt_qrcode_loading = Utils.findRequiredViewAsType(source, R.id.llyt_qrcode_loading, "field 'llyt_qrcode_loading'", LinearLayout.class);
    target.iv_qrcode = Utils.findRequiredViewAsType(source, R.id.iv_qrcode, "field 'iv_qrcode'", ImageView.class);
    target.iv_qrcode_circlepro = Utils.findRequiredViewAsType(source, R.id.iv_qrcode_circlepro, "field 'iv_qrcode_circlepro'", RotateLoading.class);
    target.iv_circlepro = Utils.findRequiredViewAsType(source, R.id.iv_circlepro, "field 'iv_circlepro'", RotateLoading.class);
    // This button has no field in the activity; only its click handler is bound.
    view = Utils.findRequiredView(source, R.id.btn_refresh_qrcode, "method 'onClick'");
    btnRefreshQrcodeView = view;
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
    MainLoginActivity target = this.target;
    // Allows only one unbind per binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.device_login = null;
    target.llyt_main = null;
    target.rlyt_scan_qrcode_success = null;
    target.statusview = null;
    target.recyclerView = null;
    target.tx_deviceSeach = null;
    target.btn_rescan = null;
    target.tv_device_name = null;
    target.rlyt_device_connect_fail = null;
    target.btn_relogin = null;
    target.btn_retry = null;
    target.llyt_qrcode_fail = null;
    target.llyt_qrcode_loading = null;
    target.iv_qrcode = null;
    target.iv_qrcode_circlepro = null;
    target.iv_circlepro = null;

    // The anonymous listeners capture target, so removing them stops the buttons from holding the
    // activity.
    btnRescanView.setOnClickListener(null);
    btnRescanView = null;
    btnReloginView.setOnClickListener(null);
    btnReloginView = null;
    btnRetryView.setOnClickListener(null);
    btnRetryView = null;
    btnRefreshQrcodeView.setOnClickListener(null);
    btnRefreshQrcodeView = null;
  }
}
