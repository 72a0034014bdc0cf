package com.zenribex.airdiskhdd.setting;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The disk's network info. DeviceInfoActivity_ViewBinding fills the fields.
 */
public class DeviceInfoActivity extends Activity {

    LinearLayout llyt_wifi_info;
    LinearLayout llyt_subwifi_info;
    LinearLayout llyt_wiredless_info;
    LinearLayout llyt_wired_info;
    TextView tv_wired_ip;
    TextView tv_wired_gateway;
    TextView tv_wired_mac;
}
