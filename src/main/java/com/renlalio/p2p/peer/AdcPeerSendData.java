/*
 * Carries one block of file data for a remote peer, plus the header fields that
 * AdcPeerSendMFDataPool writes into each packet. Instances are reused through a SynchronizedPool
 * holding up to 10000 released objects: obtain takes one or creates it, and recycle returns it
 * without clearing any field.
 */
package com.renlalio.p2p.peer;

import android.support.v4.util.Pools;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class AdcPeerSendData implements Serializable {

    private static final long serialVersionUID = 8744387437780472305L;
    private static final AtomicLong mUniqueGenerator = new AtomicLong(0L);
    private static final Pools.SynchronizedPool<AdcPeerSendData> sPool = new Pools.SynchronizedPool<AdcPeerSendData>(10000);

    public String msgtype;//业务类型
    public String file;//请求发送文件
    public long filelen;//文件总长
    public int dpl;//data payload length
    /**
     * Set once at creation from a process-wide counter, so a reused instance keeps its first idx
     * and idx_flag.
     */
    public long idx = mUniqueGenerator.incrementAndGet();
    public long idx_flag = System.currentTimeMillis();
    public int group_pkc;
    public int pkc;
    public int start_bits;
    public int eof;
    public int nc;
    public int group_idx;

    /**
     * Only the first len bytes are sent; do_init sets len, remoteIp and remotePort and leaves
     * every other field as the last user left it.
     */
    public byte[] readbuf = new byte[AdcFileTaskConst.PAYLOAD_LENGTH_MAX * 100];
    public int len = 0;
    public Map<String, Object> body_map = new HashMap<String, Object>();

    public String remoteIp;
    public int remotePort;

    public void do_init(int len, String remoteIp, int remotePort) {
        this.len = len;
        this.remoteIp = remoteIp;
        this.remotePort = remotePort;
    }

    public static AdcPeerSendData obtain() {
        final AdcPeerSendData instance = sPool.acquire();
        return (instance != null) ? instance : new AdcPeerSendData();
    }

    public void recycle() {
        sPool.release(this);
    }
    
}
