/*
 * Runs the screen that discovers storage devices and connects to one. It shows a scanning state,
 * filters each batch of found local (type 0) and remote (type 1) devices against the list, and
 * adds the rest to the adapter. It then waits for a tap, or connects on its own when every listed
 * entry shares one MAC. Work goes through the presenter from getP(), and its results come back
 * through onAddLocalDevice, onAddRemoteDevice, onScanFailOrNoDevice and onConnectToDevice. Three
 * atomic flags track a running scan, a connect in progress and an auto-connect that waits for an
 * online-status answer.
 */
package com.zenribex.airdiskhdd.ui;

import android.Manifest;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenribex.airdiskhdd.BaseValue;
import com.zenribex.airdiskhdd.adapter.DeviceListAdapter;
import com.zenribex.airdiskhdd.model.DMAllDevice;
import com.zenribex.airdiskhdd.present.ConnectFragmentP;
import com.zenribex.airdiskhdd.tv.R;
import com.zenribex.airdiskhdd.utils.NpaLinearLayoutManager;
import com.zenribex.airdiskhdd.view.CircleProgressDialog;
import com.zenribex.airdiskhdd.view.ProgressDialog;
import com.zenribex.airdiskhdd.view.UDiskPasswordInputDialog;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

import me.yokeyword.fragmentation.SupportFragment;
import me.yokeyword.fragmentation.base.RecyclerItemCallback;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class ConnectFragment extends SupportFragment<ConnectFragmentP> implements View.OnClickListener {

    public static final int showCheckingView = 0;
    public static final int showNoDevice = 1;
    /**
     * Stays -1 until a show method runs; initData treats -1 like showCheckingView. It is stored
     * even when the fragment is not added, so initData can bring back the matching view later.
     */
    public int showType = -1;
    @BindView(R.id.titlebar_title)
    TextView titlebar_title;
    @BindView(R.id.tv_select_device)
    TextView tv_select_device;
    @BindView(R.id.btn_cancle)
    public Button btn_cancle;
    @BindView(R.id.iv_troubleshooting)
    public ImageView iv_troubleshooting;
    @BindView(R.id.btn_qr_scan_enter)
    Button btn_qr_scan_enter;
    @BindView(R.id.pb_scaning)
    ProgressBar pb_scaning;
    @BindView(R.id.lv_content)
    public RecyclerView recyclerView;
    @BindView(R.id.nodevice)
    public LinearLayout layout_noDevice;
    @BindView(R.id.img_guide)
    public ImageView img_guide;
    @BindView(R.id.titlebar_left)
    public ImageView backButton;
    @BindView(R.id.layout_back)
    FrameLayout layout_back;
    DeviceListAdapter mAdapter;
    public MainActivity activity;
    UDiskPasswordInputDialog mUDiskPasswordInputDialog;
    CircleProgressDialog mCircleDialog;
    ProgressDialog mProgressDialog;
    private RxPermissions rxPermissions;
    private View parent;


    public static ConnectFragment newInstance() {
        Bundle args = new Bundle();
        ConnectFragment fragment = new ConnectFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Holds the reboot countdown so that CreateProgressWindow can drop an older countdown from
     * mSubscriptions before it starts a new one.
     */
    Subscription intervalS;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // activity is set only when the host is a MainActivity; the click, scan and connect
        // handlers below call methods on it.
        if (MainActivity.class.isInstance(getActivity())) {
            activity = (MainActivity) getActivity();
        }
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        parent = rootView;
        rxPermissions = new RxPermissions(getActivity());
        // initView has to run before the show calls, because showCheckingView uses mAdapter, which
        // initView creates.
        initView();
        getP().init();
        if (showType == showCheckingView || showType == -1) {
            showCheckingView();
        } else {
            showNoDeviceView();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    private void initView() {
        btn_cancle.setOnClickListener(this);
        backButton.setVisibility(View.VISIBLE);
        backButton.setImageResource(R.drawable.sliding_menu_button_selector);
        titlebar_title.setText(R.string.DM_MDNS_Scan_Ing);
        tv_select_device.setText(R.string.DM_MDNS_Scan_Ing);
        LinearLayoutManager llm = new NpaLinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(llm);
        mAdapter = new DeviceListAdapter(getActivity());
        recyclerView.setAdapter(mAdapter);
        mAdapter.setRecItemClick(new RecyclerItemCallback<DMAllDevice, DeviceListAdapter.ViewHolder>() {
            @Override
            public void onItemClick(int position, DMAllDevice model, int tag, DeviceListAdapter.ViewHolder holder) {
                // A tap on the device already held in BaseValue (Host starts with this IP and the
                // MAC matches) does nothing.
                if (BaseValue.Host.startsWith(model.ip) && model.mac.equals(BaseValue.mac)) {
                    // 连接当前USB
                } else {
                    if (model.onLine == DMAllDevice.OnLineStatu.OUTLINE) {
                        Toast.makeText(getActivity(), getString(R.string.DM_MDNS_Device_Status_Offline_Tip), Toast.LENGTH_SHORT).show();
                    } else {
                        // statu is cleared on every row before the tapped row is set to 1, so at
                        // most one row shows as connecting. Rows stay disabled until
                        // onConnectToDevice turns them back on.
                        for (DMAllDevice d : mAdapter.data) {
                            d.statu = 0;
                        }
                        // A type 0 entry is connected through connectDevice; any other type goes
                        // through connectRemoteDevice.
                        if (model.type == 0) {
                            getP().connectDevice(model);
                        } else {
                            getP().connectRemoteDevice(model);
                        }
                        model.statu = 1;
                        mAdapter.setAllItemsEnabled(false);
                        tv_select_device.setText(getString(R.string.DM_MDNS_Connecting));
                    }
                }
            }
        });

        mAdapter.setOnSwipeListener(new DeviceListAdapter.onSwipeListener() {
            @Override
            public void onDel(int pos, DMAllDevice model) {
                // The bounds check skips a swipe whose position no longer exists in the data. The
                // row leaves the adapter first, and then the presenter removes it from storage.
                if (pos >= 0 && pos < mAdapter.data.size()) {
                    mAdapter.removeElement(pos);
                    getP().removeDeviceFromDB(model);
                }
            }

            @Override
            public void onRestart(int pos, DMAllDevice model) {
                // The confirm button passes the typed password to reStartDevice; cancel has no
                // listener and only closes the dialog.
                showUDiskPasswordInputDialog(new UDiskPasswordInputDialog.PasswordInputDialogListener() {
                    @Override
                    public void onclick(String pw) {
                        getP().reStartDevice(model, pw);
                    }
                });
            }

            @Override
            public void onGetOnline(int pos, DMAllDevice model) {
                // The flag is set only by scanComplete while it waits for a status answer.
                // compareAndSet lets just the first status callback after that act, and it clears
                // the flag whether or not the device is online.
                if (isOnlyOneDeviceAndWaitGetOnLineCallBack.compareAndSet(true, false)) {
                    if (model.onLine == DMAllDevice.OnLineStatu.ONLINE) {
                        // 连接在线设备
                        getP().connectRemoteDevice(model);
                        model.statu = 1;
                        mAdapter.setAllItemsEnabled(false);
                        tv_select_device.setText(getString(R.string.DM_MDNS_Connecting));
                    } else {
                        // 此设备不在线
                        Toast.makeText(getActivity(), getString(R.string.DM_MDNS_Device_Status_Offline_Tip), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Makes the filter steps of onAddRemoteDevice and onAddLocalDevice run one at a time, since
     * both run on the computation scheduler and can overlap.
     */
    ReentrantLock lock = new ReentrantLock();
    /**
     * Holds the filter subscriptions and the reboot countdown. Clearing it unsubscribes them, so
     * pending results no longer reach the adapter or the views.
     */
    public CompositeSubscription mSubscriptions = new CompositeSubscription();

    /**
     * Drops each incoming device whose MAC matches a listed type 1 entry, then appends the rest on
     * the main thread. The incoming list is changed in place through Iterator.remove, so the
     * caller must pass a list that can be modified.
     */
    public void onAddRemoteDevice(List<DMAllDevice> devices, boolean isComplete) {
        // The filter reads a copy taken here on the main thread, which alone changes the list.
        List<DMAllDevice> listed = new ArrayList<>(mAdapter.data);
        Subscription subscription = Observable.fromCallable(new Callable<List<DMAllDevice>>() {
            @Override
            public List<DMAllDevice> call() throws Exception {
                lock.lock();
                try {
                    Iterator<DMAllDevice> it = devices.iterator();
                    while (it.hasNext()) {
                        DMAllDevice addDevice = it.next();
                        // Example: listed holds a type 1 entry with MAC A, and devices is [A, B],
                        // so B alone is added. A type 0 entry with MAC B would not remove B.
                        for (DMAllDevice curDevice : listed) {
                            if (curDevice.type == 1 && curDevice.mac.equals(addDevice.mac)) {
                                it.remove();
                                break;
                            }
                        }
                    }
                } finally {
                    lock.unlock();
                }
                return devices;
            }
        }).subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<DMAllDevice>>() {
                    @Override
                    public void call(List<DMAllDevice> ret) {
                        if (ret.size() > 0) {
                            // Remote devices are appended at the end, after the local ones, which
                            // onAddLocalDevice puts at the front.
                            mAdapter.addData(ret);
                        }

                        // isComplete marks the last batch. scanComplete runs after this batch is
                        // added, so its auto-connect check sees these devices.
                        if (isComplete) {
                            scanComplete();
                        }
                    }
                });
        mSubscriptions.add(subscription);
    }

    /**
     * manualCheckDevice sets ScanDevice and showShareDeviceAndInitService sets ShareDevice. Here
     * it only decides whether onAddLocalDevice accepts batches.
     */
    enum ConnectType {
        ShareDevice,
        ScanDevice
    }


    public void onAddLocalDevice(List<DMAllDevice> devices, boolean isComplete) {
        // The early return also means a final local batch in ShareDevice mode never calls
        // scanComplete.
        if (connectType == ConnectType.ShareDevice) {
            // 如果是连接分享设备时, 不关心USB设备
            return;
        }
        List<DMAllDevice> listed = new ArrayList<>(mAdapter.data);
        Subscription subscription = Observable.fromCallable(new Callable<List<DMAllDevice>>() {
            @Override
            public List<DMAllDevice> call() throws Exception {
                lock.lock();
                try {
                    Iterator<DMAllDevice> it = devices.iterator();
                    while (it.hasNext()) {
                        DMAllDevice addDevice = it.next();
                        for (DMAllDevice curDevice : listed) {
                            if (curDevice.type == 0 && (curDevice.mac.equals(addDevice.mac) || curDevice.ip.equals(addDevice.ip))) {
                                it.remove();
                                break;
                            }
                        }
                    }
                } finally {
                    lock.unlock();
                }
                return devices;
            }
        }).subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<DMAllDevice>>() {
                    @Override
                    public void call(List<DMAllDevice> ret) {
                        if (ret.size() > 0) {
                            // Local devices go in at position 0, so scanComplete, which reads
                            // data.get(0), picks a local device first.
                            mAdapter.addData(0, ret);
                        }

                        if (isComplete) {
                            scanComplete();
                        }
                    }
                });
        mSubscriptions.add(subscription);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_connect;
    }

    @Override
    public ConnectFragmentP newP() {
        return new ConnectFragmentP();
    }

    public void showNoDeviceView() {
        // The type is recorded before the isAdded check, so initData can show this state later.
        // Clearing isScaning lets the next manualCheckDevice start a scan.
        showType = showNoDevice;
        if (isAdded()) {
            setIsScaning(false);
            layout_noDevice.setVisibility(View.VISIBLE);
        }
    }

    public void showCheckingView() {
        showType = showCheckingView;
        if (isAdded()) {
            pb_scaning.setVisibility(View.VISIBLE);
            // The list is emptied and its rows turned back on. The button text is set back to
            // Cancel, which onClick reads as the cancel-connection branch.
            mAdapter.clearData();
            mAdapter.setAllItemsEnabled(true);
            tv_select_device.setText(getString(R.string.DM_MDNS_Scaning));
            btn_cancle.setText(getString(R.string.DM_Control_Cancel));
            layout_noDevice.setVisibility(View.GONE);
        }
    }

    @OnClick({R.id.btn_rescan_device, R.id.btn_cancle,
            R.id.iv_troubleshooting, R.id.layout_back, R.id.btn_scan_qr, R.id.btn_qr_scan_enter})
    @Override
    public void onClick(View v) {
        // btn_cancle acts on its current label. scanComplete sets the rescan label,
        // onConnectToDevice sets Confirm after a success, and any other text means cancel.
        switch (v.getId()) {

            case R.id.btn_cancle:
                if (btn_cancle.getText().equals(getString(R.string.DM_MDNS_rescan_Button))) {
                    // 点击重新搜索
                    activity.showCheckingView(false, true);
                } else if (btn_cancle.getText().equals(getString(R.string.DM_Bottom_Bar_Button_Confirm))) {
                    // 点击确定按钮
                    setIsScaning(false);
                    // The presenter's current callback is stopped before the activity takes over
                    // with code 0.
                    getP().stopCurCallback();
                    activity.onConnectToDevice(0);
                } else {
                    // 点击取消连接
                    closeDeviceConnect();
                    activity.showNoDeviceView();
                }
                break;
            // Qr-scan
            case R.id.btn_qr_scan_enter:
            case R.id.btn_scan_qr:
                // Camera permission is asked on each tap. If granted, the QR scanner opens with
                // flag 0; if denied, a long toast is shown.
                rxPermissions
                        .request(Manifest.permission.CAMERA)
                        .subscribe(new Action1<Boolean>() {
                            @Override
                            public void call(Boolean aBoolean) {
                                if (aBoolean) {
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("flag", 0);
                                    QRScanActivity.startActivity(getActivity(), bundle);
                                } else {
                                    Toast.makeText(getContext(), R.string.DM_No_Permission_On_Android_6, Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                break;
            case R.id.btn_rescan_device:
                activity.showCheckingView(false, true);
                break;

            case R.id.iv_troubleshooting:
                start(TroubleShootingFragment.newInstance());
                break;
            case R.id.layout_back:
                activity.toggle();
                break;
            default:
                break;
        }
    }

    public void closeDeviceConnect() {
        // Both flags are cleared before the presenter closes the connection, so a later
        // manualCheckDevice can start again.
        isScaning.set(false);
        setIsConnecting(false);
        getP().closeDeviceConnect();
    }

    public ConnectType connectType = ConnectType.ScanDevice;

    /**
     * Read only in scanComplete. The one-argument manualCheckDevice passes true, and
     * showShareDeviceAndInitService sets it to true.
     */
    boolean isAutoConnect = true;

    public void manualCheckDevice(boolean isConnected) {
        manualCheckDevice(isConnected, true);
    }

    public void manualCheckDevice(boolean isConnected, boolean isAutoConnect) {
        // compareAndSet makes the call do nothing while a scan runs. The flag is cleared by
        // scanComplete, showNoDeviceView, closeDeviceConnect, deviceConncted and the Confirm
        // button.
        if (isScaning.compareAndSet(false, true)) {
            this.isAutoConnect = isAutoConnect;
            // Clears any pending online-status wait, so a late status answer from an earlier scan
            // cannot start a connect.
            isOnlyOneDeviceAndWaitGetOnLineCallBack.set(false);
            connectType = ConnectType.ScanDevice;
            getP().stopCurCallback();
            showCheckingView();
            getP().manualCheckDevice(isConnected);
        }
    }

    public void showShareDeviceAndInitService(String mac) {
        // Unlike manualCheckDevice, this has no isScaning check, so it always restarts the
        // checking view and the presenter task.
        connectType = ConnectType.ShareDevice;
        isOnlyOneDeviceAndWaitGetOnLineCallBack.set(false);
        isAutoConnect = true;
        getP().stopCurCallback();
        showCheckingView();
        BaseValue.cleanDeviceInfo();
        getP().initTask(mac);
    }

    public void onConnectToDevice(int errorCode, DMAllDevice device) {
        // Rows are turned back on and the connecting flag cleared on success and failure alike;
        // only ERROR_CONNECTED counts as success.
        mAdapter.setAllItemsEnabled(true);
        setIsConnecting(false);
        if (errorCode == ConnectFragmentP.ERROR_CONNECTED) {
            // The Confirm label is set before deviceConncted, so a later scanComplete keeps it
            // instead of showing the rescan label.
            btn_cancle.setText(getString(R.string.DM_Bottom_Bar_Button_Confirm));
            deviceConncted(device);
        } else {
            deviceDisConncted();
            debugLog(errorCode);
        }
    }

    private void debugLog(int errorCode) {
    }

    public void setIsConnecting(boolean isConnect) {
        isConnecting.set(isConnect);
    }

    public void setIsScaning(boolean isScan) {
        isScaning.set(isScan);
    }

    public void onScanFailOrNoDevice(int errorCode) {
        // The activity gets the error code only when nothing is listed; otherwise the found
        // devices are still offered. scanComplete runs in both cases.
        if (mAdapter.data.size() <= 0) {
            activity.onConnectToDevice(errorCode);
        }
        scanComplete();
        debugLog(errorCode);
    }

    public void scanComplete() {
        setIsScaning(false);
        pb_scaning.setVisibility(View.GONE);
        // Only the scanning text is replaced, so a connecting or connected text set in the
        // meantime stays.
        if (tv_select_device.getText().equals(getString(R.string.DM_MDNS_Scaning))) {
            tv_select_device.setText(getString(R.string.DM_MDNS_Scan_Done));
        }
        if (!btn_cancle.getText().equals(getString(R.string.DM_Bottom_Bar_Button_Confirm))) {
            btn_cancle.setText(getString(R.string.DM_MDNS_rescan_Button));
        }
        // Auto-connect and the hand-off to the activity are skipped while isConnecting is set.
        if (!isConnecting.get()) {
            // 当前不在连接状态
            boolean isOnlyOneDevie = isOnlyOnDevice();
            // When Host is not empty and one device is listed, the activity gets success code 0
            // without a new connect.
            if (!TextUtils.isEmpty(BaseValue.Host)) {
                // 当前有设备在连接中
                if (isOnlyOneDevie) {
                    // 只有一个设备
                    getP().stopCurCallback();
                    activity.onConnectToDevice(0);
                } else {
                    // 有多个设备
                }
            } else {
                // 当前无设备连接中
                if (mAdapter.data != null && mAdapter.data.size() > 0) {
                    // The first entry is used, and local devices are put at the front.
                    DMAllDevice model = mAdapter.data.get(0);
                    if (isOnlyOneDevie && isAutoConnect) {
                        if (model.type == 0) {
                            // usb 连接
                            getP().connectDevice(model);
                        } else {
                            // T2 / Q1 型号直接连接
                            if ((model.model.equalsIgnoreCase("T2") || model.model.equalsIgnoreCase("Q1"))) {
                                getP().connectRemoteDevice(model);
                            } else {
                                // 在线可以直接连接
                                if (model.onLine == DMAllDevice.OnLineStatu.ONLINE) {
                                    getP().connectRemoteDevice(model);
                                } else if (model.onLine == DMAllDevice.OnLineStatu.OUTLINE) {
                                    // 设备处于离线状态
                                    Toast.makeText(getActivity(), getString(R.string.DM_MDNS_Device_Status_Offline_Tip), Toast.LENGTH_SHORT).show();
                                    // Returning here skips marking the row as connecting and
                                    // turning rows off, since no connect was started.
                                    return;
                                } else {
                                    // 等待查询状态回调 在回调中进行连接
                                    isOnlyOneDeviceAndWaitGetOnLineCallBack.set(true);
                                    return;
                                }
                            }
                        }
                        // Reached only when a connect was started; the row is marked 1 and rows
                        // are turned off until onConnectToDevice.
                        model.statu = 1;
                        mAdapter.setAllItemsEnabled(false);
                        tv_select_device.setText(getString(R.string.DM_MDNS_Connecting));
                    }
                }
            }
        }
    }

    // 当前只有一个设备
    public boolean isOnlyOnDevice() {
        // Returns true only for a non-empty list whose entries all share the first entry's MAC,
        // ignoring case. So [A local, a remote] gives true, [A, B] gives false and an empty list
        // gives false.
        boolean isOnlyOneDevice = true;
        if (mAdapter.data != null && mAdapter.data.size() > 0) {
            DMAllDevice model = mAdapter.data.get(0);
            for (DMAllDevice d : mAdapter.data) {
                if (!d.mac.equalsIgnoreCase(model.mac)) {
                    isOnlyOneDevice = false;
                    break;
                }
            }
        } else {
            return false;
        }
        return isOnlyOneDevice;
    }

    /**
     * Every row's statu goes back to 0, and the first row with the same type and MAC is set to 2.
     * isSetTag stops a second matching row from being marked.
     */
    public void deviceConncted(DMAllDevice curDevice) {
        List<DMAllDevice> list = mAdapter.data;
        boolean isSetTag = false;
        for (int i = 0; i < list.size(); i++) {
            list.get(i).statu = 0;
            if (!isSetTag && list.get(i).type == curDevice.type && list.get(i).mac.equals(curDevice.mac)) {
                list.get(i).statu = 2;
                isSetTag = true;
            }
        }
        mAdapter.notifyDataSetChanged();
        tv_select_device.setText(getString(R.string.DM_MDNS_Connection));
        // The callback is stopped before the activity is told about code 0. isScaning is cleared
        // last so a new scan can start.
        getP().stopCurCallback();
        activity.onConnectToDevice(0);
        setIsScaning(false);
    }

    public void deviceDisConncted() {
        // All row states are cleared so no row stays marked as connecting after a failed connect.
        for (DMAllDevice d : mAdapter.data) {
            d.statu = 0;
        }
        mAdapter.notifyDataSetChanged();
        tv_select_device.setText(getString(R.string.DM_SetUI_Connect_Failed));
    }

    private void showUDiskPasswordInputDialog(UDiskPasswordInputDialog.PasswordInputDialogListener listener) {
        // Any earlier password dialog is closed first, so only one instance is referenced and
        // shown.
        closeUDiskPasswordInputDialog();
        mUDiskPasswordInputDialog = new UDiskPasswordInputDialog(getActivity());
        mUDiskPasswordInputDialog.setTitleContent(getString(R.string.DM_Setting_Secure_Access_Passsword));
        mUDiskPasswordInputDialog.setRightBtn(getString(R.string.DM_SetUI_Confirm), listener);
        mUDiskPasswordInputDialog.setLeftBtn(getString(R.string.DM_SetUI_Cancel), null);
        mUDiskPasswordInputDialog.show();
    }

    private void closeUDiskPasswordInputDialog() {
        if (mUDiskPasswordInputDialog != null) {
            if (mUDiskPasswordInputDialog.isShowing()) {
                mUDiskPasswordInputDialog.dismiss();
            }
        }
        mUDiskPasswordInputDialog = null;
    }

    protected void cancelProgressDialog() {
        if (mProgressDialog != null) {
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            mProgressDialog = null;
        }
    }

    /**
     * The dialog fills from 0 to 100 with one tick every seconds*10 ms. For example, 60 seconds
     * gives a tick every 600 ms, and 101 ticks take about 61 s. Ticks 0 to 100 set the progress;
     * tick 101 closes the dialog and restarts the scan through the activity.
     */
    public void CreateProgressWindow(int seconds) {
        cancelProgressDialog();
        if (intervalS != null) {
            // CompositeSubscription.remove also unsubscribes the earlier countdown, so two
            // countdowns never share the dialog.
            mSubscriptions.remove(intervalS);
        }
        mProgressDialog = new ProgressDialog.Builder(getActivity())
                .setStyle(0)
                .setTitler(getString(R.string.DM_Setings_More_Reboot_Ing))
                .build();
        mProgressDialog.setBackGroundColor(R.drawable.progress_roundcornor_down_wirte);
        mProgressDialog.setProgress(0);
        mProgressDialog.show();

        intervalS = Observable.interval(seconds * 10, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .takeUntil(new Func1<Long, Boolean>() {
                    @Override
                    public Boolean call(Long aLong) {
                        // takeUntil passes the tick that matches and then completes, so tick 101
                        // still reaches the subscriber and takes the finishing branch.
                        return aLong > 100;
                    }
                })
                .distinct()
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        if (aLong > 100) {
                            mSubscriptions.remove(intervalS);
                            cancelProgressDialog();

                            activity.showCheckingView(false, true);
                        } else {
                            mProgressDialog.setProgress(aLong.intValue());
                        }
                    }
                });

        mSubscriptions.add(intervalS);
    }

    /**
     * Set by scanComplete when a single remote device's status is unknown; consumed by onGetOnline
     * and cleared by manualCheckDevice and showShareDeviceAndInitService.
     */
    private AtomicBoolean isOnlyOneDeviceAndWaitGetOnLineCallBack = new AtomicBoolean(false);
    AtomicBoolean isScaning = new AtomicBoolean(false);
    AtomicBoolean isConnecting = new AtomicBoolean(false);

    public void showLoadingDialog() {
        // A new dialog is made only when none is showing, so repeated calls do not stack dialogs;
        // the user cannot cancel it.
        if (mCircleDialog == null || !mCircleDialog.isShowing()) {
            mCircleDialog = new CircleProgressDialog(getActivity(), R.style.Progress_Dialog);
            mCircleDialog.setUnCancelable();
            mCircleDialog.show();
        }
    }

    public void dissmissLoadingDialog() {
        // The reference is dropped only after dismissing, so a dialog that is not showing keeps
        // its reference until the next showLoadingDialog replaces it.
        if (mCircleDialog != null && mCircleDialog.isShowing()) {
            mCircleDialog.dismiss();
            mCircleDialog = null;
        }
    }


    @Override
    public void onDestroyView() {
        // The presenter and this fragment's own subscriptions (filters, reboot countdown) are
        // stopped first, then every dialog owned by this fragment is closed before the views are
        // released.
        getP().stop();
        mSubscriptions.clear();
        cancelProgressDialog();
        dissmissLoadingDialog();
        closeUDiskPasswordInputDialog();
        super.onDestroyView();
    }
}
