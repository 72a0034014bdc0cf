/*
 * Robolectric tests that open each kind of file from the TV browser: pictures in the image pager,
 * a slideshow, music, video, text and other files. Each test writes files into the kit's test
 * folder, opens the browser on it with kit.browse and clicks a row. It then checks either the
 * ImagePager fragment shown in the browser or the activity or intent that the app launches, caught
 * with kit.next. Pictures are driven with D-pad key events sent to the pager dialog, the way a
 * remote would.
 */
package com.zenribex.airdiskhdd.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.minolix.aodplayer.api.AodPlayer;
import com.zenribex.airdiskhdd.ScreenKit;
import com.zenribex.airdiskhdd.tv.R;
import com.zenribex.airdiskhdd.tv.fragment.MusicPlayerActivity;
import com.zenribex.airdiskhdd.ui.imagereader.ImagePagerDialogFragment;
import com.zenribex.airdiskhdd.ui.imagereader.LanternSlideActivity;
import com.zenribex.txtviewer.ReadActivity;
import com.zenribex.vlcplayer.VideoPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A click in the TV browser opens each kind of file. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-xhdpi")
public class TvOpenFilesTest {
    /**
     * JUnit 4 makes a new instance per test, so each test gets its own kit.
     */
    private final TvKit kit = new TvKit();

    @Before
    public void setUp() throws Exception {
        kit.setUp();
    }

    @After
    public void tearDown() throws Exception {
        // Stops the music player before the kit destroys activities and services, so playback from
        // the music test does not run on into later tests.
        AodPlayer.getInstance().exit();
        kit.tearDown();
    }

    /**
     * Writes a 40x30 solid-colour PNG, replacing any file of that name, since newOutputStream
     * truncates by default.
     */
    private void png(String name, int color) throws Exception {
        Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        try (OutputStream out = Files.newOutputStream(new File(kit.dir, name).toPath())) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Uses the platform's default charset; the tests only use ASCII text.
     */
    private void write(String name, String text) throws Exception {
        Files.write(new File(kit.dir, name).toPath(), text.getBytes());
    }

    /**
     * Clicks the picture, waits up to 5 s for the fragment tagged "ImagePager" and returns it, or
     * null if it never appeared.
     */
    private ImagePagerDialogFragment viewer(MainTVActivity tv, String picture) {
        TvKit.click(TvKit.files(tv), picture);
        ScreenKit.pumpUntil(() -> tv.getSupportFragmentManager().findFragmentByTag("ImagePager") != null, 5000);
        return (ImagePagerDialogFragment) tv.getSupportFragmentManager().findFragmentByTag("ImagePager");
    }

    /**
     * Each page's view is tagged "ImageView" plus its index, so the current page 1 is found by
     * "ImageView1".
     */
    private static View page(ImagePagerDialogFragment f) {
        ViewPager pager = f.getView().findViewById(R.id.pager);
        return pager.findViewWithTag("ImageView" + pager.getCurrentItem());
    }

    /**
     * Sends keys through the dialog, which receives them while the pager is showing; only action
     * and code are set.
     */
    private static void key(ImagePagerDialogFragment f, int action, int code) {
        f.getDialog().dispatchKeyEvent(new KeyEvent(action, code));
    }

    @Test
    public void pictureShowsWithProgressNameCountRotationAndBars() throws Exception {
        png("a.png", Color.RED);
        // One minute older than b.png puts a.png last in the listing, so its counter reads "2/2".
        new File(kit.dir, "a.png").setLastModified(System.currentTimeMillis() - 60000); // listed last
        png("b.png", Color.BLUE);
        ImagePagerDialogFragment f = viewer(kit.browse(), "a.png");
        View root = f.getView();
        assertEquals("a.png", ((TextView) root.findViewById(R.id.tvImageName)).getText().toString());
        assertEquals("2/2", ((TextView) root.findViewById(R.id.tvImageCount)).getText().toString());
        ImageView image = page(f).findViewById(R.id.image);
        View circle = page(f).findViewById(R.id.circleView);
        // Loaded means a drawable is set and the progress circle is hidden.
        assertTrue(ScreenKit.pumpUntil(() -> image.getDrawable() != null && circle.getVisibility() == View.GONE, 10000));

        // Down on key-up moves focus into the bottom bar, onto the turn-left button.
        key(f, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(root.findViewById(R.id.ll_turn_left).isFocused());
        key(f, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT);
        // Right then Center picks the next control, which turns the picture.
        key(f, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER);
        float[] m = new float[9];
        image.getImageMatrix().getValues(m);
        assertEquals(ImageView.ScaleType.MATRIX, image.getScaleType());
        // After a 90-degree turn the matrix is [[0, -s], [s, 0]], so its x scale entry, cos 90°
        // times s, is 0.
        assertEquals(0f, m[Matrix.MSCALE_X], 0.001f); // a quarter turn
        View bar = root.findViewById(R.id.rlImageInfoBar);
        // The info and control bars hide by themselves within 6 s.
        assertTrue("bars hide", ScreenKit.pumpUntil(() -> bar.getVisibility() == View.GONE, 6000));
        // Center on key-up brings the bars back.
        key(f, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(View.VISIBLE, bar.getVisibility());
    }

    @Test
    public void pictureThatFailsOffersReload() throws Exception {
        // Text under a .png name cannot be decoded, so the page shows its reload button.
        write("c.png", "not a picture");
        ImagePagerDialogFragment f = viewer(kit.browse(), "c.png");
        View reload = page(f).findViewById(R.id.btn_image_reloading);
        assertTrue(ScreenKit.pumpUntil(() -> reload.getVisibility() == View.VISIBLE, 10000));
        // Replacing the file with a real picture before the tap lets the reload succeed.
        png("c.png", Color.GREEN);
        reload.performClick();
        ImageView image = page(f).findViewById(R.id.image);
        // Success means a drawable is set and the reload button is hidden again.
        assertTrue(ScreenKit.pumpUntil(() -> image.getDrawable() != null && reload.getVisibility() == View.GONE, 10000));
    }

    @Test
    public void slideshowPagesThroughThePicturesOnItsTimer() throws Exception {
        png("a.png", Color.RED);
        png("b.png", Color.BLUE);
        MainTVActivity tv = kit.browse();
        ImagePagerDialogFragment f = viewer(tv, "a.png");
        key(f, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN);
        key(f, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT);
        key(f, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT);
        // Down, Right twice and Center reach the control two steps right of turn-left, which
        // starts the slideshow.
        key(f, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER);
        LanternSlideActivity show = kit.start(LanternSlideActivity.class, kit.next(LanternSlideActivity.class));
        ViewPager pager = show.findViewById(R.id.ls_pager);
        int first = pager.getCurrentItem();
        // Two timer ticks should move the slideshow pager two items past the one it started on.
        assertTrue(ScreenKit.pumpUntil(() -> pager.getCurrentItem() == first + 2, 15000));
    }

    @Test
    public void musicPlaysTheFolderAndThePlayerControlsIt() throws Exception {
        // Every source the shadowed MediaPlayer opens reports 60000 ms, so the text files below
        // play as one-minute songs.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 10));
        write("m1.mp3", "one");
        write("m2.mp3", "two");
        MainTVActivity tv = kit.browse();
        TvKit.click(TvKit.files(tv), "m1.mp3");
        MusicPlayerActivity player = kit.start(MusicPlayerActivity.class, kit.next(MusicPlayerActivity.class));
        TextView song = player.findViewById(R.id.tv_music_player_song_name);
        assertTrue(ScreenKit.pumpUntil(() -> song.getText().toString().contains("m1"), 3000));
        // 60000 ms is shown as "01:00".
        assertTrue(ScreenKit.pumpUntil(() -> "01:00".equals(((TextView) player.findViewById(R.id.tv_music_player_end_time)).getText().toString()), 3000));
        player.findViewById(R.id.iv_music_player_next).performClick();
        // Next moves to the other song in the folder.
        assertTrue(ScreenKit.pumpUntil(() -> song.getText().toString().contains("m2"), 3000));
        ScreenKit.pump(100); // a second tap in the same frame is dropped as a double tap
        player.findViewById(R.id.iv_music_player_play).performClick();
        // Tapping play while playing pauses, and the status line says so.
        assertEquals(player.getString(R.string.DM_music_pausing), ((TextView) player.findViewById(R.id.tv_music_statu)).getText().toString());
        View mode = player.findViewById(R.id.iv_music_player_playmode);
        // The mode button reacts to Center on key-up; after one press the mode stored in
        // preferences is 2.
        mode.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        assertEquals(2, player.getSharedPreferences("com_airdiskpro_music_dialog", 0).getInt("play_mode", -1));
        ScreenKit.pump(100);
        player.findViewById(R.id.iv_music_player_back).performClick();
        ScreenKit.pump(200);
        assertFalse(AodPlayer.getInstance().getIsPlaying());
        // Back stops playback and finishes the player.
        assertTrue(player.isFinishing());
    }

    @Test
    public void videoOpensThePlayerWithTheFolderVideos() throws Exception {
        write("v1.mp4", "one");
        write("v2.mp4", "two");
        TvKit.click(TvKit.files(kit.browse()), "v2.mp4");
        Intent video = kit.next(VideoPlayerActivity.class);
        // The player receives every video in the folder; "index" points at the one clicked, so the
        // URL at that index ends with /tvtest/v2.mp4.
        assertEquals(2, video.getStringArrayListExtra("urls").size());
        assertTrue(video.getStringArrayListExtra("urls").get(video.getIntExtra("index", -1)).endsWith("/tvtest/v2.mp4"));
    }

    @Test
    public void textBookIsDownloadedThenShown() throws Exception {
        write("book.txt", "Once upon a time");
        TvKit.click(TvKit.files(kit.browse()), "book.txt");
        ReadActivity read = kit.start(ReadActivity.class, kit.next(ReadActivity.class));
        // The reader opens after the file is fetched and shows its text.
        assertTrue(ScreenKit.visibleTexts(read.getWindow().getDecorView()).contains("Once upon a time"));
    }

    @Test
    public void otherFileGoesToAnotherAppOrSaysNone() throws Exception {
        write("data.zip", "zip");
        MainTVActivity tv = kit.browse();
        TvKit.click(TvKit.files(tv), "data.zip");
        // With no app that can view the zip, a toast says so.
        assertEquals(tv.getString(R.string.files_no_app_to_open), ShadowToast.getTextOfLatestToast());
        android.content.ComponentName app = new android.content.ComponentName("some.app", "some.app.Viewer");
        android.content.IntentFilter filter = new android.content.IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("http");
        filter.addDataType("application/zip");
        shadowOf(tv.getPackageManager()).addActivityIfNotPresent(app);
        // Registers a viewer for http data of type application/zip, matching what the browser
        // sends.
        shadowOf(tv.getPackageManager()).addIntentFilterForActivity(app, filter);
        // The same click now hands the file to that viewer.
        TvKit.click(TvKit.files(tv), "data.zip");
        Intent sent = shadowOf(tv).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sent.getAction());
        // The intent carries ACTION_VIEW and the zip MIME type.
        assertEquals("application/zip", sent.getType());
    }
}
