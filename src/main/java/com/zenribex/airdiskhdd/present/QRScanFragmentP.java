package com.zenribex.airdiskhdd.present;

import android.net.Uri;

import com.zenribex.airdiskhdd.ui.QRScanFragment;

import me.yokeyword.fragmentation.mvp.SPresent;

/**
 * Presenter of QRScanFragment: decodes a disk code from a picked picture and answers through
 * onRequeBcCode.
 */
public class QRScanFragmentP extends SPresent<QRScanFragment> {

    public static class BcCodeResult {
        public boolean ret;
        public String bcCode;
    }

    public void reqestBcCode(Uri uri) {
    }

    public void stop() {
    }
}
