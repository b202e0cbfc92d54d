/*
 * Dispatches broadcast intents by their action string: a few system actions (shutdown, volume
 * change, ANR) and many replies whose actions start with com.vsservice or com.action.watchdog.
 * Most branches either only log through VSLog or Log, or build a Message with a numeric what code
 * and send it to the shared CommonData.handler, skipping the send when that handler is null.
 * Several of those messages carry a Bundle string under "msgbody", made from a key/value map by
 * ADCMQTool.map2JSON. The ethernet reply instead writes into the shared CommonData.ethernetItem,
 * and shutdown finishes MainActivity.instance when it is set.
 */
package com.zalvebex.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.renlalio.adcmq.ADCMQTool;
import com.zalvebex.app.sysApp;
import com.zalvebex.util.CommonData;
import com.zalvebex.util.VSLog;

import java.util.HashMap;
import java.util.Map;

// 静态广播接收器，处理系统及vsservice的回调广播
public class BootUpReceiver extends BroadcastReceiver {

    /**
     * Each call runs at most one branch of the else-if chain; an unmatched action does nothing.
     * getAction() is dereferenced in the first test, so an intent with no action throws
     * NullPointerException before any branch is chosen.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        // Boot completion is matched but has an empty body, so it ends the chain without doing
        // anything.
        if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
        } else if (intent.getAction().equals("android.intent.action.ACTION_SHUTDOWN")) {// 关机
            // MainActivity.instance is a static that may be null when the activity is not running,
            // so it is checked before finish().
            if (MainActivity.instance != null) {
                MainActivity.instance.finish();
            }
        } else if (intent.getAction().equals("com.vsservice.REBOOT_RECEIVE")) {// 重启机器

            VSLog.writeLog("重启机器");

        } else if (intent.getAction().equals("com.vsservice.SLEEP_RECEIVE")) {// 机器休眠

            VSLog.writeLog("机器休眠");

        } else if (intent.getAction().equals("com.vsservice.AWAKE_RECEIVE")) {// 机器唤醒

            VSLog.writeLog("机器唤醒");

        } else if (intent.getAction().equals("com.vsservice.TIMING_RECEIVE")) {// 设置定时开关机

            if (intent instanceof Intent) {

                // String concatenation turns a missing "serial_result" extra into the text "null"
                // in the log.
                VSLog.writeLog("定时开关机设置成功:"
                        + intent.getStringExtra("serial_result"));

            }

        } else if (intent.getAction().equals("com.vsservice.HIDE_RECEIVE")) {// 不显示浮动窗口

            VSLog.writeLog("不显示浮动窗口");

        } else if (intent.getAction().equals("com.vsservice.SHOW_RECEIVE")) {// 显示浮动窗口

            VSLog.writeLog("显示浮动窗口");

        } else if (intent.getAction().equals("com.vsservice.RELOAD_RECEIVE")) {// 重新加载开机自启动，自动检测app,是否显示悬浮窗，悬浮窗内容,守护的应用

            VSLog.writeLog("重新加载开机自启动，自动检测app,是否显示悬浮窗，悬浮窗内容,守护的应用");

        } else if (intent.getAction().equals("com.vsservice.ROTATE_RECEIVE")) {// 屏幕旋转

            VSLog.writeLog("屏幕旋转");

        } else if (intent.getAction().equals("com.vsservice.UNINSTALL_RECEIVE")) {//卸载app

            VSLog.writeLog("卸载app");

        } else if (intent.getAction().equals("com.vsservice.INSTALL_RECEIVE")) {//安装app

        } else if (intent.getAction().equals("com.vsservice.LANGUAGE_RECEIVE")) {// 切换系统语言

            VSLog.writeLog("切换系统语言");

        } else if (intent.getAction().equals("com.vsservice.SETWATCHDOG_RECEIVE")) {// 设置看门狗

        } else if (intent.getAction().equals(
                "com.vsservice.WATCHDOGSTATE_RECEIVE")) {// 查询看门狗状态

            VSLog.writeLog("查询看门狗状态");

        } else if (intent.getAction().equals("com.vsservice.RUNAPP_RECEIVE")) {// 运行APP

            VSLog.writeLog("运行APP");

        } else if (intent.getAction().equals("com.vsservice.SYSTEM_RECEIVE")) {// 执行系统命令

            if (intent instanceof Intent) {

                Map<String, Object> params = new HashMap<String, Object>();

                // getBooleanExtra defaults to false, so a reply without "is_success" is logged as
                // a failure.
                if (intent.getBooleanExtra("is_success", false)) {

                    VSLog.writeLog("执行ADB命令成功");

                } else {

                    VSLog.writeLog("执行ADB命令失败");

                }
            }

        } else if (intent.getAction().equals(
                "com.vsservice.RESET_RECEIVE")) {// 播放器正常退出后重新计时

            VSLog.writeLog("播放器正常退出后重新计时");

        } else if (intent.getAction().equals(
                "com.vsservice.ETHERNET_RECEIVE")) {// 设置以太网

            VSLog.writeLog("设置以太网");

            // The no-argument Handler binds to the current thread's Looper; onReceive runs on the
            // main thread, so the runnable runs there about 200 ms after the log line.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {

                    // A new, separate Intent is built so the received intent is not reused; it
                    // carries no extras.
                    Intent intent1 = new Intent("com.vsservice.ETCONFIG");

                    context.sendBroadcast(intent1);

                }
            }, 200);

        } else if (intent.getAction().equals(
                "com.vsservice.ETCONFIG_RECEIVE")) {// 获取以太网

            VSLog.writeLog("获取以太网");

            // The reply is dropped, leaving ethernetItem unchanged, unless MainActivity.instance
            // is set.
            if (intent instanceof Intent && MainActivity.instance != null) {

                // The update flag is set to true before the fields are filled, and nothing in this
                // method sets it back to false.
                CommonData.ethernetItem.update = true;

                CommonData.ethernetItem.ip_address = intent
                        .getStringExtra("ip_address");
                CommonData.ethernetItem.netmask = intent
                        .getStringExtra("netmask");
                CommonData.ethernetItem.gw = intent.getStringExtra("gw");
                CommonData.ethernetItem.mac = intent.getStringExtra("mac");
                CommonData.ethernetItem.dns = intent.getStringExtra("dns");
                // Both booleans default to false when the extra is missing, so an absent
                // "is_dynamic" reads as a static configuration.
                CommonData.ethernetItem.is_success = intent.getBooleanExtra("is_success", false);
                CommonData.ethernetItem.is_dynamic = intent.getBooleanExtra("is_dynamic", false);
            }

        } else if (intent.getAction().equals("com.vsservice.TAKESCREENSHOT_RECEIVE")) {

            if (intent instanceof Intent) {
                Map<String, Object> params1 = new HashMap<String, Object>();
                // On either outcome the map gets both "path" and "data" keys; on failure "path" is
                // the empty string, so the consumer always sees the same two keys.
                if (intent.getBooleanExtra("is_success", false)) {
                    VSLog.writeLog("截屏成功：" + intent.getStringExtra("path"));
                    params1.put("path", intent.getStringExtra("path"));
                    params1.put("data", intent.getStringExtra("data"));
                } else {
                    VSLog.writeLog("截屏失败");
                    params1.put("path", "");
                    params1.put("data", intent.getStringExtra("data"));
                }

                String data = ADCMQTool.map2JSON(params1);
                Message message = Message.obtain();
                message.what = 54;
                Bundle bundle = new Bundle();
                bundle.putString("msgbody", data);
                message.setData(bundle);
                if (CommonData.handler != null) {
                    // This is the only send here that is delayed, by 1000 ms, after the map has
                    // been turned into the "msgbody" string.
                    CommonData.handler.sendMessageDelayed(message, 1000);
                }

            }

        } else if (intent.getAction().equals("android.media.VOLUME_CHANGED_ACTION")) {

            // Volume changes are forwarded as message 57 only when is_LCD_ONOFF_MODE is false on
            // the ZCScreenCtrl instance, which is obtained with the application context from
            // sysApp.
            if (!ZCScreenCtrl.getInstance(sysApp.getInstance().getApplicationContext()).is_LCD_ONOFF_MODE) {
                if (CommonData.handler != null) {
                    CommonData.handler.sendEmptyMessage(57);
                }
            }

        } else if (intent.getAction().equals("com.vsservice.REQUEST_TIMING"))    //更新定时开关机
        {
            VSLog.writeLog("请求再次发送当前的定时开关机");
            if (CommonData.handler != null) {
                CommonData.handler
                        .sendEmptyMessage(63);
            }

        } else if (intent.getAction().equals("com.vsservice.OPEN_RECEIVE"))    //远程开启成功
        {
            if (intent instanceof Intent) {
                Map<String, Object> params1 = new HashMap<String, Object>();
                // On failure "address" and "session" are empty strings while "data" is still
                // copied, so message 65 always has three keys.
                if (intent.getBooleanExtra("is_success", false)) {
                    VSLog.writeLog("远程开启成功");
                    params1.put("address", intent.getStringExtra("address"));
                    params1.put("session", intent.getStringExtra("session"));
                    params1.put("data", intent.getStringExtra("data"));
                } else {
                    params1.put("address", "");
                    params1.put("session", "");
                    params1.put("data", intent.getStringExtra("data"));
                }

                String data = ADCMQTool.map2JSON(params1);
                Message message = Message.obtain();
                message.what = 65;
                Bundle bundle = new Bundle();
                bundle.putString("msgbody", data);
                message.setData(bundle);
                if (CommonData.handler != null) {
                    CommonData.handler.sendMessage(message);
                }

            }

        } else if (intent.getAction().equals("com.vsservice.SET_TIME_RECEIVE")) {
            if (intent instanceof Intent) {

                Map<String, Object> params1 = new HashMap<String, Object>();

                // Success sends message 94 with no Bundle; failure only writes a log line and
                // sends nothing.
                if (intent.getBooleanExtra("is_success", false)) {
                    Message message = Message.obtain();
                    message.what = 94;
                    if (CommonData.handler != null) {
                        CommonData.handler.sendMessage(message);
                    }
                } else {
                    VSLog.writeLog("同步系统时间失败");
                }

            }

        } else if (intent.getAction().equals("android.intent.action.ANR")) {
            VSLog.writeLog("anr捕获");
            // The ANR branch does not read the intent; it always sends message 146 with the fixed
            // rebootCase text.
            Map<String, Object> params1 = new HashMap<String, Object>();
            params1.put("rebootCase", "ANR重启");

            String data = ADCMQTool.map2JSON(params1);
            Message message = Message.obtain();
            message.what = 146;
            Bundle bundle = new Bundle();
            bundle.putString("msgbody", data);
            message.setData(bundle);
            if (CommonData.handler != null) {
                CommonData.handler.sendMessage(message);
            }
        } else if (intent.getAction().equals("com.vsservice.set1screen")) {
            Message message = Message.obtain();
            message.what = 158;
            if (CommonData.handler != null) {
                CommonData.handler.sendMessage(message);
            }

        } else if (intent.getAction().equals("com.vsservice.set2screen")) {
            Message message = Message.obtain();
            message.what = 157;

            // An empty Bundle is attached here, while set1screen sends message 158 with no data at
            // all.
            Bundle bundle = new Bundle();
            message.setData(bundle);
            if (CommonData.handler != null) {

                CommonData.handler.sendMessage(message);
            }

        } else if (intent.getAction().equals("com.vsservice.SET_GPIO_TRIGGER")) {
            Message message = Message.obtain();
            Map<String, Object> params1 = new HashMap<String, Object>();

            // Both "IO" and "trigger" default to 0 when the extra is missing; for example an
            // intent with only IO=3 yields a map with IO 3 and trigger 0.
            params1.put("IO", intent.getIntExtra("IO", 0));

            params1.put("trigger", intent.getIntExtra("trigger", 0));

            message.what = 159;
            Bundle bundle = new Bundle();
            String data = ADCMQTool.map2JSON(params1);
            bundle.putString("msgbody", data);
            message.setData(bundle);
            if (CommonData.handler != null)
                CommonData.handler.sendMessage(message);

        } else if (intent.getAction().equals("com.vsservice.SET_GPIO_RECEIVE")) {
            VSLog.writeLog("SET_GPIO_RECEIVE");

        } else if (intent.getAction().equals("com.vsservice.CHECK_CAMERA_RECEIVE")) {
            Log.d("demoServiceRUN", "接收摄像头广播回复:" + System.currentTimeMillis());
            // The check result is inverted into the map: checkRes true puts isError 0, while false
            // or a missing extra puts isError 1.
            boolean isError = intent.getBooleanExtra("checkRes", false);
            Message message = Message.obtain();
            message.what = 163;
            Map<String, Object> params1 = new HashMap<String, Object>();
            if (isError == false) {
                params1.put("isError", 1);
            } else {
                params1.put("isError", 0);
            }
            Bundle bundle = new Bundle();
            String data = ADCMQTool.map2JSON(params1);
            bundle.putString("msgbody", data);
            message.setData(bundle);
            if (CommonData.handler != null)
                CommonData.handler.sendMessage(message);
        } else if (intent.getAction().equals("com.vsservice.GetSN")) {
            // The three watchdog actions below, like GetSN, forward only a bare what code (168,
            // 170, 171, 172) with no payload.
            Message message = Message.obtain();
            message.what = 168;
            if (CommonData.handler != null)
                CommonData.handler.sendMessage(message);


        } else if (intent.getAction().equals("com.action.watchdog.feed")) {
            Message message = Message.obtain();
            message.what = 170;
            if (CommonData.handler != null)
                CommonData.handler.sendMessage(message);

        } else if (intent.getAction().equals("com.action.watchdog.open")) {
            Message message = Message.obtain();
            message.what = 171;
            if (CommonData.handler != null)
                CommonData.handler.sendMessage(message);

        } else if (intent.getAction().equals("com.action.watchdog.close")) {
            Message message = Message.obtain();
            message.what = 172;
            if (CommonData.handler != null)
                CommonData.handler.sendMessage(message);

        } else if (intent.getAction().equals("com.vsservice.WifiHot_RECEIVE")) {
            // Wi-Fi hotspot and GPIO status replies are only logged through Log.d and are not
            // forwarded to the handler.
            if (intent.getBooleanExtra("is_success", false)) {
                Log.d("WIFIHot", "开启成功");
            } else {
                Log.d("WIFIHot", "开启失败");
            }
        } else if (intent.getAction().equals("com.vsservice.GPIOSTATUS_RECEIVE")) {
            if (intent.getBooleanExtra("is_success", false)) {
                Log.d("IO口", "开启成功");
            } else {
                Log.d("IO口", "开启失败");
            }
        } else if (intent.getAction().equals("com.vsservice.exit")) {
            //退出广播
            Message message = Message.obtain();
            // The exit action forwards message 190 with no payload; any shutdown work is left to
            // CommonData.handler.
            message.what = 190;
            if (CommonData.handler != null)
                CommonData.handler.sendMessage(message);

        }
    }

    /**
     * Builds an explicit intent for MainActivity and starts it from the given context.
     */
    private void startAPP(Context context) {
        Intent intent = new Intent(context, MainActivity.class);

        // FLAG_ACTIVITY_NEW_TASK is required when an activity is started from a context that is
        // not an Activity, such as the one given to a receiver.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(intent);
    }
}
