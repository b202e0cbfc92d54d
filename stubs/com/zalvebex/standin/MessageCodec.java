/*
 * Part of the stand-in signage server (see SignageServer): the link message layout on its side.
 */
package com.zalvebex.standin;

import com.renlalio.netty.core.NTDataBuffer;
import com.renlalio.netty.core.NTSerializer;
import com.renlalio.netty.model.NTMessage;

/**
 * The layout of NTMessageDTO (id, to, from, type byte, body, createAt). NTMessageDTO itself logs
 * through android.util.Log, which needs the Android runtime, so the stand-in run from a plain JVM
 * reads and writes messages with this.
 */
class MessageCodec implements NTSerializer
{
	NTMessage message;

	MessageCodec()
	{
	}

	MessageCodec(NTMessage message)
	{
		this.message = message;
	}

	@Override
	public NTDataBuffer encode(short version)
	{
		NTDataBuffer data = new NTDataBuffer();
		data.writeString(message.getId());
		data.writeString(message.getTo());
		data.writeString(message.getFrom());
		data.writeByte(message.getType());
		data.writeString(message.getBody());
		data.writeLong(message.getCreateAt());
		return data;
	}

	@Override
	public void decode(NTDataBuffer buffer, short version)
	{
		message = new NTMessage();
		message.setId(buffer.readString());
		message.setTo(buffer.readString());
		message.setFrom(buffer.readString());
		message.setType(buffer.readByte());
		message.setBody(buffer.readString());
		message.setCreateAt(buffer.readLong());
	}
}
