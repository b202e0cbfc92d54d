package com.renlalio.model;

/**
 * 客户端事件类型
 * */
public class ADCClientEventType {
	/**复位事件**/
	public static final int CET_SC_LOST_TOOLONG = 1;
	
	/**故障事件**/
	public static final int CET_CC_STORAGE_FAULT = 2;/*!< 读取存储器故障类型 2:存储故障*/
	/**
	 * Fault codes run from 2 to 8 with no gaps, after reset code 1. Every value must stay
	 * distinct.
	 */
	public static final int CET_CC_NETWORK_FAULT = 3;/*!< 读取网络故障类型   3:更新网络故障*/
	public static final int CET_CC_POWERONOFF_FAULT = 4;/*!< 读取开关机故障类型 4:开关机故障*/
	public static final int CET_CC_PlayError_FAULT = 5;/*!< 播放异常          5:播放异常故障*/
	public static final int CET_CC_TimeError_FAULT = 6;/*!< 时钟异常          6:时钟异常故障*/
	public static final int CET_CC_DownErrorLimit_FAULT = 7;/*!< 异常下载		7:异常下载故障*/
	public static final int CET_CC_CameraError_FAULT = 8;/*!< 摄像头异常		8:摄像头异常故障*/
	
}
