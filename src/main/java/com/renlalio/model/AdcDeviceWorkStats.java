/*
 * Serializable device statistics for one date: a mark, a date string, four int running totals, and
 * a list of AdcPlayPlanStats that stays null until assigned.
 */
package com.renlalio.model;

import java.io.Serializable;
import java.util.ArrayList;

//设备状态统计
public class AdcDeviceWorkStats implements Serializable {
	private static final long serialVersionUID = 2183967605728915268L;
	public String cMark;
	public String pDate;
	public int totalAppRunTime;
	public int totalPlanPlayTime;
	public int totalDevPlanTime;
	public int totalMerchantPlayTime;
	public ArrayList<AdcPlayPlanStats> statslist;
}
