/*
 * Fills four of MainActivity's view fields from a view tree when built and sets them back to null
 * on unbind; the binding holds the activity only between those two calls.
 */
package com.zenribex.airdiskhdd.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenribex.airdiskhdd.tv.R;

/**
 * Binds MainActivity's four bottom-bar views. MainActivity looks up its other views itself.
 */
public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    // Uses the window's decor view as the tree, so the activity's content view must already be set
    // when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    // Fails when the id is absent or the view is of another class; the text names the field in
    // that error.
    target.layout_switch = Utils.findRequiredViewAsType(source, R.id.layout_switch, "field 'layout_switch'", FrameLayout.class);
    target.layout_upload = Utils.findRequiredViewAsType(source, R.id.layout_upload, "field 'layout_upload'", LinearLayout.class);
    target.bottom_guide_bar = Utils.findRequiredViewAsType(source, R.id.bottom_guide_bar, "field 'bottom_guide_bar'", LinearLayout.class);
    target.bottom_action_bar = Utils.findRequiredViewAsType(source, R.id.bottom_action_bar, "field 'bottom_action_bar'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    // A second unbind throws here, since the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layout_switch = null;
    target.layout_upload = null;
    target.bottom_guide_bar = null;
    target.bottom_action_bar = null;
  }
}
