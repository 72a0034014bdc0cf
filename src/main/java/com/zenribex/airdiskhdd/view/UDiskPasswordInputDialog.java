/*
 * Reuses the message dialog layout as a password prompt. The constructor swaps the message view
 * for a masked EditText and binds the title and both buttons. Each button dismisses the dialog and
 * then hands the field's current text to its listener, so the listener decides what left and right
 * mean.
 */
package com.zenribex.airdiskhdd.view;

import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenribex.airdiskhdd.tv.R;

/**
 * Asks for the disk password: a title, a password field and two buttons that hand on what was
 * typed.
 */
public class UDiskPasswordInputDialog extends Dialog {

    public interface PasswordInputDialogListener {
        void onclick(String pw);
    }

    private final TextView mTitle;
    private final EditText mPassword;
    private final Button mLeftBtn;
    private final Button mRightBtn;

    public UDiskPasswordInputDialog(Context context) {
        super(context, R.style.MessageDialogTheme);
        setContentView(R.layout.dialog_message);
        mTitle = (TextView) findViewById(R.id.tv_message_dialog_title);
        mLeftBtn = (Button) findViewById(R.id.btn_message_dialog_left);
        mRightBtn = (Button) findViewById(R.id.btn_message_dialog_right);
        // the password field takes the message's place
        View message = findViewById(R.id.tv_message_dialog_message);
        ViewGroup panel = (ViewGroup) message.getParent();
        mPassword = new EditText(context);
        mPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        mPassword.setHint(R.string.global_password_hint);
        // The field is inserted at the message's index with the message's layout params before the
        // message is removed, so it takes the same spot in the panel.
        panel.addView(mPassword, panel.indexOfChild(message), message.getLayoutParams());
        panel.removeView(message);
        // Both buttons start with dismiss-only handlers and keep the layout's text until a setter
        // supplies new text.
        setLeftBtn(null, null);
        setRightBtn(null, null);
    }

    public void setTitleContent(String title) {
        mTitle.setText(title);
    }

    /** A null listener just closes the dialog. */
    public void setLeftBtn(String text, PasswordInputDialogListener listener) {
        setButton(mLeftBtn, text, listener);
    }

    public void setRightBtn(String text, PasswordInputDialogListener listener) {
        setButton(mRightBtn, text, listener);
    }

    private void setButton(Button button, String text, final PasswordInputDialogListener listener) {
        // A null text keeps the button's current label, and only the handler is replaced.
        if (text != null) {
            button.setText(text);
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    // The text is read after dismiss, which leaves the field's content in place;
                    // an empty field hands on an empty string.
                    listener.onclick(mPassword.getText().toString());
                }
            }
        });
    }
}
