/*
 * Adds no fields to ZYBaseObjInfo and only overrides toString, which leaves out objTime and
 * params.
 */
package com.zalvebex.tl.model;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true) 
public class ZYObjectGroupInfo  extends ZYBaseObjInfo  implements Serializable
{
	private static final long serialVersionUID = -9118107665426102180L;
	
	@Override
	public String toString() {
		return "ZYObjectGroupInfo [, id=" + id +  ", objtype="
				+ objType + ", devtype=" + devType + ", pid=" + pid + ", objName="
				+ objName + ", objDesc=" + objDesc	+ "]";
	}
	
}
