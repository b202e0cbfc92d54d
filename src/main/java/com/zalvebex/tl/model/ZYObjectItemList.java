/*
 * Describes a set of objects by integer id, together with their type, device type, target group
 * and previous group, for JSON binding. Unmatched JSON keys are ignored.
 */
package com.zalvebex.tl.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

//ObjectItemList
@JsonIgnoreProperties(ignoreUnknown=true)
public class ZYObjectItemList implements Serializable
{
	private static final long serialVersionUID = -208356830851713246L;
	//objtype
	public int objType;
	//devtype 
	public int devType;
	//groupid 
	public int groupid;
	//old_groupid
	public int old_groupid;
	//objcount 
	public int objcount = 0;
	//objlist
	public ArrayList<Integer> objlist;
	
	@Override
	public String toString() {
		// objcount is printed as stored; it is not computed from objlist.
		return "ZYObjectItemList [, objtype=" + objType + ", devtype="
				+ devType + ", groupid=" + groupid + ", old_groupid=" + old_groupid
				+ ", objcount=" + objcount + ", objlist=" + objlist + "]";
	}
}
