package com.zenribex.airdiskhdd;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenribex.cloudstub.CloudServer;

import butterknife.internal.DebouncingOnClickListener;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * What the host does for the tests and the start runners: the stand-ins' settings and servers,
 * the network state, running the main looper while background threads work, and reading the
 * screen.
 */
public final class ScreenKit {

    public static final File DISK_DIR = new File(System.getProperty("airdisk.disk.dir", "target/airdisk-disk"))
            .getAbsoluteFile();

    private static CloudServer cloud;

    private ScreenKit() {
    }

    /**
     * Points the stand-in disk at its folder and its file server at a free port (unless set), and
     * starts the cloud stand-in once. Also turns ButterKnife's one-click-a-frame flag back on: it is
     * static, and a test that ended right after a click leaves it off.
     */
    public static synchronized void startStandIns() throws Exception {
        Field clicks = DebouncingOnClickListener.class.getDeclaredField("enabled");
        clicks.setAccessible(true);
        clicks.set(null, true);
        // FileProvider keeps each authority's roots, made under an earlier test's storage folder
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        DISK_DIR.mkdirs();
        System.setProperty("airdisk.disk.dir", DISK_DIR.getPath());
        if (System.getProperty("airdisk.http.port") == null) {
            try (ServerSocket free = new ServerSocket(0)) {
                System.setProperty("airdisk.http.port", String.valueOf(free.getLocalPort()));
            }
        }
        if (cloud == null) {
            cloud = new CloudServer();
            cloud.start(Integer.parseInt(System.getProperty("airdisk.cloud.port", "0")));
            System.setProperty("airdisk.cloud.url", "http://127.0.0.1:" + cloud.getPort() + "/");
        }
    }

    /** The cloud stand-in started by startStandIns. */
    public static CloudServer cloud() {
        return cloud;
    }

    /** Tells the app the Wi-Fi link went up or down, as the system's broadcast does. */
    public static void setWifi(Context context, boolean up) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(
                up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                android.net.ConnectivityManager.TYPE_WIFI, 0, up,
                up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        Shadows.shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setNetworkInfo(ConnectivityManager.TYPE_WIFI, info);
        Intent intent = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intent.putExtra(WifiManager.EXTRA_NETWORK_INFO, info);
        context.sendBroadcast(intent);
        pump(50);
    }

    private static final List<ServiceController<?>> services = new ArrayList<>();

    /** Creates and starts the services the app asked to start, as Android would. */
    @SuppressWarnings("unchecked")
    public static void runStartedServices() throws Exception {
        ShadowApplication app = Shadows.shadowOf(RuntimeEnvironment.getApplication());
        for (Intent intent = app.getNextStartedService(); intent != null; intent = app.getNextStartedService()) {
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            services.add(Robolectric.buildService(type, intent).create().startCommand(0, 1));
        }
    }

    /** Destroys the services runStartedServices started. */
    public static void stopServices() {
        for (ServiceController<?> service : services) {
            service.destroy();
        }
        services.clear();
    }

    /** Runs the main looper for about this long, letting background threads post to it. */
    public static void pump(long millis) {
        for (long t = 0; t < millis; t += 20) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(20));
        }
    }

    /** Pumps until the condition holds or the time is up; returns the condition. */
    public static boolean pumpUntil(BooleanSupplier condition, long maxMillis) {
        for (long t = 0; t < maxMillis && !condition.getAsBoolean(); t += 100) {
            pump(100);
        }
        return condition.getAsBoolean();
    }

    /** The texts of the visible TextViews under root, in layout order. */
    public static List<String> visibleTexts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    /**
     * The login QR code of the TV screen as a camera would frame it: the code area (118 px in, past
     * ShadowUtil's shadow and padding) on a white margin.
     */
    public static Bitmap framedQr(Bitmap shown) {
        int size = shown.getWidth() - 2 * 118;
        Bitmap framed = Bitmap.createBitmap(size + 200, size + 200, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(framed);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(Bitmap.createBitmap(shown, 118, 118, size, size), 100, 100, null);
        return framed;
    }

    /** Lays the view out at the given size, draws it and writes a PNG. */
    public static void screenshot(View root, int width, int height, File png) throws Exception {
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
