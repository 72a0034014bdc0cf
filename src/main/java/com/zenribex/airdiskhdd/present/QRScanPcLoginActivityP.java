package com.zenribex.airdiskhdd.present;

import com.zenribex.airdiskhdd.ui.QRScanPcLoginActivity;

import me.yokeyword.fragmentation.mvp.SPresent;

/**
 * Presenter of QRScanPcLoginActivity: reads a scanned login code and logs the TV or PC in.
 */
public class QRScanPcLoginActivityP extends SPresent<QRScanPcLoginActivity> {

    public void initPcAuthLogin() {
    }

    public void parseBcCodeJson(String json) {
    }

    public void authPC(String authUrl) {
    }

    public void stop() {
    }
}
