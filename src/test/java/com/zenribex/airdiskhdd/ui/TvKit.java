package com.zenribex.airdiskhdd.ui;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.zenribex.airdiskhdd.BaseValue;
import com.zenribex.airdiskhdd.ScreenKit;
import com.zenribex.airdiskhdd.tv.R;
import com.zenribex.dmsdk.DMSdk;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The TV program as the user starts it, for the TV tests: launcher, disk list, file browser. */
class TvKit {
    static final File STATE = new File(ScreenKit.DISK_DIR, ".airdisk-state.properties");
    /** This test's folder on the disk. */
    final File dir = new File(ScreenKit.DISK_DIR, "tvtest");
    private byte[] savedState;
    private final List<ActivityController<?>> activities = new ArrayList<>();
    private final List<Intent> started = new ArrayList<>();

    void setUp() throws Exception {
        ScreenKit.startStandIns();
        savedState = STATE.exists() ? Files.readAllBytes(STATE.toPath()) : null;
        dir.mkdirs();
        for (String db : new String[]{"db.DMDevicePasswordDB", "db.DMDeviceDB"}) {
            java.lang.reflect.Field f = Class.forName("com.zenribex.airdiskhdd." + db).getDeclaredField("mInstance");
            f.setAccessible(true);
            f.set(null, null);
        }
        BaseValue.cleanDeviceInfo();
        // a TV is driven by the remote's D-pad: no touch mode
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        ScreenKit.setWifi(RuntimeEnvironment.getApplication(), true);
    }

    void tearDown() throws Exception {
        for (ActivityController<?> c : activities) c.pause().stop().destroy();
        ScreenKit.stopServices();
        DMSdk.getInstance().disConnectDevice();
        com.bumptech.glide.Glide.tearDown(); // its caches would carry pictures into the next test
        if (savedState != null) Files.write(STATE.toPath(), savedState);
        else STATE.delete();
        delete(dir);
    }

    static void delete(File f) {
        File[] kids = f.listFiles();
        if (kids != null) for (File k : kids) delete(k);
        f.delete();
    }

    static void setState(String key, String value) throws Exception {
        Properties p = new Properties();
        if (STATE.exists()) try (FileInputStream in = new FileInputStream(STATE)) { p.load(in); }
        p.setProperty(key, value);
        try (FileOutputStream out = new FileOutputStream(STATE)) { p.store(out, null); }
    }

    <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        activities.add(c);
        return c.get();
    }

    /** The launcher screen, and the service it starts as Android would run it. */
    MainLoginActivity launch() throws Exception {
        MainLoginActivity login = start(MainLoginActivity.class, null);
        ScreenKit.runStartedServices();
        return login;
    }

    /** Waits for the app to start an activity of this class and returns its intent. */
    Intent next(Class<?> cls) {
        ScreenKit.pumpUntil(() -> {
            Intent i;
            while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) started.add(i);
            for (Intent s : started) if (s.getComponent().getClassName().equals(cls.getName())) return true;
            return false;
        }, 15000);
        for (Intent s : started) {
            if (s.getComponent().getClassName().equals(cls.getName())) {
                started.remove(s);
                return s;
            }
        }
        throw new AssertionError("not started: " + cls.getSimpleName() + ", but " + started);
    }

    /** Clicks the row of the list that shows this text, once it is there. */
    static void click(RecyclerView list, String text) {
        View[] row = new View[1];
        ScreenKit.pumpUntil(() -> (row[0] = row(list, text)) != null, 15000);
        assertNotNull("no row " + text + " in " + ScreenKit.visibleTexts(list), row[0]);
        View target = row[0].findViewById(R.id.smContentView);
        (target != null ? target : row[0]).performClick();
    }

    static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (ScreenKit.visibleTexts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        return null;
    }

    static RecyclerView files(Activity tv) {
        return (RecyclerView) ((ViewGroup) tv.findViewById(R.id.dirView)).getChildAt(0);
    }

    /** Launcher, the listed disk clicked: the intent that opens the browser. */
    Intent connect() throws Exception {
        MainLoginActivity login = launch();
        click(login.findViewById(R.id.lv_device_list), "AirDisk");
        return next(MainTVActivity.class);
    }

    /** The browser, opened on this test's folder. */
    MainTVActivity browse() throws Exception {
        MainTVActivity tv = start(MainTVActivity.class, connect());
        click(files(tv), ScreenKit.DISK_DIR.getName());
        click(files(tv), dir.getName());
        ScreenKit.pumpUntil(() -> ScreenKit.visibleTexts(tv.findViewById(R.id.et_navigate)).toString().endsWith(dir.getName() + "]"), 5000);
        return tv;
    }
}
