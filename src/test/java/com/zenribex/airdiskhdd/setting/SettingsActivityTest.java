package com.zenribex.airdiskhdd.setting;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.zenribex.airdiskhdd.BaseValue;
import com.zenribex.airdiskhdd.RecordLogHandler;
import com.zenribex.airdiskhdd.ScreenKit;
import com.zenribex.airdiskhdd.ui.PhoneKit;
import com.zenribex.airdiskhdd.db.DMDeviceDB;
import com.zenribex.airdiskhdd.event.PasswordChangeEvent;
import com.zenribex.airdiskhdd.tv.R;
import com.zenribex.airdiskhdd.ui.MainActivity;
import com.zenribex.airdiskhdd.view.GlobalPasswordDialog;
import com.zenribex.airdiskhdd.view.IosBottomDialog;
import com.zenribex.airdiskhdd.view.UDiskTextViewDialog;
import com.zenribex.dmsdk.DMSdk;
import com.zenribex.dmsdk.RxBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.zip.ZipFile;

import rx.Subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

/**
 * The phone settings as the user reaches them: the phone program connects to the stand-in disk,
 * the side menu opens SettingsActivity and its rows open the screens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-port-xxhdpi")
public class SettingsActivityTest {

    /**
     * Controllers of each activity built by start, kept in build order so tearDown can walk the
     * list backwards and destroy the newer screens before the ones that opened them.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();
    /**
     * The main phone screen of the current test, set by openSettings. The restart test hands it a
     * new intent directly, the way a singleTask activity receives one.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        PhoneKit.reset();
        // Toasts are cleared before each test so that toast() cannot return a toast left over from
        // an earlier test.
        ShadowToast.reset();
    }

    @After
    public void tearDown() throws Exception {
        // Each screen is paused, stopped and destroyed newest first, the way a back stack unwinds.
        for (int i = started.size() - 1; i >= 0; i--) started.get(i).pause().stop().destroy();
        PhoneKit.finish();
        // the folders the disk made for the app's vault and firmware, when left empty
        new File(ScreenKit.DISK_DIR, ".airdisk-vault").delete();
        new File(ScreenKit.DISK_DIR, ".airdisk-fw").delete();
    }

    /**
     * Builds the activity from the given intent. setup() runs create, start and resume. The
     * controller is recorded for tearDown, and the looper is then pumped for 300 ms so the
     * screen's first background results are posted before the caller reads the screen.
     */
    private <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        started.add(c);
        ScreenKit.pump(300);
        return c.get();
    }

    /** The phone program connects (the password dialog gets the password, if given), then the side menu opens settings. */
    private SettingsActivity openSettings(String password) throws Exception {
        // Wi-Fi is brought up first so that the launch below runs with a connected Wi-Fi link.
        ScreenKit.setWifi(getApplication(), true);
        main = PhoneKit.launch(null);
        if (password != null) {
            // With a password, the test waits up to 10 s for the app to ask for an activity start.
            // GlobalPasswordDialog is an activity, and it is built by hand from the intent that
            // PhoneKit reports.
            assertTrue(ScreenKit.pumpUntil(() -> shadowOf(getApplication()).peekNextStartedActivity() != null, 10000));
            Activity dialog = start(GlobalPasswordDialog.class, PhoneKit.started(GlobalPasswordDialog.class));
            type(dialog, R.id.et_global_password, password);
            click(dialog, R.id.btn_global_password_ok);
        }
        // Connected is read as MainActivity having moved to its SECOND page. The connection
        // finishes in the background, so up to 15 s are allowed.
        assertTrue(ScreenKit.pumpUntil(() -> main.get().curPos == MainActivity.SECOND, 15000));
        click(main.get(), R.id.iv_main_menu);
        return open(main.get(), R.id.tv_menu_settings, SettingsActivity.class);
    }

    /** A tap, then the looper runs (ButterKnife drops a second tap in one frame). */
    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        ScreenKit.pump(100);
    }

    /**
     * Taps the row and looks up the intent the tap asked to start for that screen class. If
     * PhoneKit.started gives null, the assertion fails the test; otherwise the screen is built
     * from that exact intent.
     */
    private <T extends Activity> T open(Activity from, int id, Class<T> screen) {
        click(from, id);
        Intent intent = PhoneKit.started(screen);
        assertNotNull(intent);
        return start(screen, intent);
    }

    private static List<String> texts(Activity a) {
        return ScreenKit.visibleTexts(a.getWindow().getDecorView());
    }

    /**
     * Polls for up to 5 s, because texts loaded from the disk often arrive after the screen is
     * built. Returns false on timeout instead of failing, so the caller's assertTrue reports the
     * failure.
     */
    private static boolean shows(Activity a, String text) {
        return ScreenKit.pumpUntil(() -> texts(a).contains(text), 5000);
    }

    /**
     * Only a dialog that is still showing counts. The latest dialog may already be dismissed, and
     * then null comes back, so instanceof checks on the result fail.
     */
    private static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /**
     * Waits up to 10 s for a toast, then clears the record so the next call only sees a later
     * toast. Returns null when no toast came.
     */
    private static String toast() {
        ScreenKit.pumpUntil(() -> ShadowToast.getTextOfLatestToast() != null, 10000);
        String text = ShadowToast.getTextOfLatestToast();
        ShadowToast.reset();
        return text;
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Each other row is opened by the test of its screen. */
    @Test
    public void showsTheDiskAndClearsCache() throws Exception {
        SettingsActivity s = openSettings(null);
        assertTrue(shows(s, "AirDisk") && shows(s, "On"));
        File cached = new File(s.getCacheDir(), "thumb.bin");
        // A 2048-byte file in the cache folder gives the clear something to remove. The toast is
        // matched with a pattern because the size it reports is formatted by the app.
        Files.write(cached.toPath(), new byte[2048]);
        click(s, R.id.sett_cacheclear_layout);
        assertTrue(toast().matches("Cleared .* of cache"));
        assertFalse(cached.exists());
    }

    @Test
    public void firmwareOfferDownloadsOntoTheDisk() throws Exception {
        // A 300 KiB image in a test folder on the disk, announced through the disk state as
        // version 9.9.9, makes the settings screen mark and offer a firmware update.
        File image = new File(ScreenKit.DISK_DIR, "settings-test/fw.bin");
        image.getParentFile().mkdirs();
        Files.write(image.toPath(), new byte[300 * 1024]);
        PhoneKit.setState("newFw.version", "9.9.9");
        PhoneKit.setState("newFw.file", image.getPath());
        // The place where the disk should end up with the image. When its length equals the
        // source's length, the transfer has finished.
        File installed = new File(ScreenKit.DISK_DIR, ".airdisk-fw/9.9.9");
        try {
            SettingsActivity s = openSettings(null);
            assertTrue(ScreenKit.pumpUntil(() -> s.findViewById(R.id.iv_setting_fw_new_version_notify).getVisibility() == View.VISIBLE, 5000));
            click(s, R.id.sett_fw_update);
            assertTrue(ScreenKit.pumpUntil(() -> dialog() instanceof UDiskTextViewDialog, 5000));
            // The right button of the offer dialog accepts the update.
            dialog().findViewById(R.id.galmevia_btn_right).performClick();
            // not on Wi-Fi here: the size is confirmed first
            dialog().findViewById(R.id.galmevia_btn_right).performClick();
            // Finished means the whole image has arrived and a UDiskTextViewDialog is showing
            // again after the transfer.
            assertTrue(ScreenKit.pumpUntil(() -> installed.length() == image.length() && dialog() instanceof UDiskTextViewDialog, 10000));

            // With no newer version in the state, a second check must end with the up-to-date
            // toast instead of an offer.
            PhoneKit.setState("newFw.version", null);
            click(s, R.id.sett_fw_update);
            assertEquals("The disk's firmware is up to date", toast());
        } finally {
            // Runs even when the test fails. The test folder is removed only if it is empty after
            // the image is deleted.
            image.delete();
            image.getParentFile().delete();
            installed.delete();
        }
    }

    @Test
    public void deviceInfoShowsTheDisksWiredNetwork() throws Exception {
        // The gateway is written into the disk state before connecting, so the info screen reads
        // it when it loads. The loopback address and the disk's mac must also show, and no guest
        // Wi-Fi row may appear.
        PhoneKit.setState("gateway", "127.0.0.9");
        DeviceInfoActivity info = open(openSettings(null), R.id.bt_sett_info_layout, DeviceInfoActivity.class);
        assertTrue(shows(info, "127.0.0.9"));
        List<String> shown = texts(info);
        assertTrue(shown.toString(), shown.contains("127.0.0.1") && shown.contains(BaseValue.mac) && !shown.contains("Guest Wi-Fi"));
    }

    @Test
    public void moreSharesTheLogSwitchesDeviceAndRestartsTheDisk() throws Exception {
        // The disk state's rebootTime is set before connecting. The restart further down is then
        // awaited for up to 8 s.
        PhoneKit.setState("rebootTime", "1");
        MoreSettingActivity more = open(openSettings(null), R.id.sett_more_layout, MoreSettingActivity.class);
        // Storage permissions are granted so the log share can write its zip to external storage.
        shadowOf(getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        File log = new File(RecordLogHandler.PATH_LOGCAT, "app.log");
        Files.write(log.toPath(), "a log line".getBytes());
        click(more, R.id.more_shared_log_layout);
        assertTrue(ScreenKit.pumpUntil(() -> shadowOf(getApplication()).peekNextStartedActivity() != null, 5000));
        // The share goes out as a chooser, so the real share intent is its EXTRA_INTENT. Its
        // stream must be the FileProvider URI of the zip in external storage.
        Intent share = shadowOf(getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("content://com.zenribex.airdiskhdd.tv.share/external/HDDAppLogForAndroid.zip",
                share.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        // Opening the zip shows it was written as a valid archive. The entry name shows the log
        // file is stored under a log folder.
        try (ZipFile zip = new ZipFile(new File(Environment.getExternalStorageDirectory(), "HDDAppLogForAndroid.zip"))) {
            assertNotNull(zip.getEntry("log/app.log"));
        }

        // Switch device asks for confirmation first. The right button of the message dialog
        // confirms, and MainActivity must then be started to rescan without auto-connecting.
        click(more, R.id.more_switch_device_layout);
        dialog().findViewById(R.id.btn_message_dialog_right).performClick();
        Intent rescan = PhoneKit.started(MainActivity.class);
        assertTrue(rescan.getBooleanExtra("reScan", false) && !rescan.getBooleanExtra("isAutoConnect", true));

        click(more, R.id.rlty_restart_hdd);
        assertTrue(dialog() instanceof IosBottomDialog);
        // The bottom sheet's options are taken as its touchable views, and the last one is tapped
        // as the restart choice.
        List<View> options = dialog().getWindow().getDecorView().getTouchables();
        options.get(options.size() - 1).performClick();
        assertTrue(ScreenKit.pumpUntil(() -> shadowOf(more).peekNextStartedActivity() != null, 8000));
        Intent after = PhoneKit.started(MainActivity.class);
        // MainActivity (singleTask) gets it and connects to the restarted disk again
        main.newIntent(after);
        // BaseValue.Host must be empty right after the new intent and non-empty again within 15 s.
        // This shows the app dropped its connection and made it again.
        assertTrue(TextUtils.isEmpty(BaseValue.Host));
        assertTrue(ScreenKit.pumpUntil(() -> !TextUtils.isEmpty(BaseValue.Host), 15000));
    }

    @Test
    public void usbMountRemoteAndVaultSwitchesChangeTheDisk() throws Exception {
        SettingsActivity s = openSettings(null);
        UdiskSettingActivity usb = open(s, R.id.sett_udisk_layout, UdiskSettingActivity.class);
        // Each switch is checked twice: by the text on screen and by DMSdk's own state. A label
        // that changes without the disk changing therefore fails.
        click(usb, R.id.ib_toogle);
        assertTrue(shows(usb, "The disk shows up as a USB drive on the computer"));
        assertTrue(DMSdk.getInstance().getMountPcEnable());

        RemoteSettingActivity remote = open(s, R.id.layout_remote, RemoteSettingActivity.class);
        assertTrue(shows(remote, "Remote access is on"));
        click(remote, R.id.ib_toogle);
        assertTrue(shows(remote, "Remote access is off"));
        assertFalse(DMSdk.getInstance().getRemoteKey().isEnable);

        VaultSettingActivity vault = open(s, R.id.layout_vault, VaultSettingActivity.class);
        assertTrue(shows(vault, "The vault is on"));
        click(vault, R.id.ib_toogle);
        assertTrue(shows(vault, "The vault is off"));
        assertFalse(DMSdk.getInstance().isOpeningVault().isOpen);
    }

    /** The mend in checkRemoteConfig: a failed bc lookup stores the disk's remote key, not null. */
    @Test
    public void remoteCheckWithoutTheCloudStoresTheKey() throws Exception {
        SettingsActivity s = openSettings(null);
        // Removing the stored device row makes the remote screen write a fresh one. Pointing the
        // cloud URL at port 1 makes the cloud lookup fail.
        DMDeviceDB.getInstance().deleteDeviceBean(BaseValue.mac);
        String cloud = System.getProperty("airdisk.cloud.url");
        System.setProperty("airdisk.cloud.url", "http://127.0.0.1:1/");
        try {
            assertTrue(shows(open(s, R.id.layout_remote, RemoteSettingActivity.class), "Remote access is on"));
        } finally {
            System.setProperty("airdisk.cloud.url", cloud);
        }
        assertEquals(DMSdk.getInstance().getRemoteKey().key, DMDeviceDB.getInstance().getDeviceBeanByMac(BaseValue.mac).license);
    }

    @Test
    public void sambaAsksForAPasswordWhichIsThenSetAndChecked() throws Exception {
        SettingsActivity s = openSettings(null);
        List<Object> events = new ArrayList<>();
        // Every bus event is collected from before the screen opens, so the PasswordChangeEvent
        // sent on save is caught. The subscription ends before the events are checked.
        Subscription bus = RxBus.getDefault().toObservable().subscribe(events::add);
        SambaActivity samba = open(s, R.id.layout_samba, SambaActivity.class);
        click(samba, R.id.ib_toogle);
        assertTrue(ScreenKit.pumpUntil(() -> dialog() instanceof AlertDialog, 5000));
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        PasswordModifyActivity pw = start(PasswordModifyActivity.class, PhoneKit.started(PasswordModifyActivity.class));
        type(pw, R.id.et_password_new, "pw1");
        // Entries that do not match must be rejected with a toast before matching entries are
        // accepted.
        type(pw, R.id.et_password_confirm, "pw2");
        click(pw, R.id.btn_password_save);
        assertEquals("The two new passwords differ", toast());
        type(pw, R.id.et_password_confirm, "pw1");
        click(pw, R.id.btn_password_save);
        assertEquals("Password saved", toast());
        bus.unsubscribe();
        assertTrue(pw.isFinishing() && events.stream().anyMatch(e -> e instanceof PasswordChangeEvent));
        // After a save, the password state is 1. Reopening the password row must then show the
        // old-password field, which is awaited for up to 5 s.
        assertEquals(1, DMSdk.getInstance().getPasswordState());

        PasswordModifyActivity again = open(s, R.id.rlty_sett_password, PasswordModifyActivity.class);
        assertTrue(ScreenKit.pumpUntil(() -> again.findViewById(R.id.et_password_old).getVisibility() == View.VISIBLE, 5000));
        type(again, R.id.et_password_old, "wrong");
        type(again, R.id.et_password_new, "pw3");
        type(again, R.id.et_password_confirm, "pw3");
        click(again, R.id.btn_password_save);
        // A wrong old password produces a toast and leaves the screen open.
        assertEquals("The current password is wrong", toast());
        assertFalse(again.isFinishing());
    }

    @Test
    public void sambaTurnsOnWhenTheDiskHasAPassword() throws Exception {
        // The disk already has the password pw1, and openSettings enters it in the connect dialog.
        // Tapping the samba switch then turns samba on straight away, with no password setup.
        PhoneKit.setState("password", "pw1");
        PhoneKit.setState("supportFunction", "29");
        SambaActivity samba = open(openSettings("pw1"), R.id.layout_samba, SambaActivity.class);
        click(samba, R.id.ib_toogle);
        assertEquals("Samba server turned on", toast());
        // Once samba is on, admin must be among the shown texts and DMSdk must report status 1.
        assertTrue(texts(samba).contains("admin"));
        assertEquals(1, DMSdk.getInstance().getSambaInfo().status);
    }

    @Test
    public void shareCreatesALinkToTheDisksRemoteConfig() throws Exception {
        ShareAirDiskActivity share = open(openSettings(null), R.id.bt_sett_share_layout, ShareAirDiskActivity.class);
        click(share, R.id.btn_create_link);
        // tv_link is looked up until it exists, because it appears only after the link has been
        // made.
        assertTrue(ScreenKit.pumpUntil(() -> share.findViewById(R.id.tv_link) != null, 8000));
        String link = ((TextView) share.findViewById(R.id.tv_link)).getText().toString();
        assertTrue(link, link.startsWith(ShareAirDiskCreateFragment.SHARE_URL + "--") && link.endsWith("&mac=" + BaseValue.mac));
        URL stored = new URL(System.getProperty("airdisk.cloud.url") + "tempdata/get?code=" + link.split("--")[1]);
        // The \A delimiter makes next() return the whole response body as one string.
        try (Scanner in = new Scanner(stored.openStream())) {
            String value = in.useDelimiter("\\A").next();
            assertTrue(value, value.contains("BC001122334455") && value.contains(DMSdk.getInstance().getRemoteKey().key));
        }
        click(share, R.id.btn_share_link);
        // Sharing again goes through a chooser. Its EXTRA_INTENT carries text that must end with
        // the link.
        Intent sent = shadowOf(getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith(link));

        // Back, followed by a pump, returns to the screen's first page. With remote access turned
        // off, making a link must be refused with a toast.
        share.onBackPressed();
        ScreenKit.pump(300);
        DMSdk.getInstance().setRemoteEnable(false);
        click(share, R.id.btn_create_link);
        assertEquals("Turn on remote access first", toast());
    }

    @Test
    public void aboutOpensLinksAndCopiesAndFeedbackLoadsItsPage() throws Exception {
        SettingsActivity s = openSettings(null);
        AboutAirDiskActivity about = open(s, R.id.bt_sett_about_airdisk_layout, AboutAirDiskActivity.class);
        // The website row must start an ACTION_VIEW intent for the activity's airdiskUrl. The copy
        // button must put the expected text on the clipboard and show a toast.
        click(about, R.id.rtly_about_airdisk_website);
        Intent web = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(about.airdiskUrl, web.getDataString());
        click(about, R.id.btn_copy);
        assertEquals("12345678", ((ClipboardManager) about.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());
        assertEquals("Copied to the clipboard", toast());

        FeedBackActivity feedback = open(s, R.id.bt_sett_feedback_layout, FeedBackActivity.class);
        // The feedback WebView must load FeedBackActivity.URL, which must be https, with file
        // access off. The back row must finish the screen.
        WebView page = feedback.findViewById(R.id.wv_feedback);
        assertEquals(FeedBackActivity.URL, shadowOf(page).getLastLoadedUrl());
        assertTrue(FeedBackActivity.URL.startsWith("https://"));
        assertFalse(page.getSettings().getAllowFileAccess());
        click(feedback, R.id.layout_back);
        assertTrue(feedback.isFinishing());
    }
}
