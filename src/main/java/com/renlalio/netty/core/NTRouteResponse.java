/*
 * Response that wraps an existing data buffer. encode returns that same buffer, so the supplied
 * bytes are sent as-is.
 */
package com.renlalio.netty.core;

public class NTRouteResponse extends NTResponse
{
	private NTDataBuffer mRawData;

	public NTRouteResponse(NTDataBuffer buf)
	{
		mRawData = buf;
	}

	public NTDataBuffer getRawData()
	{
		return mRawData;
	}

	public void setRawData(NTDataBuffer mRawData)
	{
		this.mRawData = mRawData;
	}

	@Override
	public NTDataBuffer encode()
	{
		return mRawData;
	}
}
