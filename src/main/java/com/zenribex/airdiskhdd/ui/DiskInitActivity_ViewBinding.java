/*
 * Connects DiskInitActivity's layout to its fields by looking each required view up by id under a
 * source view and casting it. It also sends next_step's clicks, debounced, to the activity's
 * onClick. unbind clears every field and the listener and may run only once.
 */
package com.zenribex.airdiskhdd.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenribex.airdiskhdd.tv.R;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

/**
 * Binds DiskInitActivity's views to its fields and routes clicks on next_step to target.onClick.
 * unbind() reverses this.
 */
public class DiskInitActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind; a null here means the bindings were already
   * cleared.
   */
  private DiskInitActivity target;

  /**
   * The next_step view is kept here so unbind can still remove its listener after target's fields
   * are nulled.
   */
  private View view2131099780;

  @UiThread
  public DiskInitActivity_ViewBinding(DiskInitActivity target) {
    // Searches under the window's decor view, so the activity's content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DiskInitActivity_ViewBinding(final DiskInitActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or the view has another type; the string
    // names the field in that error.
    target.titler_tv = Utils.findRequiredViewAsType(source, R.id.titler_tv, "field 'titler_tv'", TextView.class);
    target.progress_pb = Utils.findRequiredViewAsType(source, R.id.progress_pb, "field 'progress_pb'", MaterialProgressBar.class);
    target.text_content_llyt = Utils.findRequiredViewAsType(source, R.id.text_content_llyt, "field 'text_content_llyt'", LinearLayout.class);
    target.content_titler_tv = Utils.findRequiredViewAsType(source, R.id.content_titler_tv, "field 'content_titler_tv'", TextView.class);
    target.content_text_tv = Utils.findRequiredViewAsType(source, R.id.content_text_tv, "field 'content_text_tv'", TextView.class);
    // next_step is found once and serves both the field and the click listener.
    view = Utils.findRequiredView(source, R.id.next_step, "field 'next_step' and method 'onClick'");
    target.next_step = Utils.castView(view, R.id.next_step, "field 'next_step'", Button.class);
    view2131099780 = view;
    // The debouncing listener drops clicks that arrive too soon after the previous one, so a
    // double tap on next step reaches onClick once.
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
    DiskInitActivity target = this.target;
    // A second unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titler_tv = null;
    target.progress_pb = null;
    target.text_content_llyt = null;
    target.content_titler_tv = null;
    target.content_text_tv = null;
    target.next_step = null;

    // Removing the listener stops the view from holding a reference back to the activity.
    view2131099780.setOnClickListener(null);
    view2131099780 = null;
  }
}
