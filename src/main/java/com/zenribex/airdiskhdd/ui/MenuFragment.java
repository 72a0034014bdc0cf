/*
 * Builds the side menu's view. It shows the connected disk's name, model and host, plus the first
 * storage's total and free size, and it opens settings or a camera-gated QR scan for PC login.
 * BaseValue.Host serves as the connection flag, and an empty host means the not-connected state.
 * Storage is read on an IO thread, written on the main thread, and read again whenever a
 * StorageEvent arrives on RxBus. Every subscription goes into one CompositeSubscription that
 * onDestroyView clears, and deviceName is nulled there so refreshConnectInfo and resetUI do
 * nothing while no view exists.
 */
package com.zenribex.airdiskhdd.ui;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.tbruyelle.rxpermissions.RxPermissions;
import com.zenribex.airdiskhdd.BaseValue;
import com.zenribex.airdiskhdd.event.StorageEvent;
import com.zenribex.airdiskhdd.setting.SettingsActivity;
import com.zenribex.airdiskhdd.tv.R;
import com.zenribex.airdiskhdd.utils.ConvertUtil;
import com.zenribex.dmsdk.DMSdk;
import com.zenribex.dmsdk.RxBus;
import com.zenribex.dmsdk.model.DMStorage;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * The side menu: the connected disk and its storage (refreshed each time the menu opens), the
 * settings and the PC-login scan.
 */
public class MenuFragment extends Fragment implements View.OnClickListener {

    private TextView deviceName;
    private TextView deviceInfo;
    private TextView storage;
    /**
     * Holds the bus subscription and every storage query, so clearing it in onDestroyView stops
     * any result from reaching views that no longer exist.
     */
    private final CompositeSubscription mSubscriptions = new CompositeSubscription();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_menu, container, false);
        deviceName = (TextView) view.findViewById(R.id.tv_menu_device_name);
        deviceInfo = (TextView) view.findViewById(R.id.tv_menu_device_info);
        storage = (TextView) view.findViewById(R.id.tv_menu_storage);
        view.findViewById(R.id.tv_menu_settings).setOnClickListener(this);
        view.findViewById(R.id.tv_menu_pc_login).setOnClickListener(this);
        // The bus may carry other event types, and only StorageEvent triggers a refresh; events
        // are moved to the main thread before refreshStorage checks Host and subscribes.
        mSubscriptions.add(RxBus.getDefault().toObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> {
                    if (event instanceof StorageEvent) {
                        refreshStorage();
                    }
                }));
        // The first state comes from Host alone: empty shows the not-connected text, anything else
        // shows the disk and starts a storage query.
        if (TextUtils.isEmpty(BaseValue.Host)) {
            resetUI();
        } else {
            refreshConnectInfo();
        }
        return view;
    }

    /** Shows the connected disk. */
    public void refreshConnectInfo() {
        // deviceName is null before onCreateView and after onDestroyView, so callers may invoke
        // this at any time without touching missing views.
        if (deviceName == null) {
            return;
        }
        deviceName.setText(BaseValue.DeviceName);
        deviceInfo.setText(BaseValue.model + "  " + BaseValue.Host);
        refreshStorage();
    }

    /** Back to "no disk". */
    public void resetUI() {
        if (deviceName == null) {
            return;
        }
        deviceName.setText(R.string.lt_menu_not_connected);
        deviceInfo.setText("");
        storage.setText("");
    }

    private void refreshStorage() {
        // Without a host no query is sent, and the storage line keeps whatever text it had.
        if (TextUtils.isEmpty(BaseValue.Host)) {
            return;
        }
        Subscription s = Observable.fromCallable(() -> DMSdk.getInstance().getStorageInfo())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(info -> {
                    // Host is checked again because the connection may have been reset while the
                    // query ran; an error code or an empty list leaves the old text, and errors
                    // are swallowed by the empty handler.
                    if (info.errorCode == 0 && !info.getStorages().isEmpty() && !TextUtils.isEmpty(BaseValue.Host)) {
                        DMStorage s0 = info.getStorages().get(0);
                        // Only the first storage is shown, and its total and free are multiplied
                        // by 1024 before formatting, so a total of 2048 is passed as 2097152.
                        storage.setText(getString(R.string.DM_Capacity_Sum_Size) + ConvertUtil.convertFileSize(s0.total * 1024, 1)
                                + "  " + getString(R.string.DM_Capacity_Free_Size) + ConvertUtil.convertFileSize(s0.free * 1024, 1));
                    }
                }, e -> { });
        mSubscriptions.add(s);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_menu_settings:
                startActivity(new Intent(getActivity(), SettingsActivity.class));
                break;
            case R.id.tv_menu_pc_login:
                // The camera permission is requested first; if it is refused, a long toast
                // explains why, and if it is granted the scan activity is told through the flag
                // extra to run in PC-login mode.
                new RxPermissions(getActivity()).request(Manifest.permission.CAMERA).subscribe(granted -> {
                    if (granted) {
                        Bundle bundle = new Bundle();
                        bundle.putInt(QRScanActivity.flag, QRScanActivity.QR_SCAN_PC_LOGIN);
                        QRScanActivity.startActivity(getActivity(), bundle);
                    } else {
                        Toast.makeText(getContext(), R.string.DM_No_Permission_On_Android_6, Toast.LENGTH_LONG).show();
                    }
                });
                break;
        }
    }

    @Override
    public void onDestroyView() {
        // clear() unsubscribes everything but leaves the composite usable, so a later onCreateView
        // can add new subscriptions to it.
        mSubscriptions.clear();
        // Nulling deviceName is what turns refreshConnectInfo and resetUI into no-ops until the
        // view is created again.
        deviceName = null;
        super.onDestroyView();
    }
}
