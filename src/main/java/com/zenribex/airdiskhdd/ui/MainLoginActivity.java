/*
 * Runs the login screen: it lists devices found by a local scan, shows a QR code for remote login,
 * and switches between a device list panel (llyt_main), a connecting panel (device_login) and a
 * connect-failed panel (rlyt_device_connect_fail). initData starts the background service, a scan
 * and a QR request through the presenter. The presenter reports back through onAddLocalDevice,
 * onScanFailOrNoDevice, onCreateAuthCodeQR, onCallbackAuthCode and onConnectToDevice. The
 * isScaning flag keeps scans from overlapping, and currentDevice remembers the last device a
 * connection was started for so Retry can repeat it. A successful connection opens MainTVActivity
 * and finishes this screen.
 */
package com.zenribex.airdiskhdd.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.classic.common.MultipleStatusView;
import com.zenribex.airdiskhdd.BaseValue;
import com.zenribex.airdiskhdd.adapter.DeviceListAdapter;
import com.zenribex.airdiskhdd.metro.MetroViewBorderImpl;
import com.zenribex.airdiskhdd.model.DMAllDevice;
import com.zenribex.airdiskhdd.model.PCLoginAuthSentBean;
import com.zenribex.airdiskhdd.model.PCLoginAuthSentDataBean;
import com.zenribex.airdiskhdd.present.MainLoginActivityP;
import com.zenribex.airdiskhdd.service.DeviceStatuService;
import com.zenribex.airdiskhdd.tv.R;
import com.zenribex.airdiskhdd.utils.NpaLinearLayoutManager;
import com.google.gson.Gson;
import com.victor.loading.rotate.RotateLoading;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import me.yokeyword.fragmentation.SupportActivity;
import me.yokeyword.fragmentation.base.RecyclerItemCallback;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class MainLoginActivity extends SupportActivity<MainLoginActivityP> {

    /**
     * Work for runOnMainThread to post to the main looper, so code that may run on another thread,
     * such as onCallbackAuthCode, can still update views.
     */
    public interface OnMainThreadRun {
        void run();
    }

    /**
     * Set true in onResume and false in onPause; checkViewIsShow returns it.
     */
    boolean isVisiable = false;
    /**
     * manualCheckDevice starts a scan only when this is false. scanComplete, onScanFailOrNoDevice
     * and a successful onConnectToDevice set it back to false; until then every rescan request is
     * ignored.
     */
    AtomicBoolean isScaning = new AtomicBoolean(false);
    /**
     * Holds the device-filtering subscriptions created by onAddLocalDevice.
     */
    public CompositeSubscription mSubscriptions = new CompositeSubscription();
    /**
     * Target of the last connection attempt, read by the Retry button. It is volatile, so a write
     * made on another thread is seen by the click handler.
     */
    public volatile DMAllDevice currentDevice;

    MetroViewBorderImpl mMetroViewBorderImpl;

    DeviceListAdapter mAdapter;

    @BindView(R.id.device_login)
    LinearLayout device_login;
    @BindView(R.id.llyt_main)
    LinearLayout llyt_main;
    @BindView(R.id.rlyt_scan_qrcode_success)
    RelativeLayout rlyt_scan_qrcode_success;
    @BindView(R.id.statusview)
    MultipleStatusView statusview;
    /**
     * Not bound by id. It lives inside statusview's loading layout, so showCheckingView looks it
     * up and caches it; it stays null until the first scan, which is why onDestroy checks it for
     * null.
     */
    RotateLoading statusviewLoding;
    @BindView(R.id.lv_device_list)
    RecyclerView recyclerView;
    @BindView(R.id.tx_deviceSeach)
    TextView tx_deviceSeach;
    @BindView(R.id.btn_rescan)
    Button btn_rescan;

    // connect layout
    @BindView(R.id.tv_device_name)
    TextView tv_device_name;
    @BindView(R.id.rlyt_device_connect_fail)
    RelativeLayout rlyt_device_connect_fail;
    @BindView(R.id.btn_relogin)
    Button btn_relogin;
    @BindView(R.id.btn_retry)
    Button btn_retry;
    @BindView(R.id.llyt_qrcode_fail)
    LinearLayout llyt_qrcode_fail;
    @BindView(R.id.llyt_qrcode_loading)
    LinearLayout llyt_qrcode_loading;
    @BindView(R.id.iv_qrcode)
    ImageView iv_qrcode;
    @BindView(R.id.iv_qrcode_circlepro)
    RotateLoading iv_qrcode_circlepro;
    @BindView(R.id.iv_circlepro)
    RotateLoading iv_circlepro;

    /**
     * Time of the last back press that showed the quit toast; 0 means the next press always shows
     * it.
     */
    private long mExitTime = 0;

    /**
     * Bound to the main looper. onDestroy clears it, so posted work cannot run after the activity
     * is gone.
     */
    public Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Always posts, even when called on the main thread, so runImpl runs after the current
     * message. Posts run in the order they were made.
     */
    public void runOnMainThread(OnMainThreadRun runImpl) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                runImpl.run();
            }
        });
    }

    @Override
    public boolean useDefaultImmersion() {
        return false;
    }

    @Override
    public void initData(Bundle savedInstanceState) {

        // Start time for the three printed timings, so each printed value is milliseconds since
        // initData began.
        long t=System.currentTimeMillis();

        // The views and mAdapter must exist before manualCheckDevice and createAuthCodeQR touch
        // them below.
        initViews();

        getP().init();

        System.out.println("test diff1 "+(System.currentTimeMillis()-t));

        startLocalService();

        manualCheckDevice();

        System.out.println("test diff2 "+(System.currentTimeMillis()-t));

        createAuthCodeQR();

        System.out.println("test diff3 "+(System.currentTimeMillis()-t));
    }

    private void startLocalService() {
        Intent l_intent = new Intent(this,DeviceStatuService.class);
        startService(l_intent);
    }

    private void stopLocalService() {
        Intent l_intent = new Intent(this,DeviceStatuService.class);
        stopService(l_intent);
    }


    private void initViews() {
        mMetroViewBorderImpl = new MetroViewBorderImpl(this);
        // 设置边框颜色
        mMetroViewBorderImpl.setBackgroundResource(R.drawable.border_color);

        LinearLayoutManager llm = new NpaLinearLayoutManager(this);
        recyclerView.setLayoutManager(llm);
        mAdapter = new DeviceListAdapter(this);
        recyclerView.setAdapter(mAdapter);
        mAdapter.setRecItemClick(new RecyclerItemCallback<DMAllDevice, DeviceListAdapter.ViewHolder>() {
            @Override
            public void onItemClick(int position, DMAllDevice model, int tag, DeviceListAdapter.ViewHolder holder) {
                // A click on the device already recorded in BaseValue is ignored. The check needs
                // Host to begin with the item's ip and the macs to be equal; an item that matches
                // on ip alone still connects.
                if (BaseValue.Host.startsWith(model.ip) && model.mac.equals(BaseValue.mac))
                    return;
                // Remembered first, so Retry on the failure panel reconnects to this item.
                currentDevice = model;
                getP().connectDevice(model);
                showConnectView(model);
            }
        });
        mMetroViewBorderImpl.attachTo(recyclerView);

    }

    /**
     * Shows the spinner before asking the presenter; the result comes back through
     * onCreateAuthCodeQR.
     */
    private void createAuthCodeQR(){
        showAuthCodeQRViewLoading();
        getP().createAuthCodeQR();
    }

    /**
     * A null result means the QR could not be made, and the fail view is shown. Otherwise the
     * image replaces the spinner and bitmap.time is passed to the presenter's countDownTime.
     */
    public void onCreateAuthCodeQR(MainLoginActivityP.AuthCodeBitmap bitmap){
        if(bitmap!=null){
            showAuthCodeQRView(bitmap.bitmap);
            getP().countDownTime(bitmap.time);
        }else{
            showAuthCodeQRFailView();
        }
    }

    /**
     * AuthCode is Base64 (NO_WRAP) of UTF-8 JSON for PCLoginAuthSentBean. An empty string, bad
     * Base64, bad JSON, a null bean or a null deviceInfo all end in the same failure toast. View
     * changes are posted through runOnMainThread, but connectRemoteDevice is called on the
     * caller's thread.
     */
    public void onCallbackAuthCode(String AuthCode){
        if(!TextUtils.isEmpty(AuthCode)){
            try{
                byte[] authCodeBytes = Base64.decode(AuthCode, Base64.NO_WRAP);
                String authCodeStringUTF8 = new String(authCodeBytes, Charset.forName("UTF-8"));
                Gson gson = new Gson();
                PCLoginAuthSentBean bean =
                        gson.fromJson(authCodeStringUTF8, PCLoginAuthSentBean.class);

                if(bean!=null){
                    PCLoginAuthSentDataBean infoBean = bean.deviceInfo;
                    if(infoBean!=null){
                        // The device gets the loopback address instead of a LAN ip, and is
                        // connected through connectRemoteDevice rather than connectDevice.
                        DMAllDevice qrDevice = new DMAllDevice("127.0.0.1",
                                infoBean.mac,
                                infoBean.name,
                                1,
                                0,
                                null,
                                infoBean.model,
                                infoBean.bc);

                        currentDevice = qrDevice;
                        // Posted before connecting, so a quick failure's panel comes after it.
                        runOnMainThread(() -> {showConnectView(qrDevice);});
                        getP().connectRemoteDevice(qrDevice);

                        // Returning here skips the failure toast below.
                        return;
                    }
                }

            }catch (Exception e){ }
        }

        runOnMainThread(() ->  {
            Toast.makeText(MainLoginActivity.this,
                    getString(R.string.DM_Operate_Options_Scan_QR_Login_Fail),
                    Toast.LENGTH_SHORT).show();
        });

    }

    /**
     * Loading state of the QR area: fail view hidden, loading container shown, image hidden,
     * spinner shown and running. Each view is changed only when it is not already in the wanted
     * state.
     */
    private void showAuthCodeQRViewLoading(){
        // fail view
        if (llyt_qrcode_fail.getVisibility() == View.VISIBLE) {
            llyt_qrcode_fail.setVisibility(View.GONE);
        }
        // loading progbar
        if (llyt_qrcode_loading.getVisibility() != View.VISIBLE) {
            llyt_qrcode_loading.setVisibility(View.VISIBLE);
        }

        if(iv_qrcode.getVisibility()==View.VISIBLE){
            iv_qrcode.setVisibility(View.GONE);
        }
        if(iv_qrcode_circlepro.getVisibility()!=View.VISIBLE){
            iv_qrcode_circlepro.setVisibility(View.VISIBLE);
        }
        if (!iv_qrcode_circlepro.isStart()) {
            iv_qrcode_circlepro.start();
        }
    }

    /**
     * Shows the finished QR: the container is visible, the image replaces the stopped and hidden
     * spinner, and the previous bitmap is recycled before the new one is set.
     */
    private void showAuthCodeQRView(Bitmap bitmap){
        // fail view
        if (llyt_qrcode_fail.getVisibility() == View.VISIBLE) {
            llyt_qrcode_fail.setVisibility(View.GONE);
        }
        // loading progbar
        if (llyt_qrcode_loading.getVisibility() != View.VISIBLE) {
            llyt_qrcode_loading.setVisibility(View.VISIBLE);
        }

        if(iv_qrcode.getVisibility()!=View.VISIBLE){
            iv_qrcode.setVisibility(View.VISIBLE);
        }
        if(iv_qrcode_circlepro.getVisibility()==View.VISIBLE){
            iv_qrcode_circlepro.setVisibility(View.GONE);
        }
        if (iv_qrcode_circlepro.isStart()) {
            iv_qrcode_circlepro.stop();
        }
        // recycle frees the old pixels, so that bitmap must not be drawn anywhere else afterwards.
        // The cast expects iv_qrcode to hold only BitmapDrawable images.
        Drawable old = iv_qrcode.getDrawable();
        if(old!=null){
            BitmapDrawable oldDD = (BitmapDrawable)old;
            Bitmap oldBitmap = oldDD.getBitmap();
            // 取消之前申请的 bitmap，让系统回收
            oldBitmap.recycle();
        }

        iv_qrcode.setImageBitmap(bitmap);
    }

    /**
     * Swaps the loading container for the fail view. The QR spinner's running state is left as it
     * is.
     */
    public void showAuthCodeQRFailView(){
        // fail view
        if (llyt_qrcode_fail.getVisibility() != View.VISIBLE) {
            llyt_qrcode_fail.setVisibility(View.VISIBLE);
        }
        // loading progbar
        if (llyt_qrcode_loading.getVisibility() == View.VISIBLE) {
            llyt_qrcode_loading.setVisibility(View.GONE);
        }
    }

    /**
     * compareAndSet lets only one caller start a scan. For example, two quick Rescan presses start
     * one scan. The presenter's current callback is stopped before the list is cleared and a new
     * scan begins.
     */
    public void manualCheckDevice() {
        if (isScaning.compareAndSet(false, true)) {
            getP().stopCurCallback();

            showCheckingView();
            getP().manualCheckDevice();
        }
    }

    /**
     * Returns to the list panel in loading state. It stops the connect spinner, hides both result
     * panels, starts the status spinner, shows the searching text and hides Rescan. Clearing the
     * adapter makes the new scan's results replace the old ones.
     */
    public void showCheckingView() {
        if (llyt_main.getVisibility() != View.VISIBLE) {
            llyt_main.setVisibility(View.VISIBLE);
        }
        if (device_login.getVisibility() == View.VISIBLE) {
            device_login.setVisibility(View.GONE);
        }
        if (iv_circlepro.isStart()) {
            iv_circlepro.stop();
        }
        if (rlyt_scan_qrcode_success.getVisibility() == View.VISIBLE) {
            rlyt_scan_qrcode_success.setVisibility(View.GONE);
        }
        if (rlyt_device_connect_fail.getVisibility() == View.VISIBLE) {
            rlyt_device_connect_fail.setVisibility(View.GONE);
        }

        statusview.showLoading();
        if (statusviewLoding == null) {
            statusviewLoding = (RotateLoading) statusview.findViewById(R.id.loding);
        }

        if (!statusviewLoding.isStart()) {
            statusviewLoding.start();
        }

        if (tx_deviceSeach.getVisibility() != View.VISIBLE) {
            tx_deviceSeach.setVisibility(View.VISIBLE);
        }
        if (btn_rescan.getVisibility() == View.VISIBLE) {
            btn_rescan.setVisibility(View.GONE);
        }

        mAdapter.clearData();
    }

    /**
     * Connecting panel: list hidden, connect spinner running, both result panels hidden.
     * device.ssid is filled into the DM_TV_connect_device format string.
     */
    private void showConnectView(DMAllDevice device) {
        if (llyt_main.getVisibility() == View.VISIBLE) {
            llyt_main.setVisibility(View.GONE);
        }
        if (device_login.getVisibility() != View.VISIBLE) {
            device_login.setVisibility(View.VISIBLE);
        }
        if (!iv_circlepro.isStart()) {
            iv_circlepro.start();
        }
        if (rlyt_scan_qrcode_success.getVisibility() == View.VISIBLE) {
            rlyt_scan_qrcode_success.setVisibility(View.GONE);
        }
        if (rlyt_device_connect_fail.getVisibility() == View.VISIBLE) {
            rlyt_device_connect_fail.setVisibility(View.GONE);
        }

        tv_device_name.setText(String.format(getString(R.string.DM_TV_connect_device), device.ssid));
    }

    /**
     * Failure panel: list and connecting panels hidden and the connect spinner stopped.
     */
    private void showDeviceConnectFailView() {
        if (llyt_main.getVisibility() == View.VISIBLE) {
            llyt_main.setVisibility(View.GONE);
        }

        if (device_login.getVisibility() == View.VISIBLE) {
            device_login.setVisibility(View.GONE);
        }
        if (iv_circlepro.isStart()) {
            iv_circlepro.stop();
        }
        if (rlyt_scan_qrcode_success.getVisibility() == View.VISIBLE) {
            rlyt_scan_qrcode_success.setVisibility(View.GONE);
        }
        if (rlyt_device_connect_fail.getVisibility() != View.VISIBLE) {
            rlyt_device_connect_fail.setVisibility(View.VISIBLE);
        }

        // Focus moves to Relogin, so key navigation starts on a button of the new panel.
        btn_relogin.requestFocus();
    }

    @Override
    public void onResume() {
        super.onResume();
        isVisiable = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        isVisiable = false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_mian_login;
    }

    @Override
    public MainLoginActivityP newP() {
        return new MainLoginActivityP();
    }

    /**
     * 查看该页面是否在展示中
     */
    public boolean checkViewIsShow() {
        return isVisiable;
    }

    /**
     * Shows the empty state and gives focus to Rescan. Rescan is made visible only if it was GONE;
     * an INVISIBLE button is left as it is. The scan flag is then released so a new scan can
     * start.
     */
    public void onScanFailOrNoDevice(int errorCode) {
        statusview.showEmpty();

        if (tx_deviceSeach.getVisibility() == View.VISIBLE) {
            tx_deviceSeach.setVisibility(View.GONE);
        }

        if (btn_rescan.getVisibility() == View.GONE) {
            btn_rescan.setVisibility(View.VISIBLE);
            btn_rescan.requestFocus();
        }

        if (tx_deviceSeach.getVisibility() == View.VISIBLE) {
            tx_deviceSeach.setVisibility(View.GONE);
        }

        scanComplete();
    }

    /**
     * Only writes the flag; it does not start or stop a scan.
     */
    public void setIsScaning(boolean isScan) {
        isScaning.set(isScan);
    }

    public void scanComplete() {
        setIsScaning(false);
    }

    /**
     * Removes from the caller's list, in place, every device whose mac or ip matches a type-0
     * entry already in the adapter. The filtering runs on a computation thread and reads a copy of
     * mAdapter.data taken here on the main thread. UI updates happen on the main thread, and the
     * subscription is held in mSubscriptions.
     */
    public synchronized void onAddLocalDevice(List<DMAllDevice> devices, boolean isComplete) {
        // Snapshot of the adapter taken on the main thread. Only devices already listed when this
        // call starts are compared; a batch still being filtered from an earlier call is not. The
        // caller's list is changed in place on the computation thread, so the caller must leave it
        // alone until the subscriber runs.
        List<DMAllDevice> listed = new ArrayList<>(mAdapter.data);
        Subscription subscription = Observable.fromCallable(new Callable<List<DMAllDevice>>() {
            @Override
            public List<DMAllDevice> call() throws Exception {
                Iterator<DMAllDevice> it = devices.iterator();
                for (; it.hasNext(); ) {
                    DMAllDevice addDevice = it.next();
                    for (DMAllDevice curDevice : listed) {
                        if (curDevice.type == 0 &&
                                (curDevice.mac.equals(addDevice.mac) || curDevice.ip.equals(addDevice.ip))) {
                            it.remove();
                            break;
                        }
                    }
                }
                return devices;
            }
        }).subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<DMAllDevice>>() {
                    @Override
                    public void call(List<DMAllDevice> list) {
                        if (list.size() > 0) {
                            // New devices go in at position 0, ahead of those already shown.
                            mAdapter.addData(0, list);
                        }
                        // The content view is shown even when nothing survived filtering, so
                        // earlier results stay visible.
                        if (statusview.getViewStatus() != MultipleStatusView.STATUS_CONTENT) {
                            statusview.showContent();
                        }
                        if (tx_deviceSeach.getVisibility() == View.VISIBLE) {
                            tx_deviceSeach.setVisibility(View.GONE);
                        }
                        if (btn_rescan.getVisibility() != View.VISIBLE) {
                            btn_rescan.setVisibility(View.VISIBLE);
                            btn_rescan.requestFocus();
                        }
                        // When isComplete is false, more batches are expected, and the flag stays
                        // set so rescans are still ignored.
                        if (isComplete) {
                            scanComplete();
                        }
                    }
                });

        mSubscriptions.add(subscription);
    }

    public void onConnectToDevice(int errorCode, DMAllDevice device) {
        // Only ERROR_CONNECTED counts as success; every other code shows the failure panel. On
        // success the presenter's callback is stopped and the flag cleared before this screen is
        // replaced.
        if (errorCode == MainLoginActivityP.ERROR_CONNECTED) {
            getP().stopCurCallback();

            setIsScaning(false);
            MainTVActivity.startActivity(this, null);
            finish();

        } else {
            showDeviceConnectFailView();
        }
    }

    @OnClick({R.id.btn_rescan, R.id.btn_relogin, R.id.btn_retry,R.id.btn_refresh_qrcode})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_rescan:
                manualCheckDevice();
                break;
            // Relogin restarts both the local scan and the QR request; Refresh QR only requests a
            // new code.
            case R.id.btn_relogin:
                manualCheckDevice();
                createAuthCodeQR();
                break;
            case R.id.btn_retry:
                // Does nothing if no device has been chosen yet. A device from a QR login (type 1)
                // is retried through P2P, as onCallbackAuthCode connects it.
                if (currentDevice != null) {
                    if (currentDevice.type == 1) {
                        getP().connectRemoteDevice(currentDevice);
                    } else {
                        getP().connectDevice(currentDevice);
                    }
                    showConnectView(currentDevice);
                }
                break;
            case R.id.btn_refresh_qrcode:
                createAuthCodeQR();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 主界面需连按两次返回键才退出应用
        if (keyCode == KeyEvent.KEYCODE_BACK ) {
            // Back presses at 0 ms and 1500 ms exit the app. Presses at 0 ms and 2500 ms only show
            // the toast twice. Returning false after the toast leaves the event unconsumed.
            if (System.currentTimeMillis() - mExitTime > 2000){
                Toast.makeText(this, R.string.DM_MainAc_Toast_Key_Back_Quit, Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();
                return false;
            } else {
                // On exit the background service is stopped and the presenter's exitApp runs
                // before finish. The event then reaches super as well.
                stopLocalService();
                getP().exitApp();
                finish();
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        // The presenter is shut down first, then the status spinner is stopped if it was ever
        // found.
        getP().onDestroy();

        if (statusviewLoding != null && statusviewLoding.isStart()) {
            statusviewLoding.stop();
        }

        // Passing null drops every pending post, so, for example, a showConnectView queued by
        // onCallbackAuthCode never runs on a destroyed activity.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
