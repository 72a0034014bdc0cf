package com.zenribex.airdiskhdd.view;

import android.content.Context;

/**
 * Text dialog with a title, a message and one or two buttons: the update module's dialog.
 */
public class UDiskTextViewDialog extends com.galmevia.util.UDiskTextViewDialog {

    public UDiskTextViewDialog(Context context, int buttonCount) {
        super(context, buttonCount);
    }
}
