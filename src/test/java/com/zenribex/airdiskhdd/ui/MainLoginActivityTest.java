/*
 * Robolectric tests of the TV start screen, MainLoginActivity, on a landscape TV-size screen. They
 * cover the disk list and rescan, the empty state without a network, the login QR code and its
 * renewal, the double-back exit, a disk directory that appears later, and network broadcasts
 * reaching the RxBus. setUp starts the helper services, reports Wi-Fi on and clears BaseValue's
 * device info. tearDown restores the cloud expiry, stops the services, recreates DISK_DIR and
 * destroys any live activity. start() runs the services the activity launches, while
 * startScreenOnly() leaves them out.
 */
package com.zenribex.airdiskhdd.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.zenribex.airdiskhdd.BaseValue;
import com.zenribex.airdiskhdd.ScreenKit;
import com.zenribex.airdiskhdd.broadcastreciver.GlobalNetWorkListener;
import com.zenribex.airdiskhdd.event.NetWorkStatuEvent;
import com.zenribex.airdiskhdd.tv.R;
import com.zenribex.dmsdk.DMSdk;
import com.zenribex.dmsdk.RxBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import rx.Subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** The TV start screen: disk scan, login QR code, exit and the device/network listeners. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-xhdpi")
public class MainLoginActivityTest {

    private ActivityController<MainLoginActivity> controller;
    private MainLoginActivity activity;

    @Before
    public void setUp() throws Exception {
        ScreenKit.startStandIns();
        ScreenKit.setWifi(RuntimeEnvironment.getApplication(), true);
        BaseValue.cleanDeviceInfo();
    }

    @After
    public void tearDown() {
        // Restores the expiry that the QR test lowers to 2.
        ScreenKit.cloud().expectTime = 120;
        ScreenKit.stopServices();
        // Recreates the disk directory in case the rename test failed while the directory was
        // moved away.
        ScreenKit.DISK_DIR.mkdirs();
        // Skipped when no activity was built or it was already destroyed.
        if (controller != null && !activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    private void start() throws Exception {
        controller = Robolectric.buildActivity(MainLoginActivity.class).setup();
        activity = controller.get();
        // Runs the services the activity started, so the device service's listener takes part in
        // the scan.
        ScreenKit.runStartedServices();
    }

    /** Without the device service, whose listener reports the disk at once. */
    private void startScreenOnly() {
        controller = Robolectric.buildActivity(MainLoginActivity.class).setup();
        activity = controller.get();
    }

    private RecyclerView list() {
        return activity.findViewById(R.id.lv_device_list);
    }

    private boolean listed() {
        RecyclerView list = list();
        // True only when the adapter holds exactly one item, one child view is laid out, and that
        // child shows 127.0.0.1.
        return list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1
                && ScreenKit.visibleTexts(list.getChildAt(0)).contains("127.0.0.1");
    }

    /** The status view's loading or empty panel shows. */
    private boolean shows(int panel) {
        View v = activity.findViewById(panel);
        // v may be null when the panel is not in the current layout; isShown also requires every
        // ancestor to be visible.
        return v != null && v.isShown();
    }

    @Test
    public void listsTheStandInDiskAndRescans() throws Exception {
        start();
        // Waits until the disk is listed and the scanning flag has cleared.
        assertTrue(ScreenKit.pumpUntil(() -> listed() && !activity.isScaning.get(), 10000));
        assertTrue(ScreenKit.visibleTexts(list().getChildAt(0)).contains("AirDisk"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_rescan).getVisibility());

        activity.findViewById(R.id.btn_rescan).performClick();
        // A rescan empties the list at once and shows the loading panel.
        assertEquals(0, list().getAdapter().getItemCount());
        assertTrue(shows(R.id.loading_view));
        assertTrue(ScreenKit.pumpUntil(this::listed, 10000));
    }

    @Test
    public void withoutNetworkShowsTheEmptyViewAndRescanButton() {
        // Wi-Fi is reported off before the screen starts, so the scan sees no network.
        ScreenKit.setWifi(RuntimeEnvironment.getApplication(), false);
        startScreenOnly();
        assertTrue(ScreenKit.pumpUntil(() -> shows(R.id.empty_view), 5000));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_rescan).getVisibility());
        assertEquals(0, list().getAdapter().getItemCount());
    }

    @Test
    public void qrCodeHoldsTheLoginUrlAndIsRenewedAfterExpiry() throws Exception {
        // An expiry of 2 lets the QR code's fail panel appear within the 5-second wait.
        ScreenKit.cloud().expectTime = 2;
        start();
        ImageView qr = activity.findViewById(R.id.iv_qrcode);
        assertTrue(ScreenKit.pumpUntil(() -> qr.getVisibility() == View.VISIBLE, 5000));
        String first = decode(qr);
        // The decoded text is passed as the assertion message, so a failure prints it.
        assertTrue(first, first.startsWith(System.getProperty("airdisk.cloud.url") + "pcauth/login?session="));

        View fail = activity.findViewById(R.id.llyt_qrcode_fail);
        assertTrue(ScreenKit.pumpUntil(() -> fail.getVisibility() == View.VISIBLE, 5000));

        ScreenKit.cloud().expectTime = 120;
        activity.findViewById(R.id.btn_refresh_qrcode).performClick();
        assertTrue(ScreenKit.pumpUntil(() -> fail.getVisibility() != View.VISIBLE
                && qr.getVisibility() == View.VISIBLE, 5000));
        String second = decode(qr);
        assertTrue(second.startsWith(System.getProperty("airdisk.cloud.url") + "pcauth/login?session="));
        // The renewed code must carry a different session than the first.
        assertNotEquals(first, second);
    }

    private static String decode(ImageView view) throws Exception {
        // The shown bitmap goes through ScreenKit.framedQr, its ARGB pixels are read row by row,
        // and the PURE_BARCODE hint tells ZXing the image holds only the code.
        Bitmap bitmap = ScreenKit.framedQr(((BitmapDrawable) view.getDrawable()).getBitmap());
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        Map<DecodeHintType, Object> pure = Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE);
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)), pure).getText();
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() throws Exception {
        start();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The same ACTION_DOWN event is sent twice in quick succession: the first shows the quit
        // toast, the second finishes the activity.
        activity.dispatchKeyEvent(back);
        assertEquals(activity.getString(R.string.DM_MainAc_Toast_Key_Back_Quit), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        activity.dispatchKeyEvent(back);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aDiskThatAppearsIsAddedToTheList() throws Exception {
        // The SDK instance is created while the disk directory is still in place, before it is
        // renamed.
        DMSdk.getInstance();
        File disk = ScreenKit.DISK_DIR;
        File away = new File(disk.getParentFile(), "airdisk-disk-away");
        // With the directory moved away the first scan finds nothing; moving it back must fill the
        // list without a rescan.
        assertTrue(disk.renameTo(away));
        start();
        assertTrue(ScreenKit.pumpUntil(() -> shows(R.id.empty_view), 8000));

        assertTrue(away.renameTo(disk));
        assertTrue(ScreenKit.pumpUntil(this::listed, 8000));
    }

    @Test
    public void networkBroadcastsReachTheAppListener() {
        List<Object> events = new ArrayList<>();
        ScreenKit.setWifi(RuntimeEnvironment.getApplication(), false);
        // Subscribing after the first Wi-Fi-off report leaves that report out, so exactly the next
        // two events are collected.
        Subscription s = RxBus.getDefault().toObservable().subscribe(events::add);
        ScreenKit.setWifi(RuntimeEnvironment.getApplication(), true);
        // isConnectNetWork follows each report at once, with no pumping in between.
        assertTrue(GlobalNetWorkListener.isConnectNetWork());
        ScreenKit.setWifi(RuntimeEnvironment.getApplication(), false);
        assertFalse(GlobalNetWorkListener.isConnectNetWork());
        s.unsubscribe();

        assertEquals(2, events.size());
        assertEquals(NetWorkStatuEvent.Statu.CONNECTED, ((NetWorkStatuEvent) events.get(0)).statu);
        assertEquals(NetWorkStatuEvent.Statu.DISCONNECTED, ((NetWorkStatuEvent) events.get(1)).statu);
    }
}
