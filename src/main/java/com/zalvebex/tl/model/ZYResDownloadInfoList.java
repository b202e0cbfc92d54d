/*
 * Tracks a download batch under a guid and a flag. totalsize and downsize are long counters that
 * start at zero, and objlist starts as an empty list, so entries can be added without a null
 * check.
 */
package com.zalvebex.tl.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

//ResourceObjectdownloadList
@JsonIgnoreProperties(ignoreUnknown=true)
public class ZYResDownloadInfoList implements Serializable
{
	//guid
	public String guid;
	
	//downloadflag
	public String flag;
	
	//totalsize;
	public long totalsize = 0;
	
	//downsize;
	public long downsize = 0;
	
	//list
	public ArrayList<ZYResDownloadInfo> objlist = new ArrayList<ZYResDownloadInfo>();

	@Override
	public String toString() {
		return "ZYResDownloadInfoList [, guid =" + guid + ", flag="
				+ flag +  ", totalsize=" + totalsize  +  ", downsize=" + downsize +  ", objlist=" + objlist + "]";
	}
}
