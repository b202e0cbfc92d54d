/*
 * Extends ZYBaseObjInfo with a main resource id, extra parameter text and a status, for JSON-bound
 * display objects.
 */
package com.zalvebex.tl.model;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

//ZYShowObjectInfo
@JsonIgnoreProperties(ignoreUnknown=true)
public class ZYShowObjectInfo extends ZYBaseObjInfo implements Serializable
{
	private static final long serialVersionUID = 1510869141829429499L;
	

	public int mainres_id;
    //exparams
	public String exparams;
	//status
	public int status;
	
	@Override
	public String toString() {
		// Inherited ZYBaseObjInfo fields do not appear in this text.
		return "ZYShowObjectInfo [, mainres_id="
				+ mainres_id + ", exparams=" + exparams + ", status=" + status + "]";
	}
}
