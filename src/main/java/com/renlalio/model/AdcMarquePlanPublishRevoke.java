/*
 * Serializable revoke record for a marquee plan, carrying only its name and identifying ids.
 */
package com.renlalio.model;

import java.io.Serializable;

/**
 * 召回
 * */
public class AdcMarquePlanPublishRevoke implements Serializable{
	private static final long serialVersionUID = -4113527053737070062L;
	
	public String name;
	public String pubstatus_id; 
	public String playplan_pub_id; 
    public String itemId;   
}
