/*
 * Background service that turns device SDK and P2P callbacks into app events and password prompts,
 * working from the shared static fields in BaseValue (Host, mac, model, DeviceName, dmota).
 * onCreate registers three listeners. The device-list listener reports devices appearing or
 * vanishing. The session listener handles disconnect error codes: it retries login with a stored
 * password, or starts GlobalPasswordDialog on the main thread. The P2P listener reports remote
 * disconnects. onDestroy releases all three, and removing the app's task stops the service, which
 * leads to onDestroy.
 */
package com.zenribex.airdiskhdd.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.zenribex.airdiskhdd.BaseValue;
import com.zenribex.airdiskhdd.db.DMDevicePasswordDB;
import com.zenribex.airdiskhdd.event.DeviceOnChangeEvent;
import com.zenribex.airdiskhdd.event.RemoteDeviceStatuEvent;
import com.zenribex.airdiskhdd.model.DMAllDevice;
import com.zenribex.airdiskhdd.model.DMDevicePasswordBean;
import com.zenribex.airdiskhdd.utils.AndroidConfig;
import com.zenribex.airdiskhdd.view.GlobalPasswordDialog;
import com.zenribex.dmsdk.DMSdk;
import com.zenribex.dmsdk.RxBus;
import com.zenribex.dmsdk.model.CommonOutPut;
import com.zenribex.dmsdk.model.DMDevice;
import com.tutk.IOTC.P2PInitTask;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 设备状态监听服务
 *
 */
public class DeviceStatuService extends Service {


    /**
     * Set to the service in onCreate; the posted runnable uses it to start the dialog activity.
     */
    Context mInstance;
    /**
     * Cookie returned by attachListener, later handed to removeListener in onDestroy.
     */
    long deviceCookie;
    /**
     * Bound to the main looper, so the dialog launch runs on the main thread whichever thread
     * calls onDisConnect.
     */
    public Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate() {
        super.onCreate();

        mInstance = this;
        deviceCookie = DMSdk.getInstance().attachListener(new DMSdk.DMDeviceListChangeListener() {
            @Override
            public void onDeviceListChanged(int type, DMDevice device) {
                // Built before the type check so both branches send the same wrapper; the two
                // numeric fields are always 0 here.
                DMAllDevice dmDevice = new DMAllDevice(device.getIp(), device.getMac(), device.getName(), 0, 0, device.getModel());
                if (type == 0) {
                    // A new device (type 0) is announced only while no host is selected, meaning
                    // Host is null or empty.
                    if (BaseValue.Host == null || BaseValue.Host.equals("")) {
                        RxBus.getDefault().send(new DeviceOnChangeEvent(true, dmDevice));
                    }
                } else if (type == 1) {
                    // Removal (type 1) matters only for the device at the current host IP; it
                    // clears dmota and disconnects before announcing. Any other type is ignored.
                    if (BaseValue.Host != null && device.getIp().equals(BaseValue.Host)) {
                        BaseValue.dmota = null;
                        DMSdk.getInstance().disConnectDevice();
                        RxBus.getDefault().send(new DeviceOnChangeEvent(false, dmDevice));
                    }
                }
            }
        });

        // The return value of onDisConnect tells the SDK the outcome: 1 if the stored-password
        // login succeeded, otherwise 0.
        DMSdk.getInstance().attachListtener(new DMSdk.DMSessionConnectListener() {
            @Override
            public void test(int errorCode) {

            }

            /**
             * 监听设备连接状态
             *
             */
            @Override
            public int onDisConnect(final CommonOutPut commonOutPut) {
                // With no device name set, it returns 0 with no login attempt and no dialog.
                if (BaseValue.DeviceName == null) {
                    return 0;
                }
                System.out.println("test outPut" + commonOutPut.opCode + "--" + commonOutPut.errorCode);
                boolean needConnect = false;
                // A final holder that the runnable can read. -1 means no dialog; 1 means error
                // 10223 whose stored-password login failed; 0 means error 13016.
                final AtomicInteger type = new AtomicInteger(-1);
                if (commonOutPut.errorCode == 10223) {
                    needConnect = loginDevice();
                    if (!needConnect) {
                        type.set(1);
                    }
                }
                else if (commonOutPut.errorCode == 13016) {
                    type.set(0);
                }
                if (type.get() != -1) {
                    // The runnable reads the BaseValue fields when it runs on the main thread, not
                    // when it is posted.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Intent mIntent = new Intent(mInstance, GlobalPasswordDialog.class);
                            mIntent.putExtra("VaultPasswordDialogFlag", type.get());
                            mIntent.putExtra("VaultPasswordDialogDeviceIpFlag", BaseValue.Host);
                            mIntent.putExtra("VaultPasswordDialogDeviceMacFlag", BaseValue.mac);
                            mIntent.putExtra("VaultPasswordDialogDeviceModelFlag", BaseValue.model);
                            mIntent.putExtra("VaultPasswordDialogDeviceNameFlag", BaseValue.DeviceName == null ? "airdisk" : BaseValue.DeviceName);
                            // Starting an activity from a Service context requires
                            // FLAG_ACTIVITY_NEW_TASK.
                            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            mInstance.startActivity(mIntent);
                        }
                    });
                }
                return (needConnect ? 1 : 0);
            }
        });

        // Clears dmota and sends DISCONNECTED only when dmota was set, so repeated callbacks
        // produce one event.
        P2PInitTask.getInstance().setTutkStatuChangeListener(new P2PInitTask.StatuListenter() {
            @Override
            public void disConnect() {
                if (BaseValue.dmota != null) {
                    BaseValue.dmota = null;
                    RxBus.getDefault().send(new RemoteDeviceStatuEvent(RemoteDeviceStatuEvent.Statu.DISCONNECTED));
                }
            }
        });
    }

    /**
     * sdk状态断开时，先使用本地保存的密码尝试一次，若密码错误，删除本地密码，提示重新登录
     */
    private boolean loginDevice() {
        // A login return of 0 counts as success. A missing row, an empty password or any non-zero
        // return leaves this false.
        boolean needConnect = false;
        DMDevicePasswordBean dmDevicePasswordBean = DMDevicePasswordDB.getInstance().getDevicePasswordBeanByMac(BaseValue.mac);
        if (dmDevicePasswordBean != null && !TextUtils.isEmpty(dmDevicePasswordBean.password)) {
            int nRet = DMSdk.getInstance().loginDevice(dmDevicePasswordBean.password, AndroidConfig.getPhoneModel(), AndroidConfig.getDeviceUuid(DeviceStatuService.this));
            if (nRet == 0) {
                needConnect = true;
            } else {
                needConnect = false;
            }
        }
        // The stored entry for this mac is deleted on every failure path, even when none existed,
        // so the next prompt starts with no saved password.
        if (!needConnect) {
            DMDevicePasswordDB.getInstance().deleteDeviceBean(BaseValue.mac);
        }

        return needConnect;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service only runs when started.
        return null;
    }

    @Override
    public void onDestroy() {
        // Releases the three listeners registered in onCreate.
        DMSdk.getInstance().removeListener(deviceCookie);
        // The session listener has no cookie, so passing null to the same attach call clears it.
        DMSdk.getInstance().attachListtener(null);
        P2PInitTask.getInstance().setTutkStatuChangeListener(null);
        super.onDestroy();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // Stopping here triggers onDestroy, which unregisters the listeners once the app's task is
        // removed.
        this.stopSelf();
    }
}
