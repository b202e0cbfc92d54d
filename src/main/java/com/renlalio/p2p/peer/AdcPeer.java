/*
 * Wraps an AdcPeerAction that does the real work, giving callers one object to start a session,
 * send messages, queue file downloads and tune limits. The constructor creates the action bound to
 * this peer and to the caller's DownFileEvent callback, so the action exists before anything else
 * is called. startup must run before the send that takes no address, because it stores the server
 * address and port that this send falls back to. startup also hands the same values to the action,
 * logs in and reloads saved download tasks. The static set/get pairs at the end write process-wide
 * static fields, so they affect every peer instance at once.
 */
package com.renlalio.p2p.peer;

import com.renlalio.p2p.baseobj.AdcBaseObj;
import com.renlalio.p2p.util.AdcCommonData;
import com.renlalio.p2p.util.AdcP2PTool;
import com.renlalio.p2p.util.AdcP2PUtil;

import java.util.HashMap;
import java.util.Map;

public class AdcPeer extends AdcBaseObj {
	public AdcPeerAction peerAction = null;
	private String hs_addr;
	private int hs_port;
	private String deviceId;
	
	/***
	 * 事件：do_FileDownEvent
	 *
	 */
	public static interface DownFileEvent {
		/**
		 * The callback is passed to AdcPeerAction in the constructor, and that is where it is
		 * invoked; the peer itself never calls it.
		 */
		boolean do_FileDownEvent(int eventType, Map<String,Object> param, Object obj);
	}
	
	public AdcPeer(DownFileEvent event,Object ext){
		peerAction = new AdcPeerAction(this,event,ext);
	}
	
	/**
	 * Returns false without touching any state when the address is null or empty or the port is
	 * not positive; deviceid is not checked. Otherwise it returns true whatever do_loginServer
	 * reports, so the result does not reflect the login outcome.
	 */
	public boolean startup(String serveraddr, int serverport,String deviceid) {
		if(serveraddr==null || "".equals(serveraddr) || serverport<=0)
			return false;
		hs_addr = serveraddr;
		hs_port = serverport;
		deviceId = deviceid;
		peerAction.setServerAddr(serveraddr);
		peerAction.setServerPort(serverport);
		peerAction.setDeviceId(deviceid);
		peerAction.setUserName("peer_user");
		peerAction.setPassword("PASSWORD_PLACEHOLDER");	
		// Login happens after the action has received its server settings and credentials, and
		// before loadDownFileTaskList, so saved tasks are reloaded on a configured action.
		peerAction.do_loginServer(this.getObjkey(), null, 39614, null, null);
		peerAction.loadDownFileTaskList();
		return true;
	}
	
	
	
	public void stop() {
		if (peerAction != null)
			peerAction.do_logout();
	}
	
	public void stopdown(){
		if (peerAction != null)
			peerAction.stopDown();
	}
	
	
	/**
	 * Sends to the server address saved by startup; before startup, hs_addr is null and hs_port is
	 * 0.
	 */
	public boolean send(String msgbody) {
		if(peerAction != null)
			return peerAction.do_sendmsg(msgbody,null,0,hs_addr,hs_port);
		else
			return false;
	}
	
	public boolean send(String msgbody,String remoteAddr,int remotePort) {
		if (peerAction != null)
			return peerAction.do_sendmsg(msgbody,null,0, remoteAddr, remotePort);
		else
			return false;
	}
	public boolean send(String msgbody,byte[] userdata,int userdatalen,String remoteAddr,int remotePort) {
		if (peerAction != null)
			return peerAction.do_sendmsg(msgbody,userdata,userdatalen, remoteAddr, remotePort);
		else
			return false;
	}
	
	public String getLocalAddr() {
		return (peerAction != null) ? peerAction.getLocalIp() : "0.0.0.0";
	}
	
	public int getLocalPort() {
		return (peerAction != null) ? peerAction.getLocalPort() : 0;
	}
	
	@SuppressWarnings("unused")
	private void do_PeerA_connect_hs_to_PeerB(String hs_ip,int hs_port,String peer_b,int peer_a_localport){
		// Builds a JSON request of type uh_s_1 naming this device as peer_a, the target peer_b and
		// this peer's local port. It is sent to the given server only when the action reports a
		// login; otherwise nothing is sent.
		String msgtype = "uh_s_1";
		boolean peer_b_hole = true;
		
		Map<String,Object> data_map = new HashMap<String,Object>();
		data_map.put("msgtype", msgtype);
		data_map.put("peer_a", deviceId);
		data_map.put("peer_a_objkey",this.getObjkey());
		data_map.put("peer_b", peer_b);
		data_map.put("peer_a_localport", this.getLocalPort());
		data_map.put("peer_b_hole", peer_b_hole);
		if(peerAction.isLogined()){
			String msgbody = AdcP2PTool.map2JSON(data_map);
			peerAction.do_sendmsg(msgbody, null,0, hs_ip, hs_port);
		}
	}

	public int putDownFileTask(String furl,String fmd5,String cbdata,String fsavePath){
		return peerAction.putDownFileTask(furl, fmd5, cbdata, fsavePath);
	}
	
	/**
	 * Writes a static field, so the speed applies to every peer in the process.
	 */
	public void setDownSpeed(int speed){
		AdcCommonData.downSpeed = speed;
	}
	
	public int putDownFileTask2(String furl,String fmd5,String cbdata,String fsavePath){
		return peerAction.putDownFileTask(furl, fmd5, cbdata, fsavePath);
	}
	
	/**
	 * Delegates to the three-argument overload with an empty md5.
	 */
	public int putDownFileTask(String furl,String fsavePath){
		return peerAction.putDownFileTask(furl, "",fsavePath);
	}
	
	public void setDownloadDir(
			String TempDir,
			String downloadDir) {
		peerAction.setDownloadDir(TempDir, downloadDir);
	}
	public void setFileFaillimit(int value){
		peerAction.setFileFaillimit(value);
	}
	
	public void setTracker(String addr) {
		peerAction.setTracker(addr);
	}
	
	public void setP2PEnabled(boolean enabled)
	{
		peerAction.setP2PEnabled(enabled);
	}
	
	public boolean getP2PEnabled()
	{
		return peerAction.getP2PEnabled();
	}
	
	//参数设置
	public static void set_PAYLOAD_LENGTH_MAX(int value){AdcP2PUtil.PAYLOAD_LENGTH_MAX = value;}
	public static int set_PAYLOAD_LENGTH_MAX(){return AdcP2PUtil.PAYLOAD_LENGTH_MAX;}
	public static void set_FILE_DOWN_FAILED_LIMIT(int value){AdcPeerAction.FILE_DOWN_FAILED_LIMIT =value;}
	public static int get_FILE_DOWN_FAILED_LIMIT(){return AdcPeerAction.FILE_DOWN_FAILED_LIMIT;}
	public static void set_P2P_DOWN_FAILED_LIMIT_CHANGE_TO_HTTPDOWN(int value){AdcPeerAction.P2P_DOWN_FAILED_LIMIT_CHANGE_TO_HTTPDOWN = value;}
	public static int get_P2P_DOWN_FAILED_LIMIT_CHANGE_TO_HTTPDOWN(){return AdcPeerAction.P2P_DOWN_FAILED_LIMIT_CHANGE_TO_HTTPDOWN;}
	public static void set_P2P_QUERY_PEER_ADDR_TRYCOUNT(int value){AdcPeerAction.P2P_QUERY_PEER_ADDR_TRYCOUNT=value;}
	public static int get_P2P_QUERY_PEER_ADDR_TRYCOUNT(){return AdcPeerAction.P2P_QUERY_PEER_ADDR_TRYCOUNT;}
	public static void set_P2P_ONE_FILE_SEED_CLINET_LIMIT(int value){AdcPeerAction.P2P_ONE_FILE_SEED_CLINET_LIMIT=value;}
	public static int get_P2P_ONE_FILE_SEED_CLINET_LIMIT(){return AdcPeerAction.P2P_ONE_FILE_SEED_CLINET_LIMIT;}
	public static void set_P2P_MAX_WORKING_FILE_LIMIT(int value){AdcPeerAction.P2P_MAX_WORKING_FILE_LIMIT=value;}
	public static int get_P2P_MAX_WORKING_FILE_LIMIT(){return AdcPeerAction.P2P_MAX_WORKING_FILE_LIMIT;}
	public static void set_max_thread_num_rw(int value){AdcPeerAction.max_thread_num_rw=value;}
	public static int get_max_thread_num_rw(int value){return AdcPeerAction.max_thread_num_rw;}
	public static void set_P2P_SEND_DATA_LIST_COUNT_MAX(int value){AdcPeerAction.P2P_SEND_DATA_LIST_COUNT_MAX=value;}
	public static int get_P2P_SEND_DATA_LIST_COUNT_MAX(){return AdcPeerAction.P2P_SEND_DATA_LIST_COUNT_MAX;}
	public static void set_DOWNING_TIMEOUT_VALUE(int value){AdcPeerDownFileTask.DOWNING_TIMEOUT_VALUE=value;}
	public static int get_DOWNING_TIMEOUT_VALUE(int value){return AdcPeerDownFileTask.DOWNING_TIMEOUT_VALUE;}

}
