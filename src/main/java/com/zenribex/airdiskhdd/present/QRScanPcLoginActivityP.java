package com.zenribex.airdiskhdd.present;

import android.net.Uri;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zenribex.airdiskhdd.BaseValue;
import com.zenribex.airdiskhdd.model.BCCodeBean;
import com.zenribex.airdiskhdd.model.PCLoginAuthSentBean;
import com.zenribex.airdiskhdd.model.PCLoginAuthSentDataBean;
import com.zenribex.airdiskhdd.server.DMServiceRequester;
import com.zenribex.airdiskhdd.server.ObeserverHelper;
import com.zenribex.airdiskhdd.ui.QRScanPcLoginActivity;
import com.zenribex.dmsdk.DMSdk;
import com.zenribex.dmsdk.model.DMP2pKey;
import com.zenribex.dmsdk.model.DMPCLoginInfo;

import java.nio.charset.StandardCharsets;

import me.yokeyword.fragmentation.mvp.SPresent;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Presenter of QRScanPcLoginActivity: reads a scanned login code (the authUrl a TV or PC shows)
 * and logs that client in to the connected disk through the cloud.
 */
public class QRScanPcLoginActivityP extends SPresent<QRScanPcLoginActivity> {

    private final CompositeSubscription mSubscriptions = new CompositeSubscription();

    public void initPcAuthLogin() {
        mSubscriptions.add(Observable.fromCallable(() ->
                DMSdk.getInstance().pcAuthLoginInit(DMServiceRequester.APP_ID, DMServiceRequester.APP_KEY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ret -> getV().pcAuthLoginInited(ret == 0)));
    }

    /** The authUrl names the client's platform and OS; a code that names none gives no info and no url. */
    public void parseBcCodeJson(String code) {
        DMPCLoginInfo info = null;
        Uri uri = Uri.parse(code);
        String os = uri.isHierarchical() ? uri.getQueryParameter("os") : null;
        if (os != null && os.matches("\\d+")) {
            info = new DMPCLoginInfo();
            info.os = Integer.parseInt(os);
            String platform = uri.getQueryParameter("platform");
            info.platform = platform != null && platform.matches("\\d+") ? Integer.parseInt(platform) : 0;
        }
        getV().onParseBcCodeJson(info, info == null ? null : code);
    }

    /**
     * Sends the connected disk (its bc code looked up by its remote uuid) to the client waiting
     * behind authUrl; the reply's errorCode goes to the view, -1 when there is no answer.
     */
    public void authPC(String authUrl) {
        mSubscriptions.add(Observable.fromCallable(() -> DMSdk.getInstance().getRemoteKey())
                .flatMap((DMP2pKey key) -> ObeserverHelper.getObeserverOnBcByUuid(key.key))
                .flatMap(bean -> Observable.fromCallable(() -> {
                    PCLoginAuthSentBean sent = new PCLoginAuthSentBean(new PCLoginAuthSentDataBean(
                            BaseValue.mac, BaseValue.DeviceName, BaseValue.model, BCCodeBean.getBcCode(bean)));
                    JsonObject body = new JsonObject();
                    body.addProperty("authUrl", authUrl);
                    body.addProperty("authCode", Base64.encodeToString(
                            new Gson().toJson(sent).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
                    return new Gson().fromJson(DMServiceRequester.post("pcauth/auth", body.toString()), JsonObject.class)
                            .get("errorCode").getAsInt();
                }))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ret -> getV().onAuthPC(ret), e -> getV().onAuthPC(-1)));
    }

    public void stop() {
        mSubscriptions.clear();
    }
}
