/*
 * Shows the connected disk's wired IP, gateway and MAC address. initData hides all four info
 * blocks, then asks DMSdk for the wired info on an io thread. Back on the main thread, when
 * errorCode is 0, it fills the three text views and reveals only the wired block. The request is
 * composed with bindToLifecycle, and errors are swallowed, leaving every block hidden.
 */
package com.zenribex.airdiskhdd.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenribex.airdiskhdd.tv.R;
import com.zenribex.dmsdk.DMSdk;
import com.zenribex.dmsdk.model.DMWiredInfo;

import me.yokeyword.fragmentation.SupportActivity;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The disk's network info. DeviceInfoActivity_ViewBinding fills the fields. The disk reports its
 * wired network only, so the Wi-Fi blocks stay hidden.
 */
public class DeviceInfoActivity extends SupportActivity {

    LinearLayout llyt_wifi_info;
    LinearLayout llyt_subwifi_info;
    LinearLayout llyt_wiredless_info;
    LinearLayout llyt_wired_info;
    TextView tv_wired_ip;
    TextView tv_wired_gateway;
    TextView tv_wired_mac;

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting_device_info;
    }

    @Override
    public Object newP() {
        return null;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        ((TextView) findViewById(R.id.titlebar_title)).setText(R.string.lt_device_info);
        findViewById(R.id.layout_back).setOnClickListener(v -> finish());
        llyt_wifi_info.setVisibility(View.GONE);
        llyt_subwifi_info.setVisibility(View.GONE);
        llyt_wiredless_info.setVisibility(View.GONE);
        // The wired block also starts hidden, so a failed call or a non-zero errorCode leaves an
        // empty screen rather than blank fields.
        llyt_wired_info.setVisibility(View.GONE);
        // fromCallable runs getWiredInfo on the io scheduler, and the result moves to the main
        // thread before any view is touched.
        Observable.fromCallable(() -> DMSdk.getInstance().getWiredInfo())
                .subscribeOn(Schedulers.io())
                .compose(this.<DMWiredInfo>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(info -> {
                    if (info.errorCode == 0) {
                        tv_wired_ip.setText(info.ip);
                        tv_wired_gateway.setText(info.gateway);
                        tv_wired_mac.setText(info.mac);
                        llyt_wired_info.setVisibility(View.VISIBLE);
                    }
                }, e -> { });
    }
}
