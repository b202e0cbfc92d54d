/*
 * Extends ZYShowIteminfo and declares its own url field, which hides the inherited one, so code
 * typed as ZYShowIteminfo reads a separate url.
 */
package com.zalvebex.tl.model;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

//ZYShowScheduleSubItemInfo
@JsonIgnoreProperties(ignoreUnknown=true)
public class ZYShowScheduleSubItemInfo extends ZYShowIteminfo implements Serializable
{
	private static final long serialVersionUID = 926243908884435128L;

	//url
	public String url;
	
	@Override
	public String toString() {
		return "ZYShowScheduleSubItemInfo [, id="
				+ id + ", txt=" + txt + ",  url=" + url + "]";
	}
}
