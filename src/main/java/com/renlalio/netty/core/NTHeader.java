package com.renlalio.netty.core;

/**
 * TCP frame header. On the wire it is handlerId (int16) then commandId (int16). length and
 * version are not part of it: length is the int32 that precedes the header (read by NTRequest,
 * written by NTResponse) and version is a local setting passed to the entity serializers.
 */
public class NTHeader implements NTSerializer
{
	public static final int PROTOCOL_HEADER_LENGTH = 4;
	public static final short DEFAULT_VERSION = 1;

	private int length;
	private short handlerId;
	private short commandId;
	private short version = DEFAULT_VERSION;

	public int getLength()
	{
		return length;
	}

	public void setLength(int length)
	{
		this.length = length;
	}

	public short getHandlerId()
	{
		return handlerId;
	}

	public void setHandlerId(short handlerId)
	{
		this.handlerId = handlerId;
	}

	public short getCommandId()
	{
		return commandId;
	}

	public void setCommandId(short commandId)
	{
		this.commandId = commandId;
	}

	public short getVersion()
	{
		return version;
	}

	@Override
	public NTDataBuffer encode(short version)
	{
		NTDataBuffer data = new NTDataBuffer(PROTOCOL_HEADER_LENGTH);
		data.writeShort(handlerId);
		data.writeShort(commandId);
		return data;
	}

	@Override
	public void decode(NTDataBuffer data, short version)
	{
		this.handlerId = data.readShort();
		this.commandId = data.readShort();
	}

	@Override
	public String toString()
	{
		return "Header{" + "length=" + length + ", handlerId=" + handlerId
				+ ", commandId=" + commandId + ", version=" + version + '}';
	}
}
