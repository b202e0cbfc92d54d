/*
 * Receives requests with header handler id 1, the id used for login, heartbeat and bye packets. It
 * forwards the command id, connection and request to the connection event callback without using
 * the result.
 */
package com.renlalio.netty.client;

import com.renlalio.netty.core.NTConnection;
import com.renlalio.netty.core.NTEventUtil;
import com.renlalio.netty.core.NTHandler;
import com.renlalio.netty.core.NTHeader;
import com.renlalio.netty.core.NTRequest;

public class ZyworldClientUserHandler extends NTHandler<NTRequest>{
	@Override
	public short getId() {
		return 1;
	}
	@Override
	public void dispatch(NTEventUtil.NTConnectionEvent event,NTConnection connection, NTRequest request, Object obj) {
		NTHeader header = request.getHeader();
		boolean bHandled = false;
		if(event != null){
			bHandled = event.do_ConnectionEvent(header.getCommandId(), connection, request, obj);
		}
		if(!bHandled){
		}
	}

}
