/*
 * Turns a scanned, typed or shared device code into device details and connects to that device
 * through QRScanConnectFragmnetP. parseIntentDataAndInit reads the code from the intent and sends
 * it to the presenter. The presenter's answers arrive in the public on… callbacks, and each one
 * switches among the loading, device and no-device panels. Pressing connect runs initTask, then
 * onConnetDevice, then connectDevice. If onConnectToDevice then succeeds, MainActivity opens.
 * connectStatu blocks repeated connect presses, and backClass chooses the title, the error text
 * and the retry button wording.
 */
package com.zenribex.airdiskhdd.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenribex.airdiskhdd.model.DMAllDevice;
import com.zenribex.airdiskhdd.model.QRScanDeviceInfo;
import com.zenribex.airdiskhdd.present.QRScanConnectFragmnetP;
import com.zenribex.airdiskhdd.tv.R;
import com.zenribex.airdiskhdd.view.CircleProgressDialog;

import me.yokeyword.fragmentation.SupportActivity;

public class QRScanConnectActivity extends SupportActivity<QRScanConnectFragmnetP> {

    @BindView(R.id.device_model)
    TextView device_model;

    @BindView(R.id.rtly_device_info)
    RelativeLayout rtly_device_info;


    @BindView(R.id.iv_device_icon)
    ImageView iv_device_icon;

    @BindView(R.id.nodevice)
    RelativeLayout nodevice;

    @BindView(R.id.loading)
    LinearLayout loading;

    @BindView(R.id.message)
    TextView message;


    @BindView(R.id.btn_rescan_device)
    Button btn_rescan_device;

    @BindView(R.id.devide_outLine)
    TextView devide_outLine;

    @BindView(R.id.btn_device_connect)
    Button btn_device_connect;

    @BindView(R.id.tv_titler)
    TextView tv_titler;

    @BindView(R.id.titlebar_title)
    TextView titlebar_title;

    @BindView(R.id.titlebar_left)
    ImageView titlebar_left;


    /**
     * normal is the only state in which btn_device_connect starts a connection; after a failure it
     * stays fail, and the retry path on btn_rescan_device is what starts another attempt.
     */
    public statu connectStatu = statu.normal;
    /**
     * Kept when the intent carries no "bundle" extra; otherwise parseArg overwrites it.
     */
    BackClass backClass = BackClass.QRScanFragment;
    /**
     * JSON code from the scan or manual screens, or for SHARED_DEVICE the value handed to
     * getTmpData; empty means the activity finishes at once.
     */
    private String bcCodeJson;
    /**
     * Assigned only when onRequestDeviceInfo receives an online device with a non-empty license,
     * and then read by showDevice, initTask and onConnetDevice.
     */
    private QRScanDeviceInfo deviceInfo;


    CircleProgressDialog mCircleDialog;

    /**
     * The bundle is nested under the "bundle" extra instead of being merged into the extras, and
     * parseArg reads it back from that key.
     */
    public static void startActivity(Context context, Bundle bundle) {
        Intent mIntent = new Intent(context, QRScanConnectActivity.class);
        mIntent.putExtra("bundle", bundle);
        context.startActivity(mIntent);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes parseArg read the new bundle, so a new code restarts the whole lookup on
        // this same instance.
        setIntent(intent);
        parseIntentDataAndInit();
    }

    @Override
    public void initData(Bundle savedInstanceState) {

        parseIntentDataAndInit();

    }

    /**
     * parseArg must run before initView because the title depends on backClass, and initView shows
     * the loading panel before any presenter request is made.
     */
    public void parseIntentDataAndInit() {
        parseArg();
        initView();


        if (TextUtils.isEmpty(bcCodeJson)) {
            finish();
            return;
        }

        if (backClass == BackClass.SHARED_DEVICE) {
            getP().getTmpData(bcCodeJson);
        } else {
            getP().parseBcCodeJson(bcCodeJson);
        }
    }

    /**
     * Presenter callback for the SHARED_DEVICE path: an empty code closes the screen with a short
     * toast, otherwise the device lookup continues as for scanned codes.
     */
    public void onGetTmpData(String bcCode) {
        if (!TextUtils.isEmpty(bcCode)) {
            getP().getDeviceInfoByBcCode(bcCode);
        } else {
            finish();
            Toast.makeText(this, "out of date", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Presenter callback after parsing the JSON; an empty result is treated as an illegal code
     * with network available, so the button offers rescan or re-entry.
     */
    public void onParseBcCodeJson(String bcCode) {


        if (TextUtils.isEmpty(bcCode)) {
            showNoDevice(true, getString(R.string.DM_Lanch_QR_Scan_Illegal));
        } else {

            getP().getDeviceInfoByBcCode(bcCode);
        }
    }

    /**
     * Checks run in order: null gives the unauthorized view, offline shows the device panel with
     * the offline label and connect disabled, an empty license gives unauthorized, and only the
     * remaining case is stored and shown as connectable.
     */
    public void onRequestDeviceInfo(QRScanDeviceInfo mDeviceInfo) {


        if (mDeviceInfo == null) {
            onUnauth();
        }else if(!mDeviceInfo.isOnLine){
            onOutOnLine();
        } else if (TextUtils.isEmpty(mDeviceInfo.license)) {
            onUnauth();
        } else {
            deviceInfo = mDeviceInfo;

            showDevice();
        }
    }

    public void onNoNetWork() {

        showNoDevice(false, getString(R.string.DM_Lanch_QR_Scan_No_Internet));
    }


    /**
     * showDevice must come first because it hides devide_outLine and enables connect; the two
     * following lines then override both.
     */
    public void onOutOnLine() {

        showDevice();
        devide_outLine.setVisibility(View.VISIBLE);
        btn_device_connect.setEnabled(false);
    }

    public void onBcCodeIllegal() {
        showNoDevice(true, getString(R.string.DM_Lanch_QR_Scan_Illegal));
    }

    /**
     * The message depends on how the code was obtained; SHARED_DEVICE reuses the no-internet text,
     * which also makes showNoDevice show the caption line.
     */
    public void onUnauth() {
        switch (backClass) {
            case QRScanFragment:
                showNoDevice(true, getString(R.string.DM_Lanch_QR_Scan_Device_Not_Authorized_Subtitle));
                break;
            case QRManulInputFragment:
                showNoDevice(true, getString(R.string.DM_Lanch_BC_Device_Not_Authorized_Subtitle));
                break;

            case SHARED_DEVICE:
                showNoDevice(true, getString(R.string.DM_Lanch_QR_Scan_No_Internet));
                break;
            default:
                break;
        }
    }

    /**
     * The stored int is an index into BackClass.values(); a missing "BackClass" key reads as 0,
     * giving QRScanFragment, and a value outside 0–2 throws.
     */
    private void parseArg() {
        Bundle bundle = getIntent().getBundleExtra("bundle");

        if (bundle != null) {
            int ordinal = bundle.getInt("BackClass");
            backClass = BackClass.values()[ordinal];
            bcCodeJson = bundle.getString("bcCode");

        }

    }


    private void initView() {
        showLoading();
        btn_device_connect.setText(getString(R.string.DM_Lanch_QR_Scan_Start_Connect));
        titlebar_left.setImageResource(R.drawable.dm_lib_wifi_back_btn_bg_selector);
        if (backClass == BackClass.QRManulInputFragment) {
            titlebar_title.setText(R.string.DM_Lanch_BC_Input_Portal_Title);
        } else if (backClass == BackClass.QRScanFragment) {
            titlebar_title.setText(R.string.DM_Lanch_QR_Scan_Title);
        } else {
            titlebar_title.setText(R.string.DM_Settings_Share_Airdisk_Be_Invitated_Bounced_Head);
        }

    }

    private void showLoading() {
        loading.setVisibility(View.VISIBLE);
        rtly_device_info.setVisibility(View.GONE);
        nodevice.setVisibility(View.GONE);
    }

    /**
     * The button label set here is compared again in onClick to pick the action. With haveNetWork
     * false it gets the settings text, which opens system settings; the other labels finish the
     * activity.
     */
    private void showNoDevice(Boolean haveNetWork, String hint) {

        // The caption line is shown only for the no-internet and the two not-authorized hints; the
        // illegal-code hint hides it.
        if (hint.equals(getString(R.string.DM_Lanch_QR_Scan_No_Internet))
                || hint.equals(getString(R.string.DM_Lanch_QR_Scan_Device_Not_Authorized_Subtitle))
                || hint.equals(getString(R.string.DM_Lanch_BC_Device_Not_Authorized_Subtitle))) {
            tv_titler.setVisibility(View.VISIBLE);
            if (hint.equals(getString(R.string.DM_Lanch_QR_Scan_No_Internet))) {
                tv_titler.setText(getString(R.string.DM_Lanch_QR_Scan_Device_Not_Authorized_Caption));
            } else {
                tv_titler.setText(getString(R.string.DM_Lanch_QR_Scan_Device_Not_Authorized_Caption));
            }

        } else {
            tv_titler.setVisibility(View.GONE);
        }
        loading.setVisibility(View.GONE);
        rtly_device_info.setVisibility(View.GONE);
        nodevice.setVisibility(View.VISIBLE);
        message.setText(hint);

        if (haveNetWork) {
            switch (backClass) {
                case QRScanFragment:
                    btn_rescan_device.setText(getString(R.string.DM_Lanch_QR_Scan_Rescan));
                    break;
                case QRManulInputFragment:
                    btn_rescan_device.setText(getString(R.string.DM_Lanch_BC_Input_Reenter));
                    break;
                case SHARED_DEVICE:
                    btn_rescan_device.setText(getString(R.string.DM_Control_Know));
                    break;
                default:
                    break;
            }

        } else {

            btn_rescan_device.setText(getString(R.string.DM_Access_Vault_Notset_Open_Toset));

        }


    }


    /**
     * Sets the retry label that onClick matches in order to reconnect to the same deviceInfo.
     */
    private void showConnectFailView(String hint) {
        tv_titler.setVisibility(View.GONE);
        loading.setVisibility(View.GONE);
        rtly_device_info.setVisibility(View.GONE);
        nodevice.setVisibility(View.VISIBLE);
        message.setText(hint);
        btn_rescan_device.setText(getString(R.string.DM_Device_Connecting_Retry));
    }

    /**
     * Switches to the device panel and, unless the model is null, fills the icon and label and
     * enables connect; a null model returns before setEnabled(true), so the button keeps its
     * previous state.
     */
    private void showDevice() {

        loading.setVisibility(View.GONE);
        rtly_device_info.setVisibility(View.VISIBLE);
        nodevice.setVisibility(View.GONE);
        devide_outLine.setVisibility(View.GONE);

        if (deviceInfo != null) {
            String deviceModelCheck = deviceInfo.getModel();
            if (deviceModelCheck == null) {
                return;
            }

            // The comparison ignores case, so "t2" matches T2; any model other than T2 or Q1 gets
            // the q3c icon.
            if (deviceModelCheck.toUpperCase().equals("T2")) {
                iv_device_icon.setImageResource(R.drawable.qr_scan_t2_connect);
            } else if (deviceModelCheck.toUpperCase().equals("Q1")) {
                iv_device_icon.setImageResource(R.drawable.qr_scan_q1_connect);
            } else {
                iv_device_icon.setImageResource(R.drawable.qr_scan_q3c_connect);
            }
            // For example, model "Q1" with name "Home" shows "Q1 (Home)".
            device_model.setText(deviceModelCheck + " (" + deviceInfo.getName() + ")");

        }

        btn_device_connect.setEnabled(true);
    }


    @Override
    public int getLayoutId() {
        return R.layout.fragment_qr_connect;
    }

    @Override
    public QRScanConnectFragmnetP newP() {
        return new QRScanConnectFragmnetP();
    }


    @OnClick({R.id.btn_device_connect, R.id.btn_rescan_device, R.id.layout_back})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_device_connect:

                // Presses while a connection is running are ignored so initTask is not started
                // twice.
                if (connectStatu == statu.conncting) {

                    break;
                }


                // fail and complete also block this button; after a failure, only the retry label
                // on btn_rescan_device reconnects.
                if (connectStatu != statu.normal) {
                    break;
                }

                showCircleDialog();
                getP().initTask(deviceInfo);
                btn_device_connect.setText(getString(R.string.DM_Lanch_QR_Scan_Start_Connecting));
                connectStatu = statu.conncting;

                break;
            case R.id.btn_rescan_device:
                // The action is chosen by the label text that showConnectFailView or showNoDevice
                // set: retry reconnects, the settings label opens system settings, and any other
                // label closes the screen.
                if (btn_rescan_device.getText().equals(getString(R.string.DM_Device_Connecting_Retry))) {
                    showDevice();
                    showCircleDialog();
                    getP().initTask(deviceInfo);
                    btn_device_connect.setText(getString(R.string.DM_Lanch_QR_Scan_Start_Connecting));
                    connectStatu = statu.conncting;
                } else if (btn_rescan_device.getText().equals(getString(R.string.DM_Access_Vault_Notset_Open_Toset))) {
                    Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
                    // NEW_TASK opens the system settings screen in its own task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    finish();
                }
                break;
            case R.id.layout_back:
                finish();
                break;
            default:
                break;
        }
    }


    enum statu {
        normal(0),
        conncting(1),

        complete(2),
        fail(3);
        public int id;

        statu(int id) {
            this.id = id;
        }

    }


    /**
     * Presenter callback after initTask: code 0 builds a DMAllDevice from deviceInfo and passes it
     * to connectDevice, whose result comes to onConnectToDevice; any other code ends the attempt
     * in the fail state.
     */
    public void onConnetDevice(int errorCode) {
        if (errorCode == 0) {
            DMAllDevice dmAllDevice = new DMAllDevice("127.0.0.1",
                    deviceInfo.getMac(),
                    deviceInfo.getName(),
                    1,
                    0,
                    deviceInfo.model);

            getP().connectDevice(dmAllDevice);


        } else {
            closeCircleDialog();
            connectStatu = statu.fail;
            btn_device_connect.setText(getString(R.string.DM_Lanch_QR_Scan_Start_Connect));
            showConnectFailView(getString(R.string.DM_Device_Connecting_Not_Found));
        }
    }

    /**
     * On success MainActivity is opened with qrScanComplete set and this screen finishes, leaving
     * the dialog to onDestroy; any other code restores the connect label and shows the retry view.
     */
    public void onConnectToDevice(int errorCode) {
        if (errorCode == 0) {

            //跳转到index页面
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("qrScanComplete", true);
            startActivity(intent);
            finish();

        } else {
            closeCircleDialog();
            connectStatu = statu.fail;
            btn_device_connect.setText(getString(R.string.DM_Lanch_QR_Scan_Start_Connect));
            showConnectFailView(getString(R.string.DM_Device_Connecting_Not_Found));
        }
    }


    /**
     * One dialog is created lazily and reused until closeCircleDialog clears it; setUnCancelable
     * keeps it on screen until a result callback or destroy dismisses it.
     */
    private void showCircleDialog() {
        if (mCircleDialog == null) {
            mCircleDialog = new CircleProgressDialog(this, R.style.Progress_Dialog);
            mCircleDialog.setUnCancelable();
        }


        mCircleDialog.show();
    }

    /**
     * Only a dialog that is showing is dismissed and released, so the next showCircleDialog builds
     * a new one.
     */
    private void closeCircleDialog() {
        if (mCircleDialog != null && mCircleDialog.isShowing()) {
            mCircleDialog.dismiss();
            mCircleDialog = null;
        }
    }


    @Override
    public void onDestroy() {
        // The presenter is stopped before the dialog is closed and before the base class tears
        // down.
        getP().stop();
        closeCircleDialog();
        super.onDestroy();


    }


    /**
     * Constants travel through bundles by ordinal (QRScanFragment 0, QRManulInputFragment 1,
     * SHARED_DEVICE 2), so reordering them changes what parseArg reads from existing senders.
     */
    public enum BackClass {
        QRScanFragment,
        QRManulInputFragment,
        SHARED_DEVICE;
    }
}
