/*
 * Netty outbound encoder for NTRouteResponse. Because that class's encode returns its stored raw
 * buffer, those bytes are written unchanged.
 */
package com.renlalio.netty.core;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToByteEncoder;

public class NTRoutePacketEncoder extends MessageToByteEncoder<NTRouteResponse>
{
	@Override
	protected void encode(ChannelHandlerContext channelHandlerContext, NTRouteResponse message, ByteBuf byteBuf) throws Exception
	{
		byteBuf.writeBytes(message.encode().getOrignalBuffer());
	}
}
