/*
 * Static helpers for MQ messages: random message keys, random integers in a range, conversion
 * between JSON text and maps or lists through fastjson, and null-tolerant conversion of loosely
 * typed values to strings and numbers. No method keeps state, and the JSON converters return null
 * instead of throwing on bad input.
 */
package com.renlalio.adcmq;

import com.alibaba.fastjson.JSON;

import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * mq消息辅助类
 */
public class ADCMQTool {
    /**
     * 获取随机流水帐号
     *
     * @return
     */
    public static String getMsgKey() {
        // timeNo is the millisecond clock (13 digits for current times) plus three random numbers
        // of up to 2, 2 and 3 digits, so 16 to 20 characters; the 32-character UUID without dashes
        // loses that many leading characters, keeping the result 32 long. Example: a 17-character
        // timeNo is followed by the last 15 UUID characters.
        String timeNo = getTimeGuid();
        String guid = UUID.randomUUID().toString().replace("-", "");
        return timeNo + guid.substring(timeNo.length());
    }

    /**
     * 时间戳号码
     *
     * @return
     */
    public static String getTimeGuid() {
        return Long.toString(System.currentTimeMillis()) +
                (int) (Math.random() * 100) +
                (int) (Math.random() * 77) +
                (int) (Math.random() * 212);
    }


    /**
     * 获取一个随机数，范围 min<=x<=max
     *
     * @param min
     * @param max
     * @return
     */
    public static int getRandom(int min, int max) {
        Random random = new Random();
        // Takes nextInt(max), which throws IllegalArgumentException unless max is positive, folds
        // it with modulo max - min + 1 and adds min.
        int s = random.nextInt(max) % (max - min + 1) + min;
        return s;
    }

    /**
     * 范围随机数,排除一个数
     *
     * @param min
     * @param max
     * @param exceptNum
     * @return
     */
    public static int getRandom2(int min, int max, int exceptNum) {
        // The candidates run from min up to max - 1; the slot holding exceptNum is overwritten
        // with the last candidate so exceptNum drops out. Example: min 1, max 5, exceptNum 3 gives
        // [1, 2, 4, 4]. If exceptNum is outside the range, slot 0 is overwritten instead.
        int[] tmp = new int[max - min];
        int switchIndex = 0;
        for (int i = 0; i < tmp.length; i++) {
            tmp[i] = min + i;
            if (tmp[i] == exceptNum) {
                switchIndex = i;
            }
        }
        tmp[switchIndex] = tmp[tmp.length - 1];
        return tmp[getRandom(0, tmp.length - 1)];
    }

    /**
     * json -->map
     *
     * @param jsonstring
     * @return
     */
    public static Map<String, Object> json2Map(String jsonstring) {
        Map<String, Object> jsonMap = null;
        try {
            // The text is parsed twice; null or unparsable text, or JSON that is not an object,
            // gives null because the failed cast is caught as well.
            jsonMap = JSON.parse(jsonstring) == null ? null : (Map<String, Object>) JSON.parse(jsonstring);
        } catch (Exception e) {
        }
        return jsonMap;
    }

    /**
     * json -->map，String-->String
     *
     * @param jsonstring
     * @return
     */
    public static Map<String, String> json2Map2(String jsonstring) {
        Map<String, String> jsonMap = null;
        try {
            // The cast converts nothing, so a numeric or nested JSON value keeps its parsed type
            // under the declared String value type.
            jsonMap = JSON.parse(jsonstring) == null ? null : (Map<String, String>) JSON.parse(jsonstring);
        } catch (Exception e) {
        }
        return jsonMap;
    }

    /**
     * map-->json
     *
     * @param map
     * @return
     */
    public static String map2JSON(Map<String, Object> map) {
        String jsonStr = null;
        try {
            jsonStr = JSON.toJSONString(map);
        } catch (Exception e) {
        }
        return jsonStr;
    }

    /**
     * 字符串做空判断
     *
     * @param code
     * @return
     */
    public static String strCheck(Object code) {
        String codeStr = "";
        codeStr = (code == null ? ("") : String.valueOf(code));
        return codeStr;
    }

    /**
     * int 类型参数检查，为空时返回默认值
     *
     * @param num
     * @param defaultvalue
     * @return
     */
    public static int intCheck(Object num, int defaultvalue) {
        int codeInt = defaultvalue;
        // The value is parsed from its string form, so a Double such as 3.0 becomes "3.0" and
        // throws NumberFormatException; only null falls back to the default.
        codeInt = (num == null ? defaultvalue : Integer.parseInt(String.valueOf(num)));
        return codeInt;
    }

    /**
     * Long 参数检验
     *
     * @param num2
     * @param defaultvalue
     * @return
     */
    public static long longCheck(Object num2, long defaultvalue) {
        long codeLong = defaultvalue;
        codeLong = (num2 == null ? defaultvalue : Long.parseLong(String.valueOf(num2)));
        return codeLong;
    }

    /**
     * float 类型数验证
     *
     * @param num3
     * @param defaultvalue
     * @return
     */
    public static float floatCheck(Object num3, float defaultvalue) {
        float codeFloat = defaultvalue;
        codeFloat = (num3 == null ? defaultvalue : Float.parseFloat(String.valueOf(num3)));
        return codeFloat;
    }

    /**
     * json --> List<Map<String, Object>>
     */
    public static List<Map<String, Object>> json2MapList(String Listjsonstring) {
        List<Map<String, Object>> jsonList = null;
        try {
            // Null or empty text gives null; JSON that is not an array fails the List cast, which
            // is caught and printed, also giving null.
            jsonList = (Listjsonstring == null || "".equals(Listjsonstring)) ? null : (List<Map<String, Object>>) JSON.parse(Listjsonstring);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonList;
    }

    /**
     * 字符串反转
     *
     * @param str
     * @return
     */
    public static String reverseStr(String str) {
        StringBuffer sb = new StringBuffer(str);
        return sb.reverse().toString();
    }
}
