/*
 * Holds one shared, mutable static download speed value, starting at 125.
 */
package com.renlalio.p2p.util;

/**
 * 文件下载、seed相关公共数据
 * 例如：下载速度；
 */
public class AdcCommonData {
    public static int downSpeed = 125;
}
