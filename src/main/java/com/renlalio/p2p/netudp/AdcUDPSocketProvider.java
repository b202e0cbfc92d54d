package com.renlalio.p2p.netudp;

import com.renlalio.p2p.util.PLog;

import java.net.DatagramSocket;

/**
 * 
 * udpSocket提供类
 */
public class AdcUDPSocketProvider {

	private static final String TAG = AdcUDPSocketProvider.class.getSimpleName();
	
	/* 单例模式 */
	private static AdcUDPSocketProvider instance = null;
	private DatagramSocket localUDPSocket = null;

	/**
	 * Synchronized, so concurrent first calls share one provider.
	 */
	public static synchronized AdcUDPSocketProvider getInstance() {
		if (instance == null)
			instance = new AdcUDPSocketProvider();
		return instance;
	}

	/**
	 * Binds iLocalPort on every local address (strLocalHost is not used); port 0 lets the OS pick
	 * a free port. If creation fails, the previous socket value is kept.
	 */
	public void initSocket( String strLocalHost, int iLocalPort ) {
	    try { 
	        localUDPSocket = new DatagramSocket(iLocalPort);
	        // Asks for 2 MiB send and receive buffers; the OS may grant less.
	        localUDPSocket.setSendBufferSize( 2*1024*1024 );
	        localUDPSocket.setReceiveBufferSize( 2*1024*1024 );
	        PLog.Tracelog("new DatagramSocket()已成功完成.");
	    } catch ( Exception e) {
			PLog.Tracelog( "localUDPSocket创建时出错" );
	    	e.printStackTrace();
	    }
	}
	  
	public DatagramSocket getLocalUDPSocket() {
		return localUDPSocket;
	}	
}
