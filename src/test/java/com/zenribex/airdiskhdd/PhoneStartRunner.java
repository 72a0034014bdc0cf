package com.zenribex.airdiskhdd;

import android.app.Activity;
import android.view.View;

import com.zenribex.airdiskhdd.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * Starts the phone program's launcher screen the way Android would (README: "Start the phone
 * program"): the activity, then the system's Wi-Fi broadcast; lets it run against the stand-in
 * disk, then prints the visible texts and writes a screenshot. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-port-xxhdpi")
public class PhoneStartRunner {

    @Test
    public void run() throws Exception {
        ScreenKit.startStandIns();
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ScreenKit.setWifi(RuntimeEnvironment.getApplication(), true);
        ScreenKit.pump(Long.getLong("airdisk.run.millis", 8000));
        View root = activity.getWindow().getDecorView();
        File png = new File(System.getProperty("airdisk.screenshot", "target/phone-start.png"));
        ScreenKit.screenshot(root, 1080, 2340, png);
        System.out.println("== phone start screen: " + activity.getClass().getSimpleName());
        for (String text : ScreenKit.visibleTexts(root)) {
            System.out.println("  " + text);
        }
        System.out.println("== screenshot: " + png.getAbsolutePath());
    }
}
