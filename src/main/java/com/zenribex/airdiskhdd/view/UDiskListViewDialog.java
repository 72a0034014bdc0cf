package com.zenribex.airdiskhdd.view;

import android.app.Dialog;
import android.content.Context;

/**
 * A dialog listing disks to switch to.
 */
public class UDiskListViewDialog extends Dialog {

    public UDiskListViewDialog(Context context) {
        super(context);
    }
}
