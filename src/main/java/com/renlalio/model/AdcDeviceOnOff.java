/*
 * Serializable power on/off command: a time string and a parameter string.
 */
package com.renlalio.model;

import java.io.Serializable;

//开关机命令
public class AdcDeviceOnOff implements Serializable{
	public String time;
	public String param;
}
