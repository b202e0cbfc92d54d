package com.zalvebex.main;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.display.DisplayManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renlalio.adcmq.ADCMQTool;
import com.renlalio.model.AdcAdvItem;
import com.renlalio.model.AdcDeviceOnOff;
import com.renlalio.model.AdcMarquePlanPublish;
import com.renlalio.model.AdcMarquePlanPublishRevoke;
import com.renlalio.model.AdcPlayExecute;
import com.renlalio.model.AdcPlayPlanPublish;
import com.renlalio.model.AdcProgramInfo;
import com.renlalio.model.AdcScreen2Info;
import com.renlalio.model.AdcTouchInfo;
import com.renlalio.model.AdcTouchList;
import com.renlalio.model.item.AdcDeviceMaterialItem;
import com.renlalio.model.item.AdcDeviceMaterialStats;
import com.renlalio.model.item.CtrlDataItem;
import com.renlalio.model.item.MixItem;
import com.renlalio.model.item.NewTxtItem;
import com.renlalio.model.item.USBPlayInfoitem;
import com.renlalio.model.item.WebPageItem;
import com.renlalio.p2p.util.AdcFileTool;
import com.seltelin.appstatusbar.VSStatusbarMgr;
import com.seltelin.appstatusbar.VSToast;
import com.vs.components.CallNumUnit;
import com.vs.components.Different2Dislay;
import com.vs.components.DifferentDislay;
import com.vs.components.PreviewProgramLayout;
import com.vs.textfont.VSScrollFontMgr;
import com.vs.textfont.VSTextFontMarqueue;
import com.vs.texttimer.VSTextTimerMgr;
import com.zalvebex.allwin.AllWinQrCodeActivity;
import com.zalvebex.setting.ModelSetting;
import com.zalvebex.setting.SettingApply;
import com.zalvebex.util.ADCDateTimeUtil;
import com.zalvebex.util.CommonData;
import com.zalvebex.util.SettingType;
import com.zalvebex.util.VSLog;
import com.zalvebex.utils.ShellUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

/**
 * The player screen (runtype 0). A full-screen AbsoluteLayout shows the program of the play plan
 * the server pushed, one display unit per item, or the standby poster while there is none.
 * demoService runs beside it as its agent (login, downloads, server commands): CommonData.handler
 * is this screen's handler, which takes the screen's codes and hands every other code to the
 * agent's handler (setAgent).
 */
public class MainActivity extends Activity
{
	public static MainActivity instance = null;
	public static NTClientAction ntClientAction = null;

	private static final String TAG = "MainActivity";
	// Height of the status bar strip at the bottom of the screen
	private static final int STATUSBAR_HEIGHT = 40;
	// Request code of the first-run wizard (GuideActivity), as the factory screen and the hub use it
	private static final int GUIDE_REQUEST = 37;
	// Request code of the exit confirmation (Exit)
	private static final int EXIT_REQUEST = 38;

	private Handler handler = null;
	private Handler timer = new Handler();
	private demoService agent = null;
	private Handler agentHandler = null;
	private MainMsgDo mainMsgDo = null;

	private int screenWidth;
	private int screenHeight;
	private AbsoluteLayout mainLayout;
	private AbsoluteLayout programLayout;
	private View standbyView;
	private View previewView = null;
	private ZCViewObjMgr viewObjMgr;
	// Lays the scenes out on programLayout; the other two show secondscreen/thirdscreen
	private DifferentDislay programView;
	private DifferentDislay secondDisplay = null;
	private Different2Dislay thirdDisplay = null;
	// The companion's set1screen: no presentation until its set2screen
	private boolean oneScreen = false;

	// The plan on screen, its scenes, the scene shown and when it started
	private AdcPlayPlanPublish plan = null;
	private ArrayList<AdcProgramInfo> scenes = new ArrayList<AdcProgramInfo>();
	private int sceneIndex = -1;
	private long sceneStart = 0;
	private String sceneStartText = "";
	// A touched unit's scenes are on screen instead of the plan's scene
	private boolean touchShown = false;
	private AdcDeviceMaterialStats materialStats = null;

	// At every minute the plan whose date and time window holds now is chosen again
	private final Runnable minute = new Runnable()
	{
		@Override
		public void run()
		{
			schedule();
			timer.postDelayed(this, 60000 - System.currentTimeMillis() % 60000);
		}
	};

	private final Runnable sceneEnd = new Runnable()
	{
		@Override
		public void run()
		{
			if (touchShown)
			{
				showScene(sceneIndex);
			}
			else if (scenes.size() > 1)
			{
				recordPlay();
				showScene((sceneIndex + 1) % scenes.size());
			}
			else
			{
				recordPlay();
				startScene(scenes.get(sceneIndex));
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		instance = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getRealMetrics(dm);
		screenWidth = CommonData.m_ScreenWidth = dm.widthPixels;
		screenHeight = CommonData.m_ScreenHeight = dm.heightPixels;

		mainLayout = new AbsoluteLayout(this);
		mainLayout.setBackgroundColor(Color.BLACK);
		setContentView(mainLayout);
		viewObjMgr = new ZCViewObjMgr(this, this, mainLayout);
		programLayout = new AbsoluteLayout(this);
		viewObjMgr.addView(programLayout, AbsoluteLayout.class, false, true, new AbsoluteLayout.LayoutParams(screenWidth, screenHeight, 0, 0));
		standbyView = View.inflate(this, R.layout.appstart, null);
		viewObjMgr.addView(standbyView, View.class, false, true, new AbsoluteLayout.LayoutParams(screenWidth, screenHeight, 0, 0));
		programView = new DifferentDislay(this, getWindowManager().getDefaultDisplay(), programLayout, screenWidth, screenHeight);

		CommonData.vsToast = new VSToast(this);
		CommonData.mainMsgDo = mainMsgDo = new MainMsgDo(this);
		VSStatusbarMgr.setScreenParams(screenWidth, screenHeight);
		VSStatusbarMgr.init_StatusBar(this, viewObjMgr, mainLayout, 0, screenHeight - STATUSBAR_HEIGHT, screenWidth, STATUSBAR_HEIGHT, Color.TRANSPARENT);
		// The overlays: server subtitles at the bottom, the marquee of the files' text.txt/rss.txt
		VSScrollFontMgr.setScreenParams(screenWidth, screenHeight);
		VSScrollFontMgr.init_ScrollFont(this, mainLayout, screenWidth, screenHeight);
		VSTextFontMarqueue.init_textmarq(this, CommonData.sdcardDir);
		initHandler();
		showStandby();
		startService(new Intent(this, demoService.class));
	}

	@Override
	protected void onDestroy()
	{
		timer.removeCallbacksAndMessages(null);
		recordPlay();
		programView.removeAllView();
		if (secondDisplay != null)
			secondDisplay.dismiss();
		if (thirdDisplay != null)
			thirdDisplay.dismiss();
		if (ZCScreenCtrl.instance != null)
			ZCScreenCtrl.instance.unInit();
		VSStatusbarMgr.uninit_StatusBar();
		VSScrollFontMgr.delAll();
		VSScrollFontMgr.uninit_ScrollFont();
		VSTextFontMarqueue.unint_textmarq();
		VSTextTimerMgr.unint_textmarq();
		stopService(new Intent(this, demoService.class));
		if (instance == this)
			instance = null;
		super.onDestroy();
	}

	/**
	 * demoService calls this from its onCreate while the player runs: its handler becomes the
	 * delegate of this screen's handler, and CommonData.handler and mainMsgDo stay the screen's.
	 */
	void setAgent(demoService service)
	{
		agent = service;
		agentHandler = CommonData.handler;
		CommonData.handler = handler;
		CommonData.mainMsgDo = mainMsgDo;
	}

	private void initHandler()
	{
		handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				try
				{
					switch (msg.what)
					{
						// MainMsgDo: preview 0, tick 1, server info query 2
						case 0:
						case 1:
						case 2:
							mainMsgDo.doMsg(msg);
							break;
						// NTClientWorks posts 3 with the message of a plan it has seen; sysApp posts
						// 3 alone to reset the link
						case 3:
							if (msg.getData().getString("msg") != null)
								PlanIntake.onPlanAgain(msg.getData().getString("msg"));
							else
								mainMsgDo.doMsg(msg);
							break;
						case 4:
							PlanIntake.onPlan(msg.getData().getString("msg"), 0);
							break;
						case 95:
							PlanIntake.onPlan(msg.getData().getString("msg"), 1);
							break;
						case 96:
							PlanIntake.onPlanAgain(msg.getData().getString("msg"));
							break;
						// The agent's start: login, threads, database
						case 151:
							passToAgent(msg);
							onAgentStarted();
							break;

						// Unit reports
						case 6:
							VSLog.Tracelog("i", TAG, "media player reset");
							break;
						case 73:
							CommonData.zcpdb.insert_AdcUsbPlayExe(JSON.parseObject(msg.getData().getString("msgbody"), USBPlayInfoitem.class));
							break;
						case 85:
							onTouch(msg.getData().getString("touchlist"));
							break;
						case 135:
							onRemainPlayTime(Long.parseLong(msg.getData().getString("ms")));
							break;
						case 187:
							VSLog.Tracelog("i", TAG, "stream buffering");
							break;
						case 188:
							VSLog.Tracelog("i", TAG, "stream playing");
							break;
						case 191:
							onMaterialPlayed(msg.getData().getString("msgbody"));
							break;
						// Control data (ctrl_data, ctrl_data_corridor) for the control-data units
						case 89:
						case 90:
							programView.setCtrlData(JSON.parseObject(msg.getData().getString("msgbody"), CtrlDataItem.class));
							break;

						// Server subtitles (marqueplan, marqueplan_revoke)
						case 12:
							CommonData.zcpdb.insert_MarquePlan(JSON.parseObject(msg.getData().getString("msgbody"), AdcMarquePlanPublish.class));
							VSScrollFontMgr.addcontext(msg.getData().getString("msgbody"));
							break;
						case 41:
						{
							String itemId = JSON.parseObject(msg.getData().getString("msgbody"), AdcMarquePlanPublishRevoke.class).itemId;
							CommonData.zcpdb.revoke_Marque(itemId);
							VSScrollFontMgr.delcontext(itemId);
						}
						break;
						// ctrl_clock: the clock overlay's text settings; an empty body turns it off
						case 13:
							CommonData.zcpdb.insert_deviceinfo("datetime", msg.getData().getString("msgbody"));
							showClock(msg.getData().getString("msgbody"));
							break;
						// The call-number side bar, shown, hidden, and a number called
						case 116:
						case 117:
							showCallNum(msg.what == 116);
							break;
						case 124:
						{
							CallNumUnit callNum = CallNumUnit.getInstance(MainActivity.this);
							callNum.setSpeakString(msg.getData().getString("msgbody"));
							callNum.addlist();
						}
						break;

						// What the setting screens save, the screen on/off schedule (ctrl_lcd_onoff);
						// the Wi-Fi list's refresh (WifiReceiver); the first-run wizard (OtherReceiver's
						// guide broadcast)
						case 8:
						case 15:
						case 100:
						case 44:
						case 0x2B:
						case 0x2D:
						case 180:
						case 107:
						case 108:
						case 109:
						case 110:
						case 143:
							SettingApply.apply(MainActivity.this, msg.what, msg.getData().getString("msgbody"));
							break;
						case 47:
							if (CommonData.wifiHandler != null)
								CommonData.wifiHandler.sendEmptyMessage(47);
							break;
						case 111:
							startActivityForResult(new Intent(MainActivity.this, GuideActivity.class), GUIDE_REQUEST);
							break;

						// The companion's broadcasts (BootUpReceiver): the power timing asked for
						// again goes to the board as the timing setting does; the exit broadcast
						// closes the player
						case 63:
							SettingApply.apply(MainActivity.this, 8, CommonData.timing);
							break;
						case 190:
							finish();
							break;
						// A parking message (demoService, msgtype parking): its fields are the
						// screen's extras; a new one replaces the one showing
						case 200:
							showPark(msg.getData().getString("msgbody"));
							break;
						// Screen off of a game machine: the lock screen with the remote QR code
						// (the link server's remote_qrcode_url, when it turns remote_qrcode on);
						// screen on: its unlock animation, which closes it
						case 1001:
							if (AllWinQrCodeActivity.instance == null)
								startActivity(new Intent(MainActivity.this, AllWinQrCodeActivity.class)
										.putExtra("qrcode", CommonData.remote_qrcode == 1 ? CommonData.remote_qrcode_url : ""));
							break;
						case 1000:
							if (AllWinQrCodeActivity.instance != null)
								AllWinQrCodeActivity.instance.doInitFrameAnimation();
							break;
						// The companion's set1screen (158): the presentations go; set2screen (157):
						// they show the scene on screen again
						case 157:
						case 158:
							oneScreen = msg.what == 158;
							if (plan != null)
								showOtherScreens(scenes.get(sceneIndex));
							break;

						// The agent takes the receivers' codes it handles (54, 163, 170-172); no code
						// acts on the others (49, 57, 65, 70, 71, 94, 146, 159, 168), which end
						// there unhandled.

						default:
							passToAgent(msg);
							break;
					}
				}
				catch (Exception e)
				{
					VSLog.Tracelog("e", TAG, "handleMessage " + msg.what + ": " + e.toString());
				}
			}
		};
		CommonData.handler = handler;
	}

	/**
	 * The menu key (a remote's, or the debug menu's) opens the settings hub.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_MENU)
		{
			new ModelSetting(this).showSettingWindow(SettingType.baseSetting);
			return true;
		}
		// The back key asks before the player closes (Exit: 0 close, 2 stay)
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			startActivityForResult(new Intent(this, Exit.class), EXIT_REQUEST);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The network setting the first-run wizard returns (1, or 4 with Wi-Fi transfer) goes to the
	 * agent as code 18: it is saved and the agent logs in with it.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == GUIDE_REQUEST && (resultCode == 1 || resultCode == 4))
		{
			Message message = handler.obtainMessage(18);
			message.getData().putString("msgbody", data.getStringExtra("params"));
			handler.sendMessage(message);
			CommonData.vsToast.addToast(getString(R.string.setting_finish), Toast.LENGTH_LONG);
		}
		if (requestCode == EXIT_REQUEST && resultCode == 0)
			finish();
	}

	private void passToAgent(Message msg)
	{
		try
		{
			if (agentHandler != null)
				agentHandler.dispatchMessage(msg);
		}
		catch (Exception e)
		{
			VSLog.Tracelog("e", TAG, "agent " + msg.what + ": " + e.toString());
		}
	}

	/**
	 * After the agent's start (dirs, database, login): its link, the screen on/off schedule that
	 * was saved, and the last plan whose files were complete.
	 */
	private void onAgentStarted()
	{
		ntClientAction = demoService.ntClientAction;
		// The settings the setting screens saved
		SettingApply.load(this);
		ZCScreenCtrl screenCtrl = ZCScreenCtrl.getInstance(this);
		Cursor cursor = CommonData.zcpdb.getRecordSet("select param from DeviceInfo where name = 'lcd_onoff_cfg'");
		if (cursor != null)
		{
			screenCtrl.set_lcd_onoff_cfg(JSON.parseObject(cursor.getString(0), AdcDeviceOnOff.class).param);
			cursor.close();
		}
		// The clock overlay and the subtitles that are not revoked
		cursor = CommonData.zcpdb.getRecordSet("select param from DeviceInfo where name = 'datetime'");
		if (cursor != null)
		{
			showClock(cursor.getString(0));
			cursor.close();
		}
		cursor = CommonData.zcpdb.getRecordSet("select * from AdcMarquePlanPublish where revoke = 0 order by iID");
		for (boolean row = cursor != null; row; row = cursor.moveToNext())
		{
			JSONObject marque = new JSONObject();
			for (String column : cursor.getColumnNames())
				marque.put(column, cursor.getString(cursor.getColumnIndex(column)));
			VSScrollFontMgr.addcontext(marque.toJSONString());
		}
		if (cursor != null)
			cursor.close();
		timer.removeCallbacks(minute);
		minute.run();
	}

	/**
	 * Shows the plan loadLastPlan chooses for now, or the standby poster when none is in its window.
	 */
	void schedule()
	{
		AdcPlayPlanPublish p = loadLastPlan();
		if (p != null && (plan == null || !p.playplan_pub_id.equals(plan.playplan_pub_id)))
			play(p);
		else if (p == null && plan != null)
		{
			timer.removeCallbacks(sceneEnd);
			recordPlay();
			plan = null;
			showStandby();
		}
	}

	private void showClock(String cfg)
	{
		VSTextTimerMgr.unint_textmarq();
		if (cfg != null && !"".equals(cfg))
			VSTextTimerMgr.init_textmarq(this, mainLayout, cfg, "", CommonData.config2, 0, 0);
	}

	/**
	 * The call-number side bar on the right quarter of the screen.
	 */
	private void showCallNum(boolean show)
	{
		View side = CallNumUnit.getInstance(this).mRootView;
		if (show && side.getParent() == null)
			mainLayout.addView(side, new AbsoluteLayout.LayoutParams(screenWidth / 4, screenHeight, screenWidth * 3 / 4, 0));
		else if (!show)
			mainLayout.removeView(side);
	}

	/**
	 * The plan whose files were complete (downfinish 3) and whose dates (sDate..eDate) and time of
	 * day (beginTime..endTime) hold now, an empty bound being open; priorPlay first, then the
	 * newest. A plan group gets its items back from AdcPlayPlanItem.
	 */
	private AdcPlayPlanPublish loadLastPlan()
	{
		String day = ADCDateTimeUtil.getTodayDate();
		String time = ADCDateTimeUtil.getTodayDateTime2().substring(11);
		Cursor cursor = CommonData.zcpdb.getReadableDatabase().rawQuery("select * from AdcPlayPlanPublish where downfinish = 3"
				+ " and substr(ifnull(sDate, ''), 1, 10) <= ? and (ifnull(eDate, '') = '' or substr(eDate, 1, 10) >= ?)"
				+ " and ifnull(beginTime, '') <= ? and (ifnull(endTime, '') = '' or endTime >= ?)"
				+ " order by priorPlay desc, createTime desc, iID desc limit 1", new String[]{day, day, time, time});
		if (!cursor.moveToFirst())
		{
			cursor.close();
			CommonData.zcpdb.closeDatabase();
			return null;
		}
		AdcPlayPlanPublish p = new AdcPlayPlanPublish();
		p.playplan_pub_id = cursor.getString(cursor.getColumnIndex("playplan_pub_id"));
		p.pubstatus_id = cursor.getString(cursor.getColumnIndex("pubstatus_id"));
		p.itemId = cursor.getString(cursor.getColumnIndex("itemId"));
		p.item = cursor.getString(cursor.getColumnIndex("item"));
		p.item_url_prefix = cursor.getString(cursor.getColumnIndex("item_url_prefix"));
		p.createTime = cursor.getString(cursor.getColumnIndex("createTime"));
		p.iprogramType = cursor.getInt(cursor.getColumnIndex("iprogramType"));
		cursor.close();
		CommonData.zcpdb.closeDatabase();
		if (p.iprogramType == 1)
		{
			JSONArray items = new JSONArray();
			Cursor ci = CommonData.zcpdb.getReadableDatabase().rawQuery("select * from AdcPlayPlanItem where programId = ? order by iId", new String[]{p.itemId});
			while (ci.moveToNext())
			{
				AdcAdvItem adv = new AdcAdvItem();
				adv.item = ci.getString(ci.getColumnIndex("item"));
				adv.itemId = ci.getString(ci.getColumnIndex("itemId"));
				adv.stime = ci.getInt(ci.getColumnIndex("stime"));
				adv.count = ci.getInt(ci.getColumnIndex("count"));
				items.add(adv);
			}
			ci.close();
			CommonData.zcpdb.closeDatabase();
			p.itemList = items.toJSONString();
		}
		return p;
	}

	/* ---------------- play plans ---------------- */

	// PlanIntake takes the plans the server pushes; these read their scenes and files

	static String sourceOf(JSONObject img)
	{
		return img.get("source") != null ? img.getString("source") : img.getString("src");
	}

	/**
	 * The scenes of a plan: its item is one program or an array of them. A plan group plays the
	 * scenes of each of its items in turn, each for the item's stime when the scene sets no
	 * scenetime.
	 */
	static ArrayList<AdcProgramInfo> getScenes(AdcPlayPlanPublish p)
	{
		ArrayList<AdcProgramInfo> list = new ArrayList<AdcProgramInfo>();
		if (p.itemList != null && !"".equals(p.itemList))
		{
			for (AdcAdvItem adv : JSON.parseArray(p.itemList, AdcAdvItem.class))
			{
				for (AdcProgramInfo scene : parseScenes(adv.item))
				{
					if (scene.scenetime <= 0)
						scene.scenetime = adv.stime;
					list.add(scene);
				}
			}
		}
		else
		{
			list.addAll(parseScenes(p.item));
		}
		return list;
	}

	private static ArrayList<AdcProgramInfo> parseScenes(String item)
	{
		ArrayList<AdcProgramInfo> list = new ArrayList<AdcProgramInfo>();
		if (item == null || "".equals(item.trim()))
			return list;
		if (item.trim().startsWith("["))
			list.addAll(JSON.parseArray(item, AdcProgramInfo.class));
		else
			list.add(JSON.parseObject(item, AdcProgramInfo.class));
		return list;
	}

	/* ---------------- showing ---------------- */

	/**
	 * Shows a plan from its first scene; it replaces the plan on screen.
	 */
	private void play(AdcPlayPlanPublish p)
	{
		timer.removeCallbacks(sceneEnd);
		recordPlay();
		plan = p;
		CommonData.mProgram = p;
		scenes = getScenes(p);
		if (scenes.size() == 0)
		{
			plan = null;
			showStandby();
			return;
		}
		showScene(0);
	}

	/**
	 * Lays out one scene: every datalist item becomes the unit its "from" names, scaled from the
	 * scene's width/height to the screen. The scene lasts scenetime seconds (none: until the next
	 * plan).
	 */
	private void showScene(int index)
	{
		sceneIndex = index;
		touchShown = false;
		AdcProgramInfo scene = scenes.get(index);
		removePreview();
		standbyView.setVisibility(View.GONE);
		startScene(scene);
		programView.playScreenProgram(onDisk(JSON.parseObject(JSON.toJSONString(scene), AdcScreen2Info.class)), sceneStart, 0, false);
		showOtherScreens(scene);
	}

	private void startScene(AdcProgramInfo scene)
	{
		sceneStart = System.currentTimeMillis();
		sceneStartText = ADCDateTimeUtil.getTodayDateTime();
		timer.removeCallbacks(sceneEnd);
		if (scene.scenetime > 0)
			timer.postDelayed(sceneEnd, scene.scenetime * 1000L);
	}

	/**
	 * The scene as the units take it: a file missing from playDir leaves its list (an item left
	 * with none is skipped), and an item without "from" is dropped.
	 */
	private static AdcScreen2Info onDisk(AdcScreen2Info screen)
	{
		if (screen.backcolor == null)
			screen.backcolor = "";
		for (int i = screen.datalist.size() - 1; i >= 0; i--)
		{
			JSONObject item = screen.datalist.getJSONObject(i);
			if (item.get("from") == null)
			{
				screen.datalist.remove(i);
				continue;
			}
			JSONArray imgs = item.getJSONArray("curimglist");
			for (int j = imgs == null ? -1 : imgs.size() - 1; j >= 0; j--)
			{
				// Entries without a file (web pages, stream URLs) stay
				String name = AdcFileTool.getFileNameNoPath(sourceOf(imgs.getJSONObject(j)));
				if (name != null && !new File(CommonData.playDir, name).exists())
					imgs.remove(j);
			}
		}
		return screen;
	}

	/**
	 * secondscreen and thirdscreen go to the first and second presentation display, when there
	 * are such displays; a presentation the scene doesn't use is dismissed.
	 */
	private void showOtherScreens(AdcProgramInfo scene)
	{
		Display[] displays = oneScreen ? new Display[0] : ((DisplayManager) getSystemService(DISPLAY_SERVICE)).getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION);
		DisplayMetrics dm = new DisplayMetrics();
		if (scene.secondscreen != null && displays.length > 0)
		{
			if (secondDisplay == null)
			{
				displays[0].getRealMetrics(dm);
				CommonData.m_ScreenWidth2 = dm.widthPixels;
				CommonData.m_ScreenHeight2 = dm.heightPixels;
				secondDisplay = new DifferentDislay(this, displays[0]);
				secondDisplay.show();
			}
			secondDisplay.setdataStr(onDisk(scene.secondscreen), sceneStart, 0, true);
		}
		else if (secondDisplay != null)
		{
			secondDisplay.removeAllView();
			secondDisplay.dismiss();
			secondDisplay = null;
		}
		if (scene.thirdscreen != null && displays.length > 1)
		{
			if (thirdDisplay == null)
			{
				displays[1].getRealMetrics(dm);
				CommonData.m_ScreenWidth3 = dm.widthPixels;
				CommonData.m_ScreenHeight3 = dm.heightPixels;
				thirdDisplay = new Different2Dislay(this, displays[1]);
				thirdDisplay.show();
			}
			thirdDisplay.setdataStr(onDisk(scene.thirdscreen), sceneStart, 0, true);
		}
		else if (thirdDisplay != null)
		{
			thirdDisplay.removeAllView();
			thirdDisplay.dismiss();
			thirdDisplay = null;
		}
	}

	/**
	 * With no plan: the poster (CommonData.Main_Poster_path) on the start screen's layout.
	 */
	private void showStandby()
	{
		programView.removeAllView();
		ImageView poster = (ImageView) standbyView.findViewById(R.id.appstart_poster_imageview);
		File file = new File(CommonData.Main_Poster_path);
		Bitmap bitmap = file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
		poster.setImageBitmap(bitmap);
		standbyView.setVisibility(View.VISIBLE);
	}

	/**
	 * The scene that is ending goes to Playexec.
	 */
	private void recordPlay()
	{
		if (plan == null || sceneStart == 0 || touchShown)
			return;
		AdcPlayExecute exec = new AdcPlayExecute();
		exec.playplan_pub_id = plan.playplan_pub_id;
		exec.itemId = plan.itemId;
		exec.stime = sceneStartText;
		exec.eTime = ADCDateTimeUtil.getTodayDateTime();
		CommonData.zcpdb.insert_AdcPlayExe(exec);
		sceneStart = 0;
	}

	/**
	 * The units ask (code 135) for the scene to end after ms: what their media has left to play.
	 */
	private void onRemainPlayTime(long ms)
	{
		if (plan == null || sceneIndex < 0)
			return;
		timer.removeCallbacks(sceneEnd);
		timer.postDelayed(sceneEnd, ms);
	}

	/**
	 * A touched unit's list (code 85): an app to open, or scenes shown over the plan for
	 * fullscreen_restoretime seconds.
	 */
	private void onTouch(String touchlist)
	{
		AdcTouchList list = JSON.parseObject(touchlist, AdcTouchList.class);
		if (list == null || list.touchlist == null)
			return;
		for (AdcTouchInfo touch : list.touchlist)
		{
			if (touch.package_name != null && !"".equals(touch.package_name))
			{
				Intent intent = getPackageManager().getLaunchIntentForPackage(touch.package_name);
				if (intent != null)
					startActivity(intent);
			}
			else if (touch.curScList != null && touch.curScList.size() > 0 && plan != null)
			{
				AdcProgramInfo scene = JSON.parseObject(touch.curScList.getJSONObject(0).toJSONString(), AdcProgramInfo.class);
				scene.scenetime = touch.fullscreen_restoretime;
				recordPlay();
				touchShown = true;
				removePreview();
				startScene(scene);
				programView.playScreenProgram(onDisk(JSON.parseObject(JSON.toJSONString(scene), AdcScreen2Info.class)), sceneStart, 0, false);
			}
			else if (touch.tTargetId != null && plan != null)
			{
				showFullScreen(touch.tTargetId, touch.fullscreen_restoretime);
			}
		}
	}

	/**
	 * A touch whose target is an item of the scene on screen: that item alone, full screen, for
	 * restore seconds (FullScreenActivity: 0 a picture/video list, 1 a text, 2 a web page).
	 */
	private void showFullScreen(String id, int restore)
	{
		JSONArray datalist = scenes.get(sceneIndex).datalist;
		for (int i = 0; datalist != null && i < datalist.size(); i++)
		{
			JSONObject item = datalist.getJSONObject(i);
			if (!id.equals(item.getString("id")))
				continue;
			String from = item.getString("from");
			Intent intent = new Intent(this, FullScreenActivity.class).putExtra("restore", restore);
			if ("text1_edit".equals(from))
				intent.putExtra("type", 1).putExtra("data", JSON.parseObject(item.toJSONString(), NewTxtItem.class));
			else if ("webpage_edit".equals(from))
				intent.putExtra("type", 2).putExtra("data", JSON.parseObject(item.toJSONString(), WebPageItem.class));
			else if ("img_edit".equals(from) || "video_edit".equals(from) || "wmp_video_img_edit".equals(from))
				intent.putExtra("type", 0).putExtra("index", 0).putExtra("data", JSON.parseObject(item.toJSONString(), MixItem.class));
			else
				return;
			startActivity(intent);
			return;
		}
	}

	/**
	 * A parking message's body (line1-line4, qrcode, audio, timeout in seconds, disno) on
	 * ParkActivity.
	 */
	private void showPark(String body)
	{
		if (ParkActivity.Parkinstance != null)
			ParkActivity.Parkinstance.finish();
		Intent intent = new Intent(this, ParkActivity.class);
		for (Map.Entry<String, Object> field : ADCMQTool.json2Map(body).entrySet())
			intent.putExtra(field.getKey(), String.valueOf(field.getValue()));
		startActivity(intent);
	}

	/**
	 * A unit played a material (code 191): it joins today's material statistics.
	 */
	private void onMaterialPlayed(String body)
	{
		String today = ADCDateTimeUtil.getTodayDateTime4();
		if (materialStats == null || !today.equals(materialStats.pDate))
		{
			materialStats = new AdcDeviceMaterialStats();
			materialStats.pDate = today;
			materialStats.cMark = CommonData.devmac;
			materialStats.list = new ArrayList<AdcDeviceMaterialItem>();
		}
		materialStats.list.add(JSON.parseObject(body, AdcDeviceMaterialItem.class));
	}

	/* ---------------- members other parts call ---------------- */

	/**
	 * MainMsgDo code 0: the layout of the scene on screen (a numbered box per item) over the
	 * program, until the next scene.
	 */
	public void do_Preview()
	{
		removePreview();
		if (plan == null || sceneIndex < 0)
			return;
		previewView = new PreviewProgramLayout(this, JSON.toJSONString(scenes.get(sceneIndex)), screenWidth, screenHeight).mRootView;
		viewObjMgr.addView(previewView, View.class, true, true, new AbsoluteLayout.LayoutParams(screenWidth, screenHeight, 0, 0));
	}

	private void removePreview()
	{
		if (previewView != null)
			viewObjMgr.removeView(previewView);
		previewView = null;
	}

	/**
	 * "key!value%key!value" into the error properties, as the agent keeps them.
	 */
	public void saveConfig(String content)
	{
		if (agent != null)
			agent.saveConfig(content);
	}

	/**
	 * Marks the error state the agent keeps (Error_info): today's date with error, none without.
	 */
	public void checkerror(boolean error)
	{
		if (agent != null)
			agent.WriteERRORStatus(error ? ADCDateTimeUtil.getTodayDateTime4() : "");
	}

	/**
	 * Runs a shell command (reboot, input keyevent ...), as root when the device grants it.
	 */
	public static void execShell(String cmd)
	{
		ShellUtils.execAutoRoot(cmd);
	}
}
