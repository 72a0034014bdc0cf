package com.zenribex.airdiskhdd.ui;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.tutk.IOTC.P2PInitTask;
import com.zenribex.airdiskhdd.BaseValue;
import com.zenribex.airdiskhdd.ScreenKit;
import com.zenribex.airdiskhdd.broadcastreciver.GlobalNetWorkListener;
import com.zenribex.airdiskhdd.db.DMDeviceDB;
import com.zenribex.airdiskhdd.db.DMDevicePasswordDB;
import com.zenribex.airdiskhdd.tv.R;
import com.zenribex.dmsdk.DMSdk;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import static org.robolectric.Shadows.shadowOf;

/** The phone program's start for the tests, and the state they share in one JVM. */
public final class PhoneKit {

    private static final File STATE = new File(ScreenKit.DISK_DIR, ".airdisk-state.properties");
    private static byte[] savedState;
    private static final List<ActivityController<MainActivity>> launched = new ArrayList<>();

    /** Stand-ins up, no disk connected, no network seen yet, fresh databases and share roots; keeps the disk state. */
    public static void reset() throws Exception {
        ScreenKit.startStandIns();
        BaseValue.cleanDeviceInfo();
        GlobalNetWorkListener.wifiConnected.set(false);
        GlobalNetWorkListener.wiredConnected.set(false);
        GlobalNetWorkListener.distinct.set(false);
        for (Class<?> db : new Class<?>[]{DMDeviceDB.class, DMDevicePasswordDB.class}) {
            Field f = db.getDeclaredField("mInstance");
            f.setAccessible(true);
            f.set(null, null);
        }
        DMSdk.getInstance().disConnectDevice();
        P2PInitTask.getInstance().unInit();
        savedState = STATE.exists() ? Files.readAllBytes(STATE.toPath()) : null;
    }

    /** Ends the launched activities (their bus listeners would hear the next test), restores the disk state. */
    public static void finish() throws Exception {
        for (ActivityController<MainActivity> c : launched) {
            c.pause().stop().destroy();
        }
        launched.clear();
        if (savedState == null) {
            STATE.delete();
        } else {
            Files.write(STATE.toPath(), savedState);
        }
    }

    /** Sets a key of the disk's state; null removes it. */
    public static void setState(String key, String value) throws Exception {
        Properties p = new Properties();
        if (STATE.exists()) {
            try (FileInputStream in = new FileInputStream(STATE)) {
                p.load(in);
            }
        }
        if (value == null) {
            p.remove(key);
        } else {
            p.setProperty(key, value);
        }
        try (FileOutputStream out = new FileOutputStream(STATE)) {
            p.store(out, null);
        }
    }

    public static ActivityController<MainActivity> launch(Intent intent) {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, intent).setup();
        launched.add(c);
        return c;
    }

    /** Launches MainActivity on a phone whose Wi-Fi is already up; the connect page starts the scan. */
    public static MainActivity start() {
        ScreenKit.setWifi(RuntimeEnvironment.getApplication(), true);
        return launch(null).get();
    }

    /** Starts and waits until the only disk is connected and the file page shows. */
    public static MainActivity startConnected() {
        MainActivity a = start();
        if (!ScreenKit.pumpUntil(() -> a.curPos == MainActivity.SECOND, 15000)) {
            throw new AssertionError("not connected: " + ScreenKit.visibleTexts(a.getWindow().getDecorView()));
        }
        return a;
    }

    /** The row of the connect page's list that shows this text, or null. */
    static View row(MainActivity a, String text) {
        RecyclerView list = a.findViewById(R.id.lv_content);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (ScreenKit.visibleTexts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The next activity of this class started from anywhere in the app, or null. */
    public static Intent started(Class<?> activity) {
        Intent i;
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (i.getComponent().getClassName().equals(activity.getName())) {
                return i;
            }
        }
        return null;
    }

    static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    static String texts(View root) {
        return ScreenKit.visibleTexts(root).toString();
    }
}
