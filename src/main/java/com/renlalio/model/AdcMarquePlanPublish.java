/*
 * Serializable marquee plan: name, start and end times as strings, publish ids, text content and
 * item id, plus int font type, size, colour, background colour and speed.
 */
package com.renlalio.model;

import java.io.Serializable;

/**
 * 跑马灯
 * */
public class AdcMarquePlanPublish implements Serializable{
	private static final long serialVersionUID = -3609907020275846652L;
	
	public String name;
	public String startTime;
	public String endTime;
	public String pubstatus_id;   
	public String playplan_pub_id; 
    public String  sContent;
    public String  itemId;   
	public int fontType;
	public int fontSize;
	public int fontColor;
	public int bgColor;
	public int fontSpeed;
}
