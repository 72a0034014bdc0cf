package com.zenribex.airdiskhdd.present;

import com.google.gson.Gson;
import com.tutk.IOTC.P2PInitTask;
import com.zenribex.airdiskhdd.BaseValue;
import com.zenribex.airdiskhdd.broadcastreciver.GlobalNetWorkListener;
import com.zenribex.airdiskhdd.db.DMDevicePasswordDB;
import com.zenribex.airdiskhdd.model.DMAllDevice;
import com.zenribex.airdiskhdd.model.DMDevicePasswordBean;
import com.zenribex.airdiskhdd.model.QRBCSanBean;
import com.zenribex.airdiskhdd.model.QRScanDeviceInfo;
import com.zenribex.airdiskhdd.server.ObeserverHelper;
import com.zenribex.airdiskhdd.ui.QRScanConnectActivity;
import com.zenribex.airdiskhdd.utils.AndroidConfig;
import com.zenribex.dmsdk.DMSdk;
import com.zenribex.dmsdk.model.DMToken;

import me.yokeyword.fragmentation.mvp.SPresent;

import rx.Emitter;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Presenter of QRScanConnectActivity: resolves a disk code (or a shared link's code) to the disk's
 * info through the cloud, opens the P2P tunnel to it and logs in. Results reach the view on the
 * main thread; the error codes are ConnectFragmentP's.
 */
public class QRScanConnectFragmnetP extends SPresent<QRScanConnectActivity> {

    private final CompositeSubscription mSubscriptions = new CompositeSubscription();

    /** The bc code of a QRBCSanBean JSON (a scanned or typed code, or a shared link's data); null if none. */
    private static String bcCodeOf(String json) {
        try {
            QRBCSanBean bean = new Gson().fromJson(json, QRBCSanBean.class);
            return bean == null ? null : bean.bcCode;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** A shared link carries the code of the disk data kept in the cloud; that data holds the bc code. */
    public void getTmpData(String code) {
        if (!GlobalNetWorkListener.isConnectNetWork()) {
            getV().onNoNetWork();
            return;
        }
        mSubscriptions.add(ObeserverHelper.getObeserverOnGetTempData(code)
                .map(QRScanConnectFragmnetP::bcCodeOf)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bcCode -> getV().onGetTmpData(bcCode), e -> getV().onNoNetWork()));
    }

    public void parseBcCodeJson(String json) {
        getV().onParseBcCodeJson(bcCodeOf(json));
    }

    /** A code the cloud does not know is illegal; no answer from the cloud counts as no network. */
    public void getDeviceInfoByBcCode(String bcCode) {
        if (!GlobalNetWorkListener.isConnectNetWork()) {
            getV().onNoNetWork();
            return;
        }
        mSubscriptions.add(ObeserverHelper.getObeserverOnDeviceInfoByBcCode(bcCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(info -> {
                    if (info == null) {
                        getV().onBcCodeIllegal();
                    } else {
                        getV().onRequestDeviceInfo(info);
                    }
                }, e -> getV().onNoNetWork()));
    }

    /** Opens the P2P tunnel to the disk's uuid (its license). */
    public void initTask(QRScanDeviceInfo deviceInfo) {
        mSubscriptions.add(Observable.<Boolean>create(emitter -> {
            P2PInitTask.getInstance().unInit();
            P2PInitTask.getInstance().init(deviceInfo.license, success -> {
                emitter.onNext(success);
                emitter.onCompleted();
            });
        }, Emitter.BackpressureMode.LATEST)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ok -> getV().onConnetDevice(ok ? ConnectFragmentP.ERROR_CONNECTED : ConnectFragmentP.ERROR_INIT_TUTK_FAIL)));
    }

    /** Connects through the tunnel and logs in with the password remembered for the disk (none: empty). */
    public void connectDevice(DMAllDevice device) {
        mSubscriptions.add(Observable.fromCallable(() -> {
            String uuid = AndroidConfig.getDeviceUuid(getV().getApplication());
            if (DMSdk.getInstance().connectDevice(device.ip, AndroidConfig.getPhoneModel(), uuid,
                    P2PInitTask.TUTK_LISTEN_LOCAL_NATIVE_PORT) != 0) {
                return ConnectFragmentP.ERROR_DEVICE_CONNECTED_FAIL;
            }
            DMDevicePasswordBean info = DMDevicePasswordDB.getInstance().getDevicePasswordBeanByMac(device.mac);
            String password = info != null && info.password != null ? info.password : "";
            if (DMSdk.getInstance().loginDevice(password, AndroidConfig.getPhoneModel(), uuid) != 0) {
                return ConnectFragmentP.ERROR_LOGIN_FAIL;
            }
            DMToken token = DMSdk.getInstance().getToken(password, AndroidConfig.getPhoneModel(), uuid);
            if (token == null || !token.ret) {
                return ConnectFragmentP.ERROR_LOGIN_FAIL;
            }
            BaseValue.Host = device.ip;
            BaseValue.DeviceName = device.ssid;
            BaseValue.mac = device.mac;
            BaseValue.model = device.model;
            return ConnectFragmentP.ERROR_CONNECTED;
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ret -> getV().onConnectToDevice(ret)));
    }

    public void stop() {
        mSubscriptions.clear();
    }
}
