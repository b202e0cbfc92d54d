/*
 * Netty outbound encoder that serializes each NTResponse through its own encode method and copies
 * that buffer's bytes into the outgoing ByteBuf.
 */
package com.renlalio.netty.core;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToByteEncoder;

public class NTPacketEncoder extends MessageToByteEncoder<NTResponse>
{
	@Override
	protected void encode(ChannelHandlerContext channelHandlerContext, NTResponse message, ByteBuf byteBuf) throws Exception
	{
		byteBuf.writeBytes(message.encode().getOrignalBuffer());
	}
}
