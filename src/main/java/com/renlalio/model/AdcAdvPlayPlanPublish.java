/*
 * Serializable wrapper pairing one AdcPlayPlanPublish with a group index, play time, type code and
 * an insert-play flag.
 */
package com.renlalio.model;

import java.io.Serializable;

/**
 * 广告列表
 * */
public class AdcAdvPlayPlanPublish implements Serializable{
	private static final long serialVersionUID = -6258877859292957386L;
	
	public AdcPlayPlanPublish adcCurrentApp;
	public int iGroupIndex;
	public int iPlaytime;
	public int iType;
	public boolean bIsInsertPlay;
}
