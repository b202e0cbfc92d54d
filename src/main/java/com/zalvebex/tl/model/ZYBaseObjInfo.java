/*
 * Describes one generic object with its id, parent id, object and device types, name, description,
 * time and a params string; it is parsed from JSON with unknown properties ignored, and
 * ZYObjectGroupInfo extends it.
 */
package com.zalvebex.tl.model;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * base obj related definitions and operations
 * 
 */
@JsonIgnoreProperties(ignoreUnknown = true) 
public class ZYBaseObjInfo implements Serializable
{
	private static final long serialVersionUID = 1435232775899449329L;

	public int 		id;
	public int 		pid;
	public int		objType;
	public int		devType;
	public String 	objName;
	public String	objDesc;
	public String 	objTime;
	public String 	params;

	@Override
	public String toString() {
		return "ZYBaseObjInfo [, id=" + id + ", pid=" + pid + ", objType=" + objType
				+ ", devType=" + devType + ", objName=" + objName
				+ ", objDesc=" + objDesc + ", objTime=" + objTime + ", params="
				+ params + "]";
	}

}
