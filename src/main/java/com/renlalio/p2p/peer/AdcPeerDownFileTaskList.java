/*
 * Keeps the active and failed download tasks in two lists and stores them as a JSON file through
 * fastjson and AdcJSONFile. A task list can be written with writeJsonFile and later rebuilt with
 * getJsonObj, and checkTaskExists lets callers reject a url that is already queued.
 */
package com.renlalio.p2p.peer;

import android.util.Log;

import com.renlalio.p2p.util.AdcJSONFile;
import com.alibaba.fastjson.JSON;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

public class AdcPeerDownFileTaskList implements Serializable{
	private static final long serialVersionUID = -9095452472351607991L;
	public ArrayList<AdcPeerDownFileTask> tasklist = new ArrayList<AdcPeerDownFileTask>();
	public ArrayList<AdcPeerDownFileTask> failedlist = new ArrayList<AdcPeerDownFileTask>();
	
	public static AdcPeerDownFileTaskList getJsonObj(String filename){
		String jsonStr="";
		jsonStr = AdcJSONFile.getJsonObject(filename);
		AdcPeerDownFileTaskList listobj = JSON.parseObject(jsonStr,AdcPeerDownFileTaskList.class);
		return listobj;
	}
	/**
	 * Returns false and logs when writing the file throws; serialization errors from toJSONString
	 * are not caught here.
	 */
	public static boolean writeJsonFile(AdcPeerDownFileTaskList listobj,String filename){
		boolean result = false;
		String list_json = JSON.toJSONString(listobj);

		try{
			AdcJSONFile.writeFile(filename, list_json);
			result = true;
		}catch(Exception e){
			result = false;
			Log.v("test","filename:"+filename+"---error:"+e.toString()+"\n--list_json:");
		}
		return result;
	}
	
	//新增url地址不能在已存在列表中
	public boolean checkTaskExists(String furl){
		Iterator<AdcPeerDownFileTask> iter = tasklist.iterator();
		while(iter.hasNext()){
			AdcPeerDownFileTask item = iter.next();
			if(furl.equals(item.furl)){
				return true;
			}
		}		
		iter = failedlist.iterator();
		while(iter.hasNext()){
			AdcPeerDownFileTask item = iter.next();
			if(furl.equals(item.furl)){
				return false;
			}
		}
		return false;
	}

}
