// Stand-in for the vendor UI library's com.dm.xunlei.udisk.Network.Dialog.AlertDmDialogDefault:
// a prompt built on a plain android.app.AlertDialog.
package com.dm.xunlei.udisk.Network.Dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public class AlertDmDialogDefault {

    public interface OnPromptListener {
        void onPromptPositive();

        void onPromptNegative();

        void onPromptMid();
    }

    /**
     * Shows the prompt and returns it. Buttons come in the order {cancel} (count 1),
     * {cancel, continue} (count 2) or {cancel, middle, continue} (count 3); cancel calls
     * onPromptNegative, continue onPromptPositive, middle onPromptMid. title may be null.
     */
    public static Dialog prompt(Context context, String message, String title, final OnPromptListener listener, String[] buttons, int count) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message);
        if (title != null) {
            builder.setTitle(title);
        }
        builder.setNegativeButton(buttons[0], new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onPromptNegative();
            }
        });
        if (count == 3) {
            builder.setNeutralButton(buttons[1], new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    listener.onPromptMid();
                }
            });
        }
        if (count >= 2) {
            builder.setPositiveButton(buttons[count - 1], new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    listener.onPromptPositive();
                }
            });
        }
        return builder.show();
    }
}
