package com.zenribex.airdiskhdd;

import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import com.zenribex.airdiskhdd.broadcastreciver.GlobalNetWorkListener;

/**
 * The app's Application: gives the app context to code without one and watches the network.
 */
public class BrothersApplication extends Application {

    private static BrothersApplication mInstance;

    /** Set when the app's UI goes to the background; MainActivity clears it on return. */
    public boolean wasInBackground = true;

    public static BrothersApplication getInstance() {
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;

        // Loads the listener's flags from the current network (its static init needs mInstance),
        // then lets it follow the changes.
        GlobalNetWorkListener.initWifiStatu();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        registerReceiver(new GlobalNetWorkListener(), filter);
        // MainActivity stops it when the phone program ends.
        RecordLogHandler.getInstance(this).start();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            wasInBackground = true;
        }
    }
}
