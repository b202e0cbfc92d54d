package com.renlalio.netty.core;

/**
 * Outbound TCP frame: [int32 length][header][body]. The length counts its own 4 bytes, the
 * 4-byte header and the body, so a 12-byte body gives length 20 (the form NTRequest reads).
 */
public class NTResponse
{
	protected NTHeader mHeader;
	protected NTDataBuffer mData;

	public NTResponse()
	{
	}

	public void setHeader(NTHeader header)
	{
		mHeader = header;
	}

	/**
	 * Appends the entity's bytes to the body, so several entities can follow one another. The
	 * header must be set first, since its version is passed to encode.
	 */
	public void writeEntity(NTSerializer entity)
	{
		if (mData == null)
		{
			mData = new NTDataBuffer();
		}
		mData.writeDataBuffer(entity.encode(mHeader.getVersion()));
	}

	/**
	 * Builds a new buffer on each call; the header's length is updated to match.
	 */
	public NTDataBuffer encode()
	{
		NTDataBuffer buffer = new NTDataBuffer();
		int length = 4 + NTHeader.PROTOCOL_HEADER_LENGTH;
		if (mData != null)
		{
			length += mData.readableBytes();
		}
		mHeader.setLength(length);
		buffer.writeInt(length);
		buffer.writeDataBuffer(mHeader.encode(mHeader.getVersion()));
		if (mData != null)
		{
			buffer.writeDataBuffer(mData);
		}
		return buffer;
	}

	@Override
	public String toString()
	{
		return "NTResponse{" + mHeader + ", body=" + (mData != null ? mData.readableBytes() : 0) + " bytes}";
	}
}
