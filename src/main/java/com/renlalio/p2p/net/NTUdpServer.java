/*
 * Base class for a UDP server. The constructor wraps the subclass's OnConnectionEvent in an event
 * adapter. startup launches a background thread that builds an AdcNTUdpServer with that adapter
 * and runs it. Failures during the run are only logged, so startup returns before the server is up
 * and reports no error.
 */
package com.renlalio.p2p.net;

import com.renlalio.netty.core.NTEventUtil;
import com.renlalio.netty.core.NTLog;
import com.renlalio.netty.core.NTObjRunMonitor;
import com.renlalio.netty.core.NTVersion;

public abstract class NTUdpServer
{
	public int serverId;
	/**
	 * Static, so it holds the class of the most recently constructed server.
	 */
	public static Class<?> instance_class;
	private NTEventUtil.NTUdpConnectionEvent NTUdpEvent = null;

	public NTUdpServer()
	{
		initEvent();
		instance_class = this.getClass();
	}

	private void initEvent()
	{
		NTLog.Tracelog("", "", "NTServer Version:" + NTVersion.getVersion());
		if (NTUdpEvent == null)
		{
			NTUdpEvent = new NTEventUtil.NTUdpConnectionEvent()
			{
				@Override
				public boolean do_ConnectionEvent(int event, NTUdpConnection connection, NTUdpRequest request, Object object)
				{
					return OnConnectionEvent(event, connection, request, object);
				}
			};
		}
	}

	public abstract boolean OnConnectionEvent(int event, NTUdpConnection connection, NTUdpRequest request, Object object);

	public void startup(int port, int serverId, int nIdleTime, NTEventUtil.NTWorkEventNotify delegate, NTObjRunMonitor notify)
	{
		this.serverId = serverId;
		new Thread() {
			public void run() {
				NTLog.Tracelog("", "", "next to startup ZYLinksServer...serverId：" + serverId);
				// serverId times 1000000L is computed as a long; for example, serverId 3 gives
				// 3000000.
				AdcNTUdpServer server = new AdcNTUdpServer(port, NTUdpEvent, serverId * 1000000L, nIdleTime);
				try {
					server.run(delegate, notify);
				} catch (Exception exc) {
					NTLog.Tracelog("", "", "startup ZYLinksServer error!!!" + exc.getMessage());
				}
			}
		}.start();
	}
}
