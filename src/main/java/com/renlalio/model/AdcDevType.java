/*
 * Integer codes naming device kinds, such as advertising player, newspaper machine, face
 * recognition, queueing, parking and game machine.
 */
package com.renlalio.model;

public class AdcDevType{
	/**
	 * The codes are sparse and not listed in numeric order: 0x01, 0x03, 0x04 and 0x0F to 0x11 are
	 * unused here, and Dev_Charge (0x08) comes after Dev_Uart (0x09). A lookup by value cannot
	 * rely on position.
	 */
	public static final int Dev_Adver = 0x00;/*< 广告机                                               */
	public static final int Dev_Paper = 0x02;/*< 报刊机                                               */
	public static final int Dev_FaceRec = 0x05;/*< 人脸识别                                               */
	public static final int Dev_CallNum = 0x06;/*< 微信排队                                               */
	public static final int Dev_SubScreen = 0x07;/*< 副屏调试                                               */
	public static final int Dev_Uart = 0x09;/*< 串口调试                                               */
	public static final int Dev_Charge = 0x08;/*< ETC取卡串口                                               */
	public static final int Dev_Service = 0x0A;/*< 联合客服                                               */
	public static final int Dev_factory = 0x0B;/*< 工厂检测                                               */
	public static final int Dev_Voice = 0x0C;/*< 自动语音应答                                               */
	public static final int Dev_Parking = 0x0D;/*< 停车管理                                               */
	public static final int Dev_3D_Screen_link = 0x0E;/*< 3D连体机                                               */
	/**
	 * 0x12 is decimal 18, the highest code listed.
	 */
	public static final int Dev_Game = 0x12;/*< 游戏机                                               */
}
