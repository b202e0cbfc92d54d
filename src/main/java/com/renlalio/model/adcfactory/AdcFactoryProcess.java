/*
 * Serializable record of one process: string ids, a name and description, and integer counts, all
 * public and mutable.
 */
package com.renlalio.model.adcfactory;

import java.io.Serializable;

public class AdcFactoryProcess implements Serializable {
	/**
	 * Pinned so that adding fields does not by itself change the serialized class id.
	 */
	private static final long serialVersionUID = -6225604163516732482L;
	public String process_cMark;
	public String processId;
	public String processName;
	public String processDesc;
	public int process_wstation_count;
	public int workstation_task_count;
	public int process_timecost;
	public int process_idx;
}
