/*
 * Extends ZYBaseObjInfo with an objcount starting at 0, a showcount, a flag, a devlist held as one
 * string and a version number, bound from JSON.
 */
package com.zalvebex.tl.model;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

//ZYShowScheduleObjInfo
@JsonIgnoreProperties(ignoreUnknown=true)
public class ZYShowScheduleObjInfo extends ZYBaseObjInfo implements Serializable
{
	private static final long serialVersionUID = 1781677912436157799L;

	//objcount
	public int objcount = 0;
		
	//showcount
	public int showcount;

	//flag
	public String flag;
	
	//信息列表
	public String devlist;
	
	public int version;
	
	@Override
	public String toString() {
		// version is not included in this text.
		return "ZYShowScheduleParams [, objcount="
				+ objcount+ ", showcount=" + showcount + ", flag=" + flag + ", devlist=" + devlist + "]";
	}
}
