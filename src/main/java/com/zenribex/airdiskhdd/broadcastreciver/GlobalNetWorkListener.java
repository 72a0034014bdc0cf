/*
 * Tracks Wi-Fi and wired (ethernet) link state from system broadcasts and posts a single CONNECTED
 * or DISCONNECTED NetWorkStatuEvent on RxBus when the overall state flips. onReceive updates the
 * static wifiConnected and wiredConnected flags with compareAndSet, so only a real transition
 * calls handleOutConnected or handleOutDisConnected. Those two handlers then check the shared
 * distinct flag, which records whether the last event sent was a connect. All three flags start
 * from NetHelper readings taken at class load.
 */
package com.zenribex.airdiskhdd.broadcastreciver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.zenribex.airdiskhdd.BaseValue;
import com.zenribex.airdiskhdd.BrothersApplication;
import com.zenribex.airdiskhdd.event.NetWorkStatuEvent;
import com.zenribex.airdiskhdd.utils.NetHelper;
import com.zenribex.dmsdk.RxBus;

import java.util.concurrent.atomic.AtomicBoolean;

public class GlobalNetWorkListener extends BroadcastReceiver {

	public static AtomicBoolean wifiConnected = new AtomicBoolean(false);
    public static AtomicBoolean wiredConnected = new AtomicBoolean(false);

    /**
     * Initializers run in textual order, so this reads both flags before the static block sets
     * them; the static block sets it again from the flags it has read.
     */
    public static AtomicBoolean distinct = new AtomicBoolean(isConnectNetWork());

    static {

        wifiConnected.set(NetHelper.isWifi(BrothersApplication.getInstance()));
        wiredConnected.set(NetHelper.isWired(BrothersApplication.getInstance()));
        distinct.set(isConnectNetWork());

    }

	@Override
	public void onReceive(Context context, Intent intent) {

        // A Wi-Fi state other than CONNECTED or DISCONNECTED, such as CONNECTING, changes nothing.
        if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
			NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
			if (info.getState().equals(NetworkInfo.State.CONNECTED)) {
                // compareAndSet makes repeated CONNECTED broadcasts a no-op, so only the first one
                // after a disconnect reaches the handler.
                if( wifiConnected.compareAndSet( false, true ) ){
                    handleOutConnected( context );
                }
			} else if (info.getState().equals(NetworkInfo.State.DISCONNECTED)) {
                if( wifiConnected.compareAndSet( true, false ) ){
                    handleOutDisConnected();
                }
			}
		} else if (intent.getAction().equals(
				ConnectivityManager.CONNECTIVITY_ACTION)) {
			ConnectivityManager conMan = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo netInfo = conMan.getActiveNetworkInfo();

			// A wired (ethernet) link counts as losing the outside network, and vice versa
			if (netInfo != null && netInfo.getType() == ConnectivityManager.TYPE_ETHERNET){
                if( wiredConnected.compareAndSet( false, true ) ){
                    handleOutDisConnected();
                }
			} else {
                if( wiredConnected.compareAndSet( true, false )){
                    handleOutConnected( context );
                }
			}

		}
	}

	public static void initWifiStatu() {

	}

	public void handleOutConnected( Context context ) {

        // Example: Wi-Fi was up at class load, so distinct starts true. A later CONNECTED
        // broadcast flips wifiConnected but sends no event here.
        if( distinct.compareAndSet( false, true )){
            WifiManager wifiManager = ( WifiManager ) context
                    .getSystemService( Context.WIFI_SERVICE );
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();

            // Android returns the SSID wrapped in double quotes, and they are stripped before it
            // goes into the event.
            String ssid = wifiInfo.getSSID().replaceAll( "\"", "" );

            RxBus.getDefault().send(new NetWorkStatuEvent(NetWorkStatuEvent.Statu.CONNECTED, ssid));
	    }

	}

	public void handleOutDisConnected() {

	    if( distinct.compareAndSet( true, false ) ) {
            // Cleared only when a DISCONNECTED event is actually sent.
            BaseValue.dmota = null;

            RxBus.getDefault().send(new NetWorkStatuEvent(NetWorkStatuEvent.Statu.DISCONNECTED));
        }
	}

    static public boolean isConnectNetWork(){
	    return wifiConnected.get() || wiredConnected.get();
    }

}
