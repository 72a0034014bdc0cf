package com.zenribex.airdiskhdd.ui;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The connect page: scan, remembered disks, connect, row actions, troubleshooting, QR button. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-port-xxhdpi")
public class ConnectFragmentTest {

    private static final String OTHER_MAC = "66:55:44:33:22:11";

    private String mac;
    private String lan;

    @Before
    public void setUp() throws Exception {
        PhoneKit.reset();
        mac = DMSdk.getInstance().getDevices().get(0).getMac();
        lan = DMSdk.getInstance().getDevices().get(0).getName();
        // a second, unknown disk remembered from before: two disks, so nothing auto-connects
        DMDeviceDB.getInstance().addDeviceBean(new DMDeviceDBBean("Elsewhere", OTHER_MAC, null, "Q3C", "BCUNKNOWN0000001"));
    }

    @After
    public void tearDown() throws Exception {
        PhoneKit.finish();
    }

    private String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void listsTheLanAndRememberedDisksWithOnlineStateAndConnectsTheTappedOne() {
        String bc = BCCodeBean.getBcCode(ObeserverHelper.getObeserverOnBcByUuid(DMSdk.getInstance().getRemoteKey().key).toBlocking().single());
        DMDeviceDB.getInstance().addDeviceBean(new DMDeviceDBBean("Remembered", mac, null, "AirDisk-HDD", bc));
        MainActivity a = PhoneKit.start().get();
        assertTrue(ScreenKit.pumpUntil(() -> PhoneKit.row(a, lan) != null
                && PhoneKit.row(a, text(R.string.lt_device_online)) != null
                && PhoneKit.row(a, text(R.string.lt_device_offline)) != null, 15000));
        assertTrue(PhoneKit.row(a, "Remembered") == PhoneKit.row(a, text(R.string.lt_device_online)));
        assertTrue(PhoneKit.row(a, "Elsewhere") == PhoneKit.row(a, text(R.string.lt_device_offline)));
        assertEquals(MainActivity.FIRST, a.curPos);

        PhoneKit.row(a, "Elsewhere").findViewById(R.id.smContentView).performClick();
        assertEquals(text(R.string.DM_MDNS_Device_Status_Offline_Tip), ShadowToast.getTextOfLatestToast());
        PhoneKit.row(a, "Remembered").findViewById(R.id.smContentView).performClick();
        assertTrue(ScreenKit.pumpUntil(() -> a.curPos == MainActivity.SECOND, 10000));
        assertTrue(mac.equalsIgnoreCase(BaseValue.mac));
        assertEquals("Remembered", BaseValue.DeviceName);
    }

    @Test
    public void aDiskWithAPasswordIsJoinedOnceThePasswordDialogLogsIn() throws Exception {
        PhoneKit.setState("password", "pw1");
        MainActivity a = PhoneKit.start().get();
        assertTrue(ScreenKit.pumpUntil(() -> PhoneKit.row(a, lan) != null, 15000));
        PhoneKit.row(a, lan).findViewById(R.id.smContentView).performClick();
        List<Intent> asked = new ArrayList<>();
        assertTrue(ScreenKit.pumpUntil(() -> {
            Intent i = PhoneKit.started(GlobalPasswordDialog.class);
            return !asked.isEmpty() || i != null && asked.add(i);
        }, 5000));
        assertEquals(mac, asked.get(0).getStringExtra("VaultPasswordDialogDeviceMacFlag"));
        assertEquals(MainActivity.FIRST, a.curPos);

        GlobalPasswordDialog dialog = Robolectric.buildActivity(GlobalPasswordDialog.class, asked.get(0)).setup().get();
        ((EditText) dialog.findViewById(R.id.et_global_password)).setText("pw1");
        dialog.findViewById(R.id.btn_global_password_ok).performClick();
        assertTrue(ScreenKit.pumpUntil(() -> a.curPos == MainActivity.SECOND, 5000));
        assertTrue(mac.equalsIgnoreCase(BaseValue.mac));
    }

    @Test
    public void rowActionsForgetARememberedDiskAndRestartADiskAfterItsPassword() throws Exception {
        PhoneKit.setState("password", "pw1");
        PhoneKit.setState("rebootTime", "1");
        MainActivity a = PhoneKit.start().get();
        assertTrue(ScreenKit.pumpUntil(() -> PhoneKit.row(a, lan) != null && PhoneKit.row(a, "Elsewhere") != null, 15000));
        assertEquals(View.GONE, PhoneKit.row(a, lan).findViewById(R.id.btn_swipe_delete).getVisibility());

        PhoneKit.row(a, "Elsewhere").findViewById(R.id.btn_swipe_delete).performClick();
        assertTrue(ScreenKit.pumpUntil(() -> PhoneKit.row(a, "Elsewhere") == null
                && DMDeviceDB.getInstance().getDeviceBeanByMac(OTHER_MAC) == null, 5000));

        restart(a, "wrong");
        assertTrue(ScreenKit.pumpUntil(() -> text(R.string.DM_SetUI_Failed_Operation).equals(ShadowToast.getTextOfLatestToast()), 5000));
        restart(a, "pw1");
        assertTrue(ScreenKit.pumpUntil(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog
                && ShadowDialog.getLatestDialog().isShowing(), 5000));
        Dialog countdown = ShadowDialog.getLatestDialog();
        // the countdown ends in a new scan
        assertTrue(ScreenKit.pumpUntil(() -> !countdown.isShowing(), 5000));
        assertTrue(ScreenKit.visibleTexts(a.getWindow().getDecorView()).contains(text(R.string.DM_MDNS_Scaning)));
    }

    private void restart(MainActivity a, String password) {
        PhoneKit.row(a, lan).findViewById(R.id.btn_swipe_restart).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof UDiskPasswordInputDialog);
        EditText field = null;
        for (View v : dialog.getWindow().getDecorView().getTouchables()) {
            field = v instanceof EditText ? (EditText) v : field;
        }
        field.setText(password);
        dialog.findViewById(R.id.btn_message_dialog_right).performClick();
    }

    @Test
    public void cancelRescanWithoutNetworkTroubleshootingAndTheQrButton() {
        MainActivity a = PhoneKit.launch(null).get();
        ScreenKit.pump(200);
        a.findViewById(R.id.btn_cancle).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.nodevice).getVisibility());
        // no network seen: the rescan ends at once, back on the no-disk panel
        a.findViewById(R.id.btn_rescan_device).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.nodevice).getVisibility());
        ScreenKit.pump(500);
        assertEquals(View.VISIBLE, a.findViewById(R.id.nodevice).getVisibility());
        assertEquals(text(R.string.DM_MDNS_rescan_Button), ((TextView) a.findViewById(R.id.btn_cancle)).getText().toString());

        a.findViewById(R.id.iv_troubleshooting).performClick();
        ScreenKit.pump(200);
        assertNotNull(a.findFragment(TroubleShootingFragment.class));
        assertTrue(ScreenKit.visibleTexts(a.getWindow().getDecorView()).contains(text(R.string.lt_troubleshooting)));

        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ScreenKit.pump(200);
        assertNull(a.findFragment(TroubleShootingFragment.class));
        assertTrue(PhoneKit.connectPage(a).isVisible());
        assertFalse(a.isFinishing());
        assertNull(ShadowToast.getTextOfLatestToast());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        a.findViewById(R.id.btn_qr_scan_enter).performClick();
        Intent scan = PhoneKit.started(QRScanActivity.class);
        assertEquals(QRScanActivity.QR_SCAN_CONNECT_DEVICE, scan.getIntExtra(QRScanActivity.flag, -1));
    }
}
