/*
 * Synchronized FIFO of AdcRWDataPackage items: pop removes the head and gives null when the list
 * is empty. datalist is public, so items are added to it directly.
 */
package com.renlalio.p2p.peer;

import java.io.Serializable;
import java.util.ArrayList;

public class AdcPeerRWTaskPackageList implements Serializable{
	private static final long serialVersionUID = -8622802417366844107L;

	public ArrayList<AdcRWDataPackage> datalist = new ArrayList<AdcRWDataPackage>();
	
	public synchronized AdcRWDataPackage pop(){
		AdcRWDataPackage data = null;
		if(datalist.size() > 0){
			try{
				data = datalist.remove(0);
			}
			catch(Exception e){
				
			}
		}
			
		return data;
	}
}
