package com.qihoo.linker.logcollector;

/**
 * 配置常量
 *
 */
public class LogCollectorConstants {

	/** 打log开关, 默认是false */
	public static boolean DEBUG = false;
}
