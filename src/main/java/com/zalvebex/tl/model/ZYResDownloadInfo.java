/*
 * Describes one downloadable resource for a device type: its URL and its size as an int, bound
 * from JSON with unknown keys dropped.
 */
package com.zalvebex.tl.model;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

//ResourceObjectdownloadInfo
@JsonIgnoreProperties(ignoreUnknown=true)
public class ZYResDownloadInfo implements Serializable
{
	private static final long serialVersionUID = -8201649071526200334L;
	public int devtype;
	public int size;
	public String url;

	@Override
	public String toString() {
		return "ZYResDownloadInfo [, devtype=" + devtype
			 + ",  size=" + size + ", url=" + url + "]";
	}
	
}
