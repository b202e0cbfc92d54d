/*
 * Carries one object group between JSON and Java: type codes, the group id and name, a declared
 * count and the ZYObjectGroupInfo list. Unknown JSON keys are skipped when reading.
 */
package com.zalvebex.tl.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class ZYObjectGroupInfoList implements Serializable
{
	/**
	 * Java serialization checks this id when reading saved instances back.
	 */
	private static final long serialVersionUID = 5665780971028475081L;
	//groupobjtype
	public int objtype;
	//devtype 
	public int devtype;
	//groupid 
	public int groupid;
	public String groupname;
	//objcount 
	public int objcount = 0;
	//objlist
	public ArrayList<ZYObjectGroupInfo> objlist;
	
	@Override
	public String toString() {
		return "ZYObjectGroupInfoList [, objtype=" + objtype + ", devtype="
				+ devtype + ", groupid=" + groupid + ", objcount=" + objcount
				+ ", objlist=" + objlist + "]";
	}
	
}
