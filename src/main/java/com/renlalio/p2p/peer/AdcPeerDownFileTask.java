/*
 * Holds the state of one download: the target url, the save path, counters for failed P2P and HTTP
 * attempts, and two clocks that tell whether the transfer is still alive. doRcvTime moves both
 * clocks when file data arrives, while doAliveTime moves only the alive clock, so the receive
 * checks catch a transfer that keeps signalling but delivers no data. All default timeouts derive
 * from the static DOWNING_TIMEOUT_VALUE, in seconds. The task links to an AdcPeerFile and an
 * AdcTracker, which AdcPeerFile.do_releasePeerFile clears.
 */
package com.renlalio.p2p.peer;

import com.renlalio.p2p.model.AdcTracker;
import com.renlalio.p2p.util.PLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class AdcPeerDownFileTask implements Serializable{
	private static final long serialVersionUID = 3146571469692642447L;
	public static int DOWNING_TIMEOUT_VALUE = 3;	//秒
	public String furl;
	public String fsavePath;
	public float lastProgress = 0;
	private AdcTracker tracker = null;
	private AdcPeerFile peerFile = null;
	public String cbdata;
	public String downtype;
	public String flen;
	public int workstatus = 0;
	public long lastAliveTime = System.currentTimeMillis();
	public long lastRcvTime = lastAliveTime;	//下载任务中的文件数据流，不包含下载文件的心跳包
	public HashMap<String,Object> param = new HashMap<String,Object>();
	public ArrayList<String> unfriendlyPeerList = new ArrayList<String>();
	public String fmd5 = "";
	public int P2PDown_Failed_Count;
	public int HttpDown_Failed_Count;
	public long lastWaitForTime;
	public int totalWaitforSecons;
	public int Fatal_Error_count;

	
	
	//下载文件数据流更新，同步更新所有相关数据
	public void doRcvTime(int bits){
		lastRcvTime = System.currentTimeMillis();
		lastAliveTime = lastRcvTime;	//一起更新
		PLog.Tracelog("lastAliveTime:"+lastAliveTime+" bits:"+bits);
	}
	
	public void doAliveTime(){
		lastAliveTime = System.currentTimeMillis();
	}
	
	
	/**
	 * Elapsed time is taken as an absolute value, so a clock that jumps backwards also counts
	 * toward the limit. With the default of 3, the task times out once more than 3000 ms pass
	 * without any alive or data update.
	 */
	public boolean isAliveTimeout(){
		if(Math.abs(System.currentTimeMillis() - lastAliveTime) > DOWNING_TIMEOUT_VALUE*1000){
			PLog.Tracelog("current:"+System.currentTimeMillis()+" lastAliveTime:"+lastAliveTime +" diff "+(System.currentTimeMillis() - lastAliveTime)+" base:"+ DOWNING_TIMEOUT_VALUE*1000);
			return true;
		}
		else
			return false;
	}
	
	public boolean isAliveTimeout(int timeout_ms){
		if(Math.abs(System.currentTimeMillis() - lastAliveTime) > timeout_ms){
			PLog.Tracelog("current:"+System.currentTimeMillis()+" lastAliveTime:"+lastAliveTime +" diff "+(System.currentTimeMillis() - lastAliveTime)+" base:"+ timeout_ms);
			
			return true;
		}
		else
			return false;
	}
	
	/**
	 * Uses three times the base: 9000 ms with the default of 3.
	 */
	public boolean isRcvTimeout(){
		return (Math.abs(System.currentTimeMillis() - lastRcvTime) > DOWNING_TIMEOUT_VALUE*3*1000);		
	}
	public boolean isRcvTimeout(int timeout_seconds){
		return (Math.abs(System.currentTimeMillis() - lastRcvTime) > timeout_seconds*1000);		
	}
	/**
	 * Uses six times the base, measured from the last data receipt: 18000 ms with the default of
	 * 3.
	 */
	public boolean isConnectionHANDTimeout(){
		return (Math.abs(System.currentTimeMillis() - lastRcvTime) > DOWNING_TIMEOUT_VALUE*6*1000);		
	}
	public void setTracker(AdcTracker adcTracker) {tracker = adcTracker;
	}
	
	public AdcTracker getTracker(){
		return tracker;
		
	}
	
	public void setPeerFile(AdcPeerFile adcPeerfile) {peerFile = adcPeerfile;}

	public AdcPeerFile getPeerFile() {return peerFile;}
	/**
	 * Exceptions from close are swallowed, and the reference is cleared only when close returns
	 * normally.
	 */
	public void closeFile(){
		try{
			if(peerFile!=null){
				peerFile.close();
				peerFile=null;
			}
		}catch(Exception e){
			
		}
	}
	public AdcPeerDownFileTask(){
		param.put("bits", 0);
		P2PDown_Failed_Count = 0;
		HttpDown_Failed_Count = 0;
		lastWaitForTime = System.currentTimeMillis();
		totalWaitforSecons = 0;
		Fatal_Error_count = 0;
	}
	/**
	 * Clears the P2P and HTTP counters but leaves Fatal_Error_count as it is.
	 */
	public void resetError(){
		P2PDown_Failed_Count = 0;
		HttpDown_Failed_Count = 0;
		
	}
	/**
	 * Returns whole seconds since lastWaitForTime, which the constructor sets; for example, 2500
	 * ms elapsed gives 2.
	 */
	public long  getThisWaittingSeconds(){
		return Math.abs(System.currentTimeMillis() - lastWaitForTime)/1000;
	}

}
