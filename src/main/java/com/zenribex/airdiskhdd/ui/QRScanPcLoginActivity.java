/*
 * Asks the user to confirm a PC-client login from a scanned code. initData shows the loading panel
 * and calls initPcAuthLogin. pcAuthLoginInited then either reads "bcCode" and asks the presenter
 * to parse it, or closes the screen. onParseBcCodeJson stores authUrl and shows a platform
 * confirmation or an error. onAuthPC handles the login result. The one action button either
 * confirms or rescans, and its current text decides which.
 */
package com.zenribex.airdiskhdd.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenribex.airdiskhdd.present.QRScanPcLoginActivityP;
import com.zenribex.airdiskhdd.tv.R;
import com.zenribex.dmsdk.model.DMPCLoginInfo;
import com.gyf.barlibrary.ImmersionBar;

import me.yokeyword.fragmentation.SupportActivity;

public class QRScanPcLoginActivity extends SupportActivity<QRScanPcLoginActivityP> {
    @BindView(R.id.loading)
    LinearLayout loading;
    @BindView(R.id.rtly_device_info)
    RelativeLayout rtly_device_info;
    @BindView(R.id.nodevice)
    RelativeLayout nodevice;
    @BindView(R.id.btn_device_connect)
    Button btn_device_connect;

    @BindView(R.id.device_model)
    TextView device_model;
    @BindView(R.id.tv_auth_tips)
    TextView tv_auth_tips;

    /**
     * A null bundle is allowed; with no "bcCode" extra, processIntent shows the illegal-code
     * message.
     */
    public static void startActivity(Context context, Bundle bundle) {
        Intent mIntent = new Intent(context, QRScanPcLoginActivity.class);
        if (bundle != null) {
            mIntent.putExtras(bundle);
        }
        context.startActivity(mIntent);
    }

    @Override
    public boolean useDefaultImmersion() {
        // Turning off the default immersion lets initData apply its own status-bar colour and dark
        // font.
        return false;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        initViews();
        mImmersionBar = ImmersionBar.with(this);
        mImmersionBar.statusBarColor(R.color.file_view_bkg_color)
                .fitsSystemWindows(true)
                .statusBarDarkFont(true)
                .init();
        getP().initPcAuthLogin();
    }

    private void initViews() {
        // The button starts enabled. It is disabled while an authPC request is pending and enabled
        // again when that request fails.
        btn_device_connect.setEnabled(true);
        showLoading();
    }


    //UI相关
    private void showLoading() {
        // loading, rtly_device_info and nodevice are shown one at a time; these two helpers switch
        // between the first two.
        loading.setVisibility(View.VISIBLE);
        rtly_device_info.setVisibility(View.GONE);
        nodevice.setVisibility(View.GONE);
    }

    private void showAuthInfo() {
        loading.setVisibility(View.GONE);
        rtly_device_info.setVisibility(View.VISIBLE);
        nodevice.setVisibility(View.GONE);
    }

    public void pcAuthLoginInited(boolean isInited) {
        // If init fails the screen closes without reading the scanned code.
        if (isInited) {
            processIntent();
        } else {
            finish();
        }
    }

    /**
     * Set by onParseBcCodeJson and sent by the confirm click; it stays null until a parse result
     * arrives.
     */
    String authUrl;

    private void processIntent() {
        String bcCode = getIntent().getStringExtra("bcCode");
        if (TextUtils.isEmpty(bcCode)) {
            showErrorBcCode(getString(R.string.DM_Operate_Options_Scan_QR_Illegal));
        } else {
            getP().parseBcCodeJson(bcCode);
        }
    }

    public void onParseBcCodeJson(DMPCLoginInfo mDMPCLoginInfo, String authUrl) {
        this.authUrl = authUrl;
        DMPCLoginInfo.OsType osType = DMPCLoginInfo.getPlatForm(mDMPCLoginInfo);
        // An empty URL or an unrecognised platform both show the illegal-code message with the
        // rescan button.
        if (TextUtils.isEmpty(authUrl) || osType == null) {
            showErrorBcCode(getString(R.string.DM_Operate_Options_Scan_QR_Illegal));
        } else {
            // If osType matches none of the four cases below, an empty name goes into the message.
            String osTypeString = "";
            switch (osType) {
                case CLIENT_OS_WINDOWS:
                    osTypeString = "Windows";
                    break;
                case CLIENT_OS_ANDROID:
                    osTypeString = "Android";
                    break;
                case CLIENT_OS_IOS:
                    osTypeString = "IOS";
                    break;
                case CLIENT_OS_MAC:
                    osTypeString = "MAC";
                    break;
            }
            // The platform name fills the confirm string's placeholder; for CLIENT_OS_MAC, for
            // example, "MAC" is inserted.
            showCorrentBcCode(String.format(getString(R.string.DM_Operate_Options_Scan_Login_Confirm_Type), osTypeString));
        }
    }

    public void onAuthPC(int errorCode) {
        // Only error code 0 counts as success and closes the screen. Any other code enables the
        // button again and shows the login-failed message with the rescan label.
        if (errorCode == 0) {
            finish();
        } else {
            btn_device_connect.setEnabled(true);
            showErrorBcCode(getString(R.string.DM_Operate_Options_Scan_QR_Login_Fail));
        }
    }

    private void showErrorBcCode(String tipString) {
        device_model.setVisibility(View.GONE);
        tv_auth_tips.setVisibility(View.VISIBLE);
        tv_auth_tips.setText(tipString);
        // The button's label doubles as its mode: onClick compares this exact string to choose
        // rescan over confirm.
        btn_device_connect.setText(getString(R.string.DM_Operate_Options_Scan_Login_Rescan_Button));
        showAuthInfo();
    }

    private void showCorrentBcCode(String tipString) {
        device_model.setVisibility(View.VISIBLE);
        device_model.setText(tipString);
        tv_auth_tips.setVisibility(View.GONE);
        btn_device_connect.setText(getString(R.string.DM_Operate_Options_Scan_Login_Confirm_Button));
        showAuthInfo();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_qr_pc_login;
    }

    @Override
    public QRScanPcLoginActivityP newP() {
        return new QRScanPcLoginActivityP();
    }

    @OnClick({R.id.tv_close, R.id.btn_device_connect})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_close:
                finish();
                break;
            case R.id.btn_device_connect:
                // The branch depends on the button's displayed text being equal to the rescan
                // resource string.
                if (btn_device_connect.getText().equals(getString(R.string.DM_Operate_Options_Scan_Login_Rescan_Button))) {
                    Bundle bundle = new Bundle();
                    // Opens the scanner again in PC-login mode and closes this screen, so only one
                    // login screen is open at a time.
                    bundle.putInt("flag", QRScanActivity.QR_SCAN_PC_LOGIN);
                    QRScanActivity.startActivity(this, bundle);
                    finish();
                } else {
                    // Disabling the button first stops repeated taps from sending a second request
                    // while one is pending.
                    btn_device_connect.setEnabled(false);
                    getP().authPC(authUrl);
                }
                break;
            default:
        }
    }

    @Override
    protected void onDestroy() {
        // The presenter is stopped before the immersion bar is released and the activity is
        // destroyed.
        getP().stop();
        if (mImmersionBar != null) {
            mImmersionBar.destroy();
        }
        super.onDestroy();
    }
}
