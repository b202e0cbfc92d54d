/*
 * Sets up the Netty pipeline of each new client socket channel. Incoming bytes go through
 * NTPacketDecoder to the single ZyworldClientHandler built in the constructor, and outgoing writes
 * pass NTRoutePacketEncoder. The handler receives the event sink and owning object given to the
 * constructor, and the client's isConnected asks it for link state.
 */
package com.renlalio.netty.client;

import com.renlalio.netty.core.NTEventUtil;
import com.renlalio.netty.core.NTHandlerManager;
import com.renlalio.netty.core.NTPacketDecoder;
import com.renlalio.netty.core.NTRoutePacketEncoder;

import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.socket.SocketChannel;

public class ZyworldRouteClientInitializer extends ChannelInitializer<SocketChannel> {

	private NTEventUtil.NTConnectionEvent event = null;
	private Object obj = null;
	private ZyworldClientHandler clientHandler = null;
	
	public ZyworldRouteClientInitializer(NTEventUtil.NTConnectionEvent inEvent, Object inObj) {
		this.event = inEvent;
		this.obj = inObj;
		// Created once here, so every channel this initializer sets up gets the same handler
		// instance.
		clientHandler = new ZyworldClientHandler(event, obj);
	}
	
    @Override
    protected void initChannel(SocketChannel ch) throws Exception {
    	ChannelPipeline pipeline = ch.pipeline();
    	// 添加编码器
        pipeline.addLast("decoder", new NTPacketDecoder(8192, 0, 4));
        pipeline.addLast("encoder", new NTRoutePacketEncoder());
        pipeline.addLast("handler", clientHandler);
        
        // Registers the user and message handler classes with the shared NTHandlerManager each
        // time a channel is initialized.
        initNTHandler(); 
    }
    
    private void initNTHandler() {
    	NTHandlerManager.getInstance().register(ZyworldClientUserHandler.class);
    	NTHandlerManager.getInstance().register(ZyworldClientMessageHandler.class);
    }

    // 是否连接正常
    public boolean isConnected() {
    	return ((clientHandler != null) && (clientHandler.isConnected()));
    }
}
