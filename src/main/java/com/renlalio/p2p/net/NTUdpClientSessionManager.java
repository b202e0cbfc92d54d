/*
 * Keeps the process-wide map from unique id to client session and reports presence changes. add
 * stores a session, announces it as available and watches its connection. When that connection
 * closes, the session is removed and announced unavailable only if the map still holds that same
 * session object, so a newer session under the same id stays.
 */
package com.renlalio.p2p.net;

import com.renlalio.netty.core.NTLog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class NTUdpClientSessionManager {
	private static NTUdpClientSessionManager mInstance = null;
	
	private final Map<String, NTUdpClientSession> mSessions;
	
	private NTUdpClientSessionManager() {
		mSessions = new ConcurrentHashMap<String, NTUdpClientSession>();
	}
	
	public static NTUdpClientSessionManager getInstance() {
		if(mInstance == null){
			return check_mInstance();
		}
		else{
			return mInstance;
		}
	}
	
	private static synchronized NTUdpClientSessionManager check_mInstance(){
		if(mInstance==null){
			mInstance = new NTUdpClientSessionManager();
		}
		return mInstance;
	}
		
	public void add(final NTUdpClientSession session) {
		mSessions.put(session.getUniqueId(), session);
		NTLog.Tracelog("i","NTUdpClientSessionManager", "***************************************************add session:" + session.getUniqueId()); 
		NTUdpEventDispatcherManager.getPresenceEventDispatcher().availableSession(session);
		// registerCloseListener throws if the connection already has a listener, so one connection
		// can back only one session added here.
		session.getConnection().registerCloseListener(new NTUdpConnection.ConnectionCloseListener() {
			@Override
			public void onClosed(NTUdpConnection connection) {
				NTLog.Tracelog("i","NTUdpClientSessionManager", "===================================remove session:" + session.getUniqueId());
				if (mSessions.remove(session.getUniqueId(), session)) {
					NTUdpEventDispatcherManager.getPresenceEventDispatcher().unavailableSession(session);
				}
			}
		});
	}
	
	public NTUdpClientSession get(String fromUin) {
		return mSessions.get(fromUin);
	}
	
	public Map<String, NTUdpClientSession> sessions() {
		return mSessions;
	}
}
