/*
 * Maintains one TCP connection to a server using Netty. run() connects to the host and port given
 * to setServerParam and sends a login packet on the new channel. After that, sendmsg, sendAlive
 * and SendBye write packets through the NTConnection supplied via setConnection. When
 * isSingleClient is true, a keep-alive loop on the shared thread pool counts AliveCount down while
 * logged in and sends a heartbeat at zero; sendmsg and setConnection restart the countdown. Close
 * tears down the connection, group and initializer so that a later run() rebuilds them, and the
 * static flag keeps only the newest client's keep-alive loop running.
 */
package com.renlalio.netty.client;

import android.util.Log;

import com.renlalio.netty.core.NTConnection;
import com.renlalio.netty.core.NTEventUtil;
import com.renlalio.netty.core.NTHeader;
import com.renlalio.netty.core.NTLog;
import com.renlalio.netty.core.NTResponse;
import com.renlalio.netty.model.NTMessage;
import com.renlalio.netty.model.NTMessageDTO;
import com.renlalio.netty.model.NTUser;
import com.renlalio.netty.model.NTUserDTO;
import com.renlalio.syspool.AdcThreadPool;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;

public class ZyworldClient {
	String tag1 = "NTDataBuffer";
	private String TAG = ZyworldClient.class.getSimpleName();
	private Thread keepAliveThread  = null;
	private int AliveThreshold = 60;
	private volatile int AliveCount = 60;
	private boolean isSingleClient = true;
	private volatile boolean isExit = false;
	private volatile boolean isLogined = false;
	private NTConnection connection = null;
	private ZyworldClientInitializer clientInitializer = null;
	private boolean isIdle = true;
	private String username;
	private String password;
	private Byte clientType;
	private String affixBody = "";
	private String info;
	
	private NTEventUtil.NTConnectionEvent event;
	/**
	 * Set to the construction time of the newest client; a keep-alive loop exits once this differs
	 * from the value it read when it started.
	 */
	public static long ZyworldClient_FLAG = 0;
	public ZyworldClient(NTEventUtil.NTConnectionEvent event,int AliveThreshold,boolean isSingleClient,Byte clientType,String username,String password,String info,String affixBody){
		ZyworldClient_FLAG = System.currentTimeMillis();
		this.clientType=clientType;
		this.username=username;
		this.password=password;
		this.info=info;
		this.affixBody = affixBody;
		// Clamps the threshold to 30..300, so 10 becomes 30, 500 becomes 300 and 120 stays 120.
		// The initializer's idle timeout is this plus 60, so a threshold of 60 gives 120 seconds.
		this.AliveThreshold = Math.max(30,  Math.min(300, AliveThreshold));
		this.AliveCount = this.AliveThreshold;
		this.event = event;
		if(clientInitializer != null){
			clientInitializer = null;
		}
		clientInitializer = new ZyworldClientInitializer(this.event,this,(this.AliveThreshold+60));
		this.isSingleClient=isSingleClient;
		if(this.isSingleClient){
			AdcThreadPool.getInstance().execute(runnable_KeepAliveThread);
		}
	}
	private String host;
	private int port;
	private int serverId;
	public void setServerParam(String host,int port){
		this.host = host;
		this.port = port;
	}
	public void setInfo(String info){
		this.info = info;
	}
	protected void onDestroy(){
		releaseKeepAliveThread();
		clientInitializer = null;
	}
	public void setConnection(NTConnection conn){	
		connection = conn;
		// Any new or cleared connection restarts the heartbeat countdown, and a null connection
		// also marks the client logged out, which pauses the keep-alive loop.
		AliveCount = AliveThreshold;
		if(connection == null){
			isLogined = false;
		}
	}
	public void setLogined(boolean flag){
		isLogined = flag;
	}
	public boolean getLogined(){
		return isLogined;
	}
	public boolean isConnected(){
		// True only when a connection was supplied and the pipeline handler still holds a channel;
		// Close nulls the initializer, so this stays false until run() is called again.
		return (connection != null && clientInitializer != null && clientInitializer.isConnected());
	}
	public boolean isIdle(){
		return isIdle;
	}
	
	private Runnable runnable_KeepAliveThread = new Runnable(){
		private long runable_ZyworldClient_FLAG = -1;
		public void run() {
			runable_ZyworldClient_FLAG=ZyworldClient_FLAG;
			try {
				// stops once a newer client instance has replaced the global flag
				while(!isExit&&(runable_ZyworldClient_FLAG==ZyworldClient_FLAG)){
					if(!isLogined){
						Thread.sleep(1000);
						continue;
					}
					// Two per pass because each pass sleeps two seconds, so AliveCount tracks
					// roughly seconds; with a threshold of 60, a heartbeat goes out after 30
					// passes.
					AliveCount=AliveCount-1;
					AliveCount=AliveCount-1;
					if(AliveCount <= 0){
						// If no connection exists or the send throws, the count stays at or below
						// zero and the next pass tries again.
						if(sendAlive()){
							AliveCount = AliveThreshold;
						}
					}
					Thread.sleep(2000);
				}
			} catch (Exception e) {
				e.printStackTrace();
				NTLog.Tracelog("i", TAG, "initKeepAliveThread error");
			}
		}
	};
	
	/**
	 * Sends a header-only packet with handler 1 and command 0x25, and returns true only if a
	 * connection existed and sendResponse did not throw.
	 */
	public boolean sendAlive(){
		boolean bRetValue = false;
		try {
			if(connection != null){
				NTResponse resp = new NTResponse();
				NTHeader header = new NTHeader();
				header.setHandlerId((short) 1);
				header.setCommandId((short) 0x25);
				resp.setHeader(header);
				connection.sendResponse(resp);
				bRetValue = true;
			}			
		} catch (Exception e) {
			NTLog.Tracelog("e", TAG, "sendAlive Error!");
			e.printStackTrace();
		}
		return bRetValue;
	}
	
	private void do_start_KeepAliveThread(){
		isExit = false;
	}
	
	private void releaseKeepAliveThread(){
		try {
			isExit = true;
			if(keepAliveThread != null){
				keepAliveThread.interrupt();
				keepAliveThread = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	EventLoopGroup group = null;
	Bootstrap bootstrap = null;
	public void run() throws Exception{
		// Close leaves this null. Rebuilding it here also restarts a single client's keep-alive
		// loop, since onDestroy set isExit and stopped the previous one.
		if(clientInitializer == null){
			clientInitializer = new ZyworldClientInitializer(this.event,this,(this.AliveThreshold+60));
			if(this.isSingleClient){
				do_start_KeepAliveThread();
				AdcThreadPool.getInstance().execute(runnable_KeepAliveThread);
			}
		}
		if(group == null){
			group = new NioEventLoopGroup();
		}
		if(bootstrap == null){
			bootstrap = new Bootstrap().group(group)
					.channel(NioSocketChannel.class).handler(clientInitializer);
		}
		ChannelFuture f = bootstrap.connect(host, port);
		// Blocks the caller until the connect attempt finishes; on failure the cause is wrapped
		// and thrown and no login is sent.
		Channel ch = f.awaitUninterruptibly().channel();
		if(!f.isSuccess()){
			throw new Exception("connect failed", f.cause());
		}
		login(ch);
	}	
	
	/**
	 * Writes the login packet (handler 1, command 0x10, body built from the stored credentials,
	 * info and affix) directly to the given channel and waits for the write, so it does not depend
	 * on setConnection.
	 */
	public void login(Channel channel){
		NTUser user = new NTUser();
		user.setUsername(username);
		user.setPassword(password);
		user.setClientType(clientType);
		user.setInfo(info);
		user.setaffixBody(affixBody);
		NTResponse resp = new NTResponse();
		NTHeader header = new NTHeader();
		header.setHandlerId((short) 1);
		header.setCommandId((short) 0x10);
		resp.setHeader(header);
		resp.writeEntity(new NTUserDTO(user));
		
		Log.v(tag1 + "--login", resp.toString());
		channel.writeAndFlush(resp).awaitUninterruptibly();
	}
	
	public void SendBye(){
		try {
			if(connection != null){
				NTResponse resp = new NTResponse();
				NTHeader header = new NTHeader();
				header.setHandlerId((short) 1);
				header.setCommandId((short) 0x28);
				resp.setHeader(header);
				connection.sendResponse(resp);
			}			
		} catch (Exception e) {
			NTLog.Tracelog("e", TAG, "sendbye Error!");
			e.printStackTrace();
		}
	}
	
	/**
	 * The order matters: the channel is closed before the event loop group is shut down, and
	 * onDestroy then stops the keep-alive loop and drops the initializer so the next run() starts
	 * fresh.
	 */
	@SuppressWarnings("unused")
	public void Close(){
		try {
			if(connection != null){
				connection.close();
			}			
			shutdownGroup();
			if(group != null){
				group = null;
			}
			if(bootstrap != null){
				bootstrap = null;
			}
			onDestroy();			
		} catch (Exception e) {
			NTLog.Tracelog("e", TAG, "Close Error!");
			e.printStackTrace();
		}
	}
	
	private void shutdownGroup(){
		try {
			if(group != null){
				group.shutdownGracefully().sync(); 
			}
		} catch (Exception e) {}
	}
	
	/**
	 * Synchronized so concurrent callers send one packet at a time. The packet uses handler 2 and
	 * command 0x32, and the id is set only when it is non-empty; nothing is sent without a
	 * connection.
	 */
	public synchronized void sendmsg(Byte msgType, String to, String msgBody, String msgId){
		if(connection != null){
			NTMessage message=new NTMessage();
			if (msgId!=null&&!"".equals(msgId)) {
				message.setId(msgId);
			}
			message.setType(msgType);
			message.setTo(to);
			message.setBody(msgBody);
			if (msgId!=null&&!"".equals(msgId)) {
				message.setId(msgId);
			}
			
			NTResponse resp = new NTResponse();
			NTHeader header = new NTHeader();
			header.setHandlerId((short) 2);
			header.setCommandId((short) 0x32);
			resp.setHeader(header);
			resp.writeEntity(new NTMessageDTO(message));
			
			// isIdle is false only while sendResponse runs, and the heartbeat countdown then
			// restarts because a packet has just gone out.
			isIdle = false;
			connection.sendResponse(resp);
			isIdle = true;
			AliveCount = AliveThreshold;
		}
	}
}
