package com.zenribex.airdiskhdd.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zenribex.airdiskhdd.model.BCCodeBean;
import com.zenribex.airdiskhdd.model.BCDeviceP2pInfo;
import com.zenribex.airdiskhdd.model.QRScanDeviceInfo;
import com.zenribex.airdiskhdd.server.model.SetTempDataResponse;

import java.util.concurrent.Callable;

import rx.Observable;

/**
 * Cloud requests as Observables. Each runs its request when subscribed (on the subscriber's
 * scheduler); a network failure arrives as onError.
 */
public class ObeserverHelper {

    private static final Gson gson = new Gson();

    /** bc code of the disk with this remote uuid. */
    public static Observable<BCCodeBean> getObeserverOnBcByUuid(final String uuid) {
        return Observable.fromCallable(new Callable<BCCodeBean>() {
            @Override
            public BCCodeBean call() throws Exception {
                return gson.fromJson(DMServiceRequester.get("device/bc", "uuid", uuid), BCCodeBean.class);
            }
        });
    }

    /** Remote uuid of the disk with this bc code. */
    public static Observable<BCDeviceP2pInfo> getObeserverOnUuidByBcCode(final String bcCode) {
        return Observable.fromCallable(new Callable<BCDeviceP2pInfo>() {
            @Override
            public BCDeviceP2pInfo call() throws Exception {
                return gson.fromJson(DMServiceRequester.get("device/uuid", "bc", bcCode), BCDeviceP2pInfo.class);
            }
        });
    }

    /** Name, model, mac, uuid and online state of the disk with this bc code; null if unknown. */
    public static Observable<QRScanDeviceInfo> getObeserverOnDeviceInfoByBcCode(final String bcCode) {
        return Observable.fromCallable(new Callable<QRScanDeviceInfo>() {
            @Override
            public QRScanDeviceInfo call() throws Exception {
                DeviceInfoResponse ret = gson.fromJson(DMServiceRequester.get("device/info", "bc", bcCode), DeviceInfoResponse.class);
                return ret != null && ret.error_code == 0 ? ret.data : null;
            }
        });
    }

    /** Stores a value for a while; the reply carries the code that fetches it back. */
    public static Observable<SetTempDataResponse> getObeserverOnSetTempData(final String value) {
        return Observable.fromCallable(new Callable<SetTempDataResponse>() {
            @Override
            public SetTempDataResponse call() throws Exception {
                JsonObject body = new JsonObject();
                body.addProperty("value", value);
                return gson.fromJson(DMServiceRequester.post("tempdata/set", body.toString()), SetTempDataResponse.class);
            }
        });
    }

    /** The value stored under this code; null when unknown or expired. */
    public static Observable<String> getObeserverOnGetTempData(final String code) {
        return Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                TempDataResponse ret = gson.fromJson(DMServiceRequester.get("tempdata/get", "code", code), TempDataResponse.class);
                return ret != null && ret.errorCode == 0 && ret.data != null ? ret.data.value : null;
            }
        });
    }

    static class DeviceInfoResponse {
        int error_code;
        QRScanDeviceInfo data;
    }

    static class TempDataResponse {
        int errorCode;
        TempData data;
    }

    static class TempData {
        String value;
    }
}
