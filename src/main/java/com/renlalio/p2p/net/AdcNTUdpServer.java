/*
 * Runs a Netty UDP server on a fixed port, handing datagrams to NTUdpServerHandler built from the
 * constructor's event, initial value and ntalive. run blocks its caller until the supplied monitor
 * says to stop, then shuts the event loop down.
 */
package com.renlalio.p2p.net;

import com.renlalio.netty.core.NTEventUtil;
import com.renlalio.netty.core.NTLog;
import com.renlalio.netty.core.NTObjRunMonitor;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioDatagramChannel;

public class AdcNTUdpServer  {

	private final int PORT;
	private NTEventUtil.NTUdpConnectionEvent event = null;
	private long initialValue = 0;
	private int ntalive = 0;
	
	public AdcNTUdpServer(int port, NTEventUtil.NTUdpConnectionEvent event, long initValue, int ntalive) {
		super();
		PORT = port;
		this.event = event;
		this.initialValue = initValue;
		this.ntalive = ntalive;
	}

	/**
	 * Sends notification code 1 after a successful bind and code 2 from the finally block. If bind
	 * throws, code 2 is still sent although code 1 never was, and the exception propagates.
	 */
	public void run(NTEventUtil.NTWorkEventNotify eventNotify, NTObjRunMonitor ntObjRunMonitor) throws Exception {
		
		EventLoopGroup group = new NioEventLoopGroup();
		NTLog.Tracelog("", "", "next to Startup udp: " + PORT);
		try {
			Bootstrap b = new Bootstrap();
			b.group(group)
			 .channel(NioDatagramChannel.class)
			 .handler(new NTUdpServerHandler(event, this, initialValue, ntalive));

			// sync waits for the bind to finish, so a port already in use fails here before any
			// start notification.
			b.bind(PORT).sync();
			
			//通知启动
			if(eventNotify!=null) eventNotify.do_eventNotify(1, "NTServer服务启动...!", null);
			
			// Polls the monitor every 2 seconds; an interrupted sleep is swallowed, so only the
			// monitor flag ends the loop.
			while(ntObjRunMonitor.getEnableRun()) {
				try {
					Thread.sleep(2000);
				} catch (Exception e2) {
				}
			}
			
		} finally {
			// Shutting the group down also closes the bound channel.
			group.shutdownGracefully();
			//通知关闭
			if(eventNotify!=null) eventNotify.do_eventNotify(2, "关闭NTServer...!", null);
			NTLog.Tracelog("关闭NTServer！*************************************************");
		}
	}

	

}
