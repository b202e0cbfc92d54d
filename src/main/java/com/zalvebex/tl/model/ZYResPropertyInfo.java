/*
 * Pairs a ZYBaseObjInfo record with its ZYResFileInfo, and lets one file URL be replaced by
 * matching its current value.
 */
package com.zalvebex.tl.model;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

//PlaydevResourceObjectList
@JsonIgnoreProperties(ignoreUnknown=true)
public class ZYResPropertyInfo implements Serializable{
	private static final long serialVersionUID = 2228193808062495240L;
	//ResobjectInfo
	public ZYBaseObjInfo objinfo ;
	//FileInfo
	public ZYResFileInfo fileinfo ;
	
	
	@Override
	public String toString() {
		return "ZYResPropertyInfo [, objinfo=" + objinfo + ", fileinfo="
				+ fileinfo +  "]";
	}
	
	//设置url
	public void setUrl(String keyflag,String sUrl){
		if(fileinfo != null ){
			// keyflag is matched against url first, so if both fields hold it only url changes; a
			// null keyflag throws.
			if(keyflag.equals(fileinfo.url)){
				fileinfo.url = sUrl;
			}else if(keyflag.equals(fileinfo.thumb_url)){
				fileinfo.thumb_url = sUrl;
			}
		}
	}
}
