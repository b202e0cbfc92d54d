/*
 * Holds uploaded file entries under a type, device type and group id, and replaces one entry's URL
 * found by its current value.
 */
package com.zalvebex.tl.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class ZYUploadFilesInfoList implements Serializable
{
	private static final long serialVersionUID = -457893353013541431L;

	//groupobjtype
	public int objtype;
	//devtype 
	public int devtype;
	//groupid 
	public int groupid;
	//objcount 
	public int objcount = 0;
	//objlist
	public ArrayList<ZYUploadFilesInfo> objlist;
	
	
	@Override
	public String toString() {
		return "ResourceInfoList [, objtype=" + objtype + ", devtype="
				+ devtype + ", groupid=" + groupid + ", objcount=" + objcount
				+ ", objlist=" + objlist + "]";
	}
	
	//设置url
	public void setUrl(String keyflag,String sUrl){
		if(objlist != null){
			for(int i=0;i<objlist.size();i++){
				// Stops at the first match, checking url before thumb_url: if A.url and
				// B.thumb_url both equal keyflag, only A.url changes. A null keyflag throws.
				if(keyflag.equals(objlist.get(i).url)){
					objlist.get(i).url  = sUrl;
					break;
				}else if(keyflag.equals(objlist.get(i).thumb_url)){
					objlist.get(i).thumb_url = sUrl;
					break;
				}
			}
		}
	}
}
