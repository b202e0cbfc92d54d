package com.renlalio.netty.util;

import com.alibaba.fastjson.JSON;

import java.util.Map;

/**
 * JSON helpers for the link layer, on fastjson like ADCMQTool.
 */
public class NTJSONTool {

    /**
     * json --> map. Returns null when the text is empty, not JSON or not an object.
     */
    public static Map<String, Object> json2Map(String jsonstring) {
        Map<String, Object> jsonMap = null;
        try {
            jsonMap = JSON.parseObject(jsonstring);
        } catch (Exception e) {
        }
        return jsonMap;
    }

    /**
     * map --> json. Returns null if serialization throws.
     */
    public static String map2JSON(Map<String, Object> map) {
        String jsonStr = null;
        try {
            jsonStr = JSON.toJSONString(map);
        } catch (Exception e) {
        }
        return jsonStr;
    }
}
