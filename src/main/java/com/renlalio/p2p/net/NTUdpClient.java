/*
 * Client side of the UDP protocol: it logs in to a server, keeps the session alive with heartbeats
 * and forwards messages to the server or to a given peer. The constructor starts a keep-alive task
 * on AdcThreadPool; run must follow setServerParam, since it opens the shared socket from
 * AdcUDPSocketProvider, starts AdcUDPDataReciever with this client, records the local port and
 * sends the login. Every send encodes an NTUdpResponse into a byte array and sends it as one
 * datagram, and every send is a no-op while the socket reference is null, before run or after
 * Close.
 */
package com.renlalio.p2p.net;

import com.renlalio.netty.core.NTEventUtil;
import com.renlalio.netty.core.NTLog;
import com.renlalio.netty.model.NTUser;
import com.renlalio.netty.model.NTUserDTO;
import com.renlalio.netty.util.NTJSONTool;
import com.renlalio.p2p.netudp.AdcUDPDataReciever;
import com.renlalio.p2p.netudp.AdcUDPSocketProvider;
import com.renlalio.p2p.util.PLog;
import com.renlalio.syspool.AdcThreadPool;

import io.netty.buffer.ByteBuf;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;

public class NTUdpClient {


	private final String TAG = "NTUdpClient";
	private  String host ;
	private int port ;
	
	private int localBindPort = 0;
	private String localIp;
	private int localPort;

	/**
	 * Heartbeat interval in seconds, clamped by the constructor to 3..300.
	 */
	private int AliveThreshold = 180;
	/**
	 * Countdown in seconds to the next heartbeat; reset by setConnection, by sendmsg to the server
	 * and by a successful heartbeat.
	 */
	private int AliveCount = AliveThreshold;
	/**
	 * Volatile because Close and onDestroy write it from one thread while the pool thread reads
	 * it.
	 */
	private volatile boolean isExit = false;
	private boolean isLogined = false;

	private NTUdpConnection connection = null;
	
	private boolean isIdle = true;

	private String affixBody="";
	/**
	 * Passed into every NTUdpHeader this client builds.
	 */
	private int verify_flag = 20110910;
	private NTEventUtil.NTUdpConnectionEvent event;

	private DatagramSocket udpSocketChannel = null;
	private Byte clientType;
	private String username;
	private String password;
	private String info;
	
	public NTUdpClient(NTEventUtil.NTUdpConnectionEvent event, int AliveThreshold, Byte clientType,
	        String username, String password,String info,String affixBody,int local_bindPort) {
		super();
		this.clientType = clientType;
		this.username = username;
		this.password = password;
		this.info = info;
		this.affixBody = affixBody;
		this.localBindPort = local_bindPort;
		// For example 1000 becomes 300, 0 becomes 3, and 60 stays 60.
		this.AliveThreshold =  Math.max(3, Math.min(300,  AliveThreshold)); //最短3s,最长5分种
	
		this.AliveCount = this.AliveThreshold;
		this.event = event;
		
		// The task starts before run; until a socket or connection exists it only idles.
		initKeepAliveThread();
		
	}
	
	/**
	 * Must be called before run: run uses host and localBindPort, and every server-bound send
	 * resolves host and port.
	 */
	public void setServerParam(String ip, int port, int localBindPort) {
		this.host = ip;
		this.port = port;
		this.localBindPort = localBindPort;
	}
	
	protected void onDestroy() {
		NTLog.Tracelog("onDestroy***************************************************************************");
		releaseKeepAliveThread();
	}

	public void setConnection(NTUdpConnection conn) {
		this.connection = conn;
		// Resetting here means a newly set connection waits a full interval before its first
		// heartbeat.
		this.AliveCount = this.AliveThreshold;
		
		if (this.connection == null) {
			this.isLogined = false;
		}
	}

	public void setLogined(boolean logined) {
		this.isLogined = logined;
	}

	/**
	 * True once run has obtained a socket or a connection has been set; Close clears only the
	 * socket.
	 */
	public boolean isLogined() {
		return ((udpSocketChannel!=null) || (this.connection != null));
	}

	public boolean isIdle() {
		return ((udpSocketChannel!=null) || (this.connection != null));
	}
	
	
	/**
	 * Returns true when the heartbeat was handed to sendResponse; that method catches its own
	 * errors, so a failed datagram still counts as sent.
	 */
	public boolean sendAlive() {
		boolean flag = false;
		try {
			if (this.isLogined()) {
				NTUdpResponse resp = new NTUdpResponse();
				NTUdpHeader header = new NTUdpHeader(verify_flag);
				header.setCommandId((short) 37); // 心跳
				resp.setHeader(header);
				this.sendResponse(resp);
				flag = true;
			}
		} catch (Exception e) {
			NTLog.Tracelog("e", TAG, "sendAlive Error!");
			e.printStackTrace();
		}
		return flag;
	}

	public String getLocalIp() {
		return localIp;
	}

	public int getLocalPort() {
		return localPort;
	}

	public String getParam() {
		return host + ":" + port;
	}

	private void initKeepAliveThread() {
		
		isExit = false;		
		Runnable runnable_KeepAliveThread = new Runnable() {				
			public void run() {
				try {
					
					// Stops within about 2 seconds of isExit being set.
					while (!isExit) {
	
						// While not logged in, the countdown is pinned at the threshold and
						// checked once a second.
						if (!isLogined()) {
							AliveCount = AliveThreshold;
							Thread.sleep(1000);
							continue;
						}
	
						// Two decrements per 2-second pass keep the count in seconds: a threshold
						// of 180 reaches zero after 90 passes, about 180 s; a threshold of 5 goes
						// 3, 1, -1 and fires on the third pass, about 6 s.
						AliveCount-- ; AliveCount--;
											
						if (AliveCount <= 0) {
							boolean ret = sendAlive();
							
							// A failed heartbeat leaves the count at or below zero, so it is
							// retried on the next pass.
							if (ret) {
								AliveCount = AliveThreshold;
	
							}
						}
					
						Thread.sleep(2000);
					}
				} catch (Exception e) {
					// An interrupt or any other exception ends the task, and nothing restarts it.
					e.printStackTrace();
					NTLog.Tracelog("i", TAG, "initKeepAliveThread error");
				}
			}
		};
		// Runs on the shared pool rather than a dedicated thread.
		AdcThreadPool.getInstance().execute(runnable_KeepAliveThread);
	
	}
	
	private void releaseKeepAliveThread() {
		try {

			// Only raises the flag; the task sees it on its next pass.
			isExit = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void run() throws Exception {
		// The socket is initialised before the receiver starts, and the receiver gets
		// AliveThreshold+10 together with this client.
		AdcUDPSocketProvider.getInstance().initSocket(host, localBindPort);		
		AdcUDPDataReciever.getInstance().startup(event,this,AliveThreshold+10);			   	    
 	        
	    //得到UDPSocketChannel
	    udpSocketChannel = AdcUDPSocketProvider.getInstance().getLocalUDPSocket();  //the handle must be cleared when disconnected;
	    // The local port is recorded before login so the login body can report it; if no socket is
	    // returned, the port stays 0 and every later send is skipped.
	    if (udpSocketChannel != null) localPort = udpSocketChannel.getLocalPort();
		
 	    //登陆
		login(); 	
	}
	
	private void login() {
		NTLog.Tracelog("i", "","P2PClient 发送login 信息 连接" + this.host + ":" + this.port);
		
		//登录信息
		Map<String, Object> affix_map =NTJSONTool.json2Map(affixBody);
		// affixBody is parsed as JSON, given a localport entry and serialised back into the field,
		// so a repeated login overwrites the same key rather than adding one.
		affix_map.put("localport", this.localPort);
		affixBody = NTJSONTool.map2JSON(affix_map);
		
		NTUser user = new NTUser();
		user.setUsername(this.username);
		user.setPassword(this.password);
		user.setClientType(this.clientType);
		user.setInfo(this.info);
		user.setaffixBody(affixBody);
		
		NTUdpResponse resp = new NTUdpResponse();
		NTUdpHeader header = new NTUdpHeader(this.verify_flag);
		header.setCommandId((short) 16); // 登录
		resp.setHeader(header);
		resp.writeEntity(new NTUserDTO(user));
		// Sent to host:port; if the socket is null the login is silently dropped.
		this.sendResponse(resp);
		NTLog.Tracelog("i", "","p2p发送login 信息 连接" + this.host + ":" + this.port +  "          end.............");
	}
	//发送再见的信息给服务器
	public void SendBye() {
		// Send failures are logged and swallowed, so the caller cannot tell whether the server
		// received it.
		try {
			NTUdpResponse resp = new NTUdpResponse();
			NTUdpHeader header = new NTUdpHeader(this.verify_flag);
			header.setCommandId((short) 40); // 注销
			resp.setHeader(header);
			this.sendResponse(resp);
			
		} catch (Exception e) {
			NTLog.Tracelog("e", TAG, "sendbye Error!");
			e.printStackTrace();
		}
	}
	//关闭client
	public  void Close() {
		// Does not close the socket itself; it only drops the reference and stops the keep-alive
		// task, after which sends do nothing.
		try {
			isExit = true;
			udpSocketChannel = null;
		} catch (Exception e) {
			NTLog.Tracelog("e", TAG, "Close Error!");
			e.printStackTrace();
		}
	}

	/**
	 * Traffic to the server resets the countdown, postponing the next heartbeat by a full
	 * interval.
	 */
	public synchronized void sendmsg(String msgbody) {
		NTUdpMessage message = new NTUdpMessage();	
		message.setBody(msgbody);
		 
		NTUdpResponse resp = new NTUdpResponse();
		NTUdpHeader header = new NTUdpHeader(this.verify_flag);
		header.setCommandId((short) 50); // 消息转发
		resp.setHeader(header);
		resp.writeEntity(new NTUdpMessageDTO(message));
			
		this.isIdle = false;
		this.sendResponse(resp);
		this.isIdle = true;
		this.AliveCount = this.AliveThreshold;
	}

	/**
	 * Goes to an explicit peer instead of the server and does not reset the countdown. A datalen
	 * of 0 sends the body with no payload.
	 */
	public synchronized void sendmsg(String msgbody, byte[] data, int datalen,String remoteIp, int remotePort) {
		NTUdpMessage message = new NTUdpMessage();	
		message.setBody(msgbody);
		if(datalen!=0) message.setPayload(data, 0, datalen);
		NTUdpResponse resp = new NTUdpResponse();
		NTUdpHeader header = new NTUdpHeader(this.verify_flag);
		header.setCommandId((short) 50);
		resp.setHeader(header);
		resp.writeEntity(new NTUdpMessageDTO(message));
				
		this.isIdle = false;
		this.sendResponse(resp,remoteIp, remotePort);
		this.isIdle = true;
	}
	
	/**
	 * Same as the peer form above but with an offset into data, and it is not synchronized.
	 */
	public void sendmsg(String msgbody, byte[] data, int off, int datalen,String remoteIp, int remotePort) {
		NTUdpMessage message = new NTUdpMessage();
		message.setBody(msgbody);
		if(datalen!=0) message.setPayload(data, off, datalen);
		NTUdpResponse resp = new NTUdpResponse();
		NTUdpHeader header = new NTUdpHeader(this.verify_flag);
		header.setCommandId((short) 50);
		resp.setHeader(header);
		resp.writeEntity(new NTUdpMessageDTO(message));
				
		this.isIdle = false;
		this.sendResponse(resp,remoteIp, remotePort);
		this.isIdle = true;
	}

	/**
	 * Resolves host on every call, so a hostname costs a lookup per datagram.
	 */
	public void sendResponse(NTUdpResponse resp) {
		try {			

			if (udpSocketChannel != null) {
				
				new InetSocketAddress(host, port);
								
				byte[] sendbuf = null;
				
				ByteBuf buf = resp.encode().getOrignalBuffer();
				int len = buf.readableBytes();
				sendbuf = new byte[len];
				// readBytes moves the buffer's reader index to its end, so the encoded buffer is
				// consumed by this copy.
				buf.readBytes(sendbuf);
				PLog.Tracelog("len:" + len);
				
				DatagramPacket pack = new DatagramPacket(sendbuf, len,InetAddress.getByName(this.host), this.port);
					
				do_sendpack(pack);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void sendResponse(NTUdpResponse resp, String remoteIp, int remotePort) {
		try {

			if (udpSocketChannel != null) {			
				byte[] sendbuf = null;
				ByteBuf buf = resp.encode().getOrignalBuffer();
				int len = buf.readableBytes();
				sendbuf = new byte[len];
				buf.readBytes(sendbuf);
				PLog.Tracelog("len:" + len);
								
				InetAddress.getByName(remoteIp);
				DatagramPacket pack = new DatagramPacket(sendbuf, len,InetAddress.getByName(remoteIp), remotePort);
				// Measures only the socket send, not encoding or address lookup.
				long t1=System.currentTimeMillis();	
				do_sendpack(pack);
				long t2=System.currentTimeMillis();
				PLog.Tracelog("do_sendpack %%%%  time:"+(t2-t1));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void do_sendpack(DatagramPacket pack)
	{
		try {
				// Callers check the socket for null first; exceptions from send are logged and
				// swallowed here.
				udpSocketChannel.send(pack);							
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
