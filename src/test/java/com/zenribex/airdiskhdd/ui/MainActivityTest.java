/*
 * Robolectric tests of MainActivity on a phone-size screen. They cover the services started at
 * launch, automatic joining of the only disk once Wi-Fi is reported, the backup setting for a
 * bound disk, the side menu, the firmware offer and its cancelled download, share codes from a
 * link or the clipboard, and the reaction to bus events and back presses. PhoneKit.reset runs
 * before each test and PhoneKit.finish after it. PhoneKit.startConnected is used where a test
 * needs a joined disk from the start.
 */
package com.zenribex.airdiskhdd.ui;

import android.Manifest;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.widget.ProgressBar;

import com.zenribex.airdiskhdd.BaseValue;
import com.zenribex.airdiskhdd.BrothersApplication;
import com.zenribex.airdiskhdd.ScreenKit;
import com.zenribex.airdiskhdd.db.BackupSettingDB;
import com.zenribex.airdiskhdd.event.DeviceOnChangeEvent;
import com.zenribex.airdiskhdd.event.NetWorkStatuEvent;
import com.zenribex.airdiskhdd.event.PasswordChangeEvent;
import com.zenribex.airdiskhdd.filemanager.FileOperationService;
import com.zenribex.airdiskhdd.model.DMAllDevice;
import com.zenribex.airdiskhdd.service.DeviceStatuService;
import com.zenribex.airdiskhdd.setting.SettingsActivity;
import com.zenribex.airdiskhdd.tv.R;
import com.zenribex.airdiskhdd.view.GlobalPasswordDialog;
import com.zenribex.airdiskhdd.view.ProgressDialog;
import com.zenribex.airdiskhdd.view.UDiskTextViewDialog;
import com.zenribex.dmsdk.RxBus;
import com.zenribex.dmsdk.model.DMSupportFunction;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static com.zenribex.airdiskhdd.ui.PhoneKit.text;
import static com.zenribex.airdiskhdd.ui.PhoneKit.texts;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-port-xxhdpi")
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        PhoneKit.reset();
    }

    @After
    public void tearDown() throws Exception {
        PhoneKit.finish();
    }

    @Test
    public void startRunsTheServicesScansAndOpensTheFilePageOfTheOnlyDisk() {
        MainActivity a = PhoneKit.launch(null).get();
        // getNextStartedService returns services in start order: FileOperationService first, then
        // DeviceStatuService.
        assertEquals(FileOperationService.class.getName(), shadowOf(a.getApplication()).getNextStartedService().getComponent().getClassName());
        assertEquals(DeviceStatuService.class.getName(), shadowOf(a.getApplication()).getNextStartedService().getComponent().getClassName());
        assertTrue(a.findFragment(ConnectFragment.class).isVisible());

        // Only after Wi-Fi is reported does the scan lead to a join; the joined host is then the
        // loopback address 127.0.0.1.
        ScreenKit.setWifi(a, true);
        assertTrue(ScreenKit.pumpUntil(() -> a.curPos == MainActivity.SECOND, 15000));
        assertEquals("127.0.0.1", BaseValue.Host);
        assertTrue(a.findFragment(MainFragment.class).isVisible());
        assertTrue(texts(a.getWindow().getDecorView()).contains(BaseValue.DeviceName));
    }

    @Test
    public void aStartWithWifiAlreadyOnListsAndConnectsTheOnlyDiskOnce() {
        MainActivity a = PhoneKit.start();
        assertTrue(ScreenKit.pumpUntil(() -> a.curPos == MainActivity.SECOND, 15000));
        assertTrue(a.findFragment(MainFragment.class).isVisible());
        assertTrue(texts(a.getWindow().getDecorView()).contains(BaseValue.DeviceName));
        assertNotNull(PhoneKit.row(a, BaseValue.DeviceName));
        // a Wi-Fi report that follows neither searches nor connects again
        ScreenKit.setWifi(a, true);
        ScreenKit.pump(500);
        assertEquals(MainActivity.SECOND, a.curPos);
    }

    @Test
    public void aBoundDiskThatBacksUpGetsABackupSettingOnConnect() throws Exception {
        // BACKUP is ORed into a fixed base mask, so the disk reports backup support; bind.status
        // and bind.id give it a bound state.
        PhoneKit.setState("supportFunction", String.valueOf(21 | DMSupportFunction.BACKUP));
        PhoneKit.setState("bind.status", "2");
        PhoneKit.setState("bind.id", "b1");
        PhoneKit.startConnected();
        // A backup setting keyed by the joined disk's mac must be stored within 5 seconds.
        assertTrue(ScreenKit.pumpUntil(() -> BackupSettingDB.getInstance().existDiskMac(BaseValue.mac), 5000));
    }

    @Test
    public void sideMenuShowsTheDiskAndOpensSettingsAndThePcLoginScan() {
        MainActivity a = PhoneKit.start();
        View menu = a.findViewById(R.id.menu_frame);
        a.toggle();
        // Before any disk is joined, the menu shows the not-connected text; the first back press
        // closes the menu.
        assertTrue(texts(menu).contains(text(R.string.lt_menu_not_connected)));
        a.onBackPressed();
        assertFalse(a.getSlidingMenu().isMenuShowing());

        assertTrue(ScreenKit.pumpUntil(() -> a.curPos == MainActivity.SECOND, 15000));
        a.toggle();
        // The capacity label is compared with its outer whitespace trimmed.
        assertTrue(ScreenKit.pumpUntil(() -> texts(menu).contains(text(R.string.DM_Capacity_Free_Size).trim()), 3000));
        assertTrue(texts(menu).contains(BaseValue.DeviceName));
        a.findViewById(R.id.tv_menu_settings).performClick();
        assertNotNull(PhoneKit.started(SettingsActivity.class));
        // With the camera permission granted, the PC-login entry opens QRScanActivity with the
        // PC-login flag.
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        a.findViewById(R.id.tv_menu_pc_login).performClick();
        assertEquals(QRScanActivity.QR_SCAN_PC_LOGIN, PhoneKit.started(QRScanActivity.class).getIntExtra(QRScanActivity.flag, -1));
    }

    @Test
    public void aNewerFirmwareIsOfferedAndItsDownloadShowsProgressAndCancels() throws Exception {
        File image = new File(ScreenKit.DISK_DIR, "phone-test/fw.bin");
        image.getParentFile().mkdirs();
        try (RandomAccessFile f = new RandomAccessFile(image, "rw")) {
            // Sets the firmware image to a 4 << 20 = 4,194,304-byte file for the download to copy.
            f.setLength(4 << 20);
        }
        PhoneKit.setState("newFw.version", "9.9.9");
        PhoneKit.setState("newFw.file", "phone-test/fw.bin");
        // The download goes into a pipe the test drains only after the cancel, so the copy waits.
        File pipe = new File(ScreenKit.DISK_DIR, ".airdisk-fw/9.9.9");
        pipe.getParentFile().mkdirs();
        // mkfifo must exit with 0, so this test needs a system that provides that command.
        assertEquals(0, new ProcessBuilder("mkfifo", pipe.getPath()).start().waitFor());
        CountDownLatch cancelled = new CountDownLatch(1);
        // Opening the pipe waits for a writer. The reader then holds off for up to 20 seconds
        // until the cancel, and only then drains the pipe so the writer can finish.
        Thread reader = new Thread(() -> {
            try (InputStream in = new FileInputStream(pipe)) {
                cancelled.await(20, TimeUnit.SECONDS);
                while (in.read(new byte[1 << 16]) > 0) {
                }
            } catch (Exception ignored) {
            }
        });
        // As a daemon, a stuck reader does not keep the JVM alive.
        reader.setDaemon(true);
        reader.start();
        // Reports an active, connected Wi-Fi network through the ConnectivityManager shadow before
        // the join.
        ConnectivityManager cm = (ConnectivityManager) BrothersApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        try {
            PhoneKit.startConnected();
            assertTrue(ScreenKit.pumpUntil(() -> ShadowDialog.getLatestDialog() instanceof UDiskTextViewDialog, 5000));
            Dialog offer = ShadowDialog.getLatestDialog();
            // The offer text is the update resource formatted with the new version 9.9.9.
            assertTrue(texts(offer.getWindow().getDecorView()).contains(String.format(text(R.string.DM_setting_update_content1), "9.9.9")));
            offer.findViewById(R.id.galmevia_btn_right).performClick();

            Dialog progress = ShadowDialog.getLatestDialog();
            assertTrue(progress instanceof ProgressDialog);
            ProgressBar bar = progress.findViewById(R.id.galmevia_pb_progress);
            // A progress above zero proves bytes reached the pipe before the cancel.
            assertTrue(ScreenKit.pumpUntil(() -> bar.getProgress() > 0, 5000));
            // Presses cancel, then releases the latch so the blocked writer can end.
            progress.findViewById(R.id.galmevia_btn_left).performClick();
            cancelled.countDown();
            assertTrue(ScreenKit.pumpUntil(() -> !progress.isShowing(), 5000));
            // After the cancel, the latest dialog must show the download-failed text.
            assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(text(R.string.DM_Remind_Upgrade_Downloading_failed)));
        } finally {
            // The latch is released again and the reader joined for up to 5 seconds, so cleanup
            // still runs when an assertion fails.
            cancelled.countDown();
            reader.join(5000);
            pipe.delete();
            image.delete();
            image.getParentFile().delete();
        }
    }

    @Test
    public void sharedDiskCodesFromALinkOrTheClipboardOpenTheSharedDiskScreen() {
        // The link carries the code as "--abcd--", and only "abcd" must reach the shared-disk
        // screen in the bundle.
        ActivityController<MainActivity> c = PhoneKit.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("airdiskhdd://share?code=--abcd--")));
        Intent shared = PhoneKit.started(QRScanConnectActivity.class);
        assertEquals("abcd", shared.getBundleExtra("bundle").getString("bcCode"));
        assertEquals(QRScanConnectActivity.BackClass.SHARED_DEVICE.ordinal(), shared.getBundleExtra("bundle").getInt("BackClass"));

        ClipboardManager clipboard = (ClipboardManager) c.get().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(null, "**wxyz**"));
        // wasInBackground marks the stop and start as a return to the app, when the clipboard is
        // read; the asterisks around "wxyz" are dropped the same way.
        BrothersApplication.getInstance().wasInBackground = true;
        c.pause().stop().start();
        assertEquals("wxyz", PhoneKit.started(QRScanConnectActivity.class).getBundleExtra("bundle").getString("bcCode"));
        // a used code is cleared, so the next return does not open it again
        BrothersApplication.getInstance().wasInBackground = true;
        c.stop().start();
        // Null means no new shared-disk screen was started.
        assertNull(PhoneKit.started(QRScanConnectActivity.class));
    }

    @Test
    public void busEventsOfPasswordChangeNetworkAndDiskLossAndBackPresses() {
        MainActivity a = PhoneKit.startConnected();
        String mac = BaseValue.mac;
        // A password change sends the user to the password dialog for the current mac, returns to
        // FIRST and clears BaseValue.Host to "".
        RxBus.getDefault().send(new PasswordChangeEvent());
        ScreenKit.pump(200);
        assertEquals(mac, PhoneKit.started(GlobalPasswordDialog.class).getStringExtra("VaultPasswordDialogDeviceMacFlag"));
        assertEquals(MainActivity.FIRST, a.curPos);
        assertEquals("", BaseValue.Host);

        // A connected-network event leads to a new scan and a join within 15 seconds.
        RxBus.getDefault().send(new NetWorkStatuEvent(NetWorkStatuEvent.Statu.CONNECTED, "home"));
        assertTrue(ScreenKit.pumpUntil(() -> a.curPos == MainActivity.SECOND, 15000));

        // A lost-disk event for the joined host and mac returns to FIRST and shows the no-disk
        // panel.
        RxBus.getDefault().send(new DeviceOnChangeEvent(false, new DMAllDevice(BaseValue.Host, mac, null, 0, 0, null)));
        ScreenKit.pump(200);
        assertEquals(MainActivity.FIRST, a.curPos);
        assertEquals(View.VISIBLE, a.findViewById(R.id.nodevice).getVisibility());

        // Back first closes the open menu, then shows the quit toast, and only the third press
        // finishes the activity.
        a.toggle();
        a.onBackPressed();
        assertFalse(a.getSlidingMenu().isMenuShowing());
        a.onBackPressed();
        assertEquals(text(R.string.DM_MainAc_Toast_Key_Back_Quit), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }
}
