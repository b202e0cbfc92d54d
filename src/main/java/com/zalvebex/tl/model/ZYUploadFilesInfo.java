/*
 * Uses the file fields of ZYResFileInfo unchanged, adding only a serial id and a toString with its
 * own label. ZYUploadFilesInfoList holds these and rewrites their URLs.
 */
package com.zalvebex.tl.model;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class ZYUploadFilesInfo extends ZYResFileInfo implements Serializable
{
	private static final long serialVersionUID = 1016821160257507536L;

	@Override
	public String toString() {
		return "ZYUploadFilesInfo [, objname=" + objname
				+ ", objdesc=" + objdesc + ", filesize=" + filesize
				+ ", comment=" + comment + ", url=" + url + ", thumb_url="
				+ thumb_url + "]";
	}
}
