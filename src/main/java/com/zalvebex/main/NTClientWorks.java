/*
 * Routes one incoming JSON message: play plans are checked against CommonData.Downlist for a
 * matching taskid and posted to CommonData.handler with a code that tells new from duplicate, and
 * every other msgtype is queued on CommonData.msglist as a pending AdcMsgTask. The full raw text,
 * not just msgbody, is what gets forwarded or queued.
 */
package com.zalvebex.main;

import android.os.Bundle;
import android.os.Message;

import com.renlalio.adcmq.ADCMQTool;
import com.renlalio.model.AdcBaseObject;
import com.renlalio.model.AdcMsgTask;
import com.renlalio.model.AdcPlayPlanPublish;
import com.alibaba.fastjson.JSON;
import com.db.VSDBHelper;
import com.zalvebex.util.CommonData;
import com.zalvebex.util.VSLog;

import java.util.Map;

public class NTClientWorks {
	private VSDBHelper dbHelper;
	private String TAG = NTClientWorks.class.getSimpleName();
	private Map<String,Object> map = null;
	public void do_msg(String msg) {
		try
		{
			boolean addmsg=true;
			VSLog.Tracelog("i",TAG,msg);
	    	map = ADCMQTool.json2Map(msg);
	    	if (map != null) {
	    		String taskid = (String)map.get("taskid");
	    		String msgtype=(String) map.get("msgtype");
	    		String s = (String) map.get("msgbody");
	    		if(msgtype.equals("playplan")) {
	    			// Only Downlist entries with iType 0 are compared; for example, an entry whose
	    			// body has taskid A makes an incoming playplan with taskid A post 3 instead of
	    			// 4.
	    			for(int i=0;i<=CommonData.Downlist.size()-1;i++){
	    				AdcBaseObject adcbobj=CommonData.Downlist.get(i);
	    				switch(adcbobj.iType){
	    				case 0:
	    					AdcPlayPlanPublish historyplanpubObj =JSON.parseObject(adcbobj.sObjbody,AdcPlayPlanPublish.class);
	    					if(historyplanpubObj.taskid.equals(taskid)){
	    						addmsg=false;
	    					}
	    					break;
	    				}
	    			}
	    			Message message = new Message();
	    			if(addmsg){
	    				message.what = 4;
	    			}
	    			else{
	    				message.what = 3;
	    			}
	    			
	    	        Bundle bundle = new Bundle();
	    	        bundle.putString("msg",msg);
	    	        message.setData(bundle);
	    	        CommonData.handler.sendMessage(message);
		    	}
	    		else if(msgtype.equals("playplan_group")){
	    			// Same check for grouped plans, against iType 1 entries, posting 95 when new
	    			// and 96 when the taskid is already present.
	    			for(int i=0;i<=CommonData.Downlist.size()-1;i++){
	    				AdcBaseObject adcbobj=CommonData.Downlist.get(i);
	    				switch(adcbobj.iType){
	    				case 1:
	    					AdcPlayPlanPublish hisplanpubgroupObj =JSON.parseObject(adcbobj.sObjbody,AdcPlayPlanPublish.class);
	    					if(hisplanpubgroupObj.taskid.equals(taskid)){
	    						addmsg=false;
	    					}
	    					break;

	    				}
	    			}
	    			Message message = new Message();
	    			if(addmsg){
	    				message.what = 95;
	    			}
	    			else{
	    				message.what = 96;
	    			}

	    	        Bundle bundle = new Bundle();
	    	        bundle.putString("msg",msg);
	    	        message.setData(bundle);
	    	        CommonData.handler.sendMessage(message);
		    	}
	    		else {
	    			// Queued tasks start with type 1, status 0 and the receive time in
	    			// milliseconds.
	    			AdcMsgTask adcmsgtask=new AdcMsgTask();
	    			adcmsgtask.type=1;
	    			adcmsgtask.msgbody=msg;
	    			adcmsgtask.time=System.currentTimeMillis();
	    			adcmsgtask.status=0;
	    			CommonData.msglist.add(adcmsgtask);
	    			
		    	}

	    	} 
		}
		catch(Exception ex)
		{
			// A message without msgtype fails on equals and lands here, so it is neither posted
			// nor queued.
			VSLog.Tracelog("i",TAG,"do_msg error!");
			ex.printStackTrace();
		}
	}
}
