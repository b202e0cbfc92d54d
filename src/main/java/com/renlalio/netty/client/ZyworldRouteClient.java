/*
 * Connects to a route server over Netty, registers with a route login, and then sends user
 * messages and a bye notice wrapped in route envelopes through the NTConnection that setConnection
 * supplies. run() builds the channel with ZyworldRouteClientInitializer, which is given this
 * object, and writes the route login straight onto the new channel. Later sends are skipped while
 * connection is null, so setConnection must be called first. An optional keep-alive thread counts
 * down a heartbeat threshold while isLogined is true, and onDestroy stops it.
 */
package com.renlalio.netty.client;

import com.renlalio.netty.core.NTCommands;
import com.renlalio.netty.core.NTConnection;
import com.renlalio.netty.core.NTEventUtil;
import com.renlalio.netty.core.NTHeader;
import com.renlalio.netty.core.NTLog;
import com.renlalio.netty.core.NTResponse;
import com.renlalio.netty.core.NTRouteResponse;
import com.renlalio.netty.model.NTClientType;
import com.renlalio.netty.model.NTMessage;
import com.renlalio.netty.model.NTMessageDTO;
import com.renlalio.netty.model.NTRouteData;
import com.renlalio.netty.model.NTRouteResponseData;
import com.renlalio.netty.model.NTUser;
import com.renlalio.netty.model.NTUserDTO;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;

public class ZyworldRouteClient {
	private String TAG = "ZyworldRouteClient";

    private Thread keepAliveThread	= null;		// 连接保活线程
    private int		AliveThreshold	= 180;		// 心跳阀值,单位 秒
    private int		AliveCount = 180;			// 心跳阀值计数到0触发一次心跳计数

    private boolean isSingleClient = true;		// 是否需要单独启动心跳线程
    private boolean isExit = false;				// 是否需要退出
    private boolean isLogined = false;			// 是否已登录

    private final String host;
    private final int port;
    private NTConnection connection = null;			// 连接
    
    private NTEventUtil.NTConnectionEvent event;
    private ZyworldRouteClientInitializer clientInitializer = null;
    /**
     * False only while sendmsg is handing a message to the connection; it starts out true.
     */
    private boolean isIdle = true; 
    
    public ZyworldRouteClient(String inHost, int inPort, NTEventUtil.NTConnectionEvent inEvent, int inAliveThreshold, boolean inIsSingleClient) {
    	host = inHost;
    	port = inPort;
    	event = inEvent;
    	clientInitializer = new ZyworldRouteClientInitializer(event, this);
    	
    	// Clamps the heartbeat threshold to 30..300 seconds: 10 becomes 30, 600 becomes 300, and
    	// 120 stays 120.
    	AliveThreshold = Math.max(30, Math.min(300, inAliveThreshold));
    	AliveCount = AliveThreshold;
    	isSingleClient = inIsSingleClient;
  		// Without this thread, nothing in this class counts AliveCount down.
  		if (isSingleClient)
  			initKeepAliveThread();
	}
 	
    /**
     * Stops the keep-alive loop and drops the initializer, so isConnected returns false from then
     * on.
     */
    protected void onDestroy() {
		releaseKeepAliveThread();
		clientInitializer = null;
	}
    
    public void setConnection(NTConnection conn) {
    	this.connection = conn;
    	// A new or cleared connection restarts the heartbeat countdown from the full threshold. A
    	// null connection also clears the login flag, so the keep-alive loop stops counting.
    	AliveCount = AliveThreshold;
    	if (conn == null)
    		isLogined = false;
    }
    
    public void setLogined(boolean inIsLogined) {
		isLogined = inIsLogined;
	}
    
    public boolean isConnected() {
    	// True only when a connection has been handed over and the initializer's handler also
    	// reports the channel as connected.
    	return ((connection != null) && (clientInitializer != null) && (clientInitializer.isConnected()));
    }
    
    public boolean isIdle() {
    	return isIdle;
    }
    
    // 定时心跳处理
    public boolean sendAlive() {
        return false;
    }
    
    private void initKeepAliveThread() {
      	isExit = false;
    	keepAliveThread = new Thread() {
			public void run() {
	        	try {
	        		while (!isExit) {
	        			if (isLogined) {	// 心跳判断
		        			// Two decrements per pass match the two-second sleep, so the count
		        			// runs in seconds: with a threshold of 180, it reaches 0 after 90
		        			// passes, about three minutes.
		        			AliveCount--;
		        			AliveCount--;
		        			if (AliveCount <= 0) {
		        				// The count is reset only when sendAlive reports success.
		        				// Otherwise it stays at or below 0, and sendAlive is tried again
		        				// on every pass.
		        				if (sendAlive()) {
		        					AliveCount = AliveThreshold;
		        				}
		        			}
	        			}
	        			Thread.sleep(2000);
	        		}
	        	} catch (Exception ex) {
	        		ex.printStackTrace();
	        		NTLog.Tracelog("i", TAG, "initKeepAliveThread error");
	        	}	        	
			}
		};
		keepAliveThread.start();
    }
    
    private void releaseKeepAliveThread() {
    	try {
    		// Setting the flag ends the loop at its next check; the interrupt cuts short a pending
    		// two-second sleep.
    		isExit = true;
    		if (keepAliveThread != null) {
					keepAliveThread.interrupt();
					keepAliveThread = null;
    		}
    	} catch (Exception ex) {
    		ex.printStackTrace();
    	}
    }
    
    public void run() throws Exception {
        EventLoopGroup group = new NioEventLoopGroup();
        Bootstrap b = new Bootstrap();
        b.group(group).channel(NioSocketChannel.class).handler(clientInitializer);
        // Start the connection attempt.
        Channel ch = b.connect(host, port).awaitUninterruptibly().channel();
        login_route(ch);
    }
    
    /**
     * Sends a plain login request with handler 1 directly on the channel, with no route envelope,
     * and waits for the write to finish.
     */
    public void login(Channel ch) {
		NTUser user = new NTUser();
		user.setClientType(NTClientType.ANDROID.value());
		user.setUsername("zy_routeclient");
		user.setPassword("<password>");
		
	    NTResponse resp = new NTResponse();
	    NTHeader header = new NTHeader();
	    header.setHandlerId((short) 1);
	    header.setCommandId(NTCommands.LOGIN_REQUEST);
	    resp.setHeader(header);

	    resp.writeEntity(new NTUserDTO(user));

	    ch.writeAndFlush(resp).awaitUninterruptibly();
    }
    
    /**
     * Builds a login request with handler 257 and encodes it. The bytes go inside a route envelope
     * of type ROUTE_REGISTER_SERVER_TYPE, addressed to target 1234567890 and server 123456, and
     * the call blocks until the write completes.
     */
    public void login_route(Channel ch) {
		NTUser user = new NTUser();
		user.setClientType(NTClientType.ROUTECLIENT.value());
		user.setUsername("7etdmvFF000306A950465DE9D80ABFEBFBf82w");
		user.setPassword("<password>");
		
	    NTResponse resp = new NTResponse();
	    NTHeader header = new NTHeader();
	    header.setHandlerId((short) 257);
	    header.setCommandId(NTCommands.LOGIN_REQUEST);
	    resp.setHeader(header);

	    resp.writeEntity(new NTUserDTO(user));
	    
	    NTRouteResponseData routeData = new NTRouteResponseData();
	    routeData.setData(resp.encode());
	    routeData.setType(NTCommands.ROUTE_REGISTER_SERVER_TYPE);
	    routeData.setTo(1234567890L);
	    routeData.setServerId(123456);
	    // The envelope is encoded with argument 0 and wrapped in NTRouteResponse before the write.
	    ch.writeAndFlush(new NTRouteResponse(routeData.encode((short) 0))).awaitUninterruptibly();
	    
	    NTLog.Tracelog("i", TAG, "login_route.end.");
    }
    
    // 发送BYE
    public void SendBye()  {
    	// Wraps a CHANNEL_SENDBYE header in a ROUTE_SERVER_BYE envelope with target -1 and server
    	// 12345. It sends through the stored connection rather than a raw channel, and errors are
    	// only logged.
    	try {
    		if (connection != null) {
    			NTResponse resp = new NTResponse();
        		NTHeader header = new NTHeader();
        		header.setHandlerId((short) 257);
        		header.setCommandId(NTCommands.CHANNEL_SENDBYE);
        		resp.setHeader(header);
        		NTRouteResponseData routeData = new NTRouteResponseData();
        		routeData.setType(NTCommands.ROUTE_SERVER_BYE);
        		routeData.setTo(-1L);
        		routeData.setServerId(12345);
        		routeData.setData(resp.encode());
        		connection.sendRouteResponse(routeData);
        	}
        } catch (Exception e) {
        	NTLog.Tracelog("e", TAG, "sendAlive Error!");
            e.printStackTrace();
        }
    }
    
    // 关闭连接、释放资源
    public void Close()  {
    	try {
    		// Only closes the connection; the keep-alive thread keeps running until onDestroy.
    		if (connection != null)
    			connection.close();
        } catch (Exception e) {
        	NTLog.Tracelog("e", TAG, "Close Error!");
            e.printStackTrace();
        }
    }
    
 // 发送消息:同步，独占
    public synchronized void sendmsg(String toUserId, String content) {
    	if (connection != null) {
        	NTMessage message = new NTMessage();
            message.setTo(toUserId);
            message.setBody(content);
            
            NTResponse resp = new NTResponse();
            NTHeader header = new NTHeader();
            header.setHandlerId((short) 2);
            header.setCommandId((short) NTCommands.USER_MESSAGE_REQUEST);
            resp.setHeader(header);

            resp.writeEntity(new NTMessageDTO(message));
            
            NTRouteResponseData routeResponseData = new NTRouteResponseData();
            routeResponseData.setTo(1234567890L);
            routeResponseData.setType(NTCommands.ROUTE_TO_USER_TYPE);
            routeResponseData.setServerId(123456);
            routeResponseData.setData(resp.encode());
            
            // isIdle is false only for the duration of the send call, so other threads polling
            // isIdle can see a send in progress.
            isIdle = false;
            connection.sendRouteResponse(routeResponseData);
            
            isIdle = true;
        }
    } 
}
