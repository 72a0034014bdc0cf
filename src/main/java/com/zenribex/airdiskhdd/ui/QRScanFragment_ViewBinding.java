/*
 * Binds QRScanFragment's view fields to views found under the root the caller passes in, and sends
 * clicks from four views to the fragment's onClick. These are the same four ids listed in its
 * @OnClick. Those four views are kept so that unbind can remove their listeners. unbind clears the
 * eight fields and four listeners, and it can run only once.
 */
package com.zenribex.airdiskhdd.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.bingoogolapple.qrcode.core.QRCodeView;

import com.zenribex.airdiskhdd.tv.R;

public class QRScanFragment_ViewBinding implements Unbinder {
  /**
   * Null after unbind; the null check in unbind depends on it.
   */
  private QRScanFragment target;

  /**
   * This field and the three below keep the clickable views only so that unbind can remove their
   * listeners.
   */
  private View view2131231119;

  private View view2131231490;

  private View view2131231595;

  private View view2131231649;

  @UiThread
  public QRScanFragment_ViewBinding(final QRScanFragment target, View source) {
    this.target = target;

    View view;
    // The layout must hold a QRCodeView, or a subclass of it, at zxingview, or the typed lookup
    // throws.
    target.mQRCodeView = Utils.findRequiredViewAsType(source, R.id.zxingview, "field 'mQRCodeView'", QRCodeView.class);
    target.titlebar_title = Utils.findRequiredViewAsType(source, R.id.titlebar_title, "field 'titlebar_title'", TextView.class);
    // layout_back is both a field and a click target here, so castView checks that it is a
    // FrameLayout.
    view = Utils.findRequiredView(source, R.id.layout_back, "field 'layout_back' and method 'onClick'");
    target.layout_back = Utils.castView(view, R.id.layout_back, "field 'layout_back'", FrameLayout.class);
    view2131231119 = view;
    // Each debounced listener forwards to the fragment's onClick, which uses a switch on the view
    // id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.titlebar_left = Utils.findRequiredViewAsType(source, R.id.titlebar_left, "field 'titlebar_left'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.text_selectall, "field 'text_selectall' and method 'onClick'");
    target.text_selectall = Utils.castView(view, R.id.text_selectall, "field 'text_selectall'", TextView.class);
    view2131231490 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_manual_input_bc, "field 'tv_manual_input_bc' and method 'onClick'");
    target.tv_manual_input_bc = Utils.castView(view, R.id.tv_manual_input_bc, "field 'tv_manual_input_bc'", TextView.class);
    view2131231595 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_where_my_bccode, "field 'tv_where_my_bccode' and method 'onClick'");
    target.tv_where_my_bccode = Utils.castView(view, R.id.tv_where_my_bccode, "field 'tv_where_my_bccode'", TextView.class);
    view2131231649 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.llyt_manual_imput_bc = Utils.findRequiredViewAsType(source, R.id.llyt_manual_imput_bc, "field 'llyt_manual_imput_bc'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    QRScanFragment target = this.target;
    // A second unbind throws instead of touching views that were already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The fields are nulled so the fragment holds no view references after unbind; fragment code
    // must not use them after this point.
    target.mQRCodeView = null;
    target.titlebar_title = null;
    target.layout_back = null;
    target.titlebar_left = null;
    target.text_selectall = null;
    target.tv_manual_input_bc = null;
    target.tv_where_my_bccode = null;
    target.llyt_manual_imput_bc = null;

    // Clearing the listeners breaks the link from each view back to the fragment through its
    // anonymous listener.
    view2131231119.setOnClickListener(null);
    view2131231119 = null;
    view2131231490.setOnClickListener(null);
    view2131231490 = null;
    view2131231595.setOnClickListener(null);
    view2131231595 = null;
    view2131231649.setOnClickListener(null);
    view2131231649 = null;
  }
}
