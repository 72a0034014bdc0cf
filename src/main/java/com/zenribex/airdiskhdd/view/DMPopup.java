/*
 * A PopupWindow sized to its content, with a transparent background, that takes focus and closes
 * on a touch outside it. addView sets the content, and show places it relative to the anchor's
 * window.
 */
package com.zenribex.airdiskhdd.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A popup that shows its view above the anchor, at the right.
 */
public class DMPopup extends PopupWindow {

    public DMPopup(Context context, int style) {
        super(context);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background is set so that touches outside can reach the popup and dismiss it.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        setFocusable(true);
    }

    public void addView(View view) {
        setContentView(view);
    }

    public void show(View anchor) {
        // The gravity applies to the anchor's whole window, not to the anchor itself; the y offset
        // lifts the popup by the anchor's height from the bottom edge.
        showAtLocation(anchor, Gravity.BOTTOM | Gravity.RIGHT, 0, anchor.getHeight());
    }
}
