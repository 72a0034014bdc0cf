/*
 * Hosts the share-device flow. It loads ShareAirDiskCreateFragment as the root fragment inside the
 * layout's container, turns off fragment transition animations and uses no presenter.
 */
package com.zenribex.airdiskhdd.setting;

import android.os.Bundle;

import com.zenribex.airdiskhdd.tv.R;

import me.yokeyword.fragmentation.SupportActivity;
import me.yokeyword.fragmentation.anim.DefaultNoAnimator;
import me.yokeyword.fragmentation.anim.FragmentAnimator;

public class ShareAirDiskActivity extends SupportActivity {

    @Override
    public void initData(Bundle savedInstanceState) {
        // The container id must exist in activity_share_airdisk_root, or the fragment has nowhere
        // to attach.
        loadRootFragment(R.id.fl_container, new ShareAirDiskCreateFragment());
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_share_airdisk_root;
    }

    @Override
    protected FragmentAnimator onCreateFragmentAnimator() {
        return new DefaultNoAnimator();
    }

    @Override
    public Object newP() {
        return null;
    }
}
