/*
 * Shows and changes whether the device is mounted as a USB disk on a PC. On each resume it reads
 * the current state from the device SDK and sets the switch and status text to match. A user
 * toggle first reverts the switch, then asks the SDK to apply the change, and only a success
 * result moves the switch. SDK calls run on the IO scheduler and their results are delivered on
 * the main thread. The subscriptions are collected so they can all be cancelled when the activity
 * is destroyed.
 */
package com.zenribex.airdiskhdd.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.dm.xunlei.udisk.Network.View.SwitchButton;
import com.zenribex.airdiskhdd.tv.R;
import com.zenribex.dmsdk.DMSdk;
import com.umeng.analytics.MobclickAgent;

import java.util.concurrent.Callable;

import me.yokeyword.fragmentation.SupportActivity;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class UdiskSettingActivity extends SupportActivity implements View.OnClickListener {

    @BindView(R.id.titlebar_title)
    TextView titlebar_title;

    @BindView(R.id.titlebar_left)
    ImageView titlebar_left;

    @BindView(R.id.layout_back)
    FrameLayout layout_back;

    @BindView(R.id.ib_toogle)
    SwitchButton ib_toogle;

    @BindView(R.id.tv_remote_statu)
    TextView tv_remote_statu;

    /**
     * Collects every SDK request so onDestroy can cancel any that are still pending.
     */
    public CompositeSubscription mSubscriptions = new CompositeSubscription();

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_back:
                this.finish();
                break;
        }
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        initView();
    }

    public void initView() {
        titlebar_left.setImageResource(R.drawable.dm_lib_wifi_back_btn_bg_selector);
        titlebar_title.setText(R.string.DM_Setting_PC_USB_Settings);
        ib_toogle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Keep the old state until the device confirms the change
                ib_toogle.setCheckedNoEvent(!isChecked);
                // The switch moves only when setMountPc reports success; for example, a tap from
                // off to on first sets the switch back to off, and it turns on only if the SDK
                // returns 0.
                setMountPc(isChecked);
                // Records an analytics event named after the requested state, even if the device
                // later rejects the change.
                MobclickAgent.onEvent(UdiskSettingActivity.this, isChecked ? "Settings_UDisk_On_Click" : "Settings_UDisk_Off_Click");
            }
        });
        // The back area is wired by hand here, and onClick only handles that id.
        layout_back.setOnClickListener(this);
        // Off is only a placeholder until getStatusInfo() reports the real state on resume.
        tv_remote_statu.setText(R.string.DM_Setting_PC_USB_Settings_Off);
    }

    /**
     * Runs the SDK call off the main thread and handles its integer result on the main thread; 0
     * counts as success.
     */
    private void setMountPc(final boolean isChecked) {
        Subscription s = Observable.fromCallable(new Callable<Integer>() {
            @Override
            public Integer call() {
                return DMSdk.getInstance().setMountPcEnable(isChecked);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer ret) {
                        // On success the switch and the text take the requested state; on any
                        // non-zero result the switch keeps the old state and a failure toast is
                        // shown.
                        if (ret == 0) {
                            ib_toogle.setCheckedNoEvent(isChecked);
                            tv_remote_statu.setText(isChecked ? R.string.DM_Setting_PC_USB_Settings_On : R.string.DM_Setting_PC_USB_Settings_Off);
                        } else {
                            Toast.makeText(getApplication(), R.string.DM_SetUI_Failed_Operation, Toast.LENGTH_LONG).show();
                        }
                    }
                });
        mSubscriptions.add(s);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the state on every resume, so changes made while the screen was hidden show up.
        getStatusInfo();
    }

    private void getStatusInfo() {
        Subscription s = Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return DMSdk.getInstance().getMountPcEnable();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean ret) {
                        // Uses the no-event setter so that showing the device state does not fire
                        // the listener and send a new SDK request.
                        ib_toogle.setCheckedNoEvent(ret);
                        tv_remote_statu.setText(ret ? R.string.DM_Setting_PC_USB_Settings_On : R.string.DM_Setting_PC_USB_Settings_Off);
                    }
                });
        mSubscriptions.add(s);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting_udisk;
    }

    @Override
    public Object newP() {
        return null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels pending requests so their callbacks do not touch views after the activity is
        // destroyed.
        mSubscriptions.unsubscribe();
    }
}
