/*
 * An EditText capped at 16 characters that reports its text through one listener. afterTextChanged
 * passes on every new value and, whenever the length is exactly 16, also reports the finished
 * code.
 */
package com.zenribex.airdiskhdd.view.passwordview;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * A field for a 16-character code; the listener hears each change and the completed code.
 */
public class GridPasswordView extends EditText {

    public interface OnPasswordChangedListener {
        void onTextChanged(String psw);

        void onInputFinish(String psw);
    }

    private static final int LENGTH = 16;

    private OnPasswordChangedListener mListener;

    public GridPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        // The length filter cuts typed or pasted input at 16 characters, so onInputFinish never
        // sees a longer value.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(LENGTH)});
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mListener != null) {
                    mListener.onTextChanged(s.toString());
                    // This fires whenever an edit leaves exactly 16 characters, not only the first
                    // time. With no listener set, changes go unreported and are not replayed once
                    // one is set.
                    if (s.length() == LENGTH) {
                        mListener.onInputFinish(s.toString());
                    }
                }
            }
        });
    }

    public void setOnPasswordChangedListener(OnPasswordChangedListener listener) {
        mListener = listener;
    }

    public String getPassWord() {
        return getText().toString();
    }
}
