package com.renlalio.adcmq;

/**
 * 客户端MQ常量
 */
public class ADCMQConst {

    //消息主题，设备到服务器
    public static final String topic_dev2srv="dev2srv";
    //消息主题，设备心跳
    public static final String topic_devheartbeat="devhb";
    //消息主题，服务器到设备
    public static final String topic_srv2dev="srv2dev";
    //消息主题，设备到设备
    public static final String topic_dev2dev="dev2dev";
    //消息主题，订单消息到服务器
    public static final String topic_ordermsg2srv="ordermsg2srv";
    //设备登陆
    public static final String tag_devlogin="devlogin";
    //设备消息
    public static final String tag_devmsg="devmsg";
    //设备消息返回确认
    public static final String tag_devackmsg="devackmsg";
    //设备下线
    public static final String tag_devoffline="devoffline";
    //角色类型，设备
    public static final int RoleType_Dev=1;
    //角色类型
    public static final int RoleType_WS=3;
    //角色类型
    public static final int RoleType_LS=2;
}
