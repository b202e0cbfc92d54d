/*
 * Runs a pool of clients that share two background threads. A keep-alive thread sends a heartbeat
 * on every client each time a shared countdown expires. A watchdog checks every 20 seconds and
 * closes and reconnects any client that has lost its connection. Clients are created without their
 * own keep-alive loops, messages go out through the first connected client, and onDestroy stops
 * both threads but leaves the clients open.
 */
package com.renlalio.netty.client;

import com.renlalio.netty.core.NTEventUtil;
import com.renlalio.netty.core.NTLog;
import com.renlalio.netty.model.NTClientType;

import java.util.ArrayList;

public class ZyworldClientMgr {
	private String TAG = ZyworldClientMgr.class.getSimpleName();
	private Thread keepAliveThread  = null;
	private int AliveThreshold = 180;
	private int AliveCount = 180;
	private ArrayList<ZyworldClient> objlist = null;
	private volatile boolean isExit = false;
	private Thread ConnectedThread  = null;
	private NTEventUtil.NTConnectionEvent event;
	private volatile boolean bInited = false;

	public ZyworldClientMgr(NTEventUtil.NTConnectionEvent event,int AliveThreshold) {
		objlist  = new ArrayList<ZyworldClient>();
		this.event = event;
		this.AliveThreshold = Math.max(30,  Math.min(300, AliveThreshold));
		this.AliveCount = this.AliveThreshold;
		initKeepAliveThread();
		initConnectedThread();
	}
	
	protected void onDestroy(){
		bInited = false;
		isExit = true;
		releaseConnectedThread();
		releaseKeepAliveThread();
	}
	
	public boolean initObjlist(int nCount,String host,int port){
		// Accepts 1 to 512 clients, and each is connected immediately with fixed credentials. A
		// client that throws while connecting is skipped, so the result is false if any failed.
		// bInited is set regardless, which lets the watchdog begin its checks.
		if(nCount > 0&&nCount <= 512){
			for(int i=0;i<nCount;i++){
				try {
					ZyworldClient obj = new ZyworldClient(this.event,AliveThreshold,false,NTClientType.WEBSERVER.value(),"aaa","bbb","","");
					obj.setServerParam(host, port);
					obj.run();
					synchronized(objlist){
						objlist.add(obj);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			bInited = true;
			return (objlist.size() == nCount);
		}
		return false;
	}
	
	public void releaseObjlist(){
		synchronized(objlist){
			for(ZyworldClient obj : objlist){
				obj.SendBye();
				obj.Close();
			}
			objlist.clear();
		}
	}
	
	/**
	 * Only removes the client from the list; it is not closed.
	 */
	public void releaseObj(ZyworldClient obj){
		synchronized(objlist){
			if(objlist.contains(obj)){
				objlist.remove(obj);
			}
		}
	}
	
	private boolean sendAlive(){
		synchronized(objlist){
			int nCount = objlist.size();
			for(ZyworldClient obj : objlist){
				obj.sendAlive();
				nCount--;
			}
			return (nCount == 0);
		}
	}
	
	private void initKeepAliveThread(){
		isExit = false;
		keepAliveThread = new Thread() {
			@Override
			public void run() {
				try {
					while(!isExit){
						AliveCount=AliveCount-1;
						AliveCount=AliveCount-1;
						if(AliveCount <= 0){
							// When this returns false, the thread waits an extra two seconds and
							// retries with the countdown still expired.
							if(sendAlive()){
								AliveCount = AliveThreshold;
							}else{
								Thread.sleep(2000);
							}
						}
						Thread.sleep(2000);
					}
				} catch (Exception e) {
					e.printStackTrace();
					NTLog.Tracelog("i", TAG, "initKeepAliveThread error");
	                  
				}
			}
        };  
        keepAliveThread.start();
	}
	
	private void releaseKeepAliveThread(){
		try {
			if(keepAliveThread != null){
				keepAliveThread.interrupt();
				keepAliveThread = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		keepAliveThread = null;
	}
	
	private void initConnectedThread(){
		ConnectedThread = new Thread() {
			@Override
			public void run() {
				int count = 0;
				while(!isExit){
					// count runs 1..19 and then wraps to 0, so checks fire every 20 seconds, the
					// first one after 19.
					if(bInited){
						count = count + 1;
						count %= 20;
						if(count == 19){
							checkObjsConnected();
						}
					}
					try {
						Thread.sleep(1000);
					} catch (Exception e) {
						e.printStackTrace();
					}	
				}
			}
        };  
        ConnectedThread.start();
	}
	
	protected void checkObjsConnected(){
		
		synchronized(objlist){
			for(ZyworldClient obj : objlist){
				if(!obj.isConnected()){
					try {
						// Close comes before run so the group, bootstrap and initializer are
						// rebuilt for the new connection. This runs under the list lock, so other
						// list users wait while the client connects.
						obj.Close();
						obj.run();
					} catch (Exception e) {
						NTLog.Tracelog("i", TAG, "checkObjsConnected error!");
						e.printStackTrace();
					}	
				}
			}
		}
	}
	
	private void releaseConnectedThread(){
		try {
			if(ConnectedThread != null){
				ConnectedThread.interrupt();
				ConnectedThread = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		ConnectedThread = null;
	}
	
	public boolean sendmsg(Byte msgType, String to, String msgBody, String msgId){
		boolean bres = false;
		for(int i=0;i<objlist.size();i++){
			if(objlist.get(i).isConnected()){
				objlist.get(i).sendmsg(msgType, to, msgBody,msgId);
				bres = true;
				break;
			}
		}
		return bres;
	}
}
