/*
 * Runs one peer's file transfers: it logs into a UDP hole-punching server through NTUdpClient,
 * parses each incoming JSON message body, and either handles control messages at once or queues
 * them on RWDataList for the read/write worker threads. A task thread treats the head of
 * dfTaskList as a state machine keyed on workstatus. It asks the tracker over HTTP for peers that
 * hold the file, sends pf_req requests to one of them, and falls back to HTTP download after
 * repeated failures or timeouts. The same instance also serves files: on pf_req it reads slices of
 * a shared multi-read file and queues them in PeerSendMFDataPool. The threads share plain boolean
 * flags and the task lists, and the constructor starts every thread before any login or directory
 * setup happens.
 */
package com.renlalio.p2p.peer;

import com.renlalio.netty.core.NTEventUtil;
import com.renlalio.netty.core.NTVersion;
import com.renlalio.netty.model.NTClientType;
import com.renlalio.p2p.baseobj.AdcBaseObj;
import com.zalvebex.tl.https.HttpClientHelper;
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
import com.renlalio.syspool.AdcThreadPool;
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

public class AdcPeerAction{
	private String TAG="AdcPeerAction";
	
	/**
	 * Created on the first HTTP fallback and reused for every later task; settask swaps in the
	 * current task each time.
	 */
	AdcHttpDown httpDown;
	private AdcPeer adcPeer=null;
	/**
	 * Receives every progress and status event built by do_peerEvent, together with peerEventObj;
	 * exceptions it throws are swallowed there.
	 */
	private AdcPeer.DownFileEvent peerEvent;
	private Object peerEventObj=null;
	/**
	 * While false, do_download_file_works skips the tracker and goes straight to HTTP download.
	 */
	private boolean P2PEnabled=false;
	
	/**
	 * Stays null until loadDownFileTaskList runs; the task thread does nothing while it is null,
	 * and putDownFileTask returns 1.
	 */
	public AdcPeerDownFileTaskList dfTaskList=null;
	
	/**
	 * Sized once in the constructor for one long-running loop per thread, so it has no spare
	 * threads for other work.
	 */
	private final ExecutorService pool;  
    /**
     * Loop flag for both worker kinds; onDestroy clears it, so each worker exits after its current
     * pass.
     */
    private boolean poolRunning=false;

	// peer config param
	public static int max_thread_num_rw=6;
	/**
	 * Number of ThreadTaskRun loops; only one exists by default, so every task-state step,
	 * including its sleeps, runs on a single thread.
	 */
	private int max_thread_num_task=1;
	
	/**
	 * Static, so setFileFaillimit on any instance changes it for all; it is compared with a strict
	 * greater-than, so a limit of 200 acts on the 201st error.
	 */
	public static int FILE_DOWN_FAILED_LIMIT=200;
	/**
	 * The task thread forces HTTP mode once P2PDown_Failed_Count exceeds this, so with 5 the
	 * switch happens on the sixth failure.
	 */
	public static int P2P_DOWN_FAILED_LIMIT_CHANGE_TO_HTTPDOWN=5;
	/**
	 * Upper bound on random peer picks in do_download_file_p2p; picks skipped for being this
	 * device or an unfriendly peer still count.
	 */
	public static int P2P_QUERY_PEER_ADDR_TRYCOUNT=10;
	/**
	 * When the send pool holds more than this many packets, do_peer_fileRequest drops the incoming
	 * request or stops queuing mid-request.
	 */
	public static int P2P_SEND_DATA_LIST_COUNT_MAX=30;
	/**
	 * Maximum read handles one seed file may open; beyond it the requester gets pf_seed_busy.
	 */
	public static int P2P_ONE_FILE_SEED_CLINET_LIMIT=5;
	/**
	 * Maximum seed files open at once; a request for another file beyond it gets pf_seed_refuse.
	 */
	public static int P2P_MAX_WORKING_FILE_LIMIT=5;
	
	/**
	 * Seconds. With these defaults a task in state 1 is retried after each 30-second wait and
	 * handed to HTTP once its summed wait reaches 120.
	 */
	private int P2P_WAITFOR_SEED_INTERVAL=30;
	private int P2P_WAITFOR_SEED_TIMEOUT=120;
	
	/**
	 * Same scheme as the seed wait, used by state 27 after a failed tracker query.
	 */
	private int P2P_WAITFOR_TRKSRV_INTERVAL=30;
	private int P2P_TRKSRV_RESPONSE_TIMEOUT=120;
	/**
	 * Seconds a seed file may sit idle before do_checkMRFileAlive closes it; also the minimum gap
	 * between two sweeps.
	 */
	private int PEER_MULTIRF_ALIVE_TIMEOUT=30;
	
	private long last_check_multiRF_alive_Time=System.currentTimeMillis();
	/**
	 * Running sum of the readlen values of every received packet; nothing here resets it.
	 */
	private long total_len=0;

	/**
	 * Login parameters reused by do_loginServer and by checkConnected when it logs in again; the
	 * setters below replace them.
	 */
	private String serverAddr="192.168.2.215";
	private int serverPort=9080;
	private Byte clientType=NTClientType.ANDROID.value();
	private String username="demo";
	private String password="PASSWORD_PLACEHOLDER";
	private String deviceId="aa:bb:cc:dd:ee:ff";
	/**
	 * Replaced by do_loginServer with a JSON body holding the objkey and optional data map.
	 */
	private String affixBody="{version:demover0.01}";

	/**
	 * The two directories always end in '/' once setDownloadDir has run, because every path here
	 * is built by plain string concatenation.
	 */
	private String peer_tempDir;
	private String peer_fileDir;
	private String tracker_addr;
	
	/**
	 * Ends the connection-monitor loop; bInited holds that loop idle until the first login attempt
	 * has returned.
	 */
	private boolean isExit=false;
	private Thread ConnectedThread=null;
	private boolean bInited=false;
	
	/**
	 * Replaced on every do_login; many methods read it without a lock from the network, monitor
	 * and worker threads.
	 */
	private NTUdpClient client=null;
	private NTEventUtil.NTUdpConnectionEvent ntudpClient_Event=null;
	private AdcHttpDown.HttpDownEvent httpdownEvent=null;
	
	/**
	 * Filled by do_msg on the network callback thread and drained by the ThreadWRFileTaskRun
	 * workers.
	 */
	public AdcPeerRWTaskPackageList RWDataList=new AdcPeerRWTaskPackageList();
	public AdcPeerSendMFDataPool PeerSendMFDataPool=null;

	/**
	 * One counter shared by every task's HTTP failures; it resets only after passing
	 * FILE_DOWN_FAILED_LIMIT.
	 */
	private int fileErrorCount=0;
	/**
	 * Connection monitor: it sleeps in one-second steps, and once bInited is set it calls
	 * checkConnected when count reaches 19. Count cycles 1..19, 0, so the check runs about every
	 * 20 seconds, the first one roughly 19 seconds after login.
	 */
	private Runnable runnable_ConnectedThread = new Runnable() {
        @Override  
        public void run() {
        	int count=0;
            while(!isExit){
            	if(!bInited){
            		try {
						Thread.sleep(1000);
					} catch (Exception e) {}
            		continue;
            	}
            	count++;
            	count%=20;
            	if(count==19){
            		checkConnected();
            	}
            	try {
					Thread.sleep(1000);
				} catch (Exception e) {}
            }
       }
	};
	
	/**
	 * Clears bInited before isExit so the monitor stops checking, then clears poolRunning before
	 * shutdown. Shutdown does not interrupt the loops; they leave when they next read the flag.
	 */
	public void onDestroy() {
		bInited=false;
		isExit=true;
		poolRunning=false;
		pool.shutdown();
		PLog.Tracelog("AdcPeerAction onDestroy...");
	}
	/**
	 * Order matters: the event handlers must exist before any login can deliver events, and the
	 * send pool must exist before the worker loops start. No login happens here, so bInited stays
	 * false until do_login or do_loginServer runs.
	 */
	public AdcPeerAction(AdcPeer adcPeer,AdcPeer.DownFileEvent event,Object eventObj) {
		PLog.Tracelog("AdcPeerAction finalize...");
		this.adcPeer=adcPeer;
		this.peerEvent=event;
		this.peerEventObj=eventObj;
		initNTEvent();
		initHttpDownEvent(this);
		do_init();
		PeerSendMFDataPool= new AdcPeerSendMFDataPool(this);
		// With the defaults this makes 1 + 6 = 7 threads, exactly one for each runnable started
		// below.
		pool=Executors.newFixedThreadPool(max_thread_num_task+max_thread_num_rw);
        poolRunning=true;
        for(int i=0;i<max_thread_num_task;i++){
        	ThreadTaskRun t=new ThreadTaskRun("thread_"+i,this);
			pool.execute(t);
        }
        for(int i=0;i<max_thread_num_rw;i++){
        	ThreadWRFileTaskRun t=new ThreadWRFileTaskRun("thread_"+i,this);
			pool.execute(t);
        }
	}
	@Override
	protected void finalize() throws Throwable{
	}
	/**
	 * Builds the connection listener once and maps each numeric event code to a handler; codes not
	 * listed are ignored, and every call returns true.
	 */
	private void initNTEvent() {
		PLog.Tracelog("i", TAG, "Version:" + NTVersion.getVersion());
		if (ntudpClient_Event == null) {
			ntudpClient_Event = new NTEventUtil.NTUdpConnectionEvent() {
				@Override
				public boolean do_ConnectionEvent(int nEventCmd,
						NTUdpConnection connection, NTUdpRequest request,Object obj) {
					switch (nEventCmd) {
					case 38:
						do_HandlerAdded(connection,request);
						break;
					case 17:
					case 34:
						onLoginSuccess(connection,request,obj);
						break;
					case 36:
						onKicked(connection, request);
						break;
					case 18:
						onLoginFail(connection, request);
						break;
					case 39:
						// The disconnect and message handlers receive the field client, not the
						// connection passed to this callback.
						onClientDisconnected(nEventCmd,client,request);						
						break;
					case 50:
						onClientReceiveMessage(nEventCmd,client,request);
						break;
					case 51:
						onClientMessageSuccess(nEventCmd,client,request);
						break;
					case 53:
						onClientMessageFailed(nEventCmd,client,request);
						break;
					default:
						break;
					}
					return true;
				}
			};
		}
	}
	
	/**
	 * Registers the connection in the singleton session manager under an empty mark.
	 */
	private void do_HandlerAdded(NTUdpConnection connection, NTUdpRequest request) {
		String cMark="";
        NTUdpClientSessionManager.getInstance().add(new NTUdpClientSession(cMark,connection));
	}

	private void do_init() {
		// its own thread: the loop lives as long as this object and would hold one of the shared pool's
		new Thread(runnable_ConnectedThread).start();
	}

	/**
	 * Closes the current client but keeps the reference; do_login discards it afterwards.
	 */
	public void do_logout(){
		if (client != null) {
			client.Close();
		}
	}
	
	/**
	 * Builds a new client, then runs setServerParam and client.run on the shared AdcThreadPool.
	 * bInited turns true only after client.run returns or throws. The client is built with the
	 * field this.affixBody, not with the affixBody argument.
	 */
	public void do_login(final String serverAddr,final int serverPort,final Byte clientType,final String username,final String password,final String deviceId,final String affixBody,final int local_bindPort) {
		do_logout();
		client=null;
		client = new NTUdpClient(ntudpClient_Event, 10, clientType, username, password, deviceId, this.affixBody,local_bindPort);
		Runnable runnable_login = new Runnable() {
			@Override
			public void run() {
				try {
					client.setServerParam(serverAddr, serverPort,local_bindPort);
					client.run();
				} catch (Exception e) {
					PLog.Tracelog("i", TAG, "do_login  error");
				}
				bInited = true;
			}
		};
		AdcThreadPool.getInstance().execute(runnable_login);
		
	}
	/**
	 * Does nothing before the first login, since client is null. Otherwise a client that is not
	 * logged in is closed and replaced through do_login with the stored parameters and the old
	 * client's local port, so the rebound socket keeps the same UDP port.
	 */
	private void checkConnected() {
		if (client == null) return;
		if (!client.isLogined()) {
			try {
				client.Close();
				do_login(serverAddr, serverPort, clientType, username, password, deviceId, affixBody,getLocalPort());
			} catch (Exception e) {
				PLog.Tracelog("i", TAG, "checkObjsConnected error!");
			}
		}
	}
	
	/**
	 * obj must be the NTUdpClient that produced the event; the logged-in flag set here is what
	 * isLogined, checkConnected and do_sendmsg read.
	 */
	private void onLoginSuccess(NTUdpConnection connection, NTUdpRequest request, Object obj) {
		PLog.Tracelog("i", TAG, "onLoginSuccess");
		((NTUdpClient)obj).setConnection(connection);
		((NTUdpClient)obj).setLogined(true);
		PLog.Tracelog("LoginSuccess---");
	}
	
	private void onLoginFail(NTUdpConnection connection, NTUdpRequest request) {
		PLog.Tracelog("i", TAG, "onLoginFail");
	}
	
	private void onKicked(NTUdpConnection connection, NTUdpRequest request) {
		PLog.Tracelog("i", TAG, "onKicked");
	}
	
	protected void onKicked_overlimit(NTUdpConnection connection,NTUdpRequest request) {
		PLog.Tracelog("onKicked_overlimit for overlimit");
	}

	/**
	 * Sends only msgBody to the server connection; msgType, to and msgId are not passed on.
	 */
	public void sendmsg(Byte msgType, String to, String msgBody, String msgId) {
		if (client != null) {
			client.sendmsg(msgBody);
		}
		
	}
	/**
	 * Sends straight to a remote address without the login check that do_sendmsg makes.
	 */
	public void sendmsg(String body,byte[] payload,int payloadlen,String remoteIp,int remotePort){
		if (client != null) {
			client.sendmsg(body,payload,payloadlen,remoteIp,remotePort);
		}
	}

	public boolean isLogined() {
		if (client != null) {
			return client.isLogined();
		}
		return false;
	}

	public void setServerAddr(String serverAddr) {
		this.serverAddr = serverAddr;
	}


	public void setServerPort(int serverPort_web) {
		this.serverPort = serverPort_web;
	}

	public void setUserName(String username) {
		this.username = username;
	}


	public void setPassword(String password) {
		this.password = password;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	
	public String getDeviceId(){
		return this.deviceId;
	}
	/**
	 * Joins username and server port, for example "demo" and 9080 give "demo:9080".
	 */
	public String getAccessTag(){
		return username+":"+serverPort;
	}
	/**
	 * An empty string before any client exists.
	 */
	public String getLocalIp(){
		if(client!=null){
			return client.getLocalIp();
		}
		return "";
	}

	/**
	 * Returns 0 before any client exists, which do_login then passes on as the bind port.
	 */
	public int getLocalPort(){
		if(client!=null){
			return client.getLocalPort();
		}
		return 0;
	}
	

	/**
	 * Builds affixBody as JSON with objkey and, when given, data_map serialised as a nested JSON
	 * string, then starts a login with it.
	 */
	public void do_loginServer(String objkey,Map<String,Object> data_map,int localBindPort,NTEventUtil.NTWorkEventNotify NTSeventNotify,Object eventObj) {
		Map<String,Object> affixBodyMap=new HashMap<String,Object>();
		affixBodyMap.put("objkey", objkey);
		if(data_map!=null)
			affixBodyMap.put("data_map", AdcP2PTool.map2JSON(data_map));
		affixBody=AdcP2PTool.map2JSON(affixBodyMap);
		do_login(serverAddr, serverPort, clientType, username, password, deviceId, affixBody,localBindPort);
		boolean bRet=true;
		if(!bRet){
			PLog.Tracelog("i", TAG, "参数错误，请检测网络通讯是否正常.");
		}
	}

	/**
	 * Needs a client from an earlier login: unlike sendmsg, it reads client without a null check.
	 * It returns false and logs when not logged in.
	 */
	public boolean do_sendmsg(String msgbody){
		boolean bSended=false;
		if(client.isLogined()){
			client.sendmsg(msgbody);
			bSended=true;
		}else{
			PLog.Tracelog("没连接，不能发送");
		}
		return bSended;
	}
	public boolean do_sendmsg(String msgbody,byte[] payload,int payloadlen,String remoteIp,int remotePort){
		boolean bSended=false;
		if(client.isLogined()){
			client.sendmsg(msgbody,payload,payloadlen,remoteIp,remotePort);
			bSended=true;
		}else{
			PLog.Tracelog("没连接，不能发送");
		}
		return bSended;
	}
	/**
	 * Same as the overload above, but sends payloadlen bytes starting at pos in payload.
	 */
	public boolean do_sendmsg(String msgbody,byte[] payload,int pos,int payloadlen,String remoteIp,int remotePort){
		boolean bSended=false;
		if(client.isLogined()){
			client.sendmsg(msgbody,payload,pos,payloadlen,remoteIp,remotePort);
			bSended=true;
		}else{
			PLog.Tracelog("没连接，不能发送");
		}
		return bSended;
		
	}
	/***
	 * 连接断开
	 */
	protected void onClientDisconnected(int neventCmd, NTUdpClient client, NTUdpRequest request) {
		PLog.Tracelog("disconnected!");
	}

	/***
	 * 登录失败
	 */
	protected void onCliePLoginFail(int neventCmd, NTUdpClient client,Object body) {
		PLog.Tracelog("LoginFail!");
	}

	/***
	 * 被服务器踢出
	 */
	protected void onClientKicked(int neventCmd, NTUdpClient client, Object body) {
		PLog.Tracelog("Client is Kicked!!");
	}
	/***
	 * 客户端连接数达到上限
	 */
	protected void onClientKicked_overlimit(int neventCmd, NTUdpClient client, Object body) {
		PLog.Tracelog("Client is Kicked for overlimit!");
	}
	
	/***
	 * 收到消息
	 */
	protected void onClientReceiveMessage(int neventCmd, NTUdpClient client, NTUdpRequest request) {
		// The DTO comes from a pool and is recycled even when the read fails; do_msg catches its
		// own exceptions, so recycle is reached either way.
		NTUdpMessageDTO messageDTO=NTUdpMessageDTO.obtain();
		if(request.readEntity_Ex(messageDTO)!=null){
			NTUdpMessage message=messageDTO.getMessage();
			do_msg(message.getBody(),message.getPayload(),message.getPayloadLen(),request);
		}
		messageDTO.recycle();
	}
	
	/***
	 * 消息发送成功
	 */
	protected void onClientMessageSuccess(int neventCmd, NTUdpClient client, NTUdpRequest reqeust) {
	}

	/***
	 * 消息发送失败
	 */
	protected void onClientMessageFailed(int neventCmd, NTUdpClient client, NTUdpRequest request) {
	}
	/**
	 * Runs on the network callback thread. Hole-punching and pf_downend messages are handled here;
	 * every other type, including all pf_* data and request types, is queued with the sender's
	 * address for the worker threads. A body that does not parse is dropped, and a missing msgtype
	 * throws an exception that the catch logs.
	 */
	public void do_msg(String msg,byte[] payload,int payloadlen,NTUdpRequest request) {
		try{
			Map<String,Object> map = AdcP2PTool.json2Map(msg);
			if(map!=null){
				String msgtype=(String)map.get("msgtype");
				if(msgtype.equals("uh_s_1")){
					do_udphole_step_1(map,payload);
				}else if(msgtype.equals("uh_s_2")){
					do_udphole_step_2(map,payload);
				}else if(msgtype.equals("uh_s_3")){
					do_udphole_step_3(map,payload);
				}else if(msgtype.equals("uh_s_7")){
					PLog.Tracelog("i", "TAG", "ok:"+AdcP2PTool.map2JSON(map));
					do_udphole_step_7(map);
				}else if(msgtype.equals("back_login_affixbody")){
					do_back_loginAffixBody(map);
				}else if(msgtype.equals("uh_s_1_ack")){
					do_udphole_step_1_back(map);
				}else if(msgtype.equals("uh_s_7_ack")){
					PLog.Tracelog("i", "TAG", "ok:"+AdcP2PTool.map2JSON(map));
				}else if(msgtype.equals("pf_downend")){
					do_p2p_downfile_end(map);
				}else{
					AdcRWDataPackage data=AdcRWDataPackage.obtain();
					data.do_init(map, payload, payloadlen, request.getRemoteIp(), request.getRemotePort());
					RWDataList.datalist.add(data);
				}
			}
		}catch(Exception ex){
			PLog.Tracelog("i", TAG, "do_msg error!");
		}
		
	}
	/**
	 * Only logs the file a peer reports as finished.
	 */
	private void do_p2p_downfile_end(Map<String, Object> map) {
		String peer_a=(String)map.get("peer_a");
		String filename=(String)map.get("file");
		PLog.Tracelog("p2pdownfile end:"+filename);
	}
	
	/**
	 * Runs on the read/write workers, up to max_thread_num_rw at once. It repeats the control
	 * branches of do_msg and adds the pf_* file-transfer types; unknown types fall through and are
	 * only timed.
	 */
	public void do_handlerMsg(Map<String,Object> map,byte[] payload,int payloadlen,String remoteIp,int remotePort) {
		long t1=System.currentTimeMillis();
		String msgtype=(String)map.get("msgtype");
		if(msgtype.equals("uh_s_1")){
			do_udphole_step_1(map,payload);
		}else if(msgtype.equals("uh_s_2")){
			do_udphole_step_2(map,payload);
		}else if(msgtype.equals("uh_s_3")){
			do_udphole_step_3(map,payload);
		}else if(msgtype.equals("uh_s_7")){
			PLog.Tracelog("i", "TAG", "ok:"+AdcP2PTool.map2JSON(map));
			do_udphole_step_7(map);
		}else if(msgtype.equals("back_login_affixbody")){
			do_back_loginAffixBody(map);
		}else if(msgtype.equals("uh_s_1_ack")){
			do_udphole_step_1_back(map);
		}else if(msgtype.equals("uh_s_7_ack")){
			PLog.Tracelog("i", "TAG", "ok:"+AdcP2PTool.map2JSON(map));
		}else if(msgtype.equals("pf_req")){
			do_peer_fileRequest(map,payload,remoteIp,remotePort,false);
		}else if(msgtype.equals("pf_data")){
			do_peer_fileReceive(map,payload,payloadlen,remoteIp,remotePort,false);
		}else if(msgtype.equals("pf_pend")){
			do_peer_fileReceive(map,payload,payloadlen,remoteIp,remotePort,false);
		}else if(msgtype.equals("pf_req_rp")){
			do_peer_fileRequest_repair(map,payload,remoteIp,remotePort);
		}else if(msgtype.equals("pfd_data_rp")){
			do_peer_fileReceive_repair(map,payload,payloadlen,remoteIp,remotePort);
		}else if(msgtype.equals("pf_seed_refuse")){
			do_peer_fileReqeust_Refuse(map,payload,remoteIp,remotePort);
		}else if(msgtype.equals("pf_seed_busy")){
			do_peer_fileReqeust_Busy(map,payload,remoteIp,remotePort);
		}
		long t2=System.currentTimeMillis();
		PLog.Tracelog("do_handlerMsg :"+msgtype+" time: "+(t2-t1));
	}
	
	
	
	/**
	 * The requester side on pf_seed_refuse: it finds the receiving file by its download key, sets
	 * its task to state 8 and counts a P2P failure.
	 */
	private void do_peer_fileReqeust_Refuse(Map<String, Object> map,byte[] payload, String remoteIp, int remotePort) {
		String file=(String)map.get("file");
		String file_a_objkey=getP2P_file_a_objkey(file);
		String file_b_objkey=getP2P_file_b_objkey(file);
		AdcBaseFile afile=AdcBaseFile.getObj(file_a_objkey);
		if(afile!=null){
			AdcPeerFile peerFile=(AdcPeerFile)afile;
			if(peerFile.getDownTask()!=null){
				peerFile.getDownTask().workstatus=8;
				peerFile.getDownTask().P2PDown_Failed_Count++;
			}
		}
		
	}
	/**
	 * On pf_seed_busy, sets state 7 and adds the peer stored as peer_b in the task's parameters to
	 * the unfriendly list, so the next random pick in do_download_file_p2p skips it.
	 */
	private void do_peer_fileReqeust_Busy(Map<String, Object> map,byte[] payload, String remoteIp, int remotePort) {
		String file=(String)map.get("file");
		String file_a_objkey=getP2P_file_a_objkey(file);
		String file_b_objkey=getP2P_file_b_objkey(file);
		AdcBaseFile afile=AdcBaseFile.getObj(file_a_objkey);
		if(afile!=null){
			AdcPeerFile peerFile=(AdcPeerFile)afile;
			if(peerFile.getDownTask()!=null){
				peerFile.getDownTask().workstatus=7;
				peerFile.getDownTask().unfriendlyPeerList.add((String)peerFile.getDownTask().param.get("peer_b"));
				peerFile.getDownTask().P2PDown_Failed_Count++;
			}
		}
	}
	private void do_peer_fileReceive_repair(Map<String, Object> map,byte[] payload, int payloadlen, String remoteIp, int remotePort) {
		do_peer_fileReceive(map, payload, payloadlen, remoteIp, remotePort,true);
	}
	/**
	 * Receiver side of pf_data, pf_pend and pfd_data_rp. A missing field or one of the wrong type
	 * throws a cast or parse exception, which the worker loop catches.
	 */
	private void do_peer_fileReceive(Map<String, Object> map, byte[] payload,
			int payloadlen, String remoteIp, int remotePort,boolean isRepair) {
		long t1=System.currentTimeMillis();
		String msgtype=(String)map.get("msgtype");
		String file=(String)map.get("file");
		int readlen=(Integer)map.get("readlen");
		long filelen=Long.parseLong((String)map.get("filelen"));
		int bits=(Integer)map.get("bits");
		int eof=(Integer)map.get("eof");
		int nc=(Integer)map.get("nc");
		
		String file_a_objkey=getP2P_file_a_objkey(file);
		String file_b_objkey=getP2P_file_b_objkey(file);
		total_len+=readlen;
		
		// A packet is used only when it carries data and the payload length matches the readlen it
		// declares.
		if(readlen>0 && payload!=null && payloadlen==readlen){
			String fileFullPath=peer_tempDir+file+".p2p";
			// Both the temp file and the final file must resolve inside their directories; this
			// rejects names holding ".." or an absolute path.
			if(!isPathInDir(peer_tempDir,fileFullPath) || !isPathInDir(peer_fileDir,peer_fileDir+file)){
				PLog.Tracelog("invalid file name:"+file);
				return;
			}
			AdcBaseFile afile=AdcBaseFile.getObj(file_a_objkey);
			if(afile==null){
				afile=new AdcPeerFile(fileFullPath,"rw",filelen,file_a_objkey);
			}
			// Reads the key back from the file object, so later requests use the key it was
			// registered under.
			file_a_objkey=afile.getObjkey();
			
			AdcPeerFile peerFile=(AdcPeerFile)afile;
			peerFile.do_RcvTime(bits);
			if(peerFile.getDownTask()!=null){
				peerFile.getDownTask().workstatus=2;
			}
			// A packet that is not the last is written only when it is exactly DATA_PACKET_LENGTH
			// bytes long; other sizes are logged and skipped.
			if(eof!=1){
				if(readlen==AdcPeerFile.DATA_PACKET_LENGTH){
					peerFile.writeFile_bitsets(payload,payloadlen,bits);
				}else{
					PLog.Tracelog("data error:"+bits);
				}
				// nc==1 marks the sender's last packet of a batch. For a normal transfer the next
				// batch starts at bits+1 unless that reaches getbits(): with 100 packets, bits 41
				// asks for 42, while bits 99 stops because 100 >= 100. A repair transfer moves on
				// to the next gap instead.
				if(nc==1){
					PLog.Tracelog("receive nc==1 current bits: "+bits);
					if(!isRepair){
						if(bits+1>=peerFile.getbits()){
							PLog.Tracelog("已经到文件尾，不需要继续请求了");
						}else{
							do_request_file_A(peerFile,file,file_a_objkey,file_b_objkey,bits+1,remoteIp,remotePort,1);
							peerFile.setLastRequestBits(bits+1);
							if(peerFile.getDownTask()!=null){
								do_downprogress(peerFile.getDownTask(),peerFile.getWriteBytes(),peerFile.getflen());
							}
						}
					}else{
						if(peerFile.getDownTask()!=null){
							do_request_file_repair(peerFile.getDownTask());
						}
					}
				}
			}else{
				// The last packet is written before the completeness check, so a file whose final
				// packet closes the last gap finishes here.
				peerFile.writeFile_bitsets(payload,payloadlen,bits);
				PLog.Tracelog("File.....End.文件p2p下载完成. yes");
				boolean checkresult=peerFile.do_checkFilecomplete();
				// On success it marks state 5, frees the file handle before renaming the .p2p temp
				// file into the download directory, and tells the sender with a pf_downend
				// message. On failure it sets state 3, so the task thread starts a repair.
				if(checkresult){
					if(peerFile.getDownTask()!=null){
						peerFile.getDownTask().downtype="P2P";
						peerFile.getDownTask().workstatus=5;
						peerFile.getDownTask().resetError();
						deleteTrackerpath(peerFile.getDownTask().furl);
						do_p2p_peerEvent(5,peerFile.getDownTask(),Long.parseLong(peerFile.getDownTask().flen));
					}
					AdcPeerFile.do_releasePeerFile(peerFile);
					AdcP2PTool.renameFileTo(peer_tempDir+file+".p2p",peer_fileDir+file);
					AdcP2PTool.deleteFile(peer_tempDir+file+".p2p");
					do_notify_p2pdownfile_end("peera",file,remoteIp,remotePort);
				}else{
					if(peerFile.getDownTask()!=null){
						peerFile.getDownTask().workstatus=3;
					}
				}
			}
		}else{
			// A zero-length pf_pend invokes the receive-all check; every other rejected packet is
			// ignored.
			if(readlen==0){
				if("pf_pend".equals(msgtype)){
					do_checkFileRcvAll();
				}
			}
		}
		long t2=System.currentTimeMillis();
		PLog.Tracelog( "file rcv bits:"+bits+" time:"+(t2-t1));
	}
	
	/**
	 * Emits event 12 only when the fraction moved more than 0.001, so at most about one event per
	 * 0.1 percent. For example 500000 of 1000000 gives 0.5, shown as "50.00%". The clamp to 1
	 * affects only the text; lastProgress keeps the raw value. A zero total yields NaN for 0/0,
	 * which never passes the check, or Infinity, shown as "100.00%".
	 */
	private void do_downprogress(AdcPeerDownFileTask task,long downtotal,long alltotal){
		float prog=((float)downtotal/alltotal);
		if(Math.abs(prog-task.lastProgress)>0.001){
			task.lastProgress=prog;
			
			DecimalFormat df=new DecimalFormat();
			String style="0.00%";
			df.applyPattern(style);	
			prog=Math.min(prog,1f);
			do_peerEvent(12,task.furl,downtotal,alltotal,df.format(prog), task.cbdata);
		}
	}
	
	private void do_checkFileRcvAll(){
		
	}
	
	/**
	 * Asks the peer for 1500 packets sent in groups of 100, which the sender handles as 1500/100 =
	 * 15 reads. The same values go into task.param so do_request_file_recall can send the request
	 * again. The task enters state 31, which the task thread watches with its own timeouts.
	 */
	private void do_request_file_A(AdcPeerFile peerFile,String filename,String file_a_objkey,String file_b_objkey,int bits,String remoteIp,int remotePort,int acknc){
		int pkc=1500;
		int gpc=100;
		String msgtype="pf_req";
		Map<String,Object> body_map=new HashMap<String,Object>();
		body_map.put("msgtype", msgtype);
		body_map.put("peer_a", getDeviceId());
		body_map.put("file", filename);
		body_map.put("bits", bits);
		body_map.put("dpl", AdcPeerFile.DATA_PACKET_LENGTH);
		body_map.put("pkc", pkc);
		body_map.put("gpc", gpc);
		PLog.Tracelog("reqeust pos:"+bits+" by do_request_file_A");
		if(peerFile.getDownTask()!=null){
			peerFile.getDownTask().param.put("msgtype", msgtype);
			peerFile.getDownTask().param.put("peer_a", getDeviceId());
			peerFile.getDownTask().param.put("file", filename);
			peerFile.getDownTask().param.put("bits", bits);
			peerFile.getDownTask().param.put("dpl", AdcPeerFile.DATA_PACKET_LENGTH);
			peerFile.getDownTask().param.put("pkc", pkc);
			peerFile.getDownTask().param.put("gpc", gpc);
			peerFile.getDownTask().param.put("remoteIp", remoteIp);
			peerFile.getDownTask().param.put("remotePort", remotePort);
			peerFile.do_AliveTime();
			
			peerFile.getDownTask().workstatus=31;
		}
		do_sendmsg(AdcP2PTool.map2JSON(body_map), null, 0, remoteIp, remotePort);
	}
	/**
	 * Sends the last stored request again after the peer went quiet. For pf_req the start is
	 * recomputed as one past the highest written packet: with 57 written of 100 it asks for 58,
	 * and with 99 it gets 100 >= 100 and switches to repair. A stored pf_req_rp is sent again
	 * unchanged.
	 */
	private void do_request_file_recall(AdcPeerDownFileTask task){
		AdcPeerFile peerFile=task.getPeerFile();
		String msgtype=(String)task.param.get("msgtype");
		String peer_a=(String)task.param.get("peer_a");
		String filename=(String)task.param.get("file");
		int bits=(Integer)task.param.get("bits");
		if("pf_req".equals(msgtype)){
			bits = peerFile.get_maxbits()+1;
			if(bits>=peerFile.getbits()){
				do_request_file_repair(task);
				return;
			}
		}
		int pkc=(Integer)task.param.get("pkc");
		int dpl=(Integer)task.param.get("dpl");
		int gpc=(Integer)task.param.get("gpc");
		String remoteIp=(String)task.param.get("remoteIp");
		int remotePort=(Integer)task.param.get("remotePort");
		
		PLog.Tracelog("request pos:"+bits+"  by recall. pkc:"+pkc+" dpl:"+dpl+" gpc:"+gpc);
		Map<String,Object> body_map=new HashMap<String,Object>();
		body_map.put("msgtype", msgtype);
		body_map.put("peer_a", peer_a);
		body_map.put("file", filename);
		body_map.put("bits", bits);
		body_map.put("dpl", dpl);
		body_map.put("pkc", pkc);
		body_map.put("gpc", gpc);
		peerFile.do_AliveTime();
		do_sendmsg(AdcP2PTool.map2JSON(body_map), null, 0, remoteIp, remotePort);
	}
	/**
	 * A negative repair index leads to the completeness check and the finishing steps. Otherwise
	 * it asks for the run of unwritten packets starting at that index, one per group, with a count
	 * from getRepairBits_conitnueUnWrite capped by the argument 1500.
	 */
	private void do_request_file_repair(AdcPeerDownFileTask task){
		AdcPeerFile peerFile=task.getPeerFile();
		int bits=peerFile.getRepairBits();
		//检测是否完整
		if(bits<0){
			boolean checkresult=peerFile.do_checkFilecomplete();
			if(checkresult){
				if(peerFile.getDownTask()!=null){
					peerFile.getDownTask().downtype="P2P";
					peerFile.getDownTask().workstatus=5;
					peerFile.getDownTask().resetError();
					do_p2p_peerEvent(5,peerFile.getDownTask(),Long.parseLong(peerFile.getDownTask().flen));
					deleteTrackerpath(peerFile.getDownTask().furl);
				}
				AdcPeerFile.do_releasePeerFile(peerFile);
			}
			PLog.Tracelog("文件修补完成. yes");
			AdcP2PTool.renameFileTo(peer_tempDir+AdcP2PTool.getFileNameFromUrl(task.furl)+".p2p",peer_fileDir+AdcP2PTool.getFileNameFromUrl(task.furl));
			AdcP2PTool.deleteFile(peer_tempDir+AdcP2PTool.getFileNameFromUrl(task.furl)+".p2p");
			String peer_a=(String)task.param.get("peer_a");
			String filename=(String)task.param.get("file");
			String remoteIp=(String)task.param.get("remoteIp");
			int remotePort=(Integer)task.param.get("remotePort");
			do_notify_p2pdownfile_end(peer_a,filename,remoteIp,remotePort);
		}else{
			int gpc=1;
			int pkc=peerFile.getRepairBits_conitnueUnWrite(bits,1500);
			String peer_a=(String)task.param.get("peer_a");
			String filename=(String)task.param.get("file");
			int dpl=(Integer)task.param.get("dpl");
			String remoteIp=(String)task.param.get("remoteIp");
			int remotePort=(Integer)task.param.get("remotePort");
			String msgtype="pf_req_rp";
			Map<String,Object> body_map=new HashMap<String,Object>();
			body_map.put("msgtype", msgtype);
			body_map.put("peer_a", peer_a);
			body_map.put("file", filename);
			body_map.put("bits", bits);
			body_map.put("dpl", dpl);
			body_map.put("pkc", pkc);
			body_map.put("gpc", gpc);
			peerFile.do_AliveTime();
			// Stores the repair type and count so a later recall sends this repair request again
			// instead of the original pf_req.
			task.param.put("pkc", pkc);
			task.param.put("msgtype", msgtype);
			PLog.Tracelog("repair:"+bits);
			do_sendmsg(AdcP2PTool.map2JSON(body_map), null, 0, remoteIp, remotePort);
			
			task.workstatus=2;
		}
		
	}
	/**
	 * Tells the peer the transfer ended; the peer's do_msg only logs it.
	 */
	private void do_notify_p2pdownfile_end(String peer_a,String filename,String remoteIp,int remotePort){
		String msgtype="pf_downend";
		Map<String,Object> body_map=new HashMap<String,Object>();
		body_map.put("msgtype", msgtype);
		body_map.put("peer_a", peer_a);
		body_map.put("file", filename);
		do_sendmsg(AdcP2PTool.map2JSON(body_map), null, 0, remoteIp, remotePort);
	}
	
	/**
	 * Seed side of pf_req and pf_req_rp: it opens or reuses a shared multi-read file and queues
	 * one send packet per group. The send-queue check comes first so an overloaded seed drops the
	 * request without opening anything.
	 */
	private void do_peer_fileRequest(Map<String, Object> map, byte[] payload,
			String remoteIp, int remotePort,boolean isRepair) {
		long t0=System.currentTimeMillis();
		String file=(String)map.get("file");
		int sendlen=0;int count=0;
		String file_a_objkey=getP2P_file_a_objkey(file);
		String file_b_objkey=getP2P_file_b_objkey(file);
		int bits=(Integer)map.get("bits");
		int dpl=(Integer)map.get("dpl");
		int pkc=(Integer)map.get("pkc");
		int gpc=(Integer)map.get("gpc");
		PLog.Tracelog("request:"+bits+" dpl:"+dpl+" pkc:"+pkc+"gpc:"+gpc+" ..."+file_b_objkey);
		
		if(PeerSendMFDataPool.datalistSize()>P2P_SEND_DATA_LIST_COUNT_MAX){
			PLog.Tracelog("发送队列数据太多，等待....,此次忽略");
			return;
		}
		
		String fileFullPath=peer_fileDir+file;
		if(!isPathInDir(peer_fileDir,fileFullPath)){
			PLog.Tracelog("invalid file name:"+file);
			return;
		}
		// Seed files are found under a key separate from downloads, so one name can be downloaded
		// and served at the same time.
		AdcBaseFile bfile=AdcBaseFile.getObj(file_b_objkey);
		if(bfile==null){
			if(AdcBaseFile.getWorkingMRFileCount()>=P2P_MAX_WORKING_FILE_LIMIT){
				PLog.Tracelog("工作文件数量超过：."+P2P_MAX_WORKING_FILE_LIMIT+" 拒绝");
				String msgtype="pf_seed_refuse";
				Map<String,Object> body_map=new HashMap<String,Object>();
				body_map.put("msgtype", msgtype);
				body_map.put("file", file);
				body_map.put("peer_b", getDeviceId());
				do_sendmsg(AdcP2PTool.map2JSON(body_map), null, 0, remoteIp, remotePort);
				return;
			}
			bfile=new AdcPeerMultiReadFile(fileFullPath,file_b_objkey);
		}else{
			PLog.Tracelog("bfile !=null exists:"+fileFullPath);
		}
		file_b_objkey=bfile.getObjkey();
		AdcPeerMultiReadFile mrFile=(AdcPeerMultiReadFile)bfile;
		
		// Reuses an idle read handle when one exists; a new one is opened only while the file
		// holds fewer than P2P_ONE_FILE_SEED_CLINET_LIMIT handles.
		AdcPeerMultiReadFile.PeerMFileObject mfobj=mrFile.getIdleFileHandler();
		
		try{
			if(mfobj==null){
				if(mrFile.multiCount()<P2P_ONE_FILE_SEED_CLINET_LIMIT){
					mfobj=mrFile.getNewFileHandler(P2P_ONE_FILE_SEED_CLINET_LIMIT);
					PLog.Tracelog("新建一个mfobj...");
				}else{
					PLog.Tracelog(" mfobj  = null ");
				}
			}
			long t9=System.currentTimeMillis();
			if(mfobj!=null){
				PLog.Tracelog("request bits:"+bits+"gpc:"+gpc+" dpl:"+dpl);
				// Each group reads dpl*gpc bytes at bits*dpl + i*dpl*gpc; the cast keeps the first
				// product in long for large files. Example with dpl 1000, gpc 100, pkc 1500, bits
				// 10: 15 groups, the first read at offset 10000 and the second at 110000.
				for(int i=0;i<(pkc/gpc);i++){
					long t1=System.currentTimeMillis();
					// Checked for every group as well, so a long request stops queuing as soon as
					// the pool is full; the finally block still returns the handle.
					if(PeerSendMFDataPool.datalistSize()>P2P_SEND_DATA_LIST_COUNT_MAX){
						PLog.Tracelog("发送队列数据太多，等待....,此次忽略");
						return;
					}
					AdcPeerSendData senddata=AdcPeerSendData.obtain();
					
					int len=mrFile.readFile(mfobj,senddata.readbuf,dpl*gpc,(long)bits*dpl+i*dpl*gpc);
					if(len==0){
						PLog.Tracelog(" readlen=0  "+(bits+i));
					}else{
						count++;
					}
					sendlen+=len;
					
					//send
					String msgtype="pf_data";
					if(isRepair){
						msgtype="pfd_data_rp";
					}
					long t6=System.currentTimeMillis();
					senddata.do_init(len, remoteIp, remotePort);
					long t7=System.currentTimeMillis();
					senddata.msgtype=msgtype;
					senddata.file=file;
					senddata.filelen=mrFile.fileLength();
					senddata.start_bits=bits;
					senddata.pkc=pkc;
					senddata.dpl=dpl;
					senddata.group_pkc=gpc;
					senddata.group_idx=i;
					// A full group whose next start lies inside the file is not the end. Only the
					// last group of the request then carries nc=1, so the receiver asks for more.
					// Example with file length 250000, bits 0, dpl 1000, gpc 100: groups 0 and 1
					// are full with next starts 100000 and 200000, while group 2 reads 50000 bytes
					// and is marked eof=1.
					if(len>=dpl*gpc){
						if((long)bits*dpl+(i+1)*dpl*gpc<mrFile.fileLength()){
							senddata.eof=0;
							if(i==(pkc/gpc)-1){
								senddata.nc=1;//数据包继续请求标记
							}else{
								senddata.nc=0;
							}
						}else{
							senddata.eof=1;
							senddata.nc=0;
						}
					}else{
						senddata.eof=1;
						senddata.nc=0;
					}
					long t2=System.currentTimeMillis();
					PeerSendMFDataPool.putData(senddata);
					long t3=System.currentTimeMillis();
					PLog.Tracelog("frame-"+(bits+i)+" readTime:"+(t2-t1)+" putTime:"+(t3-t2)+" newSendDataTime:"+(t7-t6)+" setvalue:"+(t2-t7)+" senddata.idx:"+senddata.idx+" flag:"+senddata.idx_flag+" sendlistsize:"+PeerSendMFDataPool.datalistSize());
				}
				long t4=System.currentTimeMillis();
				PLog.Tracelog( "read over-"+bits+" sendlen:"+sendlen+" count:"+count+" time:"+(t4-t0)+" time2:"+(t4-t9)+" find:"+(t9-t0));
			}else{
				// No handle is free and the per-file limit is reached, so the requester gets
				// pf_seed_busy and marks this peer unfriendly.
				PLog.Tracelog("种子很忙：."+P2P_ONE_FILE_SEED_CLINET_LIMIT+" 稍后再试");
				String msgtype="pf_seed_busy";
				Map<String,Object> body_map=new HashMap<String,Object>();
				body_map.put("msgtype", msgtype);
				body_map.put("file", file);
				do_sendmsg(AdcP2PTool.map2JSON(body_map), null, 0, remoteIp, remotePort);
				
			}
		}finally{
			// Returns the handle on every path through the try block, including the early returns
			// and the case where it is null.
			mrFile.giveBackFileHandler(mfobj);
		}
	}
	/**
	 * The same path as a normal request, except that the packets go out as pfd_data_rp, which the
	 * receiver handles as repair data.
	 */
	private void do_peer_fileRequest_repair(Map<String, Object> map, byte[] payload,String remoteIp, int remotePort) {
		do_peer_fileRequest(map, payload, remoteIp, remotePort, true);
	}
	
	/**
	 * Answers an uh_s_7 by sending uh_s_7_ack, which echoes the addresses, straight to peer A's
	 * public address and port.
	 */
	private void do_udphole_step_7(Map<String, Object> map) {
		PLog.Tracelog("i", TAG, "do_udphole_step_7 收到PeerA的信息了 :"+AdcP2PTool.map2JSON(map));
		String peer_a = (String)map.get("peer_a");
		String peer_a_ip = (String)map.get("peer_a_ip");
		int peer_a_port = (Integer)map.get("peer_a_port");
		int peer_a_localport = (Integer)map.get("peer_a_localport");
		String peer_a_objkey = (String)map.get("peer_a_objkey");
		String peer_b =(String)map.get("peer_b");
		
		Map<String,Object> data_map=new HashMap<String,Object>();
		String mtype="uh_s_7_ack";
		data_map.put("msgtype", mtype);
		data_map.put("peer_a", peer_a);
		data_map.put("peer_a_ip", peer_a_ip);
		data_map.put("peer_a_port", peer_a_port);
		data_map.put("peer_a_localport", peer_a_localport);
		data_map.put("peer_b", peer_b);
		String peer_b_ip=(String)map.get("peer_b_ip");
		int peer_b_port=(Integer)map.get("peer_b_port");
		data_map.put("peer_b_ip", peer_b_ip);
		data_map.put("peer_b_port", peer_b_port);
		data_map.put("info", "收到这个说明已经穿透成功了，NAT穿透，这个是peerB直接会给你的信息");
		String msgbody=AdcP2PTool.map2JSON(data_map);
		do_sendmsg(msgbody, null, 0, peer_a_ip,peer_a_port);
	}

	/**
	 * Handles the server's reply to this peer's uh_s_1. When peer B was found and this peer's
	 * objkey is still registered, it sends uh_s_7 straight to peer B's public address. This opens
	 * this side's NAT mapping toward B.
	 */
	private void do_udphole_step_1_back(Map<String, Object> map) {
		PLog.Tracelog("i", TAG, "do_udphole_step_1_back:"+AdcP2PTool.map2JSON(map));
		//服务器收到PeerA的UDP连接，通知PeerA
		String peer_a = (String)map.get("peer_a");
		String peer_a_ip = (String)map.get("peer_a_ip");
		int peer_a_port = (Integer)map.get("peer_a_port");
		int peer_a_localport = (Integer)map.get("peer_a_localport");
		String peer_a_objkey = (String)map.get("peer_a_objkey");
		String peer_b =(String)map.get("peer_b");
		boolean peer_b_found=AdcP2PTool.booleanCheck(map.get("peer_b_found"));
		if(!peer_b_found){
			PLog.Tracelog("i", TAG, "not found:"+(String)map.get("peer_b"));
		}else{
			PLog.Tracelog("i", TAG, " found:"+(String)map.get("peer_b"));
			AdcBaseObj obj=AdcBaseObj.getObj(peer_a_objkey);
			if(obj!=null){
				PLog.Tracelog("i", TAG, "###############################   found:"+peer_a_objkey);
				AdcPeer peer=(AdcPeer)obj;
				Map<String,Object> data_map=new HashMap<String,Object>();
				String mtype="uh_s_7";
				data_map.put("msgtype", mtype);
				data_map.put("peer_a", peer_a);
				data_map.put("peer_a_ip", peer_a_ip);
				data_map.put("peer_a_port", peer_a_port);
				data_map.put("peer_a_localport", peer_a_localport);
				data_map.put("peer_b", peer_b);
				String peer_b_ip=(String)map.get("peer_b_ip");
				int peer_b_port=(Integer)map.get("peer_b_port");
				data_map.put("peer_b_ip", peer_b_ip);
				data_map.put("peer_b_port", peer_b_port);
				data_map.put("info", "这个是peerA NAT过来的消息，收到它，表明peerA消息p2p到你这里了");
				do_sendmsg(AdcP2PTool.map2JSON(data_map), null, 0, peer_b_ip, peer_b_port);
			}else{
				PLog.Tracelog("i", TAG, "#########################not found:"+peer_a_objkey);
			}
		}
	}
	
	private void do_init_ntserver(NTEventUtil.NTWorkEventNotify eventNotify,Object eventObj) {
	}
	
	/**
	 * Peer B's side: when the relayed request carries a positive peer A port, it sends uh_s_3 to
	 * that address to open B's NAT mapping toward A.
	 */
	private void do_udphole_step_2(Map<String, Object> map, byte[] payload) {
		PLog.Tracelog("i", TAG, "do_udphole_step_2 peerB收到holeserver转发peerA的请求,说请求连接peerB...................................");
		
		String peer_a = (String)map.get("peer_a");
		String peer_a_ip = (String)map.get("peer_a_ip");
		int peer_a_port = (Integer)map.get("peer_a_port");
		int peer_a_localport = (Integer)map.get("peer_a_localport");
		String peer_a_objkey = (String)map.get("peer_a_objkey");
		String peer_b =(String)map.get("peer_b");
		String peer_b_ip =(String)map.get("peer_b_ip");
		int peer_b_port =(Integer)map.get("peer_b_port");
		
		if(peer_a_port>0){
			//向peerA打一个洞
			Map<String,Object> data_map=new HashMap<String,Object>();
			String mtype="uh_s_3";
			data_map.put("msgtype", mtype);
			data_map.put("peer_a", peer_a);
			data_map.put("peer_a_ip", peer_a_ip);
			data_map.put("peer_a_port", peer_a_port);
			data_map.put("peer_a_localport", peer_a_localport);
			data_map.put("peer_a_objkey", peer_a_objkey);
			data_map.put("peer_b", peer_b);
			data_map.put("peer_b_ip", peer_b_ip);
			data_map.put("peer_b_port", peer_b_port);
			data_map.put("info", "peer_b主动在NAT2上打一个peerA的洞");
			String msgbody=AdcP2PTool.map2JSON(data_map);
			do_sendmsg(msgbody, null, 0, peer_a_ip,peer_a_port);
		}
	}
	
	/**
	 * Peer A only logs the uh_s_3 that arrived through the newly opened path.
	 */
	private void do_udphole_step_3(Map<String, Object> map, byte[] payload) {
		PLog.Tracelog("i", TAG, "do_udphole_step_3 peerA收到 peerA的打洞数据...................................");
		PLog.Tracelog("i", TAG, ""+AdcP2PTool.map2JSON(map));
	}
	
	/**
	 * Parses the returned body, which must be JSON containing objkey; a null or unparsable body
	 * throws, and do_msg catches it.
	 */
	private void do_back_loginAffixBody(Map<String, Object> map) {
		//远程调用时返回的结果
		String from=(String)map.get("from");
		String to=(String)map.get("to");
		String body=(String)map.get("body");
		String msgtype=(String)map.get("msgtype");
		Map<String,Object> rebody_map=AdcP2PTool.json2Map(body);
		String objkey=AdcP2PTool.strCheck(rebody_map.get("objkey"));
		AdcPeerAction obj=(AdcPeerAction)AdcBaseObj.getObj(objkey,AdcPeerAction.class);
	}

	private void do_udphole_step_1(Map<String, Object> map, byte[] payload) {
		
	}
	/**
	 * Asks the hole server to relay a connection request to peer_b, sending this device's id, its
	 * peer objkey and its local UDP port so the server can pair both sides.
	 */
	private void do_PeerA_connect_hs_to_PeerB(String hs_ip,int hs_port,String peer_b) {
		boolean peer_b_hole=true;
		String msgtype= "uh_s_1";
		Map<String,Object> data_map=new HashMap<String,Object>();
		data_map.put("msgtype", msgtype);
		data_map.put("peer_a", deviceId);
		data_map.put("peer_a_objkey", adcPeer.getObjkey());
		data_map.put("peer_b", peer_b);
		data_map.put("peer_a_localport", getLocalPort());
		data_map.put("peer_b_hole", peer_b_hole);
		String msgbody = AdcP2PTool.map2JSON(data_map);
		//直接给Server发送消息,帮我打洞。
		do_sendmsg(msgbody, null, 0, hs_ip ,hs_port);
	}
	
	/**
	 * Adds a trailing '/' to both directories and checks each one with checkDir before it is used.
	 */
	public void setDownloadDir(String tempDir,String fileDir) {
		this.peer_tempDir=tempDir;
		if(!this.peer_tempDir.endsWith("/")){
			this.peer_tempDir=this.peer_tempDir+"/";
		}
		AdcP2PTool.checkDir(this.peer_tempDir);
		
		this.peer_fileDir=fileDir;
		if(!this.peer_fileDir.endsWith("/")){
			this.peer_fileDir=this.peer_fileDir+"/";
		}
		AdcP2PTool.checkDir(this.peer_fileDir);
	}
	
	/**
	 * Writes the static limit, so the new value applies to every instance.
	 */
	public void setFileFaillimit(int limit){
		FILE_DOWN_FAILED_LIMIT=limit;
	}
	/**
	 * Replaces any current task list with a new empty one; until this runs, tasks cannot be
	 * queued.
	 */
	public void loadDownFileTaskList(){
		String taskfile=peer_tempDir+"tasklist.list";
		dfTaskList=new AdcPeerDownFileTaskList();
	}
	
	public int putDownFileTask(String furl,String fmd5,String fsavePath){
		return putDownFileTask(furl, fmd5, "", fsavePath);
	}
	/**
	 * Returns 0 when added, 1 when no task list exists yet, and 2 when a task with the same furl
	 * is already listed. After each add the whole list is written to tasklist.list in the temp
	 * directory.
	 */
	public int putDownFileTask(String furl,String fmd5,String cbdata,String fsavePath){
		int res=0;
		if(dfTaskList==null){
			res=1;
		}else{
			if(!dfTaskList.checkTaskExists(furl)){
				AdcPeerDownFileTask task=new AdcPeerDownFileTask();
				task.furl=furl;
				task.fsavePath=fsavePath;
				task.fmd5=fmd5;
				if(task.fmd5==null) task.fmd5="";
				task.cbdata=cbdata;
				dfTaskList.tasklist.add(task);
				String taskfile=peer_tempDir+"tasklist.list";
				AdcPeerDownFileTaskList.writeJsonFile(dfTaskList,taskfile);
				res=0;
			}else{
				res=2;
			}
			
		}
		return res;
	}
	
	/**
	 * Sweeps at most once per PEER_MULTIRF_ALIVE_TIMEOUT seconds, though the task thread calls it
	 * on every pass. It walks from the end so the loop stays valid if releasing a file shrinks
	 * that list. Each entry's failure is swallowed so one bad file does not stop the sweep.
	 */
	private void do_checkMRFileAlive(){
		if(Math.abs(System.currentTimeMillis()-last_check_multiRF_alive_Time)<PEER_MULTIRF_ALIVE_TIMEOUT*1000)return;
		last_check_multiRF_alive_Time=System.currentTimeMillis();
		try{
			ArrayList<AdcBaseFile> mrFileList=AdcBaseFile.getMRFList();
			if(mrFileList.size()>0){
				for(int i=mrFileList.size()-1;i>=0;i--){
					try{
						AdcPeerMultiReadFile mrFile=(AdcPeerMultiReadFile)mrFileList.get(i);
						if(!mrFile.isWorkingAlive(PEER_MULTIRF_ALIVE_TIMEOUT*1000)){
							PLog.Tracelog("@@@@@@@@@@@@@@@@@@@种子文件空闲 ，关闭seed文件："+mrFile.getPeerFile());
							AdcPeerMultiReadFile.do_releaseMRFile(mrFile);
						}
					}catch(Exception ex){
						
					}
				}
			}
		}catch(Exception ex){
		
		}
	}
	
	public void do_downloadFile(AdcPeerDownFileTask task,final String furl,final String flen){
			do_download_file_works(task, furl, flen);
	}
	

	/**
	 * A file with the same name already in the download directory counts as done: the task is set
	 * to state 5 and event 25 is sent. Otherwise the tracker is asked: retcode 0 starts P2P, 1 or
	 * a reply without retcode goes to HTTP, and 2 or an unknown code waits in state 1. A failed or
	 * unreadable request counts a P2P failure and waits in state 27.
	 */
	private void do_download_file_works(AdcPeerDownFileTask task,final String furl,final String flen){
		PLog.Tracelog("next to do_download_file_works#####################");
		String FullName=this.peer_fileDir+AdcP2PTool.getFileNameFromUrl(furl);
		boolean bHasDowned=checkFileDownEnd2(FullName);
		if(bHasDowned){
			task.flen=String.valueOf(AdcP2PTool.getFileLength(FullName));
			task.downtype="EXISTS";
			task.workstatus=5;
			task.resetError();
			do_p2p_peerEvent(25,task,Long.parseLong(task.flen));
			PLog.Tracelog("文件存在,校验正确，告知下载完成!");
		}else{
			if(!P2PEnabled){
				do_httpdown_task(task);
			}else{
				try{
					String url = tracker_addr+"tracker/download.do";
					PLog.Tracelog("i",TAG, "url :"+url);
					String action_flag = "p2p_down";
					HashMap<String,String> param = new HashMap<String,String>();
					param.put("action_flag", action_flag);
					param.put("os","android");
					param.put("id",getDeviceId());
					param.put("furl",furl);
					param.put("trk_path","");
					param.put("flen",flen);
					param.put("fmd5"," ");
				    NameValuePair[] pairs = HttpClientHelper.mapToPairs(param);
				    HttpPostRet data = HttpUtils.gethttpRet(url, null, pairs,"post");
				    if(data!=null){
				    	try{
				    		Map<String,Object> map=AdcP2PTool.json2Map(data.json);
							if(map!=null && map.get("retcode")!=null){
								int retcode=(Integer)map.get("retcode");
								if(retcode==0){
									String tracker_json=(String)map.get("tracker");
									PLog.Tracelog("i","info", tracker_json);
									AdcTracker tracker=JSON.parseObject(tracker_json, AdcTracker.class);
									// Removes this device from the peer list so it never picks
									// itself as a source.
									tracker.plist.remove(this.getDeviceId());
									saveTrackerInfo(tracker,tracker_json);
									task.flen=tracker.flen;
									task.fmd5=tracker.fmd5;
									task.setTracker(tracker);
									task.totalWaitforSecons=0;
									//验证文件是否下载完成？
									boolean exists=false;
									boolean checkResult=true;
									String savePath=this.peer_fileDir;
									String saveFullName=savePath+AdcP2PTool.getFileNameFromUrl(furl);
									// Against the tracker's length, a file of exactly flen bytes
									// counts as already downloaded.
									exists=checkFileDownEnd(saveFullName, task.flen, task.fmd5);
									if(exists && checkResult){
										task.downtype="EXISTS";
										task.workstatus=5;
										task.resetError();
										do_p2p_peerEvent(25,task,Long.parseLong(task.flen));
										PLog.Tracelog("文件存在,校验正确，告知下载完成!");
									}else{
										// Resumes from the start index stored in task.param by the
										// previous request for this task.
										int offset=(Integer)task.param.get("bits");
										do_download_file_p2p(task,furl,tracker.flen,tracker,offset);
									}
								}else if(retcode==1){
									task.totalWaitforSecons=0;
									do_httpdown_task(task);
								}else if(retcode==2){
									//等待一段时间再查询服务器
									task.workstatus=1;
									task.lastWaitForTime=System.currentTimeMillis();
									PLog.Tracelog("还没有某个peer有种子，需等待一段时间后再尝试"+task.furl);
								}else{
									PLog.Tracelog("返回码不认识，请查询服务器对应retcode码："+retcode);
									task.workstatus=1;
									task.lastWaitForTime=System.currentTimeMillis();
								}
							}else{
								task.totalWaitforSecons=0;
								do_httpdown_task(task);
							}
					    }catch(Exception ex){
					    	task.P2PDown_Failed_Count++;
					    	task.lastWaitForTime=System.currentTimeMillis();
							task.workstatus=27;
					    }
				    }else{
				    	PLog.Tracelog("i","info", "data error!");
				    	task.P2PDown_Failed_Count++;
				    	task.lastWaitForTime=System.currentTimeMillis();
						task.workstatus=27;
				    }
					
				}catch(Exception ex){
					PLog.Tracelog("i","info", "do_download_file_works Error!");
					task.P2PDown_Failed_Count++;
					task.lastWaitForTime=System.currentTimeMillis();
					task.workstatus=27;
				}
			}
		}
		
	}
	
	
	/**
	 * The saved name uses the last part of fsavePath when it is set, otherwise the last part of
	 * furl, always inside the download directory. State 13 is set before the download starts, so a
	 * caught exception leaves the task in that state.
	 */
	private void do_httpdown_task(AdcPeerDownFileTask task) {
		try{
			String saveFullName="";
			if("".equals(task.fsavePath)){
				saveFullName=peer_fileDir+AdcP2PTool.getFileNameFromUrl(task.furl);
			}else{
				saveFullName=peer_fileDir+AdcP2PTool.getFileNameFromUrl(task.fsavePath);
			}
			if(httpDown==null){
				httpDown=new AdcHttpDown(httpdownEvent,task);
			}
			httpDown.settask(task);
			task.workstatus=13;
			httpDown.httpDownload(task.furl,saveFullName,peer_tempDir);
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
	}
	
	public void stopDown(){
	
	}
	/**
	 * Maps HTTP download events to task state. 13 and 12 are only forwarded, while 14 and 24
	 * record completion and the length. Any other code counts against the shared fileErrorCount:
	 * past the limit the task is dropped and event 32 is sent, otherwise the task goes to state
	 * 22. The returned value is always false.
	 */
	private void initHttpDownEvent(final AdcPeerAction pAction){
		if(httpdownEvent==null){
			httpdownEvent=new AdcHttpDown.HttpDownEvent() {
				@Override
				public boolean do_DownProgressEvent(int nEventCmd,long downlen,long filelength,
						String desc,Object obj) {
					AdcPeerDownFileTask task=(AdcPeerDownFileTask)obj;
					switch(nEventCmd){
						case 13:
							do_peerEvent(nEventCmd, task.furl,downlen,filelength,"", task.cbdata);
							break;
						case 12:
							do_peerEvent(nEventCmd, task.furl,downlen,filelength,desc, task.cbdata);
							break;
						case 14:
							task.downtype="HTTP";
							task.workstatus=14;
							task.flen=String.valueOf(filelength);
							task.resetError();
							do_peerEvent(nEventCmd, task.furl,downlen,filelength,"", task.cbdata);
							break;
						case 24:
							task.downtype="EXISTS";
							task.workstatus=24;
							task.resetError();
							task.flen=String.valueOf(filelength);
							do_peerEvent(nEventCmd, task.furl,downlen,filelength,"", task.cbdata);
							break;
						default:
							fileErrorCount++;
							if(fileErrorCount>FILE_DOWN_FAILED_LIMIT){
								fileErrorCount=0;
								delete_trackerfile(task.furl);
								dfTaskList.tasklist.remove(task);
								task.closeFile();
								do_peerEvent(32, task.furl,0,100,"PEER REFUSE", task.cbdata);
							}else{
								task.workstatus=22;
								do_peerEvent(22, task.furl,downlen,filelength,"", task.cbdata);
							}
							
							break;
					}
					return false;
				}
			};
		}
	}
		
	/**
	 * Compares only existence and length; a null or non-numeric flen throws NumberFormatException
	 * to the caller.
	 */
	private boolean checkFileDownEnd(String filename,String flen,String filemd5){
		boolean bFileEnd=false;
		File file=new File(filename);
		try{
			if(file.exists() && file.isFile()){
				if(file.length()==Long.parseLong(flen)){
					bFileEnd=true;
				}
			}
		}catch(Throwable tr){
			throw tr;
		}
		return bFileEnd;
	}
	
		
	/**
	 * True for any regular file with that name, whatever its size.
	 */
	private boolean checkFileDownEnd2(String filename){
		boolean bFileEnd=false;
		File file=new File(filename);
		try{
			if(file.exists() && file.isFile()){
				bFileEnd=true;
			}
		}catch(Throwable tr){
			throw tr;
		}
		return bFileEnd;
	}
	
	

	private void do_Notify_tracker_downfile_status(AdcPeerDownFileTask task,String furl,String flen,String fmd5,int fileexists) {
	}
	
	/**
	 * The tracker file path is the temp directory plus the MD5 of furl, "_", the file name and
	 * ".track". A failed write is swallowed and reported as false.
	 */
	private boolean saveTrackerInfo(AdcTracker tracker,String tracker_json) {
		boolean bRet=false;
    	String trk_name=AdcP2PTool.getFileNameNoPath(tracker.furl);
    	String key=AdcP2PMD5.md5(tracker.furl);
    	String trk_path=key+"_"+trk_name+".track";
    	trk_path=peer_tempDir+trk_path;
		try{
			AdcJSONFile.writeFile(trk_path, tracker_json);
			bRet=true;
		}catch(Exception e){
		}
		return bRet;
	}
	
	/**
	 * Builds the same path as saveTrackerInfo; the two must stay in step or the saved file is
	 * never removed.
	 */
	private boolean delete_trackerfile(String furl) {
		boolean bRet=false;
		String trk_name=AdcP2PTool.getFileNameNoPath(furl);
    	String key=AdcP2PMD5.md5(furl);
    	String trk_path=key+"_"+trk_name+".track";
		trk_path=peer_tempDir+trk_path;
		AdcP2PTool.deleteFile(trk_path);
		bRet=true;
		return bRet;
	}
	private void deleteTrackerpath(String furl) {
		String trk_name=AdcP2PTool.getFileNameNoPath(furl);
    	String key=AdcP2PMD5.md5(furl);
    	String trk_path=key+"_"+trk_name+".track";
		trk_path=peer_tempDir+trk_path;
		AdcP2PTool.deleteFile(trk_path);
		
	}
	
	/**
	 * Returns null when the request fails, the reply is empty or unparsable, or any step throws; a
	 * missing or mistyped field also ends in null through the catch.
	 */
	private AdcRequestPeer do_get_peeraddr(String id){
		AdcRequestPeer peer=null;
		try{
			String url = tracker_addr+"tracker/peeraddr.do";
			PLog.Tracelog("i", TAG, "url :"+url);
			String action_flag = "peer_addr";
			HashMap<String,String> param = new HashMap<String,String>();
			param.put("action_flag", action_flag);
			param.put("os","android");
			param.put("id",id);
		    NameValuePair[] pairs = HttpClientHelper.mapToPairs(param);
		    HttpPostRet data = HttpUtils.gethttpRet(url, null, pairs, "post");
		    if(data!=null){
		    	PLog.Tracelog2("json="+data.json);
		    	Map<String,Object> map=AdcP2PTool.json2Map(data.json);
				if(map!=null){
					peer=new AdcRequestPeer();
					peer.id=(String)map.get("peer");
					peer.i=(String)map.get("peer_ip");
					peer.p=(Integer)map.get("peer_port");
				}
		    }
		}catch(Exception ex){

		}
		return peer;
	}
	
	/**
	 * Picks random peers from the tracker list until one resolves to an address or
	 * P2P_QUERY_PEER_ADDR_TRYCOUNT tries are used. An empty list makes get(0) throw, which
	 * do_download_file_works catches and turns into state 27.
	 */
	protected void do_download_file_p2p(AdcPeerDownFileTask task,final String furl,
			final String flen,AdcTracker tracker,int bits) {
		AdcRequestPeer peerInfo=null;
		String peer_b="";
		int remotePort=0;
		String remoteIp="";
		int idx=-1;
		//get peer
		int trycount=0;
		do{
			trycount++;
			if(trycount>P2P_QUERY_PEER_ADDR_TRYCOUNT)break; 
			idx=(int)(Math.random()*tracker.plist.size());
			String peer=tracker.plist.get(idx);
			if(peer.equals(this.getDeviceId()))continue;
			if(task.unfriendlyPeerList.indexOf(peer)>=0){
				PLog.Tracelog("peer:"+peer+" is unfriendly Peer.  try anothoer peer...");
				continue;
			}
			PLog.Tracelog2("peer:"+peer);
			peerInfo=do_get_peeraddr(peer);
		}while(peerInfo==null);
		
		// After all tries fail, only the last picked peer is removed from the list before the
		// tracker file is rewritten; the task then waits in state 1.
		if(peerInfo==null){
			tracker.plist.remove(idx);
			saveTrackerInfo(tracker,JSON.toJSONString(tracker));
			String desc="查询peer次数max："+P2P_QUERY_PEER_ADDR_TRYCOUNT+" trycount:"+trycount;
			do_p2p_peerEvent(11,task,Long.parseLong(task.flen),desc);
			PLog.Tracelog("还没有某个peer有种子,"+desc+"，需等待一段时间后再尝试 currentWaitTime: "+(task.totalWaitforSecons+task.getThisWaittingSeconds())+" baseTime:"+P2P_TRKSRV_RESPONSE_TIMEOUT +" for:"+task.furl);
			task.P2PDown_Failed_Count++;
			task.workstatus=1;
			task.lastWaitForTime=System.currentTimeMillis();
		}else{
			remoteIp=peerInfo.i;
			remotePort=peerInfo.p;
			peer_b=peerInfo.id;
			// The hole-punch request to the server goes out before the first data request, so both
			// NAT mappings can open while the task waits.
			do_PeerA_connect_hs_to_PeerB(serverAddr, serverPort,peer_b);
			String desc="get p2p data from  peer_b:"+peer_b;
			do_p2p_peerEvent(2,task,Long.parseLong(task.flen),desc);
			task.workstatus=10;
			String file=AdcP2PTool.getFileNameFromUrl(furl);
			String fileFullPath=peer_tempDir+file+".p2p";
			String objkey=getP2P_file_a_objkey(file);
			PLog.Tracelog("i", "info", "&&&&&&&&&&&&&&&&&&&&&&&&&&&&");PLog.Tracelog("i", "info", "afile setobjkey:"+objkey);
			AdcBaseFile afile=AdcBaseFile.getObj(objkey);
			if(afile==null){
				PLog.Tracelog(" @ @@@@@next to create file ccc :"+fileFullPath); 
				afile=new AdcPeerFile(fileFullPath,"rw",Long.parseLong(flen),objkey);
			}
			((AdcPeerFile)afile).setDownTask(task);
			task.setPeerFile((AdcPeerFile)afile);
			
			String file_a_objkey=afile.getObjkey();PLog.Tracelog("i", "info", ">>>>>>>>>>>>>>>>><<<<<<<<<<<<<<<<<<<<");PLog.Tracelog("i", "info", "afile getobjkey:"+file_a_objkey);
			int dpl=AdcPeerFile.DATA_PACKET_LENGTH;
			// The first request asks for a single packet; its nc reply then triggers the larger
			// 1500-packet batches from do_request_file_A.
			int pkc=1;
			int gpc=1;
			
			String msgtype="pf_req";
			Map<String,Object> body_map=new HashMap<String,Object>();
			body_map.put("msgtype", msgtype);
			body_map.put("peer_a", getDeviceId());
			body_map.put("file", AdcP2PTool.getFileNameFromUrl(furl));
			body_map.put("bits", bits);
			body_map.put("dpl", dpl);
			body_map.put("pkc", pkc);
			body_map.put("gpc", gpc);
			// Stored before sending so do_request_file_recall and do_request_file_repair can
			// rebuild the request, and so a busy reply can name peer_b.
			task.param.put("msgtype", msgtype);
			task.param.put("peer_a", getDeviceId());
			task.param.put("peer_b", peer_b);
			task.param.put("file", AdcP2PTool.getFileNameFromUrl(furl));
			task.param.put("bits", bits);
			task.param.put("dpl", dpl);
			task.param.put("pkc", pkc);
			task.param.put("gpc", gpc);
			task.param.put("remoteIp", remoteIp);
			task.param.put("remotePort", remotePort);
			//send msg request data from peerB or peerC  p2p...
			task.doAliveTime();
			PLog.Tracelog2("request pos: "+bits+"       do_download_file_p2p  <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
			do_sendmsg(AdcP2PTool.map2JSON(body_map),null,0,remoteIp,remotePort);
			// Overwrites the state 10 set just above before the task thread sees it; state 9
			// starts the handshake timeout check.
			task.workstatus=9;
		}
		
	}
	
	/**
	 * The receiving side's key is the MD5 of the bare file name; the seed side below hashes the
	 * name plus a suffix so the two keys differ.
	 */
	private String getP2P_file_a_objkey(String filename){
		return AdcP2PMD5.md5(filename);
	}
	private String getP2P_file_b_objkey(String filename){
		return AdcP2PMD5.md5(filename+".p2p_seed");
	}
	
	/**
	 * Canonical paths resolve ".." and symbolic links before comparing. The separator is added so
	 * "/data/tmp2/x" is not taken as lying inside "/data/tmp". An IOException counts as outside.
	 */
	private static boolean isPathInDir(String baseDir,String fullPath){
		try{
			String base=new File(baseDir).getCanonicalPath();
			String target=new File(fullPath).getCanonicalPath();
			return target.startsWith(base.endsWith(File.separator)?base:base+File.separator);
		}catch(IOException e){
			return false;
		}
	}
	
	/**
	 * Adds a trailing '/' so the endpoint names can be appended directly.
	 */
	public void setTracker(String trackerAddr) {
		this.tracker_addr=trackerAddr;
		if(!tracker_addr.endsWith("/")){
			tracker_addr=tracker_addr+"/";
		}
	}
	/**
	 * Reports the task's flen as both the downloaded and the total length, so listeners see the
	 * full size.
	 */
	private void do_p2p_peerEvent(int nEventCmd,AdcPeerDownFileTask task,long downlen){
		do_peerEvent(nEventCmd, task.furl, Long.parseLong(task.flen), Long.parseLong(task.flen), "",task.cbdata);
	}
	private void do_p2p_peerEvent(int nEventCmd,AdcPeerDownFileTask task,long downlen,String desc){
		do_peerEvent(nEventCmd, task.furl, Long.parseLong(task.flen), Long.parseLong(task.flen), desc,task.cbdata);
	}
	/**
	 * Values go to the listener as strings. Any exception from the listener, including a null
	 * listener, is swallowed so the calling worker keeps running.
	 */
	private void do_peerEvent(int nEventCmd,String furl,long downlen,long filelength,String desc,String cbdata){
		
		Map<String,Object> peerEventParam=new HashMap<String,Object>();
		peerEventParam.put("furl", furl);
		peerEventParam.put("file", AdcP2PTool.getFileNameFromUrl(furl));
		peerEventParam.put("downlen",String.valueOf(downlen));
		peerEventParam.put("filelength",String.valueOf(filelength));
		peerEventParam.put("desc", desc);
		peerEventParam.put("cbdata", cbdata);
		PLog.Tracelog("do_peerEvent++++++++++++++++++++++++++: downlen== "+downlen+" filelength =="+filelength);
		try{
			peerEvent.do_FileDownEvent(nEventCmd, peerEventParam,peerEventObj);
		}catch(Exception ex){
			
		}
	}
	public void setP2PEnabled(boolean enabled) {
		this.P2PEnabled=enabled;
	}
	public boolean getP2PEnabled(){
		return P2PEnabled;
	}
	
    /**
     * Task loop: each pass, about once a second plus any sleeps inside a case, it sweeps idle seed
     * files and advances only the head of tasklist. When tasklist is empty it moves one task back
     * from failedlist and restarts it at state 0.
     */
    public class ThreadTaskRun implements Runnable{
    	private AdcPeerAction pAction;
    	String flag;
    	
    	public ThreadTaskRun(String flag,AdcPeerAction pAction){
    		this.flag=flag;
    		this.pAction=pAction;
    	}
		@Override
		public void run() {
			
			while(poolRunning){
				try{
					do_checkMRFileAlive();
					if(dfTaskList!=null){
						if(dfTaskList.tasklist.size()>0){
							AdcPeerDownFileTask task=(AdcPeerDownFileTask)dfTaskList.tasklist.get(0);
							
							// Checked before the switch, so too many P2P failures override
							// whatever state the task was in.
							if(task.P2PDown_Failed_Count>P2P_DOWN_FAILED_LIMIT_CHANGE_TO_HTTPDOWN){
								PLog.Tracelog("p2p下载失败次数："+task.P2PDown_Failed_Count+" base:"+P2P_DOWN_FAILED_LIMIT_CHANGE_TO_HTTPDOWN+" 转到httpdown模式:"+task.furl);
								task.workstatus=29;
							}
							
							switch(task.workstatus){
							case 0:
								do_downloadFile(task, task.furl, task.flen);
								break;
							case 1:
								// Example with the defaults: a summed wait of 90 plus 30 now gives
								// 120 >= 120, so the task goes to HTTP. With 60 plus 30 the
								// interval is reached, the total becomes 90 and the task is
								// retried. Under 30 seconds, when other tasks are waiting, this
								// one is parked in failedlist so the next can run.
								if(task.totalWaitforSecons+task.getThisWaittingSeconds()>=P2P_WAITFOR_SEED_TIMEOUT){
									task.workstatus=29;
									PLog.Tracelog("本次等待："+(task.totalWaitforSecons+task.getThisWaittingSeconds())+" 阀值："+P2P_WAITFOR_SEED_TIMEOUT+" 转到httpdown模式.");
								}else if(task.getThisWaittingSeconds()>=P2P_WAITFOR_SEED_INTERVAL){
									PLog.Tracelog("本次等待："+task.getThisWaittingSeconds()+" 阀值："+P2P_WAITFOR_SEED_INTERVAL+" 重新尝试下载.");
									task.totalWaitforSecons+=task.getThisWaittingSeconds();
									task.lastWaitForTime=System.currentTimeMillis();
									task.workstatus=0;
								}else if(dfTaskList.tasklist.size()>1){
									task.resetError();
									dfTaskList.failedlist.add(task);
									dfTaskList.tasklist.remove(0);
									do_peerEvent(1, task.furl, 0, 100, "还有其他任务等待，则将此任务转入后台", task.cbdata);
								}
								break;
							case 27:
								// Same scheme as state 1, using the tracker interval and timeout.
								if(task.totalWaitforSecons+task.getThisWaittingSeconds()>=P2P_TRKSRV_RESPONSE_TIMEOUT){
									task.workstatus=29;
								}else if(task.getThisWaittingSeconds()>=P2P_WAITFOR_TRKSRV_INTERVAL){
									task.totalWaitforSecons+=task.getThisWaittingSeconds();
									task.lastWaitForTime=System.currentTimeMillis();
									task.workstatus=0;
								}else if(dfTaskList.tasklist.size()>1){
									task.resetError();
									dfTaskList.failedlist.add(task);
									dfTaskList.tasklist.remove(0);
									do_peerEvent(1, task.furl, 0, 100, "", task.cbdata);
								}
								break;
							case 2:
								// A stalled transfer first gets its last request sent again; only
								// a receive timeout restarts the whole download from the tracker
								// query.
								boolean timeout=task.isAliveTimeout();
								if(timeout){
									do_request_file_recall(task);
									break;
								}
								boolean timeoutit=task.isRcvTimeout();
								if(timeoutit){
									PLog.Tracelog("isRcvTimeout next to ddo_downloadFile### ##### #####");
									do_downloadFile(task, task.furl, task.flen);
								}
								
								break;
								
							case 31:
								// The same checks as state 2, but with explicit arguments, for a
								// task that has just requested a large batch.
								timeout=task.isAliveTimeout(150);
								if(timeout){
									do_request_file_recall(task);
									break;
								}
								timeoutit=task.isRcvTimeout(4);
								if(timeoutit){
									PLog.Tracelog("isRcvTimeout next to ddo_downloadFile### ##### #####");
									do_downloadFile(task, task.furl, task.flen);
								}
								
								break;
							case 3:
								do_request_file_repair(task);
								break;
							case 9:
								// No data arrived after the first request, so it counts a failure,
								// reports event 28 and starts over, which may pick another peer.
								if(task.isConnectionHANDTimeout()){
									PLog.Tracelog("TASK_STATUS_P2P_CONNECTION_HAND timeout next to ddo_downloadFile#######################################################");
									task.P2PDown_Failed_Count++;
									do_peerEvent(28, task.furl, 0, 100, "PEER NO RESPONSE", task.cbdata);
									do_downloadFile(task, task.furl, task.flen);
								}
								break;
							case 10:
								// waiting for the hole punching handshake
								try {
									Thread.sleep(500);
								} catch (Exception e) {}
								break;
							case 8:
								PLog.Tracelog("TASK_STATUS_SEED_REFUSE ...");
								do_peerEvent(28, task.furl, 0, 100, "PEER REFUSE", task.cbdata);
								// This sleep holds the only task thread, so no other task advances
								// for those two seconds.
								try {
									Thread.sleep(2000);
								} catch (Exception e) {}
								do_downloadFile(task, task.furl, task.flen);
								break;
							case 7:
								PLog.Tracelog("TASK_STATUS_SEED_BUSY ...");
								do_peerEvent(28, task.furl, 0, 100, "PEER SEED BUSY", task.cbdata);
								do_downloadFile(task, task.furl, task.flen);
								break;
							case 29:
								do_peerEvent(29, task.furl, 0, 100, "", task.cbdata);
								// do_httpdown_task moves the task to state 13, so the HTTP
								// download starts only once.
								do_httpdown_task(task);
								break;
							case 4:
							case 22:
								// Each HTTP failure adds to Fatal_Error_count. Past
								// FILE_DOWN_FAILED_LIMIT the task is dropped and the list saved;
								// otherwise it is parked in failedlist for a later retry.
								try {
									Thread.sleep(1000);
								} catch (Exception e) {}
								task.resetError();
								task.HttpDown_Failed_Count++;
								task.Fatal_Error_count++;
								if(task.Fatal_Error_count>FILE_DOWN_FAILED_LIMIT){
									delete_trackerfile(task.furl);
									dfTaskList.tasklist.remove(0);
									task.closeFile();
									String failfile=peer_tempDir+"tasklist.list";
									AdcPeerDownFileTaskList.writeJsonFile(dfTaskList,failfile);
									do_peerEvent(32, task.furl, 0, 100, "PEER REFUSE", task.cbdata);
									break;
								}
								dfTaskList.failedlist.add(task);
								dfTaskList.tasklist.remove(0);
								task.closeFile();
								break;
							case 5:
							case 14:
							case 24:
							case 25:
								// Every finished state clears the tracker file and the .p2p temp
								// file, marks the task 30, removes it from the list and saves the
								// list.
								delete_trackerfile(task.furl);
								task.resetError();
								task.workstatus=30;
								dfTaskList.tasklist.remove(0);	
								String taskfile=peer_tempDir+"tasklist.list";
								AdcPeerDownFileTaskList.writeJsonFile(dfTaskList,taskfile);
								//del P2P temp file  
								AdcP2PTool.deleteFile(peer_tempDir+AdcP2PTool.getFileNameFromUrl(task.furl)+".p2p");
								PLog.Tracelog(task.downtype+" "+AdcP2PTool.getFileNameFromUrl(task.furl)+" DOWNEND!");
								do_Notify_tracker_downfile_status(task, task.furl,task.flen,task.fmd5,1);
								task.closeFile();
								break;
							// A task left in state 30 at the head is removed and the list saved
							// again.
							case 30:
								dfTaskList.tasklist.remove(0);	
								taskfile=peer_tempDir+"tasklist.list";
								AdcPeerDownFileTaskList.writeJsonFile(dfTaskList,taskfile);
								break;
							default:
								break;
							}
							
						}else if(dfTaskList.failedlist.size()>0){
							AdcPeerDownFileTask task=(AdcPeerDownFileTask)dfTaskList.failedlist.remove(0);
							dfTaskList.tasklist.add(task);
							task.workstatus=0;
							task.resetError();
							// Checked after the removal, so the pause happens when exactly one
							// failed task remains behind the one just moved back.
							if(dfTaskList.failedlist.size()==1){
								try {
									Thread.sleep(2000);
								} catch (Exception e) {}
							}
						}
					}
				}catch(Exception ex){
					ex.printStackTrace();
				}
				try {
					Thread.sleep(1000);
				} catch (Exception e) {}
			}
		}
    }
    
    
    /**
     * Worker loop for queued messages: it runs at the elevated Android thread priority and polls
     * every millisecond when the queue is empty. Several workers share the queue, so pop can
     * return null after the size check; that case is skipped.
     */
    public class ThreadWRFileTaskRun implements Runnable{
    	private AdcPeerAction pAction;
    	String flag;
    	public ThreadWRFileTaskRun(String flag,AdcPeerAction pAction){
    		this.flag=flag;
    		this.pAction=pAction;
    	}
		@Override
		public void run() {
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_DISPLAY);
			while(poolRunning){
				try{
					if(RWDataList.datalist.size()>0){
						if(RWDataList.datalist.size()>0){
							AdcRWDataPackage data=RWDataList.pop();
							if(data!=null){
								// Recycling after handling returns the package to its pool for
								// do_msg to reuse.
								pAction.do_handlerMsg(data.map,data.payload,data.payloadlen,data.remoteIp,data.remotePort);
					    		data.recycle();
							}
						}
					}else{
						try {
							Thread.sleep(1);
						} catch (Exception e) {}
					}
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}
		}
    }
    
}
