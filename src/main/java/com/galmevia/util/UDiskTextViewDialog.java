/*
 * Builds a text dialog with up to two choices. The constructor inflates the layout and shows the
 * right button only when more than one button is asked for. setTitleContent and setContent fill
 * the text. setLeftBtn and setRightBtn both go through setButton, which binds a button to a
 * listener and a DialogInterface which-code. Closing on click follows the flag from
 * setClickButtonDismiss, read when the button is pressed.
 */
package com.galmevia.util;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmevia.api.R;

/**
 * Text dialog with a title, a message and one (left) or two (left, right) buttons.
 */
public class UDiskTextViewDialog extends XLBaseDialog {
    private LinearLayout mTitleLayout;
    private TextView mTitle;
    private TextView mContent;
    private Button mLeftBtn;
    private Button mRightBtn;
    private boolean mClickButtonDismiss;

    public UDiskTextViewDialog(Context context, int buttonCount) {
        super(context, R.style.bt_dialog_temp);
        setContentView(R.layout.galmevia_dialog_text);
        mTitleLayout = (LinearLayout) findViewById(R.id.galmevia_ll_title);
        mTitle = (TextView) findViewById(R.id.galmevia_tv_title);
        mContent = (TextView) findViewById(R.id.galmevia_tv_content);
        mLeftBtn = (Button) findViewById(R.id.galmevia_btn_left);
        mRightBtn = (Button) findViewById(R.id.galmevia_btn_right);
        // A buttonCount of 0 or 1 hides the right button with GONE, so it takes no space; the left
        // button's visibility is left to the layout.
        mRightBtn.setVisibility(buttonCount > 1 ? View.VISIBLE : View.GONE);
    }

    public View getTitleLinearLayout() {
        return mTitleLayout;
    }

    public void setTitleContent(String title) {
        mTitle.setText(title);
    }

    public void setContent(String content) {
        mContent.setText(content);
    }

    public void setClickButtonDismiss(boolean dismiss) {
        mClickButtonDismiss = dismiss;
    }

    public void setLeftBtn(String text, DialogInterface.OnClickListener listener) {
        setButton(mLeftBtn, text, listener, DialogInterface.BUTTON_NEGATIVE);
    }

    public void setRightBtn(String text, DialogInterface.OnClickListener listener) {
        setButton(mRightBtn, text, listener, DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * The which-code is captured per button, so one shared listener can tell left
     * (BUTTON_NEGATIVE) from right (BUTTON_POSITIVE); with a null listener the dismiss flag still
     * applies.
     */
    private void setButton(Button button, String text, final DialogInterface.OnClickListener listener, final int which) {
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(UDiskTextViewDialog.this, which);
                }
                if (mClickButtonDismiss) {
                    dismiss();
                }
            }
        });
    }
}
