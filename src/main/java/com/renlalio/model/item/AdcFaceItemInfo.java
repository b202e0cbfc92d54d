/*
 * Serializable record of one face: id, name, int age and gender, image path, a features string and
 * time values.
 */
package com.renlalio.model.item;

import java.io.Serializable;

public class AdcFaceItemInfo implements Serializable {
	private static final long serialVersionUID = -244429171494814959L;
	public String faceId;
    public int age;
    public int gender;
    public String faceName;
    /**
     * A String, while watchTime and changetime are longs; nothing here converts between them.
     */
    public String gazingTime;
    public long watchTime;
    public String headImagePath;
    public long changetime;
    public String features;
}
