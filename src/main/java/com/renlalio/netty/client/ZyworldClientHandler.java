/*
 * Ends each client pipeline and turns channel lifecycle into connection events: when added, it
 * wraps the context in a fresh NTConnection and reports code 38; when removed, it drops the
 * connection and reports code 39. Decoded requests are routed by header handler id to handlers
 * found in NTHandlerManager. A reader-idle timeout or any exception closes the channel, which
 * leads to the removal path.
 */
package com.renlalio.netty.client;

import com.renlalio.netty.core.NTConnection;
import com.renlalio.netty.core.NTEventUtil;
import com.renlalio.netty.core.NTHandler;
import com.renlalio.netty.core.NTHandlerManager;
import com.renlalio.netty.core.NTHeader;
import com.renlalio.netty.core.NTLog;
import com.renlalio.netty.core.NTRequest;

import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.timeout.IdleState;
import io.netty.handler.timeout.IdleStateEvent;

/**
 * Sharable because the initializer creates one instance and adds it to every channel it sets up,
 * so mConnection refers to the most recently added channel.
 */
@ChannelHandler.Sharable
public class ZyworldClientHandler extends SimpleChannelInboundHandler<NTRequest>{
	private String TAG = ZyworldClientHandler.class.getSimpleName();
	private NTConnection mConnection = null;
    private NTEventUtil.NTConnectionEvent event = null;
    private Object obj = null;
    
    public ZyworldClientHandler(NTEventUtil.NTConnectionEvent event,Object obj){
    	this.event = event;
    	this.obj = obj;
    }
    
    @Override
    public void handlerAdded(ChannelHandlerContext ctx) throws Exception {
    	NTLog.Tracelog("i", TAG, "client *************** handlerAdded");
    	// A connection left from an earlier channel is closed before it is replaced.
    	if(mConnection != null){
    		NTLog.Tracelog("i", TAG, "mConnection.close!");
    		mConnection.close();
    		mConnection = null;
    	}
    	mConnection = new NTConnection(0L, ctx);
    	if(event != null){
    		event.do_ConnectionEvent(38, mConnection, null, obj);
    	}            
    }

    @Override
    public void handlerRemoved(ChannelHandlerContext ctx) throws Exception {
    	NTLog.Tracelog("i", TAG, "client ************** handlerRemoved ");
    	mConnection = null;
    	if(event != null){
    		// Code 39 is reported with a null connection because the field is cleared first.
    		event.do_ConnectionEvent(39, mConnection, null, obj);
    	}
    }
    
    public boolean isConnected(){
    	return (mConnection != null);
    }

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, NTRequest request)
            throws Exception {
    	NTLog.Tracelog("i", TAG, "client *********** messageReceived");
    	NTHeader header = request.getHeader();
    	// Ids 1 and 2 match the getId values of the two handlers the initializer registers; any
    	// other id is only logged.
    	NTHandler handler = NTHandlerManager.getInstance().find(header.getHandlerId());
    	if(handler != null){
    		handler.dispatch(this.event,mConnection, request, obj);
    	}else{
    		NTLog.Tracelog("i", TAG, "Not found handlerId: " + header.getHandlerId());
    	}  	
    	
    }
    
    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause){
    	cause.printStackTrace();
		ctx.close();
    }
 
    @Override
    public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
    	if (evt instanceof IdleStateEvent) {
            IdleStateEvent e = (IdleStateEvent) evt;
            // Receiving nothing within the reader timeout closes the channel; writer and all-idle
            // events are ignored.
            if (e.state() == IdleState.READER_IDLE) {
            	NTLog.Tracelog("", "", "Reader Idle! ");
            	ctx.close();
            } else if (e.state() == IdleState.WRITER_IDLE) {
            	
            } else if (e.state() == IdleState.ALL_IDLE) {
            	
            }
        }
    }
}
