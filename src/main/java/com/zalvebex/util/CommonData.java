package com.zalvebex.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.LruCache;

import com.alibaba.fastjson.JSONArray;
import com.db.ZCcloudDataHelper;
import com.renlalio.model.AdcBaseObject;
import com.renlalio.model.AdcDevType;
import com.renlalio.model.AdcMsg;
import com.renlalio.model.AdcMsgTask;
import com.renlalio.model.AdcPlayPlanPublish;
import com.renlalio.model.item.DownItem;
import com.renlalio.model.item.EthernetItem;
import com.seltelin.appstatusbar.VSToast;
import com.zalvebex.main.CustomTime;
import com.zalvebex.main.LcdOnoffCustomTime;
import com.zalvebex.main.MainMsgDo;
import com.zalvebex.main.NetUDP;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Static state shared by the whole program: storage paths, server settings, device identity,
 * play options, download queues and the handlers the screens own.
 * Every path hangs off sdcardDir (the external storage root, no trailing slash); init() fills
 * them before Appstart routes. demoService and FactoryActivity rebuild the same paths in their
 * initdir() with the same formulas.
 */
public class CommonData
{
	/* ---------------- run mode and switches ---------------- */

	// 0 player (MainActivity), 1 background agent (demoService), 2 factory workstation
	public static int runtype = 0;
	// Mobile user login through sysApp (cookie/login page); the player logs in through NTClientAction
	public static boolean ENABLE_loginServer = false;
	// True when the device model equals coder_deviceid (set in sysApp.onCreate)
	public static boolean ENABLE_ZCP_HOST = false;
	public static String coder_deviceid = "";
	// Release builds take the APK url from the version file; others fetch the debug APK
	public static boolean is_release_version = true;
	public static boolean printdebugLog = false;
	public static boolean showdebuginfo = false;
	public static boolean EnableLoadTime = false;
	public static boolean CopyFile2HTTPDIR = false;
	public static boolean overSea = false;
	public static boolean isUseVs6Name = false;
	public static boolean isDisRealMODEL = false;
	public static boolean isDisplayQRCode = true;
	public static boolean testdownspeed = false;
	public static boolean bLcdOffDelay = false;

	/* ---------------- storage paths ---------------- */

	public static String sdcardDir = "";
	// External SD card root, null when none is mounted
	public static String extSdDir = null;
	public static String UsbDisk = "";
	// 1 while an SD card is mounted (UsbReceiver)
	public static int MOUNTED_SD = 0;
	// "0" internal storage, "1" SD card
	public static String stroge = "0";

	// Directory names under sdcardDir
	public static String Appdir = "vsplayer";
	public static String filedir = "files";
	public static String Resdir = "res";
	public static String dbpath_dir = "db";
	// Base database: asset name and file name under FILE_DB_ZCP_PATH
	public static String dbpath = "zcp.db";
	// Saved network settings (JSON with ip, port, devicecode, devicename, worktype) under Respath
	public static String netConfig = "network.txt";
	// Picture names under Respath
	public static String mainjpg = "main.jpg";
	public static String screenfailjpg = "screenfail.jpg";
	// Properties file in the app files dir
	public static String ErrorLogName = "errorlog.properties";
	// Name of the player APK on the update server
	public static String c_apkname = "vsplayer";

	public static String db_sdcardDir = "";
	public static String playDir = "";
	public static String Respath = "";
	public static String tempDir = "";
	public static String SyslogDir = "";
	public static String LogDir = "";
	public static String templateDir = "";
	public static String screentempDir = "";
	public static String FILE_DB_ZCP_PATH = "";
	public static String FILE_DB_ZCP = "";
	// Prefix: file names are appended directly
	public static String FILE_DOWNLOAD_PATH = "";
	public static String FILE_RES_UPDATEDOWN_PATH = "";
	public static String Main_Poster_path = "";
	public static String FileManager_Path_Last = "";

	// Paths that MainSysParamMgr.initSystemPath also sets (same formulas)
	public static String fileDir = "";
	public static String TQDIR = "";
	public static String HLDIR = "";
	public static String updateDir = "";
	public static String offDir = "";
	public static String tDir = "";
	public static String fDir = "";
	public static String uDir = "";
	public static String cDir = "";
	public static String sdcardTemp = "";
	public static String playPath = "";
	public static String playStylePath = "";
	public static String playTextPath = "";

	// Key/value files for Tool.loadConfig / Tool.saveConfig
	public static String config = "";
	public static String config2 = "";
	public static String config3 = "";
	public static String config4 = "";

	/* ---------------- server settings ---------------- */

	// Values the one-key restore writes back
	public static String defaultserverAddr = "www.signage.example";
	public static String defaultserverPort = "80";
	public static String defaultDevicecode = "";
	public static String defaultworktype = "0";

	// Filled from the saved network settings (loadnetwork) or the guide
	public static String serverAddr = defaultserverAddr;
	public static String serverPort = defaultserverPort;
	public static String devicecode = defaultDevicecode;
	public static String dev_name = "";
	// "1" routes through /adcroute, anything else /adc
	public static String worktype = defaultworktype;
	// Last saved network JSON
	public static String network = "";
	public static int userchange = 0;
	public static String isNeedNewLoginQRCode = "0";
	public static boolean resetServer_need_upMapInfo = false;
	public static boolean changeServer = false;
	public static int changeServerErrorCount = 0;

	// Values a LAN host announced (GuideActivity)
	public static boolean dis_update = false;
	public static String dis_serverAddr = "";
	public static String dis_serverPort = "";
	public static String dis_devicecode = "";

	// Built from serverAddr/serverPort (again in init() and when the network setting is loaded)
	public static String LoginServerAddr = getServerBase() + "adc";
	public static String AccessServer = getServerBase() + "adc/linksrv_getServerInfo.do";

	// Answer of linksrv_getServerInfo (NTClientDevMgr)
	public static String posturl = "";
	public static JSONArray backup_posturl = null;
	public static int postIndex = 0;
	public static String trackerurl = "";
	public static String his_ip = "";
	public static int his_port = 0;
	public static int clientcount = 0;
	public static int fixed_serverIp = 1;
	public static String item_url_prefix_variable = "";
	public static int reboot_free_count_max = 2;
	public static int reboot_free_max_tick = 65000;
	public static int reboot_free_min_tick = 26400;
	public static String db_cMark = "";
	public static boolean needuploadPlayCount = false;
	public static int delayuploadTimes = 0;
	public static String upload_faceimg_trd = "0";
	public static int remote_qrcode = 0;
	public static String remote_qrcode_url = "";
	public static String WMP_APP_ID = "";
	public static String WMP_APP_DOMAIN = "";
	public static String WMP_SNS_SCOPE = "snsapi_base";
	public static String pm_wmp_qrcodeurl = "";
	public static int currentQRCodeType = 0;
	public static String usbmode = "0";

	// Wi-Fi transfer / private CDN
	public static String transferType = "0";
	public static String transferServer = "0";
	public static String transferAddr = "";
	public static String transferApName = "";
	public static String transferApPsw = "";

	// Seconds to wait before retrying a failed post
	public static int postDelay = 5;

	/* ---------------- device identity and state ---------------- */

	public static String devmac = "";
	public static String devmac_true = "";
	public static String cpuid = "";
	public static String SN = "";
	// Board type code from isZCBoard(), -1 on other boards
	public static int iszcboard = -1;
	public static String boardModel = Build.MODEL;
	public static int DevType = AdcDevType.Dev_Adver;
	public static int ParkingType = 0;
	public static String version_code = "";
	public static String version_id = "";
	public static String version_str = "";
	public static String version_prefix = "Ver";
	public static int version_mode = 0;
	public static int fileVersion = 0;
	public static int cfgversion = 0;
	public static String change_name = "0";
	public static String appcfg_id = "";
	public static String appcfg_name = "";
	public static String SupportAPPVersion = "";
	// 1 when the companion system service is installed (Appstart)
	public static int isInstallServices = 0;
	public static boolean online = false;
	public static boolean errorstatus = false;
	public static String errortime = "";
	// 0 none, 1 Wi-Fi, 2 ethernet, 3 mobile
	public static int NetType = 0;
	public static int level_4G = 0;
	public static int level_WIFI = 0;
	public static boolean checkwifi = false;
	public static int wifiStatus = 0;
	public static int WifiPostDelay = 2000;
	public static EthernetItem ethernetItem = new EthernetItem();

	// Screen size of the main, second and third display
	public static int m_ScreenWidth = 1920;
	public static int m_ScreenHeight = 1080;
	public static int m_ScreenWidth2 = 1920;
	public static int m_ScreenHeight2 = 1080;
	public static int m_ScreenWidth3 = 1920;
	public static int m_ScreenHeight3 = 1080;
	public static int width = 1920;
	public static int height = 1080;
	// Lowest SDK level that plays video through VideoMixPlayer2
	public static int videoLevel = Build.VERSION_CODES.M;
	public static boolean ishdrSupport = false;

	/* ---------------- system settings ---------------- */

	// Volume in percent
	public static int volume = 100;
	// Start on boot: "1" on, "0" off
	public static String boot = "1";
	public static int SaveType = 0;
	// Hours without link before a reboot, 0 off
	public static int offlineRebootTime = 0;
	public static String isUsePwd = "0";
	public static String pwd = "";
	// Power timing string ("^"-separated entries)
	public static String timing = "";
	public static boolean isContinuePlay = false;
	public static boolean isTouchImg_fullscreen = false;
	public static boolean isswitchprogram = false;
	public static int disfloatwindow = 0;
	public static int is_subscreen_mode = 0;
	// Settings popups: tick length in ms, and ticks left before the program resumes
	public static int delaySetupTime = 200;
	public static int delayFinishProgram = 0;

	/* ---------------- play options ---------------- */

	public static int playstatus = 0;
	public static int disStyle = 0;
	public static int playModeStyle = 0;
	public static int ImgModeStyle = 0;
	public static int playEffect = 0;
	public static int ImgEffect = 0;
	public static int AloneScreen2 = 0;
	public static boolean isRestorePlay = false;
	public static boolean sync_program_video_priority = false;
	public static boolean sync_program_audio_priority = false;
	public static AdcPlayPlanPublish mProgram = new AdcPlayPlanPublish();
	public static int MarqueFrontSize = 35;
	public static ArrayList<String> templatelist = new ArrayList<String>();

	// Standalone (USB) options
	public static String usbImgTime = "10";
	public static String usbShowDate = "0";
	public static String usbShowTime = "0";
	public static String usbShowDevice = "0";
	public static String usbDatehour24 = "1";
	public static int usbDatepos = 0;
	public static int usbDatesize = 1;
	public static int usbDatecolor = Color.RED;
	public static int usbSource = 0;
	public static String useUsb_Text = "0";
	public static String useUsb_Music = "0";
	public static String txtusb_movespeed = "1";
	public static String txtusb_fontsize = "36";
	public static String txtusb_bgcolor = "0";
	public static String txtusb_color = "#FF0000";
	public static String txtusb_transparent = "0";

	// Text-to-speech engines: preferred package (empty: choose), Google, iFlytek
	public static String packname = "";
	public static String googleTTs = "com.google.android.tts";
	public static String iflyTTS = "com.iflytek.speechcloud";

	/* ---------------- queues and download state ---------------- */

	// Server messages waiting for the work thread
	public static ArrayList<AdcMsgTask> msglist = new ArrayList<AdcMsgTask>();
	public static boolean msglistLock = false;
	// Replies waiting to be sent on the link
	public static ArrayList<AdcMsg> sendmsglist = new ArrayList<AdcMsg>();
	// Play plans (iType 0) and plan groups (iType 1) in hand
	public static ArrayList<AdcBaseObject> Downlist = new ArrayList<AdcBaseObject>();
	// Plans waiting for their files
	public static ArrayList<AdcBaseObject> planlist = new ArrayList<AdcBaseObject>();
	// Files of the current plan, APKs, and other files (backgrounds)
	public static ArrayList<DownItem> templist = new ArrayList<DownItem>();
	public static ArrayList<DownItem> Apklist = new ArrayList<DownItem>();
	public static ArrayList<DownItem> DownOtherlist = new ArrayList<DownItem>();
	public static boolean runThread = false;
	// 0 idle, 1 APK, 2 plan files, 3 other files
	public static int downStatus = 0;
	// Speed limit in KB/s, 0 unlimited
	public static int downSpeed = 0;
	public static String downSpeed_endtime = "";
	public static boolean isCdnDown = false;
	public static boolean isCdnChangeBit = false;
	public static String cdnreqid = "";
	public static boolean downing = false;
	public static String downmsg = "";
	public static long downtotal = 0;
	public static long alltotal = 0;
	// Connect/read timeout unit (x3 seconds) and speed limit (KB/s, 0 none) of ZYHttpDown
	public static int lian = 10;
	public static int xiansu = 0;

	// Config changes waiting to be saved by MainMsgDo
	public static int change = 0;
	public static String newsendkey = "";
	public static String newplaylist = "";
	public static String newdplist = "";
	public static String newtimelist = "";
	public static String newcblist = "";
	public static boolean delayinit = false;
	public static int delayinit_count = 0;
	public static boolean IsMissfile = false;
	public static boolean isAppExit = false;
	public static boolean isInstall = true;
	public static int installNum = 0;
	public static boolean updateapk = false;

	/* ---------------- shared objects ---------------- */

	// UI handler of the running screen (MainActivity, demoService or FactoryActivity)
	public static Handler handler = null;
	// Handler on a background thread of its own (init): KeyMan injects keys there, which
	// Instrumentation refuses to do on the main thread
	public static Handler shandler = null;
	// Handler of the open Wi-Fi settings popup
	public static Handler wifiHandler = null;
	public static ZCcloudDataHelper zcpdb = null;
	public static VSToast vsToast = null;
	public static MainMsgDo mainMsgDo = null;
	public static NetUDP SearchHostUDP = null;
	public static CustomTime.TimeTool timeTool = new CustomTime.TimeTool();
	public static LcdOnoffCustomTime.LCDTimeTool lcdonoffTimeTool = new LcdOnoffCustomTime.LCDTimeTool();
	public static ADCDateTimeUtil adt = new ADCDateTimeUtil();
	public static ImageLoader imageLoader = new ImageLoader();
	public static Set<LoadVideoCoverTask> taskCollection = new HashSet<LoadVideoCoverTask>();

	/**
	 * Memory cache of thumbnails, keyed by url; takes an eighth of the heap.
	 */
	public static class ImageLoader
	{
		private LruCache<String, Bitmap> mMemoryCache;

		public ImageLoader()
		{
			int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
			mMemoryCache = new LruCache<String, Bitmap>(cacheSize)
			{
				@Override
				protected int sizeOf(String key, Bitmap bitmap)
				{
					return bitmap.getByteCount();
				}
			};
		}

		public void addBitmapToMemoryCache(String key, Bitmap bitmap)
		{
			if (getBitmapFromMemoryCache(key) == null)
			{
				mMemoryCache.put(key, bitmap);
			}
		}

		public Bitmap getBitmapFromMemoryCache(String key)
		{
			return mMemoryCache.get(key);
		}
	}

	/**
	 * Sets the storage paths, the server addresses derived from the settings, the screen size
	 * and the main-thread handler. Appstart calls it before routing.
	 */
	public static void init()
	{
		sdcardDir = Environment.getExternalStorageDirectory().getAbsolutePath();
		String appRoot = sdcardDir + "/" + Appdir;
		db_sdcardDir = appRoot;
		playDir = appRoot + "/" + filedir;
		Respath = appRoot + "/" + Resdir;
		tempDir = appRoot + "/temp";
		SyslogDir = sdcardDir + "/zclog";
		LogDir = appRoot + "/log";
		templateDir = appRoot + "/template";
		screentempDir = appRoot + "/screentemp";
		FILE_DB_ZCP_PATH = appRoot + File.separator + dbpath_dir;
		FILE_DB_ZCP = FILE_DB_ZCP_PATH + File.separator + dbpath;
		FILE_DOWNLOAD_PATH = appRoot + "/download/";
		FILE_RES_UPDATEDOWN_PATH = appRoot + "/update";
		Main_Poster_path = Respath + "/poster.jpg";

		fileDir = sdcardDir + "/files/";
		TQDIR = sdcardDir + "/tq";
		HLDIR = sdcardDir + "/hl";
		updateDir = sdcardDir + "/update/";
		offDir = sdcardDir + "/off/";
		tDir = sdcardDir + "/temp";
		fDir = sdcardDir + "/files";
		uDir = sdcardDir + "/update";
		cDir = sdcardDir + "/camera";
		sdcardTemp = sdcardDir + "/temp/";
		playPath = sdcardDir + "/zcfile/";
		playStylePath = playPath + "/full/";
		playTextPath = playStylePath + "/text/";

		config = sdcardDir + "/config.ini";
		config2 = sdcardDir + "/config2.ini";
		config3 = sdcardDir + "/config3.ini";
		config4 = offDir + "config.ini";

		initServerAddr();

		iszcboard = isZCBoard();

		DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
		if (dm != null && dm.widthPixels > 0 && dm.heightPixels > 0)
		{
			m_ScreenWidth = width = dm.widthPixels;
			m_ScreenHeight = height = dm.heightPixels;
		}

		if (shandler == null)
		{
			android.os.HandlerThread keyThread = new android.os.HandlerThread("shandler");
			keyThread.start();
			shandler = new Handler(keyThread.getLooper());
		}
	}

	/**
	 * LoginServerAddr and AccessServer from serverAddr/serverPort; again each time the agent loads
	 * the saved network setting.
	 */
	public static void initServerAddr()
	{
		String base = getServerBase();
		LoginServerAddr = base + "adc";
		AccessServer = base + "adc/linksrv_getServerInfo.do";
	}

	/**
	 * "http://addr[:port]/" of the configured server; port 80 is left out.
	 */
	private static String getServerBase()
	{
		if ("80".equals(serverPort) || "".equals(serverPort))
		{
			return "http://" + serverAddr + "/";
		}
		return "http://" + serverAddr + ":" + serverPort + "/";
	}

	/**
	 * Update server of debug builds; callers append "DownloadFile?filename=...".
	 */
	public static String getUpdateServerAddr()
	{
		return getServerBase() + "adc/";
	}

	/**
	 * Update server of release builds; callers append "DownloadFile?filename=...".
	 */
	public static String getUpdateServerAddr_Release()
	{
		return getServerBase() + "adc/";
	}

	/**
	 * Name of the version file (JSON array with verCode, verName, url) on the update server.
	 */
	public static String getapk_vertxt()
	{
		return c_apkname + "_ver.txt";
	}

	/**
	 * Asks the player to end the program after ms milliseconds (the videos left to play).
	 */
	public static void send_adjust_RemainPlayTime(long ms)
	{
		if (sync_program_video_priority)
		{
			Message message = Message.obtain();
			message.what = 135;
			Bundle bundle = new Bundle();
			bundle.putString("ms", String.valueOf(ms));
			message.setData(bundle);
			handler.sendMessage(message);
		}
	}

	/**
	 * Same as send_adjust_RemainPlayTime, for the last audio track.
	 */
	public static void send_adjust_RemainAudioPlayTime(long ms)
	{
		if (sync_program_audio_priority)
		{
			Message message = Message.obtain();
			message.what = 135;
			Bundle bundle = new Bundle();
			bundle.putString("ms", String.valueOf(ms));
			message.setData(bundle);
			handler.sendMessage(message);
		}
	}

	/**
	 * Board type code kept in the system property persist.sys.zcboard; -1 when the property is
	 * missing or not a number.
	 */
	public static int isZCBoard()
	{
		try
		{
			return Integer.parseInt(getPropStr("persist.sys.zcboard").trim());
		}
		catch (Exception e)
		{
			return -1;
		}
	}

	public static String getPropStr(String key)
	{
		return getPropStr(key, "");
	}

	/**
	 * Reads a system property through android.os.SystemProperties.get, which apps can only
	 * reach by reflection; gives def on failure.
	 */
	public static String getPropStr(String key, String def)
	{
		try
		{
			Class<?> c = Class.forName("android.os.SystemProperties");
			Method get = c.getMethod("get", String.class, String.class);
			String value = (String) get.invoke(null, key, def);
			return value != null ? value : def;
		}
		catch (Exception e)
		{
			return def;
		}
	}
}
