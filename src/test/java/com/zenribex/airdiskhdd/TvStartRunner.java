package com.zenribex.airdiskhdd;

import android.app.Activity;
import android.view.View;

import com.zenribex.airdiskhdd.ui.MainLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * Starts the TV program's launcher screen the way Android would (README: "Start the TV program"),
 * lets it run against the stand-in disk, then prints the visible texts and writes a screenshot.
 * Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-xhdpi")
public class TvStartRunner {

    @Test
    public void run() throws Exception {
        ScreenKit.startStandIns();
        ScreenKit.setWifi(RuntimeEnvironment.getApplication(), true);
        Activity activity = Robolectric.buildActivity(MainLoginActivity.class).setup().get();
        ScreenKit.runStartedServices();
        ScreenKit.pump(Long.getLong("airdisk.run.millis", 8000));
        View root = activity.getWindow().getDecorView();
        File png = new File(System.getProperty("airdisk.screenshot", "target/tv-start.png"));
        ScreenKit.screenshot(root, 1920, 1080, png);
        System.out.println("== TV start screen: " + activity.getClass().getSimpleName());
        for (String text : ScreenKit.visibleTexts(root)) {
            System.out.println("  " + text);
        }
        System.out.println("== screenshot: " + png.getAbsolutePath());
    }
}
