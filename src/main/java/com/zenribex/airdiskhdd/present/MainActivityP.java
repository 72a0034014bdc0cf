/*
 * Presenter for the main screen that keeps the view in step with the connected disk and its
 * capabilities. It listens on the app-wide RxBus for device, password, menu, network and
 * remote-status events and turns each into view calls. It also runs device SDK queries on the io
 * scheduler and hands their results to the view on the main thread. The static fields of BaseValue
 * act as shared state: the bus handler and getSupportFunctions write the device identity, support
 * mask and vault path that later calls read. Every subscription goes into mSubscriptions so that
 * unInit can cancel them all at once.
 */
package com.zenribex.airdiskhdd.present;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zenribex.airdiskhdd.BaseValue;
import com.zenribex.airdiskhdd.BrothersApplication;
import com.zenribex.airdiskhdd.db.BackupSettingDB;
import com.zenribex.airdiskhdd.db.DMDeviceDB;
import com.zenribex.airdiskhdd.event.DeviceOnChangeEvent;
import com.zenribex.airdiskhdd.event.DeviceValutEvent;
import com.zenribex.airdiskhdd.event.DisconnectEvent;
import com.zenribex.airdiskhdd.event.GlobalPasswordDismissEvent;
import com.zenribex.airdiskhdd.event.NetWorkStatuEvent;
import com.zenribex.airdiskhdd.event.PasswordChangeEvent;
import com.zenribex.airdiskhdd.event.RemoteDeviceStatuEvent;
import com.zenribex.airdiskhdd.event.SupportFunctionEvent;
import com.zenribex.airdiskhdd.model.BCCodeBean;
import com.zenribex.airdiskhdd.model.BakSetBean;
import com.zenribex.airdiskhdd.model.DMDeviceDBBean;
import com.zenribex.airdiskhdd.server.ObeserverHelper;
import com.zenribex.airdiskhdd.ui.MainActivity;
import com.zenribex.airdiskhdd.utils.GetBakLocationTools;
import com.zenribex.airdiskhdd.utils.RetryWithDelay;
import com.zenribex.airdiskhdd.view.GlobalPasswordDialog;
import com.zenribex.dmsdk.DMSdk;
import com.zenribex.dmsdk.RxBus;
import com.zenribex.dmsdk.model.DMBindInfo;
import com.zenribex.dmsdk.model.DMFile;
import com.zenribex.dmsdk.model.DMIsOpeningVault;
import com.zenribex.dmsdk.model.DMOTA;
import com.zenribex.dmsdk.model.DMP2pKey;
import com.zenribex.dmsdk.model.DMSupportFunction;
import com.zenribex.dmsdk.model.DMVaultPath;

import java.util.List;
import java.util.concurrent.Callable;

import me.yokeyword.fragmentation.mvp.SPresent;

import rx.Emitter;
import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class MainActivityP  extends SPresent<MainActivity> {

    /**
     * Owns every subscription this presenter starts. In RxJava 1, clear() unsubscribes them but
     * leaves the composite usable, so init can be called again after unInit.
     */
    public CompositeSubscription mSubscriptions = new CompositeSubscription();

    /**
     * Used only to build the backup folder for a newly created backup setting.
     */
    private Context context;
    public MainActivityP(Context context){
        this.context = context;
    }

    /**
     * Each call adds another bus subscription, so calling it twice without unInit would handle
     * every event twice.
     */
    public void init(){
        initListener();
    }

    public void initListener(){
        // Results are observed on the main thread because every branch touches the view.
        Subscription subscription = RxBus.getDefault().toObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object tmp) {
                        if (tmp == null)
                            return;
                        if(tmp instanceof DeviceValutEvent){
                            DeviceValutEvent event = (DeviceValutEvent)tmp;
                            // Only type 1 events are acted on, and only while the view is not
                            // already showing. A ret of 0 records the device identity for later
                            // calls; any other ret shows the empty state.
                            if (event.type == 1 && !getV().checkViewIsShow()){
                                if (event.ret == 0){
                                    BaseValue.Host = event.ip;
                                    BaseValue.mac = event.mac;
                                    BaseValue.model = event.model;
                                    BaseValue.DeviceName = event.name;
                                    getV().showMainFragment();
                                } else {
                                    getV().showNoDeviceView();
                                }
                            }
                        } else if (tmp instanceof PasswordChangeEvent){
                            // The dialog is launched before the view is told about the change.
                            showPasswordDialog();
                            getV().onPasswordChangeEvent((PasswordChangeEvent)tmp);
                        } else if (tmp instanceof MainActivity.Toggle) {
                            getV().getSlidingMenu().toggle();
                        } else if (tmp instanceof NetWorkStatuEvent) {
                            handlerNetWorkStatu((NetWorkStatuEvent)tmp);
                        } else if (tmp instanceof  DeviceOnChangeEvent) {
                            DeviceOnChangeEvent event = (DeviceOnChangeEvent)tmp;
                            // Only removals are handled; an added device needs no action here.
                            if (!event.isAdd) {
                                handlerDeviceDisConnectWithNoReScan();
                            }
                        } else if (tmp instanceof RemoteDeviceStatuEvent) {
                            handlerRemoteDeviceStatu((RemoteDeviceStatuEvent)tmp);
                        }
                    }
                });
        mSubscriptions.add(subscription);
    }

    public void showPasswordDialog(){
        // The activity is started from the application context, which Android allows only with
        // FLAG_ACTIVITY_NEW_TASK, so that flag is required. The extras carry the current device,
        // and a null name falls back to "airdisk".
        Intent mIntent = new Intent(BrothersApplication.getInstance(), GlobalPasswordDialog.class);
        mIntent.putExtra("VaultPasswordDialogFlag", 1);
        mIntent.putExtra("VaultPasswordDialogDeviceIpFlag", BaseValue.Host);
        mIntent.putExtra("VaultPasswordDialogDeviceMacFlag", BaseValue.mac);
        mIntent.putExtra("VaultPasswordDialogDeviceModelFlag", BaseValue.model);
        mIntent.putExtra("VaultPasswordDialogDeviceNameFlag", (BaseValue.DeviceName == null ? "airdisk" : BaseValue.DeviceName));
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        BrothersApplication.getInstance().startActivity(mIntent);
    }


    private void handlerNetWorkStatu(NetWorkStatuEvent event) {
        // Statuses other than these two are ignored.
        switch (event.statu) {
            case DISCONNECTED:
                handlerDeviceDisConnectWithReScan();
            break;
            case CONNECTED:
                getV().showCheckingView(true, true);
            break;
        }
    }

    private void handlerRemoteDeviceStatu(RemoteDeviceStatuEvent event) {
        switch (event.statu) {
            case DISCONNECTED:
                handlerDeviceDisConnectWithNoReScan();
                break;
            // Unlike a disconnect, this path tells listeners to disconnect but does not send
            // GlobalPasswordDismissEvent before the checking view appears.
            case CONNECTING: {
                RxBus.getDefault().send(new DisconnectEvent());
                getV().closeDeviceConnect();
                getV().showCheckingView(true, true);
            }
                break;
        }
    }
    /**
     * It dismisses any password dialog and broadcasts the disconnect before closing the view's
     * connection. It differs from the rescan variant only in the final view call.
     */
    private void handlerDeviceDisConnectWithNoReScan() {
        RxBus.getDefault().send(new GlobalPasswordDismissEvent());
        RxBus.getDefault().send(new DisconnectEvent());
        getV().closeDeviceConnect();
        getV().showNoDeviceView();
    }

    private void handlerDeviceDisConnectWithReScan() {
        RxBus.getDefault().send(new GlobalPasswordDismissEvent());
        RxBus.getDefault().send(new DisconnectEvent());
        getV().closeDeviceConnect();
        getV().showCheckingView(false, true);
    }

    public void exeOta(){
        // checkNewFw runs off the main thread. A null result means no update info and is silently
        // dropped.
        Subscription subscription = Observable.fromCallable(new Callable<DMOTA>() {
            @Override
            public DMOTA call() throws Exception {
                return DMSdk.getInstance().checkNewFw();
            }
        }).subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(new Action1<DMOTA>() {
              @Override
              public void call(DMOTA ota) {
                  if (ota != null){
                      getV().onExeOta(ota);
                  }
              }
          });
        mSubscriptions.add(subscription);
    }

    private boolean isDeviceConnected() {
        return BaseValue.Host != null && !BaseValue.Host.equals("");
    }

    /**
     * The emitter signals progress as codes: 1 once the mask is known, then 2 if the vault is
     * supported or 3 if not, then completion. The backup setup runs between them.
     */
    public void getSupportFunctions() {
        Subscription subscription = Observable.create(new Action1<Emitter<Integer>>() {
            @Override
            public void call(Emitter<Integer> subscriber) {
                int type = DMSdk.getInstance().getSupportFunction();
                // The mask is stored even when it is zero or negative, so checkEncryConfig later
                // sees the failed value as unsupported.
                BaseValue.supportFucntion = type;
                if (type <= 0){
                    // The error is raised before anything is emitted, so when RetryWithDelay(2,
                    // 200) re-subscribes, the whole block reruns without duplicate codes. A final
                    // failure ends in the empty onError.
                    subscriber.onError(new RetryWithDelay.RetryException("get support fail"));
                } else {
                    subscriber.onNext(1);//start
                    boolean isSupportValut = DMSupportFunction.isSupportVault(type);
                    if (isSupportValut){
                        DMVaultPath tmpDMVaultPath = DMSdk.getInstance().getVaultPath();
                        if (tmpDMVaultPath != null && tmpDMVaultPath.errorCode == 0) {
                            // Only the mount prefix is removed, e.g. "/tmp/mnt/USB/vault" becomes
                            // "USB/vault".
                            BaseValue.ValutPath = tmpDMVaultPath.path.replace("/tmp/mnt/", "");
                        }
                    }
                    if (isSupportValut){
                        subscriber.onNext(2); // support vault
                    } else {
                        subscriber.onNext(3);//unSupport vault
                    }

                    // Sent from the io thread; bus subscribers such as initListener move it to the
                    // main thread themselves.
                    RxBus.getDefault().send(new SupportFunctionEvent(type));//support function

                    if (DMSupportFunction.isSupportBackup(type)) {
                        DMBindInfo info = DMSdk.getInstance().getBindInfo();
                        if (info != null) {
                            try {
                                // A default backup setting is created only when the bind status is
                                // 2 and no setting exists yet for this disk's mac. Any exception
                                // is swallowed so completion is still reached.
                                if (info.mStatus == 2
                                        && DMSupportFunction.isSupportBackup(type) && !BackupSettingDB.getInstance().existDiskMac(BaseValue.mac)) {
                                    BakSetBean bean = new BakSetBean(BaseValue.mac, 1,  1, 0,
                                            1, DMSdk.getInstance().getBindInfo().mId,
                                            GetBakLocationTools.getNewMediaBakFolder(context,DMSdk.getInstance().getBindInfo().mId),
                                            String.valueOf(DMSdk.getInstance().getBindInfo().mTotalSize), 0 , 0);
                                    BackupSettingDB.getInstance().addDiskSetting(bean);
                                }
                            } catch (Exception ig) {

                            }
                        }
                    }
                    subscriber.onCompleted(); // end
                }
            }
        }, Emitter.BackpressureMode.BUFFER).subscribeOn(Schedulers.io())
                .retryWhen(new RetryWithDelay(2, 200))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Integer>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(Integer type) {
                        // Maps the progress codes emitted above onto view callbacks; code 2 means
                        // the vault is supported.
                        if (type == 1) {
                            getV().onSupportFunction();
                        } else if (type == 2 || type == 3) {
                            getV().onSupportEncryed(type == 2 ? true : false);
                        }
                    }
                });
        mSubscriptions.add(subscription);
    }


    /**
     * Latest run of checkAndSaveDeviceInfo, kept so a new run can cancel it.
     */
    Subscription checkAndSaveDeviceInfoS;
    public void checkAndSaveDeviceInfo() {
        if (checkAndSaveDeviceInfoS != null) {
            // CompositeSubscription.remove also unsubscribes, so a rerun cancels any lookup still
            // in flight.
            mSubscriptions.remove(checkAndSaveDeviceInfoS);
        }
        // A mutable holder carries the key from flatMap to onError, because anonymous classes can
        // only capture final references.
        final StringWapper tmp = new StringWapper();
        checkAndSaveDeviceInfoS = Observable.create(new Action1<Emitter<String>>() {
                @Override
                public void call(Emitter<String> subscriber) {

                    DMP2pKey mDMP2pKey = null;
                    mDMP2pKey = DMSdk.getInstance().getRemoteKey();
                    // Proceeds only with an enabled, non-empty remote key. If the device is
                    // already stored with a bcCode, it completes without a network lookup.
                    if (mDMP2pKey != null && mDMP2pKey.errorCode == 0 && mDMP2pKey.isEnable && !TextUtils.isEmpty(mDMP2pKey.key)) {
                        DMDeviceDBBean remoteDevice = DMDeviceDB.getInstance().getDeviceBeanByMac(BaseValue.mac);
                        if (remoteDevice != null && !TextUtils.isEmpty(remoteDevice.bcCode)) {
                            subscriber.onCompleted();
                            return;
                        }
                        subscriber.onNext(mDMP2pKey.key);
                    } else {
                        subscriber.onCompleted();
                    }
                }
            }, Emitter.BackpressureMode.LATEST).flatMap(new rx.functions.Func1<String, Observable<BCCodeBean>>() {
                @Override
                public Observable<BCCodeBean> call(String key) {
                    tmp.key = key;
                    // The lookup result decides whether the device is saved with its bcCode or
                    // only with its key.
                    return ObeserverHelper.getObeserverOnBcByUuid(key);
                }
            }).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Subscriber<BCCodeBean>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                    // On any failure the device is saved with its key and no bcCode. The key is
                    // null if the error happened before flatMap ran.
                    DMDeviceDBBean insertDeviceInfo = new DMDeviceDBBean(BaseValue.DeviceName, BaseValue.mac, tmp.key, BaseValue.model, null);
                    DMDeviceDB.getInstance().addDeviceBean(insertDeviceInfo);
                }

                @Override
                public void onNext(BCCodeBean bcCodeBean) {
                    // An incomplete response is treated like a network error, so the key is stored
                    // instead.
                    if (bcCodeBean == null || bcCodeBean.error_code != 0 || bcCodeBean.data == null || bcCodeBean.data.BC == null) {
                        onError(new Exception("get fail and save uuid"));
                        return;
                    }
                    String bcCode;
                    if ((bcCode = bcCodeBean.data.BC.bcCode) == null || "".equals(bcCode)) {
                        onError(new Exception("get fail and save uuid"));
                        return;
                    }
                    // On success the bcCode is stored and the key is left null.
                    DMDeviceDBBean insertDeviceInfo = new DMDeviceDBBean(BaseValue.DeviceName, BaseValue.mac, null, BaseValue.model, bcCode);
                    DMDeviceDB.getInstance().addDeviceBean(insertDeviceInfo);
                    onCompleted();
                }
            });
        mSubscriptions.add(checkAndSaveDeviceInfoS);
    }

    /**
     * Returns the first directory whose path occurs anywhere in cur, or null if none does. For cur
     * "USB/vault" and a directory "USB", it returns "USB". The match uses contains, not a prefix
     * test.
     */
    private String checkPathLegal(final List<DMFile> files, String cur) {
        for (DMFile file : files) {
            if (file.isDir && cur.contains(file.mPath))
                return file.mPath;
        }
        return null;
    }

    Subscription checkEncryConfigS;
    public void checkEncryConfig(final List<DMFile> files) {
        // While a previous check is still running, the call is dropped, and so are the files
        // passed to it.
        if (checkEncryConfigS != null && !checkEncryConfigS.isUnsubscribed()) {
            return;
        } else if (checkEncryConfigS != null) {
            mSubscriptions.remove(checkEncryConfigS);
        }

        checkEncryConfigS = Observable.fromCallable(new Callable<Boolean>() {
              @Override
              public Boolean call() {
                  // Depends on supportFucntion having been set by getSupportFunctions.
                  return DMSupportFunction.isSupportVault(BaseValue.supportFucntion);
              }
          })
          .map(new Func1<Boolean, DMIsOpeningVault>() {
              @Override
              public DMIsOpeningVault call(Boolean ret) {

                  // Null stands for unsupported and reaches the subscriber as the
                  // unsupported-dialog case.
                  return ret ? DMSdk.getInstance().isOpeningVault() : null;
              }
          })
          .map(new Func1<DMIsOpeningVault, DMIsOpeningVault>() {
              @Override
              public DMIsOpeningVault call(DMIsOpeningVault dmIsOpeningVault) {
                  // The vault path is fetched only when the vault is open and no path is cached,
                  // so the subscriber can test it below.
                  if (dmIsOpeningVault != null && dmIsOpeningVault.errorCode == 0 && dmIsOpeningVault.isOpen
                           && TextUtils.isEmpty(BaseValue.ValutPath)) {
                      DMVaultPath current = null;
                      current = DMSdk.getInstance().getVaultPath();
                      if (current != null && current.errorCode == 0 && !TextUtils.isEmpty(current.path)) {
                          BaseValue.ValutPath = current.path;
                      }
                  }
                  return  dmIsOpeningVault;
              }
          })
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(new Action1<DMIsOpeningVault>() {
              @Override
              public void call(DMIsOpeningVault ret) {
                  // Null means unsupported. A nonzero error code, or an open vault with no known
                  // path, means the request failed. A closed vault asks the user to switch it on.
                  // Otherwise the file list is checked against the vault path.
                  if (ret == null) {
                      getV().showUnSupportVaultDialog();
                      return;
                  } else if (ret.errorCode == 0) {
                      if (ret.isOpen) {
                          if (TextUtils.isEmpty(BaseValue.ValutPath)) {
                              getV().onRequestValutFail();
                          } else {
                              String errorPath = checkPathLegal(files, BaseValue.ValutPath);
                              // The files count as legal only when no directory among them matches
                              // the vault path; the matching path is passed along.
                              getV().onCheckEncryConfig(errorPath == null, files, errorPath);
                          }
                      } else {
                          getV().showVaultSwitchDialog();
                      }
                  } else{
                      getV().onRequestValutFail();
                  }
              }
          });
        mSubscriptions.add(checkEncryConfigS);
    }

    public void unInit() {
        // Cancels every pending bus, SDK and lookup subscription so that no callback reaches the
        // view afterwards.
        mSubscriptions.clear();
    }

    static class StringWapper {
        public String key;
    }

}
