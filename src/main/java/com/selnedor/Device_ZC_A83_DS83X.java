/*
 * Drives a board identified as Allwinner-DS83X-octopus_perf through the vendor SmdtManager class,
 * reached only by reflection: the constructor loads the class and creates one manager, and each
 * override looks up a named method and invokes it on that manager. Power scheduling and reboot are
 * inherited from DeviceGuoWei. Every reflective call catches all exceptions and prints them, then
 * returns false, 0 or nothing, so a missing vendor class or method never reaches the caller.
 */
package com.selnedor;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Method;

public class Device_ZC_A83_DS83X extends DeviceGuoWei {
    public static final String DEVICE = "Allwinner-DS83X-octopus_perf";
    private Class<?> smdtClass;
    private Object smdt;

    public Device_ZC_A83_DS83X(Context context) {
        super(context);
        // If any step fails, smdtClass or smdt stays null and feedDogTimeout keeps its default.
        // Later calls then throw inside their own try blocks and fall back to their default
        // results.
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        try {
            smdtClass = loader.loadClass("android.app.smdt.SmdtManager");
            Method createInstance = smdtClass.getDeclaredMethod("create", new Class[]{Context.class});
            // Logs every declared method, which shows what this firmware's SmdtManager offers.
            Method[] ms = smdtClass.getDeclaredMethods();
            for (Method mm : ms) {
                Log.i("dd", "--" + mm.toString());
            }
            smdt = createInstance.invoke(smdtClass, context.getApplicationContext());
            feedDogTimeout = 20 * 1000;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public boolean sleep() {
        // Acts only when the shared mCurrentState is not sleeping. It sets the backlight to 0 and
        // records STATE_SLEEPING. It returns false when the device is already asleep or the call
        // fails, and in both cases the state is left as it was.
        if (mCurrentState != STATE_SLEEPING) {
            try {
                Method setBackLight = smdtClass.getDeclaredMethod("setBackLight", int.class);
                setBackLight.invoke(smdt, 0);
                mCurrentState = STATE_SLEEPING;
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;

    }

    @Override
    public boolean wakeup() {
        // Mirror of sleep: it acts only from STATE_SLEEPING, sets the backlight to 1 and moves to
        // STATE_RUNNING.
        if (mCurrentState == STATE_SLEEPING) {
            try {
                Method setBackLight = smdtClass.getDeclaredMethod("setBackLight", int.class);
                setBackLight.invoke(smdt, 1);
                mCurrentState = STATE_RUNNING;
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }


    @Override
    public boolean takeScreenshot(String path, String filename) {
        // Returns true whenever invoke does not throw, whatever the vendor method itself did.
        try {
            Method smdtTakeScreenshot = smdtClass.getDeclaredMethod("smdtTakeScreenshot", String.class,
                    String.class, Context.class);
            smdtTakeScreenshot.invoke(smdt, path, filename, mContext.getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    public void enableWatchDog() {
        try {
            // The char argument is 1 here and 0 in disableWatchDog, which calls the same method.
            Method smdtWatchDogEnable = smdtClass.getDeclaredMethod("smdtWatchDogEnable", char.class);
            smdtWatchDogEnable.invoke(smdt, (char) 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void feedWatchDog() {
        try {
            // Failures are only printed, so the caller cannot tell whether the feed reached the
            // watchdog.
            Method smdtWatchDogFeed = smdtClass.getDeclaredMethod("smdtWatchDogFeed");
            smdtWatchDogFeed.invoke(smdt);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void disableWatchDog() {
        try {
            Method smdtWatchDogEnable = smdtClass.getDeclaredMethod("smdtWatchDogEnable", char.class);
            smdtWatchDogEnable.invoke(smdt, (char) 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int readGpioValue(int number) {
        try {
            // The combined method is tried first. Any failure, including that method being absent,
            // falls through to the per-pin methods below.
            Method smdtReadGpioValue = smdtClass.getDeclaredMethod("smdtReadExtrnalGpioValue", int.class);
            return (int) smdtReadGpioValue.invoke(smdt, number);
        } catch (Exception e) {
            e.printStackTrace();
            // Fall back to the per-pin read methods
            try {
                // Only pins 1 and 2 have fallbacks. Other numbers, or a second failure, return 0,
                // which cannot be told apart from a pin that reads 0.
                switch (number) {
                    case 1:
                        Method smdtReadExternalGpio1 = smdtClass.getDeclaredMethod("smdtReadExternalGpio1");
                        return (int) smdtReadExternalGpio1.invoke(smdt);
                    case 2:
                        Method smdtReadExternalGpio2 = smdtClass.getDeclaredMethod("smdtReadExternalGpio2");
                        return (int) smdtReadExternalGpio2.invoke(smdt);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return 0;
        }
    }

    @Override
    public int setGpioValue(int number, boolean state) {
        try {
            // The vendor result is returned unchanged, and 0 is also returned on failure, so a 0
            // result alone does not show success.
            Method smdtSetGpioValue = smdtClass.getDeclaredMethod("smdtSetExtrnalGpioValue", int.class, boolean.class);
            return (int) smdtSetGpioValue.invoke(smdt, number, state);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }
}
