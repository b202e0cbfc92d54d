/*
 * Parses an inbound frame into header, data and tail. decode reads the 4-byte length, lets the
 * header decode itself, takes length - 6 - 4 bytes as data and then decodes the tail. Callers turn
 * the data into an entity with one of the readEntity methods, which all decode with version 1. The
 * sender's address is kept in separate fields that callers set. Instances can be pooled through
 * obtain and recycle, and do_initBuffer refills one that is reused.
 */
package com.renlalio.p2p.net;

import com.renlalio.netty.core.NTDataBuffer;
import com.renlalio.netty.core.NTLog;
import com.renlalio.netty.core.NTSerializer;
import android.support.v4.util.Pools;

public class NTUdpRequest
{
	private static final Pools.SynchronizedPool<NTUdpRequest> sPool = new Pools.SynchronizedPool<NTUdpRequest>(10000);

	protected NTUdpHeader mHeader;
	protected NTDataBuffer mData;               // buffer for field:data
	protected NTUdpTail mTail;                  //udptail


	public static NTUdpRequest obtain()
	{
		NTUdpRequest instance = sPool.acquire();
		return (instance != null) ? instance : new NTUdpRequest();
	}

	public void recycle()
	{
		sPool.release(this);
	}

	private  String remoteIp;
	private  int remotePort;

	public NTUdpRequest()
	{
		mHeader = new NTUdpHeader();
		mTail = new NTUdpTail();
	}

	public void setRemoteIp(String remoteIp)
	{
		this.remoteIp = remoteIp;
	}

	public String getRemoteIp()
	{
		return remoteIp;
	}

	public void setRemotePort(int remotePort)
	{
		this.remotePort = remotePort;
	}

	public int getRemotePort()
	{
		return remotePort;
	}

	public NTUdpRequest(NTDataBuffer initialBuffer)
	{
		// this() runs first so the header and tail exist before decode fills them.
		this();
		decode(initialBuffer);
	}

	public void do_initBuffer(NTDataBuffer initialBuffer)
	{
		decode(initialBuffer);
	}

	public NTUdpHeader getHeader()
	{
		return mHeader;
	}
	public void setTail(NTUdpTail tail)
	{
		mTail = tail;
	}
	public NTUdpTail getTail()
	{
		return mTail;
	}
	public void setHeader(NTUdpHeader header)
	{
		mHeader = header;
	}

	public NTDataBuffer getData()
	{
		return mData;
	}
	public void setData(NTDataBuffer data)
	{
		mData = data;
	}

	/**
	 * Builds the entity through its no-argument constructor. If construction or decoding fails,
	 * the error is logged and null is returned.
	 */
	public <T extends NTSerializer> T readEntity(Class<T> entityClass)
	{
		T t = null;
		try
		{
			t = entityClass.newInstance();
			readEntity(t);
		} catch (Exception e)
		{
			NTLog.Tracelog("i", "", "entity newInstance error!!!" + e.getMessage());
			t = null;
		}
		return t;
	}
	/**
	 * Works like readEntity(T), except that a failing decode is logged and returns null instead of
	 * passing the exception up.
	 */
	public <T extends NTSerializer> T readEntity_Ex(T t)
	{
		try
		{
			readEntity(t);
		} catch (Exception e)
		{
			NTLog.Tracelog("i", "", "entity newInstance error!!!" + e.getMessage());
			t = null;
		}
		return t;
	}

	/**
	 * Exceptions from decode pass up to the caller.
	 */
	public <T extends NTSerializer> T readEntity(T t)
	{
		t.decode(mData, (short)1);
		return t;
	}

	/**
	 * Exceptions are only logged, so a short buffer can leave the header or tail partly
	 * filled; the data is then null. Example: a length of 20 gives 20 - 6 - 4 = 10 data bytes.
	 */
	public void decode(NTDataBuffer buffer)
	{
		if (buffer == null)
			return;

		try
		{
			int length = buffer.readInt();
			mHeader.setLength(length);
			mHeader.decode(buffer,(short)1);
			// payload length = total length minus 6-byte header and tail
			mData = buffer.readDataBuffer(length - 6 - NTUdpTail.PROTOCOL_TAIL_LENGTH);
			mTail.decode(buffer,(short)1);

		} catch (Exception exc)
		{
			NTLog.Tracelog("i", "", exc.getMessage());
			mData = null;
		}
	}
}
