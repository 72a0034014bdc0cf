/*
 * Robolectric tests that drive the TV app from the launcher to a connected disk: the device list,
 * the password dialog, QR login through the cloud endpoint, the file browser, the menu and a lost
 * session. Each test shares a TvKit. Its setUp resets both device database singletons and the
 * saved device info, leaves touch mode and turns Wi-Fi on. Its tearDown destroys every activity it
 * built and restores the disk's state file. Tests change the disk's behaviour by writing keys into
 * that file with TvKit.setState, then wait with ScreenKit.pumpUntil for the screen to react;
 * activities the app launches are caught by kit.next and built by kit.start.
 */
package com.zenribex.airdiskhdd.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zenribex.airdiskhdd.BaseValue;
import com.zenribex.airdiskhdd.ScreenKit;
import com.zenribex.airdiskhdd.db.DMDevicePasswordDB;
import com.zenribex.airdiskhdd.event.DisconnectEvent;
import com.zenribex.airdiskhdd.tv.R;
import com.zenribex.airdiskhdd.tv.ui.SettingsTVActivity;
import com.zenribex.airdiskhdd.view.GlobalPasswordDialog;
import com.zenribex.dmsdk.RxBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** From the TV launcher to a disk and through its folders. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-xhdpi")
public class TvConnectBrowseTest {
    /**
     * JUnit 4 makes a fresh test instance per test method, so the kit's lists of built activities
     * and caught intents start empty each time.
     */
    private final TvKit kit = new TvKit();

    @Before
    public void setUp() throws Exception {
        // Must run first: it creates kit.dir on the disk and nulls each database's mInstance, so
        // no password saved by an earlier test is seen.
        kit.setUp();
    }

    @After
    public void tearDown() throws Exception {
        // Activities are destroyed before the services stop and the device disconnects; then the
        // state file is put back and the test folder deleted with its contents.
        kit.tearDown();
    }

    @Test
    public void browsesFoldersWithSizesThumbnailsAndBackGoesUp() throws Exception {
        // Fixture: an empty subfolder, a text file whose five bytes "hello" should list as "5 B",
        // and a 40x30 solid red PNG for the thumbnail.
        new File(kit.dir, "sub").mkdirs();
        Files.write(new File(kit.dir, "a.txt").toPath(), "hello".getBytes());
        Bitmap red = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (OutputStream out = Files.newOutputStream(new File(kit.dir, "red.png").toPath())) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // browse() connects through the launcher, clicks the disk folder, then tvtest, and waits
        // until the navigation bar ends with that folder's name.
        MainTVActivity tv = kit.browse();
        View root = tv.getWindow().getDecorView();
        // The breadcrumb joins the root label, the disk folder name and tvtest with two spaces on
        // each side of '>'.
        assertEquals("AirDisk  >  " + ScreenKit.DISK_DIR.getName() + "  >  tvtest",
                ((TextView) ((android.view.ViewGroup) tv.findViewById(R.id.et_navigate)).getChildAt(0)).getText().toString());
        // containsAll ignores any other visible text, such as dates or headers.
        assertTrue(ScreenKit.visibleTexts(root).containsAll(java.util.Arrays.asList("sub", "a.txt", "5 B", "red.png")));
        // The loading panel must be hidden once the listing is shown.
        assertEquals(View.GONE, tv.findViewById(R.id.layout_loading).getVisibility());
        ImageView icon = TvKit.row(TvKit.files(tv), "red.png").findViewById(R.id.iv_icon);
        // Thumbnails load asynchronously, so this polls for up to 10 s; only the PNG's own content
        // can make the icon's centre pixel exactly Color.RED.
        assertTrue("thumbnail from the disk", ScreenKit.pumpUntil(() -> centre(icon) == Color.RED, 10000));

        TvKit.click(TvKit.files(tv), "sub");
        // Entering "sub" is confirmed by the a.txt row leaving the list, since the subfolder is
        // empty.
        ScreenKit.pumpUntil(() -> TvKit.row(TvKit.files(tv), "a.txt") == null, 5000);
        // Back goes straight to onKeyDown; the browser should step up one folder rather than
        // close.
        tv.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(ScreenKit.pumpUntil(() -> TvKit.row(TvKit.files(tv), "a.txt") != null, 5000));
        // Still not finishing proves that Back was used for navigation.
        assertTrue(!tv.isFinishing());
    }

    /**
     * Returns 0 when there is no drawable or the view has no size yet, so an unloaded icon never
     * counts as red; otherwise it renders the view into a bitmap of its size and samples the
     * middle, e.g. pixel (50, 40) of a 100x80 view.
     */
    private static int centre(ImageView v) {
        if (v.getDrawable() == null || v.getWidth() == 0) return 0;
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b.getPixel(v.getWidth() / 2, v.getHeight() / 2);
    }

    @Test
    public void wrongPasswordAsksForItThenLogsInAndKeepsIt() throws Exception {
        // The disk now demands "pw1", so the click below must lead to the password dialog.
        TvKit.setState("password", "pw1");
        MainLoginActivity login = kit.launch();
        TvKit.click(login.findViewById(R.id.lv_device_list), "AirDisk");
        // The dialog is its own activity: kit.next catches the intent the app started and
        // kit.start builds it from that intent.
        GlobalPasswordDialog dialog = kit.start(GlobalPasswordDialog.class, kit.next(GlobalPasswordDialog.class));
        TextView password = dialog.findViewById(R.id.et_global_password);
        password.setText("bad");
        dialog.findViewById(R.id.btn_global_password_ok).performClick();
        // A rejected password shows the error line and keeps the dialog open for another try.
        assertTrue(ScreenKit.pumpUntil(() -> dialog.findViewById(R.id.tv_global_password_error).getVisibility() == View.VISIBLE, 5000));
        password.setText("pw1");
        dialog.findViewById(R.id.btn_global_password_ok).performClick();
        // The right password lets the app open the browser.
        kit.next(MainTVActivity.class);
        // The accepted password is stored under the device's MAC, so the next connection can reuse
        // it.
        assertEquals("pw1", DMDevicePasswordDB.getInstance().getDevicePasswordBeanByMac(BaseValue.mac).password);
        assertEquals("127.0.0.1", BaseValue.Host);
    }

    @Test
    public void cancelledPasswordShowsFailPanelWhoseButtonsWork() throws Exception {
        TvKit.setState("password", "pw1");
        MainLoginActivity login = kit.launch();
        TvKit.click(login.findViewById(R.id.lv_device_list), "AirDisk");
        // Cancelling the prompt must end the attempt and show the connect-fail panel on the
        // launcher.
        kit.start(GlobalPasswordDialog.class, kit.next(GlobalPasswordDialog.class)).findViewById(R.id.btn_global_password_cancel).performClick();
        View fail = login.findViewById(R.id.rlyt_device_connect_fail);
        assertTrue(ScreenKit.pumpUntil(() -> fail.getVisibility() == View.VISIBLE, 5000));
        login.findViewById(R.id.btn_retry).performClick();
        // Retry hides the panel at once, before any network work.
        assertEquals(View.GONE, fail.getVisibility());
        // The retry leads to the password prompt again.
        kit.next(GlobalPasswordDialog.class);
        // Waits out the device scan; per the note, relogin taps made during a scan are ignored.
        ScreenKit.pumpUntil(() -> !login.isScaning.get(), 10000); // taps during a scan do nothing
        login.findViewById(R.id.btn_relogin).performClick();
        // Relogin brings back the main launcher layout, and the disk is listed again after a new
        // scan.
        assertEquals(View.VISIBLE, login.findViewById(R.id.llyt_main).getVisibility());
        assertTrue(ScreenKit.pumpUntil(() -> TvKit.row(login.findViewById(R.id.lv_device_list), "AirDisk") != null, 10000));
    }

    @Test
    public void qrLoginConnectsThroughCloudAndTunnel() throws Exception {
        MainLoginActivity login = kit.launch();
        // The QR image is fetched asynchronously, so this waits for it to appear.
        assertTrue(ScreenKit.pumpUntil(() -> ((ImageView) login.findViewById(R.id.iv_qrcode)).getDrawable() != null, 10000));
        Bitmap qr = ScreenKit.framedQr(((BitmapDrawable) ((ImageView) login.findViewById(R.id.iv_qrcode)).getDrawable()).getBitmap());
        // RGBLuminanceSource takes packed ARGB ints, so the pixels are copied row by row with the
        // bitmap width as stride.
        int[] px = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(px, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // PURE_BARCODE tells ZXing the image holds only the code, so it does not search for it;
        // the decoded text is the auth URL the TV is waiting on.
        String authUrl = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), px))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
        // what the phone app sends after scanning: the disk it is logged in to
        String info = "{\"deviceInfo\":{\"mac\":\"00:11:22:33:44:55\",\"name\":\"AirDisk\",\"model\":\"AirDisk-HDD\",\"bc\":\"BC00112233445501\"}}";
        // NO_WRAP keeps the Base64 on one line, so it fits inside the JSON string without an
        // escaped newline.
        String code = Base64.encodeToString(info.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        // The cloud endpoint's base comes from the airdisk.cloud.url system property, and
        // "pcauth/auth" is appended directly, so the base must end with a slash.
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("airdisk.cloud.url") + "pcauth/auth").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("{\"authUrl\":\"" + authUrl + "\",\"authCode\":\"" + code + "\"}").getBytes(StandardCharsets.UTF_8));
        // A 200 means the cloud accepted the code; the TV is then expected to connect to the named
        // disk through the tunnel.
        assertEquals(200, c.getResponseCode());
        kit.next(MainTVActivity.class);
        // The device name comes from the deviceInfo the phone sent.
        assertEquals("AirDisk", BaseValue.DeviceName);
    }

    @Test
    public void qrLoginFailsWhenRemoteAccessIsOff() throws Exception {
        // Remote access is turned off on the disk, so the tunnel stays closed.
        TvKit.setState("remote", "false");
        MainLoginActivity login = kit.launch();
        // Calls the auth-code callback directly, skipping the QR and cloud steps to test only the
        // connect path.
        login.onCallbackAuthCode(Base64.encodeToString(
                "{\"deviceInfo\":{\"mac\":\"00:11:22:33:44:55\",\"name\":\"AirDisk\",\"bc\":\"BC00112233445501\"}}".getBytes(), Base64.NO_WRAP));
        View fail = login.findViewById(R.id.rlyt_device_connect_fail);
        assertTrue(ScreenKit.pumpUntil(() -> fail.getVisibility() == View.VISIBLE, 10000));
        // a retry goes through the tunnel again: closed while remote access is off, then open
        login.findViewById(R.id.btn_retry).performClick();
        assertEquals(View.GONE, fail.getVisibility());
        // The retry fails again while remote access is still off, and the panel comes back.
        assertTrue(ScreenKit.pumpUntil(() -> fail.getVisibility() == View.VISIBLE, 10000));
        TvKit.setState("remote", "true");
        login.findViewById(R.id.btn_retry).performClick();
        // With remote access on, the next retry reaches the browser.
        kit.next(MainTVActivity.class);
    }

    @Test
    public void diskWithoutPasswordAsksToSetOne() throws Exception {
        // The test expects this supportFunction value to make the disk report that it has no
        // password set.
        TvKit.setState("supportFunction", "29");
        MainTVActivity tv = kit.start(MainTVActivity.class, kit.connect());
        // The prompt is a plain AlertDialog, so this waits until the latest one exists and is
        // showing.
        assertTrue(ScreenKit.pumpUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 10000));
        // The message is read through the dialog's shadow and compared with the force-set-password
        // string.
        assertEquals(tv.getString(R.string.files_force_set_password),
                ((ShadowAlertDialog) org.robolectric.shadow.api.Shadow.extract(ShadowAlertDialog.getLatestAlertDialog())).getMessage().toString());
    }

    @Test
    public void menuKeySwitchesGridOpensSettingsAndSwitchesDevice() throws Exception {
        MainTVActivity tv = kit.start(MainTVActivity.class, kit.connect());
        View menu = tv.findViewById(R.id.rlyt_mian_menu);
        // The Menu key opens the menu panel.
        tv.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertEquals(View.VISIBLE, menu.getVisibility());
        // Choosing grid swaps the file list's layout manager to a grid.
        tv.findViewById(R.id.rtly_mian_grid).performClick();
        assertTrue(TvKit.files(tv).getLayoutManager() instanceof GridLayoutManager);
        // The menu closes itself after a choice; this waits until it is gone before reopening it.
        ScreenKit.pumpUntil(() -> menu.getVisibility() == View.GONE, 3000);
        tv.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        // The entry now offers list view, showing that the grid choice took effect.
        assertEquals(tv.getString(R.string.DM_main_list_view), ((TextView) tv.findViewById(R.id.iv_grid_text)).getText());
        ScreenKit.pump(1000);
        tv.findViewById(R.id.rtly_mian_setting).performClick();
        // Settings opens as its own activity.
        kit.next(SettingsTVActivity.class);
        ScreenKit.pump(1000);
        tv.findViewById(R.id.rtly_mian_login_out).performClick();
        // Logging out asks for confirmation; the right-hand button confirms.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_message_dialog_right).performClick();
        kit.next(MainLoginActivity.class);
        // After the switch the browser finishes and the launcher is started.
        assertTrue(tv.isFinishing());
    }

    @Test
    public void droppedSessionAsksForPasswordAndLostDiskDisconnects() throws Exception {
        MainTVActivity tv = kit.start(MainTVActivity.class, kit.connect());
        // the password is changed on the disk (from the phone): the session ends
        TvKit.setState("password", "new");
        Intent ask = kit.next(GlobalPasswordDialog.class);
        // The app asks for the password again with flag 1 in the dialog intent.
        assertEquals(1, ask.getIntExtra("VaultPasswordDialogFlag", -1));
        // The saved password for this MAC is removed, since it no longer works.
        assertNull(DMDevicePasswordDB.getInstance().getDevicePasswordBeanByMac(BaseValue.mac));
        Object[] got = new Object[1];
        // A one-element array lets the lambda record the event while the variable stays
        // effectively final.
        rx.Subscription s = RxBus.getDefault().toObservable().subscribe(o -> { if (o instanceof DisconnectEvent) got[0] = o; });
        File away = new File(ScreenKit.DISK_DIR.getPath() + ".away");
        // Renaming the disk folder makes the disk vanish, which should lead to a DisconnectEvent.
        assertTrue(ScreenKit.DISK_DIR.renameTo(away));
        try {
            assertTrue(ScreenKit.pumpUntil(() -> got[0] != null, 6000));
        } finally {
            // Always restores the folder and drops the subscription, so later tests see the disk
            // and no extra bus listener.
            away.renameTo(ScreenKit.DISK_DIR);
            s.unsubscribe();
        }
    }
}
