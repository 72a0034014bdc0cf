/*
 * ButterKnife binding for FeedBackActivity. The constructor looks up six views under a root view
 * and wires the back layout's click to target.onClick through a debouncing listener. unbind clears
 * the fields and the listener, and may be called only once.
 */
package com.zenribex.airdiskhdd.setting;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenribex.airdiskhdd.tv.R;

public class FeedBackActivity_ViewBinding implements Unbinder {
  private FeedBackActivity target;

  /**
   * Kept so that unbind can remove the click listener it installed.
   */
  private View layoutBackView;

  @UiThread
  public FeedBackActivity_ViewBinding(FeedBackActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FeedBackActivity_ViewBinding(final FeedBackActivity target, View source) {
    this.target = target;

    target.llyt_feed_back_en = Utils.findRequiredViewAsType(source, R.id.llyt_feed_back_en, "field 'llyt_feed_back_en'", LinearLayout.class);
    target.wv_feedback = Utils.findRequiredViewAsType(source, R.id.wv_feedback, "field 'wv_feedback'", WebView.class);
    target.flyt_feed_back_zh = Utils.findRequiredViewAsType(source, R.id.flyt_feed_back_zh, "field 'flyt_feed_back_zh'", FrameLayout.class);
    View view;
    // Looked up untyped first, because the same view serves both as the click source and, once
    // cast, as the field; the description names both uses.
    view = Utils.findRequiredView(source, R.id.layout_back, "field 'layout_back' and method 'onClick'");
    target.layout_back = Utils.castView(view, R.id.layout_back, "field 'layout_back'", FrameLayout.class);
    layoutBackView = view;
    // DebouncingOnClickListener ignores a repeat click that arrives before the previous one has
    // been handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.titlebar_title = Utils.findRequiredViewAsType(source, R.id.titlebar_title, "field 'titlebar_title'", TextView.class);
    target.titlebar_left = Utils.findRequiredViewAsType(source, R.id.titlebar_left, "field 'titlebar_left'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FeedBackActivity target = this.target;
    // A second unbind throws, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llyt_feed_back_en = null;
    target.wv_feedback = null;
    target.flyt_feed_back_zh = null;
    target.layout_back = null;
    target.titlebar_title = null;
    target.titlebar_left = null;

    // Removing the listener stops the view from calling into the activity after the bindings are
    // cleared.
    layoutBackView.setOnClickListener(null);
    layoutBackView = null;
  }
}
