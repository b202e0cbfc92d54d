/*
 * Turns the stored power-off and power-on times into hour and minute delays, writes them to the
 * MCU device node through posix calls, and reboots through the shell. Each write opens the node,
 * sends one schedule and closes it again.
 */
package com.selnedor;

import android.content.Context;
import android.util.Log;

import com.xboot.stdcall.posix;

import java.util.Calendar;


public class DeviceGuoWei extends Device {
    private static final String TAG = DeviceGuoWei.class.getSimpleName();
    public static final String DEVICE = "guowei:unknown-SoftwinerEvb-wing_mbox203,";

    public DeviceGuoWei(Context context) {
        super(context);
    }

    @Override
    public void cancelPowerOnOff() {
        super.cancelPowerOnOff();
        try {
            // After the stored times are cleared, a fixed schedule is written to the MCU; any
            // failure is only printed.
            setPowerOnOff((byte) 0, (byte) 5, (byte) 0, (byte) 5, (byte) 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setPowerOnOff() {
        if (mTimeOn != -1 && mTimeOff != -1) {
            long nowTime = Calendar.getInstance().getTimeInMillis();

            // The off delay counts from now and the on delay from the off time. E.g. with now
            // 10:00, off 12:30 and on 13:15, offTime is 9000 s, giving 2 h 30 min, and onTime is
            // 2700 s, giving 0 h 45 min. Leftover seconds are dropped, and the byte casts wrap for
            // delays of 128 hours or more.
            long offTime = (mTimeOff - nowTime) / 1000;
            byte offHour = (byte) (offTime / 3600);
            byte offMin = (byte) ((offTime / 60) % 60);

            long onTime = (mTimeOn - mTimeOff) / 1000;
            byte onHour = (byte) (onTime / 3600);
            byte onMin = (byte) ((onTime / 60) % 60);
            Log.e("\u5173\u673a", offHour + "-" + offMin);
            Log.e("\u5f00\u673a", onHour + "-" + onMin);
            try {
                setPowerOnOff(onHour, onMin, offHour, offMin, (byte) 3);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Sends the power on/off schedule to the MCU device
    private int setPowerOnOff(byte onHour, byte onMin, byte offHour, byte offMin, byte method) {
        String device_path = "/dev/McuCom";
        int fd = posix.open(device_path, 3, 0666);
        posix.poweronoff(onHour, onMin, offHour, offMin, method, fd);
        // The descriptor is closed right after the single write, so nothing stays open between
        // calls.
        posix.close(fd);
        return 0;
    }


    @Override
    public void reboot() {
        reboot_native();
    }
}
