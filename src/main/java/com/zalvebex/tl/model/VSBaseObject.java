/*
 * Serializable model holding the single int field xxxxxxxxxxid; unknown JSON properties are
 * ignored.
 */
package com.zalvebex.tl.model;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class VSBaseObject implements Serializable
{
	private static final long serialVersionUID = 3631694024122765957L;

	public int 			xxxxxxxxxxid;
	
}
