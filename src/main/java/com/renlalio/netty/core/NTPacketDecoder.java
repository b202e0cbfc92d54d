package com.renlalio.netty.core;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;

/**
 * Cuts the stream into frames by their length field and emits each one as an NTRequest. The
 * length value counts the whole frame, its own bytes included (see NTResponse.encode), so the
 * adjustment takes the length field back off.
 */
public class NTPacketDecoder extends LengthFieldBasedFrameDecoder
{
	public NTPacketDecoder(int maxFrameLength, int lengthFieldOffset, int lengthFieldLength)
	{
		super(maxFrameLength, lengthFieldOffset, lengthFieldLength, -(lengthFieldOffset + lengthFieldLength), 0);
	}

	@Override
	protected Object decode(ChannelHandlerContext ctx, ByteBuf in) throws Exception
	{
		ByteBuf frame = (ByteBuf) super.decode(ctx, in);
		if (frame == null)
		{
			return null;
		}
		try
		{
			// NTRequest copies the body out, so the frame can be released here.
			return new NTRequest(new NTDataBuffer(frame));
		}
		finally
		{
			frame.release();
		}
	}
}
