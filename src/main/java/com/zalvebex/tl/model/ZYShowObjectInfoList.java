/*
 * Groups ZYShowObjectInfo entries under an object type, device type and pid for JSON binding.
 * objcount starts at 0 and is kept apart from objlist, which is null until it is assigned.
 */
package com.zalvebex.tl.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

//ZYShowObjectInfoList
@JsonIgnoreProperties(ignoreUnknown=true)
public class ZYShowObjectInfoList implements Serializable
{
	
	//objtype
	public int objType;
	//devtype 
	public int devType;
	//pid
	public int pid;
	//objcount 
	public int objcount = 0;
	//objlist
	public ArrayList<ZYShowObjectInfo> objlist;
	
	@Override
	public String toString() {
		return "ZYShowObjectInfoList [, objType=" + objType + ", devType="
				+ devType + ", pid=" + pid + ", objcount=" + objcount + ", objlist=" + objlist + "]";
	}
	
}
