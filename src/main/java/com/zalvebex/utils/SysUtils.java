/*
 * Turns the HDMI output on or off and reads whether it is enabled, through sysfs files under
 * card0-HDMI-A-1, on a fixed set of device models. Both methods first match the device model.
 * setHDMIStatus writes directly when the file is writable and otherwise falls back to a root shell
 * via ShellUtils. getHDMIStatus returns false on unsupported models or read errors.
 */
package com.zalvebex.utils;

import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 系统工具类
 */
public class SysUtils {

    static final String TAG = SysUtils.class.getCanonicalName();

    /**
     * Matched with contains against the upper-cased Build.MODEL, so any substring counts:
     * "zc-3568" becomes "ZC-3568" and matches, and so would a partial name such as "ZC-33".
     */
    static final String RKDeviceWithHDMI = "ZC-328/ZC-328E/ZC-339/ZC-339A/ZC-3566/ZC-3568";

    /**
     * HDMI 驱动 开关.
     *
     * @param status true = enable HDMI port / false = disable HDMI port
     */
    public static void setHDMIStatus(boolean status) {
        if (RKDeviceWithHDMI.contains(Build.MODEL.toUpperCase())) {
            File dev = new File("sys/class/drm/card0-HDMI-A-1/status");
            if (dev.canWrite()) {
                try {
                    RandomAccessFile oStream = new RandomAccessFile(dev, "rw");
                    oStream.writeBytes(status ? "on" : "off");
                    oStream.close();
                } catch (IOException e) {
                    Log.e(TAG, "setHDMIStatus: CAN'T FIND DEV FILE! Cause: " + e.getMessage());
                }
            } else {
                String execStr = "echo " + (status ? "on" : "off") + " > " + dev.getPath();
                // Without root the write is skipped and only logged.
                if (ShellUtils.checkRootPermission()) {
                    ShellUtils.execAutoRoot(execStr);
                } else {
                    Log.e(TAG, "setHDMIStatus: NO ROOT PERMISSION TO EXECUTED!");
                }
            }
        } else {
            Log.e(TAG, String.format("setHDMIStatus: Not support on this %s device!", Build.MODEL));
        }
    }

    /**
     * HDMI 驱动 状态.
     *
     * @return true = HDMI port is enabled.
     */
    public static boolean getHDMIStatus() {
        boolean status = false;
        if (RKDeviceWithHDMI.contains(Build.MODEL.toUpperCase())) {
            try {
                RandomAccessFile iStream = new RandomAccessFile(new File("sys/class/drm/card0-HDMI-A-1/enabled"), "r");
                String res = iStream.readLine();
                iStream.close();
                // Only a first line exactly equal to "enabled" yields true; it is read from the
                // enabled file, not the status file that setHDMIStatus writes.
                status = res.equals("enabled");
            } catch (IOException e) {
                Log.e(TAG, "getHDMIStatus: CAN'T FIND DEV FILE!");
            }
        } else {
            Log.e(TAG, String.format("getHDMIStatus: Not support on this %s device!", Build.MODEL));
        }
        return status;
    }


}
