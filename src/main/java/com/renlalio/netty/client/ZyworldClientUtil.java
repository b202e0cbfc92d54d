/*
 * Holds a process-wide connection reference and the callback interface for client events.
 */
package com.renlalio.netty.client;

import com.renlalio.netty.core.NTConnection;

public class ZyworldClientUtil {
	public static NTConnection connection = null;
	
	public static interface NTClientEvent {
		boolean do_ClientEvent(int code,Object connection,Object obj);
	}
}
