/*
 * Holds the shared constants for download tasks: numeric status codes, the strings naming a
 * download type, a group limit and the two size limits taken from AdcP2PUtil.
 */
package com.renlalio.p2p.peer;

import com.renlalio.p2p.util.AdcP2PUtil;

public class AdcFileTaskConst {
    /**
     * Status codes run without gaps from 0 to 32, so each value identifies one state.
     */
    public static final int TASK_STATUS_IDLE = 0; //任务初始化
    public static final int TASK_STATUS_P2P_WAITFOR_MOMENT = 1; //文件准备下载
    public static final int TASK_STATUS_P2P_DOWNING = 2; //文件下载中
    public static final int TASK_STATUS_P2P_DOWN_REPAIR = 3; // 异常处理
    public static final int TASK_STATUS_P2P_DOWNFAILED = 4; //下载失败
    public static final int TASK_STATUS_P2P_DOWNEND = 5;  // 下载完成
    public static final int TASK_STATUS_P2P_DOWNING_TIMEOUT = 6; // 下载超时
    public static final int TASK_STATUS_P2P_SEED_BUSY = 7;  // 忙碌
    public static final int TASK_STATUS_P2P_SEED_REFUSE = 8;  // 拒绝请求
    public static final int TASK_STATUS_P2P_CONNECTION_HAND = 9; // 创建链接
    public static final int TASK_STATUS_P2P_CREATEFILE = 10;  // 创建文件
    public static final int TASK_STATUS_P2P_PEER_OFFLINE = 11;  // peer离线

    /**
     * Codes 12 to 25 cover progress, HTTP results and the "file already exists" outcomes for HTTP
     * and P2P.
     */
    public static final int TASK_STATUS_DOWN_PROGRESS = 12;  // 下载进行中
    public static final int TASK_STATUS_HTTP_DOWNING = 13;  // HTTP下载中
    public static final int TASK_STATUS_HTTP_DOWN_SUCCESS = 14;  // HTTP下载成功
    public static final int TASK_STATUS_HTTP_DOWN_RespCode_ERROR = 15;  // HTTP响应代码不正确
    public static final int TASK_STATUS_HTTP_DOWN_FILELENGTH_ERROR = 16;  // HTTP服务端文件错误
    public static final int TASK_STATUS_HTTP_DOWN_TEMPDIR_ERROR = 17;  // HTTP临时文件夹错误
    public static final int TASK_STATUS_HTTP_DOWN_TEMPFILE_OVERFLOW = 18;  // HTTP临时文件超限
    public static final int TASK_STATUS_HTTP_DOWN_USER_INTERAPT = 19;  // HTTP用户中断
    public static final int TASK_STATUS_HTTP_DOWN_RENAMEFILE_ERROR = 20;  // HTTP临时文件错误
    public static final int TASK_STATUS_HTTP_DOWN_DESTFILE_ERROR = 21;  // HTTP新建文件错误
    public static final int TASK_STATUS_HTTP_DOWN_EXCEPTION = 22;  // HTTP下载异常
    public static final int TASK_STATUS_HTTP_DOWN_UNKNOWN = 23;  // HTTP下载未知错误
    public static final int TASK_STATUS_HTTP_DOWN_FILEEXISTS_SUCCESS = 24;  // HTTP文件存在
    public static final int TASK_STATUS_P2P_DOWN_FILEEXISTS_SUCCESS = 25;  // P2P文件存在
    /**
     * Codes 26 to 29 cover tracker login and response failures and switching to another peer or to
     * HTTP.
     */
    public static final int TASK_STATUS_P2P_TRACKER_LOGIN = 26;  // TRACKER服务器链接失败
    public static final int TASK_STATUS_TRKSRV_NORESP = 27;  // TRACKER服务器无响应
    public static final int TASK_STATUS_P2P_DOWNING_NEXTPEER = 28;  // P2P已下载一部分，转向下一个peer继续下载
    public static final int TASK_STATUS_P2P_DOWNFAILED_CHANGE_TO_HTTPDOWN = 29;  // P2P下载失败转向HTTP下载
    /**
     * Codes 30 to 32 close the list: task over, a temporary no-resend state and the failure
     * threshold.
     */
    public static final int TASK_STATUS_TASK_OVER = 30;

    public static final int TASK_STATUS_P2P_DOWNING_RCVING = 31; // 暂时不重复收发

    public static final int TASK_STATUS_DOWN_FAILLimit = 32; // 下载失败临界值

    /**
     * Type strings that label which path produced a task's file: HTTP, P2P or an already existing
     * file.
     */
    public static final String TASK_DOWNLOAD_TYPE_HTTP = "HTTP";
    public static final String TASK_DOWNLOAD_TYPE_P2P = "P2P";
    public static final String TASK_DOWNLOAD_TYPE_EXISTS = "EXISTS";

    public static final int GROUP_COUNT_MAX = 100;

    /**
     * Fixes the length of every AdcUdpDataBuf array. DatagramSocket.receive discards bytes beyond
     * it, so decode sees a truncated datagram in that case.
     */
    public static final int PACKET_MAX_LENGTH = AdcP2PUtil.MAX_PAYLOAD_LENGTH_NTUdpMessage;

    /**
     * A separate payload cap, also taken from AdcP2PUtil.
     */
    public static final int PAYLOAD_LENGTH_MAX = AdcP2PUtil.PAYLOAD_LENGTH_MAX;
}
