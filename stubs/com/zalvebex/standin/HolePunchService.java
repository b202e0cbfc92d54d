/*
 * Part of the stand-in signage server (see SignageServer): the UDP hole-punch server that
 * NTUdpClient logs in to. Frame: int32 length (without itself), int32 flag 20110910, int16
 * command, body, int32 flag. Login (16) is answered 17, or 18 when the flag is wrong or the login
 * names no device; heartbeat (37) is answered 37; bye (40) logs the device out; messages (50) are
 * recorded.
 */
package com.zalvebex.standin;

import com.renlalio.netty.core.NTDataBuffer;
import com.renlalio.netty.model.NTUser;
import com.renlalio.netty.model.NTUserDTO;
import com.renlalio.p2p.net.NTUdpHeader;
import com.renlalio.p2p.net.NTUdpMessageDTO;
import com.renlalio.p2p.net.NTUdpRequest;
import com.renlalio.p2p.net.NTUdpResponse;

import java.net.InetSocketAddress;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.socket.DatagramPacket;
import io.netty.channel.socket.nio.NioDatagramChannel;

class HolePunchService
{
	static final int FLAG = 20110910;

	private final SignageServer server;
	private final EventLoopGroup group;
	/** device id -> "ip:port" of its last login or heartbeat */
	private final Map<String, String> peers = new ConcurrentHashMap<String, String>();
	private Channel channel;

	HolePunchService(SignageServer server, EventLoopGroup group)
	{
		this.server = server;
		this.group = group;
	}

	void start(int port) throws InterruptedException
	{
		channel = new Bootstrap().group(group).channel(NioDatagramChannel.class)
				.handler(new SimpleChannelInboundHandler<DatagramPacket>()
				{
					@Override
					protected void channelRead0(ChannelHandlerContext ctx, DatagramPacket packet)
					{
						onPacket(ctx, packet);
					}
				}).bind(SignageServer.HOST, port).sync().channel();
	}

	int port()
	{
		return ((InetSocketAddress) channel.localAddress()).getPort();
	}

	String address(String deviceId)
	{
		return deviceId == null ? null : peers.get(deviceId);
	}

	private String deviceAt(String address)
	{
		for (Map.Entry<String, String> e : peers.entrySet())
		{
			if (e.getValue().equals(address))
			{
				return e.getKey();
			}
		}
		return "";
	}

	private void onPacket(ChannelHandlerContext ctx, DatagramPacket packet)
	{
		ByteBuf in = packet.content();
		InetSocketAddress sender = packet.sender();
		String address = sender.getAddress().getHostAddress() + ":" + sender.getPort();
		Map<String, String> f = new LinkedHashMap<String, String>();
		f.put("remote", address);
		if (in.readableBytes() < 14 || in.getInt(in.readerIndex()) != in.readableBytes() - 4)
		{
			f.put("bytes", String.valueOf(in.readableBytes()));
			server.record("udp-bad-frame", f);
			return;
		}
		NTUdpRequest req = new NTUdpRequest(new NTDataBuffer(Unpooled.copiedBuffer(in)));
		short cmd = req.getHeader().getCommandId();
		boolean flagOk = req.getHeader().getFlag() == FLAG && req.getTail().getFlag() == FLAG;
		switch (cmd)
		{
		case 16:
		{
			NTUser user = flagOk ? req.readEntity(new NTUserDTO()).getUser() : null;
			boolean ok = user != null && user.getInfo() != null && !user.getInfo().isEmpty();
			if (user != null)
			{
				f.put("username", String.valueOf(user.getUsername()));
				f.put("device", String.valueOf(user.getInfo()));
				f.put("affixBody", String.valueOf(user.getaffixBody()));
			}
			f.put("result", ok ? "accepted" : "refused");
			if (ok)
			{
				peers.put(user.getInfo(), address);
			}
			server.record("udp-login", f);
			reply(ctx, sender, ok ? 17 : 18);
			break;
		}
		case 37:
			f.put("device", deviceAt(address));
			server.record("udp-heartbeat", f);
			reply(ctx, sender, 37);
			break;
		case 40:
		{
			String device = deviceAt(address);
			f.put("device", device);
			peers.remove(device);
			server.record("udp-bye", f);
			break;
		}
		case 50:
		{
			NTUdpMessageDTO dto = new NTUdpMessageDTO();
			req.readEntity(dto);
			f.put("device", deviceAt(address));
			f.put("body", String.valueOf(dto.getMessage().getBody()));
			f.put("payloadLen", String.valueOf(dto.getMessage().getPayloadLen()));
			server.record("udp-message", f);
			break;
		}
		default:
			f.put("command", String.valueOf(cmd));
			server.record("udp-unknown", f);
			break;
		}
	}

	private void reply(ChannelHandlerContext ctx, InetSocketAddress to, int cmd)
	{
		NTUdpResponse resp = new NTUdpResponse();
		NTUdpHeader header = new NTUdpHeader(FLAG);
		header.setCommandId((short) cmd);
		resp.setHeader(header);
		ctx.writeAndFlush(new DatagramPacket(resp.encode().getOrignalBuffer(), to));
	}
}
