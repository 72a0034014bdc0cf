/*
 * Connects QRManulInputFragment to its inflated layout. The constructor looks up each required
 * view in source and assigns it to the matching fragment field. It also attaches click listeners
 * on next_step and layout_back that both forward to the fragment's onClick. unbind reverses this
 * by clearing the fields and listeners. It may run only once per binding.
 */
package com.zenribex.airdiskhdd.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenribex.airdiskhdd.tv.R;
import com.zenribex.airdiskhdd.view.passwordview.GridPasswordView;

public class QRManulInputFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null value marks the binding as already cleared.
   */
  private QRManulInputFragment target;

  /**
   * Keeps the next_step view so unbind can remove its click listener.
   */
  private View view2131231249;

  /**
   * Keeps the layout_back view so unbind can remove its click listener.
   */
  private View view2131231119;

  @UiThread
  public QRManulInputFragment_ViewBinding(final QRManulInputFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent from source; the description string names the
    // field and method for that error.
    view = Utils.findRequiredView(source, R.id.next_step, "field 'next_step' and method 'onClick'");
    target.next_step = Utils.castView(view, R.id.next_step, "field 'next_step'", Button.class);
    view2131231249 = view;
    // ButterKnife's DebouncingOnClickListener ignores further clicks until its reset runs on the
    // main thread, so a fast double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.titlebar_title = Utils.findRequiredViewAsType(source, R.id.titlebar_title, "field 'titlebar_title'", TextView.class);
    target.titlebar_left = Utils.findRequiredViewAsType(source, R.id.titlebar_left, "field 'titlebar_left'", ImageView.class);
    target.pswView = Utils.findRequiredViewAsType(source, R.id.pswView, "field 'pswView'", GridPasswordView.class);
    target.llyt_error_tips = Utils.findRequiredViewAsType(source, R.id.llyt_error_tips, "field 'llyt_error_tips'", LinearLayout.class);
    // layout_back is looked up only for its click listener and is not stored in any fragment
    // field.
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
    QRManulInputFragment target = this.target;
    // A second unbind call fails here instead of clearing fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.next_step = null;
    target.titlebar_title = null;
    target.titlebar_left = null;
    target.pswView = null;
    target.llyt_error_tips = null;

    // Removing the listeners drops the anonymous classes' references to the fragment along with
    // the stored views.
    view2131231249.setOnClickListener(null);
    view2131231249 = null;
    view2131231119.setOnClickListener(null);
    view2131231119 = null;
  }
}
