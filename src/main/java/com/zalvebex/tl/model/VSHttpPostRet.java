/*
 * Pairs a JSON text with a cookie string in a serializable holder parsed from JSON; toString
 * prints both.
 */
package com.zalvebex.tl.model;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true) 
public class VSHttpPostRet implements Serializable
{
	private static final long serialVersionUID = 1122335724185349899L;

	public String json;
	public String cookie;
	
	@Override
	public String toString()
	{
		return "httppostret [json=" + json + ", cookie=" + cookie + "]";
	}

	
}
