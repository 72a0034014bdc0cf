package com.zenribex.airdiskhdd.setting;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenribex.airdiskhdd.tv.R;

import me.yokeyword.fragmentation.SupportActivity;

/**
 * The phone's settings: the disk's settings and the app's. SettingsActivity_ViewBinding fills the
 * fields.
 */
public class SettingsActivity extends SupportActivity {

    RelativeLayout sett_fw_update;
    ImageView iv_setting_fw_new_version_notify;
    LinearLayout layout_device;
    RelativeLayout layout_vault;
    RelativeLayout layout_remote;
    TextView tv_vault_statu;
    RelativeLayout sett_udisk_layout;
    RelativeLayout layout_more;
    RelativeLayout rlty_sett_password;
    TextView tv_device_statu;
    RelativeLayout layout_about_airdisk;
    LinearLayout layout_wifi;
    LinearLayout bt_sett_about_check_update_layout;
    RelativeLayout bt_sett_faq_layout;
    RelativeLayout sett_cacheclear_layout;
    RelativeLayout bt_sett_feedback_layout;
    RelativeLayout bt_sett_info_layout;
    RelativeLayout bt_sett_share_layout;
    RelativeLayout layout_samba;

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    public Object newP() {
        return null;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
    }
}
