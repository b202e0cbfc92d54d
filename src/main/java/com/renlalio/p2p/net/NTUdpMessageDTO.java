/*
 * Serializes an NTUdpMessage to and from NTDataBuffer. encode writes the body string and then the
 * first payloadlen payload bytes, and decode reads them back in the same order into the wrapped
 * message. Objects come from a pool through obtain and go back through recycle.
 */
package com.renlalio.p2p.net;

import com.renlalio.netty.core.NTDataBuffer;
import com.renlalio.netty.core.NTSerializer;
import android.support.v4.util.Pools;

public class NTUdpMessageDTO implements NTSerializer
{
	private static final Pools.SynchronizedPool<NTUdpMessageDTO> sPool = new Pools.SynchronizedPool<NTUdpMessageDTO>(10000);

	private NTUdpMessage message;

	public NTUdpMessageDTO()
	{
		message = new NTUdpMessage();
	}

	public NTUdpMessageDTO(NTUdpMessage message)
	{
		this.message = message;
	}

	public NTUdpMessage getMessage()
	{
		return message;
	}

	public void setMessage(NTUdpMessage message)
	{
		this.message = message;
	}

	@Override
	public NTDataBuffer encode(short ver) {
		NTDataBuffer dst = new NTDataBuffer();
		dst.writeString(message.getBody());
		dst.writeByteArray_len(message.getPayload(),message.getPayloadLen());
		return dst;
	}

	@Override
	public void decode(NTDataBuffer src, short ver) {
		if(message == null)
			message = new NTUdpMessage();
		message.setBody(src.readString());
		// The bytes are read into the message's existing payload array, and the returned count
		// becomes its length, so decode allocates no new payload.
		int len =src.readByteArray_tobuf(message.getPayload());
		message.setPayloadLen(len);
	}

	public static NTUdpMessageDTO obtain()
	{
		NTUdpMessageDTO instance = sPool.acquire();
		return (instance != null) ? instance : new NTUdpMessageDTO();
	}

	public void recycle()
	{
		// Only the payload length is cleared; the same message stays attached for the next obtain.
		message.setPayloadLen(0);
		sPool.release(this);
	}
}
