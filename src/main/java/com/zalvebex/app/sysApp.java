/*
 * Application subclass that holds process-wide static state: user identity, login cookie, server
 * config, device strings and thread pools. Most values live in the "zcp_spf" SharedPreferences,
 * and the static getters and setters mirror them into fields. onCreate must run before any static
 * accessor, because it sets instance, ctx, sp and pool. Login and server-info refresh run on pool
 * and publish their results through the static fields isOnline, systemCfg and linkServer.
 */
package com.zalvebex.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.util.Log;

import com.qihoo.linker.logcollector.HttpParameters;
import com.qihoo.linker.logcollector.LogCollector;
import com.zalvebex.tl.https.HttpClientHelper;
import com.zalvebex.tl.https.HttpUtils;
import com.zalvebex.tl.model.ResponseInfo;
import com.zalvebex.tl.model.SystemConfig;
import com.zalvebex.tl.model.VSHttpPostRet;
import com.zalvebex.tl.model.ZYLinksServerInfo;
import com.zalvebex.tl.modelbiz.ResponseInfoBiz;
import com.zalvebex.tl.modelbiz.SystemConfigBiz;
import com.zalvebex.tl.modelbiz.ZYLinksServerInfoBiz;
import com.zalvebex.tl.upgrade.UpdateVersion;
import com.zalvebex.util.CommonData;
import com.zalvebex.util.CommonTool;
import com.zalvebex.util.VSLog;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.NameValuePair;
import org.apache.http.cookie.Cookie;
import org.apache.http.message.BasicNameValuePair;

//!!!!! sysApp.java 全局变量、全局共用方法定义
public class sysApp extends BaseApplication{
    
    /**
     * Set in onCreate. runBackground, runBackground2, do_upload_logcat and getInstance all depend
     * on it, so they fail or return null before then.
     */
    private static sysApp instance;    //APP单例实例
    /**
     * Used by getVersionName, so that method needs onCreate to have run first.
     */
    private static Context ctx;

    /**
     * Created in onCreate as a fixed pool of five threads with default priority. loginServer and
     * refreshServerInfo submit their work here.
     */
    public static ExecutorService pool = null;    //通用线程池
    private static String TAG = "sysApp";
    
    public static Cookie[] cookies;
    
    public static String User_Name = "";        //用户名称
    public static String pwd_md5 = "";
    public static String User_Nickname = "";    //用户昵称
    /**
     * setUserFirstLogin updates this field, but getUserFirstLogin reads only the preference.
     */
    public static Boolean User_FirstLogin = true;    //是否首次登陆
    private static String PhoneNO = "";        //用户电话号码
    private static String PersonName = "";        //用户的名字
    private static String CompanyName = "";
    private static String CompanyAddr = "";
    
    private static int UserID;                //用户ID
    public static String AppVer = "";
    /**
     * onCreate replaces this with Build.MODEL, which getSysHttpHeaders then sends as the User-Mac
     * header.
     */
    public static String User_Mac = "aaabbccdeee";    //设备ID
    /**
     * In-memory copy of the "loginCookie" preference, kept in step by checkCookie and
     * setLoginCookie.
     */
    public static String UserLoginCookie = "";    //用户登录Cookie
    public static Boolean isOnline = false;    //是否在线
    
    /**
     * onCreate rewrites this to "Android:zcp_v" plus the version name.
     */
    public static String User_Ver = "zycloud/www.vendor.example ("+Build.MODEL+")";    //用户版本
    /**
     * onCreate overwrites this with the http.agent system property.
     */
    public static String User_Agent = "AndroidCoreMedia/4.2.2 (CPU OS 3_3_0 like Linux; zh_cn)";    //用户UA
    public static SharedPreferences sp;    //存储本地设置对象
    public static boolean hasGetCookie = false;
    /**
     * Replaced by do_loginServer only when a non-empty login body parses. A failed login keeps the
     * previous value.
     */
    public static SystemConfig systemCfg = null;
    /**
     * Written by do_refreshServerInfo. When this is null, getLinkServer falls back to the stored
     * JSON.
     */
    public static ZYLinksServerInfo linkServer = null;
    
    //后台线程池使用的低优先级线程工厂
    public static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable);
            thread.setPriority(Thread.MIN_PRIORITY);
            return thread;
        }
    };
    //fastpool
    private ThreadPoolExecutor mThreadPool = new ThreadPoolExecutor(
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? Runtime.getRuntime().availableProcessors() : 4,
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? Runtime.getRuntime().availableProcessors() : 4,
            4,
            TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(),
            THREAD_FACTORY);
    
    /**
     * Fixed at five threads with an unbounded queue, so extra tasks wait instead of being
     * rejected. The 4-second keep-alive never retires threads, because core and maximum sizes are
     * equal.
     */
    private ThreadPoolExecutor mThreadPool2 = new ThreadPoolExecutor(
            5,
            5,
            4,
            TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(),
            THREAD_FACTORY);
    
    /**
     * Queues work on the processor-count pool, which is 4 threads before API 17; on an 8-core
     * device it has 8 threads. The queue is unbounded and the pool never grows past its core size.
     */
    public static void runBackground(Runnable runnable) {
        instance.mThreadPool.execute(runnable);
    }
    /**
     * Low-priority five-thread pool, separate from the public pool, which uses default-priority
     * threads.
     */
    public static void runBackground2(Runnable runnable) {
        instance.mThreadPool2.execute(runnable);
    }
    
    public void onCreate(){
        super.onCreate();
        // ctx and instance are assigned before anything else, because later steps such as version
        // lookup rely on them.
        ctx = this;
        instance = this;
        
        

        initLanguage();
        
        // 注册开启线程池
        pool = Executors.newFixedThreadPool(5);
        VSLog.Tracelog("i", TAG, "onCreate");
        
        //get http useragent 
        User_Agent = System.getProperty("http.agent");
        
        // Opens sp. It must stay before getUserFirstLogin, do_logcollector and getFileManagerPath,
        // since each reads preferences and would throw on a null sp.
        do_init_zcp_param();

        // CommonTool.getVersionName is given ctx, so AppVer depends on the ctx assignment at the
        // top of this method.
        AppVer = CommonTool.getVersionName(ctx);
        // User_Mac becomes the device model string, so the same model on different devices gives
        // the same value.
        User_Mac = Build.MODEL;
        VSLog.Tracelog("i", TAG, "device_id:"+User_Mac);
        // Host mode is on only when the model string exactly equals CommonData.coder_deviceid.
        CommonData.ENABLE_ZCP_HOST = CommonData.coder_deviceid.equals(User_Mac);
        
        User_Ver = "Android:zcp_v"+AppVer;
        VSLog.Tracelog("i",TAG,"AppVer:"+AppVer+" user_mac:"+User_Mac+" build.model:"+Build.MODEL);
        VSLog.Tracelog("i",TAG,"Start...");
        
        // The first-login preference defaults to true, so a fresh install takes this branch
        // whenever the login server is enabled.
        if(CommonData.ENABLE_loginServer){
            if(getUserFirstLogin()){
                getCookie();
            }
        }
        //日志收集
        do_logcollector();
       
       
        // Restores the last file-manager path, or "/mnt/" when none has been saved.
        CommonData.FileManager_Path_Last = getFileManagerPath();
        
    }
    
    private void initX5() {
    }


    private void initLanguage() {
    }

    /**
     * Returns null until onCreate has run. BaseActivity calls methods on the result, so it depends
     * on the application being created first.
     */
    public static sysApp getInstance(){
        return instance;
    }
    
  
  //日志收集
    private void do_logcollector(){
        //初始化LogCollector类
        HttpParameters params = new HttpParameters();
        // getUserName reads the preference, so an empty string is sent when no user has been saved
        // yet.
        params.add("username", getUserName());
        
        boolean isDebug = false;
        LogCollector.setDebugMode(isDebug);
        // The upload URL is built from LoginServerAddr at call time. The user id is -1 when none
        // has been stored.
        LogCollector.init(getApplicationContext(), CommonData.LoginServerAddr+"/UploadFile", params, getUserName(), getUserID());
    }
    
    // The device log goes to the server the device is set to now (onCreate set the collector up
    // before the saved network setting was loaded)
    public static void do_upload_logcat(Context mctx){
        // Throws if called before onCreate, because instance is dereferenced.
        instance.do_logcollector();
        LogCollector.upload();
    }
    
    //初始化本地设置对象
    private void do_init_zcp_param(){
        //本地参数
        sp = getApplicationContext().getSharedPreferences("zcp_spf", Context.MODE_PRIVATE); 
        
        
    }    
    
    /**
     * Updates the field and the preference together. commit writes synchronously, and its result
     * is ignored.
     */
    public static void setUserName(String str) {
        User_Name = str;
        SharedPreferences.Editor Ed = sp.edit();
        Ed.putString("User_Name", str);
        Ed.commit();
    }
    
    /**
     * Overwrites User_Name from the preference on every call, so after this the field matches what
     * is stored.
     */
    public static String getUserName() {
        User_Name = sp.getString("User_Name", "");
        return User_Name;
    }
    
    public static void setUserFirstLogin(Boolean first){
        User_FirstLogin = first;
        SharedPreferences.Editor Ed = sp.edit();
        Ed.putBoolean("User_FirstLogin", first);
        Ed.commit();
    }
    
    public static boolean getUserFirstLogin() {
        return sp.getBoolean("User_FirstLogin",true);
    }
    
    /**
     * Returns true only when the value differs from the in-memory cookie, and writes the
     * preference only in that case. For example, with "" held and "abc" passed, it returns true
     * and stores "abc"; passing "abc" again returns false with no write. The field is assigned in
     * both cases.
     */
    public static boolean checkCookie(String cookie) {
        boolean ret = false;
        
        VSLog.Tracelog("i", "app", "checkCookie");
        if ( UserLoginCookie.equals(cookie)== false ) {
            ret = true;
        }
        
        //保存Cookie在本地
        if ( ret == true ) { 
             SharedPreferences.Editor Ed = sp.edit();  
             Ed.putString("loginCookie", cookie);
             Ed.commit();
        }
        
        UserLoginCookie = cookie;
            
        return ret;
    }    
    
    public static String getLoginCookie() {
        String answer = "";
        return answer;
    }
    
    /**
     * Unlike checkCookie, this always writes the preference, even when the value is unchanged.
     */
    public static void setLoginCookie(String cookie) {
        UserLoginCookie = cookie;
        SharedPreferences.Editor Ed = sp.edit();
        Ed.putString("loginCookie", cookie);
        Ed.commit();
    }
    
    /**
     * Returns the in-memory field without reading sp. After a process restart it returns "" until
     * checkCookie or setLoginCookie sets it.
     */
    public static String getSpLoginCookie() {
        return UserLoginCookie;
    }
    
    @Override
    public void onTerminate() {
        doExit();
        super.onTerminate();
    }

    /**
     * Activities are finished before System.exit(0) ends the process. Exceptions from either step
     * are logged and otherwise swallowed.
     */
    public void doExit() {
        VSLog.Tracelog("i", TAG, "doExit a");
        
        try{
            
            pool.isTerminated();
            finishAllActivity();
            VSLog.Tracelog("i", TAG, "doExit b");
            System.exit(0);
            VSLog.Tracelog("i", TAG, "doExit c");
        }
        catch(Exception e){
            VSLog.Tracelog("i", TAG, "doExit   error!");
            e.printStackTrace();
        }
        
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Log.w(TAG, "System is running low on memory");
    }

    //返回上下文对象
    public static Context getAppContext(){
        // Returns null before onCreate.
        return instance;    
    }
    
    public static Resources getAppResources(){
    	// Guards against a null instance, so it returns null instead of throwing when called
    	// early.
    	if(instance == null) return null;
    	else return instance.getResources();
    }
    
    static public void getCookie(){
    }
    
    //获取电话
    public static String getPhoneNO(){
        PhoneNO = sp.getString("PhoneNO","");
        return PhoneNO;
    }
    
    //获取姓名
    public static String getPersonName(){
        PersonName = sp.getString("PersonName","");
        return PersonName;
    }
    
    public static String getCompanyName(){
        CompanyName = sp.getString("CompanyName","");
        return CompanyName;
    }
    
    public static String getCompanyAddr(){
        CompanyAddr = sp.getString("CompanyAddr","");
        return CompanyAddr;
    }
    
    public static void setUserPhoneNO(String str) {
        PhoneNO = str;
        SharedPreferences.Editor Ed = sp.edit();
        Ed.putString("PhoneNO", str);
        Ed.commit();
    }
    
    public static void setUserPersonName(String str) {
        PersonName = str;
        SharedPreferences.Editor Ed = sp.edit();
        Ed.putString("PersonName", str);
        Ed.commit();
    }
    
    public static void setUserCompanyName(String str) {
        CompanyName = str;
        SharedPreferences.Editor Ed = sp.edit();
        Ed.putString("CompanyName", str);
        Ed.commit();
    }
    
    public static void setUserCompanyAddr(String str) {
        CompanyAddr = str;
        SharedPreferences.Editor Ed = sp.edit();
        Ed.putString("CompanyAddr", str);
        Ed.commit();
    }
    
    /**
     * Returns true only when four conditions hold: a stored version exists, the stored force flag
     * is set, the running version name is known, and UpdateVersion.compareVersion(stored, running)
     * is positive. For example, with the flag false it returns false without looking up the
     * running version.
     */
    public static boolean checkForceUpdate(){
        boolean ret = false;
        
        String apklastversion = getApkLastVersion();
        if(!"".equals(apklastversion)){
            boolean bforceupdate = getApkForceUpdate();
            if(bforceupdate){
                String apkruntimeversion = getVersionName();
                if(apkruntimeversion != null && UpdateVersion.compareVersion(apklastversion, apkruntimeversion) > 0){
                    ret = true;
                }else ret = false;
                
                VSLog.Tracelog4("i","sysApp", "checkForceUpdate ..."+ret);
            }
        }
                
        return ret;
    }
    
    //保存从服务器传回的版本帮助信息
    public static void setApkLastVersion(String version,boolean forceupdate) {
        SharedPreferences.Editor Ed = sp.edit();
        Ed.putString("apkversion", version);
        Ed.putBoolean("apkforceupdate", forceupdate);
        Ed.commit();
    }
    
    public static String getApkLastVersion(){
        return sp.getString("apkversion","");
    }
    
    public static boolean getApkForceUpdate(){
        return sp.getBoolean("apkforceupdate", false);
    }
    
    //获取当前版本号
    public static String getVersionName(){
        String version = null;
        PackageManager packageManager;
        
        try {
            packageManager = ctx.getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(ctx.getPackageName(),0);
            version = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        
        return version;
    }
    
    //保存用户密码的md5
    public static void setPasswordMd5(String pwdmd5){
        SharedPreferences.Editor Ed = sp.edit();
        Ed.putString("pwd", pwdmd5);
        Ed.commit();
    }
    //获取用户密码的md5值
    public static String getPasswordMd5(){
        // Also refreshes the pwd_md5 field that do_getCookie reads directly.
        pwd_md5 = sp.getString("pwd", "");
        return pwd_md5;
    }
    
    //保存用户ID
    public static void setUserId(int id){
        UserID = id;
        SharedPreferences.Editor Ed = sp.edit();
        Ed.putInt("userid", id);
        Ed.commit();
    }
    //获取用户ID
    public static int getUserID(){
        // -1 means no id has been saved.
        UserID = sp.getInt("userid", -1);
        return UserID;
    }
    //保存上一次文件管理路径
    public static void setFileManagerPath(String path){
        SharedPreferences.Editor Ed = sp.edit();
        Ed.putString("FileManager_Path_Last", path);
        Ed.commit();
    }
    //获取上一次文件管理路径
    public static String getFileManagerPath(){
        
        String defpath = "/mnt/";
        // Falls back to "/mnt/" when no path has been saved.
        return sp.getString("FileManager_Path_Last", defpath);
        
        
    }
    
    public static void setUserNickname(String str) {
        User_Nickname = str;
        SharedPreferences.Editor Ed = sp.edit();
        Ed.putString("User_Nickname", str);
        Ed.commit();
    }
    
    public static String getUserNickname(){
        User_Nickname = sp.getString("User_Nickname","");
        return User_Nickname;
    }
    
    public static void setTemplateListOrientation(Boolean landscape){
        SharedPreferences.Editor Ed = sp.edit();
        Ed.putBoolean("TemplateListOrientation", landscape);
        Ed.commit();
    }
    
    public static boolean getTemplateListOrientation(){
        // Defaults to true when the preference has never been written.
        return sp.getBoolean("TemplateListOrientation",true);
    }
    
    //不带等待info的登录服务器
    public static void loginServer() {
        pool.execute(new Runnable(){
            public void run() {
                try{
                    sysApp.do_loginServer();
                } catch(Exception e){
                    isOnline = false;
                    VSLog.Tracelog("i", TAG, "loginServer error: " + e);
                    
                }
            }
        });
    }
    
    /**
     * isOnline becomes true only when three things hold: the response parses, retCode is 0 and the
     * body flag is "userlogin". When there is no response at all, isOnline keeps its previous
     * value.
     */
    private static void do_loginServer() {
        String password_md5 = getPasswordMd5();
        
        String url = CommonData.LoginServerAddr+"/login_mobile.html";
        NameValuePair[] params={
                new BasicNameValuePair("action_flag","userlogin"),
                new BasicNameValuePair("os","android"),
                new BasicNameValuePair("username",getUserName()),
                new BasicNameValuePair("password",password_md5)
        };        
        
        VSHttpPostRet data = HttpUtils.gethttpRet(url,null,params,"post");
        if(data != null){
            VSLog.Tracelog("i", "respInfo", "json=" + data.json);
            
            ResponseInfo respInfo = ResponseInfoBiz.FromJsonString(data.json);
            if((respInfo != null)&&(respInfo.getretCode() == 0)&&respInfo.checkbodyflag("userlogin")){
                VSLog.Tracelog("i", "info", "repinfo=" + respInfo);
                String s = respInfo.getbody();
                String loginflag = "userlogin";
                // The configuration is parsed only from a non-empty body. A body that does not
                // parse leaves systemCfg unchanged.
                if((s != "")&&!"".equals(s)&&respInfo.checkbodyflag(loginflag)){
                    //解析系统配置
                    SystemConfig info = SystemConfigBiz.FromJsonString(s);
                    if(info!=null){
                        systemCfg = info;
                    }
                }
                
                isOnline = true;
            } else {
                isOnline = false;
            }
        } 
        
    }
    /**
     * Runs the refresh on pool. If it throws, the reply message is still sent when a server info
     * is already known, and the failure toast is shown when one was requested.
     */
    public static void refreshServerInfo( final boolean showToast, final int replyMsgId) {
        pool.execute(new Runnable() {
            public void run() {
                try {
                    sysApp.do_refreshServerInfo(showToast, replyMsgId);
                } catch (Exception e) {
                    VSLog.Tracelog("i", "sysApp", "refreshServerInfo error: " + e);
                    try {
                        // replyMsgId 0 or below means the caller wants no message back.
                        if( replyMsgId > 0 && linkServer != null ) {
                            CommonData.handler.obtainMessage(replyMsgId).sendToTarget();
                        }
                        if( showToast && CommonData.vsToast != null ) {
                            CommonData.vsToast.addToast("更新服务器配置失败，请确认网络通讯是否正常", 1, true);
                        }
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }

                }

            }
        });
    }

    /**
     * Posts "getlinkserverinfo" to AccessServer. When retCode is 0 and the body flag matches, the
     * parsed body becomes linkServer and the raw JSON is stored. When the reply is refused, the
     * in-memory or stored copy is used instead.
     */
    protected static void do_refreshServerInfo( boolean showToast, int replyMsgId ) {
        boolean bRet = false;

        String url = CommonData.AccessServer;
        VSLog.Tracelog("i", "sysApp", "url :" + url);

        String action_flag = "getlinkserverinfo";

        HashMap<String, String> param = new HashMap<String, String>(); // 参数
        param.put("action_flag", action_flag);
        param.put("os", "android");
        param.put("username", sysApp.getUserName());
        param.put("uploadinfo", "");
        
        
        NameValuePair[] pairs = HttpClientHelper.mapToPairs(param);

        VSHttpPostRet data = HttpUtils.gethttpRet(url,null, pairs, "post");

        if (data != null) {

            VSLog.Tracelog("i", "info", "json=" + data.json);
            ResponseInfo ret = ResponseInfoBiz.FromJsonString(data.json);
            
            if (ret != null) {
                VSLog.Tracelog("i", "sysApp", "respInfo : " + ret);
                if ( (ret.getretCode() == 0) && (ret.checkbodyflag(action_flag)) ) {
                    VSLog.Tracelog("i", "sysApp", "body : "+ret.body);                    
                    
                    // Assigned before the null check, so a body that fails to parse clears the
                    // in-memory value. It is then not stored, and bRet stays false.
                    linkServer = ZYLinksServerInfoBiz.FromJsonString(ret.body);
                    if (linkServer != null ) {
                        setLinkServer(ret.body);
                        bRet = true;                        
                    }
                }else{
                    linkServer = getLinkServer();
                }
            } else
                VSLog.Tracelog("i", "sysApp", "获取数据失败");
            
            // The message is sent only when some server info exists, whether it is new, in memory
            // or restored from storage.
            if( replyMsgId > 0 && linkServer != null ) {
                CommonData.handler.obtainMessage(replyMsgId).sendToTarget();
            }
            
            if( showToast && CommonData.vsToast != null ) {
                if( bRet ) {
                    CommonData.vsToast.addToast("更新服务器配置成功！", 1, true);
                } else {
                    CommonData.vsToast.addToast("更新服务器配置失败，请确认网络通讯是否正常", 1, true);
                }
            }
        } else {
            // With no response, nothing is sent back and no toast is shown, and linkServer keeps
            // its old value.
            VSLog.Tracelog("i", "info", "data error!");            
        }

    }
    
    /**
     * Stores the raw JSON text, which getLinkServer parses again when needed.
     */
    public static void setLinkServer(String str){
        SharedPreferences.Editor Ed = sp.edit();
        Ed.putString("linkServerStr", str);
        Ed.commit();
    }
    
    /**
     * Prefers the in-memory value and otherwise parses the stored JSON. The result is not assigned
     * back to linkServer, so each call while the field is null parses again, and it returns null
     * when nothing has been stored.
     */
    public static ZYLinksServerInfo getLinkServer(){
        ZYLinksServerInfo linkserver = linkServer;
        if(linkServer == null){
            String str = sp.getString("linkServerStr", "");
            if( str!=null && !"".equals(str) )
                linkserver = ZYLinksServerInfoBiz.FromJsonString(str);
            }
        return linkserver;
    }
}
