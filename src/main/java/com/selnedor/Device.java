/*
 * Picks a board-specific Device subclass by matching the build manufacturer, model and product,
 * and gives every board one set of hooks for sleep, watchdog, GPIO, screenshots and scheduled
 * power on/off. The base hooks do nothing and report false or 0, and subclasses override the ones
 * their board supports. Power scheduling has two steps: setPowerOffAtTime and setPowerOnAtTime
 * store times, then setPowerOnOff acts only once both are set. Static helpers run shell commands
 * through MainActivity.
 */
package com.selnedor;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.zalvebex.main.MainActivity;

public class Device {
    private static final String TAG = Device.class.getSimpleName();
    /**
     * Shared by all instances; the DS83X subclass's sleep and wakeup read and update it, and
     * getmCurrentState reports it.
     */
    public static int mCurrentState = 0;
    public static String sDeviceInfo;
    private static Device mDevice;
    protected static final int STATE_IDLE = 0;
    public static final int STATE_SLEEPING = 1;
    protected static final int STATE_RUNNING = 3;
    /**
     * Kept apart from mCurrentState; only the static sleep_native and wakeup_native read it.
     */
    protected static int sState = STATE_IDLE;
    public long feedDogTimeout;
    /**
     * -1 means no time is set; setPowerOnOff checks both fields against it.
     */
    protected long mTimeOff = -1;
    protected long mTimeOn = -1;
    protected Context mContext;
    protected int mTargetState = STATE_IDLE;

    public Device(Context context) {
        mContext = context;
    }

    public static Device getInstance(Context context) {
        if (mDevice != null) {
            return mDevice;
        } else {
            // The built string must appear inside a subclass's DEVICE constant, and the match is
            // case-sensitive; e.g. Allwinner, DS83X and octopus_perf give
            // Allwinner-DS83X-octopus_perf, which matches the first branch. With no match, mDevice
            // stays null, null is returned, and the next call tries again.
            sDeviceInfo = Build.MANUFACTURER + "-" + Build.MODEL + "-" + Build.PRODUCT;
            if (Device_ZC_A83_DS83X.DEVICE.contains(sDeviceInfo))
                mDevice = new Device_ZC_A83_DS83X(context);
            else if (DeviceGuoWei.DEVICE.contains(sDeviceInfo))
                mDevice = new DeviceGuoWei(context);
            Log.i(TAG, "--------" + sDeviceInfo + ", " + mDevice);
            return mDevice;
        }
    }

    public static void reboot_native() {
        MainActivity.execShell("reboot");
    }

    // Key event 26 is the power key, which toggles the screen
    public static void sleep_native() {
        // The power key is sent only when sState is not STATE_SLEEPING, so a device already marked
        // asleep is not toggled awake here.
        if (sState != STATE_SLEEPING) {
            MainActivity.execShell("input keyevent 26");
        }
    }

    public static void wakeup_native() {
        // The key is sent only from STATE_SLEEPING, and afterwards the state is recorded as
        // running.
        if(sState == STATE_SLEEPING) {
            MainActivity.execShell("input keyevent 26");
            sState = STATE_RUNNING;
        }
    }

    public static final String DEVICES_USE_SYSTEM_UID = "Meirui:ZC-10X,ZC-20X,ZC-30X,ZC-10X;Guowei:unknown-SoftwinerEvb-wing_mbox203,;Maide:";

    public static final String DEVICES_NATIVE = "devices:QUAD-CORE R18 ads, TEPAI909A,";


    /**
     * Default hook: subclasses that can take screenshots override this.
     */
    public boolean takeScreenshot(String path, String filename) {
        return false;
    }

    public void enableWatchDog() {

    }

    public void feedWatchDog() {
    }

    public void disableWatchDog() {
    }

    public boolean sleep() {
        return false;
    }

    public boolean wakeup() {
        return false;
    }

    public void powerOff() {
    }

    public void reboot() {
    }

    public int readGpioValue(int number) {
        return 0;
    }

    public int setGpioValue(int number, boolean state) {
        return 0;
    }


    public void setPowerOnOff() {
        // Both times must be set. The base setPowerOn and setPowerOff do nothing, so the effect
        // comes only from subclasses.
        if (mTimeOn != -1 && mTimeOff != -1) {
            setPowerOn();
            setPowerOff();
        }
    }

    public void cancelPowerOnOff() {
        // The times are cleared first, so a later setPowerOnOff does nothing until new times are
        // stored.
        mTimeOff = mTimeOn = -1;
        cancelPowerOn();
        cancelPowerOff();
    }

    public void setPowerOff() {

    }

    public void cancelPowerOff() {

    }

    public void setPowerOn() {

    }

    public void cancelPowerOn() {

    }


    /**
     * DeviceGuoWei reads these as wall-clock milliseconds and compares them with Calendar's
     * current time.
     */
    public void setPowerOffAtTime(long millisecond) {
        mTimeOff = millisecond;
    }

    public void setPowerOnAtTime(long millisecond) {
        mTimeOn = millisecond;
    }

    public int getmCurrentState() {
        return mCurrentState;
    }


}
