/*
 * Runs a factory workstation screen: it shows the current production task, clocks an employee on
 * and off duty, counts finished pieces against the process's standard seconds per piece and
 * reports progress over HTTP. It also acts as a device agent. One main-thread Handler, stored in
 * CommonData.handler, handles numbered messages from server commands (routed by do_handlerMsg),
 * worker threads, download callbacks and the UI. A queue thread (msgRunnable) feeds
 * CommonData.msglist into that handler, and a download thread (downRunnable) steps a state machine
 * in CommonData.downStatus that feeds AdcPeer. A one-second timer (mTimeRun) counts down to the
 * day change and a reboot. onCreate must create the handler before posting 151 (threads,
 * directories, database, peer), then 21 (stored config and tasks), then 23 (login).
 */
package com.zalvebex.main;

import android.app.Activity;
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
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.renlalio.adcmq.ADCMQTool;
import com.renlalio.httpuploadclient.ADCHttpUploadWorkTask;
import com.renlalio.model.AdcCDNDownUtil;
import com.renlalio.model.AdcDeviceInfo;
import com.renlalio.model.AdcDeviceWorkStats;
import com.renlalio.model.AdcMonitorDeviceWork;
import com.renlalio.model.AdcMsg;
import com.renlalio.model.AdcMsgTask;
import com.renlalio.model.adcfactory.AdcFactoryPublish;
import com.renlalio.model.adcfactory.AdcFactoryTimeSegment;
import com.renlalio.model.adcfactory.AdcFactoryUser;
import com.renlalio.model.item.DownItem;
import com.renlalio.p2p.peer.AdcPeer;
import com.renlalio.p2p.util.AdcFileTool;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.db.ZCcloudDataHelper;
import com.vs.components.ProgressView;
import com.vs.tool.Tool;
import com.seltelin.appstatusbar.VSStatusbarMgr;
import com.seltelin.appstatusbar.VSToast;
import com.zalvebex.app.sysApp;
import com.zalvebex.cdn.AliyunCDNVUtil;
import com.zalvebex.factory.factoryEmployeeActivity;
import com.zalvebex.setting.ModelSetting;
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

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.NameValuePair;

/**
 * The activity is its own click listener: initView registers tv_title, tv_completedDetail,
 * view_record, view_report and view_set, and onClick switches on the view id.
 */
public class FactoryActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "FactoryActivity";
    /**
     * Static, so one connection object serves every instance. initNTClient (message 23) and
     * do_loginServer create it on first use. Both status senders call do_sendmsg on it directly,
     * so they depend on one of those having run first.
     */
    private static NTClientAction ntClientAction = null;
    /**
     * Static cache of the tasks stored in the AdcFactoryPublish table. initsystem clears it and
     * loadfactoryTask refills it in message 21, which then shows the last entry.
     * displayFactory(String) reads it only to decide between a database update and an insert, and
     * never adds to it.
     */
    public static ArrayList<AdcFactoryPublish> factoryList = new ArrayList<>();
    /**
     * adcPeer
     */
    public AdcPeer adcPeer;
    /**
     * The task on screen. It is null until one of the displayFactory overloads runs. daka checks
     * for null, but message 169, refreshfactory and both HTTP reports read it directly, so they
     * rely on daka having accepted a task.
     */
    AdcFactoryPublish afp;
    /**
     * The employee at this station. Message 151 creates it with userStatus 2 (off duty). daka sets
     * 1 (on duty) and xiaban sets 2 again. onClick and refreshfactory branch on this value, so
     * message 151 must run before any click.
     */
    AdcFactoryUser afu;
    /* 软件列表 */
    private ArrayList<AppInfo> appInfos;
    protected Handler mainHandler;
    /**
     * Created in message 151 from the package manager. do_dev_apklist_submit calls it to build the
     * installed-app list it sends to the server.
     */
    private AppManager manager;
    TextView tv_completed;
    TextView tv_completedDetail;
    TextView tv_offset;
    TextView tv_offsetDetail;
    TextView tv_processDesc;
    TextView tv_process_idx;
    TextView tv_productName;
    TextView tv_record;
    TextView tv_reference;
    TextView tv_referenceDetail;
    TextView tv_report;
    TextView tv_set;
    TextView tv_standard;
    TextView tv_standardDetail;
    TextView tv_timeSegs;
    TextView tv_title;
    TextView tv_ucode;
    TextView tv_uname;
    TextView tv_ustatus;
    ProgressView view_progress;
    View view_record;
    View view_report;
    View view_set;
    /**
     * Set to true by loadconfig once the DeviceInfo query returns a cursor, whatever the cursor
     * holds.
     */
    public boolean initDatabase = false;
    /**
     * Shared monitoring record. InitMonitorDevice (message 21) creates and zeroes it, and
     * do_upload_monitorInfo fills and sends it, so a screenshot upload needs message 21 to have
     * run. do_upload_reboot_client declares a local map with the same name, which hides this field
     * inside that method.
     */
    private AdcMonitorDeviceWork clientstatus = null;
    /**
     * Download event 32 raises this for an APK that reached the failure limit. Each pass of
     * downRunnable uses up one unit and drops the head of Apklist, so a value of 2 drops two
     * queued APK items over two passes.
     */
    private int APKdownErrorLimitFlag = 0;
    /**
     * Raised by event 32 for Media or protocol items, by failed do_downreq calls and by
     * processPutDownError. downRunnable lowers it only while planlist has entries, dropping one
     * planlist head per unit. The -9 branch lowers it directly, so it can fall below zero, and the
     * `> 0` test then ignores it.
     */
    private int downErrorLimitFlag = 0;
    int downError = 0;
    /**
     * downRunnable handles the APK queue only after this is true. Until then each idle pass calls
     * do_startup_peer again, and message 18 also tries when the network settings change.
     */
    private boolean is_startup_peer = false;
    /**
     * Wait in seconds taken from the server's "wait" or waittime field in do_downreq. When a
     * request must wait, the item's delaySec is set to this value, and after a -3 reply the
     * download thread sleeps this many seconds.
     */
    private int cdnwait = 0;
    /**
     * 日志控制
     */
    private boolean writetestlog = true;
    /**
     * 下载超时计数
     */
    private int downtime = 0;
    private boolean deleteOnePack = true;
    /**
     * Consecutive putDownFileTask failures. A success sets it to 0. processPutDownError adds one
     * and acts only once the count exceeds 5, that is, from the sixth failure in a row.
     */
    private int putdownerror = 0;
    /**
     * Controls whether exceptions from do_startup_peer are logged. downRunnable calls that method
     * once a second until the peer starts.
     */
    boolean is_startup_peer_log = true;
    /**
     * 下载周期变化标志
     */
    private boolean downchange = false;
    private long lasttime = 0;
    private long cdnstime = 0; // cdn开始时间
    /**
     * Created once by initDownFileEvent and given to the AdcPeer constructor. Every download
     * callback for this activity goes through it.
     */
    private AdcPeer.DownFileEvent downFileEvent = null;
    /**
     * Passed to AdcPeer.setFileFaillimit in initadcPeer as the number of failures allowed per
     * file.
     */
    private int downErrorLimit = 10;
    /**
     * Set to true when an HTTP transfer starts (events 13 and 27) and to false when one fails
     * (event 22).
     */
    private boolean displayspeed = false; // 是否显示速度
    /**
     * Sent as the "bw" field of the Media "downing" report built in event 13.
     */
    private long maxspeed = 0;
    /**
     * 系统时钟控制
     */
    private Handler mTimeHandler = null;
    /**
     * Seconds left until the next day. GetNextDayTime seeds it in initsystem, and mTimeRun lowers
     * it by one per tick.
     */
    private Long todaysec = 0L;
    private Long runTime = 60L;
    /**
     * Turned on at the first day change. From then on mTimeRun counts rebootsec down.
     */
    public boolean needreboot = false;
    /**
     * Seconds left before a reboot request, counted only after needreboot is set. initsystem seeds
     * it.
     */
    private Long rebootsec = 0L;
    /**
     * Head entry of CommonData.msglist while msgRunnable processes it.
     */
    private AdcMsgTask gmsgTask = new AdcMsgTask();
    /**
     * Guard held by msgRunnable while it handles one queue entry. It is set and cleared only
     * inside that runnable.
     */
    private boolean lock = false;
    private boolean isGuideSetting = false;
    int offset = 5;
    /**
     * Base delay in milliseconds. onCreate posts message 21 after delay and message 23 after 30 ×
     * delay, 30 seconds at the default value.
     */
    private long delay = 1000;
    private String TAG1 = "FactoryActivity";
    /**
     * Sample factory-task payload with the fields that displayFactory(String) parses into
     * AdcFactoryPublish, including a nested process object and a timeSegs array. sendtestData
     * posts it as message 167.
     */
    String testjson = "{\"createTime\": \"2021-11-23 09:30:56\",\"updateTime\": \"2021-11-23 09:30:56\",\"tv\": 0,\"deptId\": \"7\",\"itemDesc\": \"12\",\"itemName\": \"\u6d4b\u8bd5\u6d4b\u6e29\u4eea\u751f\u4ea7\u4efb\u52a1\",\"parentId\": \"@78@77@000001\",\"userId\": \"@78@77@000001\",\"process\": {\"processDesc\": \"\u7ec4\u88c5\u57fa\u5ea7\",\"processId\": \"202111230925516244ls711ubr-1\",\"processName\": \"\u5de5\u5e8f1\",\"process_cMark\": \"5575285573ef7569\",\"process_idx\": 1,\"process_timecost\": 1320,\"process_wstation_count\": 2,\"workstation_task_count\": 6},\"process_count\": 3,\"productCount\": 12,\"productId\": \"202111230925516244ls711ubr\",\"productName\": \"\u6d4b\u6e29\u4eea\",\"productTaskId\": \"20211123093057019levkok0lu\",\"status\": 0,\"status_id\": \"20211123093057019levkok0lu-0-5575285573ef7569\",\"timeSegs\": [{\"endTime\": \"2021-11-27 09:27:00\",\"startTime\": \"2021-11-23 09:27:00\"}]}";

    /**
     * 消息队列处理线程
     */
    Runnable msgRunnable = new Runnable() {
        // Runs on a thread from the pool created in message 151. It moves queued entries to the
        // main-thread handler so that their work runs on the UI thread.
        @Override
        public void run() {
            // CommonData.runThread is set in message 151 and cleared in onDestroy. The inner drain
            // loop does not test it, so a non-empty queue is worked through to the end before the
            // thread stops.
            while (CommonData.runThread) {
                while (CommonData.msglist.size() > 0) {
                    // If another writer holds CommonData.msglistLock, nothing is taken and the
                    // thread sleeps 50 ms before checking again. Entries are therefore handled one
                    // at a time with at least 50 ms between them.
                    if (!CommonData.msglistLock && !lock) {
                        lock = true;
                        // Only type 1 is acted on: its body goes to handler message 120 and from
                        // there to do_handlerMsg. Any other type is removed without being handled.
                        gmsgTask = CommonData.msglist.get(0);
                        switch (gmsgTask.type) {
                            case 1:
                                do_sendmsgbody(120, "msgbody", gmsgTask.msgbody);
                                break;
                            default:
                                break;
                        }
                        // The size is checked again because the shared list may have been emptied
                        // during handling, and remove(0) on an empty ArrayList throws.
                        if (CommonData.msglist.size() > 0) {
                            CommonData.msglist.remove(0);
                        }
                        lock = false;
                    }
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
     * 每秒执行一次的定时器：跨天处理及定时重启
     */
    private Runnable mTimeRun = new Runnable() {
        @Override
        public void run() {
            // Removing pending copies before scheduling the next tick keeps exactly one tick
            // queued, even if message 151 posts this runnable again.
            mTimeHandler.removeCallbacks(mTimeRun);
            mTimeHandler.postDelayed(mTimeRun, 1000);
            // Lowered once per one-second tick, so the value counts seconds until the next day.
            todaysec--;
            if (todaysec <= 0) {
                try {
                    String sDate = ADCDateTimeUtil.getTodayDate();
                    // Compares today's date with CommonData.downSpeed_endtime and may post message
                    // 51. The switch has no case 51, so it goes to SettingApply.apply.
                    if (ADCDateTimeUtil.Compare(sDate, CommonData.downSpeed_endtime)) {
                        CommonData.handler.obtainMessage(51).sendToTarget();
                    }
                } catch (Exception e) {
                    VSLog.Tracelog("e", "mTimeRun", e.toString());
                }
                // Reloads the countdown for the following day and turns on the reboot countdown.
                todaysec = GetNextDayTime();
                needreboot = true;
            }
            if (needreboot) {
                // Once rebootsec drops below zero it is not raised again here, so message 149
                // (handled by SettingApply) is posted on every later tick. Example: with rebootsec
                // at 4100, the first 149 is posted about 4102 ticks after the day change.
                if (rebootsec < 0) {
                    CommonData.handler.obtainMessage(149).sendToTarget();
                } else {
                    rebootsec--;
                }
            }
        }
    };

    /**
     * 下载处理线程
     */
    Runnable downRunnable = new Runnable() {
        @Override
        public void run() {
            // Counts passes of the loop. With the one-second sleep at the end of each pass, every
            // 60th pass writes a heartbeat log line showing the current download state.
            int iRun = 0;
            while (CommonData.runThread) {
                iRun++;
                if ((iRun % 60) == 0) {
                    VSLog.Tracelog("downRunnable Running:" + CommonData.downStatus);
                }
                // Error-limit flags are handled before the state switch, and the APK flag wins
                // when both are set. One unit of APKdownErrorLimitFlag is used up per pass even
                // when Apklist is already empty.
                if (APKdownErrorLimitFlag > 0) {
                    APKdownErrorLimitFlag--;
                    if (CommonData.Apklist.size() > 0) {
                        CommonData.Apklist.remove(0);
                        CommonData.downStatus = 0;
                    }
                } else if (downErrorLimitFlag > 0) {
                    // The plan flag is used up only while planlist has entries, so a count raised
                    // while planlist is empty waits until it fills.
                    if (CommonData.planlist.size() > 0) {
                        downErrorLimitFlag--;
                        CommonData.planlist.remove(0);
                        downError = 1;
                        CommonData.downStatus = 0;
                        VSLog.Tracelog("downStatus downErrorLimitFlag:" + CommonData.downStatus);
                    }
                }
                // States: 0 is idle (start the peer, then serve Apklist), 1 is an APK request in
                // progress, 2 serves media from templist, and 3 means a file is queued in AdcPeer
                // and the loop waits for it to finish. Event 119 (finished) or event 32 (too many
                // errors) returns the state to 0.
                switch (CommonData.downStatus) {
                    case 0: // 没有下载
                        try {
                            // The APK queue is served only after the P2P peer has started.
                            if (is_startup_peer) {
                                if (CommonData.Apklist.size() > 0) {
                                    // The state goes to 1 before the request. Outcomes that do not
                                    // reset it, such as -7, leave it at 1, and case 1 then returns
                                    // it to 0 after about 120 passes.
                                    CommonData.downStatus = 1;
                                    VSLog.Tracelog("downStatus Apklist:" + CommonData.downStatus);
                                    DownItem di = CommonData.Apklist
                                            .get(0);
                                    // These keys travel as callback data. AdcPeer passes them back
                                    // as "cbdata" to do_FileDownEvent, which reads typeName,
                                    // playplan_pub_id, pubstatus_id and fileName from them.
                                    HashMap<String, Object> apkparams = new HashMap<String, Object>();
                                    apkparams.put("typeName", di.type);
                                    apkparams.put("playplan_pub_id",
                                            di.playplan_pub_id);
                                    apkparams.put("pubstatus_id",
                                            di.pubstatus_id);
                                    apkparams.put("mediaId",
                                            di.id);
                                    apkparams.put("fileName",
                                            di.source);
                                    // The direct route sends this JSON form as the callback data.
                                    // The CDN route passes the map itself to do_downreq, which
                                    // adds dId and mh before serializing it.
                                    String apkpbody = ADCMQTool
                                            .map2JSON(apkparams);

                                    // APK下载
                                    if (CommonData.isCdnDown) {
                                        // With CDN downloads on, delaySec is the number of passes
                                        // left before this item may ask the server again. A value
                                        // of 0 or less sends the request now.
                                        if (di.delaySec <= 0) {
                                            int ret = do_downreq(
                                                    di,
                                                    apkparams);
                                            // Reply 0 means wait: the item goes to the tail with
                                            // delaySec = cdnwait. Example: with cdnwait 5 and only
                                            // this item queued, the next five passes take the
                                            // delay branch, which lowers delaySec to 0, and the
                                            // pass after that asks again.
                                            if (ret == 0) {
                                                di.delaySec = cdnwait;
                                                CommonData.Apklist
                                                        .add(di);
                                                CommonData.Apklist
                                                        .remove(0);
                                                try {
                                                    Thread.sleep(1 * 1000);
                                                } catch (InterruptedException e) {
                                                    e.printStackTrace();
                                                }
                                                CommonData.downStatus = 0;
                                            } else if (ret == 1) {
                                                CommonData.downStatus = 3;
                                                VSLog.Tracelog("downphoto"
                                                        + di.source
                                                        + "downStatus no video:"
                                                        + CommonData.downStatus);
                                            } else if (ret == -7) {
                                                uploaderror(
                                                        "异常",
                                                        6,
                                                        "终端时间不正确，不下载节目",
                                                        ADCDateTimeUtil
                                                                .getTodayDateTime2()
                                                );
                                            } else if (ret == -3) {
                                                // Reply -3 pauses this thread for cdnwait seconds
                                                // before the next pass retries the same head item.
                                                try {
                                                    Thread.sleep(cdnwait * 1000);
                                                } catch (InterruptedException e) {
                                                    e.printStackTrace();
                                                }
                                                CommonData.downStatus = 0;
                                            } else {
                                                // Any other reply is counted in downErrorLimitFlag.
                                                // That flag is applied at the top of the loop to
                                                // planlist, not to Apklist.
                                                CommonData.downStatus = 0;
                                                downErrorLimitFlag++;
                                                VSLog.Tracelog("downStatus do_downreq ret:" + CommonData.downStatus);
                                            }
                                        } else {
                                            // A delayed APK head stays at the head. Each
                                            // one-second pass lowers its delaySec by one until it
                                            // may ask again.
                                            try {
                                                Thread.sleep(1 * 1000);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                            di.delaySec--;
                                            CommonData.downStatus = 0;
                                        }
                                    } else {
                                        // The direct route queues the source URL in AdcPeer with
                                        // the callback JSON. A return of 0 is treated as success.
                                        int ret = adcPeer.putDownFileTask(di.source,
                                                "", apkpbody, "");
                                        if (ret == 0) { // put 成功
                                            if (writetestlog)
                                                VSLog.Tracelog("下入下载列表成功:"
                                                        + di.source);
                                            downtime = 0;
                                            deleteOnePack = true;
                                            adcPeer.setDownSpeed(CommonData.downSpeed);
                                            VSLog.Tracelog("setDownSpeed:" + CommonData.downSpeed);
                                            putdownerror = 0;
                                            CommonData.downStatus = 3;
                                            VSLog.Tracelog("downphoto"
                                                    + di.source
                                                    + "downStatus no video:"
                                                    + CommonData.downStatus);

                                        } else {
                                            // A failed queue attempt returns to idle and counts
                                            // the failure. Once putdownerror exceeds 5, the head
                                            // APK is dropped. Only a later success resets the
                                            // counter, so after that point each single failure
                                            // drops the item then at the head.
                                            CommonData.downStatus = 0; // 下一个任务取消
                                            processPutDownError(di.source, 1);
                                            if (putdownerror > 5) {
                                                CommonData.Apklist
                                                        .remove(0);
                                                VSLog.writeLog("尝试升级APK失败5次，取消本次升级");
                                            }
                                        }
                                    }
                                }
                            } else {
                                // do_startup_peer catches its own exceptions and returns false, so
                                // a peer that is not ready (for example, adcPeer not yet created
                                // by initsystem) only delays the APK queue until a later pass.
                                is_startup_peer = do_startup_peer();
                            }
                        } catch (Exception e) {
                            VSLog.writeLog("downStatus error:"
                                    + CommonData.downStatus + "---"
                                    + e.toString());
                        }

                        break;
                    case 1: // 有下载，判断超时
                        // Counts passes without progress. The first pass after a progress event
                        // resets the counter, so the request is abandoned only after more than 120
                        // quiet passes in a row.
                        if (!downchange)
                            downtime++;
                        else {
                            downtime = 0;
                            downchange = false;
                        }
                        if (downtime > 60 * 2) {
                            if (writetestlog)
                                VSLog.Tracelog("下载文件出现问题:downstatus:1");
                            CommonData.downStatus = 0;
                        }
                        break;
                    case 2:
                        try {
                            // Media items come from the head of templist. fileName holds the name
                            // without its path, which is also the name used for the
                            // transfer-server lookup.
                            if (CommonData.templist.size() > 0) {
                                DownItem di = CommonData.templist
                                        .get(0);
                                HashMap<String, Object> Mediaparam = new HashMap<String, Object>();
                                Mediaparam.put("typeName",
                                        "Media");
                                Mediaparam.put("playplan_pub_id",
                                        di.playplan_pub_id);
                                Mediaparam.put("pubstatus_id",
                                        di.pubstatus_id);
                                Mediaparam.put("mediaId",
                                        di.id);
                                Mediaparam.put("fileName",
                                        AdcFileTool.getFileNameNoPath(di.name));
                                VSLog.Tracelog(" 准备下载:" + AdcFileTool.getFileNameNoPath(di.name));
                                // Only these media types go through CDN request and only when
                                // isCdnDown is on. All other types, and all types with CDN off,
                                // take the direct branch.
                                if ((di.type.equals("video")
                                        || di.type.equals("img")
                                        || di.type.equals("music")
                                        || di.type.equals("audio")
                                        || di.type.equals("font"))
                                        && CommonData.isCdnDown) { // 普通媒体文件走CDN加速
                                    if (di.delaySec <= 0) {
                                        int ret = do_downreq(
                                                di,
                                                Mediaparam);
                                        // Reply 0 moves the item to the tail with delaySec =
                                        // cdnwait and stays in state 2, so other queued media are
                                        // tried in the meantime.
                                        if (ret == 0) {
                                            di.delaySec = cdnwait;
                                            CommonData.templist
                                                    .add(di);
                                            CommonData.templist
                                                    .remove(0);
                                            try {
                                                Thread.sleep(1 * 1000);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                        } else if (ret == 1) {
                                            CommonData.downStatus = 3;
                                            VSLog.Tracelog("downphoto"
                                                    + di.source
                                                    + "downStatus no video:"
                                                    + CommonData.downStatus);
                                        } else if (ret == -3) {
                                            try {
                                                Thread.sleep(cdnwait * 1000);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                            CommonData.downStatus = 0;
                                        } else if (ret == -9) {
                                            if (CommonData.planlist.size() > 0) {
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
                                        // A delayed head goes to the tail, and every queued item
                                        // with time left then loses one more, including the item
                                        // just moved. Example: [A 2, B 3] becomes [B 2, A 0] after
                                        // one pass.
                                        try {
                                            Thread.sleep(1 * 1000);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                        di.delaySec--;
                                        CommonData.templist.add(di);
                                        CommonData.templist.remove(0);
                                        for (int i = 0; i < CommonData.templist.size(); i++)
                                            if (CommonData.templist.get(i).delaySec > 0) {
                                                CommonData.templist.get(i).delaySec--;
                                            }
                                    }
                                } else {// 直连下载
                                    // Where the real URL comes from depends on the settings:
                                    // worktype "1" asks the route service on the main server,
                                    // transferType "1" with transferServer "0" asks the private
                                    // transfer host, and otherwise the source URL is used as it
                                    // is.
                                    VSHttpPostRet2 postdata2;
                                    if (CommonData.worktype.equals("1")) {
                                        postdata2 = do_parse_fileurl_route(di.source);
                                    } else {
                                        postdata2 = new VSHttpPostRet2();
                                        if (CommonData.transferType.equals("1")
                                                && CommonData.transferServer.equals("0")) {// 私有CDN加速设置
                                            postdata2 = do_parse_fileurl_route2(AdcFileTool.getFileNameNoPath(di.source));
                                        } else {
                                            postdata2.result = true;
                                            postdata2.newurl = di.source;
                                        }
                                    }
                                    if (postdata2.result) {
                                        String Mediapbody = ADCMQTool.map2JSON(Mediaparam);
                                        // The resolved URL is what gets downloaded. The original
                                        // source is passed as the last argument and the callback
                                        // JSON as the third.
                                        int ret = adcPeer.putDownFileTask(postdata2.newurl,
                                                "", Mediapbody, di.source);
                                        if (ret == 0) {
                                            if (writetestlog)
                                                VSLog.Tracelog("下入下载列表成功:"
                                                        + postdata2.newurl);
                                            downtime = 0;
                                            deleteOnePack = true;
                                            adcPeer.setDownSpeed(CommonData.downSpeed);
                                            VSLog.Tracelog("setDownSpeed:" + CommonData.downSpeed);
                                            lasttime = System
                                                    .currentTimeMillis();
                                            CommonData.downStatus = 3;
                                            VSLog.Tracelog("downphoto"
                                                    + di.source
                                                    + "downStatus no video:"
                                                    + CommonData.downStatus);
                                            putdownerror = 0;
                                        } else {
                                            // A failure here counts as type 2. The state stays 2,
                                            // so the same head is tried again next pass until more
                                            // than five failures force the state to 0 and raise
                                            // downErrorLimitFlag.
                                            processPutDownError(di.source, 2);
                                        }
                                    } else if (CommonData.templist.size() > 1) {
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
                                // With templist empty, state 2 falls back to idle.
                                CommonData.downStatus = 0;
                            }
                        } catch (Exception e) {
                            VSLog.writeLog("downStatus error:"
                                    + CommonData.downStatus + "---"
                                    + e.toString());
                        }
                        break;
                    case 3:
                        try {
                            // An empty AdcPeer task list means no transfer is running, so the loop
                            // returns to idle. The same pass still applies the timeout count
                            // below.
                            if (adcPeer.peerAction.dfTaskList.tasklist.size() == 0) {
                                if (writetestlog)
                                    VSLog.Tracelog("下载文件出现问题:tasklist为0");
                                CommonData.downStatus = 0;
                            }
                            if (!downchange)
                                downtime++;
                            else {
                                downtime = 0;
                                downchange = false;
                            }
                            if (downtime > 60 * 2) {
                                if (writetestlog)
                                    VSLog.Tracelog("下载文件出现问题:downstatus:1");
                                CommonData.downStatus = 0;
                            }
                        } catch (Exception e) {
                            // If the peer's task list cannot be read, the download is treated as
                            // ended and the loop returns to idle.
                            CommonData.downStatus = 0;
                            VSLog.Tracelog("下载文件出现问题:" + e.toString());
                        }
                        break;
                    default:
                        break;
                }
                try {
                    // A one-second pause per pass sets the time scale for downtime, delaySec and
                    // the heartbeat.
                    Thread.sleep(1 * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.factory_main2);
        CommonData.vsToast = new VSToast(this);
        // The permission request does not block. Startup continues whether or not it is granted,
        // and onRequestPermissionsResult ignores the answer.
        initPermission();

        initView();
        // The handler must exist before the posts below. Message 151 goes first because it has no
        // delay: it creates the database that message 21 (after 1 second) reads and the paths that
        // message 23 (after 30 seconds) uses to log in.
        initHandler();
        CommonData.handler.obtainMessage(151).sendToTarget();
        CommonData.handler.sendEmptyMessageDelayed(21, delay);
        CommonData.handler.sendEmptyMessageDelayed(23, delay * 30);
    }

    private void initHandler() {
        CommonData.mainMsgDo = new MainMsgDo(this);
        // Created on the main thread inside onCreate, so every case runs on the UI thread. Cases
        // with slow HTTP work start their own threads.
        CommonData.handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 5:
                        // Posted by do_handlerMsg for "ctrl_versionup". The body is JSON holding
                        // taskid and the server's inner msgbody.
                        VSLog.writeLog("收到更新APK请求");
                        updataAPK(msg.getData().getString("msgbody"));
                        break;
                    case 18:
                        // Network change: clears db_cMark, marks the map info for resending,
                        // applies the new JSON to CommonData, logs in again, stores the JSON as
                        // the "network" row and starts the peer if it has not started. A port that
                        // is not a number makes parseInt throw; that is caught and logged here.
                        try {
                            CommonData.db_cMark = "";
                            CommonData.resetServer_need_upMapInfo = true;
                            String msgnetwork = msg.getData().getString("msgbody");
                            VSLog.writeLog("网络设置:" + msgnetwork);
                            loadnetwork(msgnetwork);
                            do_loginServer(CommonData.serverAddr,
                                    Integer.parseInt(CommonData.serverPort),
                                    CommonData.devicecode);
                            CommonData.zcpdb.insert_deviceinfo(
                                    "network", msgnetwork);
                            if (!is_startup_peer) {
                                is_startup_peer = do_startup_peer();
                            }
                        } catch (Exception e) {
                            VSLog.writeLog("SetNetWork error:" + e.toString());
                        }
                        break;
                    case 21:
                        // loadconfig may replace the network JSON read from file in initdir.
                        // Stored tasks are then reloaded, and the last row returned is shown
                        // without being saved again.
                        loadconfig();
                        InitMonitorDevice();
                        loadfactoryTask();
                        if (factoryList.size() > 0) {
                            displayFactory(factoryList.get(factoryList.size() - 1));
                        }
                        break;
                    case 23:
                        // Logs in with the stored network settings, 30 seconds after start.
                        initNTClient();
                        loadnetwork(CommonData.network);
                        do_loginServer(CommonData.serverAddr,
                                Integer.parseInt(CommonData.serverPort),
                                CommonData.devicecode);
                        break;
                    case 28:
                        CommonData.online = msg.getData().getBoolean("online");
                        if (CommonData.online) {
                            Log.d(TAG1, "SetOnline在线:" + System.currentTimeMillis());
                        } else {
                            Log.d(TAG1, "SetOnline离线:" + System.currentTimeMillis());
                        }
                        break;
                    case 53:
                        // Saves the version row, then retries the hardware and software report on
                        // a new thread, postDelay seconds apart, with no cap on attempts, until
                        // post_hsinfo returns true.
                        try {
                            HashMap<String, Object> versionparams = new HashMap<>();
                            versionparams.put("version_id", CommonData.version_id);
                            versionparams.put("version_str", CommonData.version_str);
                            CommonData.zcpdb.insert_deviceinfo(
                                    "version",
                                    ADCMQTool.map2JSON(versionparams));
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

                        } catch (Exception e) {
                            VSLog.writeLog("UploadSoftInfo error:" + e.toString());
                        }
                        break;
                    case 54: {
                        // The body is {path, data:{taskid, posturl}}. do_monitorClient builds it
                        // with an empty path when the screenshot service is missing, and
                        // do_upload_monitorInfo then uploads the placeholder image. The upload
                        // runs off the UI thread.
                        String UploadScreenStr = msg.getData().getString(
                                "msgbody");
                        try {
                            Map<String, Object> map = ADCMQTool
                                    .json2Map(UploadScreenStr);
                            if (map != null) {
                                final String filepath = String.valueOf(map
                                        .get("path"));
                                String data = String.valueOf(map.get("data"));
                                Map<String, Object> mapson = ADCMQTool
                                        .json2Map(data);
                                if (mapson != null) {
                                    final String taskid = String.valueOf(mapson
                                            .get("taskid"));
                                    final String url = String.valueOf(mapson
                                            .get("posturl"));
                                    new Thread() {
                                        @Override
                                        public void run() {
                                            do_upload_monitorInfo(taskid, url,
                                                    filepath); // 上传截屏
                                        }
                                    }.start();

                                }
                            }
                        } catch (Exception e) {
                            VSLog.writeLog("UploadScreen error:" + e.toString());
                        }
                        break;
                    }
                    case 58: {
                        String UploadClientSN = msg.getData().getString("msgbody");
                        // Stores the serial number in the database and in CommonData.SN.
                        try {
                            Map<String, Object> map = ADCMQTool.json2Map(UploadClientSN);
                            if (map != null) {
                                String cn = String.valueOf(map.get("cn"));
                                CommonData.zcpdb.insert_deviceinfo("SN", cn);
                                CommonData.SN = cn;
                            }
                        } catch (Exception e) {
                            VSLog.writeLog("UploadClientSN error:" + e.toString());
                        }
                        break;
                    }
                    case 69: {
                        // Posted by uploaderror. A new thread retries the event upload postDelay
                        // seconds apart until do_upload_clientevent returns true.
                        String UploadClientError = msg.getData().getString("msgbody");
                        try {
                            Map<String, Object> map = ADCMQTool.json2Map(UploadClientError);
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
                        break;
                    }
                    case 77: { // 提交设备重启任务
                        // Posted for "ctrl_reboot". The worker thread reports and then broadcasts
                        // the reboot, whatever the report's result.
                        String RebootDeviceStr = msg.getData().getString("msgbody");
                        try {
                            Map<String, Object> map = ADCMQTool.json2Map(RebootDeviceStr);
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
                        break;
                    }
                    case 87: { // 提交APK下载完成任务
                        // Posted when an APK or firmware download finishes. The task's finished
                        // status is resent until the server accepts it.
                        String UploadApkDownFinish = msg.getData().getString("msgbody");
                        try {
                            Map<String, Object> map = ADCMQTool.json2Map(UploadApkDownFinish);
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
                        break;
                    }
                    case 92: {
                        // Wrapper built for "ctrl_common_param": {taskid, submsgbody}. The inner
                        // body is parsed only when taskid is not empty, and of the possible
                        // sub-commands only "ctrl_uninstallapk" is acted on.
                        String submsgbody = msg.getData().getString("msgbody");
                        try {
                            Map<String, Object> parentmap = ADCMQTool
                                    .json2Map(submsgbody);
                            if (parentmap != null) {
                                String taskid = "";
                                if (parentmap.get("taskid") != null) {
                                    taskid = String.valueOf(parentmap.get("taskid"));
                                }
                                String ctrlCommonParam = "";
                                if (parentmap.get("submsgbody") != null) {
                                    ctrlCommonParam = String.valueOf(parentmap.get("submsgbody"));
                                }
                                if (!"".equals(taskid)
                                        && (!"".equals(submsgbody))) {
                                    Map<String, Object> map = ADCMQTool.json2Map(ctrlCommonParam);
                                    if (map != null) {
                                        String subcmd = "";
                                        if (map.get("subcmd") != null) {
                                            subcmd = String.valueOf(map.get("subcmd"));
                                        }
                                        String paramType = "";
                                        if (map.get("paramType") != null) {
                                            paramType = String.valueOf(map.get("paramType"));
                                        }
                                        if ("ctrl_uninstallapk".equals(subcmd)) {
                                            String packagename = ADCMQTool.strCheck(map.get("packagename"));
                                            UnInstallApk(packagename);
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            VSLog.writeLog("ctrlCommonParam error:"
                                    + e.toString());
                        }
                        break;
                    }
                    case 111:
                        try {
                            // Opens the guide screen. Its result comes back through
                            // onActivityResult.
                            InitFirstSetting();
                        } catch (Exception e) {
                            VSLog.writeLog("SetStartGuideParam error:" + e.toString());
                        }
                        break;
                    case 119: {
                        // Completion posted by the download callback. Setting downchange resets
                        // the download timeout, and clearing cdnreqid makes the next CDN request
                        // start without the finished request's id.
                        downchange = true;
                        CommonData.cdnreqid = "";
                        String DownFinishProtocol = msg.getData().getString(
                                "msgbody");
                        try {
                            Map<String, String> param = ADCMQTool
                                    .json2Map2(DownFinishProtocol);
                            String typename = param.get("typename");
                            String playplan_pub_id = param
                                    .get("playplan_pub_id");
                            String pubstatusId = param.get("pubstatus_id");
                            String mhValue = param.get("mh");
                            String dIdValue = param.get("dId");
                            String oldname = param.get("oldname");
                            final String filename = param.get("filename");
                            String downlenValue = param.get("downlen");
                            // The finished APK is taken to be the head of Apklist. The code drops
                            // it, reports completion through message 87, clears the stored error
                            // counter, deletes the pending "update" row and broadcasts an install
                            // for the file in playDir.
                            if (typename.equals("APK")) {
                                CommonData.Apklist.remove(0);
                                CommonData.downStatus = 0;
                                HashMap<String, Object> apkparams = new HashMap<>();
                                apkparams.put("playplan_pub_id",
                                        playplan_pub_id);
                                do_sendmsgbody(87, "msgbody", ADCMQTool.map2JSON(apkparams));
                                // 提交APK下载完成任务
                                VSLog.Tracelog("downStatus APK下载完成:" + CommonData.downStatus);
                                saveConfig("error!0"); // 升级APK期间清空报错数据
                                String APKstr = CommonData.playDir + File.separator
                                        + AdcFileTool.getFileNameNoPath(filename);
                                VSLog.writeLog("APK下载完成,安装中:" + APKstr);
                                CommonData.zcpdb.delete_deviceinfobyName("update");
                                Intent intent = new Intent("android.intent.action.saic_install");
                                intent.putExtra("pkg_path", APKstr);
                                sendBroadcast(intent);
                                VSLog.Tracelog("APK下载完成,安装广播已发送");
                            } else if (typename.equals("Zip")) {
                                downFinishZip(filename, playplan_pub_id);
                            } else if (typename.equals("BG")) {
                                // Background file: drops the head of DownOtherlist and reports 100
                                // percent with status 4. The AsyncTask copies the file from
                                // Respath to playDir off the UI thread and sends the reboot
                                // broadcast once the copy returns.
                                CommonData.DownOtherlist.remove(0);
                                CommonData.downStatus = 0;
                                do_sendmsg_ctrlcmd_status_downlaod_progress(playplan_pub_id, "100", 4);
                                VSLog.writeLog("背景文件下载完成");
                                VSStatusbarMgr.do_setStatusText("背景文件下载完成");
                                VSStatusbarMgr.hide_StatusBarDelay(10000);

                                AsyncTask<Void, Integer, Void> myAsyncTask = new AsyncTask<Void, Integer, Void>() {
                                    @Override
                                    protected void onPreExecute() {

                                    }

                                    @Override
                                    protected Void doInBackground(Void... voids) {
                                        // 将背景文件复制到播放目录
                                        Tool.copyFile(false,
                                                CommonData.Respath + "/" + AdcFileTool.getFileNameNoPath(filename),
                                                new File(CommonData.playDir + "/" + AdcFileTool.getFileNameNoPath(filename)));
                                        return null;
                                    }

                                    @Override
                                    protected void onProgressUpdate(Integer... progress) {

                                    }

                                    @Override
                                    protected void onPostExecute(Void result) {
                                        // 复制完成后发送重启广播
                                        sendBroadcast(new Intent("wits.action.reboot"));
                                    }
                                };
                                myAsyncTask.execute();
                            } else if (typename.equals("CFG")) {
                                // Config file: drops the head of Apklist, reports 100 percent,
                                // then reads the downloaded file from playDir by its peer-side
                                // name and posts its contents as message 81, which SettingApply
                                // handles.
                                CommonData.Apklist.remove(0);
                                CommonData.downStatus = 0;
                                do_sendmsg_ctrlcmd_status_downlaod_progress(playplan_pub_id, "100", 4);
                                VSLog.writeLog("配置文件下载完成");
                                VSStatusbarMgr.do_setStatusText("配置文件下载完成");
                                VSStatusbarMgr.hide_StatusBarDelay(10000);
                                do_sendmsgbody(81, "msgbody", ProgramUtil.getFileString(CommonData.playDir + File.separator + oldname));
                            }
                        } catch (Exception e) {
                            VSLog.writeLog("DownFinishProtocol error:" + e.toString() + "--msgbody:" + DownFinishProtocol);
                        }
                        break;
                    }
                    case 120: {
                        // A raw server command. The JSON is turned into a map and routed by
                        // msgtype in do_handlerMsg.
                        String dohandle = msg.getData().getString("msgbody");
                        try {
                            Map<String, Object> map = ADCMQTool
                                    .json2Map(dohandle);
                            if (map != null) {
                                do_handlerMsg(map);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    case 151: {
                        // Startup. The pool has three threads and two are used. runThread is set
                        // before the runnables start so their loops do not exit at once. initdir
                        // must run before initsystem, because initsystem's database copy and asset
                        // copies use the paths initdir sets.
                        afu = new AdcFactoryUser();
                        afu.userStatus = 2;
                        ExecutorService fixedThreadPool = Executors.newFixedThreadPool(3);
                        CommonData.runThread = true;
                        fixedThreadPool.execute(downRunnable);
                        fixedThreadPool.execute(msgRunnable);
                        if (mTimeHandler == null)
                            mTimeHandler = new Handler();
                        mTimeHandler.removeCallbacks(mTimeRun);
                        mTimeHandler.post(mTimeRun);
                        initdir();
                        initsystem();
                        manager = new AppManager(getPackageManager());
                        Toast.makeText(getApplicationContext(), "factoryActivity已启动",
                                Toast.LENGTH_SHORT).show();
                        break;
                    }
                    case 164:
                        // Posted for "ctrl_queryapklist". QueryAPK sends the installed-app list
                        // from a worker thread.
                        VSLog.writeLog("查询APK");
                        QueryAPK(msg.getData().getString("msgbody"));
                        break;
                    case 167:
                        // Factory task JSON from the server ("factory-task") or from sendtestData.
                        displayFactory(msg.getData().getString("msgbody"));
                        break;
                    // Periodic refresh, started by daka. While the standard time is positive, each
                    // run schedules the next one process_timecost seconds later (1320 gives a
                    // 1,320,000 ms delay). refreshfactory(0) adds elapsed time without adding a
                    // piece. A standard time of zero ends the cycle.
                    case 169:
                        // 按工序标准耗时周期刷新
                        if (afp.process.process_timecost > 0) {
                            CommonData.handler.sendEmptyMessageDelayed(169, afp.process.process_timecost * 1000);
                        }
                        refreshfactory(0);
                        break;
                    case 800:
                        // Employee details from the server, posted by factory_employee_check after
                        // a successful check.
                        userReg(msg.getData().getString("msgbody"));
                        break;
                    default:
                        // Every number not listed above, such as 51, 81, 138 and 149, goes to
                        // SettingApply with the message's msgbody string.
                        SettingApply.apply(FactoryActivity.this, msg.what, msg.getData().getString("msgbody"));
                        break;
                }
                super.handleMessage(msg);
            }
        };
    }

    private void displayFactory(AdcFactoryPublish obj) {
        // Shows a task loaded from the database without writing it back. timeSegs must hold at
        // least one segment, because get(0) is read here outside any try block.
        afp = obj;
        tv_productName.setText(afp.productName);
        tv_process_idx.setText("" + afp.process.process_idx);
        tv_processDesc.setText(afp.process.processDesc);
        tv_timeSegs.setText(afp.timeSegs.get(0).startTime + "-" + afp.timeSegs.get(0).endTime);
        tv_reference.setText(afp.process.process_timecost + "秒");
        // The station's task count goes to setProgress. The running counts go to setCurrent in
        // daka and refreshfactory.
        view_progress.setProgress(afp.process.workstation_task_count);
    }

    private List<Map<String, Object>> getUserList(String sql) {
        Cursor cursor;
        // Returns one map per row with four columns, an empty list when the query has no rows, and
        // null if the query throws.
        List<Map<String, Object>> listItems = new ArrayList<>();
        try {
            cursor = CommonData.zcpdb.getRecordSet(sql);
            if ((cursor != null) && cursor.moveToFirst()) {
                do {
                    Map<String, Object> map = new HashMap<>();
                    map.put("userName", cursor.getString(cursor.getColumnIndex("userName")));
                    map.put("userCode", cursor.getString(cursor.getColumnIndex("userCode")));
                    map.put("deptId", cursor.getString(cursor.getColumnIndex("deptId")));
                    map.put("userphone", cursor.getString(cursor.getColumnIndex("userphone")));
                    listItems.add(map);
                } while (cursor.moveToNext());
                cursor.close();
            }
        } catch (Exception e) {
            listItems = null;
        }
        return listItems;
    }

    /**
     * SQL字符串中的单引号转义
     */
    private static String sqlEscape(String value) {
        // Doubles single quotes so the value cannot end the quoted literal early: a'b becomes
        // a''b. A null input returns null, which string concatenation then writes as "null".
        return value == null ? null : value.replace("'", "''");
    }

    private void userReg(String jsonStr) {
        try {
            // Fills afu from the server's usercode, userdesc, deptId and userphone. The user row
            // is added only when that userCode is not stored yet, but a work-time row is added on
            // every successful parse.
            Map<String, Object> map = ADCMQTool.json2Map(jsonStr);
            if (map != null) {
                afu.userCode = String.valueOf(map.get("usercode"));
                afu.userName = String.valueOf(map.get("userdesc"));
                afu.depId = String.valueOf(map.get("deptId"));
                afu.userPhone = String.valueOf(map.get("userphone"));
                List<Map<String, Object>> listItems = getUserList("select * from AdcFactoryUserInfo where userCode ='"
                        + sqlEscape(afu.userCode) + "'");
                if (listItems.size() == 0) {
                    CommonData.zcpdb.insert_AdcFactoryUser(afu);
                }
                CommonData.zcpdb.insert_AdcFactoryWorkTime(afu);
            }
        } catch (Exception e) {
            VSLog.writeLog("userReg error:" + e.toString());
        }
        Log.d(TAG1, "userReg:" + jsonStr);
    }

    private void displayFactory(String jsonStr) {
        try {
            boolean isUpdate = false;
            // If parsing fails, the exception skips the rest and afp keeps the task it held
            // before. On success the new task replaces afp even before it is saved.
            afp = JSON.parseObject("" + jsonStr, AdcFactoryPublish.class);
            if (factoryList.size() > 0) {
                for (int i = 0; i < factoryList.size(); i++) {
                    // An update is chosen only when a stored task with the same productTaskId has
                    // a lower tv. Example: stored tv 2 and incoming tv 3 give an update, while a
                    // second copy with tv 2 is inserted again.
                    if (afp.productTaskId.equals(factoryList.get(i).productTaskId)) {
                        // 同一任务版本更新则更新记录
                        if (afp.tv > factoryList.get(i).tv) {
                            isUpdate = true;
                        }
                    }
                }
            }
            if (isUpdate) {
                CommonData.zcpdb.update_AdcFactoryTask(afp);
            } else {
                CommonData.zcpdb.insert_AdcFactoryTask(afp);
            }
            tv_productName.setText(afp.productName);
            tv_process_idx.setText("" + afp.process.process_idx);
            tv_processDesc.setText(afp.process.processDesc);
            tv_timeSegs.setText(afp.timeSegs.get(0).startTime + "-" + afp.timeSegs.get(0).endTime);
            tv_reference.setText(afp.process.process_timecost + "秒");
            view_progress.setProgress(afp.process.workstation_task_count);
        } catch (Exception e) {
            Log.d(TAG1, "displayFactory:" + e.toString());
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both GuideActivity and the employee screen use request code 37, so requestCode is
        // ignored and the "code" extra picks the action. With no Intent, getIntExtra throws, code
        // stays 2 and nothing happens.
        int code = 2;
        try {
            code = data.getIntExtra("code", 2);
        } catch (Exception e) {

        }
        switch (code) {
            case 0://设置结束，无需重启
                finish();
                break;
            case 1: {//其它页面点确定设置网络
                // Forwards the edited network JSON to message 18, which applies it, logs in again
                // and saves it.
                String networkparam = data.getStringExtra("params");
                VSLog.writeLog("其它页面点确定设置网络：" + networkparam);
                do_sendmsgbody(18, "msgbody", networkparam);
                Toast.makeText(FactoryActivity.this, getString(R.string.setting_finish),
                        Toast.LENGTH_LONG).show();
                break;
            }
            case 3: {//一键恢复设置
                // Rebuilds the network settings from the CommonData defaults and applies them
                // through message 18.
                CommonData.isNeedNewLoginQRCode = "1";
                HashMap<String, Object> networkparams = new HashMap<>();
                networkparams.put("ip", CommonData.defaultserverAddr);
                networkparams.put("port", CommonData.defaultserverPort);
                networkparams.put("devicecode", CommonData.defaultDevicecode);
                networkparams.put("devicename", CommonData.dev_name);
                networkparams.put("worktype", CommonData.defaultworktype);
                String msgbody = ADCMQTool.map2JSON(networkparams);
                VSLog.writeLog("一键恢复设置：" + msgbody);
                do_sendmsgbody(18, "msgbody", msgbody);
                Toast.makeText(FactoryActivity.this, getString(R.string.setting_finish),
                        Toast.LENGTH_LONG).show();
                break;
            }
            case 4://员工打卡
                // Clock-in. The employee screen returns the code and name in "params" as
                // devicecode and devicename.
                daka(data.getStringExtra("params"));
                break;
            default:
                break;
        }
    }

    private void refreshTodayUserTask(long time, int value) {
        if (value > 0) {
            // The int cast binds before the division, so the millisecond gap is cast first and
            // then turned into seconds. Example: a piece 90,000 ms after the previous one gives
            // lastpriceTime 90. currentTime starts at the clock-in time set by daka.
            afu.lastpriceTime = (int) (time - afu.currentTime) / 1000;
            afu.currentTime = time;
            CommonData.zcpdb.insert_AdcFactoryUserWork(afu);
        }
        // Time since the last refresh is added even when value is 0, so the periodic message 169
        // adds working time without pieces. Example: 600 s and 4 pieces today, plus 60 s and one
        // piece, gives 660 / 5 = 132 s per piece.
        afu.count += value;
        afu.totalTime += (time - afu.lastrefreshtime) / 1000L;
        afu.todayTotalTime = (int) (afu.todayTotalTime + (time - afu.lastrefreshtime) / 1000L);
        afu.todaycount += value;
        if (afu.todaycount > 0) {
            afu.todaypriceTime = afu.todayTotalTime / afu.todaycount;
        } else {
            afu.todaypriceTime = 0;
        }
    }

    private void refreshWorkstationTask(long time, int value) {
        // Reads afu.lastrefreshtime as well, so it must run before refreshfactory moves that time
        // forward, or the interval would count as zero.
        afp.completeCount += value;
        afp.totaltime += (time - afu.lastrefreshtime) / 1000L;
    }

    private void refreshfactory(int i) {
        switch (afu.userStatus) {
            case 1: {
                // One timestamp is shared by both updates and the new lastrefreshtime, so the user
                // totals and the station totals grow by the same interval.
                long tmptime = System.currentTimeMillis();
                refreshTodayUserTask(tmptime, i);
                refreshWorkstationTask(tmptime, i);
                afu.lastrefreshtime = tmptime;
                // 按标准工时计算应完成数量
                int standcount = afp.process.process_timecost > 0
                        ? (int) (afp.totaltime / afp.process.process_timecost) : 0;
                // The expected count is total station seconds divided by the standard seconds per
                // piece, or 0 when no standard is set. Example: 3960 s at 1320 s per piece expects
                // 3, so 5 finished gives +2 (ahead). A result of 0 takes the "behind 0" branch.
                int a = afp.completeCount - standcount;
                if (a > 0) {
                    tv_offsetDetail.setText("比计划领先" + a + "件");
                } else {
                    tv_offsetDetail.setText("比计划落后" + Math.abs(a) + "件");
                }
                tv_offset.setText("" + a);
                tv_standard.setText("" + standcount);
                tv_completed.setText("" + afu.todaycount);
                view_progress.setCurrent(afu.count);
                break;
            }
            default:
                break;
        }
    }

    private void xiaban() {
        // Clock-out is reported off the UI thread in at most five attempts, postDelay seconds
        // apart. Success ends the loop early, after one more sleep. The periodic 169 messages keep
        // coming, but refreshfactory ignores them while userStatus is 2.
        afu.userStatus = 2;
        afu.userStatusDetail = "下班";
        afu.userStatusTime = System.currentTimeMillis();
        tv_ustatus.setText(afu.userStatusDetail);
        new Thread() {
            @Override
            public void run() {
                int i = 0;
                while (i < 5) {
                    if (factory_employee_check() == 0) {
                        i = 6;
                    } else {
                        i++;
                    }
                    try {
                        Thread.sleep(CommonData.postDelay * 1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    private void loadUserTask(AdcFactoryUser obj) {
        try {
            // Counts this user's records for the task and sums the iId column as total seconds.
            // The average is total / count, or 0 when either is 0. Example: 5 records totalling
            // 650 give 130. Any exception is ignored and the previous values stay.
            String querysql = "SELECT count(*) as count,sum(iId) as totaltime from AdcFactoryUserWork where userCode='"
                    + sqlEscape(obj.userCode) + "'and factoryPublishId = '" + sqlEscape(obj.factoryPublishId) + "'";
            Cursor cursor = CommonData.zcpdb.getRecordSet(querysql);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    afu.count = cursor.getInt(cursor.getColumnIndex("count"));
                    afu.totalTime = cursor.getInt(cursor.getColumnIndex("totaltime"));
                    if (afu.count != 0 && afu.totalTime != 0L) {
                        afu.priceTime = (int) (afu.totalTime / afu.count);
                    } else {
                        afu.priceTime = 0;
                    }
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
        }
    }

    private void loadUserTodayTask(AdcFactoryUser obj) {
        try {
            // Builds today's 00:00:00 and 23:59:59 as epoch milliseconds. Records strictly between
            // them count as today's pieces and today's time.
            String strdatetime = ADCDateTimeUtil.getSpecifiedDayBefore(ADCDateTimeUtil.getTodayDate(), 0,
                    "yyyy-MM-dd 00:00:00");
            String strdatetime2 = ADCDateTimeUtil.getSpecifiedDayBefore(ADCDateTimeUtil.getTodayDate(), 0,
                    "yyyy-MM-dd 23:59:59");
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            long stoday = sdf.parse(strdatetime).getTime();
            long etoday = sdf.parse(strdatetime2).getTime();
            String querysql = "SELECT count(*) as count,sum(iId) as totaltime from AdcFactoryUserWork where userCode='"
                    + sqlEscape(obj.userCode) + "'and factoryPublishId = '" + sqlEscape(obj.factoryPublishId)
                    + "' and worktime > '" + stoday
                    + "' and worktime <'" + etoday + "'";
            Cursor cursor = CommonData.zcpdb.getRecordSet(querysql);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    afu.todaycount = cursor.getInt(cursor.getColumnIndex("count"));
                    afu.todayTotalTime = cursor.getInt(cursor.getColumnIndex("totaltime"));
                    if (afu.todaycount != 0 && afu.todayTotalTime != 0) {
                        afu.todaypriceTime = afu.todayTotalTime / afu.todaycount;
                    } else {
                        afu.todaypriceTime = 0;
                    }
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }
            // Starting the refresh clock at load time means the first refresh after clock-in
            // counts only the time since then.
            afu.lastrefreshtime = System.currentTimeMillis();
        } catch (Exception e) {
            VSLog.writeLog("loadUserTodayTask error:" + e.toString());
        }
    }

    private void loadWorkstationTask(AdcFactoryPublish obj) {
        try {
            // Station-wide figures: every user's records for this task, with the same count, sum
            // and average rule as the per-user query.
            String querysql = "SELECT count(*) as count,sum(iId) as totaltime from AdcFactoryUserWork where factoryPublishId = '"
                    + sqlEscape(obj.productTaskId) + "'";
            Cursor cursor = CommonData.zcpdb.getRecordSet(querysql);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    afp.completeCount = cursor.getInt(cursor.getColumnIndex("count"));
                    afp.totaltime = cursor.getInt(cursor.getColumnIndex("totaltime"));
                    if (afp.completeCount != 0 && afp.totaltime != 0L) {
                        afp.priceTime = (int) (afp.totaltime / afp.completeCount);
                    } else {
                        afp.priceTime = 0;
                    }
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            VSLog.writeLog("loadWorkstationTask error:" + e.toString());
        }
    }

    /**
     * 员工上班打卡
     */
    private void daka(String dakajson) {
        try {
            // Without a task there is nothing to bind the clock-in to, so it is logged and
            // ignored.
            if (afp == null) {
                VSLog.writeLog("daka: no factory task");
                return;
            }
            Map<String, Object> map = ADCMQTool.json2Map(dakajson);
            // A null map (bad JSON) throws here and ends up in the outer catch, so afu is left
            // unchanged.
            afu.userCode = String.valueOf(map.get("devicecode"));
            afu.userName = String.valueOf(map.get("devicename"));
            afu.userStatus = 1;
            afu.userStatusDetail = "上班";
            afu.userStatusTime = System.currentTimeMillis();
            afu.currentTime = System.currentTimeMillis();
            tv_uname.setText(afu.userName);
            tv_ucode.setText(afu.userCode);
            tv_ustatus.setText(afu.userStatusDetail);
            // The user is tied to the displayed task before the three loads, because the per-user
            // queries filter on factoryPublishId.
            afu.factoryPublishId = afp.productTaskId;
            loadUserTodayTask(afu);
            loadUserTask(afu);
            loadWorkstationTask(afp);
            view_progress.setCurrent(afp.completeCount);
            if (CommonData.handler != null) {
                // Removing pending 169 messages first keeps a single refresh cycle running after
                // several clock-ins.
                CommonData.handler.removeMessages(169);
                CommonData.handler.sendEmptyMessage(169);
            }
            new Thread() {
                // The clock-in is reported with the same five-attempt loop as clock-out. A success
                // forwards the server's employee details to message 800.
                @Override
                public void run() {
                    int i = 0;
                    while (i < 5) {
                        if (factory_employee_check() == 0) {
                            i = 6;
                        } else {
                            i++;
                        }
                        try {
                            Thread.sleep(CommonData.postDelay * 1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }.start();
        } catch (Exception e1) {
            VSLog.writeLog("daka error:" + e1.toString());
        }
    }

    /**
     * 上报工位进度
     */
    private void shangbao() {
        // Sends the station's progress from a worker thread, up to five attempts postDelay seconds
        // apart, stopping at the first success.
        new Thread() {
            @Override
            public void run() {
                int i = 0;
                while (i < 5) {
                    if (factory_workstation_progress() == 0) {
                        i = 6;
                    } else {
                        i++;
                    }
                    try {
                        Thread.sleep(CommonData.postDelay * 1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    private int factory_workstation_progress() {
        int ret = -1;
        try {
            Map<String, String> params = new HashMap<>();
            params.put("cMark", CommonData.devmac);
            params.put("productTaskId", afp.productTaskId);
            params.put("usercode", afu.userCode);
            params.put("parentId", afp.parentId);
            params.put("productId", afp.productId);
            params.put("processId", afp.process.processId);
            params.put("deptId", afp.deptId);
            params.put("process_idx", "" + afp.process.process_idx);
            params.put("task_count", "" + afp.process.workstation_task_count);
            params.put("output_count", "" + afp.completeCount);
            params.put("task_user_day_count", "" + afu.todaycount);
            // The total is rebuilt from the rounded average, so the remainder of the division is
            // lost. Example: priceTime 130 and 5 pieces send 650 even if 652 seconds were
            // recorded.
            params.put("totaltime", "" + afp.priceTime * afp.completeCount);
            params.put("piecetime", "" + afp.priceTime);
            params.put("task_user_count", "" + afu.count);
            params.put("task_user_worktime", "" + afu.totalTime);
            params.put("task_user_piecetime", "" + (afu.count != 0 ? afu.totalTime / afu.count : 0));
            params.put("piecetime_day", "" + afu.todaypriceTime);
            // 与标准工时比较：快于标准为1，慢于标准为-1
            int user_state = 0;
            // Compares today's average seconds per piece with the standard. Example: 1200 against
            // 1320 gives 1 (faster), 1400 gives -1 (slower), and an equal value gives 0. The
            // station state reuses the user's value.
            if (afu.todaypriceTime < afp.process.process_timecost) {
                user_state = 1;
            } else if (afu.todaypriceTime > afp.process.process_timecost) {
                user_state = -1;
            }
            params.put("user_state", "" + user_state);
            int ws_state = user_state;
            params.put("ws_state", "" + ws_state);
            params.put("eventTime", ADCDateTimeUtil.getTodayDateTime2());
            String url = "http://factory.example/adc/factory/factory_workstation_progress.do";
            NameValuePair[] pairs = HttpClientHelper.mapToPairs(params);
            VSHttpPostRet data = HttpUtils.gethttpRet(url, null, pairs, "post");
            if (data != null && data.json != null) {
                // A missing retCode counts as -100. Only 0 counts as success, and a success also
                // shows a toast on the UI thread. Any exception gives -1, so the caller tries
                // again.
                int retCode = ADCMQTool.intCheck(ADCMQTool.json2Map(data.json).get("retCode"), -100);
                if (retCode == 0) {
                    ret = 0;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), "提交数据成功", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        } catch (Exception e) {
        }
        return ret;
    }

    private int factory_employee_check() {
        int ret = -1;
        try {
            Map<String, String> params = new HashMap<>();
            params.put("cMark", CommonData.devmac);
            // The event time comes from userStatusTime, so a retry carries the original clock-in
            // or clock-out time and not the time of the retry.
            params.put("status", "" + afu.userStatus);
            params.put("eventDesc", afu.userStatusDetail);
            params.put("parentId", afp.parentId);
            params.put("productTaskId", afp.productTaskId);
            params.put("productId", afp.productId);
            params.put("processId", afp.process.processId);
            params.put("usercode", afu.userCode);
            params.put("deptId", afp.deptId);
            String datetime = ADCDateTimeUtil.getTodayDateTime2(afu.userStatusTime);
            params.put("eventTime", datetime);
            String url = "http://factory.example/adc/factory/factory_employee_check.do";
            NameValuePair[] pairs = HttpClientHelper.mapToPairs(params);
            VSHttpPostRet data = HttpUtils.gethttpRet(url, null, pairs, "post");
            if (data != null && data.json != null) {
                Map<String, Object> map = ADCMQTool.json2Map(data.json);
                int retCode = ADCMQTool.intCheck(map.get("retCode"), -100);
                if (retCode == 0) {
                    ret = 0;
                    // On success the server's "params" string goes to message 800, and userReg
                    // stores it. This happens after clock-out as well, which adds one more
                    // work-time row.
                    do_sendmsgbody(800, "msgbody", (String) map.get("params"));
                }
            }
        } catch (Exception e) {
        }
        return ret;
    }

    public void InitFirstSetting() {
        // The guide is opened with request code 37, and its result is handled by the "code" switch
        // in onActivityResult.
        isGuideSetting = true;
        Intent intent = new Intent();
        intent.setClass(FactoryActivity.this, GuideActivity.class);
        startActivityForResult(intent, 37);
    }

    /**
     * 上报设备硬件与软件信息
     */
    private boolean post_hsinfo() {
        boolean ret = false;
        Map<String, Object> hsinfo_map = new HashMap<String, Object>();
        hsinfo_map.put("HW", Build.MODEL);
        hsinfo_map.put("OS", "android_" + Build.VERSION.RELEASE);
        hsinfo_map.put("apiLevel", Build.VERSION.SDK_INT);
        long TotalSize;
        long UsableSpace;
        if (CommonData.stroge.equals("1")
                && CommonData.MOUNTED_SD == 1) {
            TotalSize = VSSDCardMgr
                    .getSDTotalSize(CommonData.extSdDir);
            UsableSpace = VSSDCardMgr
                    .getSDAvailableSize(CommonData.extSdDir);
        } else {
            TotalSize = VSSDCardMgr.getRomTotalSize();
            UsableSpace = VSSDCardMgr.getRomAvailableSize();
        }
        // Free space is a whole-number percentage of the chosen volume. The external card is used
        // when stroge is "1" and a card is mounted. Example: 3,000,000,000 free of 8,000,000,000
        // gives "37%".
        hsinfo_map.put("FreeSpace", (100 * UsableSpace) / TotalSize + "%");
        // Decimal units rounded down: 8,000,000,000 bytes gives "8G" and 512,000,000 gives "512M".
        // A size of 1000 bytes or less adds no TotalRom entry.
        if (TotalSize > 1000000000) {
            hsinfo_map.put("TotalRom", (TotalSize / 1000000000) + "G");
        } else if (TotalSize > 1000000) {
            hsinfo_map.put("TotalRom", (TotalSize / (1000000)) + "M");
        } else if (TotalSize > 1000) {
            hsinfo_map.put("TotalRom", (TotalSize / 1000) + "K");
        }
        // The app field joins the version name, the services flag and D (debuggable build) or R
        // (release build).
        if (CommonData.version_mode == 0) {
            hsinfo_map.put("App", CommonData.version_code + "_S"
                    + CommonData.isInstallServices + "_D");// 版本号加入开发模式
        } else {
            hsinfo_map.put("App", CommonData.version_code + "_S"
                    + CommonData.isInstallServices + "_R");
        }
        hsinfo_map.put("appcfg_id", CommonData.appcfg_id);
        hsinfo_map.put("appcfg_name", CommonData.appcfg_name);
        hsinfo_map.put("appcfg_support", CommonData.SupportAPPVersion);
        hsinfo_map.put("Screen",
                CommonData.m_ScreenWidth + "*" + CommonData.m_ScreenHeight);
        hsinfo_map.put("netType", CommonData.NetType);
        hsinfo_map.put("level4G", CommonData.level_4G);
        hsinfo_map.put("levelWIFI", CommonData.level_WIFI);
        hsinfo_map.put("wifi_auto_open", CommonData.checkwifi ? "1" : "0");
        String url = CommonData.posturl
                + "dev_hsinfo.do";
        ADCMQTool.getMsgKey();
        String action_flag = "dev_hsinfo";
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("action_flag", action_flag);
        params.put("cMark", CommonData.devmac);
        params.put("to", "dev2srv");
        params.put("msgtype", "devhsinfo");
        params.put("subtype", "status");
        params.put("time", "" + System.currentTimeMillis());
        params.put("version", CommonData.version_id);
        params.put("hsinfo", ADCMQTool.map2JSON(hsinfo_map));// 客户端硬件信息
        NameValuePair[] pairs = HttpClientHelper.mapToPairs(params);
        VSHttpPostRet data = HttpUtils
                .gethttpRet(url, null, pairs, "post");
        if (data != null && data.json != null) {
            VSLog.Tracelog("i", "info", "json=" + data.json);
            Map<String, Object> map = ADCMQTool.json2Map(data.json);
            if (map != null) {
                int retCode = (Integer) map.get("retCode");
                String retInfo = (String) map.get("retInfo");
                // Any non-negative retCode ends message 53's retry loop.
                if (retCode >= 0) {
                    ret = true;
                } else {
                    VSLog.writeLog("post_devreadtimeParams:" + retInfo
                            + "--retcode:" + retCode);
                }
            }
        } else {
            // With no reply, the next attempt goes to the next backup server address from
            // getposturl.
            CommonData.posturl = getposturl(CommonData.posturl);
            VSLog.writeLog("post_devreadtimeParams提交失败data=null or data.json=null");
        }
        return ret;
    }

    private void initNTClient() {
        if (ntClientAction == null) {
            ntClientAction = new NTClientAction();
        }
    }

    private void InitMonitorDevice() {
        if (clientstatus == null) {
            clientstatus = new AdcMonitorDeviceWork();
        }
        // Zeroes the counters and task id so the next monitor upload starts from a clean record.
        // The object itself is created only once.
        clientstatus.planCount = 0;
        clientstatus.totalPlanPlayTime = 0;
        clientstatus.mechantCount = 0;
        clientstatus.totalMerchantPlayTime = 0;
        clientstatus.taskid = "";
        clientstatus.totalDevPlanTime = 0;
        clientstatus.totalAppRunTime = 0;
    }

    private void loadconfig() {
        String sql = "select * from DeviceInfo";
        Cursor cursor;
        cursor = CommonData.zcpdb.getRecordSet(sql);
        // Reads the name/param rows. "network" replaces the network JSON read from file, and "SN"
        // sets the serial number. Other names are ignored.
        if (cursor != null) {
            initDatabase = true;
            do {
                AdcDeviceInfo obj = new AdcDeviceInfo();
                obj.name = cursor.getString(cursor.getColumnIndex("name"));
                obj.param = cursor.getString(cursor.getColumnIndex("param"));
                if (obj.name.equals("network")) {
                    CommonData.network = obj.param;
                } else if (obj.name.equals("SN")) {
                    CommonData.SN = String.valueOf(obj.param);
                }
            } while (cursor.moveToNext());
            cursor.close();
        }
    }

    private void initFactoryTask() {
    }

    private void loadfactoryTask() {
        // The static cache is rebuilt from scratch on each call, so the cache matches the table
        // after a reload.
        factoryList.clear();
        try {
            String querysql = "SELECT * from AdcFactoryPublish";
            Cursor cursor;
            cursor = CommonData.zcpdb.getRecordSet(querysql);
            if ((cursor != null) && cursor.moveToFirst()) {
                do {
                    AdcFactoryPublish obj = new AdcFactoryPublish();
                    obj.createTime = cursor.getString(cursor.getColumnIndex("createTime"));
                    obj.productTaskId = cursor.getString(cursor.getColumnIndex("productTaskId"));
                    obj.createTime = cursor.getString(cursor.getColumnIndex("createTime"));
                    obj.tv = cursor.getInt(cursor.getColumnIndex("tv"));
                    obj.productId = cursor.getString(cursor.getColumnIndex("productId"));
                    obj.productName = cursor.getString(cursor.getColumnIndex("productName"));
                    obj.productCount = cursor.getInt(cursor.getColumnIndex("productCount"));
                    obj.process_count = cursor.getInt(cursor.getColumnIndex("process_count"));
                    obj.updateTime = cursor.getString(cursor.getColumnIndex("updateTime"));
                    obj.itemName = cursor.getString(cursor.getColumnIndex("itemName"));
                    obj.itemDesc = cursor.getString(cursor.getColumnIndex("itemDesc"));
                    obj.startTime = cursor.getString(cursor.getColumnIndex("startTime"));
                    obj.endTime = cursor.getString(cursor.getColumnIndex("endTime"));
                    obj.status = cursor.getInt(cursor.getColumnIndex("status"));
                    obj.userId = cursor.getString(cursor.getColumnIndex("userId"));
                    obj.parentId = cursor.getString(cursor.getColumnIndex("parentId"));
                    obj.deptId = cursor.getString(cursor.getColumnIndex("deptId"));
                    obj.status_id = cursor.getString(cursor.getColumnIndex("status_id"));

                    String timeSegs = cursor.getString(cursor.getColumnIndex("timeSegs"));
                    String process = cursor.getString(cursor.getColumnIndex("process"));
                    // timeSegs is stored as a JSON array and process as a JSON object. Missing
                    // numbers in the process object become 0 through intCheck.
                    obj.timeSegs = JSON.parseArray(timeSegs, AdcFactoryTimeSegment.class);
                    Map<String, Object> map = ADCMQTool
                            .json2Map(process);
                    if (map != null) {
                        obj.process.process_cMark = (String) map
                                .get("process_cMark");
                        obj.process.process_idx = ADCMQTool.intCheck(
                                map.get("process_idx"), 0);
                        obj.process.process_timecost = ADCMQTool.intCheck(
                                map.get("process_timecost"), 0);
                        obj.process.process_wstation_count = ADCMQTool.intCheck(
                                map.get("process_wstation_count"), 0);
                        obj.process.processDesc = (String) map
                                .get("processDesc");
                        obj.process.processId = (String) map
                                .get("processId");
                        obj.process.processName = (String) map
                                .get("processName");
                        obj.process.workstation_task_count = ADCMQTool.intCheck(
                                map.get("workstation_task_count"), 0);
                    }
                    // Rows are added in the order the query returns them. Message 21 shows the
                    // last one.
                    factoryList.add(obj);
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {

        }

    }

    private void do_loginServer(String serverAddr, int serverPort_web,
                                String devicecode) {
        if (ntClientAction == null) {
            ntClientAction = new NTClientAction();
        }
        // Connection settings are applied every time, but the login request is sent only when
        // devicecode is not empty.
        ntClientAction.setServerAddr(serverAddr);
        ntClientAction.setServerPort(serverPort_web);
        ntClientAction.setPassword(devicecode);
        ntClientAction.setCfgversion(CommonData.cfgversion);
        ntClientAction
                .setClientCfgversion(CommonData.cfgversion);
        ntClientAction.setDevName(CommonData.dev_name);
        ntClientAction.setDevNameChange(CommonData.change_name);
        ntClientAction.setServerAccessMode(true);
        if (!"".equals(devicecode)) {
            ntClientAction.do_loginServer();
        }
    }

    private void initsystem() {
        // The time tool must exist before GetNextDayTime, which reads it.
        CommonData.timeTool = new CustomTime.TimeTool();
        todaysec = GetNextDayTime();
        // The value is millisecond time modulo 14400 plus 3600, then counted as seconds by
        // mTimeRun, so the reboot comes 3600 to 17999 seconds after the day change. Example: a
        // remainder of 500 gives 4100.
        rebootsec = System.currentTimeMillis() % 14400L + 3600L;// 随机时间重启客户端
        CommonData.iszcboard = CommonData.isZCBoard();
        GetMac mac = new GetMac();
        // MAC slot 0 becomes both the working and the true device id, and slot 1 becomes cpuid.
        // do_startup_peer uses devmac as the peer id.
        CommonData.devmac = CommonData.devmac_true = mac.getdevMAC(0);
        CommonData.cpuid = mac.getdevMAC(1);
        // Needs tempDir, playDir and the tracker URL. Message 151 sets the directories in initdir
        // before calling this method.
        initadcPeer();
        getAppVersionName(getApplicationContext());
        CopyDateBase();
        // the templates and the screenshot placeholder shipped as assets
        AssetsFilesCopy.copyFolderFromAssets(this, "template", CommonData.templateDir, false, "", false);
        // Respath must exist before the placeholder screenshot is copied into it.
        // do_upload_monitorInfo uses that image when a screenshot is missing.
        new File(CommonData.Respath).mkdirs();
        AssetsFilesCopy.copyFileFromAssets(this, CommonData.screenfailjpg, CommonData.Respath + "/" + CommonData.screenfailjpg, false, "", false);
        factoryList.clear();
    }

    private void CopyDateBase() {
        File filedb = new File(CommonData.FILE_DB_ZCP);
        // The bundled database is copied only when the file is missing, so an existing database
        // and its records are kept.
        if (!filedb.exists()) {
            File filedbpath = new File(CommonData.FILE_DB_ZCP_PATH);
            if (!filedbpath.exists()) {
                filedbpath.mkdirs();
            }
            CreateFile(CommonData.dbpath, CommonData.FILE_DB_ZCP);
        }
    }

    /**
     * 从assets复制文件到目标路径
     */
    public boolean CreateFile(String inputfile, String outputfile) {
        boolean ret = false;
        try {
            File f = new File(outputfile);
            // Copies the asset in 1 KB chunks until read returns -1. It returns true only after a
            // copy, and false when the target already exists or any step throws.
            if (!f.exists()) {
                InputStream is = getResources().getAssets().open(inputfile);
                FileOutputStream fos = new FileOutputStream(outputfile);
                byte[] buffer = new byte[1024];
                while (true) {
                    int readLen = is.read(buffer, 0, 1024);
                    if (readLen < 0) {
                        break;
                    }
                    fos.write(buffer, 0, readLen);
                }
                fos.close();
                is.close();
                return true;
            }
        } catch (Exception e) {
            VSLog.Tracelog("e", "CreateFile error", "inputfile:" + inputfile + "----outputfile:" + outputfile);
        }
        return ret;
    }

    public void getAppVersionName(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            // versionCode is what updataAPK compares against the server's fileVersion. versionName
            // is stored as version_code for display and reports.
            CommonData.fileVersion = pi.versionCode;
            CommonData.version_code = pi.versionName;
            String versionName;
            if (isApkInDebug(this)) {
                CommonData.version_mode = 0;
                versionName = "debug";
            } else {
                CommonData.version_mode = 1;
                versionName = "release";
            }
            // The result has the form
            // RELEASE_MANUFACTURER_MODEL_versionName_debug|release_servicesFlag_W<width>_H<height>.
            // Message 53 stores it with version_id.
            CommonData.version_str = Build.VERSION.RELEASE + "_" + Build.MANUFACTURER + "_" + Build.MODEL + "_"
                    + CommonData.version_code + "_" + versionName + "_" + CommonData.isInstallServices + "_W"
                    + CommonData.m_ScreenWidth + "_H" + CommonData.m_ScreenHeight;
        } catch (Exception e) {
        }
    }

    private static boolean isApkInDebug(Context context) {
        boolean ret = false;
        try {
            ApplicationInfo info = context.getApplicationInfo();
            // Debuggable builds are reported as development mode (version_mode 0), and post_hsinfo
            // appends D for them.
            if ((info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                ret = true;
            }
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * 下载事件回调
     */
    private void initDownFileEvent() {
        if (downFileEvent == null) {
            // Every branch returns false. Events that break out of the switch (5, 14, 24, 25) fall
            // to the completion code at the end, which posts message 119.
            downFileEvent = new AdcPeer.DownFileEvent() {
                @Override
                public boolean do_FileDownEvent(int nEventCmd, Map<String, Object> eventParam, Object obj) {
                    String callbackstr = (String) eventParam.get("cbdata");
                    String typename = "";
                    String playplan_pub_id = "";
                    String pubstatus_id = "";
                    String filename = "";
                    String dId = "";
                    String mh = "";
                    try {
                        // cbdata is the JSON that downRunnable or do_downreq attached when the
                        // file was queued. A missing key becomes "", so later string comparisons
                        // do not meet null.
                        Map<String, Object> map = ADCMQTool.json2Map(callbackstr);
                        if (map != null) {
                            if (map.get("typeName") != null) {
                                typename = String.valueOf(map.get("typeName"));
                            } else {
                                typename = "";
                            }
                            if (map.get("playplan_pub_id") != null) {
                                playplan_pub_id = String.valueOf(map.get("playplan_pub_id"));
                            } else {
                                playplan_pub_id = "";
                            }
                            if (map.get("pubstatus_id") != null) {
                                pubstatus_id = String.valueOf(map.get("pubstatus_id"));
                            } else {
                                pubstatus_id = "";
                            }
                            if (map.get("fileName") != null) {
                                filename = String.valueOf(map.get("fileName"));
                            } else {
                                filename = "";
                            }
                            if (map.get("dId") != null) {
                                dId = String.valueOf(map.get("dId"));
                            } else {
                                dId = "";
                            }
                            if (map.get("mh") != null) {
                                mh = String.valueOf(map.get("mh"));
                            } else {
                                mh = "";
                            }
                            if (map.get("threeMediaType") != null) {
                                String.valueOf(map.get("threeMediaType"));
                            }
                            if (map.get("type") != null) {
                                String.valueOf(map.get("type"));
                            }
                            if (map.get("source") != null) {
                                String.valueOf(map.get("source"));
                            }
                            if (map.get("ad_tracking") != null) {
                                String.valueOf(map.get("ad_tracking"));
                            }
                            if (map.get("show_time") != null) {
                                String.valueOf(map.get("show_time"));
                            }
                        }
                    } catch (Exception e) {
                        VSLog.Tracelog("i", "FactoryActivity", "do_msg error!");
                        e.printStackTrace();
                    }
                    switch (nEventCmd) {
                        // These P2P events (seed timeout, start, failure) are logged only, and the
                        // download state is left as it was.
                        case 1:
                            VSLog.writeLog("P2P等待SEED，超时，暂时轮休此任务."
                                    + eventParam.get("file") + " url:" + eventParam.get("furl"));
                            return false;
                        case 2:
                            VSLog.writeLog("开始P2P下载..." + eventParam.get("file") + " url:"
                                    + eventParam.get("furl"));
                            return false;
                        case 4:
                            VSLog.writeLog("P2P下载失败." + eventParam.get("file") + " url:"
                                    + eventParam.get("furl"));
                            return false;
                        case 5:
                        case 14:
                            break;
                        case 11:
                            VSLog.writeLog("P2P下载 找不到资源peer."
                                    + eventParam.get("file") + " url:" + eventParam.get("furl"));
                            return false;
                        case 12: {
                            // Progress counts as activity for the timeout. Only APK, CFG and Zip
                            // downloads report percent to the server, with status 3.
                            downchange = true;
                            if (!typename.equals("APK") && !typename.equals("CFG") && !typename.equals("Zip")) {
                                return false;
                            }
                            do_sendmsg_ctrlcmd_status_downlaod_progress(playplan_pub_id,
                                    (String) eventParam.get("desc"), 3);
                            return false;
                        }
                        // Falls through into the HTTP-start case, so a switch from P2P to HTTP is
                        // reported the same way as a direct HTTP start.
                        case 27:
                            VSLog.writeLog("P2P服务器无响应,准备转入http下载模式："
                                    + eventParam.get("file") + " url:" + eventParam.get("furl"));
                            // 继续按HTTP下载处理
                        case 13: {
                            VSLog.writeLog("开始HTTP下载..." + eventParam.get("file") + " url:"
                                    + eventParam.get("furl"));
                            displayspeed = true;
                            // Media progress goes out as a "downing" report through message 72,
                            // and only when the CDN request returned a dId. APK, CFG and Zip
                            // report 0 percent with status 3.
                            if (typename.equals("Media")) {
                                HashMap<String, Object> params = new HashMap<>();
                                params.put("step", "downing");
                                params.put("dId", dId);
                                params.put("mh", mh);
                                params.put("filesize", eventParam.get("downlen"));
                                params.put("postcount", "0");
                                params.put("bw", maxspeed);
                                if (!dId.equals("")) {
                                    do_sendmsgbody(72, "msgbody", ADCMQTool.map2JSON(params));
                                }
                                return false;
                            }
                            if (typename.equals("APK")) {
                                do_sendmsg_ctrlcmd_status_downlaod_progress(playplan_pub_id,
                                        "0", 3);
                                return false;
                            }
                            if (typename.equals("CFG")) {
                                do_sendmsg_ctrlcmd_status_downlaod_progress(playplan_pub_id,
                                        "0", 3);
                                return false;
                            }
                            if (typename.equals("Zip")) {
                                do_sendmsg_ctrlcmd_status_downlaod_progress(playplan_pub_id,
                                        "0", 3);
                            }
                            return false;
                        }
                        case 22: {
                            VSLog.writeLog("HTTP下载失败，异常！"
                                    + eventParam.get("file") + " url:" + eventParam.get("furl"));
                            VSStatusbarMgr.do_setStatusText("下载失败:" + eventParam.get("file"));
                            // A failed HTTP transfer only updates the status bar. Retries and the
                            // error limit are left to AdcPeer, which raises event 32 when the
                            // limit is reached.
                            displayspeed = false;
                            return false;
                        }
                        case 24: {
                            // Falls through into case 25, so both "file already exists" events
                            // mark progress and then post completion as if the file had been
                            // downloaded.
                            downchange = true;
                            VSLog.writeLog("HTTP下载，文件已存在！"
                                    + eventParam.get("file") + " url:" + eventParam.get("furl"));
                        }
                        // 继续按已存在文件处理
                        case 25: {
                            downchange = true;
                            VSLog.writeLog("P2P下载,文件已存在."
                                    + eventParam.get("file") + " url:" + eventParam.get("furl"));
                            break;
                        }
                        case 28:
                            VSLog.writeLog("P2P被peer 拒绝。寻求下一个Peer获取."
                                    + eventParam.get("file") + " for " + eventParam.get("desc"));
                            return false;
                        case 32: {// 下载出错次数达到上限
                            // APK failures raise the APK flag, Media and protocol failures raise
                            // the plan flag, and CFG and other types raise neither. Every type
                            // then clears the CDN request id and reports the error.
                            if (typename.equals("APK")) {
                                APKdownErrorLimitFlag++;
                            } else if (!typename.equals("CFG")) {
                                if (typename.equals("protocol")) {
                                    downErrorLimitFlag++;
                                } else if (typename.equals("Media")) {
                                    downErrorLimitFlag++;
                                }
                            }
                            CommonData.cdnreqid = "";
                            VSStatusbarMgr.do_setStatusText(eventParam.get("file") + "出错");
                            uploaderror("异常", 7,
                                    eventParam.get("file")
                                            + "下载出错次数达到最大",
                                    ADCDateTimeUtil.getTodayDateTime2());
                            // Reports status 7 through the send queue, sets the loop to idle,
                            // sends a "downfailed" report when a CDN dId exists, and asks
                            // SettingApply (message 138) for a reboot with itype 1.
                            do_sendmsg_pub_status(playplan_pub_id, pubstatus_id,
                                    "文件下载出错", 7);
                            VSLog.writeLog("出错达到最大次数--参数:typename="
                                    + typename + "--playplan_pub_id:" + playplan_pub_id
                                    + "--pubstatus_id:" + pubstatus_id + "--filename:"
                                    + filename + "--dId:" + dId + "--mh:" + mh);
                            CommonData.downStatus = 0;
                            if (!dId.equals("")) {
                                HashMap<String, Object> FAILLimitparams = new HashMap<>();
                                FAILLimitparams.put("step", "downfailed");
                                FAILLimitparams.put("dId", dId);
                                FAILLimitparams.put("mh", mh);
                                FAILLimitparams.put("postcount", "3");
                                do_sendmsgbody(72, "msgbody",
                                        ADCMQTool.map2JSON(FAILLimitparams));
                            }
                            HashMap<String, Object> rebootParams = new HashMap<>();
                            rebootParams.put("rebootCase",
                                    "下载出错次数达到最大");
                            rebootParams.put("itype", 1);
                            do_sendmsgbody(138, "msgbody", ADCMQTool.map2JSON(rebootParams));
                            return false;
                        }
                        default:
                            return false;
                    }
                    // 下载完成
                    HashMap<String, Object> params = new HashMap<>();
                    // The keys match what message 119 reads. Posting to the handler moves
                    // completion handling onto the main thread.
                    params.put("typename", typename);
                    params.put("playplan_pub_id", playplan_pub_id);
                    params.put("pubstatus_id", pubstatus_id);
                    params.put("mh", mh);
                    params.put("dId", dId);
                    params.put("oldname", eventParam.get("file"));
                    params.put("filename", filename);
                    params.put("downlen", eventParam.get("downlen"));
                    do_sendmsgbody(119, "msgbody", ADCMQTool.map2JSON(params));
                    VSLog.writeLog("下载完成！" + eventParam.get("file") + " url:"
                            + eventParam.get("furl"));
                    return false;
                }
            };
        }
    }

    private void do_sendmsg_pub_status(String playplan_pub_id, String pubstatus_id, String body, int status) {
        // Unlike do_sendmsg_ctrlcmd_status, which sends through ntClientAction straight away, this
        // status is queued on CommonData.sendmsglist as type 2 for topic ordermsg2srv under a new
        // message key.
        String msg_topic = "ordermsg2srv";
        String msgId = ADCMQTool.getMsgKey();
        HashMap<String, Object> params = new HashMap<>();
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

    private void initadcPeer() {
        // The listener must exist before AdcPeer is built, because the constructor takes it.
        initDownFileEvent();
        adcPeer = new AdcPeer(downFileEvent, null);
        adcPeer.setDownloadDir(CommonData.tempDir, CommonData.playDir);
        adcPeer.setTracker(CommonData.trackerurl);
        // Download speed comes from CommonData.downSpeed here and is set again each time a file is
        // queued, because do_downreq can change it from the server's bandwidth value.
        adcPeer.setFileFaillimit(downErrorLimit);// 下载错误次数
        adcPeer.setDownSpeed(CommonData.downSpeed);
        VSLog.Tracelog("setDownSpeed:" + CommonData.downSpeed);
    }

    private void initdir() {
        CommonData.extSdDir = VSSDCardMgr.getStoragePath(
                getApplicationContext(), true);
        // Every working directory hangs off the primary external storage root plus
        // CommonData.Appdir. This must run before anything that reads playDir, Respath or the
        // database.
        CommonData.sdcardDir = Environment.getExternalStorageDirectory().getAbsolutePath();
        CommonData.db_sdcardDir = CommonData.sdcardDir + "/"
                + CommonData.Appdir;
        CommonData.playDir = CommonData.sdcardDir + "/"
                + CommonData.Appdir + "/" + CommonData.filedir;
        CommonData.Respath = CommonData.sdcardDir + "/"
                + CommonData.Appdir + "/" + CommonData.Resdir;
        CommonData.tempDir = CommonData.sdcardDir + "/"
                + CommonData.Appdir + "/temp";
        CommonData.SyslogDir = CommonData.sdcardDir
                + "/zclog";
        CommonData.LogDir = CommonData.sdcardDir + "/"
                + CommonData.Appdir + "/log";
        CommonData.templateDir = CommonData.sdcardDir + "/"
                + CommonData.Appdir + "/template";
        CommonData.screentempDir = CommonData.sdcardDir + "/"
                + CommonData.Appdir + "/screentemp";

        // Only temp, screentemp, log and template are created here. Respath is created in
        // initsystem and playDir is not created in this class.
        File tempDir = new File(CommonData.tempDir);
        if (!tempDir.exists())
            tempDir.mkdirs();
        File tempDir1 = new File(CommonData.screentempDir);
        if (!tempDir1.exists())
            tempDir1.mkdirs();
        File tempDir2 = new File(CommonData.LogDir);
        if (!tempDir2.exists())
            tempDir2.mkdirs();
        File tempDir3 = new File(CommonData.templateDir);
        if (!tempDir3.exists())
            tempDir3.mkdirs();

        CommonData.FILE_DB_ZCP_PATH = CommonTool.PathCheck(CommonData.db_sdcardDir + File.separator + CommonData.dbpath_dir);
        CommonData.FILE_DB_ZCP = CommonTool.PathCheck(CommonData.FILE_DB_ZCP_PATH + File.separator + CommonData.dbpath);
        // The database helper is created before CopyDateBase checks for the file in initsystem.
        CommonData.zcpdb = ZCcloudDataHelper.getInstance(this);
        // The stored network JSON is read from Respath. Message 21 may replace it through
        // loadconfig before message 23 applies it.
        CommonData.network = ProgramUtil.getFileString(CommonData.Respath
                + "/" + CommonData.netConfig);
    }

    private void loadnetwork(String network) {
        try {
            Map<String, Object> map = ADCMQTool.json2Map(network);
            if (map != null) {
                // dev_name is reset to the default name first, so a JSON without "devicename"
                // leaves the device unnamed. Each other key changes its setting only when present.
                CommonData.dev_name = getResources().getString(R.string.noname);
                CommonData.serverAddr = map.get("ip") != null ? String.valueOf(map.get("ip")) : CommonData.serverAddr;
                CommonData.serverPort = map.get("port") != null ? String.valueOf(map.get("port")) : CommonData.serverPort;
                CommonData.devicecode = map.get("devicecode") != null ? String.valueOf(map.get("devicecode")) : CommonData.devicecode;
                CommonData.dev_name = map.get("devicename") != null ? String.valueOf(map.get("devicename")) : CommonData.dev_name;
                CommonData.worktype = map.get("worktype") != null ? String.valueOf(map.get("worktype")) : CommonData.worktype;
                // The full JSON is written back to the config file, keeping the file and the
                // applied settings the same.
                WriteNetWork(network);
            }
        } catch (Exception e) {
            VSLog.writeLog("loadnetwork error:" + network);
            e.printStackTrace();
        }
    }

    public void WriteNetWork(String netWorkParam) {
        String networkstr = ProgramUtil.getFileString(CommonData.Respath + "/"
                + CommonData.netConfig);
        // The file is rewritten only when its contents differ, which avoids writing storage again
        // on every login.
        if (!netWorkParam.equals(networkstr)) {
            ProgramUtil.writeFileString(CommonData.Respath + "/"
                    + CommonData.netConfig, netWorkParam);
        }
    }

    private int do_upload_reboot_client(String taskid, String url,
                                        String timeout) {
        int ret = -1;
        // This local map hides the clientstatus field, so the field's monitoring counters are not
        // touched here.
        Map<String, Object> clientstatus = new HashMap<String, Object>();
        clientstatus.put("taskid", taskid);
        clientstatus.put("cMark", CommonData.devmac);
        clientstatus.put("datetime", ADCDateTimeUtil.getTodayDateTime2());
        clientstatus.put("timeout", timeout);
        String action_flag = "reboot_client";
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("action_flag", action_flag);
        param.put("cMark", CommonData.devmac);
        param.put("taskid", taskid);
        param.put("version", "1");
        param.put("mTime", ADCDateTimeUtil.getTodayDateTime2());
        param.put("clientstatus", ADCMQTool.map2JSON(clientstatus));
        NameValuePair[] pairs = HttpClientHelper.mapToPairs(param);
        VSHttpPostRet data = HttpUtils
                .gethttpRet(url, null, pairs, "post");
        if (data != null && data.json != null) {
            VSLog.Tracelog("i", "info", "json=" + data.json);
            Map<String, Object> map = ADCMQTool.json2Map(data.json);
            if (map != null) {
                // The return value is the server's retCode, or -1 when the reply cannot be parsed
                // or is missing. The reboot below happens in every case.
                int retCode = (Integer) map.get("retCode");
                String retInfo = (String) map.get("retInfo");
                ret = retCode;
            } else {
                ret = -1;
            }
        }
        // Clears the stored error counter before the reboot broadcast.
        saveConfig("error!0"); // 重启期间清空报错数据
        sendBroadcast(new Intent("android.intent.action.saic_reboot"));
        return ret;
    }

    private boolean do_upload_clientevent(String eM, String et,
                                          String eventDesc, String eventTime) {
        boolean ret;
        String url = CommonData.posturl + "devclient_event.do";

        Map<String, String> eventMemo = new HashMap<String, String>();
        // The error text travels as {"p1": eM} in eventMemo. The login and last times are sent as
        // "-".
        eventMemo.put("p1", eM);
        String action_flag = "devclient_event";
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("action_flag", action_flag);
        param.put("cMark", CommonData.devmac);
        param.put("eventType", "" + et);
        param.put("eventDesc", eventDesc);
        param.put("eventMemo", JSONObject.toJSONString(eventMemo));
        param.put("loginTime", "-");
        param.put("lastTime", "-");
        param.put("eventTime", eventTime);
        NameValuePair[] pairs = HttpClientHelper.mapToPairs(param);
        VSHttpPostRet data = HttpUtils
                .gethttpRet(url, null, pairs, "post");
        if (data != null && data.json != null) {
            VSLog.Tracelog("i", "info", "json=" + data.json);
            Map<String, Object> map = ADCMQTool.json2Map(data.json);
            if (map != null) {
                int retCode = (Integer) map.get("retCode");
                String retInfo = (String) map.get("retInfo");
                // On acceptance, asks message 64 to upload error logs (logtype 3) for the event's
                // own time and saves today's date as ErrorDate.
                if (retCode >= 0) {
                    HashMap<String, Object> logparam = new HashMap<String, Object>();
                    logparam.put("logtype", "3");// 错误日志
                    logparam.put("bd", eventTime);
                    logparam.put("ed", eventTime);
                    do_sendmsgbody(64, "msgbody", ADCMQTool.map2JSON(logparam));
                    ret = true;
                    WriteERRORStatus(ADCDateTimeUtil.getTodayDateTime4());
                } else {
                    VSLog.writeLog("do_upload_clientevent:" + retInfo
                            + "--retcode:" + retCode);
                    ret = false;
                }
            } else {
                VSLog.writeLog("data.json null:");
                ret = false;
            }
        } else {
            // With no reply, the next retry from message 69 goes to the next backup address.
            CommonData.posturl = getposturl(CommonData.posturl);
            VSLog.writeLog("do_upload_clientevent提交失败data=null or data.json =null");
            ret = false;
        }
        return ret;
    }

    void WriteERRORStatus(String Date) {
        // Mode 0 is the private mode. commit() writes synchronously, so the date is on disk before
        // the method returns.
        SharedPreferences program = getSharedPreferences("Error_info", 0);
        SharedPreferences.Editor edit = program.edit();
        edit.putString("ErrorDate", Date);
        edit.commit();
    }

    private void do_handlerMsg(Map<String, Object> map) {
        String taskid = String.valueOf(map.get("taskid"));
        String from = String.valueOf(map.get("from"));
        String to = String.valueOf(map.get("to"));
        // Each command is answered by posting its body to a handler message. Most branches also
        // acknowledge with status 2, and a few report status 4 at once.
        String msgbody = String.valueOf(map.get("msgbody"));
        String msgtype = String.valueOf(map.get("msgtype"));
        String ack = "" + ADCMQTool.intCheck(map.get("ack"), 0);
        String statusreport = "" + ADCMQTool.intCheck(map.get("statusreport"), 0);
        if (msgtype.equals("ctrl_volume")) {
            VSLog.writeLog("控制音量：" + msgbody);
            do_sendmsgbody(15, "msgbody", msgbody);
            do_sendmsg_ctrlcmd_status(taskid, "ctrl_volume", 2);
        } else if (msgtype.equals("del_udisk_item")) {
            VSLog.writeLog("删除U盘素材：" + msgbody);
            do_sendmsgbody(156, "msgbody", msgbody);
            try {
                // The U disk item's "itemId" is sent back as mediaMd5 with status 4. A body that
                // cannot be parsed skips the acknowledgement.
                Map<String, Object> maptem = ADCMQTool.json2Map(msgbody);
                String md5 = String.valueOf(maptem.get("itemId"));
                do_sendmsg_ctrlcmd_status(taskid, md5, "del_udisk_item", 4);
            } catch (Exception e) {
            }
        } else if (msgtype.equals("ctrl_common_param")) {
            VSLog.writeLog("控制通用：" + msgbody);
            do_sendmsg_ctrlcmd_status(taskid, "ctrl_common_param", 4);
            // Acknowledged before it is handled. Message 92 receives the task id and the raw body
            // together.
            Map<String, Object> param = new HashMap<>();
            param.put("taskid", taskid);
            param.put("submsgbody", msgbody);
            do_sendmsgbody(92, "msgbody", ADCMQTool.map2JSON(param));
        } else if (msgtype.equals("devdlbw")) {
            VSLog.writeLog("控制带宽：" + msgbody);
            do_sendmsgbody(50, "msgbody", msgbody);
            do_sendmsg_ctrlcmd_status(taskid, "devdlbw", 2);
        } else if (msgtype.equals("ctrl_vod")) {
            VSLog.writeLog("控制点播：" + msgbody);
            do_sendmsgbody(88, "msgbody", msgbody);
        } else if (msgtype.equals("ctrl_camera")) {
            VSLog.writeLog("控制摄像头：" + msgbody);
            do_sendmsgbody(91, "msgbody", msgbody);
        } else if (msgtype.equals("ctrl_data")) {
            VSLog.writeLog("接收通用数据1：" + msgbody);
            do_sendmsgbody(89, "msgbody", msgbody);
        } else if (msgtype.equals("ctrl_data_corridor")) {
            VSLog.writeLog("接收通用数据2：" + msgbody);
            do_sendmsgbody(90, "msgbody", msgbody);
        } else if (msgtype.equals("ctrl_onoff")) {
            VSLog.writeLog("控制开关机：" + msgbody);
            do_sendmsgbody(8, "msgbody", msgbody);
            do_sendmsg_ctrlcmd_status(taskid, "ctrl_onoff", 2);
        } else if (msgtype.equals("ctrl_lcd_onoff")) {
            VSLog.writeLog("控制休眠唤醒：" + msgbody);
            do_sendmsgbody(100, "msgbody", msgbody);
            do_sendmsg_ctrlcmd_status(taskid, "ctrl_lcd_onoff", 2);
        } else if (msgtype.equals("ctrl_clock")) {
            VSLog.writeLog("控制命令_是否启用时钟设置：" + msgbody);
            do_sendmsgbody(13, "msgbody", msgbody);
            do_sendmsg_ctrlcmd_status(taskid, "ctrl_clock", 2);
        } else if (msgtype.equals("ctrl_weatcher")) {
            VSLog.writeLog("控制命令_是否启用天气：" + msgbody);
            do_sendmsgbody(14, "msgbody", msgbody);
            do_sendmsg_ctrlcmd_status(taskid, "ctrl_weatcher", 2);
        } else if (msgtype.equals("ctrl_playlogo")) {
            VSLog.writeLog("LOGO台标：" + msgbody);
            do_sendmsgbody(16, "msgbody", msgbody);
            do_sendmsg_ctrlcmd_status(taskid, "ctrl_playlogo", 2);
        } else if (msgtype.equals("ctrl_qrcode")) {
            VSLog.writeLog("二维码：" + msgbody);
            do_sendmsgbody(17, "msgbody", msgbody);
            do_sendmsg_ctrlcmd_status(taskid, "ctrl_qrcode", 2);
        } else if (!msgtype.equals("msg") && !msgtype.equals("workstats_ack")) {
            if (msgtype.equals("cfgversion")) {
                VSLog.writeLog("TYPE_CFGVERSION：" + msgbody);
                do_sendmsgbody(27, "msgbody", msgbody);
            } else if (msgtype.equals("devworkstats")) {
                VSLog.writeLog("上传播放统计：" + msgbody);
                try {
                    Map<String, Object> map1 = ADCMQTool.json2Map(msgbody);
                    if (map1 != null) {
                        String subtype = String.valueOf(map1.get("subtype"));
                        String body = String.valueOf(map1.get("body"));
                        // The play statistics are rebuilt with the original routing fields and
                        // queued on sendmsglist as type 4, addressed to the command's own "to"
                        // topic.
                        AdcDeviceWorkStats deviceWorkStats = JSONObject.toJavaObject(
                                (JSONObject) map1.get("deviceWorkStats"), AdcDeviceWorkStats.class);
                        String time = String.valueOf(map1.get("time"));
                        String roletype = "" + ADCMQTool.intCheck(map1.get("roletype"), 0);
                        HashMap<String, Object> params = new HashMap<>();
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
                        String snedmsg = ADCMQTool.map2JSON(params);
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
                VSLog.writeLog("监控终端设备：" + msgbody);
                do_monitorClient(msgbody);
            } else if (msgtype.equals("ctrl_reboot")) {
                VSLog.writeLog("重启终端设备：" + msgbody);
                do_sendmsgbody(77, "msgbody", msgbody);
            } else if (msgtype.equals("mcrtplay")) {
                VSLog.writeLog("监控终端设备正在播放的节目：" + msgbody);
                do_sendmsgbody(62, "msgbody", msgbody);
            } else if (msgtype.equals("ctrl_versionup")) {
                VSLog.writeLog("升级APK：" + msgbody);
                HashMap<String, Object> params = new HashMap<>();
                params.put("taskid", taskid);
                params.put("msgbody", msgbody);
                do_sendmsg_ctrlcmd_status(taskid, "ctrl_versionup", 2);
                do_sendmsgbody(5, "msgbody", ADCMQTool.map2JSON(params));
            } else if (msgtype.equals("ctrl_appcfg")) {
                VSLog.writeLog("收到APK配置消息：" + msgbody);
                HashMap<String, Object> params = new HashMap<>();
                params.put("taskid", taskid);
                params.put("msgbody", msgbody);
                do_sendmsg_ctrlcmd_status(taskid, "ctrl_appcfg", 2);
                do_sendmsgbody(79, "msgbody", ADCMQTool.map2JSON(params));
            } else if (msgtype.equals("marqueplan_revoke")) {
                VSLog.writeLog("撤销跑马灯：" + msgbody);
                do_sendmsgbody(41, "msgbody", msgbody);
                do_sendmsg_ctrlcmd_status(taskid, "marqueplan_revoke", 2);
            } else if (msgtype.equals("devhsinfo")) {
                VSLog.writeLog("平台要求前端设备上传hsinfo：" + msgbody);
                do_sendmsgbody(53, "msgbody", msgbody);
            } else if (msgtype.equals("devrtparam_ver")) {
                VSLog.writeLog("平台要求前端设备上传实时参数信息：" + msgbody);
                do_sendmsgbody(55, "msgbody", msgbody);
            } else if (msgtype.equals("devrtparam")) {
                VSLog.writeLog("平台要求前端设备上传实时参数信息详细情况：" + msgbody);
                do_sendmsgbody(56, "msgbody", msgbody);
            } else if (msgtype.equals("dev_serialnumber")) {
                VSLog.writeLog("TYPE_DEV_SN_PARAMS：" + msgbody);
                do_sendmsgbody(58, "msgbody", msgbody);
            } else if (msgtype.equals("ctrl_csc")) {
                do_sendmsg_ctrlcmd_status(taskid, "ctrl_csc", 2);
                try {
                    Map<String, Object> map1 = ADCMQTool.json2Map(msgbody);
                    if (map1 != null) {
                        String cmdtype = String.valueOf(map1.get("cmdtype"));
                        if (cmdtype.equals("uploadclientlog")) {
                            VSLog.writeLog("上传日志控制命令：" + msgbody);
                            do_sendmsgbody(64, "msgbody", String.valueOf(map1.get("cmdbody")));
                        } else if (cmdtype.equals("open_logcat")) {
                            VSLog.writeLog("开始打印日志");
                            Intent intent = new Intent("com.event.printlog");
                            sendBroadcast(intent);
                        } else if (cmdtype.equals("close_logcat")) {
                            VSLog.writeLog("停止打印日志");
                            Intent intent = new Intent("com.event.stoplog");
                            sendBroadcast(intent);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (msgtype.equals("ctrl_cnamechange")) {
                VSLog.writeLog("更改设备名：" + msgbody);
                VSLog.Tracelog("i", "更改设备名", msgbody);
                do_sendmsg_ctrlcmd_status(taskid, "ctrl_cnamechange", 2);
                // A new name is applied only when it differs. It is sent through message 18, so
                // the device logs in again with the new name.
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
                // A new device code is applied 10 seconds later. Its settings map has no worktype,
                // so loadnetwork keeps the current worktype.
                if (!CommonData.devicecode.equals(msgbody)) {
                    CommonData.devicecode = msgbody;
                    HashMap<String, Object> networkparams = new HashMap<>();
                    networkparams.put("ip", CommonData.serverAddr);
                    networkparams.put("port", CommonData.serverPort);
                    networkparams.put("devicecode", CommonData.devicecode);
                    networkparams.put("devicename", CommonData.dev_name);
                    do_sendmsgbodydelay(18, "msgbody", ADCMQTool.map2JSON(networkparams), 10000);
                }
            } else if (msgtype.equals("ctrl_initclientcfg")) {
                VSLog.writeLog("TYPE_CTRL_INITCLIENTCFG：" + msgbody);
                do_sendmsg_ctrlcmd_status(taskid, "ctrl_initclientcfg", 2);
            } else if (msgtype.equals("ctrl_initclientcfg_confirm")) {
                VSLog.writeLog("清除本地配置：" + msgbody);
                do_sendmsg_ctrlcmd_status(taskid, "ctrl_initclientcfg_confirm", 2);
                do_sendmsgbody(61, "msgbody", msgbody);
            } else if (msgtype.equals("refreshstatus")) {
                VSLog.writeLog("刷新状态：" + msgbody);
                do_sendmsgbody(150, "msgbody", msgbody);
            } else if (msgtype.equals("ctrl_queryapklist")) {
                VSLog.writeLog("查询前端APK：" + msgbody);
                do_sendmsgbody(164, "msgbody", msgbody);
            } else if (msgtype.equals("ctrl_uninstallapk")) {
                VSLog.writeLog("卸载APK：" + msgbody);
                do_sendmsgbody(166, "msgbody", msgbody);
            } else if (msgtype.equals("factory-task")) {
                VSLog.writeLog("智慧工厂：" + msgbody);
                do_sendmsg_ctrlcmd_status(taskid, "factory-task", 2);
                do_sendmsgbody(167, "msgbody", msgbody);
            } else {
                VSLog.writeLog("未识别命令：" + msgbody);
            }
        }
    }

    private void do_sendmsgbodydelay(int msgwhat, String key, String msgbody, int time) {
        // Same as do_sendmsgbody but delivered after time milliseconds. ctrl_ccchange uses it for
        // the 10-second delay.
        Message message = Message.obtain();
        message.what = msgwhat;
        Bundle bundle = new Bundle();
        bundle.putString(key, msgbody);
        message.setData(bundle);
        CommonData.handler.sendMessageDelayed(message, time);
    }

    public void do_monitorClient(String msgbody) {
        Map<String, Object> map = ADCMQTool.json2Map(msgbody);
        String taskid = String.valueOf(map.get("taskid"));
        String url = String.valueOf(map.get("url"));
        // With the services flag at 1, the screenshot is requested by broadcast. Otherwise message
        // 54 is posted after one second with an empty path, and the placeholder image is uploaded.
        if (CommonData.isInstallServices == 1) {// 需要服务权限才能开启截屏功能
            TakeScreen(taskid, url);
        } else {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("taskid", taskid);
            params.put("posturl", url);
            HashMap<String, Object> params1 = new HashMap<String, Object>();
            params1.put("path", "");
            params1.put("data", ADCMQTool.map2JSON(params));
            String param = ADCMQTool.map2JSON(params1);
            Message message = Message.obtain();
            message.what = 54;
            Bundle bundle = new Bundle();
            bundle.putString("msgbody", param);
            message.setData(bundle);
            CommonData.handler.sendMessageDelayed(message, 1000);
        }
    }

    private void TakeScreen(String taskid, String posturl) {
        String fname = getScreenCapName();
        // The "0_0_0_0_0#" prefix is sent as it is in pic_name. The data extra carries taskid and
        // posturl as JSON.
        String imgfile = "0_0_0_0_0#" + fname;
        Intent intent = new Intent("com.vsservice.TAKESCREENSHOT");

        Bundle bundle = new Bundle();
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("taskid", taskid);
        param.put("posturl", posturl);
        bundle.putString("pic_name", imgfile);
        bundle.putString("data", ADCMQTool.map2JSON(param));
        intent.putExtras(bundle);
        sendBroadcast(intent);
    }

    public String getScreenCapName() {
        // The millisecond timestamp keeps names distinct unless two are made in the same
        // millisecond.
        return "screen" + System.currentTimeMillis() + ".png";
    }

    // 获取图片缩略图
    public static Bitmap getImageThumbnail(String imagePath) {
        // Returns null when decoding or scaling throws.
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first decode reads only the image size and allocates no pixels.
            options.inJustDecodeBounds = true;
            // 获取这个图片的宽和高，注意此处的bitmap为null
            BitmapFactory.decodeFile(imagePath, options);
            // 计算缩放比
            int h = options.outHeight;
            // The shrink factor depends on the shorter side: above 2160 gives 6, above 1080 gives
            // 5, above 720 gives 4, above 480 gives 3, above 360 gives 2, and otherwise 1.
            // Example: 1920×1080 landscape has h = 1080, which is not above 1080, so the factor is
            // 4.
            int w = options.outWidth;
            int be = 1;
            if (w > h) {
                if (h > 2160) {
                    be = 6;
                } else if (h > 1080) {
                    be = 5;
                } else if (h > 720) {
                    be = 4;
                } else if (h > 480) {
                    be = 3;
                } else if (h > 360) {
                    be = 2;
                }
            } else {
                if (w > 2160) {
                    be = 6;
                } else if (w > 1080) {
                    be = 5;
                } else if (w > 720) {
                    be = 4;
                } else if (w > 480) {
                    be = 3;
                } else if (w > 360) {
                    be = 2;
                }
            }

            // The thumbnail target is the source size divided by the factor: 1920×1080 with factor
            // 4 gives 480×270. BitmapFactory rounds inSampleSize down to a power of two, so
            // factors 5 and 6 decode at a quarter size before extractThumbnail scales to the exact
            // target.
            int beWidth = w / be;
            int beHeight = h / be;
            // 重置options.inSampleSize缩放比
            options.inSampleSize = be;
            options.inJustDecodeBounds = false;
            // 重新读入图片，读取缩放后的bitmap，再利用ThumbnailUtils来创建缩略图
            bitmap = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(imagePath, options), beWidth,
                    beHeight, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        } catch (Exception e) {
        }
        return bitmap;
    }

    public void saveBitmap(String path, Bitmap bitmap) throws IOException {
        File file = new File(path);// 将要保存图片的路径
        try {
            FileOutputStream out = new FileOutputStream(file);
            // 按JPEG格式、品质90将bitmap写入输出流，结束后关闭
            try {
                // Writes JPEG at quality 90 and flushes only when compress reports success. The
                // stream is closed in every case, and errors are printed, not passed on.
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

    private void do_upload_monitorInfo(String taskid, String posturl,
                                       String filepath) {
        File file_upload = new File(filepath);
        String temp_screen_file = CommonData.screentempDir + "/"
                + getScreenCapName();
        // 截屏失败则发送默认屏
        String picPath = !file_upload.exists() || !file_upload.isFile()
                ? CommonData.Respath + "/" + CommonData.screenfailjpg
                : filepath;
        // The chosen image, real or placeholder, is shrunk and saved under a fresh name in
        // screentemp, and that copy is what gets uploaded.
        try {
            Bitmap bmp = getImageThumbnail(picPath);
            if (bmp != null) {
                saveBitmap(temp_screen_file, bmp);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        clientstatus.datetime = ADCDateTimeUtil.getTodayDateTimebypattern("yyyy-MM-dd HH:mm:ss");
        clientstatus.cMark = CommonData.devmac;
        clientstatus.taskid = taskid;
        clientstatus.audioLevel = CommonData.volume;
        // Both run-time fields are seconds since device boot from elapsedRealtime.
        clientstatus.totalDevPlanTime = (int) (SystemClock.elapsedRealtime() / 1000);
        clientstatus.totalAppRunTime = (int) (SystemClock.elapsedRealtime() / 1000);
        String url = posturl + "monitor_client";
        String action_flag = "monitor_client";
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("action_flag", action_flag);
        param.put("cMark", CommonData.devmac);
        param.put("taskid", taskid);
        param.put("version", "1");
        param.put("mTime", ADCDateTimeUtil.getTodayDateTimebypattern("yyyy-MM-dd HH:mm:ss"));
        param.put("clientstatus", JSONObject.toJSONString(clientstatus));
        HashMap<String, File> map_file = new HashMap<String, File>();
        // The file part is keyed by taskid. The upload worker runs separately and this method
        // returns as soon as it has started it.
        map_file.put(taskid, new File(temp_screen_file));
        ADCHttpUploadWorkTask httpupload = new ADCHttpUploadWorkTask(url,
                param, map_file, null, sysApp.cookies, null);
        httpupload.start();
    }

    private void do_dev_apklist_submit() {
        String apklist = manager.getUserInfos3();
        String url = CommonData.posturl + "dev_applist_submit.do";
        String action_flag = "dev_applist_submit";
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("action_flag", action_flag);
        param.put("cMark", CommonData.devmac);
        param.put("apklist", apklist);
        param.put("eventTime", ADCDateTimeUtil.getTodayDateTime2());
        NameValuePair[] pairs = HttpClientHelper.mapToPairs(param);
        VSHttpPostRet data = HttpUtils
                .gethttpRet(url, null, pairs, "post");
        if (data != null) {
            VSLog.Tracelog("i", "info", "json=" + data.json);
            Map<String, Object> map = ADCMQTool.json2Map(data.json);
            if (map != null) {
                int retCode = ADCMQTool.intCheck(map.get("retCode"), -100);
                String retInfo = (String) map.get("retInfo");
                // Any non-zero retCode, an unreadable reply or no reply moves later posts to the
                // next backup address.
                if (retCode != 0) {
                    CommonData.posturl = getposturl(CommonData.posturl);
                }
            } else {
                CommonData.posturl = getposturl(CommonData.posturl);
            }
        } else {
            CommonData.posturl = getposturl(CommonData.posturl);
        }
    }

    private void UnInstallApk(String packageName) {
        try {
            // An empty package name sends no broadcast. Otherwise the uninstall request goes out
            // as a broadcast with the name under "pkg".
            if (!"".equals(packageName)) {
                Bundle bundle = new Bundle();
                Intent intent = new Intent("android.intent.action.saic_uninstall");
                bundle.putString("pkg", packageName);
                intent.putExtras(bundle);
                sendBroadcast(intent);
            }
        } catch (Exception e) {
            VSLog.writeLog("UnInstallApk error:" + e.toString());
        }
    }

    private void updataAPK(String update) {
        try {
            Map<String, Object> map = ADCMQTool.json2Map(update);
            if (map != null) {
                String taskid = String.valueOf(map.get("taskid"));
                String msgbody = String.valueOf(map.get("msgbody"));
                try {
                    Map<String, Object> mapson = ADCMQTool.json2Map(msgbody);
                    String id = String.valueOf(mapson.get("id"));
                    String fileUrl = String.valueOf(mapson.get("fileUrl"));
                    String mh = String.valueOf(mapson.get("mh"));
                    // fileVersion and appType must be numeric strings. A missing or non-numeric
                    // value makes parseInt throw into the inner catch, and nothing is queued.
                    int fileVersion = Integer.parseInt(String.valueOf(mapson
                            .get("fileVersion")));
                    int appType = Integer.parseInt(String.valueOf(mapson
                            .get("appType")));
                    DownItem di = new DownItem();
                    switch (appType) {
                        case 0:
                        case 1:
                            // appType 0 or 1 is fetched only when the server's versionCode is
                            // higher than the installed one. Example: server 12 against installed
                            // 11 downloads, and 11 against 11 reports status 4 with no download.
                            if (fileVersion > CommonData.fileVersion) {
                                File fn = new File(CommonData.playDir
                                        + "/"
                                        + CommonTool
                                        .getFileNameNoPath(fileUrl));
                                // If the package is already in playDir, it is installed directly
                                // by broadcast with apk_start set. If not, Apklist is replaced by
                                // this one item and the request is saved as the "update" row.
                                if (!fn.exists()) {
                                    VSLog.writeLog("正在下载更新APK");
                                    VSStatusbarMgr.show_StatusBar();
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
                                    mapson.put("taaskId", taskid);
                                    CommonData.zcpdb.insert_deviceinfo(
                                            "update",
                                            ADCMQTool.map2JSON(mapson));
                                } else {// 安装包已存在，直接安装
                                    do_sendmsg_ctrlcmd_status(taskid, "ctrl_versionup", 4);
                                    String APKstr = CommonData.playDir
                                            + File.separator
                                            + AdcFileTool
                                            .getFileNameNoPath(fileUrl);
                                    Bundle bundle = new Bundle();
                                    Intent intent = new Intent("com.vsservice.INSTALL");
                                    bundle.putString("apk_path", APKstr);
                                    bundle.putBoolean("apk_start", true);
                                    intent.putExtras(bundle);
                                    sendBroadcast(intent);
                                }
                            } else {
                                VSLog.writeLog("APK版本最新，无需更新");
                                do_sendmsg_ctrlcmd_status(taskid, "ctrl_versionup", 4);
                            }
                            break;
                        case 4:
                            // Firmware (appType 4) skips the version check and is queued as a Zip.
                            // Its completion goes through downFinishZip.
                            VSLog.writeLog("正在下载更新固件");
                            VSStatusbarMgr.show_StatusBar();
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
                            CommonData.zcpdb.insert_deviceinfo(
                                    "update",
                                    ADCMQTool.map2JSON(mapson));
                            break;
                        default:
                            // Any other appType is downloaded as an APK without a version check.
                            new File(CommonData.playDir + "/"
                                    + CommonTool.getFileNameNoPath(fileUrl));
                            VSLog.writeLog("正在下载更新APK");
                            VSStatusbarMgr.show_StatusBar();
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
                            CommonData.zcpdb.insert_deviceinfo(
                                    "update",
                                    ADCMQTool.map2JSON(mapson));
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

    private void do_sendmsg_ctrlcmd_status(String taskid, String paramType, int status) {
        do_sendmsg_ctrlcmd_status(taskid, "", paramType, status);
    }

    private void do_sendmsg_ctrlcmd_status(String taskid, String mediaItem, String paramType, int status) {
        String msg_topic = "dev2srv";
        // Sent straight away through ntClientAction on topic dev2srv. paramType becomes msgtype
        // and mediaItem becomes mediaMd5, which is empty in the three-argument form.
        HashMap<String, Object> params = new HashMap<>();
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
        ADCMQTool.map2JSON(params);
        AdcMsg adcmsg = new AdcMsg();
        adcmsg.taskid = taskid;
        adcmsg.msgbody = ADCMQTool.map2JSON(params);
        adcmsg.msg_topic = "dev2srv";
        adcmsg.type = 1;
        ntClientAction.do_sendmsg(adcmsg.msg_topic, adcmsg.msgbody, adcmsg.taskid);
    }

    private boolean do_upload_apk_finish(String taskid) {
        boolean ret;
        String url = CommonData.posturl + "handle_dev_taskid_status.do";
        String action_flag = "handle_dev_taskid_status";
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("action_flag", action_flag);
        param.put("subtype", "status");
        param.put("taskid", taskid);
        param.put("progress", "OK");
        // Marks the task finished with status 4 and progress "OK". The caller retries until
        // retCode is not negative.
        param.put("status", "4");
        NameValuePair[] pairs = HttpClientHelper.mapToPairs(param);
        VSHttpPostRet data = HttpUtils
                .gethttpRet(url, null, pairs, "post");
        if (data != null && data.json != null) {
            VSLog.Tracelog("i", "info", "json=" + data.json);
            Map<String, Object> map = ADCMQTool.json2Map(data.json);
            if (map != null) {
                int retCode = (Integer) map.get("retCode");
                String retInfo = (String) map.get("retInfo");
                if (retCode >= 0) {
                    ret = true;
                } else {
                    VSLog.writeLog("do_upload_apk_finish:"
                            + retInfo + "--retcode:"
                            + retCode);
                    ret = false;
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

    private void QueryAPK(String apkstr) {
        try {
            // The app-list report makes an HTTP call, so it runs on a new thread and keeps the UI
            // thread free.
            new Thread() {
                @Override
                public void run() {
                    do_dev_apklist_submit();
                }
            }.start();
        } catch (Exception e) {
            VSLog.writeLog("QueryAPK error:"
                    + e.toString());
        }
    }

    /**
     * 写入错误配置，格式 key!value%key!value
     */
    public synchronized void saveConfig(String content) {
        // Input shorter than 3 characters is ignored. Each %-separated piece needs exactly one
        // "!": "error!0" sets error=0, and "a!b!c" is skipped. The method is synchronized because
        // the reboot worker thread and the main handler both call it.
        if (content.length() >= 3) {
            String[] sts = content.split("\\%");
            if (sts.length >= 1) {
                Properties prop = new Properties();
                try {
                    File logDir = getFilesDir();
                    if (!logDir.exists()) {
                        logDir.mkdirs();
                    }
                    File logFile = new File(logDir, CommonData.ErrorLogName);
                    // On the first run the file is missing, the open throws, and the properties
                    // start empty.
                    InputStream fis = new FileInputStream(logFile);
                    try {
                        prop.load(fis);
                    } catch (Exception e) {
                    }
                    try {
                        fis.close();
                    } catch (Exception e) {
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
                    // Opening the output truncates the file, so the loaded properties plus the new
                    // keys are written back as one whole file.
                    fos = new FileOutputStream(logFile);
                } catch (Exception e) {
                    return;
                }
                for (int i = 0; i < sts.length; i++) {
                    String[] s2 = sts[i].split("\\!");
                    if (s2.length == 2) {
                        prop.setProperty(s2[0].trim(), s2[1].trim());
                    }
                }
                try {
                    prop.store(fos, "");
                } catch (IOException e) {
                }
                try {
                    // sync() forces the data to storage before close, so the values survive the
                    // reboot or install that usually follows.
                    fos.getFD().sync();
                    fos.close();
                } catch (IOException e) {
                }
            }
        }
    }

    private void downFinishZip(String filename, String playplan_pub_id) {
        // Like the APK path: drops the head of Apklist, returns the loop to idle and reports
        // completion through message 87 before installing.
        CommonData.Apklist.remove(0);
        CommonData.downStatus = 0;
        HashMap<String, Object> apkparams = new HashMap<String, Object>();
        apkparams.put("playplan_pub_id", playplan_pub_id);
        do_sendmsgbody(87, "msgbody",
                ADCMQTool.map2JSON(apkparams));

        // 提交固件下载完成任务
        VSLog.Tracelog("固件下载完成:" + CommonData.downStatus);
        VSStatusbarMgr.do_setStatusText("固件下载完成,安装中");
        saveConfig("error!" + "0"); // 升级期间清空报错数据
        String pkg_path = CommonData.playDir + File.separator
                + AdcFileTool.getFileNameNoPath(filename);
        VSLog.writeLog("固件下载完成,安装中:" + pkg_path);
        Bundle bundle = new Bundle();
        Intent intent = new Intent(
                "android.intent.action.saic_update_system");
        // The install is a system-update broadcast with the package path under "system_pkg_path".
        // The status bar hides 10 seconds later.
        bundle.putString("system_pkg_path", pkg_path);
        intent.putExtras(bundle);
        sendBroadcast(intent);
        VSStatusbarMgr.hide_StatusBarDelay(10 * 1000);
    }

    private void do_sendmsg_ctrlcmd_status_downlaod_progress(String taskid, String progress, int status) {
        String msg_topic = "dev2srv";
        String msgId = ADCMQTool.getMsgKey();
        HashMap<String, Object> params = new HashMap<>();
        params.put("taskid", msgId);
        params.put("roletype", 1);
        params.put("ack", 0);
        params.put("to", msg_topic);
        params.put("msgtype", "ctrlcmd");
        params.put("subtype", "status");
        // This second put replaces the message key stored a few lines up, so the body carries the
        // caller's task id while msgId is used only as the send id.
        params.put("taskid", taskid);
        params.put("progress", progress);
        params.put("from", CommonData.devmac);
        params.put("body", "更新进度");
        params.put("status", status);
        params.put("time", "" + System.currentTimeMillis());
        String msgbody = ADCMQTool.map2JSON(params);
        ntClientAction.do_sendmsg(msg_topic, msgbody, msgId);
    }

    private Long GetNextDayTime() {
        return CommonData.timeTool.GetNextDayTime();
    }

    private boolean do_startup_peer() {
        boolean flag = false;
        String hs_ip = CommonData.his_ip;
        int hs_port = CommonData.his_port;
        String deviceId = CommonData.devmac;
        try {
            // The peer registers with the his_ip/his_port server using the device MAC as its id.
            // Exceptions give false, and downRunnable retries on its next idle pass.
            flag = adcPeer.startup(hs_ip, hs_port, deviceId);
        } catch (Exception e) {
            if (is_startup_peer_log) {
                VSLog.writeLog("初始化do_startup_peer：" + e.toString());
            }
        }
        return flag;
    }

    private VSHttpPostRet2 do_parse_fileurl_route(String fileUrl) {
        VSHttpPostRet2 retData = new VSHttpPostRet2();
        Map<String, String> params = new HashMap<String, String>();

        params.put("isbase64", "0");
        params.put("fileUrl", fileUrl);
        params.put("fileType", "0");

        // The route service is on the same host and port as the login server.
        String url = "http://" + CommonData.serverAddr + ":" + CommonData.serverPort
                + "/adcroute/adc_route_parse_fileurl.do";

        NameValuePair[] pairs = HttpClientHelper.mapToPairs(params);

        VSHttpPostRet data = HttpUtils.gethttpRet(url, null, pairs, "post");
        if (data != null) {
            VSLog.Tracelog("i", "info", "json=" + data.json);
            Map<String, Object> map = ADCMQTool.json2Map(data.json);
            if (map != null) {
                int retCode = ADCMQTool.intCheck(map.get("retCode"), -100);
                ADCMQTool.strCheck(map.get("retInfo"));
                if (retCode == 0) {
                    // Success joins fileUrl_prefix and filePath. A not-ready reply returns the
                    // server's "wait" (10 by default). No reply or an unreadable one returns a
                    // 30-second wait.
                    String downfile_url = ADCMQTool.strCheck(map.get("fileUrl_prefix")
                            + ADCMQTool.strCheck(map.get("filePath")));
                    VSLog.writeLog("真实下载地址获取成功:" + downfile_url);
                    retData.result = true;
                    retData.waittime = 0;
                    retData.newurl = downfile_url;
                } else {
                    VSLog.writeLog("真实下载地址未准备好，等待retcode:" + retCode);
                    retData.result = false;
                    retData.waittime = ADCMQTool.intCheck(map.get("wait"), 10);
                    retData.newurl = "";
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

    private void uploaderror(String em, int et, String eventDesc, String eventtime) {
        Map<String, Object> error_map = new HashMap<>();
        error_map.put("eM", em);
        error_map.put("et", et);
        error_map.put("eventDesc", eventDesc);
        error_map.put("eventTime", eventtime);
        // Errors go through message 69, which retries the upload on its own thread until the
        // server accepts it.
        do_sendmsgbody(69, "msgbody", ADCMQTool.map2JSON(error_map));
    }

    private void do_sendmsgbody(int msgwhat, String key, String msgbody) {
        Message message = Message.obtain();
        message.what = msgwhat;
        Bundle bundle = new Bundle();
        bundle.putString(key, msgbody);
        message.setData(bundle);
        // The handler is bound to the main looper, so this can be called from any thread and the
        // work still runs on the UI thread.
        CommonData.handler.sendMessage(message);
    }

    /**
     * 请求CDN下载地址并加入下载列表
     *
     * @return 1 已加入下载列表，0 需等待，其余为错误码
     */
    private int do_downreq(DownItem di, Map<String, Object> mediamap) {
        int ret = 0;
        try {
            Map<String, String> params = new HashMap<String, String>();
            params.put("step", "downreq");
            params.put("cMark", CommonData.devmac);
            params.put("mId", di.id);
            // dId repeats the id from the previous CDN reply. The server can then match this
            // request to an earlier one that was told to wait.
            params.put("dId", CommonData.cdnreqid);// 需要保存
            params.put("mh", di.mh);
            params.put("mt", di.mt);
            params.put("url", di.source);
            params.put("tv", "" + di.tv);
            params.put("tv_lev", "" + di.tv_level);
            params.put("itemId", di.itemId);
            params.put("pubstatus_id", String.valueOf(mediamap.get("pubstatus_id")));
            // The request key is the MD5 of a CDN timestamp joined with the device MAC.
            params.put("key", MD5Util.getMD5String(AdcCDNDownUtil.getCDNTimestamp_V2() + CommonData.devmac));

            // With the private transfer server selected, the dfstatus request is skipped. A ready
            // file is queued and returns 1. A file that is not ready returns 0 and stores its wait
            // in cdnwait. A failed queue attempt also returns 0.
            if (CommonData.transferType.equals("1") && CommonData.transferServer.equals("0")) {
                VSHttpPostRet2 postdata = do_parse_fileurl_route2(AdcFileTool.getFileNameNoPath(di.source));
                if (postdata.result) {
                    int downresult = adcPeer.putDownFileTask(postdata.newurl,
                            "", ADCMQTool.map2JSON(mediamap), postdata.newurl);
                    if (downresult == 0) {
                        if (writetestlog)
                            VSLog.Tracelog("下入下载列表成功:" + postdata.newurl);
                        downtime = 0;
                        deleteOnePack = true;
                        adcPeer.setDownSpeed(CommonData.downSpeed);
                        VSLog.Tracelog("setDownSpeed:" + CommonData.downSpeed);
                        lasttime = System
                                .currentTimeMillis();
                        ret = 1;
                    }
                } else {
                    // waittime is stored in cdnwait, which downRunnable copies into delaySec and
                    // uses for -3 pauses.
                    ret = 0;
                    cdnwait = postdata.waittime;
                }

            } else {
                String url = CommonData.posturl
                        + "dfstatus.do";
                NameValuePair[] pairs = HttpClientHelper.mapToPairs(params);
                VSLog.writeLog("请求素材id:" + di.id);
                VSHttpPostRet data = HttpUtils.gethttpRet(url, null, pairs, "post");
                if (data != null && data.json != null) {
                    VSLog.writeLog("请求结果已返回");
                    Map<String, Object> map = ADCMQTool.json2Map(data.json);
                    if (map != null) {
                        int retCode = ADCMQTool.intCheck(map.get("retCode"),
                                -100);
                        String retInfo = (String) map.get("retInfo");
                        VSLog.writeLog(retInfo);
                        // wait defaults to 0 and bw to 1 when the reply lacks them.
                        cdnwait = ADCMQTool.intCheck(map.get("wait"), 0);
                        int bw = ADCMQTool.intCheck(map.get("bw"), 1);
                        if (retCode == 0) {
                            if (!CommonData.testdownspeed) {
                                // Download speed becomes bw × 128 unless a fixed test speed is
                                // set. Example: bw 4 gives 512.
                                CommonData.downSpeed = bw * 128;
                            }
                            int dtype = ADCMQTool.intCheck(map.get("cdntype"),
                                    -1);
                            String downfile_url = ADCMQTool.strCheck(map
                                    .get("url"));
                            VSLog.writeLog("CDN加速成功:" + retCode + "***dtype:"
                                    + dtype);
                            CommonData.cdnreqid = ADCMQTool.strCheck(map
                                    .get("dId"));
                            mediamap.put("dId", CommonData.cdnreqid);
                            mediamap.put("mh", di.mh);
                            // cdntype 0 downloads the returned url, 5 downloads prefix plus path
                            // from internal storage, and 2 uses the cloud CDN keys. Any other
                            // cdntype queues nothing and returns 0, which the caller treats as a
                            // wait.
                            if (dtype == 0) {
                                int downresult = adcPeer.putDownFileTask(
                                        downfile_url, "",
                                        ADCMQTool.map2JSON(mediamap), di.source);
                                if (downresult == 0) {
                                    if (writetestlog)
                                        VSLog.Tracelog("下入下载列表成功:"
                                                + di.source);
                                    downtime = 0;
                                    deleteOnePack = true;
                                    adcPeer.setDownSpeed(CommonData.downSpeed);
                                    VSLog.Tracelog("setDownSpeed:" + CommonData.downSpeed);
                                    lasttime = System
                                            .currentTimeMillis();
                                    ret = 1;
                                }
                            } else if (dtype == 5) {// 内部存储，直连下载
                                downfile_url = ADCMQTool.strCheck(map.get("fileUrl_prefix")
                                        + ADCMQTool.strCheck(map.get("filePath")));
                                int downresult = adcPeer.putDownFileTask(downfile_url, "",
                                        ADCMQTool.map2JSON(mediamap), di.source);
                                if (downresult == 0) {
                                    if (writetestlog)
                                        VSLog.Tracelog("下入下载列表成功:" + downfile_url);
                                    downtime = 0;
                                    deleteOnePack = true;
                                    adcPeer.setDownSpeed(CommonData.downSpeed);
                                    VSLog.Tracelog("setDownSpeed:" + CommonData.downSpeed);
                                    lasttime = System.currentTimeMillis();
                                    ret = 1;
                                }
                            } else if (dtype == 2) {// 阿里云CDN
                                String cdnkey = ADCMQTool.strCheck(map.get("cdnkey"));
                                String aki = ADCMQTool.strCheck(map.get("aki"));
                                String aks = ADCMQTool.strCheck(map.get("aks"));
                                String limit = ADCMQTool.strCheck(map
                                        .get("limit"));
                                String downing = ADCMQTool.strCheck(map
                                        .get("downing"));
                                String to = ADCMQTool.strCheck(map.get("to"));
                                VSLog.writeLog("CDN加速成功limit:" + limit
                                        + "--downing:" + downing + "--to:" + to);
                                // With isCdnChangeBit on, the play-info lookup runs and 1 is
                                // returned, whatever the lookup yields. Otherwise the stored-file
                                // address is fetched and queued, and the server's bw is passed on
                                // for the speed setting.
                                if (CommonData.isCdnChangeBit) {
                                    do_parse_aliyun_cdn_playvideoinfo(cdnkey,
                                            aki, aks, di, ADCMQTool.map2JSON(mediamap));
                                    ret = 1;
                                } else {
                                    ret = do_parse_aliyun_cdn_orign_file(
                                            downfile_url, cdnkey, aki, aks, di,
                                            ADCMQTool.map2JSON(mediamap), bw);
                                }
                            }
                        } else if (retCode == -8) {
                            String limit = ADCMQTool.strCheck(map.get("limit"));
                            String downing = ADCMQTool.strCheck(map.get("downing"));
                            String to = ADCMQTool.strCheck(map.get("to"));
                            VSLog.writeLog("CDN需等待limit:" + limit + "--downing:" + downing + "--to:" + to + "--retCode:" + retCode);
                            CommonData.cdnreqid = ADCMQTool.strCheck(map
                                    .get("dId"));
                            ret = 0;
                        } else if (retCode == -3) {
                            String limit = ADCMQTool.strCheck(map.get("limit"));
                            String downing = ADCMQTool.strCheck(map.get("downing"));
                            String to = ADCMQTool.strCheck(map.get("to"));
                            VSLog.writeLog("CDN需等待limit:" + limit + "--downing:" + downing + "--to:" + to + "--retCode:" + retCode);
                            CommonData.cdnreqid = ADCMQTool.strCheck(map.get("dId"));
                            ret = retCode;
                        } else if (retCode == -9) {
                            ret = retCode;
                        } else {
                            ret = -1;
                            VSLog.writeLog("retCode：" + retCode + "CDN下载请求不成功，地址:"
                                    + di.source + "---Mid:" + di.id);
                        }
                    } else {
                        ret = -1;
                        VSLog.writeLog(" CDN下载请求不成功，地址:"
                                + di.source + "---Mid:" + di.id + " data.json = null");
                    }
                } else {
                    // With no reply, the next request goes to the next backup address and 0 makes
                    // the item wait.
                    CommonData.posturl = getposturl(CommonData.posturl);
                    VSLog.writeLog("CDN未提交成功，需要隔一段时间再尝试 重新提交");
                    VSLog.Tracelog("i", "info", "data error!");
                    ret = 0;
                }
            }
        } catch (Exception e) {
            // An exception leaves ret at its last value, 0 unless a branch changed it, so the
            // caller usually treats it as a wait.
            VSLog.writeLog("do_downreq error:"
                    + e.toString());
        }
        return ret;
    }

    /**
     * 提交失败时轮换到备用提交地址
     */
    private String getposturl(String url) {
        String ret = url;
        try {
            if (CommonData.backup_posturl != null && CommonData.backup_posturl.size() > 0) {
                // Round-robin over the backup list: with 3 entries and index 2, the index wraps to
                // 0. A null or empty list returns the given URL unchanged.
                CommonData.postIndex = (CommonData.postIndex + 1) % CommonData.backup_posturl.size();
                ret = CommonData.backup_posturl.getString(CommonData.postIndex);
            }
        } catch (Exception e) {
            VSLog.writeLog("getposturl出错");
        }
        return ret;
    }

    private int do_parse_aliyun_cdn_orign_file(String downfile_url, String cdnkey,
                                               String aki, String aks, DownItem di, String Mediapbody,
                                               int bw) {
        int ret = 0;
        String fileURL;
        // 使用OpenAPI方式获取文件地址并下载
        String videoInfo = AliyunCDNVUtil.requestVideoStorageInfo(cdnkey, aki,
                aks);
        // If the storage lookup gives no map, the URL from the dfstatus reply is queued instead.
        // Either way the item's name is passed as the fourth argument.
        Map<String, Object> v_map = AliyunCDNVUtil.parseAliyunStorageVideoInfo(videoInfo);
        if (v_map != null) {
            fileURL = ADCMQTool.strCheck(v_map.get("FileURL"));

            int downresult = adcPeer.putDownFileTask(fileURL, "",
                    Mediapbody, di.name);
            // On success the download timer resets, the speed is set from bw, both timestamps are
            // recorded and the consecutive failure count clears. A failure counts as type 2 and
            // returns 0.
            if (downresult == 0) {
                if (writetestlog)
                    VSLog.writeLog("下入下载列表成功:" + fileURL);
                downtime = 0;
                deleteOnePack = true;
                if (!CommonData.testdownspeed) {
                    CommonData.downSpeed = bw * 128;
                }
                adcPeer.setDownSpeed(CommonData.downSpeed);
                VSLog.Tracelog("setDownSpeed:" + CommonData.downSpeed);
                cdnstime = System.currentTimeMillis();
                lasttime = cdnstime;
                putdownerror = 0;
                ret = 1;
            } else {
                processPutDownError(di.source, 2);
            }
            VSLog.writeLog("fileURL" + fileURL);
        } else {
            VSLog.writeLog("v_map为空,cdnkey:" + cdnkey);
            fileURL = downfile_url;
            int downresult = adcPeer.putDownFileTask(fileURL, "",
                    Mediapbody, di.name);
            if (downresult == 0) {
                if (writetestlog)
                    VSLog.writeLog("下入下载列表成功:" + fileURL);
                downtime = 0;
                deleteOnePack = true;
                if (!CommonData.testdownspeed) {
                    CommonData.downSpeed = bw * 128;
                }
                adcPeer.setDownSpeed(CommonData.downSpeed);
                VSLog.Tracelog("setDownSpeed:" + CommonData.downSpeed);
                cdnstime = System.currentTimeMillis();
                lasttime = cdnstime;
                putdownerror = 0;
                ret = 1;
            } else {
                processPutDownError(di.source, 2);
            }
        }
        return ret;
    }

    private int processPutDownError(String downfile, int downtype) {
        // Type 2 callers (media and CDN) are forced to idle, and downErrorLimitFlag rises once the
        // count exceeds 5. Type 1 (APK) only logs here, and the caller drops the item itself. The
        // return value is the updated count.
        putdownerror++;
        if (putdownerror > 5) {
            VSLog.writeLog("文件不能加入到下载列表：" + downfile);
            if (downtype == 2) {
                CommonData.downStatus = 0;
                VSLog.writeLog("downStatus 文件不能加入到下载列表:"
                        + CommonData.downStatus);
                downErrorLimitFlag++;
            }
        }
        return putdownerror;
    }

    private void do_parse_aliyun_cdn_playvideoinfo(String cdnkey, String aki,
                                                   String aks, DownItem di, String Mediapbody) {
        // 使用OpenAPI方式获取视频播放地址
        String videoInfo = AliyunCDNVUtil.requestVideoPlayInfo(cdnkey, aki, aks);
        // Runs the play-info request and parse, then the URL lookup. Nothing here queues a
        // download.
        Map<String, Object> play_video_map = AliyunCDNVUtil.parseAliyunPlayVideoInfo(videoInfo);
        AliyunCDNVUtil.getAliyunODPlayVidoURL(play_video_map);
    }

    private VSHttpPostRet2 do_parse_fileurl_route2(String fileUrl) {
        VSHttpPostRet2 retData = new VSHttpPostRet2();
        try {
            // 查询中转服务器上的文件是否已就绪
            VSHttpPostRet data = HttpUtils.gethttpRet("http://" + CommonData.transferAddr + ":8513/queryfile?" + fileUrl, null, null, "post");
            // Checks the transfer host on port 8513. A ready file is fetched from the same host at
            // /<name>. A not-ready reply returns "waittime" (10 by default). No reply, an
            // unreadable reply or an exception returns a 30-second wait.
            if (data != null) {
                VSLog.Tracelog("i", "info", "json=" + data.json);
                Map<String, Object> map = ADCMQTool.json2Map(data.json);
                if (map != null) {
                    int retCode = ADCMQTool.intCheck(map.get("retCode"), -100);
                    ADCMQTool.strCheck(map.get("retInfo"));
                    if (retCode == 0) {
                        String downfile_url = "http://" + CommonData.transferAddr + ":8513/" + fileUrl;
                        VSLog.writeLog("真实下载地址获取成功:" + downfile_url);
                        retData.result = true;
                        retData.waittime = 0;
                        retData.newurl = downfile_url;
                    } else {
                        VSLog.writeLog("真实下载地址未准备好，等待retcode:" + retCode);
                        retData.result = false;
                        retData.waittime = ADCMQTool.intCheck(map.get("waittime"), 10);
                        retData.newurl = "";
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

    private void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        // tv_title has a listener, but onClick's default case ignores it. The handled targets are
        // tv_completedDetail, view_record, view_report and view_set.
        tv_title.setOnClickListener(this);
        tv_productName = (TextView) findViewById(R.id.tv_productName);
        tv_process_idx = (TextView) findViewById(R.id.tv_process_idx);
        tv_processDesc = (TextView) findViewById(R.id.tv_processDesc);
        tv_timeSegs = (TextView) findViewById(R.id.tv_timeSegs);
        tv_uname = (TextView) findViewById(R.id.tv_uname);
        tv_ucode = (TextView) findViewById(R.id.tv_ucode);
        tv_ustatus = (TextView) findViewById(R.id.tv_ustatus);
        tv_offset = (TextView) findViewById(R.id.tv_offset);
        tv_offsetDetail = (TextView) findViewById(R.id.tv_offsetDetail);
        tv_completed = (TextView) findViewById(R.id.tv_completed);
        tv_completedDetail = (TextView) findViewById(R.id.tv_completedDetail);
        tv_completedDetail.setOnClickListener(this);
        tv_standard = (TextView) findViewById(R.id.tv_standard);
        tv_standardDetail = (TextView) findViewById(R.id.tv_standardDetail);
        tv_reference = (TextView) findViewById(R.id.tv_reference);
        tv_referenceDetail = (TextView) findViewById(R.id.tv_referenceDetail);
        tv_record = (TextView) findViewById(R.id.tv_record);
        tv_report = (TextView) findViewById(R.id.tv_report);
        tv_set = (TextView) findViewById(R.id.tv_set);
        view_progress = (ProgressView) findViewById(R.id.view_progress);
        view_record = findViewById(R.id.view_record);
        view_record.setOnClickListener(this);
        view_report = findViewById(R.id.view_report);
        view_report.setOnClickListener(this);
        view_set = findViewById(R.id.view_set);
        view_set.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        // Both pool loops check this flag and stop on their next check. Removing the timer
        // callbacks stops the day-change and reboot countdowns.
        CommonData.runThread = false;
        if (mTimeHandler != null) {
            mTimeHandler.removeCallbacks(mTimeRun);
        }
        super.onDestroy();
    }

    private void initPermission() {
        String[] permissions = {"android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE",
                "android.permission.MODIFY_AUDIO_SETTINGS", "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.WRITE_SETTINGS", "android.permission.ACCESS_WIFI_STATE",
                "android.permission.CHANGE_WIFI_STATE"};
        ArrayList<String> toApplyList = new ArrayList<>();
        for (String perm : permissions) {
            // Only permissions not yet granted are requested, using request code 123. When every
            // one is granted, no dialog appears.
            if (ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED) {
                toApplyList.add(perm);
            }
        }
        String[] tmpList = new String[toApplyList.size()];
        if (!toApplyList.isEmpty()) {
            ActivityCompat.requestPermissions(this, toApplyList.toArray(tmpList), 123);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    private void sendtestData() {
        // Feeds the sample task through message 167 as if it had arrived from the server.
        do_sendmsgbody(167, "msgbody", testjson);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Records one finished piece. refreshfactory does nothing unless the employee is on
            // duty.
            case R.id.tv_completedDetail:
                refreshfactory(1);
                break;
            case R.id.view_record:
                // Clock-in/out toggle: on duty, the tap clocks out. Off duty, it opens the
                // employee screen with request code 37, whose result code 4 comes back to daka.
                switch (afu.userStatus) {
                    case 1:
                        xiaban();
                        break;
                    case 2: {
                        Intent intent = new Intent();
                        intent.setClass(this, factoryEmployeeActivity.class);
                        startActivityForResult(intent, 37);
                        break;
                    }
                    default:
                        break;
                }
                break;
            case R.id.view_report:
                // Progress is reported only while the employee is on duty.
                switch (afu.userStatus) {
                    case 1:
                        shangbao();
                        break;
                    default:
                        break;
                }
                break;
            case R.id.view_set:
                // Opens the settings window. Message numbers produced from settings reach
                // SettingApply or the network cases of the handler.
                new ModelSetting(this).showSettingWindow(0);
                break;
            default:
                break;
        }
    }
}
