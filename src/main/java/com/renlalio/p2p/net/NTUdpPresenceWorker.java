/*
 * On each presence it goes through all client sessions except the one whose key equals the
 * presence's uin. It closes any session whose connection reports inactive, then sleeps 20 ms
 * before returning.
 */
package com.renlalio.p2p.net;

import com.renlalio.netty.core.NTTaskUtil;
import com.renlalio.netty.model.NTPresence;

import java.util.Map;
import java.util.Set;

public class NTUdpPresenceWorker extends NTUdpWorker<NTPresence>
{
	public static final int PROCESS_DELAYER_MILLIS = 20;

	public NTUdpPresenceWorker()
	{
		// Passed to NTTaskUtil.pool as soon as it is built.
		NTTaskUtil.pool(this);
	}

	@Override
	public void process(NTPresence present) {
		Map<String, NTUdpClientSession> sessions = NTUdpClientSessionManager.getInstance().sessions();
		Set<String> ukeys = sessions.keySet();
		for (String uniqueId : ukeys)
		{
			if(!present.getUin().equals(uniqueId))
			{
				NTUdpClientSession session = sessions.get(uniqueId);
				if (!session.getConnection().isActive())
				{
					session.getConnection().close();
				}
			}
		}
		try {
			Thread.sleep(PROCESS_DELAYER_MILLIS);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
