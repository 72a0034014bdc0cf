/*
 * Drives the phone app's file page under Robolectric on a folder created inside the disk
 * directory. It covers browsing, category tabs, edit-mode selection, delete, download, copy,
 * details, share, open-with, rename, vault moves and the disk-initialisation screen. setUp resets
 * the shared state through PhoneKit and writes a.txt ("hello") and an empty sub folder. Each test
 * connects, walks into the folder, acts on views, then checks both the list and the files on disk.
 * tearDown ends the activities the test started itself, lets PhoneKit.finish restore the disk
 * state file, and removes the folder and the vault copy.
 */
package com.zenribex.airdiskhdd.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenribex.airdiskhdd.ScreenKit;
import com.zenribex.airdiskhdd.filemanager.FileOperationHelper;
import com.zenribex.airdiskhdd.filemanager.FileOperationService;
import com.zenribex.airdiskhdd.setting.VaultSettingActivity;
import com.zenribex.airdiskhdd.tv.R;
import com.zenribex.airdiskhdd.utils.SPUtils;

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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The phone's file page and its operations, from the phone start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-port-xxhdpi")
public class PhoneFilesTest {
    /**
     * One ACTION_DOWN back event, reused whenever a test calls onKeyDown directly instead of
     * dispatching a real key.
     */
    private static final KeyEvent BACK = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
    /**
     * Every file a test writes lives under this folder, so a single TvKit.delete in tearDown
     * clears it. Its name is what open() clicks and what the album PATH extra must end with.
     */
    private final File dir = new File(ScreenKit.DISK_DIR, "phonefiles");
    /**
     * Holds controllers created by start() only; MainActivity controllers from PhoneKit.launch are
     * tracked and ended by PhoneKit.finish instead.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    /**
     * Both fields stay null until connect() runs, so every helper that touches main or page needs
     * connect() or open() first.
     */
    private MainActivity main;
    private MainFragment page;

    @Before
    public void setUp() throws Exception {
        // reset snapshots the disk state file, so PhoneKit.setState calls made by a test are
        // undone by PhoneKit.finish in tearDown.
        PhoneKit.reset();
        // Five bytes, which the details test expects as "Size: 5" and the download tests read back
        // as "hello".
        write("a.txt", "hello");
        // sub is left empty so that opening it shows the "Nothing here" text, and it makes a
        // second row for the two-item select-all count.
        new File(dir, "sub").mkdirs();
    }

    @After
    public void tearDown() throws Exception {
        // Each screen is paused, stopped and destroyed in launch order before the disk state is
        // restored.
        for (ActivityController<?> c : screens) c.pause().stop().destroy();
        PhoneKit.finish();
        ScreenKit.stopServices();
        TvKit.delete(dir);
        // The vault copy is written under DISK_DIR outside dir, so the folder delete misses it.
        // File.delete just returns false when the vault test did not run.
        new File(ScreenKit.DISK_DIR, ".airdisk-vault/a.txt").delete();
    }

    /**
     * setup() takes the activity through create, start and resume before it is returned. The
     * controller is kept so tearDown can finish its lifecycle.
     */
    private <T extends Activity> T start(Class<T> screen, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
        screens.add(c);
        return c.get();
    }

    /** Waits for the app to start an activity of this class. */
    private static Intent next(Class<?> screen) {
        // Intents without a component, such as the share chooser, are skipped instead of causing a
        // null dereference. Like every non-match, they are consumed from the queue and lost.
        return started(i -> i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName()));
    }

    /**
     * found is a one-element array because the lambda cannot assign a local. The match is kept
     * across polls until waitFor succeeds.
     */
    private static Intent started(Predicate<Intent> which) {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            // found[0] is checked before another intent is pulled, so nothing after the first
            // match is taken off the queue and a later call can still see it.
            for (Intent i; found[0] == null && (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (which.test(i)) found[0] = i;
            }
            return found[0] != null;
        });
        // waitFor fails the test on timeout, so a returned value is never null.
        return found[0];
    }

    /**
     * Parent folders are created first, so nested names such as "pics/red.png" work. An existing
     * file is overwritten, as the download test does to grow a.txt to 11 bytes.
     */
    private void write(String name, String text) throws Exception {
        File f = new File(dir, name);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes());
    }

    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()));
    }

    private static void waitFor(BooleanSupplier condition) {
        // Wraps ScreenKit.pumpUntil with a 15000 limit and turns a false result into an assertion
        // failure, so callers never check the outcome themselves.
        assertTrue(ScreenKit.pumpUntil(condition, 15000));
    }

    /** The phone start, connected to the only disk: the file page. */
    private void connect() throws Exception {
        // startConnected throws an AssertionError listing the visible texts if MainActivity never
        // reaches its SECOND position.
        main = PhoneKit.startConnected();
        ScreenKit.runStartedServices();
        page = main.findFragment(MainFragment.class);
    }

    /** The file page on this test's folder. */
    private void open() throws Exception {
        connect();
        // The first click goes from the disk list into DISK_DIR by name, the second into this
        // test's folder. Waiting for the a.txt row confirms that the listing has loaded.
        TvKit.click(files(main), ScreenKit.DISK_DIR.getName());
        TvKit.click(files(main), dir.getName());
        waitFor(() -> TvKit.row(files(main), "a.txt") != null);
    }

    private static RecyclerView files(Activity screen) {
        // The list is the first child of the main_dir_view container. The copy test reuses this on
        // PathSelectActivity, which has the same id.
        return (RecyclerView) ((ViewGroup) screen.findViewById(R.id.main_dir_view)).getChildAt(0);
    }

    private void select(String name) {
        // Any edit mode left open by an earlier action is cancelled before the long press, so the
        // new selection starts from the named row.
        if (page.isEditMode()) main.findViewById(R.id.tv_edit_cancel).performClick();
        TvKit.row(files(main), name).performLongClick();
    }

    /** Picks an entry of the edit bar's "more" popup. */
    private void more(int label) {
        main.findViewById(R.id.op_more).performClick();
        // The popup is taken as the latest one the application has shown, which is the one the
        // click on op_more has just opened.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = popup.getContentView().findViewById(R.id.pop_list);
        for (int i = 0; i < items.getCount(); i++) {
            // Matching is on the label's resolved string, and every position with that text is
            // clicked.
            if (items.getItemAtPosition(i).equals(main.getString(label))) items.performItemClick(null, i, i);
        }
    }

    private static AlertDialog alert() {
        // Returns null until some alert has been shown, which is why each wait checks for null
        // before isShowing.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void browsesFoldersAndCategoriesAndOpensAlbumsAndPictures() throws Exception {
        // The bytes are not image data; the test only checks that the ImagePager fragment gets
        // added for the .png name.
        write("pics/red.png", "not really a picture");
        open();
        TvKit.click(files(main), "sub");
        waitFor(() -> ScreenKit.visibleTexts(main.findViewById(R.id.tv_files_empty)).contains("Nothing here"));
        // The key must be handled (true) and step back from sub to the test folder; otherwise the
        // next click would not find pics.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, BACK));
        TvKit.click(files(main), "pics");
        TvKit.click(files(main), "red.png");
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("ImagePager") != null);

        // text_type switches to the category view. The documents tab must list a.txt, and the
        // pictures tab lists pics as an album.
        main.findViewById(R.id.text_type).performClick();
        main.findViewById(R.id.tab_documents).performClick();
        waitFor(() -> ScreenKit.visibleTexts(main.findViewById(R.id.layout_files)).contains("a.txt"));
        main.findViewById(R.id.tab_pictures).performClick();
        RecyclerView albums = main.findViewById(R.id.rv_albums);
        waitFor(() -> TvKit.row(albums, "pics") != null);
        // The click goes to the inner flyt_grid_item, not to the row view itself.
        TvKit.row(albums, "pics").findViewById(R.id.flyt_grid_item).performClick();
        Intent album = next(DateImageActivity.class);
        // The album intent carries the folder path in PATH, ending in "/phonefiles/pics".
        assertTrue(album.getStringExtra("PATH").endsWith("/" + dir.getName() + "/pics"));
        DateImageActivity pictures = start(DateImageActivity.class, album);
        // "pics (1)" is the album name with its single picture, red.png, counted.
        waitFor(() -> ScreenKit.visibleTexts(pictures.getWindow().getDecorView()).contains("pics (1)"));
        ((RecyclerView) pictures.findViewById(R.id.rv_date_images)).getChildAt(0).performClick();
        // The first grid child's click must open the same ImagePager fragment, this time in
        // DateImageActivity.
        waitFor(() -> pictures.getSupportFragmentManager().findFragmentByTag("ImagePager") != null);
    }

    @Test
    public void longPressStartsTheEditModeWhereClicksSelect() throws Exception {
        open();
        select("a.txt");
        // The long press swaps the guide bar for the action bar.
        assertEquals(View.VISIBLE, main.findViewById(R.id.bottom_action_bar).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.bottom_guide_bar).getVisibility());
        TvKit.click(files(main), "sub");
        // Once in edit mode, a plain click selects instead of opening, so sub joins a.txt: "2
        // selected". The a.txt row remaining shows that no folder was entered.
        assertEquals("2 selected", ((TextView) main.findViewById(R.id.tv_main_title)).getText().toString());
        assertNotNull(TvKit.row(files(main), "a.txt"));
        // The folder holds exactly a.txt and sub, so select-all gives 2, and a second press clears
        // to 0.
        main.findViewById(R.id.tv_select_all).performClick();
        assertEquals(2, page.getSelectedFiles().size());
        main.findViewById(R.id.tv_select_all).performClick();
        assertEquals(0, page.getSelectedFiles().size());
        // Back leaves edit mode and brings the guide bar back.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
        assertFalse(page.isEditMode());
        assertEquals(View.VISIBLE, main.findViewById(R.id.bottom_guide_bar).getVisibility());
    }

    @Test
    public void deleteAsksThenDeletesFromTheDiskAndTheList() throws Exception {
        open();
        select("a.txt");
        main.findViewById(R.id.op_delete).performClick();
        // The right button of the message dialog confirms the delete. The list row going away is
        // awaited before the disk is checked.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_message_dialog_right).performClick();
        waitFor(() -> TvKit.row(files(main), "a.txt") == null);
        assertFalse(new File(dir, "a.txt").exists());
    }

    @Test
    public void deletingAnAlbumDeletesItsPicturesOnly() throws Exception {
        // One picture and one text file share the album folder. Deleting the album must remove
        // red.png but keep notes.txt.
        write("pics/red.png", "x");
        write("pics/notes.txt", "y");
        connect();
        main.findViewById(R.id.text_type).performClick();
        RecyclerView albums = main.findViewById(R.id.rv_albums);
        waitFor(() -> TvKit.row(albums, "pics") != null);
        // The long press on the album's grid item starts selection in the pictures category, where
        // op_delete then acts on the album.
        TvKit.row(albums, "pics").findViewById(R.id.flyt_grid_item).performLongClick();
        main.findViewById(R.id.op_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_message_dialog_right).performClick();
        waitFor(() -> !new File(dir, "pics/red.png").exists());
        assertTrue(new File(dir, "pics/notes.txt").exists());
    }

    @Test
    public void downloadWarnsOnMobileDataAndAsksAboutSameNames() throws Exception {
        // Storage permissions are granted, and StatFs reports 1000 blocks total, free and
        // available for external storage, so the download can proceed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
        // The expected copy is a.txt directly under the download path.
        File saved = new File(FileOperationHelper.getInstance().getDownloadPath(), "a.txt");
        open();
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected mobile network is made active, which brings up the mobile-data warning
        // dialog on download.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        select("a.txt");
        main.findViewById(R.id.op_download).performClick();
        Dialog warning = ShadowDialog.getLatestDialog();
        ViewGroup panel = (ViewGroup) warning.findViewById(R.id.tv_message_dialog_message).getParent();
        for (int i = 0; i < panel.getChildCount(); i++) {
            if (panel.getChildAt(i) instanceof CheckBox) panel.getChildAt(i).performClick();
        }
        warning.findViewById(R.id.btn_message_dialog_right).performClick();
        waitFor(() -> "Saved to My Downloads".equals(ShadowToast.getTextOfLatestToast()));
        // The first download copies the 5-byte "hello" unchanged.
        assertEquals("hello", read(saved));
        assertFalse(SPUtils.get(main, "MobileNetworkTip", true));

        // "hello again" is 11 bytes. The second download meets the existing a.txt, the same-name
        // alert's positive button is pressed, and saved.length() == 11 proves the file was
        // overwritten.
        write("a.txt", "hello again");
        select("a.txt");
        main.findViewById(R.id.op_download).performClick();
        waitFor(() -> alert() != null && alert().isShowing());
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> saved.length() == 11);
    }

    @Test
    public void downloadKeepingBothSavesEachFolderAndFileUnderItsOwnName() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
        // The selection mixes two folders and a file. pics and a.txt already exist locally, files
        // does not.
        write("pics/p.txt", "p");
        write("files/f.txt", "f");
        // The folder's modification time is set to 1000 before the listing is opened.
        new File(dir, "files").setLastModified(1000);
        File local = new File(FileOperationHelper.getInstance().getDownloadPath());
        new File(local, "pics").mkdirs();
        Files.write(new File(local, "a.txt").toPath(), "old".getBytes());
        open();
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi is made the active network, so no mobile-data warning comes up.
        shadowOf(cm).setActiveNetworkInfo(cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI));
        select("pics");
        TvKit.click(files(main), "files");
        TvKit.click(files(main), "a.txt");
        main.findViewById(R.id.op_download).performClick();
        waitFor(() -> alert() != null && alert().isShowing());
        // The alert's custom view is clicked before the neutral button is chosen.
        shadowOf(alert()).getView().performClick();
        alert().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        waitFor(() -> "Saved to My Downloads".equals(ShadowToast.getTextOfLatestToast()));
        // Only clashing names get a "(1)" suffix: pics becomes pics(1), a.txt becomes a(1).txt
        // with the old file kept, and files keeps its name.
        assertEquals("p", read(new File(local, "pics(1)/p.txt")));
        assertEquals("f", read(new File(local, "files/f.txt")));
        assertEquals("old", read(new File(local, "a.txt")));
        assertEquals("hello", read(new File(local, "a(1).txt")));
    }

    @Test
    public void copyGoesToTheFolderPickedInPathSelectKeepingBothOnASameName() throws Exception {
        open();
        select("a.txt");
        more(R.string.DM_Task_Copy);
        Intent pick = next(PathSelectActivity.class);
        // The selection is handed over through FileOperationService.selectedList before the picker
        // starts, one entry for a.txt.
        assertEquals(1, FileOperationService.selectedList.size());
        PathSelectActivity picker = start(PathSelectActivity.class, pick);
        RecyclerView folders = files(picker);
        picker.findViewById(R.id.btn_copy_here).performClick();
        // With no folder opened yet, copy-here refuses with a toast instead of copying.
        assertEquals("Open the folder to copy into first", ShadowToast.getTextOfLatestToast());
        TvKit.click(folders, ScreenKit.DISK_DIR.getName());
        TvKit.click(folders, dir.getName());
        waitFor(() -> TvKit.row(folders, "sub") != null);
        // The picker lists folders only, so sub appears and a.txt does not.
        assertNull(TvKit.row(folders, "a.txt"));
        picker.findViewById(R.id.btn_copy_here).performClick();
        waitFor(() -> alert() != null && alert().isShowing());
        // Neutral keeps both on the name clash, so the copy lands as a(1).txt and the picker
        // finishes.
        alert().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        waitFor(picker::isFinishing);
        assertEquals("hello", read(new File(dir, "a(1).txt")));
        assertTrue(new File(dir, "a.txt").exists());
    }

    @Test
    public void renameDetailsShareAndOpenWith() throws Exception {
        write("c.txt", "c");
        write("red.png", "p");
        open();
        select("a.txt");
        more(R.string.DM_Task_Details);
        waitFor(() -> alert() != null && alert().isShowing());
        String details = shadowOf(alert()).getMessage().toString();
        // The details message must contain both the name and the 5-byte size. The message itself
        // is passed as the assertion text, so a failure shows it.
        assertTrue(details, details.contains("Name: a.txt") && details.contains("Size: 5"));
        alert().dismiss();

        select("a.txt");
        more(R.string.DM_Task_Share);
        Intent share = started(i -> Intent.ACTION_CHOOSER.equals(i.getAction())).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("a.txt", ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());
        assertEquals("hello", read(new File(FileOperationHelper.getInstance().getCachePath(), "a.txt")));

        ComponentName viewer = new ComponentName("viewer", "viewer.View");
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(viewer, new IntentFilter(Intent.ACTION_VIEW, "image/*"));
        select("red.png");
        more(R.string.DM_Task_Open_By);
        Intent view = started(i -> Intent.ACTION_VIEW.equals(i.getAction()));
        // The file is offered through a content URI with a read grant, and reading that URI
        // through the content resolver must give back "p".
        assertEquals("content", view.getData().getScheme());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals("p", new java.util.Scanner(main.getContentResolver().openInputStream(view.getData())).next());

        select("a.txt");
        more(R.string.DM_Task_Rename);
        ((EditText) shadowOf(alert()).getView()).setText("c.txt");
        // Renaming to c.txt, which exists, must only show the "already taken" toast.
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "That name is already taken".equals(ShadowToast.getTextOfLatestToast()));
        select("a.txt");
        more(R.string.DM_Task_Rename);
        ((EditText) shadowOf(alert()).getView()).setText("b.txt");
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The second rename to the free name b.txt replaces the row and removes a.txt from disk.
        waitFor(() -> TvKit.row(files(main), "b.txt") != null);
        assertFalse(new File(dir, "a.txt").exists());
    }

    @Test
    public void vaultPromptsWhenOffThenMovesTheFilesIn() throws Exception {
        // With vault off in the disk state, op_encryed asks first, and the positive button starts
        // VaultSettingActivity.
        PhoneKit.setState("vault", "false");
        open();
        select("a.txt");
        main.findViewById(R.id.op_encryed).performClick();
        waitFor(() -> alert() != null && alert().isShowing());
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        next(VaultSettingActivity.class);

        // With vault on, the same button moves a.txt into .airdisk-vault under DISK_DIR, which
        // tearDown deletes separately.
        PhoneKit.setState("vault", "true");
        main.findViewById(R.id.op_encryed).performClick();
        waitFor(() -> TvKit.row(files(main), "a.txt") == null);
        assertFalse(new File(dir, "a.txt").exists());
        assertEquals("hello", read(new File(ScreenKit.DISK_DIR, ".airdisk-vault/a.txt")));
    }

    @Test
    public void aDiskNotInitialisedOpensDiskInitWhichInitialisesAndRetries() throws Exception {
        // diskStatus 0 makes the connect start DiskInitActivity with flag 0. Its next step
        // finishes the screen with "The disk is ready".
        PhoneKit.setState("diskStatus", "0");
        connect();
        Intent init = next(DiskInitActivity.class);
        assertEquals(0, init.getIntExtra(DiskInitActivity.DiskStatuFlag, -1));
        DiskInitActivity screen = start(DiskInitActivity.class, init);
        assertTrue(ScreenKit.visibleTexts(screen.getWindow().getDecorView()).contains("The disk is not initialised"));
        screen.findViewById(R.id.next_step).performClick();
        waitFor(screen::isFinishing);
        assertEquals("The disk is ready", ShadowToast.getTextOfLatestToast());

        PhoneKit.setState("diskStatus", "5");
        // Status 5 first shows the mounting text and then "Mounting failed".
        DiskInitActivity mount = start(DiskInitActivity.class, new Intent().putExtra(DiskInitActivity.DiskStatuFlag, 5));
        mount.findViewById(R.id.next_step).performClick();
        assertTrue(ScreenKit.visibleTexts(mount.getWindow().getDecorView()).contains("Mounting the disk…"));
        waitFor(() -> ScreenKit.visibleTexts(mount.getWindow().getDecorView()).contains("Mounting failed"));

        PhoneKit.setState("diskStatus", "3");
        // Status 3 opens on "Initialisation failed", and next_step finishes the screen.
        DiskInitActivity retry = start(DiskInitActivity.class, new Intent().putExtra(DiskInitActivity.DiskStatuFlag, 3));
        assertTrue(ScreenKit.visibleTexts(retry.getWindow().getDecorView()).contains("Initialisation failed"));
        retry.findViewById(R.id.next_step).performClick();
        waitFor(retry::isFinishing);
    }
}
