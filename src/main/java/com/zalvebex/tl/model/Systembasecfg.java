/*
 * Holds three server addresses read from JSON; LoginServer and MsgServer stay null when absent
 * while uploadServer defaults to an empty string.
 */
package com.zalvebex.tl.model;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true) 
public class Systembasecfg implements Serializable
{
	private static final long serialVersionUID = -3911488584093499085L;

	public String			LoginServer;
	public String			MsgServer;
	public String			uploadServer = "";
	
	public String toString()
	{
		return "Systembaseconfig [, LoginServer=" + LoginServer
				+ ", MsgServer=" + MsgServer + ", uploadServer="
				+ uploadServer + "]";
	}
	
	
}
