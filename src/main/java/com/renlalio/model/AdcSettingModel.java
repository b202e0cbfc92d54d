/*
 * Wraps a fastjson array of settings in a serializable object under the single field Setting.
 */
package com.renlalio.model;

import com.alibaba.fastjson.JSONArray;

import java.io.Serializable;

public class AdcSettingModel implements Serializable {
    public JSONArray Setting;
}
