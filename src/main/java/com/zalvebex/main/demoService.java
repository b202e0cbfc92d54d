/*
 * Runs as a background Android service that keeps a remotely managed player device working. On
 * create it builds a shared main-thread handler, and the start message (151) sets up directories,
 * stored config, the download peer, the server login and two worker loops. Server commands arrive
 * as JSON and are routed by do_handlerMsg into numbered messages on CommonData.handler; long posts
 * run on short-lived threads. downRunnable drives downloads through a CommonData.downStatus state
 * machine over Apklist and templist, and the peer's download events come back as message 119 for
 * the finishing work. A one-second timer counts down to the daily reset, the delayed reboot and a
 * watchdog that relaunches a fixed package, while most shared state lives in static CommonData
 * fields.
 */
package com.zalvebex.main;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.renlalio.adcmq.ADCMQTool;
import com.renlalio.httpuploadclient.ADCHttpUploadWorkTask;
import com.renlalio.model.AdcCDNDownUtil;
import com.renlalio.model.AdcDeviceInfo;
import com.renlalio.model.AdcDeviceWorkStats;
import com.renlalio.model.AdcDownSpeedInfo;
import com.renlalio.model.AdcMonitorDeviceWork;
import com.renlalio.model.AdcMsg;
import com.renlalio.model.AdcMsgTask;
import com.renlalio.model.item.DownItem;
import com.renlalio.p2p.peer.AdcPeer;
import com.renlalio.p2p.util.AdcFileTool;
import com.alibaba.fastjson.JSONObject;
import com.db.ZCcloudDataHelper;
import com.vs.tool.Tool;
import com.seltelin.appstatusbar.VSStatusbarMgr;
import com.zalvebex.app.sysApp;
import com.zalvebex.cdn.AliyunCDNVUtil;
import com.zalvebex.setting.SettingApply;
import com.zalvebex.tl.https.HttpClientHelper;
import com.zalvebex.tl.https.HttpUtils;
import com.zalvebex.tl.model.VSHttpPostRet;
import com.zalvebex.tl.model.VSHttpPostRet2;
import com.zalvebex.util.ADCDateTimeUtil;
import com.zalvebex.util.AppInfo;
import com.zalvebex.util.AppManager;
import com.zalvebex.util.AssetsFilesCopy;
import com.zalvebex.util.CommonData;
import com.zalvebex.util.CommonTool;
import com.zalvebex.util.MD5Util;
import com.zalvebex.util.ProgramUtil;
import com.zalvebex.util.VSLog;
import com.zalvebex.util.VSSDCardMgr;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.NameValuePair;

public class demoService extends Service {
    /**
     * Shared server client, used for the login and for the status messages sent straight to the
     * server. It is created lazily by initNTClient or do_loginServer, so any status send made
     * before the start message has run would find it null.
     */
    static NTClientAction ntClientAction = null;
    /**
     * Tag for the plain Log.d lines written by the online-state and camera-error cases.
     */
    private String TAG1 = "demoServiceRUN";
    /**
     * Tag for VSLog trace lines written from the download event callback.
     */
    private String TAG = "demoServiceRUN";
    /**
     * Download peer built by initadcPeer during start-up. The handler's speed cases and
     * downRunnable both use it, and downRunnable only queues work after do_startup_peer has
     * succeeded on it.
     */
    public AdcPeer adcPeer;
    private ArrayList<AppInfo> appInfos;
    /**
     * Built in the start case from the package manager; do_dev_apklist_submit reads the
     * installed-app list from it.
     */
    private AppManager manager;
    /**
     * Becomes true once loadconfig gets a cursor back from the DeviceInfo query.
     */
    public boolean initDatabase = false;
    /**
     * Monitor snapshot that is reused between uploads: InitMonitorDevice zeroes its counters and
     * do_upload_monitorInfo fills it in and serializes it into the upload.
     */
    private AdcMonitorDeviceWork clientstatus = null;
    /**
     * Count of APK tasks that have hit their failure limit. Download event 32 adds one, and each
     * downRunnable pass spends one to drop the head of Apklist.
     */
    private int APKdownErrorLimitFlag = 0;
    /**
     * Count of plan entries to drop. Event 32 for protocol or Media files, a media task refused
     * more than five times and an unexpected do_downreq result each add one; downRunnable spends
     * one per pass by removing the head of planlist.
     */
    private int downErrorLimitFlag = 0;
    /**
     * Set to 1 whenever downRunnable drops a plan entry because of the drop count.
     */
    int downError = 0;
    /**
     * False until the peer has started. While it stays false, state 0 of downRunnable keeps
     * calling do_startup_peer instead of taking work off the queues.
     */
    private boolean is_startup_peer = false;
    /**
     * Seconds to wait before asking again, taken from the server's "wait" or "waittime" field.
     * downRunnable uses it as an item's delaySec when it requeues the item, or as a sleep after a
     * -3 result.
     */
    private int cdnwait = 0;
    private boolean writetestlog = true;
    /**
     * Passes counted in states 1 and 3 without any sign of progress. It goes back to 0 when a task
     * is queued or when downchange is seen, and a count above 120 drops downRunnable back to state
     * 0.
     */
    private int downtime = 0;
    private boolean deleteOnePack = true;
    /**
     * Refusals from putDownFileTask in a row. Every successful queue resets it to 0, and
     * processPutDownError acts once it passes 5.
     */
    private int putdownerror = 0;
    /**
     * When true, failures from do_startup_peer are written to the log.
     */
    boolean is_startup_peer_log = true;
    /**
     * Progress flag. Download events 12, 24 and 25 and the finish case 119 set it, and
     * downRunnable clears it while it resets downtime, so a download that keeps reporting is never
     * treated as stalled.
     */
    private boolean downchange = false;
    /**
     * Time of the last successful queue of a download, in milliseconds.
     */
    private long lasttime = 0;
    /**
     * Time of the last queue made through the CDN storage path, in milliseconds.
     */
    private long cdnstime = 0;
    private AdcPeer.DownFileEvent downFileEvent = null;
    /**
     * Failure limit per file handed to the peer by setFileFaillimit. When a file reaches it, the
     * peer raises event 32.
     */
    private int downErrorLimit = 10;
    /**
     * Set when an HTTP download starts and cleared when one fails.
     */
    private boolean displayspeed = false;
    /**
     * Sent as "bw" in the report (message 72) made when a media HTTP download starts.
     */
    private long maxspeed = 0;
    /**
     * Created inside the start case, which runs on the main looper, so every mTimeRun tick also
     * runs on the main thread.
     */
    private Handler mTimeHandler = null;
    /**
     * Seconds left until the next daily rollover, taken from timeTool and lowered by one on each
     * timer tick.
     */
    private Long todaysec = 0L;
    /**
     * Watchdog countdown in seconds. While the watchdog is on and this reaches 1, checkAndStart
     * runs and the count goes back to 60.
     */
    private Long runTime = 60L;
    /**
     * Set on the daily rollover. From then on each tick lowers rebootsec until the reboot message
     * goes out.
     */
    public boolean needreboot = false;
    /**
     * Seconds to wait after the rollover before rebooting. initsystem sets it to currentTimeMillis
     * % 14400 + 3600, which gives 3600 to 17999; for example a remainder of 5000 gives 8600
     * seconds. Once it is below zero it stops changing, so every tick sends message 149 again.
     */
    private Long rebootsec = 0L;
    /**
     * Queue entry that msgRunnable is handling right now.
     */
    private AdcMsgTask gmsgTask = new AdcMsgTask();
    /**
     * Flag that msgRunnable sets while it handles one entry and clears when done.
     */
    private boolean lock = false;
    /**
     * Package that checkAndStart keeps in the foreground, both at start-up and each time the
     * watchdog runs out.
     */
    private String packageName = "cn.shcab.onekeypassenger";
    /**
     * Turned on by messages 170 and 171 and off by 172. While it is off, mTimeRun never relaunches
     * the package.
     */
    private boolean isUseWatchDog = false;
    /**
     * Set by a watchdog feed (170); the next tick uses it to restore the full 60-second count and
     * then clears it.
     */
    private boolean isWatchDogReset = false;

    @Override
    public boolean onUnbind(final Intent intent) {
        return super.onUnbind(intent);
    }

    @Nullable
    @Override
    public IBinder onBind(final Intent arg0) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // initHandler has to run first because it creates CommonData.handler, which the next line
        // posts to.
        initHandler();
        // Start-up work goes in as message 151 so that it runs on the main looper after onCreate
        // has returned.
        CommonData.handler.obtainMessage(151).sendToTarget();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both worker loops check this flag, so they finish after their current sleep.
        CommonData.runThread = false;
        if (mTimeHandler != null) {
            // Removes the pending tick so the timer stops with the service.
            mTimeHandler.removeCallbacks(mTimeRun);
        }
    }

    /**
     * Sends the companion service's RELOAD broadcast for this package, with running_check set to
     * "0" and on_boot set to "true".
     */
    private void watch() {
        Bundle info_pro = new Bundle();
        info_pro.putString("package_name", "com.zalvebex.main");

        info_pro.putString("running_check", "0");
        info_pro.putString("on_boot", "true");

        final Intent br_intent = new Intent("com.vsservice.RELOAD");
        br_intent.putExtras(info_pro);

        sendBroadcast(br_intent);
    }

    /**
     * Sends the companion service's CHECK_CAMERA broadcast with no extras.
     */
    private void checkcamera() {
        final Intent intent = new Intent("com.vsservice.CHECK_CAMERA");

        sendBroadcast(intent);
    }

    /**
     * One-second tick that runs on mTimeHandler. It keeps the watchdog, the daily rollover and the
     * delayed reboot countdowns, and it reschedules itself before doing any of that work.
     */
    private Runnable mTimeRun = new Runnable() {

        @Override
        public void run() {
            // Removing any tick that is still pending keeps exactly one tick in the queue, even
            // when the start case posts the runnable again.
            mTimeHandler.removeCallbacks(mTimeRun);
            // timerunTime is 0 only before the first tick, so the first reschedule is a plain
            // one-second delay.
            if (timerunTime == 0) {
                mTimeHandler.postDelayed(mTimeRun, 1000);
            } else {
                // timerunTime is the time at which this tick was due, so any lateness comes off
                // the next delay. For example, if the last tick set it to T+1000 and this one runs
                // at T+1030, the next delay is T+2000 minus (T+1030), which is 970 ms.
                mTimeHandler.postDelayed(mTimeRun, (timerunTime + 1000) - System.currentTimeMillis());
            }
            timerunTime = System.currentTimeMillis() + 1000;
            todaysec--;
            // With the watchdog on, a feed (170) sets the reset flag and the count goes back to
            // 60. Without a feed the count falls by one per tick, from 60 down to 1, and the tick
            // that finds 1 relaunches the package, so that happens about 60 seconds after the last
            // feed.
            if (isUseWatchDog) {
                if (isWatchDogReset) {
                    runTime = 60L;
                    isWatchDogReset = false;
                }
                if (runTime <= 1) {
                    runTime = 60L;
                    checkAndStart(packageName);
                } else {
                    runTime--;
                }
            } else {
                runTime--;
            }
            // Daily rollover. The limit is cleared only when ADCDateTimeUtil.Compare returns true
            // for the current time against the stored limit end; after that todaysec is loaded for
            // the next day and the reboot countdown starts.
            if (todaysec <= 0) {
                try {
                    String sDate = ADCDateTimeUtil.getTodayDateTime2();
                    if (ADCDateTimeUtil.Compare(sDate, CommonData.downSpeed_endtime)) {
                        CommonData.handler.obtainMessage(51).sendToTarget();
                    }
                } catch (Exception e) {
                    VSLog.Tracelog("e", "mTimeRun", e.toString());
                }
                todaysec = GetNextDayTime();
                needreboot = true;
            }
            if (needreboot) {
                // Once rebootsec is below zero, message 149 asks for a reboot; until then it falls
                // by one each second.
                if (rebootsec < 0) {
                    CommonData.handler.obtainMessage(149).sendToTarget();
                } else {
                    rebootsec--;
                }
            }
        }
    };
    /**
     * Due time of the next tick in milliseconds, with 0 meaning no tick has run yet.
     */
    private long timerunTime = 0;

    private void initHandler() {
        // MainMsgDo gets this service before the handler exists, and the handler is created next.
        CommonData.mainMsgDo = new MainMsgDo(this);
        // The Handler is built with no arguments inside onCreate, so it binds to the main looper.
        // Every case below therefore runs on the main thread, which is why the network and file
        // work is passed to threads.
        CommonData.handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // ctrl_weatcher: the weather the weather units show
                    case 14:
                        CommonData.zcpdb.insert_deviceinfo("weather", msg.getData().getString("msgbody"));
                        break;
                    // ctrl_playlogo: the logo setting, kept with the other DeviceInfo rows
                    case 16:
                        CommonData.zcpdb.insert_PlayLogo(msg.getData().getString("msgbody"));
                        break;
                    // Settings (power timing 8, volume 15, screen on/off 100) and plans (4 and 95
                    // new, 3 and 96 seen before): the player's handler takes them while it runs
                    case 8:
                    case 15:
                    case 100:
                        try {
                            // SettingApply gets the message code so it can tell which of the three
                            // settings the body holds.
                            SettingApply.apply(demoService.this, msg.what, msg.getData().getString("msgbody"));
                        } catch (Exception e) {
                            VSLog.writeLog("setting " + msg.what + " error:" + e.toString());
                        }
                        break;
                    case 3:
                    case 4:
                    case 95:
                    case 96:
                        try {
                            // A new plan arrives as 4 or 95 and goes to onPlan with mode 0 or 1. A
                            // repeat plan (3 or 96) goes to onPlanAgain only when it has a body.
                            // These cases read the "msg" key, not "msgbody", so a sender has to
                            // bundle the plan under "msg".
                            if (msg.what == 4 || msg.what == 95) {
                                PlanIntake.onPlan(msg.getData().getString("msg"), msg.what == 4 ? 0 : 1);
                            } else if (msg.getData().getString("msg") != null) {
                                PlanIntake.onPlanAgain(msg.getData().getString("msg"));
                            }
                        } catch (Exception e) {
                            VSLog.writeLog("playplan " + msg.what + " error:" + e.toString());
                        }
                        break;
                    // devdlbw: the download speed limit (iSpeed, KB/s) until its end (pDate)
                    case 50: {
                        try {
                            // The parsed limit is written to the database first and then put into
                            // CommonData and the peer, so it still applies after a restart.
                            final AdcDownSpeedInfo info = JSONObject.parseObject(msg.getData().getString("msgbody"), AdcDownSpeedInfo.class);
                            CommonData.zcpdb.insert_DownSpeed(String.valueOf(info.iSpeed), info.pDate);
                            CommonData.downSpeed = info.iSpeed;
                            CommonData.downSpeed_endtime = info.pDate;
                            adcPeer.setDownSpeed(CommonData.downSpeed);
                        } catch (Exception e) {
                            VSLog.writeLog("SetDownSpeed error:" + e.toString());
                        }
                    }
                    break;
                    // the daily timer: the limit's end has passed
                    case 51:
                        CommonData.downSpeed = 0;
                        CommonData.downSpeed_endtime = "";
                        adcPeer.setDownSpeed(0);
                        break;
                    // dev_serialnumber: the device's serial number
                    case 58: {
                        // A body that does not parse is ignored. Otherwise the "cn" value becomes
                        // the serial number and is stored in the DeviceInfo table.
                        final Map<String, Object> map = ADCMQTool.json2Map(msg.getData().getString("msgbody"));
                        if (map != null) {
                            CommonData.SN = String.valueOf(map.get("cn"));
                            CommonData.zcpdb.insert_deviceinfo("SN", CommonData.SN);
                        }
                    }
                    break;
                    // ctrl_csc uploadclientlog, or an error report sent: the device log goes up
                    case 64:
                        sysApp.do_upload_logcat(demoService.this);
                        break;
                    // the daily reboot timer, or the screen turned on (ZCScreenCtrl)
                    case 149:
                        reboot();
                        break;
                    case 5: {
                        // The body is the JSON that do_handlerMsg builds for ctrl_versionup,
                        // holding taskid and the inner update body.
                        VSLog.writeLog("收到更新APK请求");
                        updataAPK(msg.getData().getString("msgbody"));
                    }
                    break;
                    case 18: {
                        // Applies the new server settings, logs in again with them, and then
                        // stores the raw JSON as the "network" row that loadconfig reads at
                        // start-up.
                        String msgnetwork = msg.getData().getString("msgbody");
                        VSLog.writeLog("网络设置:" + msgnetwork);
                        loadnetwork(msgnetwork);
                        do_loginServer(CommonData.serverAddr, Integer.parseInt(CommonData.serverPort), CommonData.devicecode);
                        CommonData.zcpdb.insert_deviceinfo("network", msgnetwork);
                    }
                    break;
                    case 28: {
                        // Stores the online state reported by the sender so that other code can
                        // read it.
                        CommonData.online = msg.getData().getBoolean("online");
                        if (CommonData.online) {
                            Log.d(TAG1, "SetOnline在线:" + System.currentTimeMillis());
                        } else {
                            Log.d(TAG1, "SetOnline离线:" + System.currentTimeMillis());
                        }
                    }
                    break;
                    case 53: {
                        try {
                            // Stores the current version strings as the "version" row, then posts
                            // the hardware info on its own thread. The thread retries every
                            // postDelay seconds until post_hsinfo returns true, and each failed
                            // post may rotate posturl.
                            HashMap<String, Object> versionparams = new HashMap<>();
                            versionparams.put("version_id", CommonData.version_id);
                            versionparams.put("version_str", CommonData.version_str);
                            CommonData.zcpdb.insert_deviceinfo("version", ADCMQTool.map2JSON(versionparams));
                            new Thread() {
                                @Override
                                public void run() {
                                    while (!post_hsinfo()) {
                                        try {
                                            Thread.sleep(CommonData.postDelay * 1000);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }.start();
                        } catch (Exception ex) {
                            VSLog.writeLog("UploadSoftInfo error:" + ex.toString());
                        }
                    }
                    break;
                    case 54: {
                        final String UploadScreenStr = msg.getData().getString("msgbody");
                        try {
                            // The body is {path, data:{taskid, posturl}}. The upload runs on a new
                            // thread because it decodes an image and posts a file.
                            final Map<String, Object> map = ADCMQTool.json2Map(UploadScreenStr);
                            if (map != null) {
                                final String filepath = String.valueOf(map.get("path"));
                                final String data = String.valueOf(map.get("data"));
                                final Map<String, Object> mapson = ADCMQTool.json2Map(data);
                                if (mapson != null) {
                                    final String taskid = String.valueOf(mapson.get("taskid"));
                                    final String url = String.valueOf(mapson.get("posturl"));
                                    new Thread() {
                                        @Override
                                        public void run() {
                                            do_upload_monitorInfo(taskid, url, filepath);
                                        }
                                    }.start();
                                }
                            }
                        } catch (Exception e) {
                            VSLog.writeLog("UploadScreen error:" + e.toString());
                        }
                    }
                    break;
                    case 69: {
                        final String UploadClientError = msg.getData().getString("msgbody");
                        try {
                            // The error fields are posted on a new thread that retries every
                            // postDelay seconds until the server accepts them. A successful post
                            // also asks for a log upload through message 64.
                            final Map<String, Object> map = ADCMQTool.json2Map(UploadClientError);
                            if (map != null) {
                                final String eM = String.valueOf(map.get("eM"));
                                final String et = String.valueOf(map.get("et"));
                                final String eventDesc = String.valueOf(map.get("eventDesc"));
                                final String eventTime = String.valueOf(map.get("eventTime"));
                                new Thread() {
                                    @Override
                                    public void run() {
                                        while (!do_upload_clientevent(eM, et, eventDesc, eventTime)) {
                                            try {
                                                Thread.sleep(CommonData.postDelay * 1000);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }.start();
                            }
                        } catch (Exception e) {
                            VSLog.writeLog("UploadClientError error:" + e.toString());
                        }
                    }
                    break;
                    case 77: {
                        final String RebootDeviceStr = msg.getData().getString("msgbody");
                        try {
                            // The reboot is reported to the given URL on a new thread, and
                            // do_upload_reboot_client reboots the device whatever the report's
                            // outcome.
                            final Map<String, Object> map = ADCMQTool.json2Map(RebootDeviceStr);
                            if (map != null) {
                                final String taskid = String.valueOf(map.get("taskid"));
                                final String url = String.valueOf(map.get("url"));
                                final String timeout = String.valueOf(map.get("timeout"));
                                new Thread() {
                                    @Override
                                    public void run() {
                                        do_upload_reboot_client(taskid, url, timeout);
                                    }
                                }.start();
                            }
                        } catch (Exception e) {
                            VSLog.Tracelog("RebootDevice  error:" + e.toString());
                        }
                    }
                    break;
                    case 87: {
                        final String UploadApkDownFinish = msg.getData().getString("msgbody");
                        try {
                            // Keeps reporting the finished APK task for playplan_pub_id, pausing
                            // postDelay seconds after each failure, until the server accepts it.
                            final Map<String, Object> map = ADCMQTool.json2Map(UploadApkDownFinish);
                            if (map != null) {
                                final String taskid = String.valueOf(map.get("playplan_pub_id"));
                                new Thread() {
                                    @Override
                                    public void run() {
                                        while (!do_upload_apk_finish(taskid)) {
                                            try {
                                                Thread.sleep(CommonData.postDelay * 1000);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }.start();
                            }
                        } catch (Exception e) {
                            VSLog.writeLog("UploadApkDownFinish error:" + e.toString());
                        }
                    }
                    break;
                    case 92: {
                        final String submsgbody = msg.getData().getString("msgbody");
                        try {
                            // The parent body holds taskid and submsgbody; the inner JSON has
                            // subcmd, and only ctrl_uninstallapk is acted on here. An empty taskid
                            // skips everything.
                            final Map<String, Object> parentmap = ADCMQTool.json2Map(submsgbody);
                            if (parentmap != null) {
                                String taskid = parentmap.get("taskid") != null ? String.valueOf(parentmap.get("taskid")) : "";
                                String ctrlCommonParam = parentmap.get("submsgbody") != null ? String.valueOf(parentmap.get("submsgbody")) : "";
                                if (!"".equals(taskid) && !"".equals(submsgbody)) {
                                    final Map<String, Object> map = ADCMQTool.json2Map(ctrlCommonParam);
                                    if (map != null) {
                                        String subcmd = map.get("subcmd") != null ? String.valueOf(map.get("subcmd")) : "";
                                        String paramType = map.get("paramType") != null ? String.valueOf(map.get("paramType")) : "";
                                        if ("ctrl_uninstallapk".equals(subcmd)) {
                                            String packagename = ADCMQTool.strCheck(map.get("packagename"));
                                            UnInstallApk(packagename);
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            VSLog.writeLog("ctrlCommonParam error:" + e.toString());
                        }
                    }
                    break;
                    case 119: {
                        // A finished download counts as progress. Clearing cdnreqid means the next
                        // CDN request goes out with no dId from this one.
                        downchange = true;
                        CommonData.cdnreqid = "";
                        final String DownFinishProtocol = msg.getData().getString("msgbody");
                        try {
                            final Map<String, String> param = ADCMQTool.json2Map2(DownFinishProtocol);
                            final String typename = param.get("typename");
                            final String playplan_pub_id = param.get("playplan_pub_id");
                            final String pubstatus_id = param.get("pubstatus_id");
                            final String mh = param.get("mh");
                            final String dId = param.get("dId");
                            final String oldname = param.get("oldname");
                            final String filename = param.get("filename");
                            final String downlen = param.get("downlen");
                            // Finishing work is picked by typename, which came from the JSON the
                            // task was queued with. Media goes to PlanIntake, and the other types
                            // pop the head of the queue and free downRunnable by setting
                            // downStatus to 0.
                            if (typename.equals("Media")) {
                                PlanIntake.onDownloaded(DownFinishProtocol);
                            } else if (typename.equals("APK")) {
                                // The APK just downloaded is the head of Apklist. Removing it and
                                // setting state 0 lets downRunnable take the next item on its next
                                // pass.
                                CommonData.Apklist.remove(0);
                                CommonData.downStatus = 0;
                                Map<String, Object> apkparams = new HashMap<String, Object>();
                                apkparams.put("playplan_pub_id", playplan_pub_id);
                                do_sendmsgbody(87, "msgbody", ADCMQTool.map2JSON(apkparams));
                                VSLog.Tracelog("downStatus APK下载完成:" + CommonData.downStatus);
                                // saveConfig stores error=0 before the install request is sent.
                                saveConfig("error!0");
                                String APKstr = CommonData.playDir + File.separator + AdcFileTool.getFileNameNoPath(filename);
                                VSLog.writeLog("APK下载完成,安装中:" + APKstr);
                                CommonData.zcpdb.delete_deviceinfobyName("update");
                                // Asks the system side to install the file from playDir. The
                                // stored "update" row is deleted first because this update has
                                // been handled.
                                final Intent intent3 = new Intent("android.intent.action.saic_install");
                                intent3.putExtra("pkg_path", APKstr);
                                sendBroadcast(intent3);
                                VSLog.Tracelog("APK下载完成,安装广播已发送");
                            } else if (typename.equals("Zip")) {
                                downFinishZip(filename, playplan_pub_id);
                            } else if (typename.equals("BG")) {
                                CommonData.DownOtherlist.remove(0);
                                CommonData.downStatus = 0;
                                do_sendmsg_ctrlcmd_status_downlaod_progress(playplan_pub_id, "100", 4);
                                VSLog.writeLog("背景文件下载完成");
                                VSStatusbarMgr.do_setStatusText("背景文件下载完成");
                                VSStatusbarMgr.hide_StatusBarDelay(10 * 1000);
                                // The background file is copied from Respath into playDir on a
                                // worker thread, and only once the copy has finished does the
                                // reboot broadcast go out.
                                new AsyncTask<Void, Integer, Void>() {
                                    @Override
                                    protected void onPreExecute() {
                                    }

                                    @Override
                                    protected Void doInBackground(Void... arg0) {
                                        Tool.copyFile(false, CommonData.Respath + "/" + AdcFileTool.getFileNameNoPath(filename), new File(CommonData.playDir + "/" + AdcFileTool.getFileNameNoPath(filename)));
                                        return null;
                                    }

                                    @Override
                                    protected void onProgressUpdate(Integer... progress) {

                                    }

                                    @Override
                                    protected void onPostExecute(Void result) {
                                        sendBroadcast(new Intent("wits.action.reboot"));
                                    }
                                }.execute();
                            } else if (typename.equals("CFG")) {
                                // A finished config file also pops the head of Apklist. Its
                                // contents, read from playDir under the task's original name, are
                                // posted as message 81.
                                CommonData.Apklist.remove(0);
                                CommonData.downStatus = 0;
                                do_sendmsg_ctrlcmd_status_downlaod_progress(playplan_pub_id, "100", 4);
                                VSLog.writeLog("配置文件下载完成");
                                VSStatusbarMgr.do_setStatusText("配置文件下载完成");
                                VSStatusbarMgr.hide_StatusBarDelay(10 * 1000);
                                do_sendmsgbody(81, "msgbody", ProgramUtil.getFileString(CommonData.playDir + File.separator + oldname));
                            }
                        } catch (Exception e) {
                            VSLog.writeLog("DownFinishProtocol error:" + e.toString() + "--msgbody:" + DownFinishProtocol);
                        }
                    }
                    break;
                    case 120: {
                        final String dohandle = msg.getData().getString("msgbody");
                        try {
                            // A raw server message taken off the queue by msgRunnable. It is
                            // parsed here and routed by msgtype.
                            final Map<String, Object> map = ADCMQTool.json2Map(dohandle);
                            if (map != null) {
                                do_handlerMsg(map);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                    case 151: {
                        // The pool has three threads but gets two tasks. shutdown lets both keep
                        // running and refuses any new task.
                        ExecutorService fixedThreadPool = Executors.newFixedThreadPool(3);
                        CommonData.runThread = true;
                        // downRunnable can start before initsystem has created adcPeer.
                        // do_startup_peer catches the exception that results and returns false, so
                        // the loop just tries again on the next pass.
                        fixedThreadPool.execute(downRunnable);
                        fixedThreadPool.execute(msgRunnable);
                        fixedThreadPool.shutdown();
                        // The timer handler is created here, on the main thread. Re-posting after
                        // removeCallbacks means a second start message does not double the ticks.
                        if (mTimeHandler == null) {
                            mTimeHandler = new Handler();
                        }
                        mTimeHandler.removeCallbacks(mTimeRun);
                        mTimeHandler.post(mTimeRun);
                        // The order matters here. initdir sets the paths and opens zcpdb,
                        // initsystem needs those paths for the peer and the database copy, and
                        // loadconfig reads from zcpdb.
                        initdir();
                        initsystem();
                        // loadconfig puts the stored "network" row into CommonData.network. That
                        // row is applied below after the one read from the config file by initdir,
                        // so for every key it contains it wins.
                        loadconfig();
                        InitMonitorDevice();
                        watch();
                        initNTClient();
                        loadnetwork(CommonData.network);
                        try {
                            // A serverPort that is not a number makes parseInt throw. The catch
                            // logs it, and start-up goes on to the camera check and the app
                            // launch.
                            do_loginServer(CommonData.serverAddr, Integer.parseInt(CommonData.serverPort), CommonData.devicecode);
                        } catch (Exception e) {
                            VSLog.writeLog("do_loginServer error:" + e.toString());
                        }
                        checkcamera();
                        manager = new AppManager(getPackageManager());
                        // manager has to exist before QueryAPK can run. checkAndStart then brings
                        // the fixed package to the front if it is not already there.
                        checkAndStart(packageName);
                    }
                    break;
                    case 163: {
                        Log.d(TAG1, "CameraError:" + System.currentTimeMillis());
                        final String CameraError = msg.getData().getString("msgbody");
                        try {
                            final Map<String, Object> map = ADCMQTool.json2Map(CameraError);
                            if (map != null) {
                                String isError = String.valueOf(map.get("isError"));
                                // errorstatus is true only when isError is the string "1". The
                                // client then logs out and back in, and the error, if any, is
                                // reported through message 69 with event type 8.
                                CommonData.errorstatus = "1".equals(isError);
                            }
                            do_logout();
                            do_loginServer(CommonData.serverAddr, Integer.parseInt(CommonData.serverPort), CommonData.devicecode);
                            if (CommonData.errorstatus) {
                                CommonData.errortime = ADCDateTimeUtil.getTodayDateTime2();
                                uploaderror("异常", 8, "摄像机异常", CommonData.errortime);
                            }
                        } catch (Exception e) {
                            VSLog.Tracelog("CameraError:" + e.toString());
                        }
                    }
                    break;
                    case 164: {
                        VSLog.writeLog("查询APK");
                        QueryAPK(msg.getData().getString("msgbody"));
                    }
                    break;
                    case 170: {
                        // A feed turns the watchdog on and restarts its 60-second count on the
                        // next tick, and a broadcast confirms the feed.
                        isUseWatchDog = true;
                        isWatchDogReset = true;
                        sendBroadcast(new Intent("com.action.watchdog.rev_feed"));
                    }
                    break;
                    case 171: {
                        // Opening the watchdog turns it on and leaves the current count as it is.
                        isUseWatchDog = true;
                        isWatchDogReset = false;
                        sendBroadcast(new Intent("com.action.watchdog.rev_open"));
                    }
                    break;
                    case 172: {
                        // Closing the watchdog stops the relaunch; runTime still counts down
                        // without effect.
                        isUseWatchDog = false;
                        sendBroadcast(new Intent("com.action.watchdog.rev_close"));
                    }
                    break;
                    default:
                        break;
                }
                // Every case breaks out of the switch, so the base handler is called for every
                // message.
                super.handleMessage(msg);
            }
        };
        // If the activity already exists it gets this service as its agent.
        if (MainActivity.instance != null) {
            MainActivity.instance.setAgent(this);
        }
    }

    /**
     * Compares the package of the top task with the given name and launches the package only when
     * it is not already on top.
     */
    private void checkAndStart(final String className) {
        if (!isTopActivity(className)) {
            jumpapp(getBaseContext(), className);
        }
    }

    /**
     * Does nothing unless the package is installed. It sends the companion RESET broadcast first,
     * then starts the package's launch intent, and stores error=0.
     */
    private void jumpapp(Context context, String packagename) {
        if (CommonTool.isAppInstalled(context, packagename)) {
            Intent intent = new Intent("com.vsservice.RESET");
            sendBroadcast(intent);
            PackageManager manager = getPackageManager();
            Intent openQQ = manager.getLaunchIntentForPackage(packagename);
            startActivity(openQQ);

            saveConfig("error!0");
        }
    }

    /**
     * Looks only at the top task from getRunningTasks(1) and compares its package name with the
     * argument.
     */
    private boolean isTopActivity(final String className) {
        final ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        final ActivityManager.RunningTaskInfo info = manager.getRunningTasks(1).get(0);
        final ComponentName cn = info.topActivity;
        final String topActivityName = cn.getPackageName();

        return topActivityName.equals(className);
    }

    /**
     * Runs ps in a root shell and collects the process names of app users, then reports whether
     * the given package is among them. When the shell cannot be started the IOException is caught
     * and the answer is false.
     */
    public static boolean isRunningApk(String packagename) {
        boolean result = false;
        Set<String> rProcess = new HashSet<String>();
        String cmd = "ps";

        Process p = null;

        try {
            p = Runtime.getRuntime().exec("su");

            DataOutputStream dos = new DataOutputStream(p.getOutputStream());
            DataInputStream dis = new DataInputStream(p.getInputStream());

            // Sends ps followed by exit, so the shell ends and readLine reaches end of stream once
            // the listing is done.
            dos.writeBytes(cmd + "\n");
            dos.flush();
            dos.writeBytes("exit\n");
            dos.flush();
            String line = null;
            int index = 0;
            while ((line = dis.readLine()) != null) {
                if (index > 0) {
                    StringTokenizer st = new StringTokenizer(line);
                    int length = st.countTokens();
                    if (length > 0) {
                        String tmp = st.nextToken();

                        // Only rows whose first column starts with "u0_" are kept. For those the
                        // loop skips the middle columns and keeps the last one. For example, a row
                        // of 9 columns consumes columns 2 to 8 and takes column 9 when i is 7.
                        if (tmp.startsWith("u0_")) {
                            String processInfo = "";
                            for (int i = 0; i < length - 1; i++) {
                                if (i != length - 2) {
                                    st.nextToken();
                                } else {
                                    processInfo = st.nextToken();
                                }
                            }

                            if (!TextUtils.isEmpty(processInfo)) {
                                // Secondary processes end in ":name", so "pkg:remote" is stored as
                                // "pkg" and matches its package.
                                if (processInfo.contains(":")) {
                                    rProcess.add(processInfo.split(":")[0]);
                                } else {
                                    rProcess.add(processInfo);
                                }
                            }
                        }
                    }
                }
                index++;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (p != null) {
                p.destroy();
            }
        }

        for (String pro : rProcess) {
            if (pro.equals(packagename)) {
                result = true;
                break;
            }
        }

        return result;
    }


    /**
     * Returns the package in front. On 5.1 and later it finds the first foreground process whose
     * hidden processState field equals 2; on older versions it takes the base activity of the top
     * task. It returns null when nothing matches.
     */
    public static String getCurrentPkgName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        String pkgName = null;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
            ActivityManager.RunningAppProcessInfo currentInfo = null;
            Field field = null;
            int START_TASK_TO_FRONT = 2;
            try {
                // processState is read by reflection. If the lookup fails the field stays null,
                // each getInt below throws and is caught, no process matches, and the method
                // returns null.
                field = ActivityManager.RunningAppProcessInfo.class.getDeclaredField("processState");
            } catch (Exception e) {
                e.printStackTrace();
            }

            List<ActivityManager.RunningAppProcessInfo> appList = am.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo app : appList) {
                if (app.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    Integer state = null;
                    try {
                        state = field.getInt(app);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (state != null && state == START_TASK_TO_FRONT) {
                        currentInfo = app;
                        break;
                    }
                }
            }
            if (currentInfo != null) {
                // processName is the process name, so a secondary process would give its ":name"
                // suffix too.
                pkgName = currentInfo.processName;
            }
        } else {
            ActivityManager.RunningTaskInfo runningTaskInfo = am.getRunningTasks(1).get(0);
            pkgName = runningTaskInfo.baseActivity.getPackageName();
        }
        return pkgName;
    }

    /**
     * Posts the hardware, storage, version and network details to dev_hsinfo.do. It returns true
     * only when the reply parses and retCode is 0 or more. With no reply at all it moves to the
     * next backup post URL so that the caller's retry goes elsewhere.
     */
    private boolean post_hsinfo() {
        boolean ret = false;
        Map<String, Object> hsinfo_map = new HashMap<String, Object>();
        hsinfo_map.put("HW", android.os.Build.MODEL);
        hsinfo_map.put("OS", "android_" + android.os.Build.VERSION.RELEASE);
        hsinfo_map.put("apiLevel", android.os.Build.VERSION.SDK_INT);
        long TotalSize = 0;
        long UsableSpace = 0;
        // The external SD figures are used only when storage is set to "1" and the card is
        // mounted; otherwise the internal storage figures are reported.
        if (CommonData.stroge.equals("1") && CommonData.MOUNTED_SD == 1) {
            TotalSize = VSSDCardMgr.getSDTotalSize(CommonData.extSdDir);
            UsableSpace = VSSDCardMgr.getSDAvailableSize(CommonData.extSdDir);
        } else {
            TotalSize = VSSDCardMgr.getRomTotalSize();
            UsableSpace = VSSDCardMgr.getRomAvailableSize();
        }
        // FreeSpace is a whole percentage, so 3,000,000,000 usable bytes out of 8,000,000,000
        // gives 300,000,000,000 / 8,000,000,000 = 37, sent as "37%".
        hsinfo_map.put("FreeSpace", 100 * UsableSpace / TotalSize + "%");
        // Sizes use decimal units and whole-number division, so 8,000,000,000 gives "8G" and
        // 1,500,000,000 gives "1G". At 1000 bytes or less, TotalRom is left out.
        if (TotalSize > 1000000000) {
            hsinfo_map.put("TotalRom", TotalSize / 1000000000 + "G");
        } else if (TotalSize > 1000000) {
            hsinfo_map.put("TotalRom", TotalSize / 1000000 + "M");
        } else if (TotalSize > 1000) {
            hsinfo_map.put("TotalRom", TotalSize / 1000 + "K");
        }
        // The App tag ends in _D for debug builds and _R for release, for example "2.1_S1_R" when
        // version_code is "2.1" and isInstallServices is 1.
        if (CommonData.version_mode == 0) {
            hsinfo_map.put("App", CommonData.version_code + "_" + "S" + CommonData.isInstallServices + "_D");
        } else {
            hsinfo_map.put("App", CommonData.version_code + "_" + "S" + CommonData.isInstallServices + "_R");
        }

        hsinfo_map.put("appcfg_id", CommonData.appcfg_id);
        hsinfo_map.put("appcfg_name", CommonData.appcfg_name);
        hsinfo_map.put("appcfg_support", CommonData.SupportAPPVersion);

        hsinfo_map.put("Screen", String.valueOf(CommonData.m_ScreenWidth + "*" + CommonData.m_ScreenHeight));

        hsinfo_map.put("netType", CommonData.NetType);
        hsinfo_map.put("level4G", CommonData.level_4G);
        hsinfo_map.put("levelWIFI", CommonData.level_WIFI);
        hsinfo_map.put("wifi_auto_open", ((CommonData.checkwifi == true) ? "1" : "0"));


        final String url = CommonData.posturl + "dev_hsinfo.do";
        final String Messagetaskid = ADCMQTool.getMsgKey();
        final String action_flag = "dev_hsinfo";
        Map<String, String> params = new HashMap<String, String>();
        params.put("action_flag", action_flag);
        params.put("cMark", CommonData.devmac);
        params.put("to", "dev2srv");
        params.put("msgtype", "devhsinfo");
        params.put("subtype", "status");
        params.put("time", "" + System.currentTimeMillis());
        params.put("version", CommonData.version_id);
        params.put("hsinfo", ADCMQTool.map2JSON(hsinfo_map));
        final VSHttpPostRet data = HttpUtils.gethttpRet(url, null, HttpClientHelper.mapToPairs(params), "post");
        if (data != null && data.json != null) {
            VSLog.Tracelog("i", "info", "json=" + data.json);
            final Map<String, Object> map = ADCMQTool.json2Map(data.json);
            if (map != null) {
                // A retCode of 0 or more counts as accepted; a negative one is logged together
                // with retInfo.
                final int retCode = (int) map.get("retCode");
                final String retInfo = (String) map.get("retInfo");
                if (retCode >= 0) {
                    ret = true;
                } else {
                    ret = false;
                    VSLog.writeLog("post_devreadtimeParams:" + retInfo + "--retcode:" + retCode);
                }
            } else {
                ret = false;
            }
        } else {
            CommonData.posturl = getposturl(CommonData.posturl);
            VSLog.writeLog("post_devreadtimeParams提交失败data=null or data.json=null");
        }
        return ret;
    }

    /**
     * Reports the task as done, with status 4 and progress "OK", to handle_dev_taskid_status.do.
     * It returns true only on a parsed reply with retCode 0 or more, and an empty reply rotates
     * the post URL.
     */
    private boolean do_upload_apk_finish(String taskid) {
        boolean ret = false;
        final String url = CommonData.posturl + "handle_dev_taskid_status.do";
        final Map<String, Object> clientstatus = new HashMap<String, Object>();
        final String action_flag = "handle_dev_taskid_status";

        Map<String, String> param = new HashMap<String, String>();
        param.put("action_flag", action_flag);
        param.put("subtype", "status");
        param.put("taskid", taskid);
        param.put("progress", "OK");
        param.put("status", "4");
        final VSHttpPostRet data = HttpUtils.gethttpRet(url, null, HttpClientHelper.mapToPairs(param), "post");
        if (data != null && data.json != null) {
            VSLog.Tracelog("i", "info", "json=" + data.json);
            final Map<String, Object> map = ADCMQTool.json2Map(data.json);
            if (map != null) {
                final int retCode = (int) map.get("retCode");
                final String retInfo = (String) map.get("retInfo");
                if (retCode >= 0) {
                    ret = true;
                } else {
                    ret = false;
                    VSLog.writeLog("do_upload_apk_finish:" + retInfo + "--retcode:" + retCode);
                }
            } else {
                ret = false;
            }
        } else {
            CommonData.posturl = getposturl(CommonData.posturl);
            VSLog.writeLog("do_upload_apk_finish提交失败data=null or data.json =null");
            ret = false;
        }
        return ret;
    }

    /**
     * Starts a version update from {taskid, msgbody:{id, fileUrl, mh, fileVersion, appType}}. Each
     * path clears Apklist before queueing, so only the newest request is waiting. A missing field
     * or a non-numeric version throws and is logged by the inner catch.
     */
    private void updataAPK(String update) {
        try {
            final Map<String, Object> map = ADCMQTool.json2Map(update);
            if (map != null) {
                final String taskid = String.valueOf(map.get("taskid"));
                String msgbody = String.valueOf(map.get("msgbody"));
                Map<String, Object> mapson = null;
                try {
                    mapson = ADCMQTool.json2Map(msgbody);
                    final String id = String.valueOf(mapson.get("id"));
                    final String fileUrl = String.valueOf(mapson.get("fileUrl"));
                    final String mh = String.valueOf(mapson.get("mh"));
                    final int fileVersion = Integer.parseInt(String.valueOf(mapson.get("fileVersion")));
                    final int appType = Integer.parseInt(String.valueOf(mapson.get("appType")));

                    DownItem di = new DownItem();
                    switch (appType) {
                        case 0:
                        case 1:
                            // For appType 0 or 1 the update goes ahead only when fileVersion is
                            // higher than the installed versionCode. For example, 12 against 11
                            // updates, while 11 against 11 just reports the task as done.
                            if (fileVersion > CommonData.fileVersion) {
                                final File fn = new File(CommonData.playDir + "/" + CommonTool.getFileNameNoPath(fileUrl));
                                // A file with the same name already in playDir is not downloaded
                                // again. The task is reported done, and INSTALL is broadcast with
                                // apk_start set to true.
                                if (!fn.exists()) {
                                    VSLog.writeLog("正在下载更新APK");
                                    VSStatusbarMgr.mt_show_StatusBar();
                                    VSStatusbarMgr.do_setStatusText("正在下载更新APK");
                                    CommonData.Apklist.clear();
                                    di.id = id;
                                    di.source = fileUrl;
                                    di.type = "APK";
                                    di.name = CommonTool.getFileNameNoPath(fileUrl);
                                    di.playplan_pub_id = taskid;
                                    di.tv = 0;
                                    di.tv_level = 0;
                                    di.mh = mh;
                                    di.mt = "1";
                                    di.pubstatus_id = "";
                                    CommonData.Apklist.add(di);
                                    // The task id is stored in the "update" row under the key
                                    // "taaskId", exactly as spelled here.
                                    mapson.put("taaskId", taskid);
                                    CommonData.zcpdb.insert_deviceinfo("update", ADCMQTool.map2JSON(mapson));
                                } else {
                                    do_sendmsg_ctrlcmd_status(taskid, "ctrl_versionup", 4);
                                    final String APKstr = CommonData.playDir + File.separator + AdcFileTool.getFileNameNoPath(fileUrl);
                                    final Intent intent3 = new Intent("com.vsservice.INSTALL");
                                    final Bundle bundle = new Bundle();
                                    bundle.putString("apk_path", APKstr);
                                    bundle.putBoolean("apk_start", true);
                                    intent3.putExtras(bundle);
                                    sendBroadcast(intent3);
                                }
                            } else {
                                VSLog.writeLog("APK版本最新，无需更新");
                                do_sendmsg_ctrlcmd_status(taskid, "ctrl_versionup", 4);
                            }
                            break;
                        // appType 4 is a firmware package. It is queued as a Zip item with no
                        // version check, and downFinishZip takes it over when the download
                        // finishes.
                        case 4:
                            VSLog.writeLog("正在下载更新固件");
                            VSStatusbarMgr.mt_show_StatusBar();
                            VSStatusbarMgr.do_setStatusText("正在下载更新固件");
                            CommonData.Apklist.clear();
                            di.id = id;
                            di.source = fileUrl;
                            di.type = "Zip";
                            di.name = CommonTool.getFileNameNoPath(fileUrl);
                            di.playplan_pub_id = taskid;
                            di.mh = mh;
                            di.tv = 0;
                            di.tv_level = 0;
                            di.mt = "1";
                            di.pubstatus_id = "";
                            CommonData.Apklist.add(di);
                            mapson.put("taaskId", taskid);
                            CommonData.zcpdb.insert_deviceinfo("update", ADCMQTool.map2JSON(mapson));
                            break;
                        // Any other appType is queued as an APK with no version check.
                        default:
                            final File fn = new File(CommonData.playDir + "/" + CommonTool.getFileNameNoPath(fileUrl));
                            VSLog.writeLog("正在下载更新APK");
                            VSStatusbarMgr.mt_show_StatusBar();
                            VSStatusbarMgr.do_setStatusText("正在下载更新APK");
                            CommonData.Apklist.clear();
                            di.id = id;
                            di.source = fileUrl;
                            di.type = "APK";
                            di.name = CommonTool.getFileNameNoPath(fileUrl);
                            di.playplan_pub_id = taskid;
                            di.mh = mh;
                            di.tv = 0;
                            di.tv_level = 0;
                            di.mt = "1";
                            di.pubstatus_id = "";
                            CommonData.Apklist.add(di);
                            mapson.put("taaskId", taskid);
                            CommonData.zcpdb.insert_deviceinfo("update", ADCMQTool.map2JSON(mapson));
                            break;
                    }
                } catch (Exception e) {
                    VSLog.writeLog("Updata error:" + e.toString());
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            VSLog.writeLog("Updata error:" + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Handles a finished firmware download. It pops the head of Apklist, frees downRunnable,
     * reports the task through message 87 and stores error=0, then sends the system update
     * broadcast with the package's path in playDir.
     */
    private void downFinishZip(String filename, String playplan_pub_id) {
        CommonData.Apklist.remove(0);
        CommonData.downStatus = 0;
        Map<String, Object> apkparams = new HashMap<String, Object>();
        apkparams.put("playplan_pub_id", playplan_pub_id);
        do_sendmsgbody(87, "msgbody", ADCMQTool.map2JSON(apkparams));
        VSLog.Tracelog("固件下载完成:" + CommonData.downStatus);
        VSStatusbarMgr.do_setStatusText("固件下载完成,安装中");
        saveConfig("error!0");
        String pkg_path = CommonData.playDir + File.separator + AdcFileTool.getFileNameNoPath(filename);
        VSLog.writeLog("固件下载完成,安装中:" + pkg_path);
        final Bundle bundle = new Bundle();
        final Intent intent4 = new Intent("android.intent.action.saic_update_system");
        bundle.putString("system_pkg_path", pkg_path);
        intent4.putExtras(bundle);
        sendBroadcast(intent4);
        VSStatusbarMgr.hide_StatusBarDelay(10000);
    }

    /**
     * Does the submit on a new thread because it makes an HTTP post; the argument is not read.
     */
    private void QueryAPK(String apkstr) {
        try {
            new Thread() {
                @Override
                public void run() {
                    do_dev_apklist_submit();
                }
            }.start();
        } catch (Exception e) {
            VSLog.writeLog("QueryAPK error:" + e.toString());
        }
    }

    /**
     * Posts the installed-app list from AppManager to dev_applist_submit.do. A reply that is
     * missing or whose retCode is not 0 rotates the post URL, and there is no retry.
     */
    private void do_dev_apklist_submit() {
        String apklist = manager.getUserInfos3();

        final String url = CommonData.posturl + "dev_applist_submit.do";
        final String action_flag = "dev_applist_submit";
        Map<String, String> params = new HashMap<String, String>();
        params.put("action_flag", action_flag);
        params.put("cMark", CommonData.devmac);
        params.put("apklist", apklist);
        params.put("eventTime", ADCDateTimeUtil.getTodayDateTime2());
        final VSHttpPostRet data = HttpUtils.gethttpRet(url, null, HttpClientHelper.mapToPairs(params), "post");
        if (data != null) {
            VSLog.Tracelog("i", "info", "json=" + data.json);
            final Map<String, Object> map = ADCMQTool.json2Map(data.json);
            // an unparsable reply counts as a failed submit
            final int retCode = map != null ? ADCMQTool.intCheck(map.get("retCode"), -100) : -100;
            String s = map != null ? (String) map.get("retInfo") : null;
            if (retCode != 0) {
                CommonData.posturl = getposturl(CommonData.posturl);
            }
        } else {
            CommonData.posturl = getposturl(CommonData.posturl);
        }
    }

    /**
     * An empty package name is ignored. Otherwise the system side is asked to uninstall the
     * package through a broadcast.
     */
    private void UnInstallApk(String packageName) {
        try {
            if (!"".equals(packageName)) {
                final Bundle bundle = new Bundle();
                final Intent intent = new Intent("android.intent.action.saic_uninstall");
                bundle.putString("pkg", packageName);
                intent.putExtras(bundle);
                sendBroadcast(intent);

            }
        } catch (Exception e) {
            VSLog.writeLog("UnInstallApk error:" + e.toString());
        }
    }

    /**
     * Worker loop that drains CommonData.msglist one entry at a time while runThread stays true.
     * Type 1 entries are passed to the main handler as message 120; other types are removed
     * without any action.
     */
    Runnable msgRunnable = new Runnable() {
        @Override
        public void run() {
            while (CommonData.runThread) {
                while (CommonData.msglist.size() > 0) {
                    // Nothing is taken while CommonData.msglistLock is true.
                    if (CommonData.msglistLock == false && lock == false) {
                        lock = true;
                        gmsgTask = CommonData.msglist.get(0);
                        switch (gmsgTask.type) {
                            case 1:
                                do_sendmsgbody(120, "msgbody", gmsgTask.msgbody);
                                break;
                            default:
                                break;
                        }
                        // The head is removed only after it has been forwarded, and the size check
                        // guards against the list having been emptied in the meantime.
                        if (CommonData.msglist.size() > 0) {
                            CommonData.msglist.remove(0);
                        }
                        lock = false;
                    }
                    // Waits 50 ms between entries, and 1 s once the list is empty.
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };
    /**
     * Counts one more refusal to queue a file. Past five refusals it logs the file, and for type 2
     * (media) it also frees downRunnable and asks it to drop the head plan. It returns the running
     * count, and callers reset it to 0 on success.
     */
    private int processPutDownError(String downfile, int downtype) {
        putdownerror++;
        if (putdownerror > 5) {
            VSLog.writeLog("文件不能加入到下载列表：" + downfile);
            if (downtype == 2) {
                CommonData.downStatus = 0;
                VSLog.writeLog("downStatus 文件不能加入到下载列表:" + CommonData.downStatus);
                downErrorLimitFlag++;
            }
        }
        return putdownerror;
    }

    /**
     * Starts the peer with the tracker's IP and port and the device id. It returns false on
     * failure, including the exception thrown while adcPeer is still null.
     */
    private boolean do_startup_peer() {
        boolean flag = false;
        String hs_ip = CommonData.his_ip;
        int hs_port = CommonData.his_port;
        String deviceId = CommonData.devmac;
        try {
            flag = adcPeer.startup(hs_ip, hs_port, deviceId);
        } catch (Exception e) {
            if (is_startup_peer_log) {
                VSLog.writeLog("初始化do_startup_peer：" + e.toString());
            }
        }
        return flag;
    }

    /**
     * Builds the peer's download callback once. Each event carries in "cbdata" the JSON that was
     * queued with the task, and the callback reads it back with the same keys that downRunnable
     * and do_downreq use.
     */
    private void initDownFileEvent() {
        if (downFileEvent == null) {
            downFileEvent = new AdcPeer.DownFileEvent() {
                @Override
                public boolean do_FileDownEvent(int nEventCmd, Map<String, Object> eventParam, Object obj) {
                    String callbackstr = (String) (eventParam.get("cbdata"));
                    String typename = "", playplan_pub_id = "", pubstatus_id = "", filename = "", dId = "", mh = "", threeMediaType = "", type = "", source = "", ad_tracking = "", show_time = "";
                    try {
                        // Keys that are missing become "", and a body that does not parse leaves
                        // every field as "". The switch below therefore works on empty strings
                        // rather than nulls.
                        Map<String, Object> map = ADCMQTool.json2Map(callbackstr);
                        if (map != null) {
                            typename = map.get("typeName") != null ? String.valueOf(map.get("typeName")) : "";
                            playplan_pub_id = map.get("playplan_pub_id") != null ? String.valueOf(map.get("playplan_pub_id")) : "";
                            pubstatus_id = map.get("pubstatus_id") != null ? String.valueOf(map.get("pubstatus_id")) : "";
                            filename = map.get("fileName") != null ? String.valueOf(map.get("fileName")) : "";
                            dId = map.get("dId") != null ? String.valueOf(map.get("dId")) : "";
                            mh = map.get("mh") != null ? String.valueOf(map.get("mh")) : "";
                            threeMediaType = map.get("threeMediaType") != null ? String.valueOf(map.get("threeMediaType")) : "";
                            type = map.get("type") != null ? String.valueOf(map.get("type")) : "";
                            source = map.get("source") != null ? String.valueOf(map.get("source")) : "";
                            ad_tracking = map.get("ad_tracking") != null ? String.valueOf(map.get("ad_tracking")) : "";
                            show_time = map.get("show_time") != null ? String.valueOf(map.get("show_time")) : "";
                        }
                    } catch (Exception e) {
                        VSLog.Tracelog("i", TAG, "do_msg error!");
                        e.printStackTrace();
                    }
                    switch (nEventCmd) {
                        case 1:
                            VSLog.writeLog("P2P等待SEED，超时，暂时轮休此任务." + eventParam.get("file") + " url:" + eventParam.get("furl"));
                            break;
                        case 2:
                            VSLog.writeLog("开始P2P下载..." + eventParam.get("file") + " url:" + eventParam.get("furl"));
                            break;
                        case 4:
                            VSLog.writeLog("P2P下载失败." + eventParam.get("file") + " url:" + eventParam.get("furl"));
                            break;
                        case 11:
                            VSLog.writeLog("P2P下载 找不到资源peer." + eventParam.get("file") + " url:" + eventParam.get("furl"));
                            break;
                        // A progress report counts as a change. Progress is passed on with status
                        // 3 only for APK, CFG and Zip tasks, with desc as the progress value.
                        case 12:
                            downchange = true;
                            if (typename.equals("APK") || typename.equals("CFG") || typename.equals("Zip")) {
                                do_sendmsg_ctrlcmd_status_downlaod_progress(playplan_pub_id, (String) (eventParam.get("desc")), 3);
                            }
                            break;
                        // 27 has no break, so a P2P timeout falls through and is handled the same
                        // way as the start of an HTTP download.
                        case 27:
                            VSLog.writeLog("P2P服务器无响应,准备转入http下载模式：" + eventParam.get("file") + " url:" + eventParam.get("furl"));
                        case 13: {
                            VSLog.writeLog("开始HTTP下载..." + eventParam.get("file") + " url:" + eventParam.get("furl"));
                            displayspeed = true;
                            // For Media, a "downing" report goes out through message 72, but only
                            // when the task has a dId. Other types report progress "0" with status
                            // 3.
                            if (typename.equals("Media")) {
                                Map<String, Object> params = new HashMap<String, Object>();
                                params.put("step", "downing");
                                params.put("dId", dId);
                                params.put("mh", mh);
                                params.put("filesize", eventParam.get("downlen"));
                                params.put("postcount", "0");
                                params.put("bw", maxspeed);
                                if (!dId.equals("")) {
                                    do_sendmsgbody(72, "msgbody", ADCMQTool.map2JSON(params));
                                }
                            } else {
                                if (typename.equals("APK")) {
                                    do_sendmsg_ctrlcmd_status_downlaod_progress(playplan_pub_id, "0", 3);
                                } else if (typename.equals("CFG")) {
                                    do_sendmsg_ctrlcmd_status_downlaod_progress(playplan_pub_id, "0", 3);
                                } else if (typename.equals("Zip")) {
                                    do_sendmsg_ctrlcmd_status_downlaod_progress(playplan_pub_id, "0", 3);
                                }
                            }
                        }
                        break;
                        case 22:
                            VSLog.writeLog("HTTP下载失败，异常！" + eventParam.get("file") + " url:" + eventParam.get("furl"));
                            VSStatusbarMgr.do_setStatusText("下载失败:" + eventParam.get("file"));
                            displayspeed = false;
                            break;
                        // 24 and 25 fall through into 5 and 14, so a file that is already there is
                        // finished the same way as a completed download.
                        case 24:
                            downchange = true;
                            VSLog.writeLog("HTTP下载，文件已存在！" + eventParam.get("file") + " url:" + eventParam.get("furl"));
                        case 25:
                            downchange = true;
                            VSLog.writeLog("P2P下载,文件已存在." + eventParam.get("file") + " url:" + eventParam.get("furl"));
                        // The finishing work is posted to the main handler as message 119, which
                        // works out what to do from typename.
                        case 5:
                        case 14: {
                            // download finished: hand the result to the handler
                            Map<String, Object> params = new HashMap<String, Object>();
                            params.put("typename", typename);
                            params.put("playplan_pub_id", playplan_pub_id);
                            params.put("pubstatus_id", pubstatus_id);
                            params.put("mh", mh);
                            params.put("dId", dId);
                            params.put("oldname", eventParam.get("file"));
                            params.put("filename", filename);
                            params.put("downlen", eventParam.get("downlen"));
                            do_sendmsgbody(119, "msgbody", ADCMQTool.map2JSON(params));
                            VSLog.writeLog("下载完成！" + eventParam.get("file") + " url:" + eventParam.get("furl"));
                        }
                        break;
                        case 28:
                            VSLog.writeLog("P2P被peer 拒绝。寻求下一个Peer获取." + eventParam.get("file") + " for " + eventParam.get("desc"));
                            break;
                        // The file has hit the peer's failure limit. The drop counter for its type
                        // goes up (CFG adds nothing), an error report goes out through 69 with
                        // event type 7, and the publish status is set to 7.
                        case 32: {
                            if (typename.equals("APK")) {
                                APKdownErrorLimitFlag++;
                            } else if (typename.equals("CFG")) {

                            } else if (typename.equals("protocol")) {
                                downErrorLimitFlag++;
                            } else if (typename.equals("Media")) {
                                downErrorLimitFlag++;
                            }
                            CommonData.cdnreqid = "";
                            VSStatusbarMgr.do_setStatusText(eventParam.get("file") + "出错");
                            uploaderror("异常", 7, eventParam.get("file") + "下载出错次数达到最大", ADCDateTimeUtil.getTodayDateTime2());
                            do_sendmsg_pub_status(playplan_pub_id, pubstatus_id, "文件下载出错", 7);

                            VSLog.writeLog("出错达到最大次数--参数:typename="
                                    + typename + "--playplan_pub_id:" + playplan_pub_id + "--pubstatus_id:" + pubstatus_id
                                    + "--filename:" + filename + "--dId:" + dId + "--mh:" + mh);
                            // Setting downStatus to 0 frees downRunnable to drop the failed item
                            // and take the next one.
                            CommonData.downStatus = 0;
                            if (!dId.equals("")) {
                                Map<String, Object> FAILLimitparams = new HashMap<String, Object>();
                                FAILLimitparams.put("step", "downfailed");
                                FAILLimitparams.put("dId", dId);
                                FAILLimitparams.put("mh", mh);
                                FAILLimitparams.put("postcount", "3");
                                do_sendmsgbody(72, "msgbody", ADCMQTool.map2JSON(FAILLimitparams));
                            }
                            // Message 138 is posted with the failure reason and itype 1.
                            Map<String, Object> rebootParams = new HashMap<String, Object>();
                            rebootParams.put("rebootCase", "下载出错次数达到最大");
                            rebootParams.put("itype", 1);
                            do_sendmsgbody(138, "msgbody", ADCMQTool.map2JSON(rebootParams));
                        }
                        break;
                        default:
                            break;
                    }
                    // The result is false for every event.
                    return false;
                }
            };
        }
    }

    /**
     * Sends a progress report straight through ntClientAction, without queueing. The second put of
     * "taskid" replaces msgId with the caller's task id, while msgId stays the message key. Status
     * 3 is sent while downloading and 4 when done.
     */
    private void do_sendmsg_ctrlcmd_status_downlaod_progress(String taskid, String progress, int status) {
        final String msg_topic = "dev2srv";
        final String msgId = ADCMQTool.getMsgKey();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("taskid", msgId);
        params.put("roletype", 1);
        params.put("ack", 0);
        params.put("to", msg_topic);
        params.put("msgtype", "ctrlcmd");
        params.put("subtype", "status");
        params.put("taskid", taskid);
        params.put("progress", progress);
        params.put("from", CommonData.devmac);
        params.put("body", "更新进度");
        params.put("status", status);
        params.put("time", "" + System.currentTimeMillis());
        final String msgbody = ADCMQTool.map2JSON(params);
        ntClientAction.do_sendmsg(msg_topic, msgbody, msgId);
    }

    /**
     * Builds a publish-status message for topic ordermsg2srv and appends it as a type 2 AdcMsg to
     * CommonData.sendmsglist instead of sending it here. It is static, so it touches only static
     * state.
     */
    static void do_sendmsg_pub_status(String playplan_pub_id, String pubstatus_id, String body, int status) {
        final String msg_topic = "ordermsg2srv";
        final String msgId = ADCMQTool.getMsgKey();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("taskid", msgId);
        params.put("roletype", 1);
        params.put("ack", 0);
        params.put("from", CommonData.devmac);
        params.put("to", msg_topic);
        params.put("msgtype", "pubstatus");
        params.put("subtype", "status");
        params.put("playplan_pub_id", playplan_pub_id);
        params.put("pubstatus_id", pubstatus_id);
        params.put("body", body);
        params.put("status", status);
        params.put("time", "" + System.currentTimeMillis());
        AdcMsg adcmsg = new AdcMsg();
        adcmsg.taskid = msgId;
        adcmsg.msgbody = ADCMQTool.map2JSON(params);
        adcmsg.msg_topic = msg_topic;
        adcmsg.type = 2;
        CommonData.sendmsglist.add(adcmsg);
    }

    /**
     * Has to run after initdir, because it hands the temp and play directories and the current
     * speed limit to the new peer.
     */
    private void initadcPeer() {
        initDownFileEvent();
        adcPeer = new AdcPeer(downFileEvent, null);
        adcPeer.setDownloadDir(CommonData.tempDir, CommonData.playDir);
        adcPeer.setTracker(CommonData.trackerurl);
        // Once a file has failed downErrorLimit (10) times, the peer raises event 32 for it.
        adcPeer.setFileFaillimit(downErrorLimit);
        adcPeer.setDownSpeed(CommonData.downSpeed);
        VSLog.Tracelog("setDownSpeed:" + CommonData.downSpeed);
    }

    private VSHttpPostRet2 do_parse_fileurl_route2(final String fileUrl) {
        VSHttpPostRet2 retData = new VSHttpPostRet2();
        try {
            VSHttpPostRet data = HttpUtils.gethttpRet("http://" + CommonData.transferAddr + ":8513/queryfile?" + fileUrl, null, null, "post");
            if (data != null) {
                VSLog.Tracelog("i", "info", "json=" + data.json);
                final Map<String, Object> map = ADCMQTool.json2Map(data.json);
                if (map != null) {
                    final int retCode = ADCMQTool.intCheck(map.get("retCode"), -100);
                    final String retInfo = ADCMQTool.strCheck(map.get("retInfo"));
                    switch (retCode) {
                        case 0:
                            String downfile_url = "http://" + CommonData.transferAddr + ":8513/" + fileUrl;
                            VSLog.writeLog("真实下载地址获取成功:" + downfile_url);
                            retData.result = true;
                            retData.waittime = 0;
                            retData.newurl = downfile_url;
                            break;
                        default:
                            VSLog.writeLog("真实下载地址未准备好，等待retcode:" + retCode);
                            retData.result = false;
                            retData.waittime = ADCMQTool.intCheck(map.get("waittime"), 10);
                            retData.newurl = "";
                            break;
                    }
                } else {
                    VSLog.writeLog("do_parse_fileurl_route2 data.json null!");
                    retData.result = false;
                    retData.waittime = 30;
                    retData.newurl = "";
                }
            } else {
                VSLog.writeLog("真实下载地址data error!");
                retData.result = false;
                retData.waittime = 30;
                retData.newurl = "";
            }
        } catch (Exception e) {
            retData.result = false;
            retData.waittime = 30;
            retData.newurl = "";
            VSLog.writeLog("do_parse_fileurl_route2 error:" + e.toString());
        }
        return retData;
    }

    /**
     * Asks the route service on the main server to resolve fileUrl. With retCode 0 the download
     * URL is fileUrl_prefix followed by filePath; any other code returns the reply's "wait"
     * (default 10), and a missing reply waits 30 seconds.
     */
    private VSHttpPostRet2 do_parse_fileurl_route(final String fileUrl) {
        VSHttpPostRet2 retData = new VSHttpPostRet2();
        Map<String, String> params = new HashMap<String, String>();
        params.put("isbase64", "0");
        params.put("fileUrl", fileUrl);
        params.put("fileType", "0");
        final String url = "http://" + CommonData.serverAddr + ":" + CommonData.serverPort + "/adcroute/adc_route_parse_fileurl.do";
        final VSHttpPostRet data = HttpUtils.gethttpRet(url, null, HttpClientHelper.mapToPairs(params), "post");
        if (data != null) {
            VSLog.Tracelog("i", "info", "json=" + data.json);
            final Map<String, Object> map = ADCMQTool.json2Map(data.json);
            if (map != null) {
                final int retCode = ADCMQTool.intCheck(map.get("retCode"), -100);
                final String retInfo = ADCMQTool.strCheck(map.get("retInfo"));

                switch (retCode) {
                    case 0:
                        String downfile_url = ADCMQTool.strCheck(map.get("fileUrl_prefix") + ADCMQTool.strCheck(map.get("filePath")));
                        VSLog.writeLog("真实下载地址获取成功:" + downfile_url);
                        retData.result = true;
                        retData.waittime = 0;
                        retData.newurl = downfile_url;
                        break;
                    default:
                        VSLog.writeLog("真实下载地址未准备好，等待retcode:" + retCode);
                        retData.result = false;
                        retData.waittime = ADCMQTool.intCheck(map.get("wait"), 10);
                        retData.newurl = "";
                        break;
                }
            } else {
                VSLog.writeLog("do_parse_fileurl_route data.json null!");
                retData.result = false;
                retData.waittime = 30;
                retData.newurl = "";
            }
        } else {
            VSLog.writeLog("真实下载地址data error!");
            retData.result = false;
            retData.waittime = 30;
            retData.newurl = "";
        }
        return retData;
    }

    /**
     * Asks for one download and queues it on the peer. It returns 1 when the task is queued and 0
     * to try again later, with cdnwait holding the delay. The server codes -3 and -9 are passed
     * back, other failures give -1, and an exception gives 0.
     */
    private int do_downreq(DownItem di, Map<String, Object> mediamap) {
        int ret = 0;
        try {
            Map<String, String> params = new HashMap<String, String>();
            params.put("step", "downreq");
            params.put("cMark", CommonData.devmac);
            params.put("mId", di.id);
            // dId carries the request id from the previous reply (for example after -8 or -3), so
            // a repeat request points to the same server-side slot.
            params.put("dId", CommonData.cdnreqid);
            params.put("mh", di.mh);
            params.put("mt", di.mt);
            params.put("url", di.source);
            params.put("tv", "" + di.tv);
            params.put("tv_lev", "" + di.tv_level);
            params.put("itemId", di.itemId);
            params.put("pubstatus_id", String.valueOf(mediamap.get("pubstatus_id")));
            // key is the MD5 of the CDN timestamp joined to the device id.
            params.put("key", MD5Util.getMD5String(AdcCDNDownUtil.getCDNTimestamp_V2() + CommonData.devmac));
            // In transfer mode the file is resolved on the transfer server and dfstatus.do is not
            // asked at all. When the file is not ready, the result stays 0 and cdnwait takes the
            // server's waittime.
            if (CommonData.transferType.equals("1") && CommonData.transferServer.equals("0")) {
                VSHttpPostRet2 postdata = do_parse_fileurl_route2(AdcFileTool.getFileNameNoPath(di.source));
                if (postdata.result) {
                    if (adcPeer.putDownFileTask(postdata.newurl, "", ADCMQTool.map2JSON(mediamap), postdata.newurl) == 0) {
                        if (writetestlog) {
                            VSLog.Tracelog("下入下载列表成功:" + postdata.newurl);
                        }
                        downtime = 0;
                        deleteOnePack = true;
                        adcPeer.setDownSpeed(CommonData.downSpeed);
                        VSLog.Tracelog("setDownSpeed:" + CommonData.downSpeed);
                        lasttime = System.currentTimeMillis();
                        ret = 1;
                    }
                } else {
                    cdnwait = postdata.waittime;
                }
            } else {
                final String url = CommonData.posturl + "dfstatus.do";
                NameValuePair[] pairs = HttpClientHelper.mapToPairs(params);
                VSLog.writeLog("请求素材id:" + di.id);
                final VSHttpPostRet data = HttpUtils.gethttpRet(url, null, pairs, "post");
                if (data != null && data.json != null) {
                    VSLog.writeLog("请求结果，json=" + data.json);
                    final Map<String, Object> map = ADCMQTool.json2Map(data.json);
                    if (map != null) {
                        final int retCode = ADCMQTool.intCheck(map.get("retCode"), -100);
                        final String retInfo = (String) map.get("retInfo");
                        VSLog.writeLog(retInfo);
                        // cdnwait is set from "wait" (default 0) before retCode is looked at, so
                        // every reply refreshes it.
                        cdnwait = ADCMQTool.intCheck(map.get("wait"), 0);
                        int bw = ADCMQTool.intCheck(map.get("bw"), 1);
                        if (retCode == 0) {
                            // Unless a speed test is running, the granted bw sets the speed limit
                            // at bw * 128, so bw 8 gives 1024.
                            if (!CommonData.testdownspeed) {
                                CommonData.downSpeed = bw * 128;
                            }
                            // cdntype chooses how the URL is built: 0 uses "url" as it is, 5 joins
                            // fileUrl_prefix and filePath, and 2 resolves through AliyunCDNVUtil.
                            // Any other type queues nothing and leaves the result at 0, so it is
                            // retried.
                            int dtype = ADCMQTool.intCheck(map.get("cdntype"), -1);
                            String downfile_url = ADCMQTool.strCheck(map.get("url"));
                            VSLog.writeLog("CDN加速成功:" + retCode + "***dtype:" + dtype);
                            CommonData.cdnreqid = ADCMQTool.strCheck(map.get("dId"));
                            mediamap.put("dId", CommonData.cdnreqid);
                            mediamap.put("mh", di.mh);
                            switch (dtype) {
                                case 0:
                                    if (adcPeer.putDownFileTask(downfile_url, "", ADCMQTool.map2JSON(mediamap), di.source) == 0) {
                                        if (writetestlog) {
                                            VSLog.Tracelog("下入下载列表成功:" + di.source);
                                        }
                                        downtime = 0;
                                        deleteOnePack = true;
                                        adcPeer.setDownSpeed(CommonData.downSpeed);
                                        VSLog.Tracelog("setDownSpeed:" + CommonData.downSpeed);
                                        lasttime = System.currentTimeMillis();
                                        ret = 1;
                                    }
                                    break;
                                case 5:
                                    downfile_url = ADCMQTool.strCheck(map.get("fileUrl_prefix") + ADCMQTool.strCheck(map.get("filePath")));
                                    if (adcPeer.putDownFileTask(downfile_url, "", ADCMQTool.map2JSON(mediamap), di.source) == 0) {
                                        if (writetestlog) {
                                            VSLog.Tracelog("下入下载列表成功:" + downfile_url);
                                        }
                                        downtime = 0;
                                        deleteOnePack = true;
                                        adcPeer.setDownSpeed(CommonData.downSpeed);
                                        VSLog.Tracelog("setDownSpeed:" + CommonData.downSpeed);
                                        lasttime = System.currentTimeMillis();
                                        ret = 1;
                                    }
                                    break;
                                case 2:
                                    String cdnkey = ADCMQTool.strCheck(map.get("cdnkey"));
                                    String aki = ADCMQTool.strCheck(map.get("aki"));
                                    String aks = ADCMQTool.strCheck(map.get("aks"));
                                    String limit = ADCMQTool.strCheck(map.get("limit"));
                                    String downing = ADCMQTool.strCheck(map.get("downing"));
                                    String to = ADCMQTool.strCheck(map.get("to"));
                                    VSLog.writeLog("CDN加速成功limit:" + limit + "--downing:" + downing + "--to:" + to);
                                    // With isCdnChangeBit set the play-info path is used and the
                                    // result is 1 no matter what it does. Otherwise the
                                    // storage-file path returns its own result.
                                    if (CommonData.isCdnChangeBit) {
                                        do_parse_aliyun_cdn_playvideoinfo(cdnkey, aki, aks, di, ADCMQTool.map2JSON(mediamap));
                                        ret = 1;
                                    } else {
                                        ret = do_parse_aliyun_cdn_orign_file(downfile_url, cdnkey, aki, aks, di, ADCMQTool.map2JSON(mediamap), bw);
                                    }
                                    break;
                            }
                        } else {
                            switch (retCode) {
                                // -8 keeps the returned dId and returns 0, so the caller requeues
                                // the item with cdnwait as its delay.
                                case -8: {
                                    String limit = ADCMQTool.strCheck(map.get("limit"));
                                    String downing = ADCMQTool.strCheck(map.get("downing"));
                                    String to = ADCMQTool.strCheck(map.get("to"));
                                    VSLog.writeLog("CDN需等待limit:" + limit + "--downing:" + downing + "--to:" + to + "--retCode:" + retCode);
                                    CommonData.cdnreqid = ADCMQTool.strCheck(map.get("dId"));
                                    ret = 0;
                                }
                                break;
                                // -3 also keeps the dId, but it is returned as it is, and the
                                // caller sleeps cdnwait seconds before the next pass.
                                case -3: {
                                    String limit = ADCMQTool.strCheck(map.get("limit"));
                                    String downing = ADCMQTool.strCheck(map.get("downing"));
                                    String to = ADCMQTool.strCheck(map.get("to"));
                                    VSLog.writeLog("CDN需等待limit:" + limit + "--downing:" + downing + "--to:" + to + "--retCode:" + retCode);
                                    CommonData.cdnreqid = ADCMQTool.strCheck(map.get("dId"));
                                    ret = retCode;
                                }
                                break;
                                case -9:
                                    ret = retCode;
                                    break;
                                default:
                                    ret = -1;
                                    VSLog.writeLog("retCode：" + retCode + "CDN下载请求不成功，地址:" + di.source + "---Mid:" + di.id);
                                    break;
                            }

                        }
                    } else {
                        // A reply that does not parse counts as a failure (-1), and the caller
                        // marks it for dropping.
                        ret = -1;
                        VSLog.writeLog(" CDN下载请求不成功，地址:" + di.source + "---Mid:" + di.id + " data.json = null");
                    }

                } else {
                    // No reply at all moves to the next backup post URL and returns 0, so the item
                    // is retried on the new server.
                    CommonData.posturl = getposturl(CommonData.posturl);
                    VSLog.writeLog("CDN未提交成功，需要隔一段时间再尝试 重新提交");
                    VSLog.Tracelog("i", "info", "data error!");
                    ret = 0;
                }
            }
        } catch (Exception e) {
            VSLog.writeLog("do_downreq error:" + e.toString());
        }
        return ret;
    }

    /**
     * Resolves play info for the CDN key through AliyunCDNVUtil in three steps: request, parse,
     * then pick the on-demand URL.
     */
    private void do_parse_aliyun_cdn_playvideoinfo(String cdnkey, String aki, String aks, DownItem di, String Mediapbody) {
        String videoInfo = AliyunCDNVUtil.requestVideoPlayInfo(cdnkey, aki, aks);
        Map<String, Object> v_map = AliyunCDNVUtil.parseAliyunPlayVideoInfo(videoInfo);
        Map<String, Object> aliyun_map = AliyunCDNVUtil.getAliyunODPlayVidoURL(v_map);

    }

    /**
     * Resolves the stored file's URL for the CDN key and queues it under the item's name. If the
     * storage info does not parse it falls back to the URL from dfstatus. A refused queue goes to
     * processPutDownError as type 2 and returns 0.
     */
    private int do_parse_aliyun_cdn_orign_file(String downfile_url, String cdnkey, String aki, String aks, DownItem di, String Mediapbody, int bw) {
        int ret = 0;
        String videoInfo = AliyunCDNVUtil.requestVideoStorageInfo(cdnkey, aki, aks);
        Map<String, Object> v_map = AliyunCDNVUtil.parseAliyunStorageVideoInfo(videoInfo);
        if (v_map != null) {
            String fileUrl = ADCMQTool.strCheck(v_map.get("FileURL"));
            // A successful queue applies the granted speed (bw * 128 unless testing), stamps both
            // timestamps and clears the refusal count.
            if (adcPeer.putDownFileTask(fileUrl, "", Mediapbody, di.name) == 0) {
                if (writetestlog) {
                    VSLog.writeLog("下入下载列表成功:" + fileUrl);
                }
                downtime = 0;
                deleteOnePack = true;
                if (!CommonData.testdownspeed) {
                    CommonData.downSpeed = bw * 128;
                }
                adcPeer.setDownSpeed(CommonData.downSpeed);
                VSLog.Tracelog("setDownSpeed:" + CommonData.downSpeed);
                lasttime = cdnstime = System.currentTimeMillis();
                putdownerror = 0;
                ret = 1;
            } else {
                processPutDownError(di.source, 2);
            }
            VSLog.writeLog("fileURL" + fileUrl);
        } else {
            VSLog.writeLog("v_map为空,cdnkey:" + cdnkey);
            String fileUrl = downfile_url;
            if (adcPeer.putDownFileTask(fileUrl, "", Mediapbody, di.name) == 0) {
                if (writetestlog) {
                    VSLog.writeLog("下入下载列表成功:" + fileUrl);
                }
                downtime = 0;
                deleteOnePack = true;
                if (!CommonData.testdownspeed) {
                    CommonData.downSpeed = bw * 128;
                }
                adcPeer.setDownSpeed(CommonData.downSpeed);
                VSLog.Tracelog("setDownSpeed:" + CommonData.downSpeed);
                lasttime = cdnstime = System.currentTimeMillis();
                putdownerror = 0;
                ret = 1;
            } else {
                processPutDownError(di.source, 2);
            }
        }
        return ret;
    }

    /**
     * Download worker loop that runs once per second while runThread is true. Each pass first
     * spends at most one pending drop (APK before plan), then acts on CommonData.downStatus: 0 is
     * idle and takes the head of Apklist, 1 and 3 watch an active download for stalls, and 2 works
     * the media templist.
     */
    Runnable downRunnable = new Runnable() {
        @Override
        public void run() {
            int iRun = 0;
            int threadsleep = 1000;
            while (CommonData.runThread) {
                iRun++;
                // With a one-second pass, a trace line is written about once a minute.
                if (iRun % 60 == 0) {
                    VSLog.Tracelog("downRunnable Running:" + CommonData.downStatus);
                }
                // Dropping an APK takes priority, and at most one item is dropped per pass. Each
                // drop frees the loop by setting state 0.
                if (APKdownErrorLimitFlag > 0) {
                    APKdownErrorLimitFlag--;
                    if (CommonData.Apklist.size() > 0) {
                        CommonData.Apklist.remove(0);
                        CommonData.downStatus = 0;
                    }
                } else if (downErrorLimitFlag > 0 && CommonData.planlist.size() > 0) {
                    downErrorLimitFlag--;
                    CommonData.planlist.remove(0);
                    downError = 1;
                    CommonData.downStatus = 0;
                    VSLog.Tracelog("downStatus downErrorLimitFlag:" + CommonData.downStatus);
                }
                switch (CommonData.downStatus) {
                    case 0: {
                        try {
                            // No queue is touched until the peer has started; until then each pass
                            // tries once more to start it.
                            if (is_startup_peer) {
                                if (CommonData.Apklist.size() > 0) {
                                    // State 1 is set before the request, so even a path that does
                                    // not reset it leaves the stall check in state 1 to bring it
                                    // back to 0 after 120 quiet passes.
                                    CommonData.downStatus = 1;
                                    VSLog.Tracelog("downStatus Apklist:" + CommonData.downStatus);
                                    DownItem di = CommonData.Apklist.get(0);
                                    final Map<String, Object> apkparam = new HashMap<String, Object>();
                                    apkparam.put("typeName", di.type);
                                    apkparam.put("playplan_pub_id", di.playplan_pub_id);
                                    apkparam.put("pubstatus_id", di.pubstatus_id);
                                    apkparam.put("mediaId", di.id);
                                    apkparam.put("fileName", di.source);
                                    final String apkpbody = ADCMQTool.map2JSON(apkparam);
                                    // With CDN on, an item only asks again once its delaySec has
                                    // counted down to zero. With CDN off, the source is queued on
                                    // the peer directly.
                                    if (CommonData.isCdnDown) {
                                        if (di.delaySec <= 0) {
                                            int ret = do_downreq(di, apkparam);
                                            // Result 0 moves the head to the tail with delaySec
                                            // set to cdnwait. With only one item this leaves the
                                            // same item at the head.
                                            if (ret == 0) {
                                                di.delaySec = cdnwait;
                                                CommonData.Apklist.add(di);
                                                CommonData.Apklist.remove(0);
                                                try {
                                                    Thread.sleep(threadsleep);
                                                } catch (InterruptedException e) {
                                                    e.printStackTrace();
                                                }
                                                CommonData.downStatus = 0;
                                            } else if (ret == 1) {
                                                CommonData.downStatus = 3;
                                                VSLog.Tracelog("downphoto" + di.source + "downStatus no video:" + CommonData.downStatus);
                                            } else if (ret == -7) {
                                                uploaderror("异常", 6, "终端时间不正确，不下载节目", ADCDateTimeUtil.getTodayDateTime2());
                                            } else if (ret == -3) {
                                                try {
                                                    Thread.sleep(cdnwait * 1000);
                                                } catch (InterruptedException e) {
                                                    e.printStackTrace();
                                                }
                                                CommonData.downStatus = 0;
                                            } else {
                                                CommonData.downStatus = 0;
                                                downErrorLimitFlag++;
                                                VSLog.Tracelog("downStatus do_downreq ret:" + CommonData.downStatus);
                                            }
                                        } else {
                                            // While an item is still waiting, each pass sleeps one
                                            // second and lowers its delaySec by one.
                                            try {
                                                Thread.sleep(threadsleep);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                            di.delaySec--;
                                            CommonData.downStatus = 0;
                                        }
                                    } else {
                                        if (adcPeer.putDownFileTask(di.source, "", apkpbody, "") == 0) {
                                            if (writetestlog) {
                                                VSLog.Tracelog("下入下载列表成功:" + di.source);
                                            }
                                            downtime = 0;
                                            deleteOnePack = true;
                                            adcPeer.setDownSpeed(CommonData.downSpeed);
                                            VSLog.Tracelog("setDownSpeed:" + CommonData.downSpeed);
                                            putdownerror = 0;
                                            CommonData.downStatus = 3;
                                            VSLog.Tracelog("downphoto" + di.source + "downStatus no video:" + CommonData.downStatus);
                                        } else {
                                            CommonData.downStatus = 0;
                                            processPutDownError(di.source, 1);
                                            // The sixth refusal in a row drops the APK item, and
                                            // the next item comes up in state 0.
                                            if (putdownerror > 5) {
                                                CommonData.Apklist.remove(0);
                                                VSLog.writeLog("尝试升级APK失败5次，取消本次升级");
                                            }
                                        }
                                    }
                                }
                            } else {
                                is_startup_peer = do_startup_peer();
                            }
                        } catch (Exception e) {
                            VSLog.writeLog("downStatus error:" + CommonData.downStatus + "---" + e.toString());
                        }
                    }
                    break;
                    // The stall check counts only passes in which downchange was not seen, so 120
                    // quiet passes, roughly two minutes, bring the loop back to state 0.
                    case 1: {
                        if (downchange == false) {
                            downtime++;
                        } else {
                            downtime = 0;
                            downchange = false;
                        }
                        if (downtime > 120) {
                            if (writetestlog) {
                                VSLog.Tracelog("下载文件出现问题:downstatus:" + 1);
                            }
                            CommonData.downStatus = 0;
                        }
                    }
                    break;
                    // Media queue. Items whose type is not video, img, music, audio or font, and
                    // every item when CDN is off, are resolved through the route services; CDN
                    // media goes through do_downreq with the same delay handling as the APK queue.
                    case 2: {
                        try {
                            if (CommonData.templist.size() > 0) {
                                DownItem di = CommonData.templist.get(0);
                                final Map<String, Object> Mediaparam = new HashMap<String, Object>();
                                Mediaparam.put("typeName", "Media");
                                Mediaparam.put("playplan_pub_id", di.playplan_pub_id);
                                Mediaparam.put("pubstatus_id", di.pubstatus_id);
                                Mediaparam.put("mediaId", di.id);
                                Mediaparam.put("fileName", AdcFileTool.getFileNameNoPath(di.name));
                                VSLog.Tracelog(" 准备下载:" + AdcFileTool.getFileNameNoPath(di.name));
                                if ((!di.type.equals("video") && !di.type.equals("img") && !di.type.equals("music") && !di.type.equals("audio") && !di.type.equals("font")) || !CommonData.isCdnDown) {
                                    VSHttpPostRet2 postdata2 = new VSHttpPostRet2();
                                    // worktype "1" uses the main server's route service, transfer
                                    // mode uses the transfer server, and otherwise the source URL
                                    // is used as it is.
                                    if (CommonData.worktype.equals("1")) {
                                        postdata2 = do_parse_fileurl_route(di.source);
                                    } else {
                                        if (CommonData.transferType.equals("1") && CommonData.transferServer.equals("0")) {
                                            postdata2 = do_parse_fileurl_route2(AdcFileTool.getFileNameNoPath(di.source));
                                        } else {
                                            postdata2.result = true;
                                            postdata2.newurl = di.source;
                                        }
                                    }
                                    // When the file is not ready and other items are waiting, this
                                    // one rotates to the tail. When it is the only item, the loop
                                    // sleeps the server's waittime instead, for example 30 seconds
                                    // after no reply.
                                    if (postdata2.result) {
                                        String Mediapbody = ADCMQTool.map2JSON(Mediaparam);
                                        if (adcPeer.putDownFileTask(postdata2.newurl, "", Mediapbody, di.source) == 0) {
                                            if (writetestlog) {
                                                VSLog.Tracelog("下入下载列表成功:" + postdata2.newurl);
                                            }
                                            downtime = 0;
                                            deleteOnePack = true;
                                            adcPeer.setDownSpeed(CommonData.downSpeed);
                                            VSLog.Tracelog("setDownSpeed:" + CommonData.downSpeed);
                                            lasttime = System.currentTimeMillis();
                                            CommonData.downStatus = 3;
                                            VSLog.Tracelog("downphoto" + di.source + "downStatus no video:" + CommonData.downStatus);
                                            putdownerror = 0;
                                        } else {
                                            processPutDownError(di.source, 2);
                                        }
                                    } else {
                                        if (CommonData.templist.size() > 1) {
                                            CommonData.templist.add(di);
                                            CommonData.templist.remove(0);
                                        } else {
                                            try {
                                                Thread.sleep(postdata2.waittime * 1000);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                } else {
                                    if (di.delaySec <= 0) {
                                        int ret = do_downreq(di, Mediaparam);
                                        if (ret == 0) {
                                            di.delaySec = cdnwait;
                                            CommonData.templist.add(di);
                                            CommonData.templist.remove(0);
                                            try {
                                                Thread.sleep(threadsleep);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                        } else if (ret == 1) {
                                            CommonData.downStatus = 3;
                                            VSLog.Tracelog("downphoto" + di.source + "downStatus no video:" + CommonData.downStatus);
                                        } else if (ret == -3) {
                                            try {
                                                Thread.sleep(cdnwait * 1000);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                            CommonData.downStatus = 0;
                                        } else if (ret == -9) {
                                            // -9 drops the whole templist and the head plan, but
                                            // only when a plan exists. It lowers the drop counter
                                            // and frees the loop.
                                            if(CommonData.planlist.size()>0){
                                                CommonData.templist.clear();
                                                downErrorLimitFlag--;
                                                CommonData.planlist.remove(0);
                                            }
                                            VSStatusbarMgr.hide_StatusBarDelay(10 * 1000);
                                            CommonData.downStatus = 0;
                                        } else {
                                            CommonData.downStatus = 0;
                                            downErrorLimitFlag++;
                                            VSLog.Tracelog("do_downreq ret=else --downStatus:" + CommonData.downStatus);
                                        }
                                    } else {
                                        // While the head item waits it rotates to the tail, and
                                        // every item in the list that still has a delay counts
                                        // down, so waits pass for the whole queue and not only for
                                        // the head.
                                        try {
                                            Thread.sleep(threadsleep);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                        di.delaySec--;
                                        CommonData.templist.add(di);
                                        CommonData.templist.remove(0);
                                        for (int i = 0; i < CommonData.templist.size(); i++) {
                                            if (CommonData.templist.get(i).delaySec > 0) {
                                                CommonData.templist.get(i).delaySec--;
                                            }
                                        }

                                    }
                                }
                            } else {
                                // An empty media list sends the loop back to idle.
                                CommonData.downStatus = 0;
                            }
                        } catch (Exception e) {
                            VSLog.writeLog("downStatus error:" + CommonData.downStatus + "---" + e.toString());
                        }
                    }
                    break;
                    case 3: {
                        try {
                            // If the peer's task list is empty, no download is running and the
                            // loop goes back to idle straight away.
                            if (adcPeer.peerAction.dfTaskList.tasklist.size() == 0) {
                                if (writetestlog) {
                                    VSLog.Tracelog("下载文件出现问题:tasklist为0");
                                }
                                CommonData.downStatus = 0;
                            }
                            if (downchange == false) {
                                downtime++;
                            } else {
                                downtime = 0;
                                downchange = false;
                            }
                            if (downtime > 120) {
                                if (writetestlog) {
                                    VSLog.Tracelog("下载文件出现问题:downstatus:" + 1);
                                }
                                CommonData.downStatus = 0;
                            }
                        } catch (Exception e) {
                            CommonData.downStatus = 0;
                            VSLog.Tracelog("下载文件出现问题:" + e.toString());
                        }
                    }
                    break;
                    default:
                        break;
                }
                // This one-second pause at the end of each pass sets the pace of every counter
                // above.
                try {
                    Thread.sleep(threadsleep);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Decodes an image at reduced size in two passes. The first reads only the bounds, the shorter
     * side then picks a sample factor of 1 to 6, and the second decode plus extractThumbnail gives
     * the final size. Any exception returns whatever bitmap was set so far, which may be null.
     */
    public static Bitmap getImageThumbnail(String imagePath) {
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight and
            // returns null.
            options.inJustDecodeBounds = true;
            bitmap = BitmapFactory.decodeFile(imagePath, options);
            int h = options.outHeight, w = options.outWidth, scale = 1;
            // The shorter side sets the factor. For example, 1920x1080 is landscape, and a height
            // of 1080 is not above 1080 but is above 720, so the factor is 4 and the target is
            // 480x270.
            if (w > h) {
                if (h > 2160) {
                    scale = 6;
                } else if (h > 1080) {
                    scale = 5;
                } else if (h > 720) {
                    scale = 4;
                } else if (h > 480) {
                    scale = 3;
                } else if (h > 360) {
                    scale = 2;
                }
            } else {
                if (w > 2160) {
                    scale = 6;
                } else if (w > 1080) {
                    scale = 5;
                } else if (w > 720) {
                    scale = 4;
                } else if (w > 480) {
                    scale = 3;
                } else if (w > 360) {
                    scale = 2;
                }
            }
            int width = w / scale, height = h / scale;
            // BitmapFactory rounds an inSampleSize that is not a power of two down to one that is,
            // so extractThumbnail brings the result to exactly width by height.
            options.inSampleSize = scale;
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFile(imagePath, options);
            // OPTIONS_RECYCLE_INPUT frees the larger decoded bitmap once the thumbnail exists.
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        } catch (Exception ex) {

        }
        return bitmap;
    }

    /**
     * Writes the bitmap to path as JPEG at quality 90 and flushes only when compress reports
     * success. The stream is closed in every case, and failures are caught and printed here.
     */
    public void saveBitmap(String path, Bitmap bitmap) throws IOException {
        File file = new File(path);
        FileOutputStream out;
        try {
            out = new FileOutputStream(file);
            try {
                if (bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                    out.flush();
                }
            } finally {
                out.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Zeroes the counters and task id of the reused monitor snapshot, creating it on first use.
     */
    private void InitMonitorDevice() {
        if (clientstatus == null) {
            clientstatus = new AdcMonitorDeviceWork();
        }
        clientstatus.planCount = 0;
        clientstatus.totalPlanPlayTime = 0;
        clientstatus.mechantCount = 0;
        clientstatus.totalMerchantPlayTime = 0;
        clientstatus.taskid = "";
        clientstatus.totalDevPlanTime = 0;
        clientstatus.totalAppRunTime = 0;
    }

    /**
     * Uploads a screenshot with a device-status snapshot to posturl + "monitor_client". The given
     * file is used when it exists; otherwise the placeholder image in Respath is used. The
     * thumbnail is saved under a new name in screentempDir, and the upload attaches it under the
     * task id as its key.
     */
    private void do_upload_monitorInfo(String taskid, String posturl, String filepath) {
        File file_upload = new File(filepath);
        final String path = CommonData.screentempDir + "/" + getScreenCapName();
        // When do_monitorClient passes an empty path, no file exists there, so the placeholder
        // image is what gets uploaded.
        String imagePath = ((file_upload.exists() && file_upload.isFile()) ? filepath : CommonData.Respath + "/" + CommonData.screenfailjpg);
        Bitmap bmp = null;
        try {
            bmp = getImageThumbnail(imagePath);
            if (bmp != null) {
                saveBitmap(path, bmp);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        clientstatus.datetime = ADCDateTimeUtil.getTodayDateTimebypattern("yyyy-MM-dd HH:mm:ss");
        clientstatus.cMark = CommonData.devmac;
        clientstatus.taskid = taskid;
        clientstatus.audioLevel = CommonData.volume;
        // Both time fields hold seconds since boot from elapsedRealtime.
        clientstatus.totalDevPlanTime = (int) (SystemClock.elapsedRealtime() / 1000);
        clientstatus.totalAppRunTime = (int) (SystemClock.elapsedRealtime() / 1000);
        final String url = posturl + "monitor_client";
        final String action_flag = "monitor_client";
        Map<String, Object> param = new HashMap<String, Object>();

        param.put("action_flag", action_flag);
        param.put("cMark", CommonData.devmac);
        param.put("taskid", taskid);
        param.put("version", "1");
        param.put("mTime", ADCDateTimeUtil.getTodayDateTimebypattern("yyyy-MM-dd HH:mm:ss"));
        param.put("clientstatus", JSONObject.toJSONString(clientstatus));

        Map<String, File> map_file = new HashMap<String, File>();
        map_file.put(taskid, new File(path));
        // The multipart upload runs on its own worker with the app's cookies, and this method does
        // not wait for it.
        ADCHttpUploadWorkTask httpupload = new ADCHttpUploadWorkTask(url, param, map_file, null, sysApp.cookies, null);
        httpupload.start();
    }

    private void initNTClient() {
        if (ntClientAction == null) {
            ntClientAction = new NTClientAction();
        }
    }

    /**
     * Posts a device event to devclient_event.do with eM wrapped as p1 in eventMemo. It returns
     * true only on a parsed reply with retCode 0 or more, and a missing reply rotates the post
     * URL.
     */
    private boolean do_upload_clientevent(String eM, String et, String eventDesc, String eventTime) {
        boolean ret = false;
        final String url = CommonData.posturl + "devclient_event.do";
        final Map<String, String> eventMemo = new HashMap<String, String>();
        eventMemo.put("p1", eM);
        final String action_flag = "devclient_event";
        Map<String, String> param = new HashMap<String, String>();
        param.put("action_flag", action_flag);
        param.put("cMark", CommonData.devmac);
        param.put("eventType", et + "");
        param.put("eventDesc", eventDesc);
        param.put("eventMemo", JSONObject.toJSONString(eventMemo));
        param.put("loginTime", "-");
        param.put("lastTime", "-");
        param.put("eventTime", eventTime);
        final VSHttpPostRet data = HttpUtils.gethttpRet(url, null, HttpClientHelper.mapToPairs(param), "post");
        if (data != null && data.json != null) {
            VSLog.Tracelog("i", "info", "json=" + data.json);
            final Map<String, Object> map = ADCMQTool.json2Map(data.json);
            if (map != null) {
                final int retCode = (int) map.get("retCode");
                final String retInfo = (String) map.get("retInfo");
                // Once accepted, a log upload of type 3 is asked for from eventTime to eventTime
                // through message 64, and the current date is stored as the last error date.
                if (retCode >= 0) {
                    Map<String, Object> logparam = new HashMap<>();
                    logparam.put("logtype", "3");
                    logparam.put("bd", eventTime);
                    logparam.put("ed", eventTime);
                    do_sendmsgbody(64, "msgbody", ADCMQTool.map2JSON(logparam));
                    ret = true;
                    WriteERRORStatus(ADCDateTimeUtil.getTodayDateTime4());
                } else {
                    ret = false;
                    VSLog.writeLog("do_upload_clientevent:" + retInfo + "--retcode:" + retCode);
                }
            } else {
                ret = false;
                VSLog.writeLog("data.json null:");
            }
        } else {
            CommonData.posturl = getposturl(CommonData.posturl);
            VSLog.writeLog("do_upload_clientevent提交失败data=null or data.json =null");
        }
        return ret;
    }

    private void do_logout() {
        ntClientAction.do_logout();
    }

    /**
     * Steps round the backup post URLs. With 3 backups and postIndex 2, the index becomes (1 + 2)
     * % 3 = 0 and the first backup is returned. Without backups, or on any error, the URL passed
     * in comes back unchanged.
     */
    private String getposturl(String url) {
        String ret = url;
        try {
            if (CommonData.backup_posturl != null && CommonData.backup_posturl.size() > 0) {
                CommonData.postIndex = (1 + CommonData.postIndex) % CommonData.backup_posturl.size();
                ret = (CommonData.backup_posturl.getString(CommonData.postIndex));
            }
        } catch (Exception e) {
            VSLog.writeLog("getposturl出错");
        }
        return ret;
    }

    /**
     * Stores the date under ErrorDate in the Error_info preferences; commit writes it
     * synchronously.
     */
    void WriteERRORStatus(String Date) {
        SharedPreferences program = getSharedPreferences("Error_info", 0);
        SharedPreferences.Editor edit = program.edit();
        edit.putString("ErrorDate", Date);
        edit.commit();
    }

    /**
     * The error is posted as message 69 instead of being sent here, so the main handler starts the
     * retrying upload thread.
     */
    private void uploaderror(String em, int et, String eventDesc, String eventtime) {
        Map<String, Object> error_map = new HashMap<String, Object>();
        error_map.put("eM", em);
        error_map.put("et", et);
        error_map.put("eventDesc", eventDesc);
        error_map.put("eventTime", eventtime);
        do_sendmsgbody(69, "msgbody", ADCMQTool.map2JSON(error_map));
    }

    /**
     * Reports the reboot to the given URL and then reboots, even when the report fails. It returns
     * the server's retCode, or -1 when there was no parsed reply.
     */
    private int do_upload_reboot_client(String taskid, String url, String timeout) {
        int ret = -1;
        final Map<String, Object> clientstatus = new HashMap<String, Object>();
        clientstatus.put("taskid", taskid);
        clientstatus.put("cMark", CommonData.devmac);
        clientstatus.put("datetime", ADCDateTimeUtil.getTodayDateTime2());
        clientstatus.put("timeout", timeout);
        final String action_flag = "reboot_client";
        Map<String, String> param = new HashMap<String, String>();
        param.put("action_flag", action_flag);
        param.put("cMark", CommonData.devmac);
        param.put("taskid", taskid);
        param.put("version", "1");
        param.put("mTime", ADCDateTimeUtil.getTodayDateTime2());
        param.put("clientstatus", ADCMQTool.map2JSON(clientstatus));
        final VSHttpPostRet data = HttpUtils.gethttpRet(url, null, HttpClientHelper.mapToPairs(param), "post");
        if (data != null && data.json != null) {
            VSLog.Tracelog("i", "info", "json=" + data.json);
            final Map<String, Object> map = ADCMQTool.json2Map(data.json);
            if (map != null) {
                final int retCode = (int) map.get("retCode");
                final String retInfo = (String) map.get("retInfo");
                ret = retCode;
            } else {
                ret = -1;
            }
        }
        reboot();
        return ret;
    }

    /**
     * saveConfig runs before the reboot broadcast, so error=0 reaches the disk first.
     */
    private void reboot() {
        saveConfig("error!0");
        final Intent intent = new Intent("android.intent.action.saic_reboot");
        sendBroadcast(intent);
    }

    /**
     * Merges "key!value" pairs separated by "%" into the properties file named by
     * CommonData.ErrorLogName. For example, "error!0" sets error=0 and keeps every other stored
     * key. It is synchronized because the main thread and worker threads both call it.
     */
    public synchronized void saveConfig(String content) {
        // Content shorter than 3 characters, such as "a!", cannot hold a key, a "!" and a value,
        // so it is ignored.
        if (content.length() < 3) {
            return;
        }
        String[] sts = content.split("\\%");
        if (sts.length < 1) {
            return;
        }
        Properties prop = new Properties();
        try {
            File logDir = getFilesDir();
            if (!logDir.exists()) {
                logDir.mkdirs();
            }
            File logFile = new File(logDir, CommonData.ErrorLogName);

            // A missing or unreadable file is ignored, so the merge then starts from empty
            // properties.
            FileInputStream fis = new FileInputStream(logFile);
            try {
                prop.load(fis);
            } catch (Exception e) {
            } finally {
                try {
                    fis.close();
                } catch (Exception e) {
                }
            }

        } catch (Exception e) {
        }

        FileOutputStream fos;
        try {
            File logDir = getFilesDir();
            if (!logDir.exists()) {
                logDir.mkdirs();
            }
            File logFile = new File(logDir, CommonData.ErrorLogName);

            // The file is opened for writing only after it has been read, because opening it
            // truncates it; if the open fails nothing is written.
            fos = new FileOutputStream(logFile);
        } catch (Exception e) {
            return;
        }
        for (int i = 0; i < sts.length; i++) {
            String[] s2 = sts[i].split("\\!");
            // Only entries with exactly two parts are stored, so "a!b!c" and "a" are skipped; keys
            // and values are trimmed.
            if (s2.length == 2) {
                prop.setProperty(s2[0].trim(), s2[1].trim());
            }
        }
        try {
            prop.store(fos, "");
        } catch (IOException e) {
        } finally {
            try {
                // The sync forces the data to storage before close, which matters because a reboot
                // often follows straight after.
                fos.getFD().sync();
                fos.close();
            } catch (IOException e) {
            }
        }
    }


    /**
     * Routes one server message by msgtype. Most types are forwarded as numbered messages on the
     * main handler, and many first send a status of 2 through ntClientAction. Some types are
     * handled here, and unknown types are only logged.
     */
    private void do_handlerMsg(Map<String, Object> map) {
        final String taskid = String.valueOf(map.get("taskid"));
        final String from = String.valueOf(map.get("from"));
        final String to = String.valueOf(map.get("to"));
        final String msgbody = String.valueOf(map.get("msgbody"));
        final String msgtype = String.valueOf(map.get("msgtype"));
        // ack is the message's "ack" flag as a string, "0" when it is missing; it is copied into
        // the rebuilt devworkstats message.
        final String ack = (ADCMQTool.intCheck(map.get("ack"), 0)) + "";
        final String s = (ADCMQTool.intCheck(map.get("statusreport"), 0)) + "";
        if (msgtype.equals("ctrl_volume")) {
            VSLog.writeLog("控制音量：" +
                    msgbody);
            do_sendmsgbody(15, "msgbody", msgbody);
            do_sendmsg_ctrlcmd_status(taskid, "ctrl_volume", 2);
        } else if (msgtype.equals("del_udisk_item")) {
            VSLog.writeLog("删除U盘素材：" +
                    msgbody);
            // The item's md5 from the body goes back as mediaMd5 in a status of 4. A body that
            // does not parse skips the status and nothing else.
            do_sendmsgbody(156, "msgbody", msgbody);
            try {
                Map<String, Object> maptem = ADCMQTool.json2Map(msgbody);
                String md5 = String.valueOf(maptem.get("itemId"));
                do_sendmsg_ctrlcmd_status(taskid, md5, "del_udisk_item", 4);
            } catch (Exception e) {

            }

        } else if (msgtype.equals("ctrl_common_param")) {
            VSLog.writeLog("控制通用：" +
                    msgbody);
            // Status 4 is sent before the work is done; the work itself goes on as message 92 with
            // the task id and the raw body.
            do_sendmsg_ctrlcmd_status(taskid, "ctrl_common_param", 4);
            Map<String, Object> param = new HashMap<>();
            param.put("taskid", taskid);
            param.put("submsgbody", msgbody);
            do_sendmsgbody(92, "msgbody", ADCMQTool.map2JSON(param));
        } else if (msgtype.equals("devdlbw")) {
            VSLog.writeLog("控制带宽：" +
                    msgbody);
            do_sendmsgbody(50, "msgbody", msgbody);
            do_sendmsg_ctrlcmd_status(taskid, "devdlbw", 2);
        } else if (msgtype.equals("ctrl_vod")) {
            VSLog.writeLog("控制点播：" +
                    msgbody);
            do_sendmsgbody(88, "msgbody", msgbody);
        } else if (msgtype.equals("ctrl_camera")) {
            VSLog.writeLog("控制摄像头：" +
                    msgbody);
            do_sendmsgbody(91, "msgbody", msgbody);
        } else if (msgtype.equals("ctrl_data")) {
            VSLog.writeLog("接收通用数据1：" +
                    msgbody);
            do_sendmsgbody(89, "msgbody", msgbody);
        } else if (msgtype.equals("ctrl_data_corridor")) {
            VSLog.writeLog("接收通用数据2：" +
                    msgbody);
            do_sendmsgbody(90, "msgbody", msgbody);
        } else if (msgtype.equals("ctrl_onoff")) {
            VSLog.writeLog("控制开关机：" +
                    msgbody);
            do_sendmsgbody(8, "msgbody", msgbody);
            do_sendmsg_ctrlcmd_status(taskid, "ctrl_onoff", 2);
        } else if (msgtype.equals("ctrl_lcd_onoff")) {
            VSLog.writeLog("控制休眠唤醒：" +
                    msgbody);
            do_sendmsgbody(100, "msgbody", msgbody);
            do_sendmsg_ctrlcmd_status(taskid, "ctrl_lcd_onoff", 2);
        } else if (msgtype.equals("ctrl_clock")) {
            VSLog.writeLog("控制命令_是否启用时钟设置：" +
                    msgbody);
            do_sendmsgbody(13, "msgbody", msgbody);
            do_sendmsg_ctrlcmd_status(taskid, "ctrl_clock", 2);
        } else if (msgtype.equals("ctrl_weatcher")) {
            VSLog.writeLog("控制命令_是否启用天气：" +
                    msgbody);
            do_sendmsgbody(14, "msgbody", msgbody);
            do_sendmsg_ctrlcmd_status(taskid, "ctrl_weatcher", 2);
        } else if (msgtype.equals("ctrl_playlogo")) {
            VSLog.writeLog("LOGO台标：" +
                    msgbody);
            do_sendmsgbody(16, "msgbody", msgbody);
            do_sendmsg_ctrlcmd_status(taskid, "ctrl_playlogo", 2);
        } else if (msgtype.equals("ctrl_qrcode")) {
            VSLog.writeLog("二维码：" +
                    msgbody);
            do_sendmsgbody(17, "msgbody", msgbody);
            do_sendmsg_ctrlcmd_status(taskid, "ctrl_qrcode", 2);
        } else if (msgtype.equals("parking")) {
            VSLog.writeLog("停车二维码：" +
                    msgbody);
            // The parking body is forwarded as message 200 with no status sent back.
            do_sendmsgbody(200, "msgbody", msgbody);
        } else if (msgtype.equals("msg")
                ||
                msgtype.equals("workstats_ack")
                ) {
        } else if (msgtype.equals("cfgversion")) {
            VSLog.writeLog("TYPE_CFGVERSION：" +
                    msgbody);
            do_sendmsgbody(27, "msgbody", msgbody);
        } else if (msgtype.equals("devworkstats")) {
            VSLog.writeLog("上传播放统计：" +
                    msgbody);
            try {
                // The play statistics are rebuilt into a new message with the original routing
                // fields and queued as a type 4 AdcMsg on sendmsglist, addressed to the original
                // "to" topic.
                final Map<String, Object> map1 = ADCMQTool.json2Map(msgbody);
                if (map1 != null) {
                    final String subtype = String.valueOf(map1.get("subtype"));
                    final String body = String.valueOf(map1.get("body"));
                    final AdcDeviceWorkStats deviceWorkStats = JSONObject.toJavaObject((JSONObject) map1.get("deviceWorkStats"), AdcDeviceWorkStats.class);
                    final String time = String.valueOf(map1.get("time"));
                    final String roletype = (ADCMQTool.intCheck(map1.get("roletype"), 0)) + "";
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("taskid", taskid);
                    params.put("roletype", roletype);
                    params.put("ack", ack);
                    params.put("from", from);
                    params.put("to", to);
                    params.put("msgtype", msgtype);
                    params.put("subtype", subtype);
                    params.put("body", body);
                    params.put("deviceWorkStats", deviceWorkStats);
                    params.put("time", time);
                    final String snedmsg = ADCMQTool.map2JSON(params);
                    AdcMsg adcmsg = new AdcMsg();
                    adcmsg.taskid = taskid;
                    adcmsg.msgbody = snedmsg;
                    adcmsg.msg_topic = to;
                    adcmsg.type = 4;
                    CommonData.sendmsglist.add(adcmsg);
                }
            } catch (Exception e) {
                VSLog.writeLog("上传播放统计,发送失败2");
            }
        } else if (msgtype.equals("monitorclient")) {
            VSLog.writeLog("监控终端设备：" +
                    msgbody);
            // Handled directly: a screenshot is taken, or the placeholder image is sent, depending
            // on whether the services are installed.
            do_monitorClient(msgbody);
        } else if (msgtype.equals("ctrl_reboot")) {
            VSLog.writeLog("重启终端设备：" +
                    msgbody);
            do_sendmsgbody(77, "msgbody", msgbody);
        } else if (msgtype.equals("mcrtplay")) {
            VSLog.writeLog("监控终端设备正在播放的节目：" +
                    msgbody);
            do_sendmsgbody(62, "msgbody", msgbody);
        } else if (msgtype.equals("ctrl_versionup")) {
            VSLog.writeLog("升级APK：" +
                    msgbody);
            // The update handler needs the task id as well as the body, so both are wrapped into
            // one JSON for message 5.
            HashMap<String, Object> params = new HashMap<>();
            params.put("taskid", taskid);
            params.put("msgbody", msgbody);
            do_sendmsg_ctrlcmd_status(taskid, "ctrl_versionup", 2);
            do_sendmsgbody(5, "msgbody", ADCMQTool.map2JSON(params));
        } else if (msgtype.equals("ctrl_appcfg")) {
            VSLog.writeLog("收到APK配置消息：" +
                    msgbody);
            HashMap<String, Object> params = new HashMap<>();
            params.put("taskid", taskid);
            params.put("msgbody", msgbody);
            do_sendmsg_ctrlcmd_status(taskid, "ctrl_appcfg", 2);
            do_sendmsgbody(79, "msgbody", ADCMQTool.map2JSON(params));
        } else if (msgtype.equals("marqueplan")) {
            VSLog.writeLog("跑马灯：" +
                    msgbody);
            do_sendmsgbody(12, "msgbody", msgbody);
            do_sendmsg_ctrlcmd_status(taskid, "marqueplan", 2);
        } else if (msgtype.equals("marqueplan_revoke")) {
            VSLog.writeLog("撤销跑马灯：" +
                    msgbody);
            do_sendmsgbody(41, "msgbody", msgbody);
            do_sendmsg_ctrlcmd_status(taskid, "marqueplan_revoke", 2);
        } else if (msgtype.equals("devhsinfo")) {
            VSLog.writeLog("平台要求前端设备上传hsinfo：" +
                    msgbody);
            do_sendmsgbody(53, "msgbody", msgbody);
        } else if (msgtype.equals("devrtparam_ver")) {
            VSLog.writeLog("平台要求前端设备上传实时参数信息：" +
                    msgbody);
            do_sendmsgbody(55, "msgbody", msgbody);
        } else if (msgtype.equals("devrtparam")) {
            VSLog.writeLog("平台要求前端设备上传实时参数信息详细情况：" +
                    msgbody);
            do_sendmsgbody(56, "msgbody", msgbody);
        } else if (msgtype.equals("dev_serialnumber")) {
            VSLog.writeLog("TYPE_DEV_SN_PARAMS：" +
                    msgbody);
            do_sendmsgbody(58, "msgbody", msgbody);
        } else if ((msgtype.equals("ctrl_csc"))) {
            // Status 2 goes out first, then cmdtype picks the action: uploadclientlog passes
            // cmdbody to message 64, and the other two switch logging through broadcasts.
            do_sendmsg_ctrlcmd_status(taskid, "ctrl_csc", 2);
            try {
                final Map<String, Object> map1 = ADCMQTool.json2Map(msgbody);
                if (map1 != null) {
                    final String cmdtype = String.valueOf(map1.get("cmdtype"));
                    if (cmdtype.equals("uploadclientlog")) {
                        VSLog.writeLog("上传日志控制命令：" + msgbody);
                        do_sendmsgbody(64, "msgbody", String.valueOf(map1.get("cmdbody")));
                    } else if (cmdtype.equals("open_logcat")) {
                        VSLog.writeLog("开始打印日志");
                        Intent intent_open = new Intent("com.event.printlog");
                        sendBroadcast(intent_open);
                    } else if (cmdtype.equals("close_logcat")) {
                        VSLog.writeLog("停止打印日志");
                        Intent intent_close = new Intent("com.event.stoplog");
                        sendBroadcast(intent_close);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (msgtype.equals("ctrl_cnamechange")) {
            VSLog.writeLog("更改设备名：" + msgbody);
            VSLog.Tracelog("i", "更改设备名", msgbody);
            do_sendmsg_ctrlcmd_status(taskid, "ctrl_cnamechange", 2);
            // A new name is applied only when it differs. It is pushed through message 18 with the
            // current server settings, so the client logs in again under the new name.
            if (!CommonData.dev_name.equals(msgbody)) {
                CommonData.dev_name = msgbody;
                HashMap<String, Object> networkparams = new HashMap<>();
                networkparams.put("ip", CommonData.serverAddr);
                networkparams.put("port", CommonData.serverPort);
                networkparams.put("devicecode", CommonData.devicecode);
                networkparams.put("devicename", CommonData.dev_name);
                networkparams.put("worktype", CommonData.worktype);
                do_sendmsgbody(18, "msgbody", ADCMQTool.map2JSON(networkparams));
            }
        } else if (msgtype.equals("ctrl_ccchange")) {
            VSLog.writeLog("更改设备商号：" + msgbody);
            VSLog.Tracelog("i", "更改设备商号", msgbody);
            do_sendmsg_ctrlcmd_status(taskid, "ctrl_ccchange", 2);
            // A new device code is applied through message 18 after a 10-second delay. Its JSON
            // has no worktype, so loadnetwork keeps the current worktype.
            if (!CommonData.devicecode.equals(msgbody)) {
                CommonData.devicecode = msgbody;
                HashMap<String, Object> networkparams = new HashMap<>();
                networkparams.put("ip", CommonData.serverAddr);
                networkparams.put("port", CommonData.serverPort);
                networkparams.put("devicecode", CommonData.devicecode);
                networkparams.put("devicename", CommonData.dev_name);
                do_sendmsgbodydelay(18, "msgbody", ADCMQTool.map2JSON(networkparams), 10 * 1000);
            }
        } else if (msgtype.equals("ctrl_initclientcfg")) {
            VSLog.writeLog("TYPE_CTRL_INITCLIENTCFG：" +
                    msgbody);
            do_sendmsg_ctrlcmd_status(taskid, "ctrl_initclientcfg", 2);
        } else if (msgtype.equals("ctrl_initclientcfg_confirm")) {
            VSLog.writeLog("清除本地配置：" + msgbody);
            do_sendmsg_ctrlcmd_status(taskid, "ctrl_initclientcfg_confirm", 2);

            do_sendmsgbody(61, "msgbody", msgbody);
        } else if (msgtype.equals("refreshstatus")) {
            VSLog.writeLog("刷新状态：" + msgbody);
            do_sendmsgbody(150, "msgbody", msgbody);
        } else if (msgtype.equals("ctrl_queryapklist")) {
            VSLog.writeLog("查询前端APK：" +
                    msgbody);
            do_sendmsgbody(164, "msgbody", msgbody);
        } else if (msgtype.equals("ctrl_uninstallapk")) {
            VSLog.writeLog("卸载APK：" +
                    msgbody);
            do_sendmsgbody(166, "msgbody", msgbody);
        } else {
            VSLog.writeLog("未识别命令：" +
                    msgbody);
        }
    }

    /**
     * Wraps a string in a Bundle under key and posts it to the main handler, which is how worker
     * threads and the peer callback get work onto the main thread. CommonData.handler must already
     * exist.
     */
    private void do_sendmsgbody(final int msgwhat, String key, final String msgbody) {
        final Message message = Message.obtain();
        message.what = msgwhat;
        final Bundle bundle = new Bundle();
        bundle.putString(key, msgbody);
        message.setData(bundle);
        CommonData.handler.sendMessage(message);
    }

    /**
     * Same as do_sendmsgbody, but the message is delivered after time milliseconds.
     */
    private void do_sendmsgbodydelay(final int msgwhat, String key, final String msgbody, int time) {
        final Message message = Message.obtain();
        message.what = msgwhat;
        final Bundle bundle = new Bundle();
        bundle.putString(key, msgbody);
        message.setData(bundle);
        CommonData.handler.sendMessageDelayed(message, time);
    }

    /**
     * Status form without a media item; mediaMd5 is sent as "".
     */
    private void do_sendmsg_ctrlcmd_status(String taskid, String paramType, int status) {
        do_sendmsg_ctrlcmd_status(taskid, "", paramType, status);
    }

    /**
     * When isInstallServices is 1, the companion service is asked for a screenshot. Otherwise
     * message 54 is posted after one second with an empty path, so do_upload_monitorInfo uploads
     * the placeholder image.
     */
    public void do_monitorClient(String msgbody) {
        Map<String, Object> map = ADCMQTool.json2Map(msgbody);
        String taskid = String.valueOf(map.get("taskid"));
        String url = String.valueOf(map.get("url"));
        if (CommonData.isInstallServices == 1) {
            TakeScreen(taskid, url);
        } else {
            HashMap<String, Object> params = new HashMap<>();
            params.put("taskid", taskid);
            params.put("posturl", url);
            HashMap<String, Object> params1 = new HashMap<>();
            params1.put("path", "");
            params1.put("data", ADCMQTool.map2JSON(params));
            String param = ADCMQTool.map2JSON(params1);
            final Message message = Message.obtain();
            message.what = 54;
            final Bundle bundle = new Bundle();
            bundle.putString("msgbody", param);
            message.setData(bundle);
            CommonData.handler.sendMessageDelayed(message, 1000);
        }
    }

    /**
     * Sends the TAKESCREENSHOT broadcast with the file name and the task id and post URL as JSON,
     * so the screenshot can be matched to its task.
     */
    private void TakeScreen(String taskid, String posturl) {
        String fname = getScreenCapName();
        // The "0_0_0_0_0#" prefix is sent as it stands ahead of the file name.
        String imgfile = "0_0_0_0_0#" + fname;
        final Intent intent = new Intent("com.vsservice.TAKESCREENSHOT");
        final Bundle bundle = new Bundle();
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("taskid", taskid);
        param.put("posturl", posturl);
        bundle.putString("pic_name", imgfile);
        bundle.putString("data", ADCMQTool.map2JSON(param));
        intent.putExtras(bundle);
        sendBroadcast(intent);
    }

    /**
     * Builds a name that is unique to the millisecond: "screen", then the current time in
     * milliseconds, then ".png".
     */
    public String getScreenCapName() {
        return "screen" + (System.currentTimeMillis() + ".png");
    }

    /**
     * Sends a status report for one command straight through ntClientAction on topic dev2srv. In
     * the calls shown, status 2 marks a command received and 4 marks it done; mediaItem fills
     * mediaMd5.
     */
    private void do_sendmsg_ctrlcmd_status(String taskid, String mediaItem, String paramType, int status) {
        final String msg_topic = "dev2srv";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("taskid", taskid);
        params.put("mediaMd5", mediaItem);
        params.put("roletype", 1);
        params.put("ack", 0);
        params.put("from", CommonData.devmac);
        params.put("to", msg_topic);
        params.put("msgtype", paramType);
        params.put("subtype", "status");
        params.put("body", "");
        params.put("status", status);
        params.put("time", "" + System.currentTimeMillis());
        String msgbody = ADCMQTool.map2JSON(params);
        AdcMsg adcmsg = new AdcMsg();
        adcmsg.taskid = taskid;
        adcmsg.msgbody = ADCMQTool.map2JSON(params);
        adcmsg.msg_topic = "dev2srv";
        adcmsg.type = 1;
        ntClientAction.do_sendmsg(adcmsg.msg_topic, adcmsg.msgbody, adcmsg.taskid);
    }

    /**
     * Points the client at the server and logs in. The device code serves as the password, and
     * with an empty code the settings are applied but no login is made.
     */
    private void do_loginServer(String serverAddr, int serverPort_web, String devicecode) {
        if (ntClientAction == null) {
            ntClientAction = new NTClientAction();
        }
        ntClientAction.setServerAddr(serverAddr);
        ntClientAction.setServerPort(serverPort_web);
        ntClientAction.setPassword(devicecode);
        ntClientAction.setCfgversion(CommonData.cfgversion);
        ntClientAction.setClientCfgversion(CommonData.cfgversion);
        ntClientAction.setDevName(CommonData.dev_name);
        ntClientAction.setDevNameChange(CommonData.change_name);
        ntClientAction.setServerAccessMode(true);
        if (!("".equals(devicecode))) {
            ntClientAction.do_loginServer();
        }

    }

    /**
     * Reads every DeviceInfo row from the cursor's current position, and keeps only the "network"
     * row, in CommonData.network.
     */
    private void loadconfig() {
        Cursor cursor = CommonData.zcpdb.getRecordSet("select * from DeviceInfo");
        if (cursor != null) {
            AdcDeviceInfo obj = null;
            initDatabase = true;
            do {
                obj = new AdcDeviceInfo();
                obj.name = cursor.getString(cursor.getColumnIndex("name"));
                obj.param = cursor.getString(cursor.getColumnIndex("param"));
                if (obj.name.equals("network")) {
                    CommonData.network = obj.param;
                }
            } while (cursor.moveToNext());
            cursor.close();
        }
    }

    /**
     * Applies network JSON to the server fields. Any key that is missing keeps its current value,
     * so {"ip":"h"} changes only the address. Unless isUseVs6Name is set, the device name first
     * goes back to the noname resource and is then replaced if devicename is present.
     */
    private void loadnetwork(String network) {
        try {
            Map<String, Object> map = ADCMQTool.json2Map(network);
            if (map != null) {
                if (!CommonData.isUseVs6Name) {
                    CommonData.dev_name = getResources().getString(R.string.noname);
                }
                CommonData.serverAddr = map.get("ip") != null ? String.valueOf(map.get("ip")) : CommonData.serverAddr;
                CommonData.serverPort = map.get("port") != null ? String.valueOf(map.get("port")) : CommonData.serverPort;
                CommonData.devicecode = map.get("devicecode") != null ? String.valueOf(map.get("devicecode")) : CommonData.devicecode;
                CommonData.dev_name = map.get("devicename") != null ? String.valueOf(map.get("devicename")) : CommonData.dev_name;
                CommonData.worktype = map.get("worktype") != null ? String.valueOf(map.get("worktype")) : CommonData.worktype;
                // Derived server addresses are rebuilt from the new fields before the JSON is
                // saved to the config file.
                CommonData.initServerAddr();
                WriteNetWork(network);
            }
        } catch (Exception e) {
            VSLog.writeLog("loadnetwork error:" + network);
            e.printStackTrace();
        }
    }

    /**
     * Rewrites the network config file in Respath only when its contents differ from the new JSON.
     */
    public void WriteNetWork(String netWorkParam) {

        String networkstr = ProgramUtil.getFileString(CommonData.Respath + "/" + CommonData.netConfig);
        if (!netWorkParam.equals(networkstr)) {
            ProgramUtil.writeFileString(CommonData.Respath + "/" + CommonData.netConfig, netWorkParam);
        }

    }

    private void initsystem() {
        isUseWatchDog = false;
        isWatchDogReset = false;
        // timeTool has to exist before GetNextDayTime is called on the next line.
        CommonData.timeTool = new CustomTime.TimeTool();
        todaysec = GetNextDayTime();
        // Sets the post-rollover reboot delay to 3600 to 17999 seconds, based on the current
        // milliseconds.
        rebootsec = System.currentTimeMillis() % 14400L + 3600L;
        CommonData.iszcboard = CommonData.isZCBoard();
        GetMac mac = new GetMac();
        // The same value fills devmac and devmac_true; devmac is the id sent as cMark and from in
        // every report.
        CommonData.devmac = CommonData.devmac_true = mac.getdevMAC(0);
        CommonData.cpuid = mac.getdevMAC(1);
        // The peer is built here, after initdir has set the directories it needs.
        this.initadcPeer();
        getAppVersionName(getApplicationContext());
        // The last parameter, false, is passed the same way to both copy calls; Respath is created
        // first so the placeholder image has somewhere to go.
        CopyDateBase();
        // the templates and the screenshot placeholder shipped as assets
        AssetsFilesCopy.copyFolderFromAssets(this, "template", CommonData.templateDir, false, "", false);
        new File(CommonData.Respath).mkdirs();
        AssetsFilesCopy.copyFileFromAssets(this, CommonData.screenfailjpg, CommonData.Respath + "/" + CommonData.screenfailjpg, false, "", false);

    }


    /**
     * On first run, before the database exists, it creates the database directory and seeds the
     * file from the asset named by CommonData.dbpath.
     */
    private void CopyDateBase() {
        File filedb = new File(CommonData.FILE_DB_ZCP);
        if (!filedb.exists()) {
            File filedbpath = new File(CommonData.FILE_DB_ZCP_PATH);
            if (!filedbpath.exists()) {
                filedbpath.mkdirs();
            }
            CreateFile(CommonData.dbpath, CommonData.FILE_DB_ZCP);
        }
    }

    /**
     * Copies an asset to outputfile in 1 KB chunks, but only when the target does not exist yet.
     * It returns true only when a copy was made; an existing target or any error returns false.
     */
    public boolean CreateFile(String inputfile, String outputfile) {
        try {
            File f = new File(outputfile);
            if (!f.exists()) {
                InputStream is = getResources().getAssets().open(inputfile);
                FileOutputStream fos = new FileOutputStream(outputfile);

                byte[] buffer = new byte[1024];

                int byteCount = 0;

                // read returns -1 at the end of the asset, which ends the loop.
                while ((byteCount = is.read(buffer, 0, 1024)) >= 0) {

                    fos.write(buffer, 0, byteCount);
                }

                fos.close();

                is.close();

                return true;
            }
        } catch (Exception e) {
            VSLog.Tracelog("e", "CreateFile error", "inputfile:" + inputfile + "----outputfile:" + outputfile);
        }
        return false;

    }

    /**
     * Seconds until the next daily rollover, as timeTool works it out.
     */
    private Long GetNextDayTime() {
        return CommonData.timeTool.GetNextDayTime();
    }

    /**
     * Fills the version fields from the package info and builds version_str from the OS release,
     * maker, model, version name, build mode, services flag and screen size as they stand at the
     * time of the call. Any error leaves the fields as they were.
     */
    public void getAppVersionName(Context context) {
        try {
            PackageManager pm = context.getPackageManager();

            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            CommonData.fileVersion = pi.versionCode;
            CommonData.version_code = pi.versionName;
            String versionName = "debug";
            if (isApkInDebug(this)) {
                CommonData.version_mode = 0;
                versionName = "debug";
            } else {
                CommonData.version_mode = 1;
                versionName = "release";
            }
            CommonData.version_str = Build.VERSION.RELEASE + "_" + Build.MANUFACTURER + "_" + Build.MODEL + "_" +
                    CommonData.version_code + "_" + versionName + "_" + CommonData.isInstallServices + "_W" + CommonData.m_ScreenWidth + "_H" + CommonData.m_ScreenHeight;
        } catch (Exception e) {

        }

    }

    /**
     * True when the app was built debuggable.
     */
    private static boolean isApkInDebug(Context context) {
        try {
            ApplicationInfo info = context.getApplicationInfo();
            return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Lays out the app's folders under external storage (play files, resources, temp, logs,
     * templates and screenshots) and creates the missing ones. It then opens the database helper
     * and applies the saved network file when one exists.
     */
    private void initdir() {
        CommonData.extSdDir = VSSDCardMgr.getStoragePath(getApplicationContext(), true);
        CommonData.sdcardDir = Environment.getExternalStorageDirectory().getAbsolutePath();
        CommonData.db_sdcardDir = CommonData.sdcardDir + "/" + CommonData.Appdir;
        CommonData.playDir = CommonData.sdcardDir + "/" + CommonData.Appdir + "/" + CommonData.filedir;
        CommonData.Respath = CommonData.sdcardDir + "/" + CommonData.Appdir + "/" + CommonData.Resdir;
        CommonData.tempDir = CommonData.sdcardDir + "/" + CommonData.Appdir + "/temp";
        CommonData.SyslogDir = CommonData.sdcardDir + "/zclog";
        CommonData.LogDir = CommonData.sdcardDir + "/" + CommonData.Appdir + "/log";
        CommonData.templateDir = CommonData.sdcardDir + "/" + CommonData.Appdir + "/template";
        CommonData.screentempDir = CommonData.sdcardDir + "/" + CommonData.Appdir + "/screentemp";
        File tempDir = new File(CommonData.tempDir);
        if (!tempDir.exists()) {
            tempDir.mkdirs();
        }
        File tempDir1 = new File(CommonData.screentempDir);
        if (!tempDir1.exists()) {
            tempDir1.mkdirs();
        }
        File tempDir2 = new File(CommonData.LogDir);
        if (!tempDir2.exists()) {
            tempDir2.mkdirs();
        }
        File tempDir3 = new File(CommonData.templateDir);
        if (!tempDir3.exists()) {
            tempDir3.mkdirs();
        }
        // PathCheck normalizes the database folder and file paths that CopyDateBase and the helper
        // use.
        CommonData.FILE_DB_ZCP_PATH = CommonTool.PathCheck(CommonData.db_sdcardDir + File.separator + CommonData.dbpath_dir);
        CommonData.FILE_DB_ZCP = CommonTool.PathCheck(CommonData.FILE_DB_ZCP_PATH + File.separator + CommonData.dbpath);
        // zcpdb is opened here, so the handler cases and loadconfig that write or read DeviceInfo
        // need initdir to have run first.
        CommonData.zcpdb = ZCcloudDataHelper.getInstance(this);
        // An empty result means no saved network config, and the server fields then stay at their
        // defaults until the stored row or a command sets them.
        final String configstr = ProgramUtil.getFileString(CommonData.Respath + "/" + CommonData.netConfig);
        if (!configstr.equals("")) {
            try {
                loadnetwork(configstr);
            } catch (Exception e) {
                VSLog.writeLog("CopyRes error:" + e.toString());
            }
        }
    }

}
