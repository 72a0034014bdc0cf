package com.zenribex.airdiskhdd.present;

import com.zenribex.airdiskhdd.model.DMDeviceDBBean;
import com.zenribex.airdiskhdd.setting.ShareAirDiskCreateFragment;

import me.yokeyword.fragmentation.mvp.SPresent;

/**
 * Presenter of ShareAirDiskCreateFragment: reads the disk's remote config and asks the cloud for
 * a share link.
 */
public class ShareAirDiskFirstFragmentP extends SPresent<ShareAirDiskCreateFragment> {

    public void getRemoteDeviceConfig() {
    }

    public void requestShareLink(DMDeviceDBBean config) {
    }

    public void stop() {
    }
}
