/*
 * Serializable holder of an int key, a material string and a fastjson tracking array.
 */
package com.renlalio.model.item;

import com.alibaba.fastjson.JSONArray;

import java.io.Serializable;

public class ThreeAdDataItem implements Serializable {

	public int ad_key;
	public JSONArray ad_tracking;
	public String material;
}
