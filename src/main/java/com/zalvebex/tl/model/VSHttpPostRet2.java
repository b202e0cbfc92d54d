/*
 * Holds a result flag, a new URL and a wait time from JSON; result is a boxed Boolean that stays
 * null when absent.
 */
package com.zalvebex.tl.model;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true) 
public class VSHttpPostRet2 implements Serializable
{
	private static final long serialVersionUID = 1122335724185349899L;

	public Boolean result;
	public String newurl;
	public int		waittime;

	
}
