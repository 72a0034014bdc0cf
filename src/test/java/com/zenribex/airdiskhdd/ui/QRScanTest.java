/*
 * Exercises the phone's QR screens under Robolectric: scanning a disk code from the connect page,
 * album pictures, manual code entry, each outcome of the connect screen, a shared invitation link,
 * and logging the TV screen in from the side menu. Codes are drawn with ZXing's QRCodeWriter into
 * 300x300 PNGs under target/. The scanner is pointed at one through the airdisk.camera.image
 * system property, which tearDown clears. A TvKit instance starts activities and finds their
 * intents. tearDown also uninitialises P2PInitTask and clears BaseValue, which a successful
 * connect fills with the disk's mac and host.
 */
package com.zenribex.airdiskhdd.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tutk.IOTC.P2PInitTask;
import com.zenribex.airdiskhdd.BaseValue;
import com.zenribex.airdiskhdd.ScreenKit;
import com.zenribex.airdiskhdd.server.ObeserverHelper;
import com.zenribex.airdiskhdd.tv.R;
import com.zenribex.airdiskhdd.view.passwordview.GridPasswordView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The phone's QR screens, from the connect page and the side menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-port-xxhdpi")
public class QRScanTest {
    /** The stand-in disk's bc code (from its default mac). */
    private static final String BC = "BC00112233445501";
    private static final String DISK_CODE = "{\"bcCode\":\"" + BC + "\"}";
    /**
     * JUnit makes a new test instance per test, so each test gets its own TvKit set up and torn
     * down around it.
     */
    private final TvKit kit = new TvKit();

    @Before
    public void setUp() throws Exception {
        kit.setUp();
        // Camera for the scan screen, storage for picking album pictures; granted before any
        // screen starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() throws Exception {
        kit.tearDown();
        // Clearing the property keeps a picture set by one test from being scanned in the next.
        System.clearProperty("airdisk.camera.image");
        P2PInitTask.getInstance().unInit();
        BaseValue.cleanDeviceInfo();
    }

    /** The bitmap as a PNG in target/. */
    private static File png(String name, Bitmap bitmap) throws Exception {
        // The absolute path is what goes into the system property, so it works regardless of where
        // it is read.
        File f = new File("target", "qr-" + name + ".png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(f)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /** A PNG of this text as a QR code. */
    private static File code(String name, String text) throws Exception {
        // The matrix is requested at 300x300, and each set module is copied as a black pixel and
        // every other one as white into a bitmap of the same size.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        Bitmap b = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 300; y++) for (int x = 0; x < 300; x++) b.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
        return png(name, b);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * The screen reads a Bundle under "bundle" holding bcCode and BackClass. In these tests
     * BackClass 1 changes the button text to "re-enter", and 2 makes an unknown code close the
     * screen with a toast.
     */
    private QRScanConnectActivity connectScreen(int backClass, String code) {
        Bundle bundle = new Bundle();
        bundle.putString("bcCode", code);
        bundle.putInt("BackClass", backClass);
        return kit.start(QRScanConnectActivity.class, new Intent(RuntimeEnvironment.getApplication(), QRScanConnectActivity.class).putExtra("bundle", bundle));
    }

    private static boolean shows(Activity a, int id) {
        // Polls for up to 10000 and returns false instead of failing, so each caller wraps it in
        // assertTrue.
        return ScreenKit.pumpUntil(() -> a.findViewById(id).getVisibility() == View.VISIBLE, 10000);
    }

    @Test
    public void scanDiskCodeFromConnectPageConnectsAndOpensFiles() throws Exception {
        // The camera image must be set before the scan screen starts, so it decodes the disk code.
        System.setProperty("airdisk.camera.image", code("disk", DISK_CODE).getPath());
        MainActivity main = kit.start(MainActivity.class, null);
        main.findViewById(R.id.btn_scan_qr).performClick();
        // The scan screen is started from the intent the button produced; it then starts the
        // connect screen.
        kit.start(QRScanActivity.class, kit.next(QRScanActivity.class));
        QRScanConnectActivity connect = kit.start(QRScanConnectActivity.class, kit.next(QRScanConnectActivity.class));
        assertTrue(shows(connect, R.id.rtly_device_info));
        assertEquals("AirDisk-HDD (AirDisk)", text(connect, R.id.device_model));
        connect.findViewById(R.id.btn_device_connect).performClick();
        // Connecting sends MainActivity an intent with qrScanComplete true and finishes the
        // connect screen.
        assertTrue(kit.next(MainActivity.class).getBooleanExtra("qrScanComplete", false));
        assertTrue(connect.isFinishing());
        // A connect writes the disk's mac and host into BaseValue; tearDown clears them.
        assertEquals("00:11:22:33:44:55", BaseValue.mac);
        assertEquals("127.0.0.1", BaseValue.Host);
    }

    /** The album button, and the picture the user picks. */
    private static void pick(QRScanActivity scan, File picture) {
        // On this screen the text_selectall view acts as the album button and starts ACTION_PICK
        // for a result.
        scan.findViewById(R.id.text_selectall).performClick();
        Intent pick = shadowOf(scan).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Pulls one intent off the application's started queue so that later kit.next lookups do
        // not meet the pick intent.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The picked picture comes back as a file URI in a RESULT_OK result.
        shadowOf(scan).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    }

    @Test
    public void albumManualInputAndWhereIsMyCode() throws Exception {
        QRScanActivity scan = kit.start(QRScanActivity.class, new Intent(RuntimeEnvironment.getApplication(), QRScanActivity.class).putExtra("flag", 0));
        // a picture without a code, then one with the disk's code
        Bitmap blank = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        // A blank white picture has no code and must give the "input illegal" toast.
        pick(scan, png("blank", blank));
        assertTrue(ScreenKit.pumpUntil(() -> scan.getString(R.string.DM_Lanch_BC_Input_Illegal).equals(ShadowToast.getTextOfLatestToast()), 5000));
        pick(scan, code("album", DISK_CODE));
        assertEquals(DISK_CODE, kit.next(QRScanConnectActivity.class).getBundleExtra("bundle").getString("bcCode"));

        scan.findViewById(R.id.tv_manual_input_bc).performClick();
        ScreenKit.pump(100);
        QRManulInputFragment manual = (QRManulInputFragment) scan.findFragment(QRManulInputFragment.class);
        GridPasswordView field = manual.getView().findViewById(R.id.pswView);
        // The trailing "!" makes the code invalid, so next_step shows the error tips instead of
        // moving on.
        field.setText("BC0011223344550!");
        manual.getView().findViewById(R.id.next_step).performClick();
        assertEquals(View.VISIBLE, manual.getView().findViewById(R.id.llyt_error_tips).getVisibility());
        field.setText(BC);
        ScreenKit.pump(50); // ButterKnife takes one click a frame
        assertEquals(View.INVISIBLE, manual.getView().findViewById(R.id.llyt_error_tips).getVisibility());
        manual.getView().findViewById(R.id.next_step).performClick();
        QRScanConnectActivity connect = kit.start(QRScanConnectActivity.class, kit.next(QRScanConnectActivity.class));
        // A manually entered code opens the connect screen under the manual-input title.
        assertEquals(connect.getString(R.string.DM_Lanch_BC_Input_Portal_Title), text(connect, R.id.titlebar_title));
        assertTrue(shows(connect, R.id.rtly_device_info));

        // Backing out of the manual fragment leaves the scan screen showing, where the
        // where-is-my-code button opens QRBcCodePositionShow.
        manual.getView().findViewById(R.id.layout_back).performClick();
        ScreenKit.pump(100);
        scan.findViewById(R.id.tv_where_my_bccode).performClick();
        ScreenKit.pump(100);
        assertTrue(scan.findFragment(QRBcCodePositionShow.class).isVisible());
    }

    @Test
    public void connectScreenShowsEachStateOfTheCode() throws Exception {
        // A string that is not a code gives the illegal message, and the rescan button finishes
        // the screen.
        QRScanConnectActivity a = connectScreen(0, "not a disk code");
        assertTrue(shows(a, R.id.nodevice));
        assertEquals(a.getString(R.string.DM_Lanch_QR_Scan_Illegal), text(a, R.id.message));
        a.findViewById(R.id.btn_rescan_device).performClick();
        assertTrue(a.isFinishing());

        a = connectScreen(0, "{\"bcCode\":\"BC00000000000000\"}"); // unknown to the cloud
        assertTrue(shows(a, R.id.nodevice));
        assertEquals(a.getString(R.string.DM_Lanch_QR_Scan_Illegal), text(a, R.id.message));

        // The registered code's second argument is null, so the device is found but shown as not
        // authorised. BackClass 1 switches the button to re-enter.
        ScreenKit.cloud().registerDevice("BC0000000000000A", null, "02:00:00:00:00:0a", "Lent", "T2", true);
        a = connectScreen(1, "{\"bcCode\":\"BC0000000000000A\"}");
        assertTrue(shows(a, R.id.nodevice));
        assertEquals(a.getString(R.string.DM_Lanch_BC_Device_Not_Authorized_Subtitle), text(a, R.id.message));
        assertEquals(a.getString(R.string.DM_Lanch_BC_Input_Reenter), text(a, R.id.btn_rescan_device));

        // With remote off the screen shows the offline layout and disables connect. The state is
        // switched back on before the next case.
        TvKit.setState("remote", "false");
        a = connectScreen(0, DISK_CODE);
        assertTrue(shows(a, R.id.devide_outLine));
        assertFalse(a.findViewById(R.id.btn_device_connect).isEnabled());
        TvKit.setState("remote", "true");

        // online in the cloud, but the tunnel does not open to its uuid
        ScreenKit.cloud().registerDevice("BC0000000000000B", "ELSEWHERE", "02:00:00:00:00:0b", "Away", "Q1", true);
        a = connectScreen(0, "{\"bcCode\":\"BC0000000000000B\"}");
        assertTrue(shows(a, R.id.rtly_device_info));
        a.findViewById(R.id.btn_device_connect).performClick();
        // The failed tunnel lands on "not found" with a retry button, and BaseValue.mac stays null
        // because no connect completed.
        assertTrue(shows(a, R.id.nodevice));
        assertEquals(a.getString(R.string.DM_Device_Connecting_Not_Found), text(a, R.id.message));
        assertEquals(a.getString(R.string.DM_Device_Connecting_Retry), text(a, R.id.btn_rescan_device));
        assertNull(BaseValue.mac);

        // Without Wi-Fi the screen shows the no-internet message, and its button opens the system
        // settings. Wi-Fi is restored afterwards.
        ScreenKit.setWifi(RuntimeEnvironment.getApplication(), false);
        a = connectScreen(0, DISK_CODE);
        assertTrue(shows(a, R.id.nodevice));
        assertEquals(a.getString(R.string.DM_Lanch_QR_Scan_No_Internet), text(a, R.id.message));
        a.findViewById(R.id.btn_rescan_device).performClick();
        assertEquals(android.provider.Settings.ACTION_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
        ScreenKit.setWifi(RuntimeEnvironment.getApplication(), true);

        a = connectScreen(0, null); // no code: the screen closes and asks nothing
        assertTrue(a.isFinishing());
        // Half a second of pumping proves no error layout appears later on the closing screen.
        ScreenKit.pump(500);
        assertEquals(View.GONE, a.findViewById(R.id.nodevice).getVisibility());
    }

    @Test
    public void sharedLinkOpensTheDiskAndAnExpiredOneCloses() throws Exception {
        // A temporary share code is requested for DISK_CODE and taken from the first emitted
        // result. The link wraps it in "--" on both sides.
        String code = ObeserverHelper.getObeserverOnSetTempData(DISK_CODE).toBlocking().first().getData().getCode();
        kit.start(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("airdiskhdd://share?code=--" + code + "--")));
        QRScanConnectActivity a = kit.start(QRScanConnectActivity.class, kit.next(QRScanConnectActivity.class));
        // A VIEW intent from the share link makes MainActivity open the connect screen under the
        // invitation title.
        assertEquals(a.getString(R.string.DM_Settings_Share_Airdisk_Be_Invitated_Bounced_Head), text(a, R.id.titlebar_title));
        assertTrue(shows(a, R.id.rtly_device_info));

        // BackClass 2 with an unknown code must finish the screen and toast "out of date".
        QRScanConnectActivity expired = connectScreen(2, "nosuchcode");
        assertTrue(ScreenKit.pumpUntil(expired::isFinishing, 10000));
        assertEquals("out of date", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sideMenuLogsTheTvInWithTheConnectedDisk() throws Exception {
        MainLoginActivity tv = kit.launch();
        ImageView qr = tv.findViewById(R.id.iv_qrcode);
        // The TV login screen draws its own QR code. Once the drawable exists, its bitmap is
        // framed by ScreenKit.framedQr and becomes the camera image.
        assertTrue(ScreenKit.pumpUntil(() -> qr.getDrawable() != null, 10000));
        System.setProperty("airdisk.camera.image", png("tv", ScreenKit.framedQr(((BitmapDrawable) qr.getDrawable()).getBitmap())).getPath());
        // BaseValue is filled by hand as if the phone were already connected to the disk, which
        // the login step needs.
        BaseValue.Host = "127.0.0.1"; // the phone is on the disk
        BaseValue.mac = "00:11:22:33:44:55";
        BaseValue.DeviceName = "AirDisk";
        BaseValue.model = "AirDisk-HDD";

        MainActivity main = kit.start(MainActivity.class, null);
        main.findViewById(R.id.tv_menu_pc_login).performClick();
        QRScanActivity scan = kit.start(QRScanActivity.class, kit.next(QRScanActivity.class));
        // Scanning a login code starts QRScanPcLoginActivity and finishes the scan screen.
        QRScanPcLoginActivity login = kit.start(QRScanPcLoginActivity.class, kit.next(QRScanPcLoginActivity.class));
        assertTrue(scan.isFinishing());
        assertTrue(shows(login, R.id.rtly_device_info));
        assertEquals("Log in on Android?", text(login, R.id.device_model));
        login.findViewById(R.id.btn_device_connect).performClick();
        // Confirming starts MainTVActivity and finishes the login screen. The TV screen then names
        // the device "AirDisk".
        kit.next(MainTVActivity.class);
        assertTrue(login.isFinishing());
        assertEquals(tv.getString(R.string.DM_TV_connect_device, "AirDisk"), text(tv, R.id.tv_device_name));
    }

    @Test
    public void loginCodeErrorsOfferARescan() throws Exception {
        // A disk code is not a login code, so only the illegal-code tip is shown.
        QRScanPcLoginActivity a = kit.start(QRScanPcLoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), QRScanPcLoginActivity.class).putExtra("bcCode", DISK_CODE));
        assertTrue(shows(a, R.id.tv_auth_tips));
        assertEquals(a.getString(R.string.DM_Operate_Options_Scan_QR_Illegal), text(a, R.id.tv_auth_tips));

        // a login code whose session the cloud does not have
        a = kit.start(QRScanPcLoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), QRScanPcLoginActivity.class)
                .putExtra("bcCode", System.getProperty("airdisk.cloud.url") + "pcauth/login?session=gone&platform=0&os=0"));
        // platform=0 shows the "Windows" prompt. The unknown session makes the confirm click fail
        // with the login-fail tip.
        assertTrue(shows(a, R.id.device_model));
        assertEquals("Log in on Windows?", text(a, R.id.device_model));
        a.findViewById(R.id.btn_device_connect).performClick();
        assertTrue(shows(a, R.id.tv_auth_tips));
        assertEquals(a.getString(R.string.DM_Operate_Options_Scan_QR_Login_Fail), text(a, R.id.tv_auth_tips));
        // One frame must pass before the button takes a second click. That click now rescans:
        // QRScanActivity starts with flag 1 and this screen finishes.
        ScreenKit.pump(50);
        a.findViewById(R.id.btn_device_connect).performClick();
        assertEquals(1, kit.next(QRScanActivity.class).getIntExtra("flag", 0));
        assertTrue(a.isFinishing());
    }
}
