/*
 * The two-argument constructor finds and type-checks the toggle, server-info block, user-name text
 * and title bar views under source, and stores them on the activity. layout_back is the only view
 * given a click listener. Its reference is kept here because the activity has no field for it.
 * unbind nulls the activity's fields and detaches that listener, and it throws if called twice.
 */
package com.zenribex.airdiskhdd.setting;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dm.xunlei.udisk.Network.View.SwitchButton;
import com.zenribex.airdiskhdd.tv.R;

/**
 * Binds SambaActivity's views and routes layout_back clicks to its onClick.
 */
public class SambaActivity_ViewBinding implements Unbinder {
  private SambaActivity target;

  private View layoutBackView;

  @UiThread
  public SambaActivity_ViewBinding(SambaActivity target) {
    // Searches the window's decor view, so the activity's layout must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SambaActivity_ViewBinding(final SambaActivity target, View source) {
    this.target = target;

    View view;
    // ib_toogle must be the SwitchButton class. findRequiredViewAsType throws
    // IllegalStateException if the id is missing or the view has another class.
    target.ib_toogle = Utils.findRequiredViewAsType(source, R.id.ib_toogle, "field 'ib_toogle'", SwitchButton.class);
    target.llyt_server_info = Utils.findRequiredViewAsType(source, R.id.llyt_server_info, "field 'llyt_server_info'", LinearLayout.class);
    target.tv_samba_username = Utils.findRequiredViewAsType(source, R.id.tv_samba_username, "field 'tv_samba_username'", TextView.class);
    target.titlebar_title = Utils.findRequiredViewAsType(source, R.id.titlebar_title, "field 'titlebar_title'", TextView.class);
    target.titlebar_left = Utils.findRequiredViewAsType(source, R.id.titlebar_left, "field 'titlebar_left'", ImageView.class);
    // The back layout is found only for its click; no field holds it.
    view = Utils.findRequiredView(source, R.id.layout_back, "method 'onClick'");
    layoutBackView = view;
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
    SambaActivity target = this.target;
    // unbind may run only once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first is what makes the guard above reject a second call.
    this.target = null;

    target.ib_toogle = null;
    target.llyt_server_info = null;
    target.tv_samba_username = null;
    target.titlebar_title = null;
    target.titlebar_left = null;

    // layoutBackView is the only handle on the back view, so its target-capturing listener is
    // released here.
    layoutBackView.setOnClickListener(null);
    layoutBackView = null;
  }
}
