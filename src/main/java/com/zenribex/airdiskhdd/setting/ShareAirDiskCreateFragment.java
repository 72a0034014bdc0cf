/*
 * Builds a share link for the current device. A tap on the create button shows a progress dialog
 * and asks the presenter for the remote device config. The presenter then calls
 * onGetRemoteDeviceConfig and, if a config was found, onRequestShareLink. A successful reply
 * becomes a link string that is handed to ShareAirDiskFragment in a Bundle. The dialog is created
 * on demand and is dropped each time it is dismissed.
 */
package com.zenribex.airdiskhdd.setting;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenribex.airdiskhdd.BaseValue;
import com.zenribex.airdiskhdd.model.DMDeviceDBBean;
import com.zenribex.airdiskhdd.present.ShareAirDiskFirstFragmentP;
import com.zenribex.airdiskhdd.server.model.SetTempDataResponse;
import com.zenribex.airdiskhdd.tv.R;
import com.zenribex.airdiskhdd.view.CircleProgressDialog;

import me.yokeyword.fragmentation.SupportFragment;

public class ShareAirDiskCreateFragment extends SupportFragment<ShareAirDiskFirstFragmentP> {
    /**
     * Start of every generated link; the code and query parts are appended straight after it.
     */
    public static final String SHARE_URL = "https://share.example/AirdiskHDD/guide.jsp?param=";
    /**
     * Used as the query key for the device MAC in the link; QUREY_NAME is used the same way for
     * the device name.
     */
    public static final String QUREY_MAC = "mac";
    public static final String QUREY_MODEL = "model";
    public static final String QUREY_NAME = "name";
    /**
     * Created on the first showLoadingDialog() and set back to null on dismissal, so each request
     * gets a fresh dialog.
     */
    CircleProgressDialog mCircleDialog;

    @BindView(R.id.layout_back)
    FrameLayout layout_back;

    @BindView(R.id.titlebar_left)
    ImageView titlebar_left;

    @BindView(R.id.titlebar_title)
    TextView titlebar_title;

    @BindView(R.id.tv_device_name)
    TextView tv_device_name;
    @BindView(R.id.tv_device_model)
    TextView tv_device_model;

    @Override
    public void initData(Bundle savedInstanceState) {
        initView();
    }

    private void initView() {
        titlebar_left.setImageResource(R.drawable.dm_lib_wifi_back_btn_bg_selector);
        titlebar_title.setText(R.string.DM_Settings_Share_Airdisk);
        // Without a known model both labels keep their layout text; the name label is filled with
        // the MAC through the mac prefix string.
        if (BaseValue.model != null) {
            tv_device_model.setText(String.format(getString(R.string.DM_AirDisk_prefix), BaseValue.model));
            tv_device_name.setText(String.format(getString(R.string.DM_mac_prefix), BaseValue.mac));
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting_share_airdisk;
    }

    @OnClick({R.id.layout_back, R.id.btn_create_link})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_back:
                getActivity().finish();
                break;
            case R.id.btn_create_link:
                requestShareLink();
                break;
        }
    }

    /**
     * Starts the chain: the dialog stays up until one of the two callbacks below dismisses it.
     */
    private void requestShareLink() {
        showLoadingDialog();
        getP().getRemoteDeviceConfig();
    }

    /**
     * A null config ends the flow here with a remote-access message; otherwise the dialog stays
     * shown while the presenter requests the link.
     */
    public void onGetRemoteDeviceConfig(DMDeviceDBBean config) {
        if (config != null) {
            getP().requestShareLink(config);
        } else {
            dissmissLoadingDialog();
            Toast.makeText(getContext(), getString(R.string.DM_Tools_Remote_Access_Unable_Note), Toast.LENGTH_SHORT).show();
        }
    }

    public void onRequestShareLink(SetTempDataResponse dmShareCreateInfoBean) {
        dissmissLoadingDialog();
        // The link is built only when the reply exists, its error code is 0 and it carries data;
        // any other case shows a failure toast.
        if (dmShareCreateInfoBean != null && dmShareCreateInfoBean.getErrorCode() == 0 && dmShareCreateInfoBean.getData() != null) {
            Bundle bundle = new Bundle();
            // Link format: <url>--<code>--&name=<device name>&mac=<mac>
            StringBuilder builder = new StringBuilder();
            // The name is URI-encoded, the other parts are appended as they are. Example: code 1234,
            // name My Disk, mac aa gives SHARE_URL + "--1234--&name=My%20Disk&mac=aa".
            builder.append(SHARE_URL);
            builder.append("--");
            builder.append(dmShareCreateInfoBean.getData().getCode());
            builder.append("--");

            builder.append("&");
            builder.append(QUREY_NAME);
            builder.append("=");
            builder.append(Uri.encode(BaseValue.DeviceName));

            builder.append("&");
            builder.append(QUREY_MAC);
            builder.append("=");
            builder.append(BaseValue.mac);

            // ShareAirDiskFragment reads the link back under this same "link" key.
            bundle.putString("link", builder.toString());
            // Pushes the result screen onto the fragment stack, so its back button returns here.
            start(ShareAirDiskFragment.newInstance(bundle));
        } else {
            Toast.makeText(getContext(), "create link fail!", Toast.LENGTH_SHORT).show();
        }
    }

    private void showLoadingDialog() {
        // Reuses a dialog that is still held, so repeated taps do not stack several dialogs.
        if (mCircleDialog == null) {
            mCircleDialog = new CircleProgressDialog(getContext(), R.style.Progress_Dialog);
            mCircleDialog.setCanceledOnTouchOutside(false);
        }

        mCircleDialog.show();
    }

    private void dissmissLoadingDialog() {
        if (mCircleDialog != null && mCircleDialog.isShowing()) {
            mCircleDialog.dismiss();
            // Cleared so the next showLoadingDialog() builds a new dialog.
            mCircleDialog = null;
        }
    }

    @Override
    public void onDestroyView() {
        // Dismisses any open dialog before the view goes away and calls the presenter's stop
        // before the base class teardown.
        dissmissLoadingDialog();
        getP().stop();
        super.onDestroyView();
    }

    @Override
    public ShareAirDiskFirstFragmentP newP() {
        return new ShareAirDiskFirstFragmentP();
    }
}
