/*
 * Holds one command record as public fields, plus string constants that name database columns so
 * that SQL text and cursor reads use one spelling. The string fields start as empty strings, not
 * null, and the int fields start at zero. Many constants name columns that have no matching field
 * here, covering device objects, playlists and media play parameters.
 */
package com.db;

public class VSTableDataInfo {
	public int iID;
	public String sObjName = "";
	public int CmdType;
	public String Cmd = "";
	public String sendkey = "";
	public String CmdTime = "";
	public String Userby = "";
	public String devlist = "";
	public int Enable;
	public String Success = "";
	/**
	 * Column names sometimes differ from field names, e.g. TField_RegCode is "regcode" and
	 * TField_userby is "Userby", so build queries from the constant's value.
	 */
	public static final String TField_iID = "iID";
	public static final String TField_CmdType = "CmdType";
	public static final String TField_Cmd = "Cmd";
	public static final String TField_RegCode = "regcode";
	public static final String TField_AudioDuration = "AudioDuration";
	public static final String TField_CmdTime = "CmdTime";
	public static final String TField_userby = "Userby";
	public static final String TField_Enable = "Enable";
	public static final String TField_Success = "Success";
	public static final String TField_devlist = "devlist";
	public static final String TField_sCmdDesc = "CmdDesc";
	public static final String TField_sDuration = "Duration";
	public static final String TField_StringValue = "StringValue";
	public static final String TField_RectTemplateId = "RectTemplateId";

	/**
	 * Object columns: TField_sObjectGUID maps to "sGUID" and TField_sObjectDesc to "sObjDesc", so
	 * the Java name and the column name differ.
	 */
	public static final String TField_sObjectGUID = "sGUID";
	public static final String TField_sObjectAddr = "sAddr";
	public static final String TField_sObjectDesc = "sObjDesc";
	public static final String TField_sObjName = "sObjName";
	public static final String TField_iDeviceType = "iDeviceType";
	public static final String TField_sLevelStr = "sLevelStr";
	public static final String TField_iObjectID = "iObjectID";
	public static final String TField_objTime = "objTime";
	/**
	 * TField_sStorage maps to "Storage" without the s prefix, and TField_sObjAppVer maps to
	 * "AppVer".
	 */
	public static final String TField_sStorage = "Storage";
	public static final String TField_sPath = "sPath";
	public static final String TField_playTime = "playTime";
	public static final String TField_sObjAppVer = "AppVer";

	public static final String TField_coexistCmd = "coexistCmd";
	public static final String TField_uniqueCmd = "uniqueCmd";
	public static final String TField_iObjectType = "iObjectType";

	public static final String TField_sPlaylist = "playlist";
	public static final String TField_sVideolist = "videolist";
	public static final String TField_sVideoidlist = "videoidlist";
	/**
	 * TField_nVideolistSize and TField_videolistsize hold the same string "videolistsize", as do
	 * TField_nZiplistSize and TField_ziplistsize, so either name of a pair reads the same column.
	 */
	public static final String TField_nVideolistSize = "videolistsize";
	public static final String TField_nZiplistSize = "ziplistsize";
	public static final String TField_videolistsize = "videolistsize";
	public static final String TField_ziplistsize = "ziplistsize";
	public static final String TField_videoDragEnable = "videoDragEnable";// 视频拖动选项
	public static final String TField_imgdragenablelist = "imgdragenablelist";// 图片拖动选项
	public static final String TField_logodragenablelist = "logodragenablelist";// Logo拖动选项
	public static final String TField_imgparam = "imgparam";// 图片播放参数
	public static final String TField_bgparam = "bgparam";// 背景播放参数
	public static final String TField_logoparam = "logoparam";// Logo播放参数
	public static final String TField_itemaudioparam = "itemaudioparam";// 音频播放参数
	public static final String TField_itemvideoparam = "itemvideoparam";// 视频播放参数
	public static final String TField_iswebviewlist = "iswebviewlist";// 是否是此浏览器

	public static final String TField_texttimerparam = "texttimerparam";// 字幕Timer播放参数
	public static final String TField_logsc = "logsc";
	public static final String TField_video_template_area = "video_template_area";

	public static final String TField_ziplist = "ziplist";
	public static final String TField_sendkey = "sendkey";
	public static final String TField_audiolist = "audiolist";
	public static final String TField_audioidlist = "audioidlist";
	public static final String TField_audiolistsize = "audiolistsize";
	public static final String TField_textparam = "textparam";
	public static final String TField_flashparam = "flashparam";
	public static final String TField_videolayout = "videolayout";
	public static final String TField_audiolayout = "audiolayout";// 为每个播单的音频设置布局信息
	public static final String TField_nFileSize = "nFileSize";
	public static final String TField_imglistduration = "imglistduration";
	public static final String TField_logolistduration = "logolistduration";

	/**
	 * The item_ constants name per-item parameter columns, separate from the list-level imgparam,
	 * logoparam, texttimerparam and flashparam columns above.
	 */
	public static final String TField_item_imgparams = "item_imgparams";
	public static final String TField_item_logoparams = "item_logoparams";
	public static final String TField_item_textviewparams = "item_textviewparams";
	public static final String TField_item_textviewextraparams = "item_textviewextraparams";
	public static final String TField_item_texttimerparams = "item_texttimerparams";
	public static final String TField_item_texttimerextraparams = "item_texttimerextraparams";
	public static final String TField_item_flashparams = "item_flashparams";

}
