package com.renlalio.p2p.net;

import com.renlalio.netty.model.NTPresence;

/**
 * 在线状态事件分发: a session coming or going sets its presence mode and queues the presence
 * to the presence worker, which then closes the other sessions whose connection is no longer
 * active.
 */
public class NTUdpPresenceEventDispatcher implements NTUdpEventListener
{
	private final NTUdpPresenceWorker mWorker;

	public NTUdpPresenceEventDispatcher()
	{
		mWorker = new NTUdpPresenceWorker();
	}

	public void availableSession(NTUdpClientSession session)
	{
		NTPresence presence = session.getPresence();
		presence.setMode(NTPresence.Mode.AVAILABLE.value());
		mWorker.add(presence);
	}

	public void unavailableSession(NTUdpClientSession session)
	{
		NTPresence presence = session.getPresence();
		presence.setMode(NTPresence.Mode.UNAVAILABLE.value());
		mWorker.add(presence);
	}
}
