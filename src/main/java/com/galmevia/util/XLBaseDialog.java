/*
 * Thin Dialog subclass that the app's dialogs extend; its constructors pass either a theme, or
 * cancelability and a cancel listener, straight to Dialog.
 */
package com.galmevia.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public class XLBaseDialog extends Dialog {
    public XLBaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected XLBaseDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }
}
