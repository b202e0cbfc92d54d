/*
 * Pooled holder for one received packet: its parsed header map, a copy of its payload and the
 * sender's address. obtain reuses a released instance from a pool of up to 10000 or makes a new
 * one.
 */
package com.renlalio.p2p.peer;

import android.support.v4.util.Pools;

import java.util.Map;

public class AdcRWDataPackage {

    private static final Pools.SynchronizedPool<AdcRWDataPackage> sPool = new Pools.SynchronizedPool<AdcRWDataPackage>(10000);

	public Map<String, Object> map;
	public byte[] payload = new byte[AdcFileTaskConst.PAYLOAD_LENGTH_MAX];
	public int payloadlen = 0;

	public String remoteIp;
	public int remotePort;
	
	public void do_init(Map<String, Object> mp, byte[] body, int len,String _ip,int _port) {
		map = mp;
		// len must not exceed PAYLOAD_LENGTH_MAX or the length of body, or arraycopy throws; the
		// map is kept by reference.
		System.arraycopy(body, 0, this.payload, 0, len);
		payloadlen = len;
		remoteIp = _ip;
		remotePort = _port;
	}

	public static AdcRWDataPackage obtain() {
		final AdcRWDataPackage instance = sPool.acquire();
		return (instance != null) ? instance : new AdcRWDataPackage();
	}

	public void recycle() {
		// Clears only the map and the length; the payload bytes and address stay until the next
		// do_init.
		map= null;
		payloadlen = 0;
		sPool.release(this);
	}
}
