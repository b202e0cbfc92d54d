/*
 * Part of the stand-in signage server (see SignageServer): the netty TCP link server the players
 * log in to (ZyworldClient framing: int32 length of the whole frame, int16 handler, int16 command,
 * body), and the route port that route clients (ZyworldRouteClient) register on. Route data comes
 * unframed: int16 type, int32 serverId, int64 to, then one whole link frame.
 */
package com.zalvebex.standin;

import com.renlalio.netty.core.NTCommands;
import com.renlalio.netty.core.NTDataBuffer;
import com.renlalio.netty.core.NTHeader;
import com.renlalio.netty.core.NTPacketDecoder;
import com.renlalio.netty.core.NTPacketEncoder;
import com.renlalio.netty.core.NTRequest;
import com.renlalio.netty.core.NTResponse;
import com.renlalio.netty.core.NTSerializer;
import com.renlalio.netty.model.NTAckDTO;
import com.renlalio.netty.model.NTClientType;
import com.renlalio.netty.model.NTMessage;
import com.renlalio.netty.model.NTRouteData;
import com.renlalio.netty.model.NTUser;
import com.renlalio.netty.model.NTUserDTO;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.group.ChannelGroup;
import io.netty.channel.group.DefaultChannelGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;
import io.netty.util.AttributeKey;
import io.netty.util.concurrent.GlobalEventExecutor;

class LinkService
{
	private static final AttributeKey<String> DEVICE = AttributeKey.valueOf("standin.device");
	private static final short MAX_FRAME = 8192;

	private final SignageServer server;
	private final EventLoopGroup group;
	private final ChannelGroup players = new DefaultChannelGroup(GlobalEventExecutor.INSTANCE);
	private Channel linkChannel;
	private Channel routeChannel;
	private long msgSeq = 0;

	LinkService(SignageServer server, EventLoopGroup group)
	{
		this.server = server;
		this.group = group;
	}

	void start(int linkPort, int routePort) throws InterruptedException
	{
		linkChannel = bind(linkPort, false);
		routeChannel = bind(routePort, true);
	}

	int port()
	{
		return ((InetSocketAddress) linkChannel.localAddress()).getPort();
	}

	int routePort()
	{
		return ((InetSocketAddress) routeChannel.localAddress()).getPort();
	}

	private Channel bind(int port, final boolean route) throws InterruptedException
	{
		return new ServerBootstrap().group(group).channel(NioServerSocketChannel.class)
				.childHandler(new ChannelInitializer<SocketChannel>()
				{
					@Override
					protected void initChannel(SocketChannel ch)
					{
						ch.pipeline().addLast(new NTPacketEncoder());
						if (route)
						{
							// cut at the length of the link frame that follows the 14-byte route head
							ch.pipeline().addLast(new LengthFieldBasedFrameDecoder(MAX_FRAME + 14, 14, 4, -4, 0));
							ch.pipeline().addLast(new RouteHandler());
						}
						else
						{
							ch.pipeline().addLast(new NTPacketDecoder(MAX_FRAME, 0, 4));
							ch.pipeline().addLast(new LinkHandler());
						}
					}
				}).bind(SignageServer.HOST, port).sync().channel();
	}

	List<String> players()
	{
		List<String> list = new ArrayList<String>();
		for (Channel ch : players)
		{
			list.add(ch.attr(DEVICE).get());
		}
		return list;
	}

	int sendToPlayers(String line)
	{
		int n = 0;
		for (Channel ch : players)
		{
			NTMessage message = new NTMessage();
			synchronized (this)
			{
				message.setId("srv" + (++msgSeq) + "_" + System.currentTimeMillis());
			}
			message.setFrom("server");
			message.setTo(ch.attr(DEVICE).get());
			message.setBody(line);
			ch.writeAndFlush(response((short) 2, NTCommands.USER_MESSAGE_REQUEST, new MessageCodec(message)));
			n++;
		}
		return n;
	}

	private static NTResponse response(short handlerId, short commandId, NTSerializer entity)
	{
		NTResponse resp = new NTResponse();
		NTHeader header = new NTHeader();
		header.setHandlerId(handlerId);
		header.setCommandId(commandId);
		resp.setHeader(header);
		if (entity != null)
		{
			resp.writeEntity(entity);
		}
		return resp;
	}

	private static String str(Object o)
	{
		return o == null ? "" : String.valueOf(o);
	}

	/**
	 * One link frame from a player or a route client. Login (0x10) is accepted (0x11) when the
	 * password is a device code given on the command line (route port: a route client), else
	 * refused (0x12); keep-alive (0x25) is answered; bye (0x28) closes; a message (0x32) is
	 * recorded and acknowledged (0x33); an ack (0x33) is recorded.
	 */
	private void onFrame(ChannelHandlerContext ctx, NTRequest req, Map<String, String> route)
	{
		short cmd = req.getHeader().getCommandId();
		Map<String, String> f = new LinkedHashMap<String, String>();
		f.put("remote", str(ctx.channel().remoteAddress()));
		if (route != null)
		{
			f.putAll(route);
		}
		String device = ctx.channel().attr(DEVICE).get();
		switch (cmd)
		{
		case NTCommands.LOGIN_REQUEST:
		{
			NTUser user = req.readEntity(new NTUserDTO()).getUser();
			boolean ok = route != null ? user.getClientType() == NTClientType.ROUTECLIENT.value()
					: server.deviceCodes.contains(user.getPassword());
			f.put("username", str(user.getUsername()));
			f.put("password", str(user.getPassword()));
			f.put("clientType", String.valueOf(user.getClientType()));
			f.put("info", str(user.getInfo()));
			f.put("affixBody", str(user.getaffixBody()));
			f.put("result", ok ? "accepted" : "refused");
			if (ok)
			{
				ctx.channel().attr(DEVICE).set(user.getInfo() != null && !user.getInfo().isEmpty() ? user.getInfo()
						: user.getUsername() != null && !user.getUsername().isEmpty() ? user.getUsername() : user.getPassword());
				if (route == null)
				{
					players.add(ctx.channel());
				}
			}
			server.record(route != null ? "route-login" : "login", f);
			ctx.writeAndFlush(response((short) 1, ok ? NTCommands.LOGIN_SUCCESS : NTCommands.LOGIN_FAIL, null));
			break;
		}
		case NTCommands.CHANNEL_KEEP_ALIVE:
			f.put("device", str(device));
			server.record("keepalive", f);
			ctx.writeAndFlush(response((short) 1, NTCommands.CHANNEL_KEEP_ALIVE, null));
			break;
		case NTCommands.CHANNEL_SENDBYE:
			f.put("device", str(device));
			server.record("bye", f);
			ctx.close();
			break;
		case NTCommands.USER_MESSAGE_REQUEST:
		{
			MessageCodec codec = new MessageCodec();
			req.readEntity(codec);
			NTMessage m = codec.message;
			f.put("device", str(device));
			f.put("id", str(m.getId()));
			f.put("to", str(m.getTo()));
			f.put("type", String.valueOf(m.getType()));
			f.put("body", str(m.getBody()));
			server.record(route != null ? "route-message" : "message", f);
			if (device != null)
			{
				ctx.writeAndFlush(response((short) 2, NTCommands.USER_MESSAGE_SUCCESS, new NTAckDTO(m.getTo(), m.getId())));
			}
			break;
		}
		case NTCommands.USER_MESSAGE_SUCCESS:
		{
			NTAckDTO ack = req.readEntity(new NTAckDTO());
			f.put("device", str(device));
			f.put("uin", str(ack.getUin()));
			f.put("msgId", str(ack.getMsgId()));
			server.record("ack", f);
			break;
		}
		default:
			f.put("handler", String.valueOf(req.getHeader().getHandlerId()));
			f.put("command", String.valueOf(cmd));
			server.record("unknown-frame", f);
			break;
		}
	}

	private void onClosed(ChannelHandlerContext ctx)
	{
		String device = ctx.channel().attr(DEVICE).get();
		if (device != null)
		{
			Map<String, String> f = new LinkedHashMap<String, String>();
			f.put("device", device);
			server.record("disconnected", f);
		}
	}

	private class LinkHandler extends SimpleChannelInboundHandler<NTRequest>
	{
		@Override
		protected void channelRead0(ChannelHandlerContext ctx, NTRequest req)
		{
			onFrame(ctx, req, null);
		}

		@Override
		public void channelInactive(ChannelHandlerContext ctx)
		{
			onClosed(ctx);
		}

		@Override
		public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause)
		{
			SignageServer.log("link error from " + ctx.channel().remoteAddress() + ": " + cause);
			ctx.close();
		}
	}

	private class RouteHandler extends SimpleChannelInboundHandler<ByteBuf>
	{
		@Override
		protected void channelRead0(ChannelHandlerContext ctx, ByteBuf frame)
		{
			NTRouteData data = new NTRouteData(new NTDataBuffer(frame));
			Map<String, String> route = new LinkedHashMap<String, String>();
			route.put("routeType", String.valueOf(data.getType()));
			route.put("serverId", String.valueOf(data.getServerId()));
			route.put("routeTo", String.valueOf(data.getTo()));
			onFrame(ctx, new NTRequest(data.getData()), route);
		}

		@Override
		public void channelInactive(ChannelHandlerContext ctx)
		{
			onClosed(ctx);
		}

		@Override
		public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause)
		{
			SignageServer.log("route error from " + ctx.channel().remoteAddress() + ": " + cause);
			ctx.close();
		}
	}
}
