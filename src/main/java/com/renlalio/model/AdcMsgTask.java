package com.renlalio.model;

import java.io.Serializable;

/**
 * 消息任务管理
 * */
public class AdcMsgTask implements Serializable{
	public String msgbody;	//消息
	public int type;		//类型
	public int status;		//状态
	/**
	 * time is a boxed Long, so it is null until set and unboxing it then throws.
	 */
	public Long time;		//接收时间
}
