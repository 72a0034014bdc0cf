package com.zenribex.airdiskhdd.tv.ui;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;

import com.galmevia.stub.UpdateServer;
import com.galmevia.util.MyProgressDialog;
import com.galmevia.util.SoftwareDownloadTask;
import com.galmevia.util.UDiskTextViewDialog;
import com.sun.net.httpserver.HttpServer;
import com.zenribex.airdiskhdd.ScreenKit;
import com.zenribex.airdiskhdd.tv.R;
import com.zenribex.airdiskhdd.ui.MainTVActivity;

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

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The TV settings screen as the user reaches it (MENU on the main TV screen, then Settings):
 * versions, and the app update check against the update-server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-xhdpi")
public class SettingsTVActivityTest {

    private static final File STATE = new File(ScreenKit.DISK_DIR, ".airdisk-state.properties");

    private UpdateServer server;
    /**
     * The fwVersion held before setUp, which tearDown puts back. When the key was absent this is
     * null, and setState then removes the key.
     */
    private String savedFwVersion;
    private SettingsTVActivity settings;

    @Before
    public void setUp() throws Exception {
        ScreenKit.startStandIns();
        server = new UpdateServer(0, null, null);
        server.start();
        // The update URL and the ping hosts come from system properties, so each test's server is
        // the one the check contacts. A loopback ping host keeps the network test local.
        System.setProperty("airdisk.update.url", server.getBaseUrl());
        System.setProperty("airdisk.ping.hosts", "127.0.0.1");
        ScreenKit.setWifi(RuntimeEnvironment.getApplication(), true);
        savedFwVersion = setState("fwVersion", "3.1.4");
        ShadowToast.reset();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        // Wi-Fi is set up again because a test may have taken it down, and that state belongs to
        // the whole application.
        ScreenKit.setWifi(RuntimeEnvironment.getApplication(), true);
        setState("fwVersion", savedFwVersion);
    }

    /** Sets (or with null removes) a key of the stand-in disk's state; returns the old value. */
    private static String setState(String key, String value) throws Exception {
        // Loads the whole file if it exists, changes one key and writes everything back, so the
        // state's other keys survive. A missing file starts out empty.
        Properties p = new Properties();
        if (STATE.exists()) {
            try (FileInputStream in = new FileInputStream(STATE)) {
                p.load(in);
            }
        }
        String old = p.getProperty(key);
        if (value == null) {
            p.remove(key);
        } else {
            p.setProperty(key, value);
        }
        try (FileOutputStream out = new FileOutputStream(STATE)) {
            p.store(out, null);
        }
        return old;
    }

    /** MENU on the main TV screen, then the menu's settings entry. */
    private SettingsTVActivity openSettings() {
        MainTVActivity main = Robolectric.buildActivity(MainTVActivity.class).setup().get();
        // MENU is delivered straight to onKeyDown. The pump lets the menu appear before its
        // settings entry is tapped.
        main.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        ScreenKit.pump(500);
        main.findViewById(R.id.rtly_mian_setting).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        // The tap must ask for SettingsTVActivity, which is then built from that same intent.
        assertEquals(SettingsTVActivity.class.getName(), started.getComponent().getClassName());
        settings = Robolectric.buildActivity(SettingsTVActivity.class, started).setup().get();
        ScreenKit.pump(200);
        return settings;
    }

    private List<String> texts() {
        return ScreenKit.visibleTexts(settings.getWindow().getDecorView());
    }

    private void checkForUpdate() {
        settings.findViewById(R.id.iv_setting_app_update).performClick();
        // A dialog must show immediately after the tap, before any answer arrives. The tests then
        // wait for whatever replaces it.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * True only for a showing dialog of that class. The latest dialog may be an earlier one that
     * is already dismissed.
     */
    private static boolean latestIs(Class<? extends Dialog> type) {
        Dialog d = ShadowDialog.getLatestDialog();
        return type.isInstance(d) && d.isShowing();
    }

    @Test
    public void showsBothVersionsAndBackCloses() {
        openSettings();
        // The firmware version arrives after the screen opens, so it is awaited for up to 3 s
        // before all the texts are read. The value 3.1.4 comes from setUp.
        ScreenKit.pumpUntil(() -> texts().contains("Firmware version: 3.1.4"), 3000);
        List<String> shown = texts();
        assertTrue(shown.toString(), shown.contains("Settings"));
        assertTrue(shown.toString(), shown.contains("App version: 1.0.2"));
        assertTrue(shown.toString(), shown.contains("Firmware version: 3.1.4"));

        settings.findViewById(R.id.base_title_back).performClick();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void newerVersionDownloadsWithProgressAndStartsInstall() throws Exception {
        // 64 KiB filled with the byte 7 gives a body whose delivered copy can be compared byte for
        // byte.
        byte[] apk = new byte[64 * 1024];
        Arrays.fill(apk, (byte) 7);
        server.setVersion("1.0.3", "Faster browsing");
        server.setFile("airdisk-1.0.3.apk", apk);
        openSettings();

        checkForUpdate();
        assertTrue(ScreenKit.pumpUntil(() -> latestIs(UDiskTextViewDialog.class), 10000));
        Dialog offer = ShadowDialog.getLatestDialog();
        List<String> offered = ScreenKit.visibleTexts(offer.getWindow().getDecorView());
        assertTrue(offered.toString(), offered.contains("Version 1.0.3 is available. Update now?"));

        offer.findViewById(R.id.galmevia_btn_right).performClick();
        // Accepting must close the offer and show the progress dialog at once. A bar at 100 once
        // that dialog closes means the whole file arrived.
        assertFalse(offer.isShowing());
        assertTrue(latestIs(MyProgressDialog.class));
        MyProgressDialog progress = (MyProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(ScreenKit.pumpUntil(() -> !progress.isShowing(), 10000));
        assertEquals(100, ((ProgressBar) progress.findViewById(R.id.galmevia_pb_progress)).getProgress());

        // The install intent must carry a content URI with read permission granted. Reading it
        // through the resolver must give exactly the served bytes and then end of stream.
        Intent install = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
        assertTrue(install.getData().getPath().endsWith("/airdisk-1.0.3.apk"));
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        byte[] read = new byte[apk.length];
        DataInputStream in = new DataInputStream(settings.getContentResolver().openInputStream(install.getData()));
        in.readFully(read);
        assertEquals(-1, in.read());
        assertArrayEquals(apk, read);
        // The downloaded file is deleted so later tests start without it.
        new File(SoftwareDownloadTask.OTAUPGRADE_FILEPATH, "airdisk-1.0.3.apk").delete();
    }

    @Test
    public void notNowAndCancelStartNoInstall() {
        server.setVersion("1.0.3", "");
        server.setFile("airdisk-1.0.3.apk", new byte[4096]);
        openSettings();

        checkForUpdate();
        assertTrue(ScreenKit.pumpUntil(() -> latestIs(UDiskTextViewDialog.class), 10000));
        Dialog offer = ShadowDialog.getLatestDialog();
        // The left button declines: no progress dialog may follow. The second round accepts,
        // cancels from the progress dialog, and after a second of pumping no install intent may
        // appear.
        offer.findViewById(R.id.galmevia_btn_left).performClick();
        assertFalse(offer.isShowing());
        assertFalse(latestIs(MyProgressDialog.class));

        checkForUpdate();
        assertTrue(ScreenKit.pumpUntil(() -> latestIs(UDiskTextViewDialog.class), 10000));
        ShadowDialog.getLatestDialog().findViewById(R.id.galmevia_btn_right).performClick();
        MyProgressDialog progress = (MyProgressDialog) ShadowDialog.getLatestDialog();
        progress.findViewById(R.id.galmevia_btn_left).performClick();
        assertFalse(progress.isShowing());
        ScreenKit.pump(1000);
        assertNull(shadowOf(settings).getNextStartedActivity());
    }

    @Test
    public void sameVersionOrServerErrorShowsNoUpdateToast() {
        // 1.0.2 is the version the screen shows for the app, so no offer is expected. An
        // error-mode answer must end the same way.
        server.setVersion("1.0.2", "");
        openSettings();

        checkForUpdate();
        assertTrue(ScreenKit.pumpUntil(() -> ShadowToast.getTextOfLatestToast() != null, 10000));
        assertEquals("You already have the latest version", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        ShadowToast.reset();
        server.setErrorMode(true);
        checkForUpdate();
        assertTrue(ScreenKit.pumpUntil(() -> ShadowToast.getTextOfLatestToast() != null, 10000));
        assertEquals("You already have the latest version", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void serverDownEndsTheCheckWithoutACrash() {
        openSettings();
        // Stopping the server after the screen opens makes the check's request fail. A ping host
        // that cannot be parsed then makes the network test fail instead, which gives a different
        // toast.
        server.stop();
        checkForUpdate();
        assertTrue(ScreenKit.pumpUntil(() -> ShadowToast.getTextOfLatestToast() != null, 15000));
        assertEquals("You already have the latest version", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        ShadowToast.reset();
        System.setProperty("airdisk.ping.hosts", "[no-host");
        checkForUpdate();
        assertTrue(ScreenKit.pumpUntil(() -> ShadowToast.getTextOfLatestToast() != null, 5000));
        assertEquals("No network connection", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void cutOrNonJsonAnswersEndTheCheck() throws Exception {
        // A one-element array lets the handler lambda read whichever answer the loop set. Each
        // answer is served with status 200 and its exact length.
        String[] answer = new String[1];
        HttpServer bad = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        bad.createContext("/", ex -> {
            byte[] body = answer[0].getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        bad.start();
        System.setProperty("airdisk.update.url", "http://127.0.0.1:" + bad.getAddress().getPort() + "/");
        try {
            openSettings();
            // A cut-off JSON body and an HTML page must each end the check with the up-to-date
            // toast and no dialog still showing.
            for (String a : new String[] {"{\"status\":", "<html>Sign in to this network</html>"}) {
                answer[0] = a;
                ShadowToast.reset();
                checkForUpdate();
                assertTrue(a, ScreenKit.pumpUntil(() -> ShadowToast.getTextOfLatestToast() != null, 10000));
                assertEquals("You already have the latest version", ShadowToast.getTextOfLatestToast());
                assertFalse(ShadowDialog.getLatestDialog().isShowing());
            }
        } finally {
            // Stopped with no delay, even on failure. The update URL still points at this port
            // until the next setUp overwrites it.
            bad.stop(0);
        }
    }

    @Test
    public void withoutWifiShowsWifiToast() {
        server.setVersion("1.0.3", "");
        openSettings();
        // Wi-Fi is dropped after the screen opens, so the check must report Wi-Fi instead of
        // offering the 1.0.3 update.
        ScreenKit.setWifi(settings, false);

        checkForUpdate();
        assertTrue(ScreenKit.pumpUntil(() -> ShadowToast.getTextOfLatestToast() != null, 10000));
        assertEquals("Wi-Fi is disconnected", ShadowToast.getTextOfLatestToast());
        assertFalse(latestIs(UDiskTextViewDialog.class));
    }
}
