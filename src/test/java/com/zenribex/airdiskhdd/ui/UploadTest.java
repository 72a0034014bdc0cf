/*
 * Robolectric tests that drive the upload flow from the main screen and check the result on the
 * disk. Each test writes files under an "upload-test" folder in the local root path, then starts
 * MainActivity connected. It presses the upload button, takes a choice from the FileBrowseDialog
 * and builds the screen that choice starts. It then ticks rows and presses upload, and finally
 * checks file contents under ScreenKit.DISK_DIR and what the lists show. Every expected disk path
 * goes through disk(), so tearDown can delete it recursively after stopping services and finishing
 * PhoneKit.
 */
package com.zenribex.airdiskhdd.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zenribex.airdiskhdd.ScreenKit;
import com.zenribex.airdiskhdd.filemanager.FileOperationHelper;
import com.zenribex.airdiskhdd.tv.R;
import com.zenribex.airdiskhdd.view.FileBrowseDialog;
import com.zenribex.txtviewer.ReadActivity;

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

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static com.zenribex.airdiskhdd.ui.PhoneKit.text;
import static com.zenribex.airdiskhdd.ui.PhoneKit.texts;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-port-xxhdpi")
public class UploadTest {

    /** The test's files on the phone, and what the uploads put at the disk's top. */
    private File phone;
    /**
     * Filled only by disk(). A path a test expects on the disk, or expects to stay absent, must be
     * requested through disk(), or tearDown leaves it behind.
     */
    private final List<File> onDisk = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        PhoneKit.reset();
        // Grants both storage permissions on the Robolectric application before any screen starts,
        // so the screens' permission checks pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // The folder name matters: the folder picker tests look for a row named "upload-test".
        phone = new File(FileOperationHelper.getLocalRootPath(), "upload-test");
    }

    @After
    public void tearDown() throws Exception {
        ScreenKit.stopServices();
        PhoneKit.finish();
        // A path that was never created is harmless here: delete() finds no children and
        // File.delete just returns false.
        for (File f : onDisk) delete(f);
        delete(phone);
    }

    @Test
    public void pickedVideosGoToTheDiskAndShowInTheEmptyVideosList() throws Exception {
        write(new File(phone, "upload-test-clip.mp4"), "video");
        // The mp3 is a control: the videos picker must list the mp4 but not this file.
        write(new File(phone, "upload-test-song.mp3"), "music");
        MainActivity a = connected();
        a.findViewById(R.id.text_type).performClick();
        a.findViewById(R.id.tab_videos).performClick();
        View empty = a.findViewById(R.id.tv_files_empty);
        // No video is on the disk yet, so the by-type videos tab must show its empty view before
        // the upload.
        assertTrue(ScreenKit.pumpUntil(empty::isShown, 5000));
        Activity screen = choose(a, R.id.tv_browse_videos, UploadFileActivity.class);
        ListView list = screen.findViewById(R.id.lv_upload);
        assertTrue(ScreenKit.pumpUntil(() -> texts(list).contains("upload-test-clip.mp4"), 5000));
        assertFalse(texts(list).contains("upload-test-song.mp3"));

        screen.findViewById(R.id.btn_upload).performClick();
        // With nothing ticked, upload only warns by toast and leaves the screen open, so the same
        // screen is used below.
        assertEquals(text(R.string.DM_FileOP_Warn_Select_File), ShadowToast.getTextOfLatestToast());
        clickRow(list, "upload-test-clip.mp4");
        File uploaded = disk("upload-test-clip.mp4");
        upload(screen);
        assertEquals("video", read(uploaded));
        // After the upload, the new video must appear in the videos list and the empty view must
        // hide.
        assertTrue(texts(a.findViewById(R.id.layout_files)).contains("upload-test-clip.mp4"));
        assertFalse(empty.isShown());
    }

    @Test
    public void picturesArePickedInTheirFolderAndANameTakenOnTheDiskIsKept() throws Exception {
        write(new File(phone, "album/upload-test-a.jpg"), "new a");
        write(new File(phone, "album/upload-test-b.png"), "new b");
        File taken = disk("upload-test-a.jpg");
        // The name is taken with "old a", so the upload must keep it and write "new a" under
        // upload-test-a(1).jpg.
        write(taken, "old a");
        Activity screen = choose(connected(), R.id.tv_browse_pictures, PictureFolderActivity.class);
        ListView list = screen.findViewById(R.id.lv_upload);
        assertTrue(ScreenKit.pumpUntil(() -> texts(list).contains("album"), 5000));
        // The album row also shows its picture count, here 2, through the upload_count string.
        assertTrue(texts(list).contains(RuntimeEnvironment.getApplication().getString(R.string.upload_count, 2)));

        clickRow(list, "album");
        assertTrue(ScreenKit.pumpUntil(() -> texts(list).contains("upload-test-b.png"), 2000));
        clickRow(list, "upload-test-a.jpg");
        // Back returns from the album to the folder list, and the tick on a.jpg must survive it:
        // only that file may arrive.
        screen.onBackPressed();
        assertTrue(ScreenKit.pumpUntil(() -> texts(list).contains("album"), 2000));
        File renamed = disk("upload-test-a(1).jpg");
        // Registered only so tearDown removes it if it wrongly arrives.
        File notPicked = disk("upload-test-b.png");
        upload(screen);
        assertEquals("old a", read(taken));
        assertEquals("new a", read(renamed));
        assertFalse(notPicked.exists());
    }

    @Test
    public void aPickedFolderArrivesWithItsTreeAndAgainUnderANewNameInTheFolderInView() throws Exception {
        write(new File(phone, "upload-test-dir/a.txt"), "a");
        write(new File(phone, "upload-test-dir/sub/b.txt"), "b");
        File first = disk("upload-test-dir");
        // The first round must land at upload-test-dir and the second, with that name now taken,
        // at upload-test-dir(1).
        File second = disk("upload-test-dir(1)");
        MainActivity a = connected();
        RecyclerView files = (RecyclerView) ((ViewGroup) a.findViewById(R.id.main_dir_view)).getChildAt(0);
        // Opens DISK_DIR in the main file list first, so uploads go to the folder in view and the
        // list can show the result.
        TvKit.click(files, ScreenKit.DISK_DIR.getName());
        for (File arrived : new File[]{first, second}) {
            Activity screen = choose(a, R.id.tv_browse_folder, UploadDirActivity.class);
            ListView list = screen.findViewById(R.id.lv_upload);
            assertTrue(ScreenKit.pumpUntil(() -> texts(list).contains("upload-test"), 5000));
            clickRow(list, "upload-test");
            assertTrue(ScreenKit.pumpUntil(() -> texts(list).contains("upload-test-dir"), 2000));
            // Ticks the checkbox instead of clicking the row, because a row click opens the
            // folder, as at the clickRow above.
            row(list, "upload-test-dir").findViewById(R.id.cb_upload).performClick();
            upload(screen);
            assertEquals("a", read(new File(arrived, "a.txt")));
            assertEquals("b", read(new File(arrived, "sub/b.txt")));
            assertTrue(ScreenKit.pumpUntil(() -> TvKit.row(files, arrived.getName()) != null, 5000));
        }
    }

    @Test
    public void pickedFoldersKeepTheirOwnTreesWhenOnlyTheFirstIsRenamed() throws Exception {
        write(new File(phone, "upload-test/a.txt"), "a");
        write(new File(phone, "upload-test/upload-test/c.txt"), "c");
        write(new File(phone, "upload-test-x/b.txt"), "b");
        // Makes "upload-test" already exist on the disk, so only the first picked folder clashes
        // and becomes upload-test(1).
        write(new File(disk("upload-test"), "old.txt"), "old");
        File renamed = disk("upload-test(1)");
        File second = disk("upload-test-x");
        MainActivity a = connected();
        TvKit.click((RecyclerView) ((ViewGroup) a.findViewById(R.id.main_dir_view)).getChildAt(0), ScreenKit.DISK_DIR.getName());
        Activity screen = choose(a, R.id.tv_browse_folder, UploadDirActivity.class);
        ListView list = screen.findViewById(R.id.lv_upload);
        assertTrue(ScreenKit.pumpUntil(() -> texts(list).contains("upload-test"), 5000));
        clickRow(list, "upload-test");
        assertTrue(ScreenKit.pumpUntil(() -> texts(list).contains("upload-test-x"), 2000));
        row(list, "upload-test").findViewById(R.id.cb_upload).performClick();
        row(list, "upload-test-x").findViewById(R.id.cb_upload).performClick();
        upload(screen);
        assertEquals("a", read(new File(renamed, "a.txt")));
        // The inner folder of the same name must keep its name inside the renamed copy, and
        // upload-test-x must arrive under its own name.
        assertEquals("c", read(new File(renamed, "upload-test/c.txt")));
        assertEquals("b", read(new File(second, "b.txt")));
    }

    @Test
    public void myDownloadsListsTheDownloadFolderAndOpensItsFiles() throws Exception {
        // This file lies outside the phone folder and is not in onDisk, so the finally block
        // deletes it itself.
        File downloaded = new File(FileOperationHelper.getInstance().getDownloadPath(), "upload-test-notes.txt");
        write(downloaded, "notes");
        try {
            PhoneKit.setState("pcMounted", "true");
            MainActivity a = PhoneKit.startConnected();
            assertTrue(ScreenKit.pumpUntil(() -> a.findViewById(R.id.layout_download).isShown(), 5000));
            a.findViewById(R.id.layout_download).performClick();
            // Robolectric records started activities without creating them, so the screen is built
            // from the recorded intent.
            Activity screen = Robolectric.buildActivity(MyDownloadActivity.class, PhoneKit.started(MyDownloadActivity.class)).setup().get();
            ViewGroup list = screen.findViewById(R.id.my_download_list);
            TvKit.click((RecyclerView) list.getChildAt(0), "upload-test-notes.txt");
            // Opening a .txt download must start ReadActivity with the file's full path in
            // "bookpath".
            assertEquals(downloaded.getPath(), PhoneKit.started(ReadActivity.class).getStringExtra("bookpath"));
        } finally {
            downloaded.delete();
        }
    }

    private static MainActivity connected() throws Exception {
        MainActivity a = PhoneKit.startConnected();
        ScreenKit.runStartedServices();
        return a;
    }

    /** On the file page: the upload button, then a choice of FileBrowseDialog; the screen it starts. */
    private static Activity choose(MainActivity a, int choice, Class<? extends Activity> screen) {
        View upload = a.findViewById(R.id.img_upload);
        assertTrue(ScreenKit.pumpUntil(upload::isShown, 5000));
        upload.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof FileBrowseDialog && dialog.isShowing());
        dialog.findViewById(choice).performClick();
        assertFalse(dialog.isShowing());
        Intent started = PhoneKit.started(screen);
        // As in the downloads test, the started screen is built from the recorded intent and taken
        // through setup.
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    private static void upload(Activity screen) {
        screen.findViewById(R.id.btn_upload).performClick();
        // The upload runs while the loop pumps, for up to 10 s, until the screen finishes; the
        // last toast must then be upload_done.
        assertTrue(ScreenKit.pumpUntil(screen::isFinishing, 10000));
        assertEquals(text(R.string.upload_done), ShadowToast.getTextOfLatestToast());
    }

    private static View row(ListView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // Matches exact visible texts among the list's current children only, so a row
            // scrolled out of view is not found.
            if (ScreenKit.visibleTexts(list.getChildAt(i)).contains(name)) return list.getChildAt(i);
        }
        // On a miss, fails with every text in the list, to show what was there instead.
        throw new AssertionError(name + " not in " + texts(list));
    }

    private static void clickRow(ListView list, String name) {
        View row = row(list, name);
        // Gives the row's real position and id 0, so the list's item-click listener fires as it
        // would for a tap.
        list.performItemClick(row, list.getPositionForView(row), 0);
    }

    private File disk(String name) {
        File f = new File(ScreenKit.DISK_DIR, name);
        onDisk.add(f);
        return f;
    }

    private static void write(File f, String text) throws Exception {
        // Creates missing parent folders such as album/ or sub/; Files.write replaces any file
        // already there.
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static String read(File f) throws Exception {
        // A file the upload never made throws NoSuchFileException here, which fails the test.
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    private static void delete(File f) {
        // listFiles gives null for a plain or missing file, which ends the recursion; children go
        // first because File.delete leaves a non-empty folder in place.
        File[] kids = f.listFiles();
        if (kids != null) {
            for (File k : kids) delete(k);
        }
        f.delete();
    }
}
