/*
 * The single constructor binds the fragment's fields from source. It attaches listeners that
 * forward to target.onClick on six views: btn_cancle, iv_troubleshooting, btn_qr_scan_enter,
 * layout_back, btn_rescan_device and btn_scan_qr. Each of those six is also held in a private
 * field of its own, which unbind uses to remove the listener and drop the reference. There is no
 * one-argument constructor, so nothing here looks up the decor view.
 */
package com.zenribex.airdiskhdd.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenribex.airdiskhdd.tv.R;

/**
 * Binds ConnectFragment's views and routes clicks on rescan, cancel, troubleshooting, back and
 * the two QR buttons to target.onClick. The fragment passes in its own root view as the source.
 */
public class ConnectFragment_ViewBinding implements Unbinder {
  private ConnectFragment target;

  /**
   * Private references to the six clicked views, kept only for unbind. Each pairs with one
   * findRequiredView call in the constructor; for example, view2131099850 holds btn_cancle.
   */
  private View view2131099855;

  private View view2131099850;

  private View view2131099847;

  private View view2131099844;

  private View view2131099856;

  private View view2131099852;

  @UiThread
  public ConnectFragment_ViewBinding(final ConnectFragment target, View source) {
    this.target = target;

    View view;
    // A missing id or a view of the wrong class throws IllegalStateException naming the field, so
    // the fragment's layout must contain every id used here.
    target.titlebar_title = Utils.findRequiredViewAsType(source, R.id.titlebar_title, "field 'titlebar_title'", TextView.class);
    target.tv_select_device = Utils.findRequiredViewAsType(source, R.id.tv_select_device, "field 'tv_select_device'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_cancle, "field 'btn_cancle' and method 'onClick'");
    target.btn_cancle = Utils.castView(view, R.id.btn_cancle, "field 'btn_cancle'", Button.class);
    view2131099850 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_troubleshooting, "field 'iv_troubleshooting' and method 'onClick'");
    target.iv_troubleshooting = Utils.castView(view, R.id.iv_troubleshooting, "field 'iv_troubleshooting'", ImageView.class);
    view2131099847 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_qr_scan_enter, "field 'btn_qr_scan_enter' and method 'onClick'");
    target.btn_qr_scan_enter = Utils.castView(view, R.id.btn_qr_scan_enter, "field 'btn_qr_scan_enter'", Button.class);
    view2131099852 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.pb_scaning = Utils.findRequiredViewAsType(source, R.id.pb_scaning, "field 'pb_scaning'", ProgressBar.class);
    // Field names and ids differ here: recyclerView comes from lv_content, layout_noDevice from
    // nodevice and backButton from titlebar_left. Renaming a layout id therefore means editing
    // these lookups.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.lv_content, "field 'recyclerView'", RecyclerView.class);
    target.layout_noDevice = Utils.findRequiredViewAsType(source, R.id.nodevice, "field 'layout_noDevice'", LinearLayout.class);
    target.img_guide = Utils.findRequiredViewAsType(source, R.id.img_guide, "field 'img_guide'", ImageView.class);
    target.backButton = Utils.findRequiredViewAsType(source, R.id.titlebar_left, "field 'backButton'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.layout_back, "field 'layout_back' and method 'onClick'");
    target.layout_back = Utils.castView(view, R.id.layout_back, "field 'layout_back'", FrameLayout.class);
    view2131099844 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The rescan and scan-QR buttons of the no-device panel only get a click handler, no field.
    view = Utils.findRequiredView(source, R.id.btn_rescan_device, "method 'onClick'");
    view2131099855 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_scan_qr, "method 'onClick'");
    view2131099856 = view;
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
    ConnectFragment target = this.target;
    // target doubles as the bound flag: a second unbind throws here rather than failing on the
    // already-cleared view fields below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the fragment's fields are null, so fragment code must not touch them once unbind
    // has run.
    target.titlebar_title = null;
    target.tv_select_device = null;
    target.btn_cancle = null;
    target.iv_troubleshooting = null;
    target.btn_qr_scan_enter = null;
    target.pb_scaning = null;
    target.recyclerView = null;
    target.layout_noDevice = null;
    target.img_guide = null;
    target.backButton = null;
    target.layout_back = null;

    // Each listener captures target, so clearing it stops the views from keeping the fragment
    // reachable.
    view2131099850.setOnClickListener(null);
    view2131099850 = null;
    view2131099847.setOnClickListener(null);
    view2131099847 = null;
    view2131099852.setOnClickListener(null);
    view2131099852 = null;
    view2131099844.setOnClickListener(null);
    view2131099844 = null;
    view2131099855.setOnClickListener(null);
    view2131099855 = null;
    view2131099856.setOnClickListener(null);
    view2131099856 = null;
  }
}
