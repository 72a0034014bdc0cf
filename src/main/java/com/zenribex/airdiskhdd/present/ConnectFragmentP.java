/*
 * Drives the phone's connect page. It scans for disks, connects and logs in, and restarts a disk,
 * giving every result to ConnectFragment on the main thread. A scan lists the remembered remote
 * disks from DMDeviceDB first, then restarts the SDK's private service and lists the LAN disks
 * four seconds later. A connect runs connectDevice and then loginDevice; a remote disk first goes
 * through openTunnel, which gets its bc code and uuid from the cloud through ObeserverHelper. When
 * the stored password is refused, the password dialog opens, and its DeviceValutEvent, taken from
 * RxBus in init, ends the connect.
 */
package com.zenribex.airdiskhdd.present;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.tutk.IOTC.P2PInitTask;
import com.zenribex.airdiskhdd.BaseValue;
import com.zenribex.airdiskhdd.broadcastreciver.GlobalNetWorkListener;
import com.zenribex.airdiskhdd.db.DMDeviceDB;
import com.zenribex.airdiskhdd.db.DMDevicePasswordDB;
import com.zenribex.airdiskhdd.event.DeviceOnChangeEvent;
import com.zenribex.airdiskhdd.event.DeviceValutEvent;
import com.zenribex.airdiskhdd.model.BCCodeBean;
import com.zenribex.airdiskhdd.model.BCDeviceP2pInfo;
import com.zenribex.airdiskhdd.model.DMAllDevice;
import com.zenribex.airdiskhdd.model.DMDeviceDBBean;
import com.zenribex.airdiskhdd.model.DMDevicePasswordBean;
import com.zenribex.airdiskhdd.server.ObeserverHelper;
import com.zenribex.airdiskhdd.tv.R;
import com.zenribex.airdiskhdd.ui.ConnectFragment;
import com.zenribex.airdiskhdd.utils.AndroidConfig;
import com.zenribex.airdiskhdd.utils.RetryWithDelay;
import com.zenribex.airdiskhdd.view.GlobalPasswordDialog;
import com.zenribex.dmsdk.DMSdk;
import com.zenribex.dmsdk.RxBus;
import com.zenribex.dmsdk.model.DMDevice;
import com.zenribex.dmsdk.model.DMReboot;
import com.zenribex.dmsdk.model.DMToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import me.yokeyword.fragmentation.mvp.SPresent;

import rx.Emitter;
import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Presenter of the phone's connect page (as MainLoginActivityP is the TV's): scans the LAN, lists
 * the remembered remote disks, connects over the LAN or the P2P tunnel and logs in, and restarts
 * a disk. Results reach the view on the main thread.
 */
public class ConnectFragmentP extends SPresent<ConnectFragment> {

    /** Codes passed to onConnectToDevice and onScanFailOrNoDevice; 0 is success. */
    public static final int ERROR_CONNECTED = 0;
    /**
     * ERROR_NOFOUND_DEVICE is reported when the LAN listing comes back empty.
     * ERROR_NO_REMOTEDEVICE is reported when a single-mac scan finds no remembered row.
     */
    public static final int ERROR_NOFOUND_DEVICE = -1;
    public static final int ERROR_INIT_TUTK_FAIL = -2;
    public static final int ERROR_DEVICE_CONNECTED_FAIL = -3;
    public static final int ERROR_LOGIN_FAIL = -5;
    public static final int ERROR_NONETWORK = -7;
    public static final int ERROR_INIT_PRIVATE_SERVICE_FAIL = -8;
    public static final int ERROR_NO_REMOTEDEVICE = -9;

    /** LAN port of the disk's SDK service. */
    private static final int LAN_PORT = 13111;

    /** Scan, connect and restart work; stopCurCallback clears it. */
    public CompositeSubscription mSubscriptions = new CompositeSubscription();
    /** True while a connect runs; a type-1 DeviceValutEvent (password entered) is taken only then. */
    public AtomicBoolean isConnecting = new AtomicBoolean(false);
    /**
     * Bound to the main looper, so the delayed getDevices call and the checking-view post run on
     * the UI thread. removeCallbacksAndMessages(null) in stop and stopCurCallback drops both.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public void init() {
        // This subscription is bound to the view's lifecycle and is not kept in mSubscriptions, so
        // stopCurCallback and stop leave it running.
        RxBus.getDefault().toObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .compose(getV().<Object>bindToLifecycle())
                .subscribe(tmp -> {
                    // Only additions are handled here. Removal events reach this subscriber and
                    // are ignored.
                    if (tmp instanceof DeviceOnChangeEvent) {
                        DeviceOnChangeEvent event = (DeviceOnChangeEvent) tmp;
                        if (event.isAdd) {
                            getV().onAddLocalDevice(new ArrayList<>(Collections.singletonList(event.device)), false);
                        }
                    } else if (tmp instanceof DeviceValutEvent) {
                        DeviceValutEvent event = (DeviceValutEvent) tmp;
                        // Type 1 marks a device login. The isConnecting check drops results that
                        // arrive after the connect was cancelled or had already ended.
                        if (event.type != 1 || !isConnecting.get()) {
                            return;
                        }
                        // The flag is cleared before the view is told, so a second event for the
                        // same attempt is dropped by the check above.
                        setIsConnecting(false);
                        if (event.ret == 0) {
                            // Sets the same globals that loginDevice sets on a direct success, so
                            // both paths leave the session described in the same way.
                            BaseValue.Host = event.ip;
                            BaseValue.DeviceName = event.name;
                            BaseValue.mac = event.mac;
                            BaseValue.model = event.model;
                            // a loopback address means the P2P tunnel, so a remote disk
                            int type = event.ip.startsWith("127.0.0.1") ? 1 : 0;
                            getV().onConnectToDevice(ERROR_CONNECTED, new DMAllDevice(event.ip, event.mac, event.name, type, 2, event.model));
                        } else {
                            getV().onConnectToDevice(ERROR_LOGIN_FAIL, null);
                        }
                    }
                });
        // GlobalNetWorkListener sends CONNECTED only on a change, so a page first shown with the
        // network already up starts the search that event starts (MainActivityP), once initData is done.
        if (getV().showType == -1 && GlobalNetWorkListener.isConnectNetWork()) {
            // Posted rather than called directly, so it runs after init has returned.
            mHandler.post(() -> getV().activity.showCheckingView(true, true));
        }
    }

    private Activity context() {
        return getV().getActivity();
    }

    /**
     * Keeps the atomic flag and the view's connecting indicator in step. Every change of the flag
     * in this class goes through here.
     */
    public void setIsConnecting(boolean connecting) {
        isConnecting.set(connecting);
        getV().setIsConnecting(connecting);
    }

    /**
     * A new scan: the remembered remote disks at once, then the LAN disks once the private service
     * has restarted and had time to find them. Without a network it reports ERROR_NONETWORK.
     */
    public void manualCheckDevice(boolean isConnected) {
        // A true isConnected skips the check of the live network, and the check runs on the io
        // thread.
        Subscription s = Observable.fromCallable(() -> isConnected || GlobalNetWorkListener.isConnectNetWork())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(network -> {
                    if (network) {
                        // With a null mac every remembered disk is listed. isComplete false means
                        // an empty list is still passed to onAddRemoteDevice rather than reported
                        // as an error.
                        addRemoteDevices(null, false);
                        restartPrivateService();
                    } else {
                        getV().onScanFailOrNoDevice(ERROR_NONETWORK);
                    }
                });
        mSubscriptions.add(s);
    }

    /** Scans for the one remembered disk with this mac only (a shared disk). */
    public void initTask(String mac) {
        addRemoteDevices(mac, true);
    }

    /** Rows of DMDeviceDB (all, or the one with this mac) as remote devices. */
    private void addRemoteDevices(String mac, boolean isComplete) {
        Subscription s = Observable.fromCallable(() -> {
            List<DMAllDevice> list = new ArrayList<>();
            for (DMDeviceDBBean bean : DMDeviceDB.getInstance().getDeviceBean()) {
                // equalsIgnoreCase matches the mac in either case, because the rows may store it
                // in a different case from the caller's argument.
                if (mac == null || bean.mac.equalsIgnoreCase(mac)) {
                    // Remote disks get the loopback address because their traffic goes through the
                    // local end of the P2P tunnel. Statu 0 means not yet connected.
                    list.add(new DMAllDevice("127.0.0.1", bean.mac, bean.name, 1, 0, bean.license, bean.model, bean.bcCode));
                }
            }
            return list;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(list -> {
            // Example: initTask("AA:BB...") with no matching row reports ERROR_NO_REMOTEDEVICE,
            // while a full scan with no rows passes an empty list to the view.
            if (list.isEmpty() && isComplete) {
                getV().onScanFailOrNoDevice(ERROR_NO_REMOTEDEVICE);
            } else {
                getV().onAddRemoteDevice(list, isComplete);
            }
        });
        mSubscriptions.add(s);
    }

    /** Restarts the private service, then lists the LAN disks 4 s later. */
    private void restartPrivateService() {
        // A failed stop or start is passed to RetryWithDelay. Only once that gives up does the
        // scan report ERROR_INIT_PRIVATE_SERVICE_FAIL.
        Subscription s = Observable.<Boolean>create(emitter -> {
            // Both calls must return 0. The service is stopped before it is started again, and a
            // failure in either step counts as one failed attempt.
            if (DMSdk.getInstance().stopPrivateService() == 0 && DMSdk.getInstance().startPrivateService(context()) == 0) {
                // Completes without emitting a value, so the onNext handler stays empty and the
                // completion handler queues getDevices 4000 ms later on mHandler.
                emitter.onCompleted();
            } else {
                emitter.onError(new RetryWithDelay.RetryException("private service init fail"));
            }
        }, Emitter.BackpressureMode.BUFFER).retryWhen(new RetryWithDelay(2, 200))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ok -> {
                }, e -> getV().onScanFailOrNoDevice(ERROR_INIT_PRIVATE_SERVICE_FAIL),
                        () -> mHandler.postDelayed(this::getDevices, 4000));
        mSubscriptions.add(s);
    }

    private void getDevices() {
        // Asks the SDK for the disks its private service has found so far, on the io thread.
        Subscription s = Observable.fromCallable(() -> DMSdk.getInstance().getDevices())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(devices -> {
                    List<DMAllDevice> list = new ArrayList<>();
                    for (DMDevice d : devices) {
                        // Type 0 marks a LAN disk and statu 0 marks it as not connected. License
                        // and bc code stay null for these disks.
                        list.add(new DMAllDevice(d.getIp(), d.getMac(), d.getName(), 0, 0, d.getModel()));
                    }
                    if (list.isEmpty()) {
                        getV().onScanFailOrNoDevice(ERROR_NOFOUND_DEVICE);
                    } else {
                        getV().onAddLocalDevice(list, true);
                    }
                });
        mSubscriptions.add(s);
    }

    /**
     * Opens the P2P tunnel to a remembered disk: its uuid comes from the cloud by bc code; a disk
     * known only by its uuid gets its bc code looked up (and remembered) first.
     */
    private Observable<Boolean> openTunnel(DMAllDevice device) {
        // A known bc code is used as it is. Otherwise the license, the disk's uuid, is sent to the
        // cloud to look the code up.
        Observable<String> bcCode = !TextUtils.isEmpty(device.bcCode) ? Observable.just(device.bcCode)
                : ObeserverHelper.getObeserverOnBcByUuid(device.license).map(bean -> {
                    String bc = BCCodeBean.getBcCode(bean);
                    if (TextUtils.isEmpty(bc)) {
                        // Throwing inside map turns into onError. That ends in
                        // ERROR_INIT_TUTK_FAIL for connectRemoteDevice, or in the failure toast
                        // for reStartDevice.
                        throw new IllegalStateException("no bc code");
                    }
                    // Stores the found code in DMDeviceDB and on the device object, so the next
                    // openTunnel for this disk skips the lookup.
                    DMDeviceDB.getInstance().updateBcAndUuidByMac(bc, null, device.mac);
                    device.bcCode = bc;
                    return bc;
                });
        // The tunnel is opened with the uuid the cloud returns for the bc code. It does not use
        // device.license directly, even when that was the starting point.
        return bcCode.flatMap(ObeserverHelper::getObeserverOnUuidByBcCode).flatMap(info -> {
            String uuid = BCDeviceP2pInfo.getUuid(info);
            if (TextUtils.isEmpty(uuid)) {
                return Observable.error(new IllegalStateException("no uuid"));
            }
            return Observable.<Boolean>create(emitter -> {
                // Any earlier tunnel is torn down before the new init, so only one tunnel is open
                // at a time.
                P2PInitTask.getInstance().unInit();
                // The init callback emits a single true and completes, or emits an error. That
                // single value is what lets the caller continue or fail.
                P2PInitTask.getInstance().init(uuid, success -> {
                    if (success) {
                        emitter.onNext(true);
                        emitter.onCompleted();
                    } else {
                        emitter.onError(new IllegalStateException("tunnel fail"));
                    }
                });
            }, Emitter.BackpressureMode.LATEST);
        });
    }

    /** Remote connect: the tunnel, then the same connect and login as on the LAN. */
    public void connectRemoteDevice(DMAllDevice device) {
        setIsConnecting(true);
        // The tunnel work runs on the io thread. On success, connectDevice takes over and sets the
        // connecting flag again.
        Subscription s = openTunnel(device).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ok -> connectDevice(device), e -> {
                    setIsConnecting(false);
                    getV().onConnectToDevice(ERROR_INIT_TUTK_FAIL, null);
                });
        mSubscriptions.add(s);
    }

    public void connectDevice(DMAllDevice device) {
        setIsConnecting(true);
        Subscription s = Observable.fromCallable(() -> {
            int port = P2PInitTask.TUTK_LISTEN_LOCAL_NATIVE_PORT;
            if (device.type == 0) {
                P2PInitTask.getInstance().unInit();
                port = LAN_PORT;
            }
            return DMSdk.getInstance().connectDevice(device.ip, AndroidConfig.getPhoneModel(),
                    AndroidConfig.getDeviceUuid(context().getApplication()), port);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(ret -> {
            // On success the connecting flag stays true while loginDevice runs. Only a failed
            // connect clears it here.
            if (ret == 0) {
                loginDevice(device);
            } else {
                setIsConnecting(false);
                getV().onConnectToDevice(ERROR_DEVICE_CONNECTED_FAIL, null);
            }
        });
        mSubscriptions.add(s);
    }

    /**
     * Logs in with the password remembered for the disk (none: empty). On failure the password
     * dialog asks for it; its DeviceValutEvent finishes the connect.
     */
    private void loginDevice(DMAllDevice d) {
        Subscription s = Observable.fromCallable(() -> {
            DMDevicePasswordBean info = DMDevicePasswordDB.getInstance().getDevicePasswordBeanByMac(d.mac);
            // A missing row or a null password is tried as an empty password.
            String password = info != null && info.password != null ? info.password : "";
            String uuid = AndroidConfig.getDeviceUuid(context().getApplication());
            int ret = DMSdk.getInstance().loginDevice(password, AndroidConfig.getPhoneModel(), uuid);
            if (ret == 0) {
                // A login that returns 0 still counts as failed (-1) when no token comes back or
                // the token's ret is false. That case leads to the password dialog.
                DMToken token = DMSdk.getInstance().getToken(password, AndroidConfig.getPhoneModel(), uuid);
                if (token == null || !token.ret) {
                    ret = -1;
                }
            }
            // The globals are set on the io thread, and only after a login that counted as a
            // success, before the view is told.
            if (ret == 0) {
                BaseValue.Host = d.ip;
                BaseValue.DeviceName = d.ssid;
                BaseValue.mac = d.mac;
                BaseValue.model = d.model;
            }
            return ret;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(ret -> {
            if (ret == 0) {
                // The flag is cleared only on success. On failure it stays true, so the dialog's
                // later DeviceValutEvent passes the check in init.
                setIsConnecting(false);
                getV().onConnectToDevice(ERROR_CONNECTED, d);
            } else {
                Intent intent = new Intent(context(), GlobalPasswordDialog.class);
                // Flag 1 asks the dialog for a device login, and it comes back as the event's type
                // 1. The other extras are echoed in the event's ip, mac, model and name.
                intent.putExtra("VaultPasswordDialogFlag", 1);
                intent.putExtra("VaultPasswordDialogDeviceNameFlag", d.ssid);
                intent.putExtra("VaultPasswordDialogDeviceIpFlag", d.ip);
                intent.putExtra("VaultPasswordDialogDeviceMacFlag", d.mac);
                intent.putExtra("VaultPasswordDialogDeviceModelFlag", d.model);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context().startActivity(intent);
            }
        });
        mSubscriptions.add(s);
    }

    /** Forgets a remembered disk. */
    public void removeDeviceFromDB(DMAllDevice device) {
        // Any error is swallowed and the delete's result is not used, so the view is never told of
        // the outcome.
        mSubscriptions.add(Observable.fromCallable(() -> DMDeviceDB.getInstance().deleteDeviceBean(device.mac))
                .subscribeOn(Schedulers.io()).subscribe(ok -> {
                }, e -> {
                }));
    }

    /** Logs in to the disk with the given password and restarts it; the view counts down. */
    public void reStartDevice(DMAllDevice device, String pw) {
        getV().showLoadingDialog();
        // A LAN disk needs no tunnel, so the chain starts at once with a value of true.
        Observable<Boolean> tunnel = device.type == 0 ? Observable.just(true) : openTunnel(device);
        Subscription s = tunnel.map(ok -> {
            String uuid = AndroidConfig.getDeviceUuid(context().getApplication());
            int port = device.type == 0 ? LAN_PORT : P2PInitTask.TUTK_LISTEN_LOCAL_NATIVE_PORT;
            // Login is tried only when the connect returned 0. The password given here is used,
            // not the stored one.
            if (DMSdk.getInstance().connectDevice(device.ip, AndroidConfig.getPhoneModel(), uuid, port) != 0
                    || DMSdk.getInstance().loginDevice(pw, AndroidConfig.getPhoneModel(), uuid) != 0) {
                throw new IllegalStateException("login fail");
            }
            DMReboot reboot = DMSdk.getInstance().rebootAirDisk();
            if (reboot == null || reboot.errorCode != 0) {
                throw new IllegalStateException("reboot fail");
            }
            // The reboot time from the disk becomes the number of seconds the view's progress
            // window counts down.
            return reboot.rebootTime;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(seconds -> {
            getV().dissmissLoadingDialog();
            getV().CreateProgressWindow(seconds);
        }, e -> {
            getV().dissmissLoadingDialog();
            Toast.makeText(context(), R.string.DM_SetUI_Failed_Operation, Toast.LENGTH_SHORT).show();
        });
        mSubscriptions.add(s);
    }

    /** Drops the session and the tunnel. */
    public void closeDeviceConnect() {
        // Pending work is cancelled first so that no callback reports after the session is gone.
        // The SDK calls then run on a new thread, off the main thread.
        stopCurCallback();
        new Thread(() -> {
            DMSdk.getInstance().disConnectDevice();
            P2PInitTask.getInstance().unInit();
        }).start();
    }

    /** Cancels scan, connect and restart work, including a queued LAN listing. */
    public void stopCurCallback() {
        // This also removes the getDevices call queued 4 s after a private-service restart.
        mHandler.removeCallbacksAndMessages(null);
        setIsConnecting(false);
        mSubscriptions.clear();
    }

    /**
     * Cancels the same work as stopCurCallback but leaves the connecting flag and the view's
     * indicator unchanged.
     */
    public void stop() {
        mHandler.removeCallbacksAndMessages(null);
        mSubscriptions.clear();
    }
}
