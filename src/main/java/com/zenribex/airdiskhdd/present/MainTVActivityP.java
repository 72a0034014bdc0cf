/*
 * Keeps the main TV screen in step with device events on the shared RxBus, for as long as the
 * view's lifecycle lasts. A successful vault login of type 1 updates the static BaseValue device
 * fields. A device-removed event, or a remote device reported DISCONNECTED, sends
 * GlobalPasswordDismissEvent and then DisconnectEvent back onto the bus. init must be called
 * first, since it stores the context, subscribes and creates the handler.
 */
package com.zenribex.airdiskhdd.present;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.zenribex.airdiskhdd.BaseValue;
import com.zenribex.airdiskhdd.event.DeviceOnChangeEvent;
import com.zenribex.airdiskhdd.event.DeviceValutEvent;
import com.zenribex.airdiskhdd.event.DisconnectEvent;
import com.zenribex.airdiskhdd.event.GlobalPasswordDismissEvent;
import com.zenribex.airdiskhdd.event.NetWorkStatuEvent;
import com.zenribex.airdiskhdd.event.RemoteDeviceStatuEvent;
import com.zenribex.airdiskhdd.ui.MainTVActivity;
import com.zenribex.dmsdk.RxBus;

import me.yokeyword.fragmentation.mvp.SPresent;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class MainTVActivityP extends SPresent<MainTVActivity> {

    private Activity context;

    public void init() {
        context = getV();
        initListener();
        mHandler = new Handler(Looper.getMainLooper());
    }

    public void initListener() {
        RxBus.getDefault().toObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .compose(getV().bindToLifecycle())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object tmp) {
                        if(tmp == null)return;
                        if (tmp instanceof DeviceValutEvent) {
                            DeviceValutEvent vault = (DeviceValutEvent)tmp;
                            // There is no connecting-state check here, so every successful type-1
                            // event overwrites the stored device.
                            if (vault.type == 1) {
                                if (vault.ret == 0) {
                                    BaseValue.Host = vault.ip;
                                    BaseValue.mac = vault.mac;
                                    BaseValue.model = vault.model;
                                    BaseValue.DeviceName = vault.name;
                                }
                            }
                        }else if(tmp instanceof NetWorkStatuEvent){
                            handlerNetWorkStatu((NetWorkStatuEvent) tmp);
                        }else if(tmp instanceof DeviceOnChangeEvent){
                            DeviceOnChangeEvent event = (DeviceOnChangeEvent)tmp;
                            if(!event.isAdd){
                                handlerDeviceDisConnectWithNoReScan();
                            }
                        }else if(tmp instanceof RemoteDeviceStatuEvent){
                            handlerRemoteDeviceStatu((RemoteDeviceStatuEvent)tmp);
                        }
                    }
                });
    }

    /**
     * Every status falls through to default, so network events currently change nothing.
     */
    private void handlerNetWorkStatu(NetWorkStatuEvent event){
        switch (event.statu){
            default:
                break;
        }
    }

    /**
     * The dismiss event is sent before the disconnect event, so subscribers see them in that
     * order.
     */
    private void handlerDeviceDisConnectWithNoReScan() {
        RxBus.getDefault().send(new GlobalPasswordDismissEvent());
        RxBus.getDefault().send(new DisconnectEvent());
    }

    /**
     * Only DISCONNECTED triggers the disconnect broadcast; every other status is ignored.
     */
    private void handlerRemoteDeviceStatu(RemoteDeviceStatuEvent event) {
        switch (event.statu) {
            case DISCONNECTED:
                handlerDeviceDisConnectWithNoReScan();
                break;
            default:
                break;
        }
    }

    Handler mHandler;

}
