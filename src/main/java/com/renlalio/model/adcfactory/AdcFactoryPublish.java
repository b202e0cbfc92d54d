/*
 * Serializable record of a published task, with string ids and timestamps, integer counts and a
 * long running total. It nests one process record and a list of time segments.
 */
package com.renlalio.model.adcfactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AdcFactoryPublish implements Serializable {
	
	
	private static final long serialVersionUID = -5885982966476244792L;


	 public String item;
	 public String parentId;
	 public String productId; //绑定的产品
	 public String deptId;
	 public int priceTime; //定价工时
	 public int completeCount; //完成数量
	 /**
	  * Kept as a long, unlike the int counters beside it, so larger sums fit.
	  */
	 public long totaltime; //累计有效工时
	 public int tv;
	 public int status;
	 public String statusId;
	 public String status_id;
	 public String productTaskId;
	 public String createTime;
	 public String endTime;
	 public String userId;
	 public String startTime;
	 public String productName;
	 public String itemDesc;
	 public String itemName;
	 public String updateTime;
	 public int process_count;

     public int productCount; //任务下达的数量

	 /**
	  * Created eagerly, so a freshly constructed instance never has a null process and callers can
	  * set its fields directly.
	  */
	 public AdcFactoryProcess process = new AdcFactoryProcess();
	 /**
	  * Starts as an empty ArrayList, so a new instance can be iterated or appended to without a
	  * null check.
	  */
	 public List<AdcFactoryTimeSegment> timeSegs = new ArrayList<AdcFactoryTimeSegment>();

}
