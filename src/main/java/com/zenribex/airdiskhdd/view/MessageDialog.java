/*
 * Wraps the dialog_message layout in a dialog with a title, a message, and a left and a right
 * button. The constructor binds the views and gives both buttons a handler that only dismisses, so
 * a button closes the dialog even if no setter is ever called. setLeftBtn and setRightBtn replace
 * that handler with one that dismisses and then calls the listener. The setLeftBtn2 and
 * setRightBtn2 variants add a key listener for remote controls alongside the click handler rather
 * than replacing it.
 */
package com.zenribex.airdiskhdd.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenribex.airdiskhdd.tv.R;

/**
 * A dialog with a title, a message and buttons. type 1 shows only the right button, any other
 * value both.
 */
public class MessageDialog extends Dialog {

    private TextView tvTitle;
    private TextView tvMessage;
    private Button btnLeft;
    private Button btnRight;

    public MessageDialog(Context context, int type) {
        super(context, R.style.MessageDialogTheme);
        setContentView(R.layout.dialog_message);
        tvTitle = (TextView) findViewById(R.id.tv_message_dialog_title);
        tvMessage = (TextView) findViewById(R.id.tv_message_dialog_message);
        btnLeft = (Button) findViewById(R.id.btn_message_dialog_left);
        btnRight = (Button) findViewById(R.id.btn_message_dialog_right);
        // Only the left button's visibility depends on type; both buttons are bound either way.
        btnLeft.setVisibility(type == 1 ? View.GONE : View.VISIBLE);
        setButton(btnLeft, null, DialogInterface.BUTTON_NEGATIVE);
        setButton(btnRight, null, DialogInterface.BUTTON_POSITIVE);
    }

    public void setTitleContent(String title) {
        tvTitle.setText(title);
    }

    public void setMessage(String message) {
        tvMessage.setText(message);
    }

    /** A null listener just closes the dialog. */
    public void setLeftBtn(String text, DialogInterface.OnClickListener listener) {
        btnLeft.setText(text);
        setButton(btnLeft, listener, DialogInterface.BUTTON_NEGATIVE);
    }

    public void setRightBtn(String text, DialogInterface.OnClickListener listener) {
        btnRight.setText(text);
        setButton(btnRight, listener, DialogInterface.BUTTON_POSITIVE);
    }

    /** Remote-control variant: the listener gets the confirm keys (centre/enter) of the button. */
    public void setLeftBtn2(String text, DialogInterface.OnKeyListener listener) {
        btnLeft.setText(text);
        setKey(btnLeft, listener);
    }

    public void setRightBtn2(String text, DialogInterface.OnKeyListener listener) {
        btnRight.setText(text);
        setKey(btnRight, listener);
    }

    /**
     * The handler dismisses first, then passes this dialog and which (BUTTON_NEGATIVE for the left
     * button, BUTTON_POSITIVE for the right) to the listener.
     */
    private void setButton(Button button, final DialogInterface.OnClickListener listener, final int which) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onClick(MessageDialog.this, which);
                }
            }
        });
    }

    /**
     * Key events reach this listener before the button's own key handling. Returning false lets
     * the button treat the key normally, which can fire the click handler set by setButton.
     */
    private void setKey(Button button, final DialogInterface.OnKeyListener listener) {
        button.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the confirm key's release goes to the listener, so D-pad moves between the
                // buttons still work.
                if (listener != null && event.getAction() == KeyEvent.ACTION_UP
                        && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)) {
                    // The listener's return value decides whether the button still handles this
                    // release itself.
                    return listener.onKey(MessageDialog.this, keyCode, event);
                }
                return false;
            }
        });
    }
}
