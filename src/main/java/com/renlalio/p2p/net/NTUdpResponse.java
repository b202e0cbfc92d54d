/*
 * Builds an outbound frame. Callers set a header and append one or more encoded entities to the
 * data. encode then writes the total length, the header, the data and the tail.
 */
package com.renlalio.p2p.net;

import com.renlalio.netty.core.NTDataBuffer;
import com.renlalio.netty.core.NTLog;
import com.renlalio.netty.core.NTSerializer;
import android.support.v4.util.Pools;

public class NTUdpResponse
{
	private static final Pools.SynchronizedPool<NTUdpResponse> sPool = new Pools.SynchronizedPool<NTUdpResponse>(10000);

	protected NTUdpHeader mHeader;
	protected NTDataBuffer mData; // buffer for field:data
	protected NTUdpTail mTail;

	public NTUdpResponse()
	{
		mTail = new NTUdpTail();
	}

	public NTUdpHeader getHeader()
	{
		return mHeader;
	}

	/**
	 * The header must not be null, since its flag is copied into the tail. A later setTail
	 * replaces the tail, and the copied flag goes with it.
	 */
	public void setHeader(NTUdpHeader header)
	{
		this.mHeader = header;
		this.mTail.setFlag(this.mHeader.getFlag());
	}


	public NTUdpTail getTail()
	{
		return mTail;
	}

	public void setTail(NTUdpTail tail)
	{
		this.mTail = tail;
	}


	public NTDataBuffer getData()
	{
		return mData;
	}

	public void setData(NTDataBuffer data)
	{
		mData = data;
	}

	public void writeData(NTDataBuffer dataBuffer)
	{
		if (mData == null)
			mData = new NTDataBuffer();

		mData.writeDataBuffer(dataBuffer);
	}

	/**
	 * Each call appends to the data, so entities are laid out in the order of the calls.
	 */
	public void writeEntity(NTSerializer entity)
	{
		writeData(entity.encode((short)1));
	}

	/**
	 * setHeader has to be called first. With no header, the null access is caught and turned into
	 * a RuntimeException. Example: 10 data bytes give a length of 6 + 10 + 4 = 20.
	 */
	public NTDataBuffer encode()
	{
		try
		{
			NTDataBuffer buffer = new NTDataBuffer();
			// 6-byte header
			int length = 6;
			if (mData != null)
				length += mData.readableBytes();
			if (mTail != null)
				length += NTUdpTail.PROTOCOL_TAIL_LENGTH;
			buffer.writeInt(length);
			mHeader.setLength(length);
			buffer.writeDataBuffer(mHeader.encode((short)1));
			if (mData != null)
				buffer.writeDataBuffer(mData);
			buffer.writeDataBuffer(mTail.encode((short)1));
			return buffer;
		} catch (Exception exc)
		{
			NTLog.Tracelog("i", "", "encode error!!!" + exc.getMessage());
			throw new RuntimeException("encode error!!!");
		}

	}

	public static NTUdpResponse obtain()
	{
		NTUdpResponse instance = sPool.acquire();
		return (instance != null) ? instance : new NTUdpResponse();
	}

	public void recycle()
	{
		sPool.release(this);
	}
}
