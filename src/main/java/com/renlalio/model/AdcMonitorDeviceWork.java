/*
 * Serializable work status message: a timestamp string and mark, an audio level, four int running
 * totals, plan and merchant counts, and a task id.
 */
package com.renlalio.model;

import java.io.Serializable;

//调度使用的状态消息
public class AdcMonitorDeviceWork implements Serializable{
	private static final long serialVersionUID = 5137605937163750630L;
	public String datetime;
	public String cMark;
	public int audioLevel;
	public int totalAppRunTime;
	public int totalPlanPlayTime;
	public int totalDevPlanTime;
	public int totalMerchantPlayTime;
	public int planCount;
	public int mechantCount;
	public String taskid;
}
