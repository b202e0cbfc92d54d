/*
 * Collects the string message-type codes passed between a terminal and a platform. The section
 * comments group them as terminal to platform, platform to terminal, both ways, and control
 * commands sent to the terminal. Only the string values matter on the wire, not the field names.
 */
package com.zalvebex.main;

/**
 * Every member is a public static final String, so each value is a compile-time constant. A value
 * need not follow its field name: TYPE_CTRL_WEATHER holds "ctrl_weatcher", and any comparison sees
 * only that string.
 */
public class DevMsgType {
//**** 终端==》平台*****
	//实时状态报告
	public static final String TYPE_SENDPERIOD = "devworkstats";
	//播放方案
	public static final String TYPE_PLAYPLAN = "playplan";	
	//跑马灯方案
	public static final String TYPE_MARQUEPLAN = "marqueplan";
	//发送消息
	public static final String TYPE_SENDMSG = "sendmsg";	
	//监看客户端的广播
	public static final String TYPE_MONITORCLIENT = "monitorclient";
	//监看客户端实时播放
	public static final String TYPE_MONITORCLIENTRTPLAY = "mcrtplay";
	//刷新设备状态
	public static final String TYPE_REFRESHSTATUS = "refreshstatus";
	//远程桌面控制
	public static final String TYPE_REMOTEDESKTOP = "remotedesktop";
	//删除U盘/SD卡文件
	public final static String TYPE_DELETE_UDISK_ITEM = "del_udisk_item";
	//老化测试任务
	public final static String TYPE_FACTORY_TASK = "factory-task";
	
//**** 平台==》终端*****
	//获取系统信息
	public static final String TYPE_DEVHSINFO = "devhsinfo";
	//带宽
	public static final String TYPE_DEVDLBW = "devdlbw";
	//实时参数
	public static final String TYPE_DEV_REALTIME_PARAMS = "devrtparam";
	//实时参数版本
	public static final String TYPE_DEV_REALTIME_PARAMS_VERSION = "devrtparam_ver";
	//客户端配置版本
	public static final String TYPE_CFGVERSION = "cfgversion";
	//播放方案版本号
	public static final String TYPE_PLAYPLAN_GROUP = "playplan_group";
	//播放方案撤消
	public static final String TYPE_PLAYPLAN_REVOKE = "playplan_revoke";
	//跑马灯方案撤消
	public static final String TYPE_MARQUEPLAN_REVOKE = "marqueplan_revoke";
	//控制命令
	public static final String TYPE_CTRL_CMD = "ctrlcmd";
	//公共消息
	public static final String TYPE_COMMONMSG = "msg";

//**** 平台和终端 *****
	//工作情况反馈
	public static final String TYPE_WORKSTATS_ACK = "workstats_ack";
	//数据频道
	public static final String TYPE_DEV_CTRL_DATA = "ctrl_data";
	//数据通道
	public static final String TYPE_DEV_CTRL_DATA_CORRIDOR = "ctrl_data_corridor";
	//视频点播
	public static final String TYPE_DEV_CTRL_VOD = "ctrl_vod";
	//通用参数
	public static final String TYPE_DEV_CTRL_COMMON_PARAM = "ctrl_common_param";
	//摄像头控制
	public static final String TYPE_DEV_CTRL_CAMERA = "ctrl_camera";
	
	//序列号
	public static final String TYPE_DEV_SN_PARAMS = "dev_serialnumber";

//**** 控制指令==》终端*****
	//电源开关
	public static final String TYPE_CTRL_ONOFF = "ctrl_onoff";
	//重新启动
	public static final String TYPE_CTRL_REBOOT = "ctrl_reboot";
	//客户端配置
	public static final String TYPE_CTRL_CLIENT_APPCFG = "ctrl_appcfg";
	//显示二维码
	public static final String TYPE_CTRL_QRCODE = "ctrl_qrcode";
	//获取APK信息列表
	public static final String TYPE_CTRL_QUERYAPKLIST = "ctrl_queryapklist";
	//用户初始化客户端配置
	public static final String TYPE_CTRL_INITCLIENTCFG = "ctrl_initclientcfg";
	//用户初始化客户端配置确认
	public static final String TYPE_CTRL_INITCLIENTCFG_CONFIRM = "ctrl_initclientcfg_confirm";
	//安装APK
	public static final String TYPE_CTRL_INSTALLAPK = "ctrl_installapk";
	//播放logo图片
	public static final String TYPE_CTRL_PLAYLOGO = "ctrl_playlogo";
	//天气预报
	public static final String TYPE_CTRL_WEATHER = "ctrl_weatcher";
	//音量控制
	public static final String TYPE_CTRL_VOLUME = "ctrl_volume";
	//版本升级
	public static final String TYPE_CTRL_VERSIONUP = "ctrl_versionup";
	//卸载APK
	public static final String TYPE_CTRL_UNINSTALLAPK = "ctrl_uninstallapk";
	//清除播放项目
	public static final String TYPE_CLEARPLAYITEM = "clearplayitem";
	//清除跑马灯项目
	public static final String TYPE_CLEARMARQUEITEM = "clearmarqueitem";
	/**
	 * Unlike its neighbours the value is upper case with no section comment; String.equals is
	 * case-sensitive, so "pm_screen" would not match it.
	 */
	public static final String TYPE_DEV_PM_SCREEN = "PM_SCREEN";
	//启动计时器
	public static final String TYPE_CTRL_CLOCK = "ctrl_clock";
	//启动特殊控制
	public static final String TYPE_CTRL_CLIENT_SPECIALCTRL = "ctrl_csc";
	//控制LCD电源开关
	public static final String TYPE_CTRL_LCD_ONOFF = "ctrl_lcd_onoff";
	//校验码变更
	public static final String TYPE_CTRL_CHECKCODECHANGE = "ctrl_ccchange";
	//客户端名称变更
	public static final String TYPE_CTRL_CNAMECHANGE = "ctrl_cnamechange";

	
}
