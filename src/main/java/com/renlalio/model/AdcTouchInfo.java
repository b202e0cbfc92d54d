/*
 * Touch response settings for one touchable item: the touch mode, target package, full-screen
 * restore time, a key, a target id and the scenes shown after the touch.
 */
package com.renlalio.model;

import com.alibaba.fastjson.JSONArray;

import java.io.Serializable;

public class AdcTouchInfo implements Serializable {
    public int touchType;     //0：不触发动作   1：提醒工作人员 2：提示用密码
    public String package_name;//应用包名
    public int fullscreen_restoretime;  //点击后，全屏的持续时间
    public String tKey;
    public int touchOnclck;
    public String tTargetId;
    public JSONArray curScList; //响应后的场景数据列表，场景对象
}
