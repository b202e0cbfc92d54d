/*
 * Keeps one process-wide registry of NTConnection objects keyed by a generated long id. It stores
 * that id on the channel context so a connection can be found again from the context. create
 * assigns the next id, registers the connection and tags the context; find reads the tag back;
 * remove drops the entry and notifies the connection.
 */
package com.renlalio.netty.core;

import io.netty.channel.ChannelHandlerContext;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class NTConnectionManager {
    private static NTConnectionManager mInstance = null;
    private final AtomicLong mUniqueGenerator;
    private final Map<Long, NTConnection> mConnections;

    private NTConnectionManager(long baseCount) {
        mUniqueGenerator = new AtomicLong(baseCount);
        mConnections = new ConcurrentHashMap<>();
    }

    /**
     * baseCount counts only on the first call; later calls return the existing instance unchanged.
     */
    public static synchronized NTConnectionManager getInstance(long baseCount) {
        if (null == mInstance) {
            mInstance = new NTConnectionManager(baseCount);
        }
        return mInstance;
    }

    public NTConnection create(ChannelHandlerContext ctx) {
        // Ids start just above baseCount: a base of 1000000 gives 1000001 for the first
        // connection.
        long id = mUniqueGenerator.incrementAndGet();
        NTConnection conn = new NTConnection(id, ctx);
        mConnections.put(id, conn);
        ctx.attr(NTConnection.ATTR_CONN_ID).set(id);
        return conn;
    }

    public NTConnection create(ChannelHandlerContext ctx, boolean initIpPort) {
        long id = mUniqueGenerator.incrementAndGet();
        NTConnection conn = new NTConnection(id, ctx, initIpPort);
        mConnections.put(id, conn);
        ctx.attr(NTConnection.ATTR_CONN_ID).set(id);
        return conn;
    }

    public void remove(long id) {
        NTConnection conn = mConnections.remove(id);
        if (null != conn) {
            // notifyRemoved runs only when the id was still registered, so removing twice notifies
            // once.
            conn.notifyRemoved();
        }
    }

    public void remove(NTConnection conn) {
        if (null != conn) {
            remove(conn.getId());
        }
    }

    public void remove(ChannelHandlerContext ctx) {
        remove(find(ctx));
    }

    public NTConnection get(long id) {
        return mConnections.get(id);
    }

    // 通过链接的channel找到对应的连接通道
    public NTConnection find(ChannelHandlerContext ctx) {
        return get(ctx.attr(NTConnection.ATTR_CONN_ID).get());
    }

    public int count() {
        return mConnections.size();
    }
}
