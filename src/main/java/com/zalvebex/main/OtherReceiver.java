/*
 * Forwards a broadcast with action "com.setting.guide" to the shared handler in CommonData as a
 * message with what 111. Any other action is ignored.
 */
package com.zalvebex.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

import com.zalvebex.util.CommonData;

public class OtherReceiver extends BroadcastReceiver

	{  
	  
	    @Override  
	    public void onReceive(Context context, Intent intent)  
	    {  
	    	String action = intent.getAction();
        	if(action.equals("com.setting.guide"))
        	{
	        	Message msg = new Message();
	        	msg.what = 111;
	        	CommonData.handler.sendMessage(msg);
        	}
	    }  
   
}
