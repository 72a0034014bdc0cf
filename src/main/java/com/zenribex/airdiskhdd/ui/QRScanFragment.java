/*
 * Runs the camera scanner in one of two modes, picked by the "flag" argument: connecting a device
 * (the default) or logging in a PC client. A code from the camera, or a result passed to
 * onRequeBcCode, goes to startToConnect. That method opens QRScanConnectActivity or
 * QRScanPcLoginActivity with the code under "bcCode". The camera starts when the fragment becomes
 * visible and stops when it turns invisible or stops. In connect mode, an interval subscription
 * blinks the help link until onDestroyView.
 */
package com.zenribex.airdiskhdd.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import cn.bingoogolapple.qrcode.core.QRCodeView;

import com.zenribex.airdiskhdd.present.QRScanFragmentP;
import com.zenribex.airdiskhdd.tv.R;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.util.concurrent.TimeUnit;

import me.yokeyword.fragmentation.SupportFragment;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 扫描二维码界面
 *
 */
public class QRScanFragment extends SupportFragment<QRScanFragmentP> implements QRCodeView.Delegate {

    @BindView(R.id.zxingview)
    public cn.bingoogolapple.qrcode.core.QRCodeView mQRCodeView;
    @BindView(R.id.titlebar_title)
    TextView titlebar_title;
    @BindView(R.id.titlebar_left)
    ImageView titlebar_left;
    @BindView(R.id.text_selectall)
    TextView text_selectall;
    @BindView(R.id.tv_manual_input_bc)
    TextView tv_manual_input_bc;
    @BindView(R.id.tv_where_my_bccode)
    TextView tv_where_my_bccode;
    @BindView(R.id.llyt_manual_imput_bc)
    LinearLayout llyt_manual_imput_bc;
    @BindView(R.id.layout_back)
    FrameLayout layout_back;

    /**
     * Starts in connect-device mode; initData may overwrite it from the arguments, and both
     * initView and startToConnect branch on it.
     */
    private int type = QRScanActivity.QR_SCAN_CONNECT_DEVICE;

    private RxPermissions rxPermissions;

    public static QRScanFragment newInstance(Bundle bundle) {
        QRScanFragment qrScanFragment = new QRScanFragment();
        qrScanFragment.setArguments(bundle);
        return qrScanFragment;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // The delegate is what routes decoded codes into onScanQRCodeSuccess, so it must be set
        // before the camera starts in onSupportVisible.
        mQRCodeView.setDelegate(this);
        rxPermissions = new RxPermissions(getActivity());
        Bundle curBundle = getArguments();
        if (curBundle != null) {
            // Missing arguments and a missing "flag" key both leave the mode as connect-device.
            type = curBundle.getInt("flag", QRScanActivity.QR_SCAN_CONNECT_DEVICE);
        }
        initView();
    }

    private void initView() {
        titlebar_left.setImageResource(R.drawable.dm_lib_wifi_back_btn_bg_selector);
        // Connect mode shows the album link, underlines the manual-input link and starts the
        // blinking help link. Login mode hides all three and switches the scan box to QR-only with
        // its own tip.
        if (type == QRScanActivity.QR_SCAN_CONNECT_DEVICE) {
            text_selectall.setVisibility(View.VISIBLE);
            text_selectall.setText(getString(R.string.DM_Lanch_QR_Scan_Ablum));
            tv_manual_input_bc.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);  //下划线
            tv_manual_input_bc.getPaint().setAntiAlias(true);//抗锯齿
            titlebar_title.setText(R.string.DM_Lanch_QR_Scan_Title);
            blingWhereMyBcCode();
        } else {
            titlebar_title.setText(R.string.DM_Operate_Options_Scan_QR_Code);
            tv_where_my_bccode.setVisibility(View.GONE);
            llyt_manual_imput_bc.setVisibility(View.GONE);
            text_selectall.setVisibility(View.GONE);
            mQRCodeView.getScanBoxView().setQRCodeTipText(getString(R.string.DM_Operate_Options_Scan_QR_Tip));
            mQRCodeView.getScanBoxView().setIsBarcode(false);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_qr_scan;
    }

    @Override
    public QRScanFragmentP newP() {
        return new QRScanFragmentP();
    }

    @Override
    public void onSupportVisible() {
        mQRCodeView.startCamera();
        // Recognition starts after a 500 ms delay, so frames from the first half second after the
        // camera opens are not decoded.
        mQRCodeView.startSpotDelay(500);
        mQRCodeView.showScanRect();
    }

    @Override
    public void onSupportInvisible() {
        mQRCodeView.stopCamera();
    }

    /**
     * 0x7b is 123; the album picker is started on the activity, so the activity's onActivityResult
     * receives this code, not the fragment's.
     */
    public static final int IMAGE_REQUEST_CODE = 0x7b;


    public void requeBcCode(Uri mUri) {
        getP().reqestBcCode(mUri);
    }

    public void onRequeBcCode(QRScanFragmentP.BcCodeResult bcCodeResult) {
        // A null result and a result with ret false both end in the same illegal-code toast.
        if (bcCodeResult != null && bcCodeResult.ret) {
            startToConnect(bcCodeResult.bcCode);
        } else {
            Toast.makeText(getActivity(), getString(R.string.DM_Lanch_BC_Input_Illegal), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDestroy() {
        // 销毁二维码扫描控件
        mQRCodeView.onDestroy();
        super.onDestroy();
    }

    private void vibrate() {
        Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        // A 200 ms vibration gives feedback that a code was read; on the platform this needs the
        // VIBRATE permission.
        vibrator.vibrate(200);
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        vibrate();
        startToConnect(result);
    }

    private void startToConnect(String result) {
        Bundle bundle = new Bundle();
        bundle.putString("bcCode", result);
        // In connect mode the BackClass ordinal tells QRScanConnectActivity where it was opened
        // from, and the scanner stays on the back stack. In login mode the host activity is
        // finished, so going back does not return to the scanner.
        if (type == QRScanActivity.QR_SCAN_CONNECT_DEVICE) {
            bundle.putInt("BackClass", QRScanConnectActivity.BackClass.QRScanFragment.ordinal());
            QRScanConnectActivity.startActivity(getActivity(), bundle);
        } else {
            QRScanPcLoginActivity.startActivity(getActivity(), bundle);
            getActivity().finish();
        }
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
    }


    @OnClick({R.id.text_selectall, R.id.tv_manual_input_bc, R.id.tv_where_my_bccode, R.id.layout_back})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_selectall:
                // RxPermissions emits a single true only if both storage permissions are granted;
                // a denial of either one leads to the toast.
                rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                        .subscribe(new Action1<Boolean>() {
                            @Override
                            public void call(Boolean granted) {
                                if (granted) {
                                    Intent intent = new Intent(Intent.ACTION_PICK,
                                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                    getActivity().startActivityForResult(intent, IMAGE_REQUEST_CODE);
                                } else {
                                    Toast.makeText(getContext(), R.string.DM_No_Permission_On_Android_6, Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                break;
            case R.id.tv_manual_input_bc:
                // start pushes the fragment onto this fragment's stack, and the scanner stays
                // below it.
                start(QRManulInputFragment.newInstance(null));
                break;
            case R.id.tv_where_my_bccode:
                start(QRBcCodePositionShow.newInstance(null));
                break;
            case R.id.layout_back:
                getActivity().finish();
                break;
        }
    }

    /**
     * Kept so that a second call to blingWhereMyBcCode, and onDestroyView, can cancel the running
     * blink.
     */
    Subscription intervalS;

    private void blingWhereMyBcCode() {
        if (intervalS != null) {
            intervalS.unsubscribe();
        }
        // After a 500 ms first delay the ticks run 0, 1, 2… every 500 ms on the main thread. Even
        // ticks select the link and odd ticks deselect it, so tick 0 selects it and tick 1 clears
        // it, a change every half second.
        intervalS = Observable.interval(500, 500, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long tick) {
                        tv_where_my_bccode.setSelected(tick % 2 == 0);
                    }
                });
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the camera on onStop as well, so it is released even when onSupportInvisible did
        // not fire.
        mQRCodeView.stopCamera();
    }


    @Override
    public void onDestroyView() {
        // The blink is cancelled here, before the views are torn down.
        if (intervalS != null) {
            intervalS.unsubscribe();
        }
        // The presenter is stopped before the superclass tears down the view.
        getP().stop();
        super.onDestroyView();
    }

}
