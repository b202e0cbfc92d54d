/*
 * Shared numeric and string constants: the base for connection ids, route type codes and cache key
 * names.
 */
package com.renlalio.netty.core;

public class NTConstants {
    public static final long NT_BASELINKCOUNT  = 1000000L;
    /**
     * These route type values differ from the same-named codes in NTCommands, which the client
     * sends.
     */
    public static final short ROUTE_REGISTER_SERVER_TYPE = 1;  // 转发数据到ros时，指定转发的服务器类型，比如这里ros
    public static final short ROUTE_TO_USER_TYPE = 100;  // 转发给准确的用户消息
    public static final short ROUTE_TO_GROUP_TYPE = 200;  // 转发给群消息
    
    //缓存的接口地址列表
    public static final String CACHE_SERVERS = "cache_servers";
    public static final String CACHE_USER_ONLINE = "cache_user_online";
}
