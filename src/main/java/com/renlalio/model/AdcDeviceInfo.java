/*
 * Serializable pair of a name string and a parameter string for one device entry.
 */
package com.renlalio.model;

import java.io.Serializable;

/**
 * 设备参数列表
 * */
public class AdcDeviceInfo implements Serializable{
	public String name;
	public String param;
}
