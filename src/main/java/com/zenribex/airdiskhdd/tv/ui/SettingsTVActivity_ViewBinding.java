/*
 * Butter Knife view binding for SettingsTVActivity: it looks up the title bar, two version text
 * views, the update frame and the update icon and assigns them to the activity's fields. Only the
 * update icon gets a click listener, which calls the activity's appUpdate. unbind() clears the
 * fields and the listener and can be called once.
 */
package com.zenribex.airdiskhdd.tv.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenribex.airdiskhdd.tv.R;
import com.zenribex.airdiskhdd.view.BaseTitleBar;

public class SettingsTVActivity_ViewBinding implements Unbinder {
  /**
   * Non-null only while bound; unbind() sets it to null and uses that to reject a second call.
   */
  private SettingsTVActivity target;

  /**
   * Kept so unbind() can detach the click listener after the activity field is nulled.
   */
  private View iv_setting_app_update_view;

  @UiThread
  public SettingsTVActivity_ViewBinding(SettingsTVActivity target) {
    // Searches the whole window decor view for the ids.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SettingsTVActivity_ViewBinding(final SettingsTVActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws if the id is absent or the view has the wrong class, so layout
    // mismatches fail when binding.
    target.titleBar = Utils.findRequiredViewAsType(source, R.id.titleBar, "field 'titleBar'", BaseTitleBar.class);
    target.tv_setting_app_ver = Utils.findRequiredViewAsType(source, R.id.tv_setting_app_ver, "field 'tv_setting_app_ver'", TextView.class);
    target.tv_setting_fw_ver = Utils.findRequiredViewAsType(source, R.id.tv_setting_fw_ver, "field 'tv_setting_fw_ver'", TextView.class);
    target.fl_app_update = Utils.findRequiredViewAsType(source, R.id.fl_app_update, "field 'fl_app_update'", FrameLayout.class);
    // The icon is looked up once as a View and then cast, so the same instance serves the typed
    // field and the listener.
    view = Utils.findRequiredView(source, R.id.iv_setting_app_update, "field 'iv_setting_app_update' and method 'appUpdate'");
    target.iv_setting_app_update = Utils.castView(view, R.id.iv_setting_app_update, "field 'iv_setting_app_update'", ImageView.class);
    iv_setting_app_update_view = view;
    // The debouncing listener drops repeat taps until the main thread re-enables clicks, limiting
    // duplicate update requests.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.appUpdate();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingsTVActivity target = this.target;
    // Calling unbind() twice throws rather than repeating the cleanup.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleBar = null;
    target.tv_setting_app_ver = null;
    target.tv_setting_fw_ver = null;
    target.fl_app_update = null;
    target.iv_setting_app_update = null;

    // The listener captures the activity, so it is removed to release that reference.
    iv_setting_app_update_view.setOnClickListener(null);
    iv_setting_app_update_view = null;
  }
}
