/*
 * Wraps a list of ZYPlaydevObjectInfo entries with their object type, device type, pid and a
 * count, for JSON binding. objlist stays null until it is set or read, so callers must check it
 * before iterating.
 */
package com.zalvebex.tl.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

//PlayDevobjectList
@JsonIgnoreProperties(ignoreUnknown=true)
public class ZYPlaydevObjectInfoList implements Serializable{
	//objtype
	public int objType;
	//devtype 
	public int devType;
	//pid
	public int pid;
	//objcount 
	public int objcount = 0;
	//objlist
	public ArrayList<ZYPlaydevObjectInfo> objlist;
	
	@Override
	public String toString() {
		return "ZYPlaydevObjectInfoList [, objType=" + objType + ", devType="
				+ devType + ", pid=" + pid + ", objcount=" + objcount + ", objlist=" + objlist + "]";
	}
	
}
