/*
 * Serializable download speed sample: an int id, an int speed and a date string.
 */
package com.renlalio.model;

import java.io.Serializable;

/**
 * 广告下载速度
 * */
public class AdcDownSpeedInfo implements Serializable{
	public int iId;
	public int iSpeed;
	public String pDate;
}
