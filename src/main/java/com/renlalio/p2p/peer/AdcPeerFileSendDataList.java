/*
 * Holds outgoing AdcPeerSendData items in a list. pop removes and returns the item at index 0
 * under the object's lock, or returns null when the list is empty.
 */
package com.renlalio.p2p.peer;

import java.io.Serializable;
import java.util.ArrayList;

public class AdcPeerFileSendDataList implements Serializable{
	private static final long serialVersionUID = -5216027069901211613L;
	public ArrayList<AdcPeerSendData> datalist;

	public AdcPeerFileSendDataList(){
		datalist = new ArrayList<AdcPeerSendData>();
	}
	public synchronized AdcPeerSendData pop(){	
		AdcPeerSendData data = null;
		if(datalist.size()>0){
			try{
				data = datalist.remove(0);
			}catch(Exception ex){
				
			}
		}
		return data;
	}
	
}
