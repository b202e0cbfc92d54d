/*
 * Holds a file's name, description, size, comment, URL and thumbnail URL for JSON binding.
 * ZYUploadFilesInfo extends it, and ZYResPropertyInfo and ZYUploadFilesInfoList replace url or
 * thumb_url in place by matching a key.
 */
package com.zalvebex.tl.model;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class ZYResFileInfo implements Serializable
{
	private static final long serialVersionUID = 8114357401311381197L;
	
	 public String objname;
     public String objdesc;
     public int filesize;
     public String comment;
     public String url;
     public String thumb_url;
     
	@Override
	public String toString() {
		return "ZYResFileInfo [, objname=" + objname
				+ ", objdesc=" + objdesc + ", filesize=" + filesize
				+ ", comment=" + comment + ", url=" + url + ", thumb_url="
				+ thumb_url + "]";
	}
}
