/*
 * A fragment that only inflates its fixed layout, with no presenter and no data setup.
 */
package com.zenribex.airdiskhdd.ui;

import android.os.Bundle;

import com.zenribex.airdiskhdd.tv.R;

import me.yokeyword.fragmentation.SupportFragment;

/**
 * Shows where the disk's code is printed.
 */
public class QRBcCodePositionShow extends SupportFragment {

    /**
     * The bundle is attached as arguments unchanged; nothing in this class reads it.
     */
    public static QRBcCodePositionShow newInstance(Bundle args) {
        QRBcCodePositionShow fragment = new QRBcCodePositionShow();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_qr_bccode_position;
    }

    @Override
    public Object newP() {
        // Returns null, so this fragment has no presenter.
        return null;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
    }
}
