/*
 * String keys naming device parameter groups, such as version, storage, network, weather, volume
 * schedules, work times, USB playback modes, QR code and floating-window options. Each value is
 * exactly the constant's own name, case included, so the name can be read as the key itself. The
 * class holds only static constants and no behaviour.
 */
package com.renlalio.model;

/**
 * 设备参数类型
 * */
public class AdcDeviceInfoType {
	public static final String version = "version";
	public static final String speed = "speed";
	/**
	 * The value is the exact string stroge; a key spelled any other way will not match it.
	 */
	public static final String stroge = "stroge";
	public static final String MapInfo = "MapInfo";
	public static final String safe = "safe";
	public static final String timing = "timing";
	public static final String network = "network";
	public static final String weather = "weather";
	public static final String update = "update";
	public static final String event = "event";
	public static final String boot = "boot";
	public static final String volume = "volume";
	public static final String volume_schedule = "volume_schedule";
	public static final String APKCFG = "APKCFG";
	public static final String datetime = "datetime";
	public static final String userchange = "userchange";
	public static final String worktime = "worktime";
	/**
	 * worktime_lcd is a separate key from worktime; a lookup for one never returns the other.
	 */
	public static final String worktime_lcd = "worktime_lcd";
	public static final String cfgversion = "cfgversion";

	public static final String syncParam = "syncParam";
	public static final String checktime = "checktime";
	public static final String PlayLogo="PlayLogo";
	public static final String usbmode = "usbmode";
	public static final String usbTemplate = "usbTemplate";
	//USB调序文件下发的时间显示参数
	public static final String usbdateparam = "usbdateparam";
	//文本文件解析规则
	public static final String usbtextparam = "usbtextparam";
	//课堂签到时间段
	public static final String threeplayinterval = "threeplayinterval";
	//课堂签到音乐播放
	public static final String usbmusicparam = "usbmusicparam";
	//课堂签到功能
	public static final String usbplayparam = "usbplayparam";
	
	/**
	 * usbmode_subscreen is its own key, distinct from usbmode.
	 */
	public static final String usbmode_subscreen = "usbmode_subscreen";
	public static final String usbprogram = "usbprogram";



	public static final String SN = "SN";
	public static final String lcd_onoff_cfg="lcd_onoff_cfg";		//电子屏定时开关机

	public static final String noiseAlarm = "noiseAlarm";
	public static final String dbcmark = "dbcmark";
	public static final String allwingame = "allwingame";
	public static final String show_reg_qrcode = "show_reg_qrcode";
	public static final String marquefont = "marquefont";
	public static final String machine_qrcode_param = "machine_qrcode_param";

	public static final String transferParam = "transferParam";
	public static final String wifi_auto_open = "wifi_auto_open";
	
	public static final String disfloatwindow = "disfloatwindow";
	
	/**
	 * clientcfgversion is distinct from cfgversion; the two keys never match each other.
	 */
	public static final String clientcfgversion="clientcfgversion";
}
