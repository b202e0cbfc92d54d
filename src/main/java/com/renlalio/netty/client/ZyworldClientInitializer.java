/*
 * Builds the pipeline for each new client channel and keeps the single handler instance whose
 * state isConnected reports.
 */
package com.renlalio.netty.client;

import com.renlalio.netty.core.NTEventUtil;
import com.renlalio.netty.core.NTHandlerManager;
import com.renlalio.netty.core.NTPacketDecoder;
import com.renlalio.netty.core.NTPacketEncoder;

import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.socket.SocketChannel;
import io.netty.handler.timeout.IdleStateHandler;

import java.util.concurrent.TimeUnit;

public class ZyworldClientInitializer extends ChannelInitializer<SocketChannel> {
	
	private NTEventUtil.NTConnectionEvent event = null;
	private Object obj = null;
	private ZyworldClientHandler clientHandler = null;
	private int ntalive = 180;
	
	public ZyworldClientInitializer(NTEventUtil.NTConnectionEvent event,Object obj,int alive){
		this.event = event;
		this.obj = obj;
		this.ntalive = alive;
		clientHandler = new ZyworldClientHandler(this.event,this.obj);
	}
	
	@Override
	protected void initChannel(SocketChannel ch) throws Exception {
		ChannelPipeline pipeline = ch.pipeline();
		// Reader and all-idle timeouts both equal ntalive seconds and writer idle is disabled, so
		// with ntalive 120 a channel that receives nothing for 120 seconds gets READER_IDLE.
		pipeline.addLast("idleStateHandler", new IdleStateHandler(ntalive/1, 0, ntalive/1, TimeUnit.SECONDS));
        pipeline.addLast("decoder", new NTPacketDecoder(8192,0,4));
        pipeline.addLast("encoder", new NTPacketEncoder());
        // The same handler instance is added to every channel, and handler registration happens
        // here during setup, before any request can be read.
        pipeline.addLast("handler", clientHandler);  
        initNTHandler();
	}
	private void initNTHandler(){
		NTHandlerManager.getInstance().register(ZyworldClientUserHandler.class);
        NTHandlerManager.getInstance().register(ZyworldClientMessageHandler.class);
	}
	public boolean isConnected(){
		return (clientHandler != null && clientHandler.isConnected());
	}
}
