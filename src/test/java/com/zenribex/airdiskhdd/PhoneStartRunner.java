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
import java.util.List;


/**
 * Starts the phone program's launcher screen the way Android would (README: "Start the phone
 * program"), on a phone whose Wi-Fi is already up: the activity and the services it asks for. Lets it
 * run against the stand-in disk, printing the visible texts whenever they change, then writes a
 * screenshot. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-port-xxhdpi")
public class PhoneStartRunner {

    @Test
    public void run() throws Exception {
        ScreenKit.startStandIns();
        ScreenKit.setWifi(RuntimeEnvironment.getApplication(), true);
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ScreenKit.runStartedServices();
        View root = activity.getWindow().getDecorView();
        // prints the screen's texts each time they change
        List<String> shown = null;
        long millis = Long.getLong("airdisk.run.millis", 8000);
        for (long t = 0; t < millis; t += 20) {
            ScreenKit.pump(20);
            List<String> texts = ScreenKit.visibleTexts(root);
            if (!texts.equals(shown)) {
                System.out.println("== phone screen at " + (t + 20) + " ms: " + String.join(" | ", texts));
                shown = texts;
            }
        }
        File png = new File(System.getProperty("airdisk.screenshot", "target/phone-start.png"));
        ScreenKit.screenshot(root, 1080, 2340, png);
        System.out.println("== screenshot: " + png.getAbsolutePath());
    }
}
