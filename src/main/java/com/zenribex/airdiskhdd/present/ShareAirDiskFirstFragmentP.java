package com.zenribex.airdiskhdd.present;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.zenribex.airdiskhdd.BaseValue;
import com.zenribex.airdiskhdd.db.DMDeviceDB;
import com.zenribex.airdiskhdd.model.BCCodeBean;
import com.zenribex.airdiskhdd.model.DMDeviceDBBean;
import com.zenribex.airdiskhdd.server.ObeserverHelper;
import com.zenribex.airdiskhdd.setting.ShareAirDiskCreateFragment;
import com.zenribex.dmsdk.DMSdk;
import com.zenribex.dmsdk.model.DMP2pKey;

import me.yokeyword.fragmentation.mvp.SPresent;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Presenter of ShareAirDiskCreateFragment: reads the disk's remote config and asks the cloud for
 * a share link.
 */
public class ShareAirDiskFirstFragmentP extends SPresent<ShareAirDiskCreateFragment> {

    private final CompositeSubscription mSubscriptions = new CompositeSubscription();

    /**
     * The connected disk with its remote key and bc code (the stored one, else the cloud's), or
     * null while remote access is off or no bc code is known.
     */
    public void getRemoteDeviceConfig() {
        mSubscriptions.add(Observable.fromCallable(() -> DMSdk.getInstance().getRemoteKey())
                .flatMap(key -> {
                    if (key == null || key.errorCode != 0 || !key.isEnable || TextUtils.isEmpty(key.key)) {
                        return Observable.just((DMDeviceDBBean) null);
                    }
                    DMDeviceDBBean stored = DMDeviceDB.getInstance().getDeviceBeanByMac(BaseValue.mac);
                    if (stored != null && !TextUtils.isEmpty(stored.bcCode)) {
                        return Observable.just(config(key, stored.bcCode));
                    }
                    return ObeserverHelper.getObeserverOnBcByUuid(key.key).map(bc -> {
                        String bcCode = BCCodeBean.getBcCode(bc);
                        return TextUtils.isEmpty(bcCode) ? null : config(key, bcCode);
                    });
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(config -> getV().onGetRemoteDeviceConfig(config),
                        e -> getV().onGetRemoteDeviceConfig(null)));
    }

    private static DMDeviceDBBean config(DMP2pKey key, String bcCode) {
        return new DMDeviceDBBean(BaseValue.DeviceName, BaseValue.mac, key.key, BaseValue.model, bcCode);
    }

    /** Stores the config in the cloud; the reply's code goes into the link. */
    public void requestShareLink(DMDeviceDBBean config) {
        mSubscriptions.add(ObeserverHelper.getObeserverOnSetTempData(new Gson().toJson(config))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> getV().onRequestShareLink(response),
                        e -> getV().onRequestShareLink(null)));
    }

    public void stop() {
        mSubscriptions.clear();
    }
}
