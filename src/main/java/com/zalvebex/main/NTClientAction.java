/*
 * Drives the device's connection to a message server through the shared NTClientDevMgr instance.
 * The constructor stamps NTClientAction_FLAG with the creation time and builds the event callback
 * before fetching the manager, since the callback is handed to getInstance. Callers set address,
 * port, versions and name through the setters and then call do_loginServer, which sends them with
 * a JSON block of device details. Login and connection events become online true or false messages
 * on CommonData.handler, and incoming text is passed to NTClientWorks for dispatch.
 */
package com.zalvebex.main;

import android.os.Bundle;
import android.os.Message;

import com.renlalio.adcmq.ADCMQTool;
import com.renlalio.netty.client.ZyworldClient;
import com.renlalio.netty.client.ZyworldClientUtil;
import com.renlalio.netty.model.NTAckDTO;
import com.renlalio.netty.model.NTClientType;
import com.renlalio.netty.model.NTMessage;
import com.zalvebex.util.ADCDateTimeUtil;
import com.zalvebex.util.CommonData;
import com.zalvebex.util.VSLog;

import java.util.HashMap;
import java.util.Map;

public class NTClientAction {
	public static long NTClientAction_FLAG = -1;
	private String TAG = NTClientAction.class.getSimpleName();
    
	private NTClientDevMgr clientdevMgr = null;
    
	private NTClientWorks ntClientWorks = null;
    
    /*--------------------------------------------------------------------- 
     *  登陆服务器配置参数项, 修改值就可以了.
     *-------------------------------------------------------------------*/    
    private ZyworldClientUtil.NTClientEvent ntClientEvent = null;
    private String serverAddr = "192.168.2.215";  
    private int serverPort = 8080;
    private boolean isDynamicMode = false;
    private int cfgversion = 0; 
    private int client_cfg_version = 0;
    private String devname="未命名终端";
    private String nchange="0";
    private int serverid = 3;
    private Byte clientType = NTClientType.ANDROID.value();
    private String username = "";  
    private String password = "";
    private String affixBody = "{version:zckjver0.01}"; 
    
    public NTClientAction() {
    	NTClientAction_FLAG = System.currentTimeMillis();
    	// Must run before getInstance so ntClientEvent is not null when passed in.
    	initNTClientEvent();
        clientdevMgr = NTClientDevMgr.getInstance(CommonData.handler, ntClientEvent);
        ntClientWorks = new NTClientWorks();
    }

    public void do_logout() {
    	if(null != clientdevMgr) {
    		clientdevMgr.do_logout();
    	}
    }
    
    
    public void setServerAddr(String serverAddr) {
    	this.serverAddr = serverAddr;
    }
    
    public void setCfgversion(int cfgversion) {
    	this.cfgversion = cfgversion;
    }
    public void setClientCfgversion(int ClientCfgversion){
    	this.client_cfg_version =ClientCfgversion;
    }
    public void setDevName(String name){
    	this.devname=name;
    }
    public void setDevNameChange(String change){
    	this.nchange=change;
    }
    public void setPassword(String password) {
    	this.password = password;
    }

    public void setServerPort(int serverPort_web) {
    	this.serverPort = serverPort_web;
    }
    public void setServerAccessMode(boolean isDynamicMode) {
    	this.isDynamicMode = isDynamicMode;
    }
    
    /**
     * Setter values are read at call time, so they must be set before this call to take effect.
     */
    public void do_loginServer() {
    	VSLog.Tracelog("d", "登陆", "do_loginServer1");
    	Map<String,Object> affixBodyMap = new HashMap<String,Object>();
    	affixBodyMap.put("version",CommonData.version_str);
    	affixBodyMap.put("cfgversion",cfgversion);
    	affixBodyMap.put("client_cfg_version",client_cfg_version);
    	affixBodyMap.put("cName", devname);
        affixBodyMap.put("clientType", CommonData.DevType);
        affixBodyMap.put("boardModel", CommonData.boardModel);
        // Any iszcboard of 0 or more reports true; for example -1 gives iszcboard false and
        // boardtype -1, while 2 gives true and boardtype 2.
        if (CommonData.iszcboard >= 0) {
		    affixBodyMap.put("iszcboard", true);
	    } 
        else {
		    affixBodyMap.put("iszcboard", false);
	    }
        affixBodyMap.put("boardtype",CommonData.iszcboard);
        if(CommonData.errorstatus) {
        	affixBodyMap.put("dev_except","1");
        }
        else {
        	affixBodyMap.put("dev_except","0");
        }
    	String timezone = ADCDateTimeUtil.getTimeZone();
	    affixBodyMap.put("timezone",timezone);	
	    affixBodyMap.put("nchange",nchange);
	    affixBodyMap.put("userchange",CommonData.userchange);
	    affixBodyMap.put("systime", System.currentTimeMillis());
        // affixBody is replaced on each login call with the freshly built JSON.
        affixBody = ADCMQTool.map2JSON(affixBodyMap);
    	boolean bRet=false;
    	
    	VSLog.Tracelog("d", "登陆", "do_loginServer2:"+clientdevMgr);
    	// bRet stays false only when no manager exists, which is the one case logged as a
    	// parameter error.
    	if (null != clientdevMgr) {
    		clientdevMgr.do_login(serverAddr, serverPort, isDynamicMode, 
    				this.serverid, this.clientType, this.username, this.password, CommonData.devmac, affixBody);
    		bRet=true;
    	}
        if(!bRet) {
        	VSLog.Tracelog("i",TAG, "参数错误，请检测网络通讯是否正常.");
        }
    }

    public void stop() {
    	if(null != clientdevMgr) {
    		clientdevMgr.stop();
    	}
    }
    
    /**
     * Returns false without sending when not logged in; otherwise the body goes out as a
     * DEV2MQ_MSG to the given recipient.
     */
    public boolean do_sendmsg(String to, String msgBody, String msgId) {
    	boolean bRet=false;
    	
    	if (clientdevMgr.isLogined()) {
    		clientdevMgr.sendmsg(NTMessage.Type.DEV2MQ_MSG.getValue(),to,msgBody,msgId);
    		bRet=true;
    	}

    	return bRet;
    }
         
    public void sendAlive() {
    	// Keepalives are sent only while logged in, and any exception from the manager is ignored
    	// so failures never reach the caller.
    	try {
	    	if(clientdevMgr.isLogined()) {
		    	clientdevMgr.sendAlive();
	    	}
    	}
    	catch(Exception ex) {
    		
    	}
    }
    
    public boolean isLogined() {
    	return clientdevMgr.isLogined();
    }
    
    
    /**
    * description: 事件处理
    * 
    */
    private void initNTClientEvent() {
    	if (ntClientEvent == null) {
    		ntClientEvent =new ZyworldClientUtil.NTClientEvent() {

				@Override
				public boolean do_ClientEvent(int nEventCmd, Object obj, Object body) {
					// The cast means obj must be a ZyworldClient for every event, including those
					// that fall to default.
					ZyworldClient client=(ZyworldClient)obj;
					
					// Codes 17, 18, 36 and 39 update the online state, 50 carries received text,
					// and 51 and 53 carry acknowledgements; every code, listed or not, returns
					// true.
					switch (nEventCmd) {
					    case 17:
						    onClientLoginSuccess(nEventCmd, client, body);
						    break;
					    case 18:
						    onClientLoginFail(nEventCmd, client, body);
						    break;
					    case 36:
						    onClientKicked(nEventCmd, client, body);
						    break;
					    case 39:
						    onClientDisconnected(nEventCmd, client, body);
						    break;
					    case 50:
						    onClientReceiveMessage(nEventCmd, client, body);
						    break;
					    case 53:
						    onClientMessageFailed(nEventCmd, client, body);
						    break;
					    case 51:
						    onClientMessageSuccess(nEventCmd, client, body);
						    break;
					    default:
						    break;
					}
					return true;
				}
    		};
    	}
    }
    
    private void sendonline(boolean status) {
    	// Message 28 carries a single online boolean in its data bundle; login success posts true,
    	// while disconnect, login failure and kick post false.
    	Message message = android.os.Message.obtain();
        message.what = 28;
        Bundle bundle = new Bundle();
        bundle.putBoolean("online",status);
        message.setData(bundle);
        CommonData.handler.sendMessage(message);
    }
    
    protected void onClientDisconnected(int nEventCmd, ZyworldClient client, Object body) {
    	sendonline(false);
	}

	protected void onClientLoginSuccess(int nEventCmd, ZyworldClient client, Object body) {
    	sendonline(true);
	}
	
	protected void onClientLoginFail(int nEventCmd, ZyworldClient client, Object body) {
    	sendonline(false);
	}

	protected void onClientKicked(int nEventCmd, ZyworldClient client, Object body) {
    	sendonline(false);
	}
	
	protected void onClientReceiveMessage(int nEventCmd, ZyworldClient client, Object body) {
		// Null bodies and empty strings are dropped; any other body must be a String or the cast
		// throws.
		if(body!=null){
			String msg = (String) body;
    		if(!"".equals(msg)){
    			ntClientWorks.do_msg(msg);
    		}

		}
	}
	
	//消息收取成功
	protected void onClientMessageSuccess(int nEventCmd, ZyworldClient client, Object body) {
		// Acknowledgement events only log the NTAckDTO; nothing is retried or posted.
		NTAckDTO ack = (NTAckDTO) body;
		VSLog.Tracelog("i",TAG, "onMessageSuccess: " + ack);
	}
	//消息发送失败
	protected void onClientMessageFailed(int nEventCmd, ZyworldClient client, Object body) {
		NTAckDTO ack = (NTAckDTO) body;
		VSLog.Tracelog("i",TAG, "用户不存在或者不在线,接收不到消息 onClientMessageFailed: " + ack);
	}
}
