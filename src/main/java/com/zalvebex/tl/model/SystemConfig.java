/*
 * Holds a user's system configuration as loaded from JSON: user identity, a Systembasecfg with
 * server addresses and many groups of base objects. It is Serializable with a fixed
 * serialVersionUID, so it can be stored and read back with Java serialization; every list field
 * stays null until filled.
 */
package com.zalvebex.tl.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * System config related to the definition of information and operations
 * 
 */
@JsonIgnoreProperties(ignoreUnknown = true) 
public class SystemConfig implements Serializable
{
	/**
	 * Changing this value makes previously serialized instances fail to load.
	 */
	private static final long serialVersionUID = -5235431877836068862L;

	/**
	 * Stays -1 when the input carries no userid, which tells an unset id apart from a real one.
	 */
	public int								userid 				= -1;
	public String						username 			= "";
	public String 						sDesc 				= "";
	public Systembasecfg 				basecfg;
	public ArrayList<ZYBaseObjInfo> 	imgGroup;
	public ArrayList<ZYBaseObjInfo> 	musicGroup;
	public ArrayList<ZYBaseObjInfo> 	marqueGroup;
	public ArrayList<ZYBaseObjInfo> 	showObjGroup;
	public ArrayList<ZYBaseObjInfo> 	showMarqueGroup;
	public ArrayList<ZYBaseObjInfo> 	showBGMusicGroup;
	public ArrayList<ZYBaseObjInfo> 	saleObjGroup;
	public ArrayList<ZYBaseObjInfo> 	gameObjGroup;	
	public ArrayList<ZYBaseObjInfo> 	playdevGroup;	
	public ArrayList<ZYBaseObjInfo> 	showscheduleGroup;

	@Override
	public String toString() {
		return "SystemConfig [  userid=" + userid + ", username=" + username + ", sDesc="
				+ sDesc + ", basecfg=" + basecfg + ", ImgGroup=" + imgGroup
				+ ", MusicGroup=" + musicGroup + ", MarqueGroup=" + marqueGroup
				+ ", ShowObjGroup=" + showObjGroup + ", ShowMarqueGroup="
				+ showMarqueGroup + ", ShowBGMusicGroup=" + showBGMusicGroup
				+ ", SaleObjGroup=" + saleObjGroup + ", GameObjGroup="
				+ gameObjGroup + ", playdevGroup=" + playdevGroup
				+ ", showscheduleGroup=" + showscheduleGroup + "]";
	}
		
}
