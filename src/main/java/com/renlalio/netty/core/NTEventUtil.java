/*
 * Groups the callback interfaces for network events. NTWorkEventNotify receives an event id with
 * an IP and user data. The three connection-event interfaces share one method shape and differ
 * only in their pairing of connection and data types: NTConnection with NTRequest, NTUdpConnection
 * with NTUdpRequest, and NTConnection with NTRouteData.
 */
package com.renlalio.netty.core;

import com.renlalio.netty.model.NTRouteData;
import com.renlalio.p2p.net.NTUdpConnection;
import com.renlalio.p2p.net.NTUdpRequest;

public class NTEventUtil
{
	public interface NTWorkEventNotify
	{
		/**
		 * These ids, 1 through 4, are meant to be passed as eventId to do_eventNotify.
		 */
		public static final int Startup_OK = 1;
		public static final int Cleanup = 2;
		public static final int client_connect_ok = 3;
		public static final int client_connect_failed = 4;

		public void do_eventNotify(int eventId, String ip, Object UserData);
	}

	public interface NTConnectionEvent
	{
		public boolean do_ConnectionEvent(int eventId, NTConnection connection, NTRequest ntData, Object UserData);
	}

	public interface NTUdpConnectionEvent
	{
		public boolean do_ConnectionEvent(int eventId, NTUdpConnection connection, NTUdpRequest ntData, Object UserData);
	}

	public interface NTRouteConnectionEvent
	{
		public boolean do_ConnectionEvent(int eventId, NTConnection connection, NTRouteData ntData, Object UserData);
	}
}
