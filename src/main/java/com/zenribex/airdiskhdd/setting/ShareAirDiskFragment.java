/*
 * Shows a generated share link together with the device model and MAC. The link arrives in the
 * fragment's arguments under "link" and is shown as selectable text. The share button sends a
 * fixed display line plus the link as plain text, and back pops to the previous fragment.
 */
package com.zenribex.airdiskhdd.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenribex.airdiskhdd.BaseValue;
import com.zenribex.airdiskhdd.tv.R;
import com.zenribex.airdiskhdd.utils.IntentShare;

import me.yokeyword.fragmentation.SupportFragment;

public class ShareAirDiskFragment extends SupportFragment {

    @BindView(R.id.titlebar_title)
    TextView titlebar_title;

    @BindView(R.id.titlebar_left)
    ImageView titlebar_left;

    @BindView(R.id.tv_device_name)
    TextView tv_device_name;
    @BindView(R.id.tv_device_model)
    TextView tv_device_model;

    @BindView(R.id.tv_link)
    TextView tv_link;

    /**
     * The bundle is expected to hold the link string under the "link" key.
     */
    public static ShareAirDiskFragment newInstance(Bundle bundle) {
        ShareAirDiskFragment fragment = new ShareAirDiskFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        initViews();
    }

    private void initViews() {
        titlebar_left.setImageResource(R.drawable.dm_lib_wifi_back_btn_bg_selector);
        titlebar_title.setText(R.string.DM_Settings_Share_Airdisk);
        Bundle bundle = getArguments();
        // Without arguments the link view keeps its layout text, and the share button then shares
        // that text.
        if (bundle != null) {
            String link = bundle.getString("link");
            tv_link.setText(link);
        }
        // Selectable, so the link can also be copied by hand.
        tv_link.setTextIsSelectable(true);
        if (BaseValue.model != null) {
            tv_device_model.setText(String.format(getString(R.string.DM_AirDisk_prefix), BaseValue.model));
            tv_device_name.setText(String.format(getString(R.string.DM_mac_prefix), BaseValue.mac));
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_setting_share_airdisk;
    }

    @Override
    public Object newP() {
        return null;
    }


    @OnClick({R.id.layout_back, R.id.btn_share_link})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_back:
                // Pops back to the create screen instead of closing the activity.
                pop();
                break;
            case R.id.btn_share_link:
                // The shared text is the display line, a newline, then whatever the link view
                // currently shows.
                IntentShare.shareFile(getString(R.string.DM_Settings_Share_Airdisk_Link_Share_Display_Line) + "\n" +
                        tv_link.getText().toString(), IntentShare.TYPE_TEXT, getActivity().getApplication());
                break;
        }
    }

}
