package com.zenribex.airdiskhdd.present;

import com.zenribex.airdiskhdd.model.DMAllDevice;
import com.zenribex.airdiskhdd.model.QRScanDeviceInfo;
import com.zenribex.airdiskhdd.ui.QRScanConnectActivity;

import me.yokeyword.fragmentation.mvp.SPresent;

/**
 * Presenter of QRScanConnectActivity: resolves a disk code to the disk's info and connects to it.
 */
public class QRScanConnectFragmnetP extends SPresent<QRScanConnectActivity> {

    public void getTmpData(String code) {
    }

    public void parseBcCodeJson(String json) {
    }

    public void getDeviceInfoByBcCode(String bcCode) {
    }

    public void initTask(QRScanDeviceInfo deviceInfo) {
    }

    public void connectDevice(DMAllDevice device) {
    }

    public void stop() {
    }
}
