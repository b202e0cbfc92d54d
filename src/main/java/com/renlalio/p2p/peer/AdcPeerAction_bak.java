/*
 * Runs one peer of a peer-to-peer file downloader over a UDP client. It logs in to a hole-punching
 * server, trades JSON control messages with other peers, serves file chunks to peers that ask for
 * them, and writes received chunks into temporary ".p2p" files. When P2P fails it falls back to
 * HTTP download. Incoming messages arrive through the connection event and go to do_msg. do_msg
 * handles hole-punch messages at once and queues all other messages on RWDataList, where six
 * ThreadWRFileTaskRun workers pop them and dispatch them through do_handlerMsg. A single
 * ThreadTaskRun polls the head of dfTaskList once a second and moves each task through its
 * workstatus values, calling the tracker over HTTP, do_download_file_p2p or do_httpdown_task.
 * Network workers and the task thread share the task objects (workstatus, param) and the file
 * objects. Call setDownloadDir and setTracker before loadDownFileTaskList and putDownFileTask, and
 * assign PeerSendMFDataPool before any file request is served.
 */
package com.renlalio.p2p.peer;

import com.renlalio.netty.core.NTEventUtil;
import com.renlalio.netty.core.NTVersion;
import com.renlalio.netty.model.NTClientType;
import com.renlalio.p2p.baseobj.AdcBaseObj;
import com.renlalio.p2p.http.HttpClientHelper;
import com.renlalio.p2p.http.HttpPostRet;
import com.renlalio.p2p.http.HttpUtils;
import com.renlalio.p2p.model.AdcRequestPeer;
import com.renlalio.p2p.model.AdcTracker;
import com.renlalio.p2p.net.NTUdpClient;
import com.renlalio.p2p.net.NTUdpClientSession;
import com.renlalio.p2p.net.NTUdpClientSessionManager;
import com.renlalio.p2p.net.NTUdpConnection;
import com.renlalio.p2p.net.NTUdpMessage;
import com.renlalio.p2p.net.NTUdpMessageDTO;
import com.renlalio.p2p.net.NTUdpRequest;
import com.renlalio.p2p.util.AdcJSONFile;
import com.renlalio.p2p.util.AdcP2PMD5;
import com.renlalio.p2p.util.AdcP2PTool;
import com.renlalio.p2p.util.PLog;
import com.alibaba.fastjson.JSON;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.NameValuePair;

/**
 * Holds one peer's server connection, download task queue and worker pool. The constructor starts
 * the watcher thread and all pool workers immediately, so an instance starts polling before
 * directories, tracker or the task list are set; the workers simply find nothing to do until then.
 */
public class AdcPeerAction_bak {
	
	private String TAG = "AdcPeerAction";
	
	private AdcPeer adcPeer = null;
	
	/**
	 * When false, do_download_file_works skips the tracker entirely and hands every task straight
	 * to HTTP download.
	 */
	private boolean P2PEnabled = true;
	
	
	/**
	 * Stays null until loadDownFileTaskList runs; while null the task thread idles and
	 * putDownFileTask returns false.
	 */
	public AdcPeerDownFileTaskList dfTaskList = null;
	
	/**
	 * The pool is sized to the sum of these two counts (1 + 6 = 7), so every runnable submitted in
	 * the constructor gets its own thread and none waits in the queue; raising one count without
	 * the other keeps that true because both feed the same sum.
	 */
	private int max_thread_num_task  = 1;
	private int max_thread_num_rw =6;
	private boolean poolRunning = false;
	
	/**
	 * A task is dropped from the list for good only once HttpDown_Failed_Count goes above this
	 * value; up to then each HTTP failure parks it on the failed list for a later retry.
	 */
	private int HTTP_DOWN_FAILED_LIMIT = 200;
	/**
	 * Checked at the top of every task-thread pass: once P2PDown_Failed_Count exceeds 10 (the
	 * eleventh failure), the task is forced to status 29, which switches it to HTTP whatever state
	 * it was in.
	 */
	private int P2P_DOWN_FAILED_LIMIT_CHANGE_TO_HTTPDOWN = 10;
	
	/**
	 * Status 1 re-asks the tracker after each 30 s wait and gives up for HTTP once the accumulated
	 * wait reaches 120 s, so a task gets roughly four tracker rounds before falling back.
	 */
	private int P2P_WAITFOR_SEED_INTERVAL = 30;//秒
	private int P2P_WAITFOR_SEED_TIMEOUT = 120;//秒
	/**
	 * Upper bound on random peer picks in do_download_file_p2p; picks that hit an unfriendly peer
	 * or fail the address lookup all count toward it.
	 */
	private int P2P_QUERY_PEER_ADDR_TRYCOUNT = 10;//次
	/**
	 * Same wait-and-retry scheme as the seed wait, applied by status 27 after a tracker request
	 * fails or returns unreadable data.
	 */
	private int P2P_WAITFOR_TRKSRV_INTERVAL = 30;//秒
	private int P2P_TRKSRV_RESPONSE_TIMEOUT = 120;//秒
	/**
	 * Per seed file, at most this many read handles are opened; a request that finds no idle
	 * handle when this many exist gets a pf_seed_busy reply.
	 */
	private int P2P_ONE_FILE_SEED_CLINET_LIMIT = 5;//个
	/**
	 * When this many seed files are already open, a request for a new file gets pf_seed_refuse
	 * instead of opening another one.
	 */
	private int P2P_MAX_WORKING_FILE_LIMIT = 5;//个
	
	/**
	 * Both the throttle for do_checkMRFileAlive and the idle age after which a seed file is
	 * released, in seconds; the check runs at most once every 30 s from the task thread.
	 */
	private int PEER_MULTIRF_ALIVE_TIMEOUT = 30;//多线程读文件 判断是否清理的适当时间
	private long last_check_multiRF_alive_Time = System.currentTimeMillis();//上次判断多线程文件是否清理的适当时间
	
	
	/**
	 * Running sum of readlen over every received data message, main and repair, counted before the
	 * message is validated; nothing resets it.
	 */
	private long total_len = 0;
	
	/**
	 * After the setters each directory and the tracker base end with "/", because file names and
	 * endpoint paths are appended to them by plain concatenation.
	 */
	private String tracker_addr;
	private String peer_tempDir;
	private String peer_fileDir;
	
	/**
	 * Login parameters that do_loginServer and checkConnected pass to do_login; the setters below
	 * replace them, and do_loginServer rebuilds affixBody.
	 */
	private String serverAddr = "192.168.2.215";
	private int serverPort = 9080;
	private Byte clientType = NTClientType.ANDROID.value();
	private String username = "demo";
	private String password = "PASSWORD_PLACEHOLDER";
	private String deviceId = "aa:bb:cc:dd:ee:ff";
	private String affixBody = "{version:demover0.01}";
	
	/**
	 * isExit ends the connection watcher loop; bInited turns true once the login thread's
	 * client.run returns or throws, and the watcher only checks the connection while it is true.
	 */
	private boolean isExit = false;
	private Thread ConnectedThread = null;
	
	private boolean bInited = false;
	
	/**
	 * Replaced by a new instance on every do_login; all send helpers and isLogined read whichever
	 * instance is current.
	 */
	private NTUdpClient client = null;
	private NTEventUtil.NTUdpConnectionEvent ntudpClient_Event = null;//object.net 事件
	private AdcHttpDown.HttpDownEvent httpdownEvent = null;
	private AdcPeer.DownFileEvent peerEvent;
	private Object peerEventObj;
	/**
	 * One map reused for every event: do_peerEvent overwrites its five keys before each callback,
	 * so a listener that keeps the map sees it change on the next event, including events fired
	 * from other threads.
	 */
	private Map<String,Object> peerEventParam = new HashMap<String,Object>();
	
	/**
	 * Filled by do_msg on the receive path and drained by the six read/write workers; each element
	 * is a pooled package recycled after it is handled.
	 */
	public AdcPeerRWTaskPackageList RWDataList = new AdcPeerRWTaskPackageList();
	/**
	 * Left null by the constructor; do_peer_fileRequest puts every outgoing chunk into it, so the
	 * owner must assign this public field before any peer request arrives.
	 */
	public AdcPeerSendMFDataPool PeerSendMFDataPool = null;
	
	private final ExecutorService pool;
	
	/**
	 * Builds the event objects first because do_login passes ntudpClient_Event to the client, then
	 * starts the watcher, then fills the fixed pool with one task thread and six read/write
	 * threads that run until onDestroy clears poolRunning.
	 */
	public AdcPeerAction_bak(AdcPeer adcPeer,AdcPeer.DownFileEvent _peerEvent,Object _peerEventObj) {
		
		this.isExit = false;
		this.bInited = false;
		releaseConnectedThread();
		this.client = null;
		PLog.Tracelog("AdcPeerAction finalize...");
		
		this.adcPeer = adcPeer;
		this.peerEvent = _peerEvent;
		this.peerEventObj = _peerEventObj;
		this.initNTEvent();
		this.initHttpDownEvent();
		this.do_init();
		this.PeerSendMFDataPool = null;
		
		// Fixed size equal to the number of runnables submitted below, so each long-running loop
		// owns a thread.
		pool = Executors.newFixedThreadPool(/*pool size*/max_thread_num_task+max_thread_num_rw);
		poolRunning = true;
		
		int i;
		for( i=0;i<max_thread_num_task;i++){
			ThreadTaskRun t = this.new ThreadTaskRun("thread_"+i,this);
			pool.execute(t);
		}
		
		for(i=0;i<max_thread_num_rw;i++){
			ThreadWRFileTaskRun t = this.new ThreadWRFileTaskRun("thread_"+i,this);
			pool.execute(t);
		}
		
	}
	
	@Override
	protected void finalize() throws Throwable {
	}
	
	/**
	 * 停止连接检测线程
	 */
	public void onDestroy(){
		// Clears bInited before setting isExit so the watcher stops reconnecting at once;
		// poolRunning false makes each worker leave its loop at the next check, and shutdown does
		// not interrupt them, so the task thread may still finish its current one-second sleep.
		// The UDP client is closed only by do_logout.
		this.bInited = false;
		this.isExit = true;
		releaseConnectedThread();
		poolRunning = false;
		pool.shutdown();
		PLog.Tracelog("AdcPeerAction onDestroy...");
	}
	
	/****************************************************************************************************************
	 *init P2P Event object.
	 *
	 */
	private void initNTEvent() {//初始化事件
		PLog.Tracelog("i",TAG,"Version:"+ NTVersion.getVersion());

		// Created once; later calls keep the existing handler, which the current client already
		// holds.
		if(null==this.ntudpClient_Event){
			this.ntudpClient_Event = new NTEventUtil.NTUdpConnectionEvent(){
				@Override
				public boolean do_ConnectionEvent(int nEventCmd, NTUdpConnection connection, NTUdpRequest request, Object obj) {
					
					// Dispatches on the event code: 17 and 34 both go to onLoginSuccess, and the
					// handlers for 39, 50, 51 and 53 receive the field client rather than the
					// event's connection. Every code, known or not, returns true.
					switch(nEventCmd){
						case 17:
						case 34:{
							onLoginSuccess(connection,request,obj);
							break;
						}
						case 18: {
							onLoginFail(connection,request);
							break;
						}
						case 36: {
							onKicked(connection,request);
							break;
						}
						case 38: {//handler added
							do_HandlerAdded(connection, request);
							break;
						}
						case 39: {
							onClientDisconnected(nEventCmd, client, request);
							break;
						}
						case 50: {
							onClientReceiveMessage(nEventCmd, client, request);
							break;
						}
						case 51: {
							onClientMessageSuccess(nEventCmd, client, request);
							break;
						}
						case 53: {
							onClientMessageFailed(nEventCmd, client, request);
							break;
						}
						default:
							break;
					}
					return true;
				}
			};
		}
	}
	
	//----------------------------------------------
	private void do_HandlerAdded(NTUdpConnection connection,NTUdpRequest request) {
		// Each handler-added event registers a new session with an empty mark in the shared
		// session manager.
		String cMark = "";
		NTUdpClientSession kvSession = new NTUdpClientSession(cMark, connection);
		NTUdpClientSessionManager.getInstance().add(kvSession);
	}
	
	private void do_init(){
		this.initConnectedThread();
	}
	
	/**
	 * 断开P2P服务器(服务断开)
	 */
	public void do_logout() {
		// Closes the current client if there is one; the field keeps pointing at it until do_login
		// replaces it.
		if (client != null) {
			client.Close();
		}
	}
	
	/**
	 * 连接P2P服务器 
	 */
	public void do_login(final String serverAddr, final int serverPort, final Byte clientType, final String username, final String password, final String deviceId, final String affixBody,final int local_bindPort) {
		// Closes any previous client before building a new one, then starts the client on its own
		// thread so this call returns at once. The client gets the field affixBody, which
		// do_loginServer sets just before calling here.
		do_logout();
		client = null;
		client = new NTUdpClient(ntudpClient_Event, 10, clientType, username, password, deviceId, this.affixBody, local_bindPort);
		new Thread() {
			public void run() {
				try{
					client.setServerParam(serverAddr, serverPort, local_bindPort);//连接到p2p服务器
					client.run();
				}catch(Exception e){
					PLog.Tracelog("i",TAG,"do_login  error");
				}
				// Set after run ends, whether it returned or threw, so the watcher starts its
				// periodic checks from that point.
				bInited = true;
			}
		}.start();
	}

	/**
	 * While not inited the thread just sleeps one second per pass. Once inited the counter cycles
	 * 1, 2, …, 19, 0, so checkConnected runs on every twentieth pass, about every 20 s; the first
	 * check comes 19 passes after bInited turns true.
	 */
	private void initConnectedThread(){
		ConnectedThread = new Thread() {
			public void run() {
				
				int count = 0;
				while (!isExit) {
					if(!bInited){//is inited
						try {
							Thread.sleep(1000);
						} catch (Exception e) {
						}
						continue;
					}
					
					//每20秒检查一次连接
					count ++;
					count %= 20;
					if(count == 19)
						checkConnected();
					
					try {
						Thread.sleep(1000);
					} catch (Exception e) {
					}
				}//while
				
			}//run
		};//new Thread()
		ConnectedThread.start();
	}
	
	/**
	 * Interrupting alone does not end the watcher, because its sleeps swallow the exception and
	 * the loop only exits on isExit; onDestroy therefore also sets isExit.
	 */
	private void releaseConnectedThread(){
		try{
			if(null!=ConnectedThread){
				ConnectedThread.interrupt();
				ConnectedThread = null;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		ConnectedThread = null;
	}
	
	/**
	 * Reconnects only when a client exists and reports not logged in. It closes the client and
	 * logs in again with the stored parameters, passing the closed client's local port so the new
	 * client binds the same UDP port.
	 */
	private void checkConnected(){
		
		if( (client!=null) && !client.isLogined()){
			try {
				client.Close();
				this.do_login(serverAddr, serverPort, clientType, username, password, deviceId, this.affixBody, this.getLocalPort());
				
			} catch (Exception e) {
				PLog.Tracelog("i",TAG,"checkObjsConnected error!");
			}
		}//client
		
	}
	
	// --------------------------------------------------------------------
	
	private void onLoginSuccess(NTUdpConnection connection, NTUdpRequest request, Object obj) {
		
		// obj must be the NTUdpClient that raised the event; storing the connection and setting
		// the logged-in flag is what lets isLogined and every do_sendmsg overload send.
		PLog.Tracelog("i",TAG,"onLoginSuccess");
		((NTUdpClient) obj).setConnection(connection);
		((NTUdpClient) obj).setLogined(true);
		PLog.Tracelog("LoginSuccess---");
	}
	
	private void onLoginFail(NTUdpConnection connection, NTUdpRequest request) {
		PLog.Tracelog("i",TAG,"onLoginFail");
	}
	
	private void onKicked(NTUdpConnection connection, NTUdpRequest request) {
		PLog.Tracelog("i",TAG,"onKicked");
	}

	/**
	 * Log-only hook; the event switch above never calls it.
	 */
	protected void onKicked_overlimit(NTUdpConnection connection, NTUdpRequest request) {
		PLog.Tracelog("onKicked_overlimit for overlimit");
	}
	
	/**
	 * 发送文本信息
	 */
	public void sendmsg(Byte msgType, String to, String msgBody, String msgId) {
		// Only msgBody reaches the client; msgType, to and msgId are not used.
		if (client != null) {
			client.sendmsg(msgBody);
		}
	}
	
	public void sendmsg(String msgBody, byte[] payload, int payloadlen, String remoteIp, int remotePort) {
		if(client!=null){
			client.sendmsg(msgBody, payload, payloadlen, remoteIp, remotePort);
		}
	}
	
	public boolean isLogined(){
		// False when no client has been created yet.
		return (client != null) ? client.isLogined() : false;
	}
	
	public void setServerAddr(String serverAddr){
		this.serverAddr = serverAddr;
	}
	
	public void setServerPort(int serverPort_web) {
		this.serverPort  = serverPort_web;
	}
	
	public void setUserName(String username) {
		this.username  = username;		
	}
	
	public void setPassword(String password) {
		this.password  = password;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId  = deviceId;
		
	}
	
	public String getDeviceId(){
		return this.deviceId;
	}
	
	/**
	 * Joins the user name and server port, e.g. "demo" and 9080 give "demo:9080".
	 */
	public String getAccessTag(){
		return this.username+":"+this.serverPort;
	}
	
	public String getLocalIp(){
		// Empty string and 0 when no client exists; checkConnected relies on getLocalPort to reuse
		// the bind port.
		return (client != null) ? client.getLocalIp() : "";
	}
	
	public int getLocalPort(){
		return (client != null) ? client.getLocalPort() : 0;
	}
	
	/**
	 *  登录ntserver时 附加信息 "objkey"数据，
	 * 数据：affinbody  = {objkey:xxx}
	 * 
	 */
	public void do_loginServer(String objkey,Map<String,Object> data_map,final int localBindPort,final NTEventUtil.NTWorkEventNotify NTSeventNotify,Object eventObj){//使用p2p server 前做的初始化配置操作
		
		// Builds the login affix body. data_map is serialized on its own first, so it travels as a
		// JSON string inside the outer object: objkey "k1" with data {a:1} becomes
		// {"objkey":"k1","data_map":"{\"a\":1}"}. Without data_map only objkey is sent.
		Map<String,Object> affixBodyMap = new HashMap<String, Object>();
		affixBodyMap.put("objkey", objkey);
		if(data_map!=null)
			affixBodyMap.put("data_map",AdcP2PTool.map2JSON(data_map));
		
		this.affixBody = AdcP2PTool.map2JSON(affixBodyMap);
		
		//初始化设置参数
		do_login(serverAddr,serverPort,clientType,username,password,deviceId,this.affixBody,localBindPort);
		
		boolean bRet = true;
		if (!bRet) {//初始化失败！
			PLog.Tracelog("i",TAG,"参数错误，请检测网络通讯是否正常.");
		}
	}
	
	/**
	 * 发送消息(msgbody 和 payload 数据)
	 */
	public boolean do_sendmsg(String msgbody){
		// Sends only while the client reports logged in and returns false otherwise; the client
		// must already exist. Callers in this class ignore the result.
		boolean ret = false;
		if(client.isLogined()){
			client.sendmsg(msgbody);
			ret = true;
		}else{
			PLog.Tracelog("没连接，不能发送");
		}
		return ret;
	}
	
	/**
	 * Peer-to-peer variant that addresses remoteIp:remotePort directly; every control message in
	 * this class goes out through it with a null payload.
	 */
	public boolean do_sendmsg(String msgbody,byte[] payload,int payloadlen,String remoteIp,int remotePort){
		boolean ret = false;
		if(client.isLogined()){
			client.sendmsg(msgbody, payload, payloadlen, remoteIp, remotePort);
			ret = true;
		}else{
			PLog.Tracelog("没连接，不能发送");
		}
		return ret;
	}
	
	/**
	 * Same as above but sends payloadlen bytes starting at pos in payload.
	 */
	public boolean do_sendmsg(String msgbody,byte[] payload,int pos,int payloadlen,String remoteIp,int remotePort){
		boolean ret = false;
		if(client.isLogined()){
			client.sendmsg(msgbody, payload, pos, payloadlen, remoteIp, remotePort);
			ret = true;
		}else{
			PLog.Tracelog("没连接，不能发送");
		}
		return ret;
	}
	
	// --------------------------------------------------------------------------------------
	protected void onClientDisconnected(final int nEventCmd, final NTUdpClient client, final NTUdpRequest request) {
		PLog.Tracelog("disconnected!");
	}
	
	/**
	 * Log-only hooks; the event switch does not call them.
	 */
	protected void onCliePLoginFail(final int nEventCmd, final NTUdpClient client, final Object body) {
		PLog.Tracelog("LoginFail!");
	}
	
	protected void onClientKicked(final int nEventCmd, final NTUdpClient client, final Object body) {
		PLog.Tracelog("Client is Kicked!!");
	}

	protected void onClientKicked_overlimit(final int nEventCmd, final NTUdpClient client, final Object body) {
		PLog.Tracelog("Client is Kicked for overlimit!");
	}
	
	/**
	 * Takes a pooled DTO, reads the request into it, hands body and payload to do_msg, and
	 * recycles the DTO only after do_msg has returned, including any queuing.
	 */
	protected void onClientReceiveMessage(final int nEventCmd, final NTUdpClient client, final NTUdpRequest request) {//收到数据
		NTUdpMessageDTO messageDTO = NTUdpMessageDTO.obtain();
		
		request.readEntity_Ex(messageDTO);
		NTUdpMessage message = messageDTO.getMessage();//get msgbody mng
		this.do_msg(message.getBody(),message.getPayload(),message.getPayloadLen(),request);
		
		messageDTO.recycle();
	}
	
	protected void onClientMessageSuccess(final int nEventCmd, final NTUdpClient client, final NTUdpRequest reqeust) {
	}
	
	protected void onClientMessageFailed(final int nEventCmd, final NTUdpClient client, final NTUdpRequest request) {
	}

	/**
	 * msgbody mng 处理, 打洞消息直接处理，其余消息放入读写队列
	 * @param payload 二进制数据
	 */
	public void do_msg(String msg,byte[] payload,int payloadlen,NTUdpRequest request){
		
		try{
			
			Map<String,Object> map = AdcP2PTool.json2Map(msg);
			if(null!=map){
				
				String msgtype = (String)map.get("msgtype");
				if(msgtype.equals("uh_s_1")){//peerA send hole request
					this.do_udphole_step_1(map,payload);
					
				}else if(msgtype.equals("uh_s_2")){//holeserver转发的peerA连接请求
					
					this.do_udphole_step_2(map,payload);
					
				}else if(msgtype.equals("uh_s_3")){//peerB尝试连接PeerA
					
					this.do_udphole_step_3(map,payload);
					
				}else if(msgtype.equals("uh_s_7")){//收到了peerA的数据
					
					PLog.Tracelog("i", "TAG", "ok:"+AdcP2PTool.map2JSON(map));
					
					this.do_udphole_step_7(map);
				}else if(msgtype.equals("back_login_affixbody")){//收到NTServer login时附加信息返回的消息
					this.do_back_loginAffixBody(map);
					
				}else if(msgtype.equals("uh_s_1_ack")){//back from uh_1
					this.do_udphole_step_1_back(map);
				}
				else if(msgtype.equals("uh_s_7_ack")){//back from uh_7
					PLog.Tracelog("i", "TAG", "ok:"+AdcP2PTool.map2JSON(map));
				}
				else{
					// The remote address is taken from the request here because do_handlerMsg
					// receives only the map, payload and address, not the request.
					AdcRWDataPackage data = AdcRWDataPackage.obtain();
					data.do_init(map, payload,payloadlen,request.getRemoteIp(),request.getRemotePort());
					this.RWDataList.datalist.add(data);
				}
				
			}
		}catch(Exception e){
			PLog.Tracelog("i",TAG,"do_msg error!");
		}
		
	}

	/**
	 * Runs on up to six read/write workers at once, one queued package each. It repeats the
	 * hole-punch dispatch of do_msg and adds the file-transfer types; unknown types do nothing but
	 * are still timed and logged. A missing msgtype throws, and the worker's catch prints it.
	 */
	public void do_handlerMsg(Map<String,Object> map,byte[] payload,int payloadlen,String remoteIp,int remotePort){//处理消息msg
		
		long t1 = System.currentTimeMillis();
		
		String msgtype = (String)map.get("msgtype");
		if(msgtype.equals("uh_s_1")){//peerA send hole request
			
			this.do_udphole_step_1(map,payload);
			
		}else if(msgtype.equals("uh_s_2")){//holeserver转发的peerA连接请求
			
			this.do_udphole_step_2(map,payload);
			
		}else if(msgtype.equals("uh_s_3")){//peerB尝试连接PeerA
			
			this.do_udphole_step_3(map,payload);
			
		}else if(msgtype.equals("uh_s_7")){//收到了peerA的数据
			
			PLog.Tracelog("i", "TAG", "ok:"+AdcP2PTool.map2JSON(map));
			
			this.do_udphole_step_7(map);
		}else if(msgtype.equals("back_login_affixbody")){//收到NTServer login时附加信息返回的消息
			this.do_back_loginAffixBody(map);
			
		}else if(msgtype.equals("uh_s_1_ack")){//back from uh_1
			
			this.do_udphole_step_1_back(map);
		}
		else if(msgtype.equals("uh_s_7_ack")){//back from uh_7
			
			PLog.Tracelog("i", "TAG", "ok:"+AdcP2PTool.map2JSON(map));
		}
		
		else	if(msgtype.equals("pf_req")){//接收数据请求,在数据接收端发起
			
			this.do_peer_fileRequest(map,payload,remoteIp,remotePort,false);
		}else 	if(msgtype.equals("pf_data")){//文件数据
			
			this.do_peer_fileReceive(map,payload,payloadlen,remoteIp,remotePort,false);
			
		}else if(msgtype.equals("pf_pend")){//
			
			this.do_peer_fileReceive(map,payload,payloadlen,remoteIp,remotePort,false);
			
		}
		else if(msgtype.equals("pf_req_rp")){//补传数据请求
			
			this.do_peer_fileRequest_repair(map,payload,remoteIp,remotePort);
		}
		else if(msgtype.equals("pfd_data_rp")){//补传文件数据
			
			this.do_peer_fileReceive_repair(map,payload,payloadlen,remoteIp,remotePort);
			
		}
		else if(msgtype.equals("pf_seed_refuse")){//文件seed拒绝分享
			
			this.do_peer_fileReqeust_Refuse(map,payload,remoteIp,remotePort);
			
		}
		else if(msgtype.equals("pf_seed_busy")){//文件seed繁忙
			
			this.do_peer_fileReqeust_Busy(map,payload,remoteIp,remotePort);
			
		}
		
		long t2 = System.currentTimeMillis();
		
		PLog.Tracelog("do_handlerMsg :"+msgtype+" time: "+(t2-t1));
		
	}
	
	/**
	 * 对方拒绝请求
	 */
	private void do_peer_fileReqeust_Refuse(Map<String, Object> map, byte[] payload, String remoteIp, int remotePort) {
		// Sets status 8 and counts a P2P failure on the downloader's task; the task thread then
		// waits 2 s and starts over with the tracker. The task is found by the MD5 of the file
		// name, so a file with no local AdcPeerFile is ignored.
		String file = (String)map.get("file");
		String file_a_objkey = this.getP2P_file_a_objkey(file);
		this.getP2P_file_b_objkey(file);
		AdcBaseFile afile = AdcBaseFile.getObj(file_a_objkey);
		if(afile!=null){
			AdcPeerFile peerFile = (AdcPeerFile)afile;
			if(peerFile.getDownTask()!=null){
				
				peerFile.getDownTask().workstatus = 8;
				peerFile.getDownTask().P2PDown_Failed_Count ++;
			}
		}
		
		
	}
	
	/**
	 * peerB 繁忙
	 */
	private void do_peer_fileReqeust_Busy(Map<String, Object> map, byte[] payload, String remoteIp, int remotePort) {
		// Sets status 7, counts a failure, and marks as unfriendly the peer stored in
		// task.param["peer_b"], the peer last asked, not a field of this message;
		// do_download_file_p2p then skips that peer when it picks again.
		String file = (String)map.get("file");
		String file_a_objkey = this.getP2P_file_a_objkey(file);
		this.getP2P_file_b_objkey(file);
		AdcBaseFile afile = AdcBaseFile.getObj(file_a_objkey);
		
		if(afile!=null){
			AdcPeerFile peerFile = (AdcPeerFile)afile;
			if(peerFile.getDownTask()!=null){
				
				peerFile.getDownTask().workstatus = 7;
				peerFile.getDownTask().unfriendlyPeerList.add((String)peerFile.getDownTask().param.get("peer_b"));//peer 不友善
				peerFile.getDownTask().P2PDown_Failed_Count ++;
			}
		}
		
		
	}
	
	/**
	 * Same receive path with isRepair set, so a repaired packet triggers the next repair request
	 * instead of the next main request.
	 */
	private void do_peer_fileReceive_repair(Map<String, Object> map, byte[] payload, int payloadlen,String remoteIp,int remotePort) {
		
		this.do_peer_fileReceive(map, payload, payloadlen,remoteIp,remotePort,true);
		
	}
	
	/**
	 * 文件接收
	 */
	private void do_peer_fileReceive(Map<String, Object> map, byte[] payload, int payloadlen,String remoteIp,int remotePort,boolean isRepair) {
		
		// All fields are read before validation; a missing or wrongly typed field throws, and the
		// worker's catch prints it. filelen arrives as a string and is parsed here.
		long t1 = System.currentTimeMillis();//
		
		String msgtype = (String)map.get("msgtype");
		
		String file = (String)map.get("file");
		int readlen = (Integer)map.get("readlen");
		long filelen = Long.parseLong((String)map.get("filelen"));
		int bits = (Integer)map.get("bits");
		int eof = (Integer)map.get("eof");
		int nc = (Integer)map.get("nc");//需要　请求　后续部分 1表示需要 0表示不需要
		String file_a_objkey = this.getP2P_file_a_objkey(file);
		String file_b_objkey = this.getP2P_file_b_objkey(file);
		// Counted before the length and name checks, so rejected messages still add to the total.
		this.total_len += readlen;
		
		// Data is accepted only when a payload is present and its length equals the announced
		// readlen; anything else falls through to the readlen==0 branch or is dropped.
		if(readlen > 0 && payload!=null && payloadlen==readlen){					
		
			// Both locations are checked because the finished temp file is later renamed from the
			// temp directory into the file directory under the same name.
			if(!isInsideDir(this.peer_tempDir, file + ".p2p") || !isInsideDir(this.peer_fileDir, file)){
				PLog.Tracelog("invalid file name: "+file);
				return ;
			}
			String fileFullPath = this.peer_tempDir + file + ".p2p";
			// The receiving file object is keyed by the MD5 of the name. If none is registered, a
			// new one is opened without a down task, and every task update below is then skipped.
			AdcBaseFile afile = AdcBaseFile.getObj(file_a_objkey);//获取文件对象
			if(afile==null){
				afile = new AdcPeerFile(fileFullPath,"rw",filelen,file_a_objkey);
			}
			file_a_objkey  =afile.getObjkey();
			AdcPeerFile peerFile = (AdcPeerFile)afile;
			peerFile.do_RcvTime(bits);//文件被接受时间
			
			if(peerFile.getDownTask()!=null)
				peerFile.getDownTask().workstatus = 2;//文件在rcv
			
			// Before the last packet only full DATA_PACKET_LENGTH packets are written; shorter
			// ones are logged and dropped, and the repair pass re-requests them later.
			if(eof != 1){//文件还没到尾部
				
				if(readlen==AdcPeerFile.DATA_PACKET_LENGTH)//接收够了一个数据包
					peerFile.writeFile_bitsets(payload, payloadlen, bits);
				else
					PLog.Tracelog("data error:"+bits);
				
				// nc is 1 only on the final group of a batch. A main request then asks for the
				// packet after this one unless that is past the end: with bits 9 and getbits() 10,
				// 9+1 >= 10 and no request is sent.
				if(nc == 1){//需要接下来的文件数据
					PLog.Tracelog("receive nc==1 current bits: "+bits);
					if(!isRepair){//主请求,
						if( (bits+1)>=peerFile.getbits() ){
							PLog.Tracelog("已经到文件尾，不需要继续请求了");
							
						}else{
							// Continues with a large batch and records the start so progress and
							// the recall logic know where the main stream stands.
							do_request_file_A(peerFile,file,file_a_objkey,file_b_objkey,(bits+1),remoteIp,remotePort,1);
							peerFile.setLastRequestBits(bits+1);
							if(peerFile.getDownTask()!=null)
								do_downprogress(peerFile.getDownTask(),peerFile.getWriteBytes(),peerFile.getflen());
						}//
					}
					else{//补请求
						// In repair mode each repaired packet immediately asks for the next
						// missing one.
						if(peerFile.getDownTask()!=null)
							this.do_request_file_repair(peerFile.getDownTask());
					}
				}//需要继续请求
			}
			else{	//file.End====================================================================		
				// The final packet is written whatever its length, since the last packet of a file
				// is usually short.
				peerFile.writeFile_bitsets(payload, payloadlen, bits);

				PLog.Tracelog("File.....End.文件p2p下载完成. yes");
				// On a good check the task becomes status 5 (finished for the task thread), its
				// tracker file is deleted, the completion event fires, the file object is
				// released, and the temp file is moved to its final name.
				if(peerFile.do_checkFilecomplete()){//校验文件成功
					if(peerFile.getDownTask()!=null){
						
						peerFile.getDownTask().downtype = "P2P";
						peerFile.getDownTask().workstatus = 5;
						
						peerFile.getDownTask().resetError();

						this.deleteTrackerpath(peerFile.getDownTask().furl);
						
						do_p2p_peerEvent(5,peerFile.getDownTask(),Long.parseLong(peerFile.getDownTask().flen));
						
					}
					
					AdcPeerFile.do_releasePeerFile(peerFile);
					
					AdcP2PTool.renameFileTo(this.peer_tempDir+file+".p2p", this.peer_fileDir+file);
					
					AdcP2PTool.deleteFile(this.peer_tempDir+file+".p2p");
				}
				else{
					// Status 3 makes the task thread start repair requests for the packets still
					// missing.
					if(peerFile.getDownTask()!=null)
						peerFile.getDownTask().workstatus = 3;//文件接收完成，但是文件校验出现错误
				}
			}// file End?
		}
		else if(readlen == 0){
			if("pf_pend".equals(msgtype)){
				
			}
		}
		
		long t2 = System.currentTimeMillis();
		
		PLog.Tracelog("file rcv bits:"+bits+" time:"+(t2-t1));
		
	}
	
	/**
	 * 进度改变超过0.1%时通知
	 */
	private void do_downprogress(AdcPeerDownFileTask task,long downtotal,long alltotal){
		
		// Fraction done as a float, reported only when it moves more than 0.1% from the last
		// report. Example: 512000 of 10240000 is 0.05, shown as "5.00%". With alltotal 0 and
		// downtotal 0 the ratio is NaN and nothing is sent; with downtotal > 0 it is Infinity,
		// which is capped to 1 and shown as "100.00%".
		float prog = ((float)downtotal)/alltotal;
		if(Math.abs(prog-task.lastProgress)>(0.001)){
			task.lastProgress = prog;
			DecimalFormat df = new DecimalFormat(); 
			String style = "0.00%";
			df.applyPattern(style);  
			prog = Math.min(prog, 1.0f);
			do_peerEvent(12,task.furl,downtotal,alltotal,df.format(prog));
		}
	}
	
	private void do_checkFileRcvAll(){
	}
	
	/**
	 * 文件请求 PeerA
	 */
	private void do_request_file_A(AdcPeerFile peerFile,String filename,String file_a_objkey, String file_b_objkey,int bits,String remoteIp,int remotePort,int acknc){
		
		// Asks for 1500 packets sent as 100-packet groups, so the seed answers with 15 group
		// messages and sets nc on the last one.
		int pkc = 1500;
		int gpc = 100;//每个多包中的单包个数,100个单包为一个多包
		String msgtype = "pf_req";
		Map<String,Object> body_map = new HashMap<String, Object>();
		body_map.put("msgtype", msgtype);
		body_map.put("peer_a", this.getDeviceId());
		body_map.put("file", filename);
		body_map.put("bits", bits);
		body_map.put("dpl", AdcPeerFile.DATA_PACKET_LENGTH);//data_package_length数据包长度 每个数据包的长度
		body_map.put("pkc", pkc);
		body_map.put("gpc", gpc);
		
		PLog.Tracelog("reqeust pos:"+bits+" by do_request_file_A");
		// Copies the request into task.param so do_request_file_recall can resend it. Status 31
		// puts the task under the shorter timeouts isAliveTimeout(1) and isRcvTimeout(4) in the
		// task thread. The message is sent even when no task is linked.
		if(peerFile.getDownTask()!=null){
			peerFile.getDownTask().param.put("msgtype", msgtype);
			peerFile.getDownTask().param.put("peer_a",this.getDeviceId());
			peerFile.getDownTask().param.put("file", filename);
			peerFile.getDownTask().param.put("bits", bits);
			peerFile.getDownTask().param.put("dpl", AdcPeerFile.DATA_PACKET_LENGTH);
			peerFile.getDownTask().param.put("pkc", pkc);
			peerFile.getDownTask().param.put("gpc", gpc);
			peerFile.getDownTask().param.put("remoteIp", remoteIp);
			peerFile.getDownTask().param.put("remotePort",remotePort);
			peerFile.do_AliveTime();
			
			peerFile.getDownTask().workstatus = 31;
		}
		
		this.do_sendmsg(AdcP2PTool.map2JSON(body_map),null,0,remoteIp,remotePort);
		
	}
	
	private void do_request_file_recall(AdcPeerDownFileTask task){
		
		// Resends the last request stored in task.param; do_download_file_p2p or do_request_file_A
		// must have filled pkc, dpl, gpc, remoteIp and remotePort, or the unboxing below throws.
		AdcPeerFile peerFile = task.getPeerFile();
		
		String msgtype = (String)task.param.get("msgtype");
		String peer_a = (String)task.param.get("peer_a");//
		String filename = (String)task.param.get("file");
		int bits = (Integer)task.param.get("bits");
		
		// A main request resumes after the highest packet already written instead of the recorded
		// start. When that is at or past the end, e.g. max 99 with 100 packets, the task switches
		// to repair. Other message types resend the recorded bits unchanged.
		if("pf_req".equals(msgtype)){
			
			bits = peerFile.get_maxbits()+1;//断点位置
			
			if(bits>=peerFile.getbits()){
				
				this.do_request_file_repair(task);
				return ;
			}
		}

		int pkc = (Integer)task.param.get("pkc");
		int dpl = (Integer)task.param.get("dpl");
		int gpc = (Integer)task.param.get("gpc");
		String remoteIp = (String)task.param.get("remoteIp");
		int remotePort = (Integer)task.param.get("remotePort");
		
		PLog.Tracelog("request pos:"+bits+"  by recall. pkc:"+pkc+" dpl:"+dpl+" gpc:"+gpc);
		
		Map<String,Object> body_map = new HashMap<String, Object>();
		body_map.put("msgtype", msgtype);
		body_map.put("peer_a", peer_a);
		body_map.put("file", filename);//
		body_map.put("bits", bits);
		body_map.put("dpl", dpl);//data_package_length数据包长度
		body_map.put("pkc", pkc);//package count //
		body_map.put("gpc", gpc);
		
		peerFile.do_AliveTime();
		this.do_sendmsg(AdcP2PTool.map2JSON(body_map),null,0,remoteIp,remotePort);

		
	}
	
	/**
	 * getRepairBits returns a negative value when nothing is missing. The file is then verified,
	 * and a good check finishes the task as in the receive path. Otherwise a one-packet pf_req_rp
	 * is sent for the missing index and the task returns to status 2.
	 */
	private void do_request_file_repair(AdcPeerDownFileTask task){
		
		AdcPeerFile peerFile = task.getPeerFile();
		
		int bits = peerFile.getRepairBits();
		if(bits<0){//not need repaire
			
			if(peerFile.do_checkFilecomplete()){//校验文件成功
				
				if(peerFile.getDownTask()!=null){
					peerFile.getDownTask().downtype = "P2P" ;
					peerFile.getDownTask().workstatus = 5;
					peerFile.getDownTask().resetError();
					
					do_p2p_peerEvent(5,peerFile.getDownTask(),Long.parseLong(peerFile.getDownTask().flen));
					
					this.deleteTrackerpath(peerFile.getDownTask().furl);
				}
				
				AdcPeerFile.do_releasePeerFile(peerFile);
			}
			PLog.Tracelog("文件修补完成. yes");
			// The temp and final names are derived from the task URL here, because this path has
			// no message carrying the file name.
			AdcP2PTool.renameFileTo(this.peer_tempDir+AdcP2PTool.getFileNameFromUrl(task.furl)+".p2p",this.peer_fileDir+AdcP2PTool.getFileNameFromUrl(task.furl));
			AdcP2PTool.deleteFile(this.peer_tempDir+AdcP2PTool.getFileNameFromUrl(task.furl)+".p2p");
		}
		else{
			String peer_a = (String)task.param.get("peer_a");//
			String filename = (String)task.param.get("file");//
			int pkc = 1;
			int gpc =1;
			int dpl = (Integer)task.param.get("dpl");//data_package_length数据包长度
			String remoteIp = (String)task.param.get("remoteIp");
			int remotePort = (Integer)task.param.get("remotePort");
			String msgtype = "pf_req_rp";
			
			Map<String,Object> body_map = new HashMap<String, Object>();
			body_map.put("msgtype", msgtype);
			body_map.put("peer_a", peer_a);
			body_map.put("file", filename);//
			body_map.put("bits", bits);
			body_map.put("dpl", dpl);//data_package_length数据包长度
			body_map.put("pkc", pkc);//package count //at least one package
			body_map.put("gpc", gpc);

			peerFile.do_AliveTime();
			// Stores the repair message type and single-packet count so a recall after a timeout
			// resends a repair request rather than a main one.
			task.param.put("pkc", pkc);
			task.param.put("msgtype", msgtype);
			
			PLog.Tracelog("repair:"+bits);
			this.do_sendmsg(AdcP2PTool.map2JSON(body_map),null,0,remoteIp,remotePort);
			task.workstatus = 2;
		}
	}
	
	private void do_peer_fileRequest_repair(Map<String, Object> map, byte[] payload,String remoteIp,int remotePort) {
		
		this.do_peer_fileRequest(map, payload,remoteIp,remotePort,true);
	}
	
	/**
	 * 文件请求 PeerB 
	 */
	private void do_peer_fileRequest(Map<String,Object> map,byte[] payload,String remoteIp,int remotePort,boolean isRepair){//读文件响应...
		
		long t0 = System.currentTimeMillis();
		
		String file = (String)map.get("file");//
		
		int sendlen = 0;
		int count = 0;
		this.getP2P_file_a_objkey(file);
		// The seed key hashes the name plus ".p2p_seed", so it never equals the receiving key for
		// the same name and one process can seed and download that name through separate objects.
		String file_b_objkey = this.getP2P_file_b_objkey(file);//文件id号，是根据请求filename md5 算出的哈希
		
		int bits = (Integer)map.get("bits");
		int dpl = (Integer)map.get("dpl");//data_package_length数据包长度
		int pkc = (Integer)map.get("pkc");
		int gpc = (Integer)map.get("gpc");
		
		PLog.Tracelog("request:"+bits + " dpl:"+dpl+" pkc:"+pkc+"gpc:"+gpc+" ..."+file_b_objkey);
		
		AdcBaseFile bfile = AdcBaseFile.getObj(file_b_objkey);//这个文件的对象的本地唯一id
		
		String fileFullPath = this.peer_fileDir+file;
		if(!isInsideDir(this.peer_fileDir, file)){
			PLog.Tracelog("invalid file name: "+file);
			return ;
		}
		if(null == bfile){
			
			// The limit applies only to opening a new seed file; requests for a file that is
			// already open skip it.
			if(AdcBaseFile.getWorkingMRFileCount()>=P2P_MAX_WORKING_FILE_LIMIT){
				PLog.Tracelog("工作文件数量超过：."+P2P_MAX_WORKING_FILE_LIMIT+" 拒绝");
				String msgtype = "pf_seed_refuse";
				Map<String,Object> body_map = new HashMap<String, Object>();
				body_map.put("msgtype", msgtype);
				body_map.put("file", file);
				body_map.put("peer_b", this.getDeviceId());
				this.do_sendmsg(AdcP2PTool.map2JSON(body_map),null,0,remoteIp,remotePort);
				return ;
			}
			
			bfile = new AdcPeerMultiReadFile(fileFullPath,file_b_objkey);
		}
		else{//
			PLog.Tracelog("bfile !=null exists:"+fileFullPath);
		}
		
		bfile.getObjkey(); 
		
		//peerB作为批量读文件,　支持多点同时读取文件
		AdcPeerMultiReadFile mrFile = (AdcPeerMultiReadFile)bfile;
		
		// Prefers an idle handle. A new one is opened only while fewer than
		// P2P_ONE_FILE_SEED_CLINET_LIMIT exist, so the sixth concurrent reader of one file gets
		// the busy reply.
		AdcPeerMultiReadFile.PeerMFileObject   mfobj = mrFile.getIdleFileHandler();
		
		try{
			
			if(mfobj == null){
				if(mrFile.multiCount()<P2P_ONE_FILE_SEED_CLINET_LIMIT){
					mfobj = mrFile.getNewFileHandler(P2P_ONE_FILE_SEED_CLINET_LIMIT);
					PLog.Tracelog("新建一个mfobj...");
				}
				else{
					PLog.Tracelog(" mfobj  = null ");
				}
			}
			
			long t9 = System.currentTimeMillis();
			
			if(mfobj != null){//否则回复种子繁忙
				
				PLog.Tracelog("request bits:"+bits+"gpc:"+gpc+" dpl:"+dpl);
				// Sends pkc/gpc groups of gpc packets each. Group i starts at byte bits*dpl +
				// i*dpl*gpc: with bits 10, dpl 1024, gpc 100 and pkc 1500 there are 15 groups, the
				// first at offset 10240 and 102400 bytes long. With pkc below gpc the loop does
				// not run.
				for(int i=0;i<(pkc/gpc);i++){
					
					long t1 = System.currentTimeMillis();
					AdcPeerSendData sendData = AdcPeerSendData.obtain();
					
					int len = mrFile.readFile(mfobj,sendData.readbuf,dpl*gpc,bits*dpl+i*dpl*gpc);
					if(len == 0){
						PLog.Tracelog(" readlen=0  "+(bits+i));
					}
					else
						count ++;
					sendlen += len;
					
					String msgtype = "pf_data";
					if(isRepair)
						msgtype = "pfd_data_rp";
					
					
					long t6 = System.currentTimeMillis();
					
					sendData.do_init(len,remoteIp,remotePort);
					
					long t7 = System.currentTimeMillis();
					
					sendData.msgtype = msgtype;
					sendData.file = file;
					sendData.filelen = mrFile.fileLength();
					sendData.start_bits = bits;
					sendData.pkc = pkc;
					sendData.dpl = dpl;
					sendData.group_pkc = gpc;
					sendData.group_idx = i;
					// A group ends the file if it read short or reaches the file length: with
					// length 250000, bits 0, dpl 1024 and gpc 100, group 2 ends at 307200 >=
					// 250000, so eof is 1 and nc is 0. Otherwise only the last group of the batch
					// carries nc=1 to ask for more.
					if(len < dpl*gpc
							|| ((bits*dpl+(i+1)*dpl*gpc) >= mrFile.fileLength() )){
						sendData.eof = 1;
						sendData.nc = 0;
					}else{
						sendData.eof = 0;
						if(i==(pkc/gpc)-1)
							sendData.nc = 1;
						else
						sendData.nc = 0;
					}
					
					long t2 = System.currentTimeMillis();
					
					// Sending happens elsewhere; this only hands the filled chunk to the pool.
					PeerSendMFDataPool.putData(sendData);
					
					long t3 = System.currentTimeMillis();
					
					PLog.Tracelog("frame-"+(bits+i)+" readTime:"+(t2-t1)+" putTime:"+(t3-t2)+" newSendDataTime:"+(t7-t6)+" setvalue:"+(t2-t7));
				}
				
				long t4 = System.currentTimeMillis();
				
				PLog.Tracelog("read over-"+bits+" sendlen:"+sendlen+" count:"+count+" time:"+(t4-t0)+" time2:"+(t4-t9)+" find:"+(t9-t0));//
			}
			else{
				PLog.Tracelog("种子很忙：."+P2P_ONE_FILE_SEED_CLINET_LIMIT+" 稍后再试");
				String msgtype = "pf_seed_busy";//种子很忙，请稍后再试
				Map<String,Object> body_map = new HashMap<String, Object>();
				body_map.put("msgtype", msgtype);
				body_map.put("file", file);
				this.do_sendmsg(AdcP2PTool.map2JSON(body_map),null,0,remoteIp,remotePort);
			}
			
		}finally{
			// Returns the borrowed handle on every exit, including exceptions, so a failed read
			// does not use up one of the limited handles.
			mrFile.giveBackFileHandler(mfobj);
		}
		
	}
	
	
	/**
	 * p2p 第7步
	 */
	private void do_udphole_step_7(Map<String,Object> map) {//peerB回复A信息
		
		// Peer B's answer to the direct uh_s_7: it echoes both address pairs back to peer A's
		// public address as uh_s_7_ack, and reaching peer A this way shows the hole works.
		PLog.Tracelog("i",TAG, "do_udphole_step_7 收到PeerA的信息了 :"+AdcP2PTool.map2JSON(map));
		
		String peer_a = (String)map.get("peer_a");
		String peer_a_ip = (String)map.get("peer_a_ip");
		int peer_a_port = (Integer)map.get("peer_a_port");
		int peer_a_localport = (Integer)map.get("peer_a_localport");
		String peer_a_objkey = (String)map.get("peer_a_objkey");
		String peer_b = (String)map.get("peer_b");

		Map<String,Object> data_map = new HashMap<String, Object>();
		String mtype = "uh_s_7_ack";
		data_map.put("msgtype", mtype);
		data_map.put("peer_a", peer_a);//req
		data_map.put("peer_a_ip", peer_a_ip);
		data_map.put("peer_a_port", peer_a_port);
		data_map.put("peer_a_localport", peer_a_localport);
		
		data_map.put("peer_b", peer_b);//req
		String  peer_b_ip = (String)map.get("peer_b_ip");
		int peer_b_port = (Integer)map.get("peer_b_port");
		data_map.put("peer_b_ip", peer_b_ip);
		data_map.put("peer_b_port", peer_b_port);
		
		String msgbody = "收到这个说明已经穿透成功了，NAT穿透，这个是peerB直接会给你的信息";//
		data_map.put("info", msgbody);//msg
		
		msgbody = AdcP2PTool.map2JSON(data_map);
		this.do_sendmsg(msgbody,null,0,peer_a_ip,peer_a_port);//回复确认信息
		
	}

	/**
	 * uh_s_1 的返回
	 */
	private void do_udphole_step_1_back(Map<String,Object> map) {
		
		// Hole server's reply to uh_s_1. When peer B was found and an AdcPeer with the given
		// objkey is registered here, peer A sends uh_s_7 straight to peer B's public address;
		// otherwise it only logs.
		PLog.Tracelog("i",TAG,"do_udphole_step_1_back:"+AdcP2PTool.map2JSON(map));
		
		String peer_a = (String)map.get("peer_a");
		String peer_a_ip = (String)map.get("peer_a_ip");
		int peer_a_port = (Integer)map.get("peer_a_port");
		int peer_a_localport = (Integer)map.get("peer_a_localport");
		String peer_a_objkey = (String)map.get("peer_a_objkey");
		String peer_b = (String)map.get("peer_b");
		boolean peer_b_found = AdcP2PTool.booleanCheck(map.get("peer_b_found"));//是否找到PeerB
		
		if(!peer_b_found){
			PLog.Tracelog("i",TAG,"not found:"+(String)map.get("peer_b"));
		}
		else{
			PLog.Tracelog("i",TAG," found:"+(String)map.get("peer_b"));
			
			// The lookup uses peer_a_objkey from the reply, which do_PeerA_connect_hs_to_PeerB
			// filled with this peer's objkey.
			AdcBaseObj obj = AdcBaseObj.getObj(peer_a_objkey);
			if(obj!=null){
				
				PLog.Tracelog("i",TAG,"###############################   found:"+peer_a_objkey);
				
				AdcPeer peer = (AdcPeer)obj;//获取AdcPeer对象
				
				Map<String,Object> data_map = new HashMap<String, Object>();
				
				//PeerA -->  PeerB   7
				String mtype = "uh_s_7";
				data_map.put("msgtype", mtype);
				data_map.put("peer_a", peer_a);//req
				data_map.put("peer_a_ip", peer_a_ip);
				data_map.put("peer_a_port", peer_a_port);//req
				data_map.put("peer_a_localport", peer_a_localport);
				
				data_map.put("peer_b", peer_b);//req
				String  peer_b_ip = (String)map.get("peer_b_ip");
				int peer_b_port = (Integer)map.get("peer_b_port");
				data_map.put("peer_b_ip", peer_b_ip);
				data_map.put("peer_b_port", peer_b_port);
				
				String msgbody = "这个是peerA NAT过来的消息，收到它，表明peerA消息p2p到你这里了";//
				data_map.put("info", msgbody);//msg
				
				msgbody = AdcP2PTool.map2JSON(data_map);
				this.do_sendmsg(msgbody,null,0,peer_b_ip,peer_b_port);//再一次给peerB发信息
				
				
			}
			else{
				PLog.Tracelog("i",TAG,"#########################not found:"+peer_a_objkey);
			}
		}//peer b found ?
	}
	
	private void do_init_ntserver(final NTEventUtil.NTWorkEventNotify eventNotify,Object eventObj){
	}
	
	/**
	 * peerB收到holeserver转发peerA的请求, 向peerA发送uh_s_3
	 */
	private void do_udphole_step_2(Map<String,Object> map,byte[] payload) {
		
		// Peer B side of the relayed request: when peer A's public port is positive, it sends
		// uh_s_3 to peer A's public address so its own NAT opens a mapping toward peer A.
		PLog.Tracelog("i",TAG,"do_udphole_step_2 peerB收到holeserver转发peerA的请求,说请求连接peerB...................................");
		
		String peer_a = (String)map.get("peer_a");
		String peer_a_ip = (String)map.get("peer_a_ip");
		int peer_a_port = (Integer)map.get("peer_a_port");
		int peer_a_localport = (Integer)map.get("peer_a_localport");
		String peer_a_objkey = (String)map.get("peer_a_objkey");
		
		String peer_b =  (String)map.get("peer_b");
		String peer_b_ip =  (String)map.get("peer_b_ip");
		int peer_b_port = (Integer)map.get("peer_b_port");
		
		if(peer_a_port>0){//send b  -->  a  3
			
			Map<String,Object> data_map = new HashMap<String, Object>();
			String mtype = "uh_s_3";
			data_map.put("msgtype", mtype);
			data_map.put("peer_a", peer_a);
			data_map.put("peer_a_ip", peer_a_ip);
			data_map.put("peer_a_port", peer_a_port);
			data_map.put("peer_a_localport", peer_a_localport);
			data_map.put("peer_a_objkey", peer_a_objkey);
			
			data_map.put("peer_b", peer_b);//req
			data_map.put("peer_b_ip", peer_b_ip);
			data_map.put("peer_b_port", peer_b_port);	
			
			String msgbody = "peer_b主动在NAT2上打一个peerA的洞";//
			data_map.put("info", msgbody);//msg
			msgbody = AdcP2PTool.map2JSON(data_map);
			
			//连接peerA
			this.do_sendmsg(msgbody,null,0,peer_a_ip,peer_a_port);//a
		}//a
	}
	
	/**
	 * p2p 第3步 收到打洞数据
	 */
	private void do_udphole_step_3(Map<String,Object> map,byte[] payload) {
		
		// Peer A only logs the punch message from peer B; nothing answers it.
		PLog.Tracelog("i",TAG,"do_udphole_step_3 peerA收到 peerA的打洞数据...................................");
		PLog.Tracelog("i",TAG,""+AdcP2PTool.map2JSON(map));
		
	}

	/**
	 * doing on back login affixbody method
	 */
	private void do_back_loginAffixBody(Map<String, Object> map) {//
		// Reads the addressing fields and looks up the registered instance by the objkey carried
		// inside the body JSON.
		String fromAddr = (String)map.get("from");
		String toAddr = (String)map.get("to");
		String body = (String)map.get("body");
		String msgType = (String)map.get("msgtype");
		String objkey = AdcP2PTool.strCheck(AdcP2PTool.json2Map(body).get("objkey"));
		
		AdcPeerAction_bak obj = (AdcPeerAction_bak)AdcBaseObj.getObj(objkey, AdcPeerAction_bak.class);//根据key获取AdcPeerAction_bak对象
		
	}

	/**
	 * p2p 打洞 s_1
	 */
	private void do_udphole_step_1(Map<String,Object> map,byte[] payload) {
	}
	
	/**
	 * 第1步： peerA 连接 holeserver 
	 */
	private void do_PeerA_connect_hs_to_PeerB(String hs_ip,int hs_port,String peer_b){
		
		// Starts the punch by sending uh_s_1 to the hole server with this peer's id, objkey and
		// local port, always asking for a hole toward peer_b; the reply comes back as uh_s_1_ack.
		boolean peer_b_hole = true;//是否请求对peerB打一个洞
		
		String msgtype = "uh_s_1";
		
		Map<String,Object> data_map = new HashMap<String, Object>();
		data_map.put("msgtype", msgtype);
		data_map.put("peer_a", this.deviceId);
		data_map.put("peer_a_objkey", this.adcPeer.getObjkey());
		
		data_map.put("peer_b", peer_b);
		data_map.put("peer_a_localport", this.getLocalPort());
		data_map.put("peer_b_hole", peer_b_hole);//
		
		
		String msgbody = AdcP2PTool.map2JSON(data_map);
		this.do_sendmsg(msgbody,null,0,hs_ip,hs_port);
		
	}
	
	public void setDownloadDir(String tempDir,String fileDir){
		
		// Appends "/" when missing, e.g. "files/tmp" becomes "files/tmp/"; both arguments must be
		// non-null because endsWith is called on them.
		this.peer_tempDir = tempDir;
		if(!this.peer_tempDir.endsWith("/"))
			this.peer_tempDir = this.peer_tempDir+"/";
		
		AdcP2PTool.checkDir(peer_tempDir);
		
		this.peer_fileDir = fileDir;
		if(!this.peer_fileDir.endsWith("/"))
			this.peer_fileDir = this.peer_fileDir+"/";
		
		AdcP2PTool.checkDir(peer_fileDir);
	}
	
	public void loadDownFileTaskList(){//加载任务
		// Lives in the temp directory, so setDownloadDir must run first; without a saved file an
		// empty list is used.
		String taskfile = this.peer_tempDir+"tasklist.list";
		if(AdcP2PTool.checkFileExists(taskfile))
			this.dfTaskList = AdcPeerDownFileTaskList.getJsonObj(taskfile);
		else
			this.dfTaskList = new AdcPeerDownFileTaskList();
	}
	
	public boolean putDownFileTask(String furl,String fmd5){
		boolean result = true;
		
		if(this.dfTaskList==null)
			result = false;
		else{
			// Adding a URL that is already queued is ignored and still returns true. A new task
			// starts with flen "8", which do_download_file_works replaces with the tracker's
			// value, and a null MD5 becomes "". The list is saved at once.
			if(this.dfTaskList.checkTaskExists(furl)==false){//不存在
				AdcPeerDownFileTask task = new AdcPeerDownFileTask();
				task.furl = furl;
				task.flen = "8";
				task.fmd5 = fmd5;
				if(task.fmd5==null)
					task.fmd5 = "";
				
				this.dfTaskList.tasklist.add(task);
				String taskfile = this.peer_tempDir+"tasklist.list";
				AdcPeerDownFileTaskList.writeJsonFile(this.dfTaskList, taskfile);
				
			}
		}
		
		return result;
	}
	
	// ------------------------------------------------
	public class ThreadTaskRun implements Runnable
	{
		String flag;
		private AdcPeerAction_bak pAction;
		public ThreadTaskRun(String flag,AdcPeerAction_bak pAction){
			this.flag = flag;
			this.pAction = pAction;
		}
		public void run() {
			
			while(poolRunning){
				
				try{
					
					do_checkMRFileAlive();//清除失效的seed文件
					
					if(dfTaskList == null){
						//任务列表尚未加载
					}
					else if(dfTaskList.tasklist.size()<=0){
						
						//任务队列为空时，把失败队列中的任务放回任务队列
						if(dfTaskList.failedlist.size()>0){
							AdcPeerDownFileTask task = dfTaskList.failedlist.remove(0);
							dfTaskList.tasklist.add(task);
						}
					}
					else {
						AdcPeerDownFileTask task = dfTaskList.tasklist.get(0);
						
						// Overrides whatever status the task had, so P2P failure counting in any
						// handler eventually forces HTTP.
						if(task.P2PDown_Failed_Count> P2P_DOWN_FAILED_LIMIT_CHANGE_TO_HTTPDOWN)
							task.workstatus = 29;
						
						switch(task.workstatus){
							
							case 0:{//第一次处理
								
								// Asks the tracker how to download; the result sets the next
								// status.
								do_downloadFile(task,task.furl,task.flen);
								break;
								
							}
							case 1:{//等待seed上线
								
								// Example: 90 s already waited plus 30 s this round gives 120 >=
								// 120, so the task goes to HTTP. Otherwise a finished 30 s round
								// is added to the total and the task restarts with the tracker.
								// While waiting, if other tasks are queued, this one is parked and
								// event 1 fires.
								if( ((task.totalWaitforSecons + task.getThisWaittingSeconds()) >= P2P_WAITFOR_SEED_TIMEOUT)  ){//等待超时,走httpdown
									task.workstatus = 29;
								}
								else if((task.getThisWaittingSeconds())>=P2P_WAITFOR_SEED_INTERVAL){//本次等待结束，重新请求
									
									task.totalWaitforSecons += task.getThisWaittingSeconds();
									task.lastWaitForTime = System.currentTimeMillis();
									task.workstatus = 0;
									
								}else if(dfTaskList.tasklist.size()>1){//有多个任务的话，不等待，先走吧
									
									task.resetError();
									dfTaskList.failedlist.add(task);
									dfTaskList.tasklist.remove(0);
									do_peerEvent(1,task.furl,0,100,"");
								}
								
								break;
							}
							case 2:{//文件接收中
								// While data flows the task stays here; if no alive signal arrives
								// in time the last request is resent, and if nothing has been
								// received at all the download restarts from the tracker.
								if(task.isAliveTimeout()){
									do_request_file_recall(task);
								}
								else if(task.isRcvTimeout()){//没收到数据
									
									PLog.Tracelog("isRcvTimeout next to ddo_downloadFile### ##### #####");
									do_downloadFile(task,task.furl,task.flen);
								}
								
								break;
							}
							case 3:{//补传
								do_request_file_repair(task);
								break;
							}
							// Reached after an HTTP failure (status 22 from the HTTP event). After
							// a 300 ms pause the failure count rises; above 200 the task is
							// dropped and the list saved, otherwise it is parked on the failed
							// list without saving.
							case 4:
							case 22:{
								
								try {
									Thread.sleep(300);
									
								} catch (Exception e) {
								}
								task.resetError();
								task.HttpDown_Failed_Count ++;
								if(task.HttpDown_Failed_Count>HTTP_DOWN_FAILED_LIMIT){
									dfTaskList.tasklist.remove(0);
									
									task.closeFile();
									String taskfile = pAction.peer_tempDir+"tasklist.list";
									AdcPeerDownFileTaskList.writeJsonFile(dfTaskList, taskfile);
								}else{
									dfTaskList.failedlist.add(task);
									dfTaskList.tasklist.remove(0);
									
									task.closeFile();
								}
								
								break;
							}
							// Finished by P2P, HTTP or an existing file: marked 30, removed and
							// saved, temp file deleted, and the tracker told the file exists. That
							// HTTP call blocks this thread.
							case 5:
							case 14:{//download file finished
								
								task.resetError();
								task.workstatus = 30;
								
								dfTaskList.tasklist.remove(0);
								
								String taskfile = pAction.peer_tempDir+"tasklist.list";
								AdcPeerDownFileTaskList.writeJsonFile(dfTaskList, taskfile);
								
								AdcP2PTool.deleteFile(pAction.peer_tempDir+AdcP2PTool.getFileNameFromUrl(task.furl)+".p2p");//删除临时文件
								PLog.Tracelog(task.downtype+" "+AdcP2PTool.getFileNameFromUrl(task.furl)+" DOWNEND!");
								
								do_Notify_tracker_downfile_status(task,task.furl,task.flen,task.fmd5,1);//notify tracker
								
								task.closeFile();
								
								break;
							}
							// Same cleanup for status 24 (file already present, from the HTTP
							// event) and 25.
							case 24:
							case 25:{
								task.resetError();
								task.workstatus = 30;
								
								dfTaskList.tasklist.remove(0);
								
								String taskfile = pAction.peer_tempDir+"tasklist.list";
								AdcPeerDownFileTaskList.writeJsonFile(dfTaskList, taskfile);
								
								AdcP2PTool.deleteFile(pAction.peer_tempDir+AdcP2PTool.getFileNameFromUrl(task.furl)+".p2p");//删除临时文件
								PLog.Tracelog(task.downtype+" "+AdcP2PTool.getFileNameFromUrl(task.furl)+" DOWNEND!");
								do_Notify_tracker_downfile_status(task,task.furl,task.flen,task.fmd5,1);//notify tracker
								
								task.closeFile();
								
								break;
							}
							// Seed busy: reports it and restarts at once; the busy peer is already
							// on the unfriendly list, so another peer is picked.
							case 7:{//种子繁忙
								
								PLog.Tracelog("TASK_STATUS_SEED_BUSY ...");
								do_peerEvent(28,task.furl,0,100,"PEER SEED BUSY");
								
								do_downloadFile(task,task.furl,task.flen);
								
								break;
							}
							case 8:{//种子拒绝
								
								PLog.Tracelog("TASK_STATUS_SEED_REFUSE ...");
								do_peerEvent(28,task.furl,0,100,"PEER REFUSE");
								
								// Seed refused: a 2 s pause before starting again from the
								// tracker.
								try {
									Thread.sleep(2000);
								} catch (Exception e) {
								}
								do_downloadFile(task,task.furl,task.flen);
								
								break;
							}
							
							// Waiting for the first reply to the initial one-packet request; on
							// timeout it counts a failure and starts over.
							case 9:{//连接握手
								
								if(task.isConnectionHANDTimeout()){
									
									PLog.Tracelog("TASK_STATUS_P2P_CONNECTION_HAND timeout next to ddo_downloadFile#######################################################");
									task.P2PDown_Failed_Count ++;
									do_peerEvent(28,task.furl,0,100,"PEER NO RESPONSE");
									
									do_downloadFile(task,task.furl,task.flen);
								}
								
								break;
							}
							case 10:{//已向peerB打洞, 等待响应
								
								// do_download_file_p2p sets 10 and then 9 in the same call, so
								// this branch only pauses when 10 comes from elsewhere.
								try{
									Thread.sleep(500);
								}catch(Exception e){
								}
								break;
							}
							case 27:{//获取tracker服务器信息 有误
								
								// Same retry scheme as status 1, using the tracker intervals.
								if( ((task.totalWaitforSecons + task.getThisWaittingSeconds()) >= P2P_TRKSRV_RESPONSE_TIMEOUT)  ){//等待超时,走httpdown
									
									task.workstatus = 29;
								}
								else if((task.getThisWaittingSeconds())>=P2P_WAITFOR_TRKSRV_INTERVAL){//本次等待结束，重新请求
									
									task.totalWaitforSecons += task.getThisWaittingSeconds();
									task.lastWaitForTime = System.currentTimeMillis();
									task.workstatus = 0;
									
								}else if(dfTaskList.tasklist.size()>1){//有多个任务的话，不等待，先走吧
									
									task.resetError();
									dfTaskList.failedlist.add(task);
									dfTaskList.tasklist.remove(0);
									
									do_peerEvent(1,task.furl,0,100,"");
								}
								
								break;
							}
							case 29:{//p2p下载失败,采用http下载
								
								// do_httpdown_task sets status 13, which has no branch here, so
								// the task stays at the head until an HTTP event sets 14, 22 or
								// 24.
								do_peerEvent(29,task.furl,0,100,"");
								
								do_httpdown_task(task);
								
								break;
							}
							case 30:{//需要删除的任务
								dfTaskList.tasklist.remove(0);
								
								String tfile = pAction.peer_tempDir+"tasklist.list";
								AdcPeerDownFileTaskList.writeJsonFile(dfTaskList, tfile);
								
								break;
							}
							// Like status 2 but with the shorter timeouts used after a batch
							// request.
							case 31:{//已请求后续数据
								if(task.isAliveTimeout(1)){
									do_request_file_recall(task);
								}
								else if(task.isRcvTimeout(4)){
									
									PLog.Tracelog("isRcvTimeout next to ddo_downloadFile### ##### #####");
									do_downloadFile(task,task.furl,task.flen);
								}
								
								break;
							}
							default:{
							}
						}
					}
					
				}catch(Exception e){
					
					e.printStackTrace();
				}
				
				try {
					Thread.sleep(1000);
				} catch (Exception e) {
				}
			}
		}
	}
	
	// ------------------------------------------------
	public class ThreadWRFileTaskRun implements Runnable
	{
		String flag;
		private AdcPeerAction_bak pAction;
		public ThreadWRFileTaskRun(String flag,AdcPeerAction_bak pAction){
			this.flag = flag;
			this.pAction = pAction;
		}
		/**
		 * Read/write worker: pops queued messages and handles them through do_handlerMsg, with no
		 * sleep while the queue is non-empty.
		 */
		public void run() {
			
			// Android thread priority -8, above the default of 0, so message handling wins over
			// ordinary background threads.
			android.os.Process.setThreadPriority(-8);
			
			while(poolRunning){
				
				try{
					
					if(RWDataList.datalist.size()>0){
						// Checked again because another of the six workers may have taken the last
						// item; pop can still return null, which is skipped.
						if(RWDataList.datalist.size()>0){
							AdcRWDataPackage data = RWDataList.pop();
							if(data!=null){
								this.pAction.do_handlerMsg(data.map, data.payload, data.payloadlen,data.remoteIp,data.remotePort);
								data.recycle();
							}
						}
						continue;//队列有数据时不休眠
					}
					
				}catch(Exception e){
					
					e.printStackTrace();
					continue;
				}
				
				try{
					// One-millisecond poll interval while the queue is empty.
					Thread.sleep(1);
				}catch(Exception e){
				}
			}
		}
	}
	
	public void setTracker(String trackerAddr){
		
		// Appends "/" so endpoint paths such as "tracker/download.do" can be concatenated
		// directly; the argument must be non-null.
		this.tracker_addr = trackerAddr;
		if(!this.tracker_addr.endsWith("/"))
			this.tracker_addr = this.tracker_addr + "/";
	}
	
	public void do_downloadFile(AdcPeerDownFileTask task,String furl,String flen){
		
		do_download_file_works(task,furl, flen);
		
	}
	
	/**
	 * do file download works
	 */
	private void do_download_file_works(AdcPeerDownFileTask task,String furl,String flen){
		
		// Posts to the tracker's download endpoint and branches on retcode: 0 gives peer and file
		// info, 1 means use HTTP, 2 or any other code means wait (status 1). A null response or
		// any exception counts a P2P failure and sets status 27.
		PLog.Tracelog("next to do_download_file_works#####################");
		
		if(!P2PEnabled){//p2p 禁用了,采用http方式
			
			do_httpdown_task(task);
		}
		else{
			
			try{

				String url = this.tracker_addr+"tracker/download.do";
				PLog.Tracelog("i",TAG,"url :"+url);

				String action_flag = "p2p_down";
				HashMap<String,String> param = new HashMap<String, String>();
				param.put("action_flag", action_flag);
				param.put("os", "android");
				param.put("id", getDeviceId());
				param.put("furl", furl);
				param.put("trk_path", "");
				param.put("flen", flen);
				param.put("fmd5", " ");//*
				
				NameValuePair[] pairs;
				pairs = HttpClientHelper.mapToPairs(param);
				
				HttpPostRet data = HttpUtils.gethttpRet(url,null, pairs, "post");
				
				if(data!=null){
					
					try{
						
						Map<String,Object> map = AdcP2PTool.json2Map(data.json);
						int retcode = (Integer)map.get("retcode");
						
						if(retcode == 0){//stat download from other peers
							
							String tracker_json = (String)map.get("tracker");
							PLog.Tracelog("i", "info", tracker_json);
							
							AdcTracker tracker = JSON.parseObject(tracker_json, AdcTracker.class);
							
							// Removes this device's id, so the peer picker never chooses itself.
							tracker.plist.remove(this.getDeviceId());//过滤自身
							this.saveTrackerInfo(tracker, tracker_json);//
							
							task.flen = tracker.flen;
							task.fmd5 = tracker.fmd5;
							task.setTracker(tracker);
							
							task.totalWaitforSecons = 0;//重新计算等待时间
							String saveFullName = this.peer_fileDir + AdcP2PTool.getFileNameFromUrl(furl);
							
							// Only existence and length are compared; a local file of the expected
							// length counts as finished without a transfer.
							if(checkFileDownEnd(saveFullName,task.flen,task.fmd5)){//文件已存在且长度一致
								task.downtype = "EXISTS";
								task.workstatus = 5;
								task.resetError();
								do_p2p_peerEvent(25,task,Long.parseLong(task.flen));
								PLog.Tracelog("文件存在,校验正确，告知下载完成!");
							}else{
								// The start position comes from task.param, which holds the bits
								// of the last request made for this task.
								do_download_file_p2p(task,furl,tracker.flen,tracker,(Integer)task.param.get("bits"));//p2p下载
							}
							
						}
						else if(retcode == 1){//走http下载
							task.totalWaitforSecons = 0;//
							
							this.do_httpdown_task(task);
						}
						else if(retcode ==2){//no one plist
							task.workstatus = 1;
							task.lastWaitForTime = System.currentTimeMillis();
							
							PLog.Tracelog("还没有某个peer有种子，需等待一分钟后再尝试"+task.furl);
						}
						else{
							PLog.Tracelog("返回码不认识，请查询服务器对应retcode码："+retcode);
							task.workstatus = 1;
							task.lastWaitForTime = System.currentTimeMillis();
						}
						
					}catch(Exception e){
						
						task.P2PDown_Failed_Count ++;
						task.lastWaitForTime = System.currentTimeMillis();
						task.workstatus = 27;
					}
				}
				else{
					PLog.Tracelog("i", "info", "data error!");
					task.P2PDown_Failed_Count ++;
					task.lastWaitForTime = System.currentTimeMillis();
					task.workstatus = 27;
				}
				
			}catch(Exception e){
				PLog.Tracelog("i", "info", "do_download_file_works Error!");
				task.P2PDown_Failed_Count ++;
				task.lastWaitForTime = System.currentTimeMillis();
				task.workstatus = 27;
			}
			
		}
	}
	
	private void do_httpdown_task(AdcPeerDownFileTask task){
		
		try {
			// Sets status 13 before downloading; the real outcome arrives through httpdownEvent,
			// which changes workstatus to 14, 22 or 24.
			String saveFullName = this.peer_fileDir + AdcP2PTool.getFileNameFromUrl(task.furl); 
			
			AdcHttpDown httpDown = new AdcHttpDown(httpdownEvent,task);
			task.workstatus = 13;
			httpDown.httpDownload(task.furl,saveFullName,this.peer_tempDir);//文件全名　保存路径
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * 校验文件是否存在且长度一致
	 */
	private boolean checkFileDownEnd(String filename,String flen,String filemd5){
		
		// flen must parse as a long; a bad value throws to the caller's catch, which in
		// do_download_file_works means status 27.
		File file = new File(filename);
		
		return (file.exists() && file.isFile() && file.length()==Long.parseLong(flen));

	}
	
	private void do_Notify_tracker_downfile_status(AdcPeerDownFileTask task,String furl,String flen,String fmd5,int fileexists){////fileexists 1:ok 0:error
		
		// Reports the final state to the tracker's file-status endpoint; callers here always pass
		// 1. The outcome is only logged.
		String url = this.tracker_addr+"tracker/filestatus.do";
		PLog.Tracelog("i",TAG,"url :"+url);
		
		String action_flag = "p2p_filestatus";
		HashMap<String,String> param = new HashMap<String, String>();
		param.put("action_flag", action_flag);
		param.put("os", "android");
		param.put("id", getDeviceId());
		param.put("furl", furl);
		param.put("trk_path", "");
		param.put("flen", flen);//*
		param.put("fmd5", fmd5);//*
		param.put("fileexists", String.valueOf(fileexists));//*
		
		NameValuePair[] pairs;
		pairs = HttpClientHelper.mapToPairs(param);
		
		HttpPostRet data = HttpUtils.gethttpRet(url,null, pairs, "post");
		
		if(data!=null){
			Map<String,Object> map = AdcP2PTool.json2Map(data.json);
			int retcode = (Integer)map.get("retcode");
			if(retcode==0)
				PLog.Tracelog("i", "info", "成功:");
			else
				PLog.Tracelog("i", "info", "失败："+(String)map.get("retinfo"));
		}
		else
			PLog.Tracelog("i", "info", "do_Notify_tracker_downfile_status data error!");
	}
	
	/**
	 * save tarcker info
	 */
	private boolean saveTrackerInfo(AdcTracker tracker,String tracker_json){
		
		// Cache path is temp dir + MD5(furl) + "_" + name + ".track"; the hash keeps two URLs with
		// the same file name apart. Returns false if the write throws; callers ignore the result.
		String trk_name = AdcP2PTool.getFileNameNoPath(tracker.furl);
		String key = AdcP2PMD5.md5(tracker.furl);
		String trk_path = this.peer_tempDir+  key+"_"+trk_name+".track";
		boolean saved = false;
		try {
			AdcJSONFile.writeFile(trk_path,tracker_json);
			saved = true;
		} catch (Exception e) {
			
		}
		return saved;
	}
	
	private void deleteTrackerpath(String furl){
		// Builds the same path as saveTrackerInfo; the two formulas must stay identical or stale
		// .track files stay behind.
		String trk_name = AdcP2PTool.getFileNameNoPath(furl);
		String key = AdcP2PMD5.md5(furl);
		String trk_path = this.peer_tempDir + key+"_"+trk_name+".track";
		AdcP2PTool.deleteFile(trk_path);
	}
	
	/**
	 * 查询peeraddr
	 */
	private AdcRequestPeer do_get_peeraddr(String id){
		
		// Returns null when there is no response or on any exception, including missing or
		// mistyped fields; do_download_file_p2p treats null as a failed lookup and picks again.
		try{
			String url = this.tracker_addr+"tracker/peeraddr.do";
			PLog.Tracelog("i", TAG, "url :"+url);
			
			String action_flag = "peer_addr";
			HashMap<String,String> param = new HashMap<String, String>();
			param.put("action_flag", action_flag);
			param.put("os", "android");
			param.put("id", id);
			
			NameValuePair[] pairs = HttpClientHelper.mapToPairs(param);
			
			HttpPostRet data = HttpUtils.gethttpRet(url,null, pairs, "post");
			
			if(data!=null){
				
				Map<String,Object> map = AdcP2PTool.json2Map(data.json);
				
				AdcRequestPeer peer = new AdcRequestPeer();
				peer.id = (String)map.get("peer");
				peer.i = (String)map.get("peer_ip");
				peer.p = (Integer)map.get("peer_port");
		
				return peer;
			}
			else
				return null;
		}
		catch(Exception e){
			return null;
		}
		
	}
	
	/**
	 * p2p下载
	 */
	protected void do_download_file_p2p(AdcPeerDownFileTask task, String furl, String flen, AdcTracker tracker,int bits) {
		
		// Picks random peers from the tracker list until one address resolves, at most 10 tries;
		// the eleventh pass breaks out. Unfriendly peers are skipped but still use up a try.
		int idx = -1;
		AdcRequestPeer peerInfo = null;
		int trycount = 0;
		do{
			trycount ++;
			
			if(trycount> this.P2P_QUERY_PEER_ADDR_TRYCOUNT){
				break;
			}
			
			idx = (int)(Math.random()*tracker.plist.size());//
			String peer = tracker.plist.get(idx);
			if(!peer.equals(this.deviceId)){
				if(task.unfriendlyPeerList.indexOf(peer)>=0){
					PLog.Tracelog("peer:"+peer+" is unfriendly Peer.  try anothoer peer...");
					continue;
				}
				peerInfo = this.do_get_peeraddr(peer);//需要某个用户的地址
			}
		}while(peerInfo==null);
		
		// On failure the last index tried is removed from the cached tracker list, event 11 fires,
		// a failure is counted and the task waits in status 1.
		if(peerInfo==null){//没有peer peerInfo  -->  p2p failed!
			
			tracker.plist.remove(idx);
			this.saveTrackerInfo(tracker, JSON.toJSONString(tracker));//移除这个peer
			
			do_p2p_peerEvent(11,task,Long.parseLong(task.flen));
			
			task.P2PDown_Failed_Count ++;
			task.workstatus = 1;
			task.lastWaitForTime = System.currentTimeMillis();
		}
		else{
			
			String remoteIp = peerInfo.i;
			int remotePort = peerInfo.p;
			String peer_b = peerInfo.id;
			
			// The hole request goes to the login server address and port, which act as the hole
			// server.
			this.do_PeerA_connect_hs_to_PeerB(this.serverAddr,this.serverPort,peer_b);//打洞到peerB
			do_p2p_peerEvent(2,task,Long.parseLong(task.flen));
			
			task.workstatus = 10;
			
			String file = AdcP2PTool.getFileNameFromUrl(furl);
			String fileFullPath = this.peer_tempDir + file + ".p2p";//临时p2p文件名
			String objkey = this.getP2P_file_a_objkey(file);//文件id号，是根据请求filename md5 算出的哈希
			
			PLog.Tracelog("i","info", "&&&&&&&&&&&&&&&&&&&&&&&&&&&&");
			PLog.Tracelog("i","info", "afile setobjkey:"+objkey);
			
			// Reuses the receiving file object for this name if one exists and links it to the
			// task both ways; the receive and repair paths find the task through that link.
			AdcBaseFile afile = AdcBaseFile.getObj(objkey);
			if(afile==null){
				PLog.Tracelog(" @ @@@@@next to create file ccc :"+fileFullPath);
				afile = new AdcPeerFile(fileFullPath,"rw",Long.parseLong(flen),objkey);
			}
			
			(((AdcPeerFile)afile)).setDownTask(task);
			task.setPeerFile(((AdcPeerFile)afile));//add peerfile to peertask
			
			String file_a_objkey = afile.getObjkey();
			PLog.Tracelog("i","info", ">>>>>>>>>>>>>>>>><<<<<<<<<<<<<<<<<<<<");
			PLog.Tracelog("i","info", "afile getobjkey:"+file_a_objkey);
			
			// The first request asks for a single packet; its nc reply makes the receive path
			// request the following 1500-packet batch.
			int dpl = AdcPeerFile.DATA_PACKET_LENGTH;
			int pkc = 1;
			int gpc = 1;
			String msgtype = "pf_req";
			
			Map<String,Object> body_map = new HashMap<String, Object>();
			body_map.put("msgtype", msgtype);
			body_map.put("peer_a", this.getDeviceId());
			body_map.put("file", AdcP2PTool.getFileNameFromUrl(furl));//
			body_map.put("bits", bits);
			body_map.put("dpl", dpl);
			body_map.put("pkc", pkc);
			body_map.put("gpc", gpc);
			
			task.param.put("msgtype", msgtype);
			task.param.put("peer_a", this.getDeviceId());
			task.param.put("peer_b", peer_b);
			task.param.put("file", AdcP2PTool.getFileNameFromUrl(furl));//
			task.param.put("bits", bits);
			task.param.put("dpl", dpl);
			task.param.put("pkc", pkc);
			task.param.put("gpc", gpc);
			task.param.put("remoteIp", remoteIp);
			task.param.put("remotePort",remotePort);
			
			task.doAliveTime();
			
			PLog.Tracelog("request pos: "+bits+"       do_download_file_p2p  <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
			
			this.do_sendmsg(AdcP2PTool.map2JSON(body_map),null,0,remoteIp,remotePort);
			
			// Status 9 waits for that first packet; when it arrives the receive path moves the
			// task to 2.
			task.workstatus = 9;
			
		}
		
	}
	
	/**
	 * Resolves both paths canonically and requires the target to begin with the base plus a
	 * separator: dir "a/tmp/" with name "../x" resolves outside and fails, and "tmp2/x" cannot
	 * pass on a shared prefix either. An IOException counts as outside.
	 */
	private boolean isInsideDir(String dir, String name){
		try{
			String basePath = new File(dir).getCanonicalFile().getPath();
			if(!basePath.endsWith(File.separator))
				basePath = basePath + File.separator;
			String targetPath = new File(dir + name).getCanonicalFile().getPath();
			return targetPath.startsWith(basePath);
		}catch(IOException e){
			return false;
		}
	}
	
	/**
	 * Receiving-side key: MD5 of the bare file name, shared by the receive path and
	 * do_download_file_p2p.
	 */
	private String getP2P_file_a_objkey(String filename){//接收端文件key
		return AdcP2PMD5.md5(filename);
	}
	
	private String getP2P_file_b_objkey(String filename){//seed端文件key
		return AdcP2PMD5.md5(filename+".p2p_seed");
	}
	
	private void initHttpDownEvent(){
		if(null==this.httpdownEvent){
			// Turns HTTP events into task state. 14 is completion: HTTP type, status 14 and the
			// real length. 24 means the file exists: status 24. 12 and 13 are only forwarded.
			// Every other code sets status 22 and is reported as event 22.
			this.httpdownEvent = new AdcHttpDown.HttpDownEvent(){
				@Override
				public boolean do_DownProgressEvent(int nEventCmd, long downlen, long filelength, String desc,Object obj) {
					
					AdcPeerDownFileTask task = (AdcPeerDownFileTask) obj;
					switch(nEventCmd){
						
						case 14:{//http下载完成
							
							task.downtype = "HTTP";
							task.workstatus = 14;
							task.flen = String.valueOf(filelength);//
							task.resetError();
							do_peerEvent(nEventCmd, task.furl, downlen, filelength, "");
							
							
							break;
						}
						case 12:{
							
							do_peerEvent(nEventCmd, task.furl, downlen, filelength, desc);
							
							break;
						}
						case 13:{
							
							do_peerEvent(nEventCmd, task.furl, downlen, filelength, "");
							
							break;
						}
						
						case 24:{//文件已存在
							task.downtype = "EXISTS";
							task.workstatus = 24;//
							task.resetError();
							task.flen = String.valueOf(filelength);//
							do_peerEvent(nEventCmd, task.furl, downlen, filelength, "");
							break;
						}
						
						default:{
							try {
								task.workstatus = 22;
							} catch (Exception e) {
							}
							
							do_peerEvent(22, task.furl, downlen, filelength, "");
						}
						
					}
					return false;
				}
			};
		}
			
	}
	
	private void do_p2p_peerEvent(int nEventCmd,AdcPeerDownFileTask fileTask,long downlen){
		
		// The downlen argument is not used: the task length goes into both downlen and filelength,
		// so these events always show 100%; flen must be numeric.
		do_peerEvent(nEventCmd, fileTask.furl, Long.parseLong(fileTask.flen), Long.parseLong(fileTask.flen), "");
		
	}
	
	private void do_peerEvent(int nEventCmd,String furl,long downlen,long filelength,String desc){
		// Fills the shared parameter map and calls the listener; any exception, including a null
		// listener, is swallowed so it cannot stop the calling worker.
		this.peerEventParam.put("furl", furl);
		this.peerEventParam.put("file", AdcP2PTool.getFileNameFromUrl(furl));
		this.peerEventParam.put("downlen", String.valueOf(downlen));
		this.peerEventParam.put("filelength",String.valueOf(filelength));
		this.peerEventParam.put("desc", desc);
		try{
			this.peerEvent.do_FileDownEvent(nEventCmd,this.peerEventParam,this.peerEventObj);
		}catch(Exception e){
			
		}
	}
	

	public void setP2PEnabled(boolean enabled){
		this.P2PEnabled = enabled;
	}
	
	public boolean getP2PEnabled(){
		return this.P2PEnabled;
	}
	
	private void do_checkMRFileAlive(){//清理seed文件
		
		// Runs at most once per 30 s; abs also lets a backwards clock step trigger a check. Seed
		// files idle for 30 s are released.
		if( Math.abs((System.currentTimeMillis()-last_check_multiRF_alive_Time))>=PEER_MULTIRF_ALIVE_TIMEOUT*1000){//判断多线程文件是否超时
			
			last_check_multiRF_alive_Time = System.currentTimeMillis();
			
			ArrayList<AdcBaseFile> mrFileList;
			try {
				mrFileList = AdcBaseFile.getMRFList();
				if(mrFileList.size()<=0)
					return;
				
				// Walks from the last index down, so removing an entry while releasing it would
				// not shift entries still to be visited; each entry's errors are ignored so one
				// bad file does not stop the rest.
				for(int i=(mrFileList.size()-1);i>=0;i--){
					
					try{
						AdcPeerMultiReadFile mrFile = (AdcPeerMultiReadFile)mrFileList.get(i);
						if(mrFile.isWorkingAlive(PEER_MULTIRF_ALIVE_TIMEOUT*1000)==false){
							PLog.Tracelog("@@@@@@@@@@@@@@@@@@@种子文件空闲 ，关闭seed文件："+mrFile.getPeerFile());
							AdcPeerMultiReadFile.do_releaseMRFile(mrFile);
						}
					}
					catch(Exception e){
						
					}
					
				}
			} catch (Exception e) {
			}
			
			
		}
		
	}
	
}
