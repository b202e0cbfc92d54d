/*
 * Netty handler for inbound datagrams. It looks up or creates a connection keyed by the sender's
 * IP and port, marks it active, decodes the datagram into an NTUdpRequest and passes both to the
 * event callback. A new connection first raises an event that carries the manager's connection
 * count. Exceptions are logged and printed and do not close the channel.
 */
package com.renlalio.p2p.net;

import com.renlalio.netty.core.NTDataBuffer;
import com.renlalio.netty.core.NTEventUtil;
import com.renlalio.netty.core.NTLog;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.socket.DatagramPacket;

public class NTUdpServerHandler extends SimpleChannelInboundHandler<DatagramPacket>
{
	private NTEventUtil.NTUdpConnectionEvent event = null;
	private NTUdpConnectionManager mConnectionManager;
	private Object obj = null;
	/**
	 * Passed to the connection manager for each new connection.
	 */
	private int ntalive = 10;

	public NTUdpServerHandler(NTEventUtil.NTUdpConnectionEvent event, Object obj, long initialValue,int _ntalive)
	{
		this.event = event;
		this.obj = obj;
		this.ntalive = _ntalive;

		mConnectionManager = NTUdpConnectionManager.getInstance();
	}


	@Override
	protected void channelRead0(ChannelHandlerContext ctx, DatagramPacket packet) throws Exception
	{
		String remoteIp = packet.sender().getAddress().getHostAddress();
		int remotePort = packet.sender().getPort();

		// Connections are looked up by IP and port, so a sender that changes port gets a separate
		// connection.
		NTUdpConnection conn = mConnectionManager.get(remoteIp,remotePort);
		if(conn == null)
		{
			conn = mConnectionManager.create(ctx,remoteIp,remotePort,ntalive);
			// 38: new connection handshake
			event.do_ConnectionEvent(38, conn, null, mConnectionManager.count());
		}

		// Runs before decoding, so even a datagram that cannot be decoded marks the connection
		// active.
		conn.do_Active();
		// copy() gives a buffer separate from the packet, which SimpleChannelInboundHandler
		// releases after channelRead0 returns; decode copies what it keeps, so the copy is released
		// right after it. The request is null for datagrams under 4 bytes or shorter than their
		// declared length, and event 50 still receives it.
		ByteBuf buf = packet.copy().content();
		NTUdpRequest request = decode(ctx, buf);
		buf.release();
		NTLog.Tracelog("", "", "channelRead0 ########################################################### event:"+event);
		// 50: incoming udp data
		event.do_ConnectionEvent(50, conn, request, obj);
	}

	@Override
	public void exceptionCaught(ChannelHandlerContext ctx, Throwable throwable)
	{
		NTLog.Tracelog("", "", "udp exceptionCaught a! " + mConnectionManager.count());
		throwable.printStackTrace();
		NTLog.Tracelog("", "", "udp exceptionCaught b! " + mConnectionManager.count());
	}

	/**
	 * The first 4 bytes give the number of bytes that follow. For example, a 24-byte datagram that
	 * declares 20 passes, while one that declares 30 gets null.
	 */
	protected NTUdpRequest decode(ChannelHandlerContext ctx, ByteBuf in) throws Exception
	{
		if (in.readableBytes() < 4)
		{
			NTLog.Tracelog("i", "d", "in.readableBytes() < 4");
			return null;
		}

		in.markReaderIndex();
		int length = in.readInt();
		NTLog.Tracelog("i", "d", "length:" + length + " in.readableBytes:" + in.readableBytes());
		if (in.readableBytes() < length)
		{
			in.resetReaderIndex();
			NTLog.Tracelog("i", "d", "length:" + length + " in.readableBytes:" + in.readableBytes() + " <  return null");
			return null;
		}
		// The index goes back to the prefix because NTUdpRequest.decode reads the length itself.
		in.resetReaderIndex();
		return new NTUdpRequest(new NTDataBuffer(in));
	}
}
