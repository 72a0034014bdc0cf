/*
 * Builds a bottom-anchored dialog from a vertical panel of text rows. Builder creates the dialog
 * and an empty panel at once. setTitle and addOption each append one row in the order they are
 * called, and create puts the panel into the dialog and pins its window to the bottom edge.
 */
package com.zenribex.airdiskhdd.view;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenribex.airdiskhdd.tv.R;

/**
 * A sheet at the bottom of the screen: a title and a row per option.
 */
public class IosBottomDialog extends Dialog {

    public interface OnOptionClickListener {
        void onOptionClick();
    }

    public static class Builder {
        private final IosBottomDialog dialog;
        private final LinearLayout panel;

        public Builder(Context context) {
            dialog = new IosBottomDialog(context);
            panel = new LinearLayout(context);
            panel.setOrientation(LinearLayout.VERTICAL);
            panel.setBackgroundResource(R.drawable.bg_white_round);
        }

        public Builder setTitle(String title, int color) {
            // The title row gets no click listener, so tapping it does nothing.
            TextView view = row(title);
            view.setTextColor(color);
            return this;
        }

        public Builder addOption(String option, ColorStateList color, final OnOptionClickListener listener) {
            TextView view = row(option);
            view.setTextColor(color);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The sheet is dismissed before the option's listener runs.
                    dialog.dismiss();
                    listener.onOptionClick();
                }
            });
            return this;
        }

        private TextView row(String text) {
            TextView view = new TextView(panel.getContext());
            view.setText(text);
            view.setGravity(Gravity.CENTER);
            // 16dp of padding on every side, converted to pixels: at density 3.0 this is 48px.
            int pad = (int) (16 * panel.getResources().getDisplayMetrics().density);
            view.setPadding(pad, pad, pad, pad);
            panel.addView(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            return view;
        }

        public IosBottomDialog create() {
            dialog.setContentView(panel);
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            return dialog;
        }
    }

    private IosBottomDialog(Context context) {
        super(context, R.style.MessageDialogTheme);
    }
}
