/*
 * Sets up the pipeline of each accepted socket channel with a packet decoder, a packet encoder and
 * an NTUdpServerHandler. The handler is built from the stored event, object, initial value and
 * keep-alive value.
 */
package com.renlalio.p2p.net;

import com.renlalio.netty.core.NTEventUtil;
import com.renlalio.netty.core.NTPacketDecoder;
import com.renlalio.netty.core.NTPacketEncoder;

import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.socket.SocketChannel;

public class NTUdpServerInitializer extends ChannelInitializer<SocketChannel>
{
	private NTEventUtil.NTUdpConnectionEvent event = null;
	private Object obj = null;
	private long initialValue = 0;
	private int ntalive;

	public NTUdpServerInitializer(NTEventUtil.NTUdpConnectionEvent event, Object obj, long initialValue, int _ntalive)
	{
		this.event = event;
		this.obj = obj;
		this.initialValue = initialValue;
		this.ntalive = _ntalive;
	}

	@Override
	protected void initChannel(SocketChannel ch) throws Exception {
		ChannelPipeline pipeline = ch.pipeline();

		// Inbound data passes through the decoder and then the handler, in the order they are
		// added. Writes from the handler travel back through the encoder. Each channel gets its
		// own new handler.
		pipeline.addLast("decoder", new NTPacketDecoder(1048576, 0, 4));
		pipeline.addLast("encoder", new NTPacketEncoder());
		pipeline.addLast("handler", new NTUdpServerHandler(event, obj, initialValue,ntalive));
	}
}
