/*
 * String constants naming broadcast actions for device control, such as GPIO, system time, LCD
 * power, reboot, install and uninstall, floating window, screenshot, watchdog, remote screen and
 * logging commands. A receiver matches an action by its exact string, so the values, not the
 * constant names, must agree with the receiving side. Most values share the com.vsservice prefix;
 * the LCD pair, the system update, the setup guide and the two log actions use other prefixes.
 */
package com.renlalio.model;

/**
 * 通知动作
 * */
public class AdcBoardcastType {
	/**
	 * The GPIO set and GPIO status actions differ only in their last segment, SET_GPIO versus
	 * SET_GPIOSTATUS, so a receiver matching one does not receive the other.
	 */
	public static final String setGpio = "com.vsservice.SET_GPIO";
	public static final String setGpioStatus = "com.vsservice.SET_GPIOSTATUS";
	public static final String setSystemTime = "com.vsservice.SET_TIME";
	/**LCD开关控制广播**/
	public static final String CTRL_LCD_OFF = "com.zc.zclcdoff";
	/**
	 * Paired with CTRL_LCD_OFF; the two values differ only in the final word, zclcdon versus
	 * zclcdoff.
	 */
	public static final String CTRL_LCD_ON = "com.zc.zclcdon";
	/**重启APP**/
	public static final String RUNAPP = "com.vsservice.RUNAPP";
	/**重启**/
	public static final String REBOOT = "com.vsservice.REBOOT";
	/**设置SN**/
	public static final String SetSN = "com.vsservice.SetSN";
	/**恢复出厂设置**/
	public static final String RESET = "com.vsservice.RESET";
	 /**旋转**/
	public static final String ROTATE = "com.vsservice.ROTATE";
	 /**延迟启动**/
	public static final String DELAYSTART = "com.vsservice.DELAYSTART";
	public static final String TIMING = "com.vsservice.TIMING";
	public static final String SYSTEM = "com.vsservice.SYSTEM";
	 /**安装/升级**/
	public static final String INSTALL = "com.vsservice.INSTALL";
	/**卸载**/
	public static final String UNINSTALL = "com.vsservice.UNINSTALL";
	/**显示悬浮窗**/
	public static final String SHOW = "com.vsservice.SHOW";
	/**隐藏悬浮窗**/
	public static final String HIDE = "com.vsservice.HIDE";
	/**悬浮窗至顶**/
	public static final String ONTOP = "com.vsservice.ONTOP";
	/**屏幕截图**/
	public static final String TAKESCREENSHOT = "com.vsservice.TAKESCREENSHOT";
	/**删除文件**/
	public static final String DELETEFILE = "com.vsservice.DELETEFILE";
	/**重载配置文件**/
	public static final String RELOAD = "com.vsservice.RELOAD";
	/**系统升级**/
	public static final String UpdateRom = "android.intent.action.saic_update_system";
	/**WiFi热点**/
 	public static final String WifiHot = "com.vsservice.WifiHot";
	/**多语言**/
 	public static final String LANGUAGE = "com.vsservice.LANGUAGE";
	/**
	 * The value is upper case CHECK_CAMERA although the constant name is mixed case; senders and
	 * receivers must use the value.
	 */
	public static final String CheckCamera = "com.vsservice.CHECK_CAMERA";
	/**定时息屏**/
	public static final String SLEEP = "com.vsservice.SLEEP";
	/**定时唤醒**/
	public static final String AWAKE = "com.vsservice.AWAKE";
	
	/**打开屏幕远程控制**/
	public static final String remoteScreenStart = "com.vsservice.OPEN";
	/**关闭屏幕远程控制**/
	public static final String remoteScreenEnd = "com.vsservice.CLOSE";
	/**获取led config**/
	public static final String ETCONFIG = "com.vsservice.ETCONFIG";
	/**led 同步配置**/
	public static final String ETHERNET = "com.vsservice.ETHERNET";
	/**设置看门狗参数**/
	public static final String SETWATCHDOG = "com.vsservice.SETWATCHDOG";
	/**获取看门狗状态**/
	public static final String WATCHDOGSTATE = "com.vsservice.WATCHDOGSTATE";
	/**重新加载看门狗配置文件**/
	public static final String WatchdogTimer = "com.vsservice.WatchdogTimer";
	
	/**启动设置向导**/
	public static final String startGuide = "com.setting.guide";
	
	/**开始打印日志**/
	public static final String printlog = "com.event.printlog";
	/**停止打印日志**/
	public static final String stoplog = "com.event.stoplog";
	/**同步时间**/
	public static final String ACTION_SYNC_TIME = "com.vsservice.SYNC_TIME";
}
