package com.zenribex.airdiskhdd.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Square cell of the picture-folder grid: as tall as it is wide.
 */
public class PicFolderFrameLayout extends FrameLayout {

    public PicFolderFrameLayout(Context context) {
        super(context);
    }

    public PicFolderFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
