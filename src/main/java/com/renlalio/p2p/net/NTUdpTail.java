/*
 * Frame trailer made of one int flag, four bytes on the wire, with a fixed default. encode writes
 * the flag and decode overwrites it from the buffer.
 */
package com.renlalio.p2p.net;

import com.renlalio.netty.core.NTDataBuffer;
import com.renlalio.netty.core.NTSerializer;

public class NTUdpTail implements NTSerializer
{
	public static final int PROTOCOL_TAIL_LENGTH = 4;

	private int flag = 97531;


	public int getFlag()
	{
		return flag;
	}


	public void setFlag(int flag)
	{
		this.flag = flag;
	}


	@Override
	public NTDataBuffer encode(short version)
	{
		// Sized to PROTOCOL_TAIL_LENGTH, which the request and response length calculations both
		// count.
		NTDataBuffer dataBuffer = new NTDataBuffer(PROTOCOL_TAIL_LENGTH);
		dataBuffer.writeInt(flag);
		return dataBuffer;
	}

	@Override
	public void decode(NTDataBuffer dataBuffer, short ver)
	{
		flag = dataBuffer.readInt();

	}

	@Override
	public String toString() {
		return "Tail{" +
				", flag=" + flag +
				'}';
	}
}
