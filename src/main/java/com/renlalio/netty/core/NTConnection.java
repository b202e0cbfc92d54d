package com.renlalio.netty.core;

import com.renlalio.netty.model.NTRouteResponseData;

import java.net.InetSocketAddress;
import java.net.SocketAddress;

import io.netty.channel.ChannelHandlerContext;
import io.netty.util.AttributeKey;

/**
 * One TCP link, bound to the handler context it was made for. NTConnectionManager stores the id
 * on the channel under ATTR_CONN_ID.
 */
public class NTConnection extends NTBaseConnection
{
	public static final AttributeKey<Long> ATTR_CONN_ID = AttributeKey.valueOf("NTConnection.connId");

	private final long mId;
	private final ChannelHandlerContext mContext;
	private volatile boolean isClosed = false;
	private String remoteIp;
	private int remotePort;

	public NTConnection(long id, ChannelHandlerContext ctx)
	{
		this(id, ctx, false);
	}

	/**
	 * With initIpPort the remote ip and port are read from the channel now.
	 */
	public NTConnection(long id, ChannelHandlerContext ctx, boolean initIpPort)
	{
		mId = id;
		mContext = ctx;
		if (initIpPort)
		{
			SocketAddress address = ctx.channel().remoteAddress();
			if (address instanceof InetSocketAddress)
			{
				remoteIp = ((InetSocketAddress) address).getAddress().getHostAddress();
				remotePort = ((InetSocketAddress) address).getPort();
			}
		}
	}

	public long getId()
	{
		return mId;
	}

	public String getRemoteIp()
	{
		return remoteIp;
	}

	public int getRemotePort()
	{
		return remotePort;
	}

	@Override
	public boolean validate()
	{
		return !isClosed();
	}

	@Override
	public boolean isActive()
	{
		return mContext.channel().isActive();
	}

	@Override
	public boolean isClosed()
	{
		return isClosed || !isActive();
	}

	/**
	 * Closes the channel and removes the connection; a second call does nothing.
	 */
	@Override
	public void close()
	{
		NTLog.Tracelog("i", "NTConnection", "NTConnection close");
		if (!isClosed)
		{
			mContext.close();
			notifyRemoved();
		}
	}

	/**
	 * Marks the connection closed and takes it out of the manager. The manager drops its entry
	 * before calling back here, so the two calls do not recurse.
	 */
	public void notifyRemoved()
	{
		isClosed = true;
		NTConnectionManager.getInstance(NTConstants.NT_BASELINKCOUNT).remove(mId);
	}

	public void sendResponse(NTResponse resp)
	{
		mContext.writeAndFlush(resp);
	}

	/**
	 * Sends the encoded route data as it is, with no TCP frame around it (see NTRouteResponse).
	 */
	public void sendRouteResponse(NTRouteResponseData routeData)
	{
		mContext.writeAndFlush(new NTRouteResponse(routeData.encode((short) 0)));
	}
}
