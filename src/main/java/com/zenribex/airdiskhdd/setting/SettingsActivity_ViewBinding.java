/*
 * Binds the settings screen's views into the fields of a SettingsActivity and later releases them.
 * One constructor looks up each view by its resource id under a root view and stores it in the
 * matching activity field. The other constructor uses the activity's window as that root. unbind()
 * clears every field again and can succeed only once per binding.
 */
package com.zenribex.airdiskhdd.setting;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenribex.airdiskhdd.tv.R;

public class SettingsActivity_ViewBinding implements Unbinder {
  /**
   * The activity whose fields are filled; set to null by unbind() to mark the binding as cleared.
   */
  private SettingsActivity target;

  @UiThread
  public SettingsActivity_ViewBinding(SettingsActivity target) {
    // Uses the window's decor view as the search root, so the content view must already be set or
    // the lookups below will not find their views.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SettingsActivity_ViewBinding(SettingsActivity target, View source) {
    this.target = target;

    // Each lookup throws if no view with that id exists under the root or if the view is not of
    // the given class; the quoted text names the field in that error message.
    target.sett_fw_update = Utils.findRequiredViewAsType(source, R.id.sett_fw_update, "field 'sett_fw_update'", RelativeLayout.class);
    target.iv_setting_fw_new_version_notify = Utils.findRequiredViewAsType(source, R.id.iv_setting_fw_new_version_notify, "field 'iv_setting_fw_new_version_notify'", ImageView.class);
    target.layout_device = Utils.findRequiredViewAsType(source, R.id.layout_device, "field 'layout_device'", LinearLayout.class);
    target.layout_vault = Utils.findRequiredViewAsType(source, R.id.layout_vault, "field 'layout_vault'", RelativeLayout.class);
    target.layout_remote = Utils.findRequiredViewAsType(source, R.id.layout_remote, "field 'layout_remote'", RelativeLayout.class);
    target.tv_vault_statu = Utils.findRequiredViewAsType(source, R.id.tv_vault_statu, "field 'tv_vault_statu'", TextView.class);
    target.sett_udisk_layout = Utils.findRequiredViewAsType(source, R.id.sett_udisk_layout, "field 'sett_udisk_layout'", RelativeLayout.class);
    // This field name differs from its id (sett_more_layout), so renaming either side must keep
    // this pairing.
    target.layout_more = Utils.findRequiredViewAsType(source, R.id.sett_more_layout, "field 'layout_more'", RelativeLayout.class);
    target.rlty_sett_password = Utils.findRequiredViewAsType(source, R.id.rlty_sett_password, "field 'rlty_sett_password'", RelativeLayout.class);
    target.tv_device_statu = Utils.findRequiredViewAsType(source, R.id.tv_device_statu, "field 'tv_device_statu'", TextView.class);
    // This field is also paired with a differently named id, bt_sett_about_airdisk_layout.
    target.layout_about_airdisk = Utils.findRequiredViewAsType(source, R.id.bt_sett_about_airdisk_layout, "field 'layout_about_airdisk'", RelativeLayout.class);
    target.layout_wifi = Utils.findRequiredViewAsType(source, R.id.layout_wifi, "field 'layout_wifi'", LinearLayout.class);
    target.bt_sett_about_check_update_layout = Utils.findRequiredViewAsType(source, R.id.bt_sett_about_check_update_layout, "field 'bt_sett_about_check_update_layout'", LinearLayout.class);
    target.bt_sett_faq_layout = Utils.findRequiredViewAsType(source, R.id.bt_sett_faq_layout, "field 'bt_sett_faq_layout'", RelativeLayout.class);
    target.sett_cacheclear_layout = Utils.findRequiredViewAsType(source, R.id.sett_cacheclear_layout, "field 'sett_cacheclear_layout'", RelativeLayout.class);
    target.bt_sett_feedback_layout = Utils.findRequiredViewAsType(source, R.id.bt_sett_feedback_layout, "field 'bt_sett_feedback_layout'", RelativeLayout.class);
    target.bt_sett_info_layout = Utils.findRequiredViewAsType(source, R.id.bt_sett_info_layout, "field 'bt_sett_info_layout'", RelativeLayout.class);
    target.bt_sett_share_layout = Utils.findRequiredViewAsType(source, R.id.bt_sett_share_layout, "field 'bt_sett_share_layout'", RelativeLayout.class);
    target.layout_samba = Utils.findRequiredViewAsType(source, R.id.layout_samba, "field 'layout_samba'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingsActivity target = this.target;
    // A second unbind() call fails here instead of silently nulling fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The binding drops the activity first, so any later unbind() call fails at the check above.
    this.target = null;

    // Nulling the fields drops the activity's references to the views so they are not kept alive
    // after unbinding.
    target.sett_fw_update = null;
    target.iv_setting_fw_new_version_notify = null;
    target.layout_device = null;
    target.layout_vault = null;
    target.layout_remote = null;
    target.tv_vault_statu = null;
    target.sett_udisk_layout = null;
    target.layout_more = null;
    target.rlty_sett_password = null;
    target.tv_device_statu = null;
    target.layout_about_airdisk = null;
    target.layout_wifi = null;
    target.bt_sett_about_check_update_layout = null;
    target.bt_sett_faq_layout = null;
    target.sett_cacheclear_layout = null;
    target.bt_sett_feedback_layout = null;
    target.bt_sett_info_layout = null;
    target.bt_sett_share_layout = null;
    target.layout_samba = null;
  }
}
