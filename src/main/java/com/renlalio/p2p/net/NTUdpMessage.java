/*
 * Holds one UDP message as a text body plus a byte payload. The payload array has a fixed size, is
 * allocated once per instance and is reused, and payloadlen marks how many of its leading bytes
 * are valid. Instances are meant to be taken with obtain and handed back with recycle, so the
 * array is not allocated again.
 */
package com.renlalio.p2p.net;

import com.renlalio.netty.core.NTBaseEntity;
import com.renlalio.p2p.util.AdcP2PUtil;
import android.support.v4.util.Pools;

public class NTUdpMessage extends NTBaseEntity
{
	private static final Pools.SynchronizedPool<NTUdpMessage> sPool = new Pools.SynchronizedPool<NTUdpMessage>(10000);

	private String body;
	private byte[] payload;
	private int payloadlen = 0;

	public NTUdpMessage()
	{
		payload = new byte[AdcP2PUtil.MAX_PAYLOAD_LENGTH_NTUdpMessage];
	}

	public String getBody()
	{
		return body;
	}

	public void setBody(String body)
	{
		this.body = body;
	}

	public byte[] getPayload()
	{
		return payload;
	}

	public void setPayloadLen(int len)
	{
		this.payloadlen = len;
	}

	public int getPayloadLen()
	{
		return payloadlen;
	}

	/**
	 * Copies len bytes starting at pos. If len is larger than the array, System.arraycopy throws
	 * before payloadlen changes.
	 */
	public void setPayload(byte[] payload,int pos,int len)
	{
		System.arraycopy(payload,pos,this.payload,0,len);
		this.payloadlen = len;
	}

	@Override
	public String toString()
	{
		return "NTUdpMessage{" +
				"body=" + body +
				'}';
	}


	public static NTUdpMessage obtain()
	{
		NTUdpMessage instance = sPool.acquire();
		return (instance != null) ? instance : new NTUdpMessage();
	}

	/**
	 * Only the length is reset; the body and the old bytes stay. When the pool is full, release
	 * drops the instance instead.
	 */
	public void recycle()
	{
		this.payloadlen = 0;
		sPool.release(this);
	}

}
