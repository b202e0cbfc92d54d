/*
 * Carries one page of show objects parsed from JSON: object and device type, paging fields and the
 * list itself, with objtotals and objcount defaulting to 0 and unknown properties skipped.
 */
package com.zalvebex.tl.model;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true) 

public  class ShowobjectInfoList
{
	public int					objtype;
	public int 					devtype;
	public int 					objtotals 	= 0;	
	public int 					pagesize;
	public int 					maxpage;
	public int 					pageno;
	public int 					objcount 	= 0;	
	public ArrayList<ZYShowObjectInfo>	objlist;
	
	@Override
	public String toString() 
	{
		return "ShowobjectInfoList [, objtype=" + objtype + ", devtype="
				+ devtype + ", objtotals=" + objtotals + ", pagesize="
				+ pagesize + ", maxpage=" + maxpage + ", pageno=" + pageno
				+ ", objcount=" + objcount + ", objlist=" + objlist + "]";
	}
	
}
