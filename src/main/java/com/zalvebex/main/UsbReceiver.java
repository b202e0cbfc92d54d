/*
 * Records storage media events in shared CommonData fields and notifies CommonData.handler with
 * numeric message codes. From API 28 up, a mount is handed to VSSDCardMgr, and every other action
 * clears the SD state. Below API 28, the mount path is classified as SD card or USB disk, and only
 * mount, removal and unmount update the matching fields.
 */
package com.zalvebex.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.zalvebex.util.CommonData;
import com.zalvebex.util.VSSDCardMgr;

public class UsbReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        if(Build.VERSION.SDK_INT>=28){
            if (intent.getAction().equals(Intent.ACTION_MEDIA_MOUNTED)) {
                //插入SD卡。
                VSSDCardMgr.GetSdPath(context);

            }else{
                    // Any action other than a mount lands here, including removal and unmount, and
                    // clears the SD fields before posting message 49.
                    CommonData.MOUNTED_SD  = 0;
                    CommonData.extSdDir = null;
                    CommonData.handler.obtainMessage(49).sendToTarget();

            }
        }
        else{
            // The intent's data URI path is the mount point, and it is the only input used to
            // choose between SD and USB.
            String mountPath = intent.getData().getPath();//获取外设在系统下的挂载点

            int i = 0;
            String usbflag = "USB";
            // Boards 2 and 8 mark USB paths with "UDISK"; every other value uses "USB".
            switch (CommonData.iszcboard){
                case 2:
                case 8:
                    usbflag = "UDISK";
                    break;
                default:
                    usbflag = "USB";
                    break;
            }
            i = mountPath.toUpperCase().indexOf(usbflag);
            // A result of -1 (flag absent) or 0 (flag at the start) counts as SD, and only when
            // iszcboard is not negative. For example, "/mnt/usb_storage" finds "USB" at 5 and goes
            // to the USB branch, while "/storage/sdcard1" gives -1 and goes to the SD branch.
            if (i <= 0 && CommonData.iszcboard >= 0) {
                //SD卡
                if (intent.getAction().equals(Intent.ACTION_MEDIA_MOUNTED)) {
                    //插入SD卡。
                    Log.d("SD卡动作", "SD卡接入");
                    CommonData.MOUNTED_SD  = 1;
                    CommonData.extSdDir = mountPath;
                    CommonData.handler.obtainMessage(49).sendToTarget();

                } else if (intent.getAction().equals(Intent.ACTION_MEDIA_REMOVED)) {
                    Log.d("SD卡动作", "SD卡拔出");
                    CommonData.MOUNTED_SD  = 0;
                    CommonData.extSdDir = null;

                    CommonData.handler.obtainMessage(49).sendToTarget();
                } else if (intent.getAction().equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
                    Log.d("SD卡动作", "SD卡未接入");
                    CommonData.MOUNTED_SD  = 0;
                    CommonData.extSdDir = null;
                    CommonData.handler.obtainMessage(49).sendToTarget();
                }
            } else {

                // USB state is cleared to "" rather than null, and it posts 70 on mount or 71 on
                // removal or unmount; other actions change nothing.
                if (intent.getAction().equals(Intent.ACTION_MEDIA_MOUNTED)) {
                    //插入U盘
                    Log.d("U盘动作", "U盘接入");
                    CommonData.UsbDisk = mountPath;
                    CommonData.handler.obtainMessage(70).sendToTarget();


                } else if (intent.getAction().equals(Intent.ACTION_MEDIA_REMOVED)) {
                    Log.d("U盘动作", "U盘拔出");
                    CommonData.UsbDisk = "";
                    CommonData.handler.obtainMessage(71).sendToTarget();
                } else if (intent.getAction().equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
                    Log.d("U盘动作", "U盘未接入");
                    CommonData.UsbDisk = "";
                    CommonData.handler.obtainMessage(71).sendToTarget();
                }
            }
        }
    }

}
