package com.zenribex.airdiskhdd.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zenribex.airdiskhdd.tv.R;

/**
 * A busy spinner, with a line of text when setContentText gives one.
 */
public class CircleProgressDialog extends Dialog {

    private final TextView mText;

    public CircleProgressDialog(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.dialog_circle_progress);
        mText = (TextView) findViewById(R.id.tv_circle_progress_text);
    }

    public void setContentText(String text) {
        mText.setText(text);
        mText.setVisibility(View.VISIBLE);
    }

    /** Neither BACK nor a touch outside closes it. */
    public void setUnCancelable() {
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }
}
