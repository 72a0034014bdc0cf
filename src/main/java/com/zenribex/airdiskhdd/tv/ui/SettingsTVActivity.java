/*
 * Settings screen that shows the app version and the device firmware version and offers an app
 * update button. initData configures the title bar, reads the app version synchronously, then
 * fetches the firmware version off the main thread and writes it to its text view when it arrives.
 * The update button lazily creates the GalmeVia helper and asks it to update, while resume and
 * pause report to the Umeng analytics agent.
 */
package com.zenribex.airdiskhdd.tv.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.galmevia.api.GalmeVia;
import com.zenribex.airdiskhdd.tv.R;
import com.zenribex.airdiskhdd.view.BaseTitleBar;
import com.zenribex.dmsdk.DMSdk;
import com.umeng.analytics.MobclickAgent;

import me.yokeyword.fragmentation.SupportActivity;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class SettingsTVActivity extends SupportActivity {

    @BindView(R.id.titleBar)
    BaseTitleBar titleBar;
    @BindView(R.id.tv_setting_app_ver)
    TextView tv_setting_app_ver;
    @BindView(R.id.tv_setting_fw_ver)
    TextView tv_setting_fw_ver;
    @BindView(R.id.fl_app_update)
    FrameLayout fl_app_update;
    @BindView(R.id.iv_setting_app_update)
    ImageView iv_setting_app_update;

    /**
     * Convenience launcher: starts this screen from the caller's context with no extras or flags.
     */
    public static void startActivity(Context context) {
        Intent mIntent = new Intent(context, SettingsTVActivity.class);
        context.startActivity(mIntent);
    }

    /**
     * Created on the first update tap and reused for later taps.
     */
    GalmeVia mGalmeVia = null;

    /**
     * Runs the SDK firmware query on the io scheduler and delivers the string on the main thread;
     * bindToLifecycle stops delivery once the activity's lifecycle ends, so a slow reply after
     * leaving the screen does not touch its views.
     */
    public void getFwVersion() {

        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                // The SDK call is blocking here, which is why it is kept inside the io-scheduled
                // subscription.
                String ret = DMSdk.getInstance().getFWVersion();
                subscriber.onNext(ret);
                subscriber.onCompleted();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String ret) {
                        onGetFwVersion(ret);
                    }
                });
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Only the back button is left active, and it simply finishes the activity; upload, task,
        // edit and right-hand buttons are hidden.
        titleBar.setTitle(R.string.DM_Me_List_Settings)
                .setTitleSize(28f)
                .setUploadLayoutVisible(View.GONE)
                .showBackLayout(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                })
                .hideTaskLayout()
                .hideEditLayout()
                .hideRightButtons();
        // If the package lookup throws, the exception is swallowed and version stays null, which
        // is then passed to the format as-is.
        String version = null;
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = info.versionName;
        } catch (Exception e) {
        }
        tv_setting_app_ver.setText(String.format(getString(R.string.DM_app_version_code), version));
        // The firmware text is filled in later by onGetFwVersion, so it starts with whatever the
        // layout shows.
        getFwVersion();
    }

    /**
     * Called on the main thread by the subscription above, so it may touch the view directly.
     */
    public void onGetFwVersion(String version) {
        this.tv_setting_fw_ver.setText(String.format(getString(R.string.DM_fw_version_code), version));
    }

    /**
     * Bound through the generated binding, which wraps this in a debounced click listener.
     */
    @OnClick({R.id.iv_setting_app_update})
    void appUpdate() {
        if (mGalmeVia == null) {
            mGalmeVia = new GalmeVia(this);
        }
        mGalmeVia.update();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_tv_settings;
    }

    @Override
    public Object newP() {
        // No presenter is used by this screen.
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPause so the analytics agent can track the visible session; each resume
        // also logs an "Others" event.
        MobclickAgent.onResume(this);

        MobclickAgent.onEvent(this, "Others");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
