/*
 * A static help page whose title-bar back area and the Back key both pop it off the fragment
 * stack; it sets its title in initData and has no presenter.
 */
package com.zenribex.airdiskhdd.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.zenribex.airdiskhdd.tv.R;

import me.yokeyword.fragmentation.SupportFragment;

/**
 * What to check when no disk is found; opened over the connect page, BACK closes it.
 */
public class TroubleShootingFragment extends SupportFragment {

    public static TroubleShootingFragment newInstance() {
        return new TroubleShootingFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_troubleshooting;
    }

    @Override
    public Object newP() {
        return null;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        ((TextView) rootView.findViewById(R.id.titlebar_title)).setText(R.string.lt_troubleshooting);
        // Popping here removes this page and uncovers the page below it on the stack.
        rootView.findViewById(R.id.layout_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed by popping, and any other key returns false so the host can handle it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            pop();
            return true;
        }
        return false;
    }
}
