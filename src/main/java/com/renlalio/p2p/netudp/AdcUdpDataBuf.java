/*
 * Pools the fixed-size receive arrays of PACKET_MAX_LENGTH bytes. obtain reuses an idle buffer or
 * allocates one, and recycle returns it to the pool.
 */
package com.renlalio.p2p.netudp;

import com.renlalio.p2p.peer.AdcFileTaskConst;
import android.support.v4.util.Pools;

/**
 * 
 * UDP消息包缓存类
 */
public class AdcUdpDataBuf {

	/**
	 * Keeps up to 10000 idle buffers, shared across threads.
	 */
	private static final Pools.SynchronizedPool<AdcUdpDataBuf> sPool = new Pools.SynchronizedPool<AdcUdpDataBuf>(10000);
	
	/** udp数据包 */
    public byte[] data=new byte[AdcFileTaskConst.PACKET_MAX_LENGTH];
    
    /**
     * udp数据包取得.
     * @return 取得数据包
     */
    public static AdcUdpDataBuf obtain() {
        AdcUdpDataBuf instance = sPool.acquire();
        return (instance != null) ? instance : new AdcUdpDataBuf();
    }
    
    /**
     * udp数据包回收
     */
    public void recycle() {
        sPool.release( this );
    }	
}
