/*
 * Adapts the update module's MyProgressDialog. The constructor hides its left button, and the
 * Builder sets a title and makes the dialog non-cancelable. setLeftBtn installs the handler
 * through the parent class and then shows the button again. The view lookups use ids from the
 * parent class's layout.
 */
package com.zenribex.airdiskhdd.view;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.galmevia.util.MyProgressDialog;
import com.zenribex.airdiskhdd.tv.R;

/**
 * A titled 0-100 progress dialog (the update module's progress dialog); its button shows only
 * once setLeftBtn gives it a job.
 */
public class ProgressDialog extends MyProgressDialog {

    public static class Builder {
        private final Context context;
        private String title;

        public Builder(Context context) {
            this.context = context;
        }

        /** There is one style. */
        public Builder setStyle(int style) {
            // The argument is ignored.
            return this;
        }

        public Builder setTitler(String title) {
            this.title = title;
            return this;
        }

        public ProgressDialog build() {
            ProgressDialog dialog = new ProgressDialog(context);
            // If setTitler was never called, the title is null and the title view shows no text.
            dialog.setTitleContent(title);
            // The back key does not dismiss it, so it stays up until code closes it.
            dialog.setCancelable(false);
            return dialog;
        }
    }

    public ProgressDialog(Context context) {
        super(context);
        findViewById(R.id.galmevia_btn_left).setVisibility(View.GONE);
    }

    public void setTitleContent(String title) {
        ((TextView) findViewById(R.id.galmevia_tv_title)).setText(title);
    }

    /** Takes a drawable for the dialog's panel. */
    public void setBackGroundColor(int drawableRes) {
        ((View) findViewById(R.id.galmevia_ll_title).getParent()).setBackgroundResource(drawableRes);
    }

    @Override
    public void setLeftBtn(String text, DialogInterface.OnClickListener listener) {
        super.setLeftBtn(text, listener);
        findViewById(R.id.galmevia_btn_left).setVisibility(View.VISIBLE);
    }
}
