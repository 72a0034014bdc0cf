/*
 * Robolectric tests of the phone connect screen inside MainActivity. They cover listing disks seen
 * on the network and disks remembered in DMDeviceDB, joining a disk with or without a password,
 * the swipe actions that forget or restart a disk, reading a database left by schema version 6,
 * and the no-disk panel. Every test begins from PhoneKit.reset with one extra remembered disk the
 * cloud does not know, so two disks are listed and the screen waits for a tap. State keys are set
 * with PhoneKit.setState before the activity starts. Results are then polled with
 * ScreenKit.pumpUntil under millisecond timeouts, and rows are found by their text through
 * PhoneKit.row.
 */
package com.zenribex.airdiskhdd.ui;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenribex.airdiskhdd.BaseValue;
import com.zenribex.airdiskhdd.ScreenKit;
import com.zenribex.airdiskhdd.db.DMDeviceDB;
import com.zenribex.airdiskhdd.model.BCCodeBean;
import com.zenribex.airdiskhdd.model.DMDeviceDBBean;
import com.zenribex.airdiskhdd.server.ObeserverHelper;
import com.zenribex.airdiskhdd.tv.R;
import com.zenribex.airdiskhdd.view.GlobalPasswordDialog;
import com.zenribex.airdiskhdd.view.ProgressDialog;
import com.zenribex.airdiskhdd.view.UDiskPasswordInputDialog;
import com.zenribex.dmsdk.DMSdk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.zenribex.airdiskhdd.ui.PhoneKit.row;
import static com.zenribex.airdiskhdd.ui.PhoneKit.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-port-xxhdpi")
public class ConnectFragmentTest {

    /**
     * Mac of the extra remembered disk. It differs from the SDK device's mac so the two rows never
     * merge, and later checks use it to confirm the database entry is removed.
     */
    private static final String OTHER_MAC = "66:55:44:33:22:11";
    private String mac;
    private String lan;

    @Before
    public void setUp() throws Exception {
        PhoneKit.reset();
        // Both values come from the first device the SDK reports. lan is the name its network row
        // shows, and mac is later matched against the password dialog extra and BaseValue.mac.
        mac = DMSdk.getInstance().getDevices().get(0).getMac();
        lan = DMSdk.getInstance().getDevices().get(0).getName();
        // a second disk, unknown to the cloud, remembered from before: two disks, so none is joined by itself
        DMDeviceDB.getInstance().addDeviceBean(new DMDeviceDBBean("Elsewhere", OTHER_MAC, null, "Q3C", "BCUNKNOWN0000001"));
    }

    @After
    public void tearDown() throws Exception {
        PhoneKit.finish();
    }

    @Test
    public void listsTheLanAndRememberedDisksWithOnlineStateAndConnectsTheTappedOne() {
        // Looks up the bc code for the SDK's remote key, blocking for the single result. Stored
        // under the SDK device's mac, it makes "Remembered" a disk the cloud knows, which the
        // screen shows online, while "Elsewhere" with its unknown code shows offline.
        String bc = BCCodeBean.getBcCode(ObeserverHelper.getObeserverOnBcByUuid(DMSdk.getInstance().getRemoteKey().key).toBlocking().single());
        DMDeviceDB.getInstance().addDeviceBean(new DMDeviceDBBean("Remembered", mac, null, "AirDisk-HDD", bc));
        MainActivity a = PhoneKit.start();
        assertTrue(ScreenKit.pumpUntil(() -> row(a, lan) != null && row(a, text(R.string.lt_device_online)) != null
                && row(a, text(R.string.lt_device_offline)) != null, 15000));
        // assertSame ties each state label to its disk: the row found by the name must be the very
        // view that holds the online text.
        assertSame(row(a, "Remembered"), row(a, text(R.string.lt_device_online)));
        assertSame(row(a, "Elsewhere"), row(a, text(R.string.lt_device_offline)));
        // Two listed disks mean nothing is joined by itself, so the page is still FIRST.
        assertEquals(MainActivity.FIRST, a.curPos);

        row(a, "Elsewhere").findViewById(R.id.smContentView).performClick();
        // Tapping an offline disk only toasts and does not connect.
        assertEquals(text(R.string.DM_MDNS_Device_Status_Offline_Tip), ShadowToast.getTextOfLatestToast());
        row(a, "Remembered").findViewById(R.id.smContentView).performClick();
        assertTrue(ScreenKit.pumpUntil(() -> a.curPos == MainActivity.SECOND, 10000));
        // The joined name is the remembered one, not the name the network row shows.
        assertEquals("Remembered", BaseValue.DeviceName);
    }

    @Test
    public void aDiskWithAPasswordIsJoinedOnceThePasswordDialogLogsIn() throws Exception {
        PhoneKit.setState("password", "pw1");
        MainActivity a = PhoneKit.start();
        assertTrue(ScreenKit.pumpUntil(() -> row(a, lan) != null, 15000));
        row(a, lan).findViewById(R.id.smContentView).performClick();
        Intent[] asked = new Intent[1];
        // The array cell keeps the first non-null result, so a later poll that finds nothing
        // cannot reset it to null before the assertion.
        assertTrue(ScreenKit.pumpUntil(() -> (asked[0] = asked[0] != null ? asked[0] : PhoneKit.started(GlobalPasswordDialog.class)) != null, 5000));
        assertEquals(mac, asked[0].getStringExtra("VaultPasswordDialogDeviceMacFlag"));
        assertEquals(MainActivity.FIRST, a.curPos);
        // no second tap while the connect runs
        assertFalse(row(a, lan).findViewById(R.id.smContentView).isEnabled());

        // The dialog activity is built from the captured intent, so it receives the same mac extra
        // that was just checked.
        GlobalPasswordDialog dialog = Robolectric.buildActivity(GlobalPasswordDialog.class, asked[0]).setup().get();
        ((EditText) dialog.findViewById(R.id.et_global_password)).setText("pw1");
        dialog.findViewById(R.id.btn_global_password_ok).performClick();
        assertTrue(ScreenKit.pumpUntil(() -> a.curPos == MainActivity.SECOND, 5000));
        // The mac is compared without regard to case.
        assertTrue(mac.equalsIgnoreCase(BaseValue.mac));
    }

    @Test
    public void rowActionsForgetARememberedDiskAndRestartADiskAfterItsPassword() throws Exception {
        PhoneKit.setState("password", "pw1");
        PhoneKit.setState("rebootTime", "1");
        MainActivity a = PhoneKit.start();
        assertTrue(ScreenKit.pumpUntil(() -> row(a, lan) != null && row(a, "Elsewhere") != null, 15000));
        // The row for the network-only disk has no visible delete button, so only remembered disks
        // can be forgotten.
        assertEquals(View.GONE, row(a, lan).findViewById(R.id.btn_swipe_delete).getVisibility());

        row(a, "Elsewhere").findViewById(R.id.btn_swipe_delete).performClick();
        // Forgetting must remove both the row and the database entry for OTHER_MAC.
        assertTrue(ScreenKit.pumpUntil(() -> row(a, "Elsewhere") == null && DMDeviceDB.getInstance().getDeviceBeanByMac(OTHER_MAC) == null, 5000));

        // A wrong password gives the failed-operation toast; the right one then opens a
        // ProgressDialog countdown.
        restart(a, "wrong");
        assertTrue(ScreenKit.pumpUntil(() -> text(R.string.DM_SetUI_Failed_Operation).equals(ShadowToast.getTextOfLatestToast()), 5000));
        restart(a, "pw1");
        assertTrue(ScreenKit.pumpUntil(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing(), 5000));
        Dialog countdown = ShadowDialog.getLatestDialog();
        // the countdown ends in a new scan
        assertTrue(ScreenKit.pumpUntil(() -> !countdown.isShowing(), 5000));
        // With rebootTime set to 1, the countdown is expected to close within the 5-second poll,
        // and the scanning text must then show.
        assertTrue(PhoneKit.texts(a.getWindow().getDecorView()).contains(text(R.string.DM_MDNS_Scaning)));
    }

    @Test
    public void aRestartCountdownEndsWithThePage() throws Exception {
        PhoneKit.setState("password", "pw1");
        PhoneKit.setState("rebootTime", "1");
        // Wi-Fi is turned on by hand because this test builds the activity directly rather than
        // through PhoneKit.
        ScreenKit.setWifi(RuntimeEnvironment.getApplication(), true);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(ScreenKit.pumpUntil(() -> row(c.get(), lan) != null, 15000));
        restart(c.get(), "pw1");
        assertTrue(ScreenKit.pumpUntil(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog, 5000));
        // on a phone an error on the main thread ends the app
        Throwable[] crash = new Throwable[1];
        // Any throwable reaching the main thread during the 1.5-second pump is caught here; the
        // handler is cleared afterwards so later tests keep the default.
        Thread.currentThread().setUncaughtExceptionHandler((t, e) -> crash[0] = e);
        c.pause().stop().destroy();
        ScreenKit.pump(1500);
        Thread.currentThread().setUncaughtExceptionHandler(null);
        assertNull(crash[0]);
    }

    @Test
    public void disksRememberedByAnOlderVersionAreListedAndJoinedWithoutACopy() throws Exception {
        // the database as version 6 left it: no model column, a mac in lower case
        PhoneKit.reset();
        // The mac state is upper case while the stored row is lower case, so matching the joined
        // disk to its row must ignore case.
        PhoneKit.setState("mac", "AA:BB:CC:DD:EE:01");
        // Deleting first ensures only the hand-built old schema exists when the app opens the
        // file.
        RuntimeEnvironment.getApplication().deleteDatabase("DMDeviceLogin.db");
        SQLiteDatabase old = RuntimeEnvironment.getApplication().openOrCreateDatabase("DMDeviceLogin.db", 0, null);
        old.execSQL("CREATE TABLE deviceinfo(_name TEXT, _license TEXT, _mac TEXT)");
        // "Remembered" carries the SDK's remote key as its license; "Elsewhere" carries a
        // placeholder license text.
        old.execSQL("INSERT INTO deviceinfo VALUES(?,?,?)", new Object[]{"Remembered", DMSdk.getInstance().getRemoteKey().key, "aa:bb:cc:dd:ee:01"});
        old.execSQL("INSERT INTO deviceinfo VALUES(?,?,?)", new Object[]{"Elsewhere", "none", OTHER_MAC});
        // Setting version 6 makes the app's open path treat the file as that older version.
        old.setVersion(6);
        old.close();
        MainActivity a = PhoneKit.start();
        assertTrue(ScreenKit.pumpUntil(() -> row(a, "Remembered") != null && row(a, "Elsewhere") != null, 15000));
        row(a, "Remembered").findViewById(R.id.smContentView).performClick();
        assertTrue(ScreenKit.pumpUntil(() -> a.curPos == MainActivity.SECOND, 10000));
        // the joined disk is found in the database and not stored a second time
        ScreenKit.pump(1500);
        // A count of 2 shows the joined disk matched its lower-case row instead of being added as
        // a third entry.
        assertEquals(2, DMDeviceDB.getInstance().getDeviceBean().size());
    }

    /**
     * Taps restart on the network disk's row, expects a UDiskPasswordInputDialog, writes the
     * password into every EditText among the dialog's touchable views, then presses the right-hand
     * button.
     */
    private void restart(MainActivity a, String password) {
        row(a, lan).findViewById(R.id.btn_swipe_restart).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof UDiskPasswordInputDialog);
        for (View v : dialog.getWindow().getDecorView().getTouchables()) {
            if (v instanceof EditText) {
                ((EditText) v).setText(password);
            }
        }
        dialog.findViewById(R.id.btn_message_dialog_right).performClick();
    }

    @Test
    public void cancelRescanWithoutNetworkTroubleshootingAndTheQrButton() {
        // Launched with a null intent and no Wi-Fi report.
        MainActivity a = PhoneKit.launch(null).get();
        ScreenKit.pump(200);
        // Cancelling the scan shows the no-disk panel.
        a.findViewById(R.id.btn_cancle).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.nodevice).getVisibility());
        // no network seen: the rescan ends at once, back on the no-disk panel
        a.findViewById(R.id.btn_rescan_device).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.nodevice).getVisibility());
        ScreenKit.pump(500);
        assertEquals(View.VISIBLE, a.findViewById(R.id.nodevice).getVisibility());
        // After the rescan ends, the cancel button reads as the rescan label.
        assertEquals(text(R.string.DM_MDNS_rescan_Button), ((TextView) a.findViewById(R.id.btn_cancle)).getText().toString());

        a.findViewById(R.id.iv_troubleshooting).performClick();
        ScreenKit.pump(200);
        assertTrue(PhoneKit.texts(a.getWindow().getDecorView()).contains(text(R.string.lt_troubleshooting)));
        // A full down-up back pair closes the troubleshooting page only: the connect fragment
        // returns, the activity stays open and no quit toast appears.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ScreenKit.pump(200);
        assertNull(a.findFragment(TroubleShootingFragment.class));
        assertTrue(a.findFragment(ConnectFragment.class).isVisible());
        assertFalse(a.isFinishing());
        assertNull(ShadowToast.getTextOfLatestToast());

        // The camera permission is granted first, so the QR button opens QRScanActivity with the
        // connect flag.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        a.findViewById(R.id.btn_qr_scan_enter).performClick();
        assertEquals(QRScanActivity.QR_SCAN_CONNECT_DEVICE, PhoneKit.started(QRScanActivity.class).getIntExtra(QRScanActivity.flag, -1));
    }
}
