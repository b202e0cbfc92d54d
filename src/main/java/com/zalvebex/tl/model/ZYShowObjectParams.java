/*
 * Holds a status and three lists of ZYShowIteminfo, for images, logos and QR codes, as bound from
 * JSON; any list absent from the input stays null.
 */
package com.zalvebex.tl.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

//ZYShowObjectParams
@JsonIgnoreProperties(ignoreUnknown=true)
public class ZYShowObjectParams implements Serializable
{
	private static final long serialVersionUID = 9130681617983902184L;

	//status
	public int status;
	
	//imglist
	public ArrayList<ZYShowIteminfo> imglist;
	
	//logolist
	public ArrayList<ZYShowIteminfo> logolist;
	
	//qrcodelist
	public ArrayList<ZYShowIteminfo> qrcodelist;
	
	/**
	 * ZYShowScheduleItemParams inherits these fields and prints them the same way.
	 */
	@Override
	public String toString() {
		return "ZYShowObjectParams [, status="
				+ status + ", imglist=" + imglist + ", logolist=" + logolist + ", qrcodelist=" + qrcodelist + "]";
	}
}
