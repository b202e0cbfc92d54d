/*
 * Serializable holder of public string fields and a string list plist; the constructor starts
 * plist as an empty list, so a fresh instance never has it null.
 */
package com.renlalio.p2p.model;

import java.io.Serializable;
import java.util.ArrayList;

public class AdcTracker implements Serializable {

	private static final long serialVersionUID = -707845512222013016L;

	public String furl;
	public String flen;
	public String fmd5;
	


	public String ltime;
	
	public String key;
	
	public String trk_url_prefix;
	public String trk_path;
	public String trk_name;
	
	public ArrayList<String> plist;
	
	public AdcTracker(){
		
		plist = new ArrayList<String>();
	}
	
}
