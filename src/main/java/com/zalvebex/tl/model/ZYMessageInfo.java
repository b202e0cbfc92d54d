/*
 * Holds an int m defaulting to -1 and a string b defaulting to empty; setMsgId/getMsgId read and
 * write m, and getBody/setBody read and write b.
 */
package com.zalvebex.tl.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true) 
public class ZYMessageInfo 
{
	public int		m 	=   -1;
	public String 	b 	= 	"";
	
	@Override
	public String toString() {
		return "ZYMessageInfo [   m=" + m + ", b=" + b
				+ "]";
	}
	
	public void setMsgId(int msgid)
	{
		m = msgid;
	}
	public int getMsgId()
	{
		return m;
	}
	
	public String getBody()
	{
		return 	b;
	}
	public void setBody(String body)
	{
		b = body;
	}
	
}
