/*
 * Shows and changes whether remote access is on for the device identified by BaseValue.mac. Each
 * time the screen resumes, checkRemoteConfig reads the device's remote key off the main thread.
 * Flipping the switch calls enableRemote, which first sets the new state on the device and then
 * follows the same path. In both, when remote access is on but the local device database has no
 * bcCode for this mac, the key goes to ObeserverHelper to fetch one, and the bcCode or, failing
 * that, the key itself is saved to the database. Each outcome reaches onRemoteIsEnable on the main
 * thread, which closes the loading dialog and sets the switch and status text.
 */
package com.zenribex.airdiskhdd.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.dm.xunlei.udisk.Network.View.SwitchButton;
import com.zenribex.airdiskhdd.BaseValue;
import com.zenribex.airdiskhdd.db.DMDeviceDB;
import com.zenribex.airdiskhdd.model.BCCodeBean;
import com.zenribex.airdiskhdd.model.DMDeviceDBBean;
import com.zenribex.airdiskhdd.server.ObeserverHelper;
import com.zenribex.airdiskhdd.tv.R;
import com.zenribex.airdiskhdd.view.CircleProgressDialog;
import com.zenribex.dmsdk.DMSdk;
import com.zenribex.dmsdk.model.DMP2pKey;
import com.umeng.analytics.MobclickAgent;

import me.yokeyword.fragmentation.SupportActivity;

import rx.Emitter;
import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * 远程访问设置
 *
 */
public class RemoteSettingActivity extends SupportActivity implements View.OnClickListener {
    @BindView(R.id.ib_toogle)
    SwitchButton ib_toogle;
    @BindView(R.id.tv_remote_statu)
    TextView tv_remote_statu;
    @BindView(R.id.titlebar_title)
    TextView titlebar_title;
    @BindView(R.id.layout_back)
    FrameLayout layout_back;
    @BindView(R.id.titlebar_left)
    ImageView titlebar_left;
    /**
     * Loading dialog shared by both requests; dissmissLoadingDialog nulls it after closing, so
     * showLoadingDialog builds a fresh one after each dismissal.
     */
    CircleProgressDialog mCircleDialog;
    /**
     * Holds the running requests so onDestroy can stop them all at once.
     */
    public CompositeSubscription mSubscriptions = new CompositeSubscription();

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting_remote;
    }

    @Override
    public Object newP() {
        return null;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        initView();

    }

    public void initView() {
        titlebar_left.setImageResource(R.drawable.dm_lib_wifi_back_btn_bg_selector);
        titlebar_title.setText(R.string.DM_Tools_Remote_Access);

        // Each user flip shows the loading dialog, sends the new state to the device and logs an
        // analytics event named for the direction.
        ib_toogle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                showLoadingDialog();
                enableRemote(isChecked);
                MobclickAgent.onEvent(RemoteSettingActivity.this,isChecked?"Settings_RemoteAccess_On_Click":"Settings_RemoteAccess_Off_Click");
            }
        });

        layout_back.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-read on every resume, so the switch follows the device after returning from another
        // screen.
        showLoadingDialog();
        checkRemoteConfig();
    }

    /**
     * Handles of the latest request of each kind; CompositeSubscription.remove also unsubscribes
     * the removed one, so starting a request cancels the previous one of the same kind.
     */
    Subscription enableRemoteSubscription;
    Subscription checkRemoteConfig;

    /**
     * With enabled true: a refused set, or a key read afterwards that is null, has a non-zero
     * errorCode, is disabled or is empty, ends in RemoteSetConfigException and the switch reverts
     * to off; a valid key with a bcCode already stored shows on; a valid key without one is looked
     * up and the result saved. With enabled false, a successful set shows off and a refused one
     * reverts to on.
     */
    public void enableRemote(final boolean enabled) {
        if (enableRemoteSubscription != null) mSubscriptions.remove(enableRemoteSubscription);
        // Carries the key from the I/O-thread emitter to onError on the main thread, because the
        // anonymous classes can only capture final locals.
        final StringWapper tmp = new StringWapper();

        enableRemoteSubscription = Observable.create(new Action1<Emitter<String>>() {
            @Override
            public void call(Emitter<String> emitter) {
                boolean ret = false;
                if (DMSdk.getInstance().setRemoteEnable(enabled)) {
                    if (enabled) {
                        DMP2pKey mDMP2pKey = DMSdk.getInstance().getRemoteKey();
                        DMDeviceDBBean remoteDevice = DMDeviceDB.getInstance().getDeviceBeanByMac(BaseValue.mac);
                        // A bad key leaves ret false, so control falls to the error at the end
                        // even though the device accepted the change.
                        if (mDMP2pKey == null || mDMP2pKey.errorCode != 0 || mDMP2pKey.isEnable == false || TextUtils.isEmpty(mDMP2pKey.key)) {
                            // set fail
                        } else if (remoteDevice == null || TextUtils.isEmpty(remoteDevice.bcCode)) {
                            tmp.key = mDMP2pKey.key;
                            // Emits the key without completing; the flatMap below turns it into a
                            // bcCode lookup.
                            emitter.onNext(mDMP2pKey.key);
                            return;
                        } else {
                            emitter.onCompleted();
                            return;
                        }
                    } else {
                        ret = true;
                    }

                }

                // ret is true only after a successful disable; any other path that reaches here
                // has failed.
                if (ret) {
                    emitter.onCompleted();
                } else {
                    emitter.onError(new RemoteSetConfigException("set fail"));
                }

            }
        }, Emitter.BackpressureMode.LATEST).flatMap(new Func1<String, Observable<BCCodeBean>>() {
            @Override
            public Observable<BCCodeBean> call(String key) {
                return ObeserverHelper.getObeserverOnBcByUuid(key);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BCCodeBean>() {
                    @Override
                    public void onCompleted() {
                        onRemoteIsEnable(enabled);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Only RemoteSetConfigException means the device itself failed; any other
                        // error, including a failed or empty bcCode lookup, leaves remote access
                        // on and keeps the key instead.
                        if (e != null && e instanceof RemoteSetConfigException) {
                            onRemoteIsEnable(!enabled);
                        } else {
                            // success, but get fail, then save uuid
                            DMDeviceDBBean insertDeviceInfo = new DMDeviceDBBean(BaseValue.DeviceName, BaseValue.mac, tmp.key, BaseValue.model, null);
                            boolean ret = DMDeviceDB.getInstance().addDeviceBean(insertDeviceInfo);

                            // When enabling, the switch shows on only if the key row was saved:
                            // addDeviceBean returning false gives true == false, so off.
                            onRemoteIsEnable(enabled == ret);
                        }
                    }

                    @Override
                    public void onNext(BCCodeBean bcCodeBean) {
                        // A non-empty bcCode is saved with a null key, then the completion handler
                        // marks the switch as enabled.
                        String bcCode = BCCodeBean.getBcCode(bcCodeBean);
                        if (!TextUtils.isEmpty(bcCode)) {
                            DMDeviceDBBean insertDeviceInfo = new DMDeviceDBBean(BaseValue.DeviceName, BaseValue.mac, null, BaseValue.model, bcCode);
                            DMDeviceDB.getInstance().addDeviceBean(insertDeviceInfo);

                            onCompleted();
                        } else {
                            // An empty bcCode is routed to onError, which saves the key instead.
                            onError(new Exception("get fail and save uuid"));
                        }

                    }
                });
        mSubscriptions.add(enableRemoteSubscription);
    }

    /**
     * Reads the state without changing it: an unusable key means off, a stored bcCode means on,
     * and otherwise the bcCode is looked up as in enableRemote, saving the bcCode or, failing
     * that, the key.
     */
    public void checkRemoteConfig() {
        if (checkRemoteConfig != null) mSubscriptions.remove(checkRemoteConfig);
        final StringWapper tmp = new StringWapper();

        checkRemoteConfig = Observable.create(new Action1<Emitter<String>>() {
            @Override
            public void call(Emitter<String> subscriber) {
                DMP2pKey mDMP2pKey = DMSdk.getInstance().getRemoteKey();
                if (mDMP2pKey == null || mDMP2pKey.errorCode != 0 || mDMP2pKey.isEnable == false || TextUtils.isEmpty(mDMP2pKey.key)) {
                    subscriber.onError(new RemoteSetConfigException("not open"));
                } else {
                    DMDeviceDBBean remoteDevice = DMDeviceDB.getInstance().getDeviceBeanByMac(BaseValue.mac);
                    if (remoteDevice == null || TextUtils.isEmpty(remoteDevice.bcCode)) {
                        tmp.key = mDMP2pKey.key;
                        subscriber.onNext(mDMP2pKey.key);
                    } else {
                        subscriber.onCompleted();
                    }
                }
            }
        }, Emitter.BackpressureMode.LATEST).flatMap(new Func1<String, Observable<BCCodeBean>>() {
            @Override
            public Observable<BCCodeBean> call(String key) {
                return ObeserverHelper.getObeserverOnBcByUuid(key);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BCCodeBean>() {
                    @Override
                    public void onCompleted() {
                        onRemoteIsEnable(true);
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (e != null && e instanceof RemoteSetConfigException) {
                            onRemoteIsEnable(false);
                        } else {
                            // success, but get fail, then save uuid
                            DMDeviceDBBean insertDeviceInfo = new DMDeviceDBBean(BaseValue.DeviceName, BaseValue.mac, tmp.key, BaseValue.model, null);
                            boolean ret = DMDeviceDB.getInstance().addDeviceBean(insertDeviceInfo);
                            // Shows on only when the fallback key row was saved.
                            onRemoteIsEnable(ret);
                        }
                    }

                    @Override
                    public void onNext(BCCodeBean bcCodeBean) {
                        // Any missing level, a non-zero error_code or an empty bcCode falls
                        // through to the error below.
                        if (bcCodeBean != null && bcCodeBean.error_code == 0 && bcCodeBean.data != null && bcCodeBean.data.BC != null) {
                            String bcCode = bcCodeBean.data.BC.bcCode;
                            if (bcCode != null && !"".equals(bcCode)) {
                                DMDeviceDBBean insertDeviceInfo = new DMDeviceDBBean(BaseValue.DeviceName, BaseValue.mac, null, BaseValue.model, bcCode);
                                DMDeviceDB.getInstance().addDeviceBean(insertDeviceInfo);

                                onCompleted();
                                return;
                            }
                        }

                        onError(new Exception("get fail and save uuid"));
                    }
                });
        mSubscriptions.add(checkRemoteConfig);
    }

    /**
     * Common end point of both requests: closes the dialog and sets switch and status text to
     * isOpened.
     */
    public void onRemoteIsEnable(boolean isOpened) {
        dissmissLoadingDialog();
        ib_toogle.setCheckedNoEvent(isOpened);
        if (isOpened) {
            tv_remote_statu.setText(getString(R.string.DM_Tools_Remote_Access_On));
        } else {
            tv_remote_statu.setText(getString(R.string.DM_Tools_Remote_Access_Off));
        }
    }


    /**
     * A dialog still showing is closed and replaced; one that is not showing is reused.
     */
    private void showLoadingDialog() {
        dissmissLoadingDialog();
        if (mCircleDialog == null) {
            mCircleDialog = new CircleProgressDialog(this, R.style.Progress_Dialog);
            mCircleDialog.setUnCancelable();
        }
        mCircleDialog.show();
    }

    private void dissmissLoadingDialog() {
        if (mCircleDialog != null && mCircleDialog.isShowing()) {
            mCircleDialog.dismiss();
            mCircleDialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        dissmissLoadingDialog();
        super.onDestroy();
        // After unsubscribe the composite unsubscribes anything added later as soon as it is
        // added, so a request started after destroy does not outlive the screen.
        mSubscriptions.unsubscribe();
    }


    /**
     * Marks a failure reported by the device itself, as opposed to a failed bcCode lookup; the
     * subscribers tell the two apart with instanceof.
     */
    static class RemoteSetConfigException extends Exception {
        public RemoteSetConfigException(String msg) {
            super(msg);
        }
    }

    static class StringWapper {
        public String key;
    }
}
