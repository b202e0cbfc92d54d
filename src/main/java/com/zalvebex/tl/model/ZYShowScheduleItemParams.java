/*
 * Reuses every field of ZYShowObjectParams unchanged, adding only its own serial id and a toString
 * with its own class label.
 */
package com.zalvebex.tl.model;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

//ZYShowScheduleItemParams
@JsonIgnoreProperties(ignoreUnknown=true)
public class ZYShowScheduleItemParams extends ZYShowObjectParams implements Serializable
{
	private static final long serialVersionUID = -2123590577280637196L;
	
	@Override
	public String toString() {
		return "ZYShowScheduleItemParams [, status="
				+ status + ", imglist=" + imglist + ", logolist=" + logolist + ", qrcodelist=" + qrcodelist + "]";
	}
}
