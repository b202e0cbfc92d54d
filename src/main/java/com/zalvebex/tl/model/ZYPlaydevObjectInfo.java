/*
 * Extends ZYBaseObjInfo with a status, a server id, a connection string, parameter text and
 * schedule fields, bound from JSON with unknown keys ignored.
 */
package com.zalvebex.tl.model;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class ZYPlaydevObjectInfo extends ZYBaseObjInfo implements Serializable
{
	private static final long serialVersionUID = 2723728956267959549L;

	//参数
	public String exparams;
	//状态
	public int status;
	//服务器ID
	public int serverid;
	//连接的ID串
	public String connectionid;
	//scheduled Info
	public int schedule_id;
	public String schedule_flag;
	
	@Override
	public String toString() {
		// Only fields declared here are printed; inherited ZYBaseObjInfo fields and schedule_flag
		// are left out of this text.
		return "ZYPlaydevObjectInfo [, schedule_id=" + schedule_id
				+ ", exparams=" + exparams
				+ ", status=" + status + ", serverid=" + serverid
				+ ", connectionid=" + connectionid + "]";
	}
}
