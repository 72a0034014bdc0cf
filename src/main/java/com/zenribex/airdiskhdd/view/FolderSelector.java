package com.zenribex.airdiskhdd.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

/**
 * Breadcrumb of the folder being shown: "root > a > b" in one line that scrolls to its end when
 * it is wider than the view.
 */
public class FolderSelector extends HorizontalScrollView {
    private static final String SEPARATOR = "  >  ";
    private final TextView pathText;

    public FolderSelector(Context context) {
        this(context, null);
    }

    public FolderSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Only shows the path; the D-pad must not stop here.
        setFocusable(false);
        pathText = new TextView(context);
        pathText.setSingleLine(true);
        pathText.setGravity(Gravity.CENTER_VERTICAL);
        pathText.setTextColor(0xFFFFFFFF);
        pathText.setTextSize(18f);
        addView(pathText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * rootName, then each folder name; null folders shows the root alone. Empty names (from a
     * leading "/") are left out.
     */
    public void setFoder(String rootName, String[] folders) {
        StringBuilder sb = new StringBuilder(rootName);
        if (folders != null) {
            for (String folder : folders) {
                if (folder != null && folder.length() > 0) {
                    sb.append(SEPARATOR).append(folder);
                }
            }
        }
        pathText.setText(sb.toString());
        post(new Runnable() {
            @Override
            public void run() {
                scrollTo(Math.max(0, pathText.getWidth() - getWidth()), 0);
            }
        });
    }
}
