/*
 * Wraps server entries with a separate count that starts at 0; nothing here keeps that count equal
 * to the list size.
 */
package com.zalvebex.tl.model;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true) 

public  class ZYLinksServerInfoList
{
	
	public int 						objcount 	= 0;	
	public ArrayList<ZYLinksServerInfo>	objlist;

	@Override
	public String toString() {
		return "ZYLinksServerInfoList [, objcount=" + objcount + ", objlist="
				+ objlist + "]";
	}
	
}
