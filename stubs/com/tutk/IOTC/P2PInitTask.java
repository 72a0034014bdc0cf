// Stand-in of the P2P tunnel for this build: the tunnel opens only to the stand-in disk (its uuid,
// remote access switched on); the disk is then reached on 127.0.0.1.
package com.tutk.IOTC;

import com.zenribex.dmsdk.DMSdk;
import com.zenribex.dmsdk.model.DMP2pKey;

public class P2PInitTask {
    /** Local port of the disk's file server (setting airdisk.http.port). */
    public static final int TUTK_LISTEN_LOCAL_PORT = Integer.getInteger("airdisk.http.port", 18111);
    /** Local port of the disk's SDK service through the tunnel. */
    public static final int TUTK_LISTEN_LOCAL_NATIVE_PORT = 18112;

    public interface OnP2PInitListener {
        void onInitFinish(boolean success);
    }

    public interface StatuListenter {
        void disConnect();
    }

    private static final P2PInitTask INSTANCE = new P2PInitTask();
    private volatile boolean open;
    private volatile StatuListenter statuListenter;

    public static P2PInitTask getInstance() {
        return INSTANCE;
    }

    public void init(String uuid, OnP2PInitListener listener) {
        DMP2pKey key = DMSdk.getInstance().getRemoteKey();
        open = key.errorCode == 0 && key.isEnable && key.key != null && key.key.equals(uuid);
        if (listener != null) listener.onInitFinish(open);
    }

    /** Closes the tunnel; an open tunnel that closes is reported to the status listener. */
    public void unInit() {
        boolean was = open;
        open = false;
        StatuListenter l = statuListenter;
        if (was && l != null) l.disConnect();
    }

    public void setTutkStatuChangeListener(StatuListenter listener) {
        statuListenter = listener;
    }
}
