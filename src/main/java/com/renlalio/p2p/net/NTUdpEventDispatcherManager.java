package com.renlalio.p2p.net;

public class NTUdpEventDispatcherManager {
    private static NTUdpPresenceEventDispatcher mPresenceEventDispatcher = null;

    /**
     * Created on first call; this check holds the class lock.
     */
    public static synchronized NTUdpPresenceEventDispatcher getPresenceEventDispatcher() {
        if (mPresenceEventDispatcher == null) {
            mPresenceEventDispatcher = new NTUdpPresenceEventDispatcher();
        }
        return mPresenceEventDispatcher;
    }
}
