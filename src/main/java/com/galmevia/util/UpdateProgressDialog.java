/*
 * A dialog that shows the dialog_update_progress layout and cannot be dismissed by the back key or
 * an outside touch. The one-argument constructor applies the bt_dialog_temp style, and every
 * constructor finishes by calling initView.
 */
package com.galmevia.util;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.view.LayoutInflater;
import android.view.View;

import com.galmevia.api.R;

public class UpdateProgressDialog extends XLBaseDialog {
    public UpdateProgressDialog(@NonNull Context context) {
        super(context, R.style.bt_dialog_temp);
        initView(context);
    }

    public UpdateProgressDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        initView(context);
    }

    protected UpdateProgressDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initView(context);
    }

    public void initView(Context context) {
        // This also overrides the cancelable value passed to the protected constructor, so that
        // dialog is never cancelable either.
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the layout's root layout parameters are not applied until
        // setContentView attaches it.
        View customView = inflater.inflate(R.layout.dialog_update_progress, null);
        setContentView(customView);
    }
}
