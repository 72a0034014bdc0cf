/*
 * Binds MainTVActivity's annotated view fields to the views found by id under a root view, and
 * routes clicks on the three menu items to the activity's onClick. unbind undoes all of this. The
 * one-argument constructor uses the window's decor view as the root. Each required lookup throws,
 * naming the field, when the id is missing or the view has the wrong type. unbind clears the
 * target first, so a second call throws.
 */
package com.zenribex.airdiskhdd.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenribex.airdiskhdd.tv.R;

public class MainTVActivity_ViewBinding implements Unbinder {
  private MainTVActivity target;

  /**
   * The clickable views are kept so that unbind can detach their listeners.
   */
  private View rtlyMianSettingView;
  private View rtlyMianGridView;
  private View rtlyMianLoginOutView;

  @UiThread
  public MainTVActivity_ViewBinding(MainTVActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainTVActivity_ViewBinding(final MainTVActivity target, View source) {
    this.target = target;

    target.rlyt_mian_menu = Utils.findRequiredViewAsType(source, R.id.rlyt_mian_menu, "field 'rlyt_mian_menu'", RelativeLayout.class);
    View view;
    view = Utils.findRequiredView(source, R.id.rtly_mian_setting, "field 'rtly_mian_setting' and method 'onClick'");
    target.rtly_mian_setting = Utils.castView(view, R.id.rtly_mian_setting, "field 'rtly_mian_setting'", LinearLayout.class);
    rtlyMianSettingView = view;
    // ButterKnife's debouncing listener drops clicks that arrive in quick succession before
    // forwarding one to onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rtly_mian_grid, "field 'rtly_mian_grid' and method 'onClick'");
    target.rtly_mian_grid = Utils.castView(view, R.id.rtly_mian_grid, "field 'rtly_mian_grid'", LinearLayout.class);
    rtlyMianGridView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rtly_mian_login_out, "field 'rtly_mian_login_out' and method 'onClick'");
    target.rtly_mian_login_out = Utils.castView(view, R.id.rtly_mian_login_out, "field 'rtly_mian_login_out'", LinearLayout.class);
    rtlyMianLoginOutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.iv_grid_view = Utils.findRequiredViewAsType(source, R.id.iv_grid_view, "field 'iv_grid_view'", ImageView.class);
    target.iv_grid_text = Utils.findRequiredViewAsType(source, R.id.iv_grid_text, "field 'iv_grid_text'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainTVActivity target = this.target;
    // A null target means unbind already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rlyt_mian_menu = null;
    target.rtly_mian_setting = null;
    target.rtly_mian_grid = null;
    target.rtly_mian_login_out = null;
    target.iv_grid_view = null;
    target.iv_grid_text = null;

    // Detaching the listeners stops them from holding the activity after the fields are cleared.
    rtlyMianSettingView.setOnClickListener(null);
    rtlyMianSettingView = null;
    rtlyMianGridView.setOnClickListener(null);
    rtlyMianGridView = null;
    rtlyMianLoginOutView.setOnClickListener(null);
    rtlyMianLoginOutView = null;
  }
}
