/*
 * Process-wide registry of UDP connections keyed by the text remoteIp + ":" + remotePort, each
 * with an id from a counter. create overwrites any entry under the same key without closing the
 * old connection. Both remove methods take the entry out of the map before calling notifyRemoved,
 * so its call back into remove(conn) finds nothing and the recursion stops.
 */
package com.renlalio.p2p.net;

import io.netty.channel.ChannelHandlerContext;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class NTUdpConnectionManager {
    private static NTUdpConnectionManager mInstance = null;

    private final AtomicLong mUniqueGenerator = new AtomicLong(0L);
    private final Map<String, NTUdpConnection> mConnections;

    private NTUdpConnectionManager() {
        mConnections = new ConcurrentHashMap<String, NTUdpConnection>();
    }

    public static NTUdpConnectionManager getInstance() {
        return mInstance == null ? check_mInstance() : mInstance;
    }

    private static synchronized NTUdpConnectionManager check_mInstance() {
        if (mInstance == null) {
            mInstance = new NTUdpConnectionManager();
        }
        return mInstance;
    }

    public NTUdpConnection create(final ChannelHandlerContext ctx,
            final String remoteIp, final int remotePort, final int ntalive) {
        final String key = remoteIp + ":" + remotePort;
        final NTUdpConnection conn;

        // incrementAndGet keeps ids unique across threads; the first id is 1.
        long id = mUniqueGenerator.incrementAndGet();
        conn = new NTUdpConnection(Long.valueOf(id), remoteIp, remotePort, ctx,
                ntalive);
        mConnections.put(key, conn);
        return conn;
    }

    public void remove(final String remoteIp, final int remotePort) {
        final String key = remoteIp + ":" + remotePort;
        NTUdpConnection conn = mConnections.remove(key);

        if (conn != null) {
            conn.notifyRemoved();
        }
    }

    public void remove(final NTUdpConnection conn) {
        if (conn != null
                && mConnections.remove(conn.getRemoteIp() + ":" + conn.getRemotePort(), conn)) {
            conn.notifyRemoved();
        }
    }

    public NTUdpConnection get(String remoteIp, int remotePort) {
        final String key = remoteIp + ":" + remotePort;
        return mConnections.get(key);
    }

    public int count() {
        return mConnections.size();
    }
}
