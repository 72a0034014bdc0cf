/*
 * Shows a modal progress view in the XLBaseDialog theme. The constructor inflates the layout and
 * caches its views. setProgress keeps the bar and the percent label in step, and setLeftBtn ties
 * the single button to a DialogInterface listener. Whether a click also closes the dialog depends
 * on the flag from setClickButtonDismiss. That flag is read at click time, so it may be set before
 * or after setLeftBtn.
 */
package com.galmevia.util;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galmevia.api.R;

/**
 * Dialog with a title, a message, a 0-100 progress bar and a left button.
 */
public class MyProgressDialog extends XLBaseDialog {
    private LinearLayout mTitleLayout;
    private TextView mMessage;
    private ProgressBar mProgressBar;
    private TextView mPercent;
    private Button mLeftBtn;
    private boolean mClickButtonDismiss;

    public MyProgressDialog(Context context) {
        super(context, R.style.bt_dialog_temp);
        setContentView(R.layout.galmevia_dialog_progress);
        mTitleLayout = (LinearLayout) findViewById(R.id.galmevia_ll_title);
        mMessage = (TextView) findViewById(R.id.galmevia_tv_content);
        mProgressBar = (ProgressBar) findViewById(R.id.galmevia_pb_progress);
        mPercent = (TextView) findViewById(R.id.galmevia_tv_percent);
        mLeftBtn = (Button) findViewById(R.id.galmevia_btn_left);
        // Starts the bar and the label at 0, so the label reads "0%" before any update.
        setProgress(0);
    }

    public View getTitleLinearLayout() {
        return mTitleLayout;
    }

    public void setMessage(String message) {
        mMessage.setText(message);
    }

    /**
     * The same value goes to both views; the bar clamps it to its own max but the label does not,
     * so callers keep it in 0-100.
     */
    public void setProgress(int progress) {
        mProgressBar.setProgress(progress);
        mPercent.setText(progress + "%");
    }

    public void setClickButtonDismiss(boolean dismiss) {
        mClickButtonDismiss = dismiss;
    }

    public void setLeftBtn(String text, final DialogInterface.OnClickListener listener) {
        mLeftBtn.setText(text);
        mLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Reported as BUTTON_NEGATIVE, the same code UDiskTextViewDialog uses for its
                    // left button.
                    listener.onClick(MyProgressDialog.this, DialogInterface.BUTTON_NEGATIVE);
                }
                // The listener runs first; closing then follows the flag's value at that moment,
                // which is false unless setClickButtonDismiss set it.
                if (mClickButtonDismiss) {
                    dismiss();
                }
            }
        });
    }
}
