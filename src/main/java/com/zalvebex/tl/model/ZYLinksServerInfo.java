/*
 * Describes one server with an id, link count, host and port, read from JSON with unknown
 * properties ignored.
 */
package com.zalvebex.tl.model;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true) 
public class ZYLinksServerInfo implements Serializable
{
	private static final long serialVersionUID = -7792724883845568859L;

	public int 		serverId;
	public int 		linksCount=0;
	public String 	host;
	public int 		port;
	
	@Override
	public String toString()
	{
		return "ZYLinksServerInfo [, serverid=" + serverId + ", linksCount="
				+ linksCount + ", host=" + host + ", port=" + port + "]";
	}
	
	/**
	 * Builds a new instance field by field, so later changes to the original's fields do not alter
	 * the copy.
	 */
	@Override
	public ZYLinksServerInfo clone() 
	{
		ZYLinksServerInfo retobj = new ZYLinksServerInfo();
		retobj.serverId = this.serverId;
		retobj.linksCount = this.linksCount;
		retobj.host = this.host;
        retobj.port = this.port;
		return retobj;
	}
	
}
