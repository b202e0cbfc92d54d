/*
 * Serializable entry for one material: ids, a start and end time as strings, and an int play count
 * and total time.
 */
package com.renlalio.model.item;

import java.io.Serializable;

public class AdcDeviceMaterialItem implements Serializable {
	private static final long serialVersionUID = 5699935894179129776L;
	public String itemId;
    public String startTime;
    public String endTime;
    public int playCount;
    public int totalTime;
    public String materialId;
}
