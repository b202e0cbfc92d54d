/*
 * Holds the short command and route-type codes that the client writes into headers and route
 * envelopes. These are route types 1 to 7, login 0x10 to 0x12, channel codes 0x21 to 0x29, user
 * codes 0x31 to 0x34 and the error code 0x35.
 */
package com.renlalio.netty.core;

public class NTCommands {

    public static final short ROUTE_REGISTER         = 1;  // ros进行ros注册用，注册自己信息
    public static final short ROUTE_REGISTER_SUCCESS = 2;  // ros注册成功进行广播，广播ros所有信息，通知所有ros后台跟新ros列表
    /**
     * ZyworldRouteClient uses this value, 3, for route login envelopes; NTConstants holds a
     * different value under the same name.
     */
    public static final short ROUTE_REGISTER_SERVER_TYPE   = 3;  // 转发数据到ros时，指定转发的服务器类型，比如这里ros
    public static final short ROUTE_SERVER_BYE       = 4;  // ros服务器退出
    public static final short ROUTE_TO_USER_TYPE = 5;  // 转发给准确的用户消息
    public static final short ROUTE_TO_GROUP_TYPE = 6;  // 转发给群消息
    public static final short ROUTE_REGISTER_FAIL    = 7;  // ros注册失败

    // 来自请求端的各种Command
    public static final short LOGIN_REQUEST          = 0x10;  // 客戶端请求登录
    public static final short LOGIN_SUCCESS          = 0x11;  // 登录成功
    public static final short LOGIN_FAIL             = 0x12;  // 登录失败

    // 来自请求CHANNEL端的各种Command
    public static final short LOGIN_CHANNEL_REQUEST = 0x21;   // 客戶端请求登录
    public static final short LOGIN_CHANNEL_SUCCESS = 0x22;   // 登录成功
    public static final short LOGIN_CHANNEL_FAIL    = 0x23;   // 登录失败
    public static final short LOGIN_CHANNEL_KICKED  = 0x24;   // 用户在另外一台设备上使用同一账户登录，踢出自己
    /**
     * 0x29 sits above the channel codes 0x25 to 0x28, which are declared below it.
     */
    public static final short LOGIN_CHANNEL_KICKED_OVERLIMIT = 0x29;
    public static final short CHANNEL_KEEP_ALIVE   		 	= 0x25;  // 连接保持活跃，心跳检测
    public static final short CHANNEL_HANDLERADDED = 0x26;
    public static final short CHANNEL_HANDLERREMOVED = 0x27;
    /**
     * Sent by SendBye inside a ROUTE_SERVER_BYE envelope.
     */
    public static final short CHANNEL_SENDBYE = 0x28;
    
    // 来自请求USER端的各种Command
    public static final short USER_PRESENCE_CHANGED = 0x31;   // 用户在房间出现或者退出信息
    public static final short USER_MESSAGE_REQUEST       = 0x32;   // 用户请求发送聊天信息
    public static final short USER_MESSAGE_SUCCESS       = 0x33;   // 发送消息接受成功
    public static final short USER_MESSAGE_FAIL          = 0x34;   // 发送消息接受失败

    // 来自请求ERROR 端的各种Command
    public static final short ERROR_USER_NOT_ONLINE      = 0x35;   // 用户不在线

}
