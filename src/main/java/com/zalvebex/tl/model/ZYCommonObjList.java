/*
 * Groups base objects under a group id, keeping old_groupid beside it along with device and object
 * types and a count; objcount defaults to 0, objlist stays null until set, and the whole list is
 * serializable.
 */
package com.zalvebex.tl.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/** 
 * play obj info
 * 
 */
@JsonIgnoreProperties(ignoreUnknown = true) 
public class ZYCommonObjList  implements Serializable
{
	private static final long serialVersionUID = 1757469579957323978L;

    public int 				groupid;
    public int 				old_groupid;
    public int 				devType;
    public int 				objType;
    public int 				objcount = 0;
    public ArrayList<ZYBaseObjInfo> objlist;

	@Override
	public String toString() {
		return "ZYCommonObjList [, objtype=" + objType + ", devtype="
				+ devType + ", groupid=" + groupid + ", old_groupid="
				+ old_groupid + ", objcount=" + objcount + ", objlist="
				+ objlist + "]";
	}
    	
	
}
