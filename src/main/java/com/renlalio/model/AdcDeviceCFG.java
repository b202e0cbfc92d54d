/*
 * String keys for device configuration entries, such as device type, media volume, second and
 * third screen sizes, QR code settings, serial and IO parameters, and network login. Several
 * entries hold JSON objects whose shapes are shown beside their keys. The class has only static
 * constants, so serializing an instance carries no data.
 */
package com.renlalio.model;

import java.io.Serializable;

/**
 * 设备配置列表
 * */
public class AdcDeviceCFG implements Serializable{
	/**
	 * Lookups use the value. Every value equals the constant name without the cfg_ prefix, except
	 * cfg_ParkType, whose value is parkingType.
	 */
	public static final String cfg_devtype="devtype";
	public static final String cfg_mediavolume="mediavolume";
	public static final String cfg_screen2="screen2";
	public static final String cfg_screen2width="screen2width";
	public static final String cfg_screen2height="screen2height";
	public static final String cfg_screen3width="screen3width";
	public static final String cfg_screen3height="screen3height";
	public static final String cfg_qrcode="qrcode";
	public static final String cfg_qrcodeurl="qrcodeurl";
	public static final String cfg_paperMachineTime="paperMachineTime";
	public static final String cfg_screen2rotation="screen2rotation";
	public static final String cfg_cameraModel="cameraModel";
	public static final String cfg_uploadPlayCount="uploadPlayCount";
	public static final String cfg_qrcodeXY="qrcodeXY";
	public static final String cfg_ParkType="parkingType";/*,label=入口-1 出口-2*/
	public static final String cfg_CtrlIO="CtrlIO";/*,配置IO口{"port":"1","status":"0"},status=0常闭，status=1常开*/
	/**
	 * In the sample, port is a JSON number while baudRate and the other bit settings are quoted
	 * strings.
	 */
	public static final String cfg_SerialParam="SerialParam";/*,串口1，串口2参数{"port":1,"baudRate":"57600","dataBits":"8","stopBits":"1","validateBits":"0"}*/
	public static final String cfg_ChargingParam="ChargingParam";/*, 费用显示屏{"offset":"11","fontsize":"42","color":"#FFFFFF","lines":"2"}*/
	public static final String cfg_linkPlay="linkPlay";/*,串口联动节目{"index":"1","area":"3"}*/

	public static final String cfg_qrcodetype="qrcodetype";//二维码类型，图片=0，视频=1

	public static final String cfg_newnetwork="newnetwork";/*,校园网相关信息{"url":"","username":"","password":""}*/
	public static final String cfg_RebootParam="RebootParam";/*人脸识别重启摄像头参数:{"kg_time":"5:00","cam_time":1,"open_time":"1:35"}*/
}
