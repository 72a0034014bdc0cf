/*
 * Extends the message dialog with a check box placed directly below the message text, in the same
 * parent; type 2 keeps both buttons visible.
 */
package com.zenribex.airdiskhdd.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.zenribex.airdiskhdd.tv.R;

/**
 * A two-button message dialog with a check box under the message.
 */
public class MsgWidthCheckBoxDialog extends MessageDialog {

    private final CheckBox mCheckBox;

    public MsgWidthCheckBoxDialog(Context context) {
        super(context, 2);
        View message = findViewById(R.id.tv_message_dialog_message);
        ViewGroup panel = (ViewGroup) message.getParent();
        mCheckBox = new CheckBox(context);
        panel.addView(mCheckBox, panel.indexOfChild(message) + 1);
    }

    public void setCheckText(String text) {
        mCheckBox.setText(text);
    }

    /**
     * Reads the box's state at call time, so it can still be read inside a button listener after
     * the dialog has been dismissed.
     */
    public boolean getChecked() {
        return mCheckBox.isChecked();
    }
}
