/*
 * Holds a decoded packet as a header plus a body buffer, and turns the body into NTSerializer
 * entities using the header's version.
 */
package com.renlalio.netty.core;

public class NTRequest
{
	protected NTHeader mHeader;
	protected NTDataBuffer mData;

	public NTRequest()
	{
	}

	public NTRequest(NTDataBuffer buf)
	{
		decode(buf);
	}

	public NTHeader getHeader()
	{
		return mHeader;
	}

	public void setHeader(NTHeader ntHeader)
	{
		mHeader = ntHeader;
	}

	public NTDataBuffer getData()
	{
		return mData;
	}

	public void setData(NTDataBuffer mData)
	{
		this.mData = mData;
	}

	public <T extends NTSerializer> T readEntity(Class<T> c)
	{
		T e = null;
		try
		{
			// This requires a no-argument constructor; any failure, including one during decoding,
			// is logged and produces null.
			e = c.newInstance();
			readEntity((e));
		}
		catch (Exception ex)
		{
			NTLog.Tracelog("e", "entity newInstance error!!!", ex.getMessage());
			e = null;
		}

		return e;
	}

	public <T extends NTSerializer> T readEntity(T entity)
	{
		// mHeader and mData must already be set, or this call fails.
		entity.decode(this.mData, this.mHeader.getVersion());
		return entity;
	}

	public void decode(NTDataBuffer buf)
	{
		if (buf == null)
		{
			return;
		}

		try
		{
			int len = buf.readInt();
			mHeader = new NTHeader();
			mHeader.setLength(len);
			// The version passed here is whatever a freshly built NTHeader reports, because
			// nothing has been decoded into it yet.
			mHeader.decode(buf, mHeader.getVersion());
			if (buf.readableBytes() > 0)
			{
				// The body is len - 8 bytes, so a length of 20 yields a 12-byte body. Any
				// exception is only logged, which can leave the fields partly set.
				mData = buf.readDataBuffer(len - 8);
			}
		}
		catch (Exception e)
		{
			NTLog.Tracelog("e", "TAG", e.getMessage());
		}
	}
}
