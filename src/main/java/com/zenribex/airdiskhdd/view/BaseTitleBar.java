package com.zenribex.airdiskhdd.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenribex.airdiskhdd.tv.R;

/**
 * Screen title bar: an optional back button, the title, and upload / task / edit / more buttons
 * that a screen hides when it has no use for them. Setters return the bar so calls chain.
 */
public class BaseTitleBar extends LinearLayout {
    private View backLayout;
    private TextView titleText;
    private View uploadLayout;
    private View taskLayout;
    private View editLayout;
    private View rightButtons;

    public BaseTitleBar(Context context) {
        this(context, null);
    }

    public BaseTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.base_title_bar, this, true);
        backLayout = findViewById(R.id.base_title_back);
        titleText = findViewById(R.id.base_title_text);
        uploadLayout = findViewById(R.id.base_title_upload);
        taskLayout = findViewById(R.id.base_title_task);
        editLayout = findViewById(R.id.base_title_edit);
        rightButtons = findViewById(R.id.base_title_right);
    }

    public BaseTitleBar setTitle(int resId) {
        titleText.setText(resId);
        return this;
    }

    /**
     * Size in sp.
     */
    public BaseTitleBar setTitleSize(float size) {
        titleText.setTextSize(size);
        return this;
    }

    public BaseTitleBar setUploadLayoutVisible(int visibility) {
        uploadLayout.setVisibility(visibility);
        return this;
    }

    /**
     * Shows the back button; a click goes to listener.
     */
    public BaseTitleBar showBackLayout(View.OnClickListener listener) {
        backLayout.setVisibility(VISIBLE);
        backLayout.setOnClickListener(listener);
        return this;
    }

    public BaseTitleBar hideTaskLayout() {
        taskLayout.setVisibility(GONE);
        return this;
    }

    public BaseTitleBar hideEditLayout() {
        editLayout.setVisibility(GONE);
        return this;
    }

    public BaseTitleBar hideRightButtons() {
        rightButtons.setVisibility(GONE);
        return this;
    }
}
