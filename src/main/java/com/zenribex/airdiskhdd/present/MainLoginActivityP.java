/*
 * Drives a TV login screen that finds devices, connects and logs in to one, and shows a QR code
 * for signing in from another client. A LAN scan runs manualCheckDevice, then initTask (restart
 * the private service, with retries), then checkDeviceDelay after 4 seconds, then getDevices.
 * Remote connects go from connectRemoteDevice (resolve a bc code, then a uuid, then start P2P) to
 * connectDevice and then loginDevice. Results reach the view through onConnectToDevice and
 * onScanFailOrNoDevice, and a successful login writes the device into the static BaseValue fields.
 * isConnecting is shared with the RxBus listener, mLock guards the auth-code session flag, and
 * init must run before anything else.
 */
package com.zenribex.airdiskhdd.present;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.bingoogolapple.qrcode.core.BGAQRCodeUtil;
import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder;

import com.zenribex.airdiskhdd.BaseValue;
import com.zenribex.airdiskhdd.broadcastreciver.GlobalNetWorkListener;
import com.zenribex.airdiskhdd.db.DMDeviceDB;
import com.zenribex.airdiskhdd.db.DMDevicePasswordDB;
import com.zenribex.airdiskhdd.event.DeviceOnChangeEvent;
import com.zenribex.airdiskhdd.event.DeviceValutEvent;
import com.zenribex.airdiskhdd.model.BCCodeBean;
import com.zenribex.airdiskhdd.model.BCDeviceP2pInfo;
import com.zenribex.airdiskhdd.model.DMAllDevice;
import com.zenribex.airdiskhdd.model.DMDevicePasswordBean;
import com.zenribex.airdiskhdd.server.DMServiceRequester;
import com.zenribex.airdiskhdd.server.ObeserverHelper;
import com.zenribex.airdiskhdd.ui.MainLoginActivity;
import com.zenribex.airdiskhdd.utils.AndroidConfig;
import com.zenribex.airdiskhdd.utils.RetryWithDelay;
import com.zenribex.airdiskhdd.utils.ShadowUtil;
import com.zenribex.airdiskhdd.view.GlobalPasswordDialog;
import com.zenribex.dmsdk.DMSdk;
import com.zenribex.dmsdk.RxBus;
import com.zenribex.dmsdk.api.IDMSdk;
import com.zenribex.dmsdk.model.DMDevice;
import com.zenribex.dmsdk.model.DMPCAuthInfo;
import com.zenribex.dmsdk.model.DMPCLoginInfo;
import com.zenribex.dmsdk.model.DMToken;
import com.tutk.IOTC.P2PInitTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import me.yokeyword.fragmentation.mvp.SPresent;

import rx.Emitter;
import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class MainLoginActivityP extends SPresent<MainLoginActivity> {

    /**
     * Codes passed to the view's onConnectToDevice or onScanFailOrNoDevice; 0 means success and
     * every negative value names a failure step.
     */
    public static final int ERROR_CONNECTED = 0;
    public static final int ERROR_NOFOUND_DEVICE = -1;
    public static final int ERROR_INIT_TUTK_FAIL = -2;
    public static final int ERROR_DEVICE_CONNECTED_FAIL = -3;
    public static final int ERROR_PASSWORD_INVALID = -4;
    public static final int ERROR_LOGIN_FAIL = -5;
    public static final int ERROR_NOFOUND_REMOTE_DEVICE = -6;
    public static final int ERROR_NONETWORK = -7;
    public static final int ERROR_INIT_PRIVATE_SERVICE_FAIL = -8;
    public static final int ERROR_NO_REMOTEDEVICE = -9;
    public static final int ERROR_NO_UUID = -10;

    /**
     * Values for CheckDevice.type; manualCheckDevice's subscriber acts only on noSearchAnyDevice
     * and ignores the other two.
     */
    public static final int normalSearchDevice = 0;
    public static final int onlySearchRemoteDevice = 1;
    public static final int noSearchAnyDevice = 2;

    private Activity context;
    /**
     * Holds scan and connect work; stopCurCallback, exitApp and onDestroy clear it, which cancels
     * whatever is still in flight.
     */
    public CompositeSubscription mSubscriptions = new CompositeSubscription();
    /**
     * Holds either the QR creation or the expiry timer. createAuthCodeQR and countDownTime each
     * clear it first, so starting one cancels the other.
     */
    public CompositeSubscription mAuthCodeSubscriptions = new CompositeSubscription();
    /**
     * Set true when a connect starts. The RxBus listener honours a DeviceValutEvent of type 1 only
     * while it is true and resets it, so a result counts once.
     */
    public AtomicBoolean isConnecting = new AtomicBoolean(false);
    /**
     * Serialises startAuthCode and stopAuthCode, which run on io threads from createAuthCodeQR and
     * on the main thread from exitApp and onDestroy.
     */
    public Lock mLock = new ReentrantLock();

    /**
     * Guarded by mLock; true between a successful pcAuthLoginCreate and the next stopAuthCode.
     */
    public boolean isAuthCodeInited = false;

    /**
     * Pairs the shadowed QR bitmap with the session's expectTime so the view can size its
     * countdown.
     */
    public static class AuthCodeBitmap {
        public Bitmap bitmap;
        public int time;

        public AuthCodeBitmap(Bitmap bitmap, int time) {
            this.bitmap = bitmap;
            this.time = time;
        }
    }

    /**
     * Must run before any other method: context and mHandler are null until here, and the RxBus
     * subscription is tied to the view's lifecycle.
     */
    public void init() {
        context = getV();
        initListener();
        mHandler = new Handler(Looper.getMainLooper());
    }

    public void setIsConnecting(boolean isConnect) {
        isConnecting.set(isConnect);
    }

    /**
     * Returns the SDK status; initTask treats 0 as success.
     */
    public int stopPrivateServiceWapper() {
        return DMSdk.getInstance().stopPrivateService();
    }

    public int startPrivateServiceWapper() {
        return DMSdk.getInstance().startPrivateService(context);
    }

    /**
     * Only tears down a session that startAuthCode actually created, so repeated calls are
     * harmless; the SDK is stopped before it is released.
     */
    public void stopAuthCode() {
        try {
            mLock.lock();
            if (isAuthCodeInited) {
                DMSdk.getInstance().pcAuthLoginStop();
                DMSdk.getInstance().pcAuthLoginRelese();
                isAuthCodeInited = false;
            }
        } finally {
            mLock.unlock();
        }
    }


    /**
     * Returns null if a session is already open or if the init or create call returns nonzero. The
     * flag is set before pcAuthLoginStart, so a later stopAuthCode will release the session even
     * when the start result reports an error.
     */
    public DMPCAuthInfo startAuthCode(IDMSdk.PCLoginAuthCodeListener listener) {
        try {
            mLock.lock();
            if (isAuthCodeInited) return null;
            int initRet = DMSdk.getInstance().pcAuthLoginInit(DMServiceRequester.APP_ID, DMServiceRequester.APP_KEY);
            if (initRet != 0) return null;
            int createRet = DMSdk.getInstance().pcAuthLoginCreate(getV().getApplicationContext(), DMPCLoginInfo.PlayformType.CLIENT_PLATFORM_TV.ordinal(), DMPCLoginInfo.OsType.CLIENT_OS_ANDROID.ordinal());
            if (createRet != 0) return null;
            isAuthCodeInited = true;
            return DMSdk.getInstance().pcAuthLoginStart(listener);
        } finally {
            mLock.unlock();
        }
    }

    /**
     * Clears any earlier QR work, then on an io thread restarts the auth session and encodes
     * authUrl as a 400 dp black-on-white QR code with a shadow border. The view gets an
     * AuthCodeBitmap, or null if every attempt fails.
     */
    public void createAuthCodeQR() {
        mAuthCodeSubscriptions.clear();
        Subscription s = Observable.fromCallable(() -> {
            // Closes the previous session first, because startAuthCode returns null while one is
            // still open.
            stopAuthCode();
            DMPCAuthInfo ret = startAuthCode(new IDMSdk.PCLoginAuthCodeListener() {
                // Per-session latch: only the first auth code reaches the view, and later
                // callbacks from the same listener are dropped.
                public AtomicBoolean distinct = new AtomicBoolean(false);

                @Override
                public void onAuthCode(String AuthCode) {
                    if (distinct.compareAndSet(false, true)) {
                        getV().onCallbackAuthCode(AuthCode);
                    }
                }
            });
            // A null result or a nonzero errorCode becomes a RetryException, so RetryWithDelay(2,
            // 200) resubscribes the whole chain, including stopAuthCode and startAuthCode.
            if (ret == null || ret.errorCode != 0) {
                throw new RetryWithDelay.RetryException("startAuthCode fail!");
            }
            return ret;

        }).map(dmpcAuthInfo -> {
            Bitmap qrBitmap = QRCodeEncoder.syncEncodeQRCode(dmpcAuthInfo.authUrl, BGAQRCodeUtil.dp2px(getV().getApplicationContext(), 400), Color.BLACK, getV().getResources().getColor(com.zenribex.vlcplayer.R.color.white), null);
            if (qrBitmap == null) {
                throw new RuntimeException("create bitmap fail!");
            }
            Bitmap newOne = ShadowUtil.shadowBitmap(getV().getResources().getColor(com.zenribex.airdiskhdd.tv.R.color.file_view_bkg_color), qrBitmap);
            // Only the shadowed copy is passed on, so the plain QR bitmap is recycled here to free
            // its pixels.
            if (qrBitmap != null && !qrBitmap.isRecycled()) {
                qrBitmap.recycle();
            }
            return new AuthCodeBitmap(newOne, dmpcAuthInfo.expectTime);

        }).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .retryWhen(new RetryWithDelay(2, 200))
            .subscribe(bitmap -> {
                getV().onCreateAuthCodeQR(bitmap);
            }, throwable -> {
                getV().onCreateAuthCodeQR(null);
            });
        mAuthCodeSubscriptions.add(s);
    }

    /**
     * After the given seconds, tells the view the QR has expired. For example, countDownTime(60)
     * shows the failure view 60 s later unless createAuthCodeQR or a clear cancels it first. It
     * clears mAuthCodeSubscriptions, so call it only after the QR has been delivered.
     */
    public void countDownTime(long seconds) {
        mAuthCodeSubscriptions.clear();
        Subscription s = Observable.timer(seconds, TimeUnit.SECONDS)
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread()) //在主线程处理结果
            .subscribe(new Action1<Long>() {
                @Override
                public void call(Long aLong) {
                    getV().showAuthCodeQRFailView();
                }
            });
        mAuthCodeSubscriptions.add(s);
    }

    /**
     * Listens on the shared RxBus on the main thread until the view's lifecycle ends.
     */
    public void initListener() {
        RxBus.getDefault().toObservable()
            .observeOn(AndroidSchedulers.mainThread())
            .compose(getV().bindToLifecycle())
            .subscribe(new Action1<Object>() {
                @Override
                public void call(Object tmp) {
                    if (tmp == null) {
                        return;
                    }
                    if (tmp instanceof DeviceOnChangeEvent) {
                        DeviceOnChangeEvent event = (DeviceOnChangeEvent) tmp;
                        // A single added device is wrapped in a one-item list and passed with
                        // false, whereas getDevices passes its full scan with true.
                        if (event.isAdd) {
                            List<DMAllDevice> devices = new ArrayList<DMAllDevice>() {{
                                add(event.device);
                            }};
                            getV().onAddLocalDevice(devices, false);
                        }
                    } else if (tmp instanceof DeviceValutEvent) {
                        DeviceValutEvent event = (DeviceValutEvent) tmp;
                        if (event.type == 1) {
                            // Events arriving when no connect is pending are ignored; clearing the
                            // flag drops duplicates.
                            if (!isConnecting.get()) return;
                            setIsConnecting(false);
                            if (event.ret == 0) {
                                // A loopback address means the connection goes through the local
                                // P2P port, so the device gets type 1 (remote); a type-0 device
                                // connects directly, as in connectDevice.
                                boolean isRemoteDevice = event.ip.startsWith("127.0.0.1");
                                BaseValue.Host = event.ip;
                                BaseValue.DeviceName = event.name;
                                BaseValue.mac = event.mac;
                                BaseValue.model = event.model;
                                DMAllDevice d = new DMAllDevice(event.ip, event.mac, event.name, !isRemoteDevice ? 0 : 1, 2, event.model);
                                getV().onConnectToDevice(ERROR_CONNECTED, d);
                            } else {
                                getV().onConnectToDevice(ERROR_LOGIN_FAIL, null);
                            }
                        }
                    }
                }
            });
    }

    Handler mHandler;

    /**
     * Clears the stored device info, then restarts the private service and scans if there is a
     * network; without one it emits noSearchAnyDevice, which becomes ERROR_NONETWORK. Errors are
     * swallowed by the empty onError.
     */
    public void manualCheckDevice() {
        Subscription s = Observable.create(new Action1<Emitter<CheckDevice>>() {
            @Override
            public void call(Emitter<CheckDevice> subscriber) {
                BaseValue.cleanDeviceInfo();
                if (GlobalNetWorkListener.isConnectNetWork()) {
                    initTask();
                } else {
                    subscriber.onNext(new CheckDevice(noSearchAnyDevice, null));
                }
                subscriber.onCompleted();
            }
        }, Emitter.BackpressureMode.BUFFER)
                                   .subscribeOn(Schedulers.io())
                                   .observeOn(AndroidSchedulers.mainThread())
                                   .subscribe(new Subscriber<CheckDevice>() {
                                       @Override
                                       public void onCompleted() {

                                       }

                                       @Override
                                       public void onError(Throwable e) {

                                       }

                                       @Override
                                       public void onNext(CheckDevice ret) {
                                           if (ret != null) {
                                               switch (ret.type) {
                                                   case onlySearchRemoteDevice:
                                                       break;
                                                   case normalSearchDevice:
                                                       break;
                                                   case noSearchAnyDevice:
                                                       getV().onScanFailOrNoDevice(ERROR_NONETWORK);
                                                       break;
                                               }
                                           }
                                       }
                                   });
        mSubscriptions.add(s);
    }

    /**
     * Cancels a pending checkDeviceDelay runnable so no late getDevices fires.
     */
    public void removeAllMessageInHandler() {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Carries the search mode from the emitter to the main thread; the only construction shown
     * passes a null ssid.
     */
    class CheckDevice {
        int    type;
        String ssid;

        public CheckDevice(int type, String ssid) {
            this.type = type;
            this.ssid = ssid;
        }
    }

    /**
     * 延迟后获取局域网设备
     */
    public void checkDeviceDelay() {
        System.out.println("checkDeviceDelay 倒计时来时");
        // Throws if init was not called, since mHandler is created there. The 4000 ms wait follows
        // the private-service restart in initTask.
        mHandler.postDelayed(new Runnable() {
            public void run() {
                getDevices();
            }
        }, 1000 * 4);
    }

    /**
     * 获取设备列表
     */
    public void getDevices() {
        // Reads the device list on an io thread and maps each entry to a DMAllDevice of type 0
        // (LAN). A null or empty list becomes ERROR_NOFOUND_DEVICE.
        Subscription subscription = Observable.fromCallable(new Callable<List<DMDevice>>() {
            @Override
            public List<DMDevice> call() throws Exception {
                return DMSdk.getInstance().getDevices();
            }

        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                new Action1<List<DMDevice>>() {
                    @Override
                    public void call(List<DMDevice> devices) {
                        List<DMAllDevice> newList = new ArrayList<DMAllDevice>();
                        if (devices != null) {
                            for (DMDevice lanDevice : devices) {
                                newList.add(new DMAllDevice(lanDevice.getIp(), lanDevice.getMac(), lanDevice.getName(),
                                                            0, 0, lanDevice.getModel()));
                            }
                        }
                        if (devices != null && devices.size() > 0) {
                            getV().onAddLocalDevice(newList, true);
                        } else {
                            getV().onScanFailOrNoDevice(ERROR_NOFOUND_DEVICE);
                        }
                    }
                });
        mSubscriptions.add(subscription);
    }

    /**
     * 重启私有服务,成功后检测设备
     */
    public void initTask() {
        // Emits no items, only completion or an error. Completion schedules the delayed scan;
        // failure after RetryWithDelay(2, 200) becomes ERROR_INIT_PRIVATE_SERVICE_FAIL.
        Subscription subscription = Observable.<Boolean>create(emitter -> {
            // Short-circuit: if stop returns nonzero, start is not attempted and the attempt
            // fails.
            if (stopPrivateServiceWapper() == 0 && startPrivateServiceWapper() == 0) {
                emitter.onCompleted();
            } else {
                emitter.onError(new RetryWithDelay.RetryException("private service init fail"));
            }
        }, Emitter.BackpressureMode.BUFFER).retryWhen(new RetryWithDelay(2, 200)).subscribeOn(Schedulers.io()).observeOn(
                AndroidSchedulers.mainThread()).subscribe(new Subscriber<Boolean>() {
            @Override
            public void onCompleted() {
                /**
                 * 检测本局域网是否存在设备. if exists any local device. show by ui
                 */
                checkDeviceDelay();
            }

            @Override
            public void onError(Throwable e) {
                getV().onScanFailOrNoDevice(ERROR_INIT_PRIVATE_SERVICE_FAIL);
            }

            @Override
            public void onNext(Boolean result) {

            }
        });
        mSubscriptions.add(subscription);
    }

    /**
     * 远程连接,从bc_code获取uuid
     */
    public void connectRemoteDevice(DMAllDevice deviceInfo) {
        // Chooses one of three routes: a known bc code starts P2P directly; a license is first
        // turned into a bc code; neither fails with ERROR_INIT_TUTK_FAIL.
        setIsConnecting(true);
        if (!TextUtils.isEmpty(deviceInfo.bcCode)) {
            Subscription s =
                    ObeserverHelper.getObeserverOnUuidByBcCode(deviceInfo.bcCode).flatMap(
                            new Func1<BCDeviceP2pInfo, Observable<Boolean>>() {
                                @Override
                                public Observable<Boolean> call(BCDeviceP2pInfo bcDeviceP2pInfo) {
                                    // The uuid comes from the P2P info fetched by bc code; an
                                    // empty uuid fails the chain with ERROR_INIT_TUTK_FAIL.
                                    String uuid = BCDeviceP2pInfo.getUuid(bcDeviceP2pInfo);
                                    if(!TextUtils.isEmpty(uuid)) {
                                        return Observable.create(new Action1<Emitter<Boolean>>() {
                                            @Override
                                            public void call(Emitter<Boolean> emitter) {
                                                // Any earlier P2P session is released before
                                                // initialising one for this uuid.
                                                P2PInitTask.getInstance().unInit();
                                                P2PInitTask.getInstance().init(uuid, new P2PInitTask.OnP2PInitListener() {
                                                    @Override
                                                    public void onInitFinish(boolean success) {
                                                        if (success) {
                                                            emitter.onCompleted();
                                                        } else {
                                                            emitter.onError(new Exception("tutk init fail"));
                                                        }
                                                    }
                                                });
                                            }
                                        }, Emitter.BackpressureMode.LATEST);
                                    }else{
                                        return Observable.error(new Exception("init fail"));
                                    }
                                }
                            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Boolean>() {
                                @Override
                                public void onCompleted() {
                                    // P2P is ready, so connect through the tunnel; the device's
                                    // type decides the port in connectDevice.
                                    connectDevice(deviceInfo);
                                }

                                @Override
                                public void onError(Throwable e) {
                                    getV().onConnectToDevice(ERROR_INIT_TUTK_FAIL, null);
                                }

                                @Override
                                public void onNext(Boolean result) {

                                }

                            });
            mSubscriptions.add(s);
        }else if(!TextUtils.isEmpty(deviceInfo.license)){
            getBcByUUID(deviceInfo, new Observer<BCCodeBean>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                    getV().onConnectToDevice(ERROR_NO_UUID, null);
                }

                @Override
                public void onNext(BCCodeBean bcCodeBean) {
                    String bcCode = BCCodeBean.getBcCode(bcCodeBean);
                    if(!TextUtils.isEmpty(bcCode)) {
                        //update bc_code in db
                        DMDeviceDB.getInstance().updateBcAndUuidByMac(bcCode, null, deviceInfo.mac);
                        deviceInfo.bcCode = bcCode;
                        // Re-entering now takes the bc-code branch, because deviceInfo.bcCode is
                        // no longer empty.
                        connectRemoteDevice(deviceInfo);
                        this.onCompleted();
                    }else{
                        this.onError(new Exception("get infi fail"));
                    }
                }
            });
        }else{
            getV().onConnectToDevice(ERROR_INIT_TUTK_FAIL, null);
        }
    }

    /**
     * 连接设备
     */
    public void connectDevice(DMAllDevice device) {
        // For type 0 (LAN), P2P is torn down and port 13111 is used; any other type uses the local
        // TUTK port. A nonzero result clears isConnecting and reports ERROR_DEVICE_CONNECTED_FAIL,
        // and zero goes on to loginDevice.
        setIsConnecting(true);
        Subscription subscription = Observable.fromCallable(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                int port = P2PInitTask.TUTK_LISTEN_LOCAL_NATIVE_PORT;
                if (device.type == 0) {
                    P2PInitTask.getInstance().unInit();
                    port = 13111;
                }
                return DMSdk.getInstance().connectDevice(device.ip,
                                                         AndroidConfig.getPhoneModel(),
                                                         AndroidConfig.getDeviceUuid(
                                                                 context.getApplication()), port);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                new Action1<Integer>() {
                    @Override
                    public void call(Integer ret) {
                        if (ret == 0) {
                            loginDevice(device);
                        } else {
                            setIsConnecting(false);
                            getV().onConnectToDevice(ERROR_DEVICE_CONNECTED_FAIL, null);
                        }
                    }
                });
        mSubscriptions.add(subscription);
    }

    //登录设备
    protected void loginDevice(DMAllDevice d) {
        // Logs in with the password saved for the device's MAC, or an empty string if none is
        // saved, then fetches a token. A failed token makes the result -1. Only a full success
        // writes BaseValue, and that write happens on the io thread.
        Subscription subscription = Observable.fromCallable(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                DMDevicePasswordBean info = DMDevicePasswordDB.getInstance().getDevicePasswordBeanByMac(d.mac);
                String password = "";
                if (info != null && info.password != null) {
                    password = info.password;
                }
                int loginResult = DMSdk.getInstance().loginDevice(password,
                                                                  AndroidConfig.getPhoneModel(),
                                                                  AndroidConfig.getDeviceUuid(
                                                                          context.getApplication()));
                if (loginResult == 0) {
                    DMToken tokenResult = DMSdk.getInstance().getToken(password,
                                                                       AndroidConfig.getPhoneModel(),
                                                                       AndroidConfig.getDeviceUuid(
                                                                               context.getApplication()));
                    if (tokenResult == null || tokenResult.ret == false || d == null || d.mac ==
                            null) {
                        loginResult = -1;
                    }
                }
                // DeviceName is taken from d.ssid here, while the RxBus listener uses event.name.
                if (loginResult == 0) {
                    BaseValue.Host = d.ip;
                    BaseValue.DeviceName = d.ssid;
                    BaseValue.mac = d.mac;
                    BaseValue.model = d.model;
                }
                return loginResult;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                new Action1<Integer>() {
                    @Override
                    public void call(Integer ret) {
                        if (ret == 0) {
                            setIsConnecting(false);
                            getV().onConnectToDevice(ERROR_CONNECTED, d);
                        } else {
                            // On failure isConnecting stays true, so the listener will still
                            // accept a later DeviceValutEvent of type 1. The dialog gets the
                            // device's name, ip, mac and model, and FLAG_ACTIVITY_NEW_TASK is
                            // added for the launch.
                            Intent mIntent = new Intent(context, GlobalPasswordDialog.class);
                            mIntent.putExtra("VaultPasswordDialogFlag", 1);
                            mIntent.putExtra("VaultPasswordDialogDeviceNameFlag",
                                             d.ssid);
                            mIntent.putExtra("VaultPasswordDialogDeviceIpFlag",
                                             d.ip);
                            mIntent.putExtra("VaultPasswordDialogDeviceMacFlag",
                                             d.mac);
                            mIntent.putExtra("VaultPasswordDialogDeviceModelFlag",
                                             d.model);
                            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(mIntent);
                        }
                    }
                });
        mSubscriptions.add(subscription);
    }

    /**
     * 根据uuid异步获取bc
     */
    public void getBcByUUID(DMAllDevice mDMAllDevice, Observer<BCCodeBean> observer) {
        // Schedulers.immediate means the lookup is subscribed on the caller's thread, and results
        // arrive on the main thread. Adding it to mSubscriptions lets stopCurCallback cancel it.
        Subscription s = ObeserverHelper.getObeserverOnBcByUuid(mDMAllDevice.license)
                .subscribeOn(Schedulers.immediate())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
        mSubscriptions.add(s);
    }

    /**
     * Cancels all subscriptions, then on a new thread cancels handler messages, stops the private
     * service and shuts down P2P. Flags and the view's scanning state are reset, and the auth
     * session is closed on the calling thread.
     */
    public void exitApp() {
        mAuthCodeSubscriptions.clear();
        mSubscriptions.clear();
        new Thread() {
            @Override
            public void run() {
                removeAllMessageInHandler();
                stopPrivateServiceWapper();
                P2PInitTask.getInstance().unInit();
            }
        }.start();

        setIsConnecting(false);
        getV().setIsScaning(false);
        stopAuthCode();
    }

    /**
     * Same cancellation as exitApp, but leaves the private service and P2P running.
     */
    public void onDestroy() {
        removeAllMessageInHandler();
        mSubscriptions.clear();
        mAuthCodeSubscriptions.clear();
        stopAuthCode();
    }


    /**
     * Stops scan and connect work only; the QR code and its timer are left alone.
     */
    public void stopCurCallback() {
        removeAllMessageInHandler();
        setIsConnecting(false);
        mSubscriptions.clear();
    }

}
