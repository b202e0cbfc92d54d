package com.renlalio.model.adcfactory;

import java.io.Serializable;

/**
 * Timestamps and running totals are long. Per-day totals and per-batch counts are int.
 */
public class AdcFactoryUser implements Serializable {
	private static final long serialVersionUID = -6225604163516732422L;

	public String userCode; //员工工号
	public String userName; //员工姓名
	public String userPhone; //员工电话
	public int userStatus; //员工当前状态
	public String userStatusDetail; //员工当前工作的明细
	public long userStatusTime; //员工上次状态更新的时间戳
	
	public String factoryPublishId; //绑定工作任务的
	public long totalTime; //当前员工的累计有效工时
	/**
	 * Separate from lastrefreshtime and userStatusTime. Each is set on its own.
	 */
	public long currentTime; //员工本次任务开始时间
	public long lastrefreshtime;
	public int todayTotalTime; //当天总工时
	public int todaycount; //当天上交总数
	public int count; //当前批次任务上交个数
	public String depId; //员工操作部门id
	public int priceTime; //本次任务消耗定价
	public int todaypriceTime; //本天消耗定价工时

	public int lastpriceTime; //任务结束定价工时

}
