/*
 * Serializable push message: an int type, a text body, a topic and a task id.
 */
package com.renlalio.model;

import java.io.Serializable;

/**
 * 推送消息
 * */
public class AdcMsg implements Serializable{
	private static final long serialVersionUID = -1474842812172143599L;
	public int type;
	public String msgbody;
	public String msg_topic;
	public String taskid;
}
