/*
 * Shows one configurable scrolling subtitle as an overlay window above other apps. Construction
 * reads scale factors from config.ini; Load then picks the item directory (files or off, depending
 * on the offline playlist) and builds a vertical or horizontal scrolling SurfaceView from text.txt
 * and, when rss.txt is valid, from its RSS settings; do_addView then adds that view through
 * WindowManager. A background thread periodically fetches new RSS content from a server and
 * rewrites rss.txt. It then posts a message so the handler removes the view and rebuilds it from
 * the files. Style values live in static fields shared by all instances, while the static methods
 * keep a single instance and remember whether it is only hidden or fully removed.
 */
package com.vs.textfont;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.vs.tool.Tool;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class VSTextFontMarqueue {
	/**
	 * Managed by the static init, show, hide and unint methods, which create a new instance only
	 * while this is null, so repeated calls do not stack a second window.
	 */
	public static VSTextFontMarqueue textfontMarq = null;// 当前显示的跑马灯实例
	/**
	 * Set by init_textmarq, left true by hide_textmarq and cleared only by unint_textmarq;
	 * show_textmarq rebuilds only while it is true, so a hidden marquee can come back but a
	 * removed one cannot.
	 */
	private static boolean bHasSubtitle = false;// 是否已启用字幕
	
	/**
	 * These style fields are static, so values survive across instances and reloads: a field that
	 * fails to parse in a later record keeps the value from the previous record or load.
	 */
	public static int showtype = 0;// 显示模式
	public static int fontduiqi = 0;// 对齐
	public static int fontzhongxian = 0;// 中线
	public static int fontxieti = 0;// 斜体
	public static int fontdixian = 0;// 底线
	public static int fontjiacu = 0;// 加粗
	public static float fontjianju = 0.8f;// 间距
	
	public static int orientation = 1;// 方向
	
	public static int width = 0;// 宽度
	public static int height = 0;// 高度
	public static int x = 0;// 起始x坐标
	public static int y = 0;// 起始y坐标
	public static int backcolor = 0;// 跑马灯背景颜色
	public static int fontcolor = Color.BLACK;// 跑马灯字体颜色
	public static int fonttype = 0;// 字体样式
	/**
	 * Derived from fontspeeds by Load. In text.txt the codes 1, 2, 3 and 4 map to 80, 40, 1 and 1;
	 * in rss.txt they map to 10, 5, 1 and 1; any other code leaves the previous value.
	 */
	public static long fontspeed = 0;// 字体滚动速度
	/**
	 * Raw speed code read from the file, handed to the views together with the mapped fontspeed.
	 */
	public static long fontspeeds = 0;// 字体滚动速度
	public static float fontsize = 35;// 字体大小
	public static String fontcontent = "";// 跑马灯的内容

	private WindowManager mWM = null;
	WindowManager.LayoutParams wmParams = null;
	
	private SurfaceView TextScroll_SurfaceView = null;//画布
	private TextScrollVertical tsv = null;//竖向滚动
	private TextScrollHorizontal tsh = null;//横向滚动
	private TextScrollHorizontalRss tshr = null;//横向滚动 RSS
	private Handler handler = null;//handler
	private String[] offparam = null;  //脱机模式参数
	private String rss = "";//rss.txt路径
	private String[] rsss = null;//rss同步信息
	private Thread rssThread = null;//RSS同步线程
	/**
	 * Parsed in Init; they multiply positions, sizes and spacing only while isZoom is true.
	 */
	private double scaleZoomW = 0.0;//屏幕等比例缩放X
	private double scaleZoomH = 0.0;//屏幕等比例缩放Y
	private String sizeStr[] = null;
	private boolean isZoom = false;	//是否等比例缩放
	private Context ctx = null;
	private String sdcardDir = "";//sdcard路径
	private String rssUrl = "";//RSS的url地址
	/**
	 * Poll interval in seconds; the sync thread sleeps rssTime * 1000 ms, so 5 means a poll every
	 * five seconds.
	 */
	private Integer rssTime = 5;//RSS同步时间
	
	private String fileDir = "";//files路径
	private String offDir = "";//off路径
	private String config = "";//config.ini路径
	private String config2 = "";//config2.ini路径
	private String config4 = "";//config.ini路径
	/**
	 * All the work happens here: Init reads scaling, Load builds the view and do_addView shows it.
	 * Because Load uses the no-argument Handler constructor, this must run on a thread that has a
	 * Looper.
	 */
	public VSTextFontMarqueue(Context context, String sdcardDir) {
		ctx = context;
		this.sdcardDir = sdcardDir;
		mWM = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		wmParams = new WindowManager.LayoutParams();
		Init();
	}

	/**
	 * 初始化路径和缩放参数
	 */
	private void Init() {
		fileDir = sdcardDir + "/files/";
		offDir = sdcardDir + "/off/";
		config = sdcardDir + "/config.ini";
		config2 = sdcardDir + "/config2.ini";
		config4 = offDir + "config.ini";
		// 屏幕等比例参数,为了适应所有设备分辨率
		sizeStr = Tool.loadConfig(new String[] { "scaleZoomW", "scaleZoomH" },
				config);
		// Zoom turns on only when exactly two values come back and both parse to non-zero numbers;
		// a value that fails to parse stays 0.0 and disables it. For example, 1.5 and 1.5 enable
		// it, while 1.5 and abc do not.
		if (sizeStr != null) {
			if (sizeStr.length == 2) {
				try {
					scaleZoomW = Double.parseDouble(sizeStr[0].trim());
				} catch (Exception ex) {
				}
				;
				try {
					scaleZoomH = Double.parseDouble(sizeStr[1].trim());
				} catch (Exception ex) {
				}
				;
				isZoom = true;
				if ((scaleZoomW == 0) || (scaleZoomH == 0)) {
					isZoom = false;
				}
			} else {
				isZoom = false;
			}
		} else {
			isZoom = false;
		}
		// Load must come first, because it picks the SurfaceView and fills posX, posY, posWidth
		// and posHeight, which the window uses.
		Load();
		do_addView();
	}

    /**
     * Window rectangle in pixels, filled by Load from text.txt or rss.txt (scaled when isZoom) and
     * read by do_addView.
     */
    private int posX;
    private int posY;
    private int posWidth;
    private int posHeight;

	/**
	 * addview函数
	 */
	private void do_addView() {
		// When neither file produced a view, nothing is added, and a later rebuild likewise skips
		// adding.
		if(TextScroll_SurfaceView != null){
			// TYPE_PHONE places the view in a system overlay above other apps, which needs the
			// system alert window permission; the flags let touches and focus pass to whatever
			// lies beneath.
			wmParams.type = LayoutParams.TYPE_PHONE;
			wmParams.format = 1;
	        wmParams.gravity = Gravity.LEFT | Gravity.TOP;
	        wmParams.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL //非模态
	                       | LayoutParams.FLAG_NOT_FOCUSABLE//不抢占焦点
	                       | LayoutParams.FLAG_NOT_TOUCHABLE; //不接收触摸
	
	        wmParams.x = posX;
	        wmParams.y = posY;
	
	        wmParams.width = posWidth;
	        wmParams.height = posHeight;
			mWM.addView(TextScroll_SurfaceView, wmParams);
		}
	}

	public void Load() {
		// Reset first, so that if no record below yields a view, do_addView sees null rather than
		// a view that uninit has already removed.
		TextScroll_SurfaceView = null;
		//从配置文件获取节目目录
		String itemDir = "";
		String[] ss = Tool.loadConfig(new String[] { "item" }, config);
		try {
			itemDir = ss[0].trim();
		} catch (Exception ex) {
		}
		//text.txt路径
		String tfil = "";
		String texts = "";
		// A null result for playlist selects the files directory; any result selects the off
		// directory.
		offparam = Tool.loadConfig(new String[] {"playlist" }, config4);
		if (offparam==null){//联机模式
			 tfil = fileDir + itemDir + "/text.txt";
		}
		else//脱机模式
		{
			try{
			   tfil = offDir + itemDir + "/text.txt";
			}catch(Exception ex){};
		}
		//读取文件内容
		File tdsdf = new File(tfil);
		if (tdsdf.exists()) {
			try {
				// Lines are joined without separators, so a record may span lines; records are
				// split on '*' and fields on '~'.
				BufferedReader fad = new BufferedReader(new FileReader(tfil));
				String lineTxt = null;
				while ((lineTxt = fad.readLine()) != null) {
					texts += lineTxt;
				}
				fad.close();
			} catch (Exception ex) {
			}
			String[] strs = texts.split("\\*");
			for (int i = 0; i < (strs.length); ++i) {
				String instr = strs[i];
				String[] ininstr = instr.split("\\~");
				// Only records with exactly 17 fields are used. Each one builds a new view that
				// replaces the previous one, so the last valid record wins. Fields map by index to
				// posX, posY, posWidth, posHeight, showtype, backcolor, fontcontent, fonttype,
				// fontcolor, fontspeeds, fontsize, fontjianju, and then the five flags ending with
				// fontduiqi.
				if (ininstr.length == 17) {			
					//字幕坐标和区域
					try {
						posX = Integer.parseInt(ininstr[0].trim());
					} catch (Exception ex) {
					}
					try {
						posY = Integer.parseInt(ininstr[1].trim());
					} catch (Exception ex) {
					}
					try {
						posWidth = Integer.parseInt(ininstr[2].trim());
					} catch (Exception ex) {
					}
					try {
						posHeight = Integer.parseInt(ininstr[3].trim());
					} catch (Exception ex) {
					}
					//字幕显示模式
					try {
						showtype = Integer.parseInt(ininstr[4].trim());
					} catch (Exception ex) {
					}
					//字幕背景颜色
					try {
						backcolor = Integer.parseInt(ininstr[5].trim());
					} catch (Exception ex) {
					}
					//字幕字体内容
					try {
						fontcontent = ininstr[6];
					} catch (Exception ex) {
					}
					//字幕字体类型,粗体等
					try {
						fonttype = Integer.parseInt(ininstr[7].trim());
					} catch (Exception ex) {
					}
					//字幕字体颜色
					try {
						fontcolor = Integer.parseInt(ininstr[8].trim());
					} catch (Exception ex) {
					}
					//字幕滚动速度
					try {
						fontspeeds = Long.parseLong(ininstr[9].trim());
					} catch (Exception ex) {
					}
					// 字幕滚动速度转换
					if(fontspeeds==1){
						fontspeed = 80;// 滚动速度
					}
					else if(fontspeeds==2){
						fontspeed = 40;// 滚动速度
					}
					else if(fontspeeds==3){
						fontspeed = 1;// 滚动速度
					}
					else if(fontspeeds==4){
						fontspeed = 1;// 滚动速度
					}
					//字幕字体大小
					try {
						fontsize = Float.parseFloat(ininstr[10].trim());
					} catch (Exception ex) {
					}
					//字幕跑马灯之间的间隙
					try {
						fontjianju = Float.parseFloat(ininstr[11].trim());
					} catch (Exception ex) {
					}
					//加粗
					try {
						fontjiacu = Integer.parseInt(ininstr[12].trim());
					} catch (Exception ex) {
					}
					//底线
					try {
						fontdixian = Integer.parseInt(ininstr[13].trim());
					} catch (Exception ex) {
					}
					//斜体
					try {
						fontxieti = Integer.parseInt(ininstr[14].trim());
					} catch (Exception ex) {
					}
					//中线
					try {
						fontzhongxian = Integer.parseInt(ininstr[15].trim());
					} catch (Exception ex) {
					}
					//对齐
					try {
						fontduiqi = Integer.parseInt(ininstr[16].trim());
					} catch (Exception ex) {
					}
					
					// Values other than fontjianju are truncated to int. With a scale of 1.5, posX 100
					// becomes 150, fontsize 35 becomes 52, and fontjianju 0.8 becomes 1.2.
					if (isZoom) {
						posX = (int) (posX * scaleZoomW);
						posY = (int) (posY * scaleZoomH);
						posWidth = (int) (posWidth * scaleZoomW);
						posHeight = (int) (posHeight * scaleZoomH);
						fontsize = (int) (fontsize*scaleZoomW);
						fontjianju = (float) (fontjianju*scaleZoomW);
					}
					// showtype 0 and 3 give a vertical view with orientation 0 and 1; 2 gives a
					// vertical view with isTextSurfaceView(false) and orientation 1; 1 and 4 give
					// a horizontal view with orientation 0 and 1. Any other value builds nothing
					// for this record.
					if(showtype==0){
						tsv = new TextScrollVertical(ctx,backcolor,posWidth);
						tsv.isTextSurfaceView(true);
						tsv.setFontColor(fontcolor);// 字体颜色
						tsv.setContent(fontcontent);// 字体内容
						tsv.setType(fonttype);// 样式,普通的粗体等
						tsv.setSpeed(fontspeed);// 滚动速度
						tsv.setFontSize(fontsize);// 字体大小
						tsv.setJianJu(fontjianju);//字幕跑马灯之间的间隙
						tsv.setJiaCu(fontjiacu);//加粗
						tsv.setDiXian(fontdixian);//底线
						tsv.setXieTi(fontxieti);//斜体
						tsv.setZhongXian(fontzhongxian);//中线
						tsv.setDuiQi(fontduiqi);//对齐
						tsv.setSpeeds(fontspeeds);// 字幕滚动速度
						tsv.setOrientation(0);
						TextScroll_SurfaceView = tsv;
					}else if(showtype==1){
						tsh = new TextScrollHorizontal(ctx,backcolor);
						tsh.isTextSurfaceView(true);
						tsh.setFontColor(fontcolor);// 字体颜色
						tsh.setFontSize(fontsize);// 字体大小
						tsh.setJianJu(fontjianju);//字幕跑马灯之间的间隙
						tsh.setContent(fontcontent);// 字体内容
						tsh.setType(fonttype);// 样式,普通的粗体等
						tsh.setJiaCu(fontjiacu);//加粗
						tsh.setDiXian(fontdixian);//底线
						tsh.setXieTi(fontxieti);//斜体
						tsh.setZhongXian(fontzhongxian);//中线
						tsh.setSpeed(fontspeed);// 滚动速度
						tsh.setDuiQi(fontduiqi);//对齐
						tsh.setSpeeds(fontspeeds);// 字幕滚动速度
						//横向流水
						tsh.setOrientation(0);
						TextScroll_SurfaceView = tsh;
					}else if(showtype==2){
						tsv = new TextScrollVertical(ctx,backcolor,posWidth);
						tsv.isTextSurfaceView(false);
						tsv.setContent(fontcontent);// 字体内容
						tsv.setType(fonttype);// 样式,普通的粗体等
						tsv.setSpeed(fontspeed);// 滚动速度
						tsv.setFontColor(fontcolor);// 字体颜色
						tsv.setFontSize(fontsize);// 字体大小
						tsv.setJianJu(fontjianju);//字幕跑马灯之间的间隙
						tsv.setJiaCu(fontjiacu);//加粗
						tsv.setDiXian(fontdixian);//底线
						tsv.setXieTi(fontxieti);//斜体
						tsv.setZhongXian(fontzhongxian);//中线
						tsv.setDuiQi(fontduiqi);//对齐
						tsv.setSpeeds(fontspeeds);// 字幕滚动速度
						tsv.setOrientation(1);
						TextScroll_SurfaceView = tsv;
					}else if(showtype==3){
						tsv = new TextScrollVertical(ctx,backcolor,posWidth);
						tsv.isTextSurfaceView(true);
						tsv.setFontColor(fontcolor);// 字体颜色
						tsv.setContent(fontcontent);// 字体内容
						tsv.setType(fonttype);// 样式,普通的粗体等
						tsv.setSpeed(fontspeed);// 滚动速度
						tsv.setFontSize(fontsize);// 字体大小
						tsv.setJianJu(fontjianju);//字幕跑马灯之间的间隙
						tsv.setJiaCu(fontjiacu);//加粗
						tsv.setDiXian(fontdixian);//底线
						tsv.setXieTi(fontxieti);//斜体
						tsv.setZhongXian(fontzhongxian);//中线
						tsv.setDuiQi(fontduiqi);//对齐
						tsv.setSpeeds(fontspeeds);// 字幕滚动速度
						tsv.setOrientation(1);
						TextScroll_SurfaceView = tsv;
					}else if(showtype==4){
						tsh = new TextScrollHorizontal(ctx,backcolor);
						tsh.isTextSurfaceView(true);
						tsh.setFontColor(fontcolor);// 字体颜色
						tsh.setJianJu(fontjianju);//字幕跑马灯之间的间隙
						tsh.setContent(fontcontent);// 字体内容
						tsh.setFontSize(fontsize);// 字体大小
						tsh.setType(fonttype);// 样式,普通的粗体等
						tsh.setJiaCu(fontjiacu);//加粗
						tsh.setDiXian(fontdixian);//底线
						tsh.setXieTi(fontxieti);//斜体
						tsh.setZhongXian(fontzhongxian);//中线
						tsh.setSpeed(fontspeed);// 滚动速度
						tsh.setDuiQi(fontduiqi);//对齐
						tsh.setSpeeds(fontspeeds);// 字幕滚动速度
						//横向流水
						tsh.setOrientation(1);
						TextScroll_SurfaceView = tsh;
					}
				}
			}
		}
		//RSS内容获取
		if (offparam==null){//联机模式
			rss = fileDir + itemDir + "/rss.txt";
		}
		else//脱机模式
		{
			rss =  offDir + itemDir + "/rss.txt";
		}
		String rssread = "";
		//RSS同步线程有效
		if(rssThread!=null){
			rssThread.interrupt();
		}
		File rssFile=new File(rss);
		if ((rssFile).exists()) {
			try {
				BufferedReader fad = new BufferedReader(new FileReader(rssFile));
				String temread = null;
				while ((temread = fad.readLine()) != null) {
					rssread += temread;
				}
				fad.close();
			} catch (Exception ex) {
			}
			// The content is field 10, so a '*' inside it changes the count and skips the whole
			// RSS block, leaving any view from text.txt in place.
			rsss = rssread.split("\\*");
			if (rsss.length == 11) {
				try {
					rssUrl = rsss[0].trim();
				} catch (Exception ex) {
				}
				try {
					rssTime = Integer.parseInt(rsss[1].trim());
				} catch (Exception ex) {
				}
				try {
					// Size is parsed as an integer here, unlike the float in text.txt, and it is
					// scaled at once because the later zoom block covers only the rectangle.
					fontsize = Integer.parseInt(rsss[2].trim());
					if (isZoom) {
						fontsize = (int) (fontsize*scaleZoomW);
					}
				} catch (Exception ex) {
				}
				try {
					fontcolor = Integer.parseInt(rsss[3].trim());
				} catch (Exception ex) {
				}
				try {
					fontspeeds = Integer.parseInt(rsss[4].trim());
					if(fontspeeds==1){
						fontspeed = 10;
					}else if(fontspeeds==2){
						fontspeed = 5;
					}else if(fontspeeds==3){
						fontspeed = 1;
					}else if(fontspeeds==4){
						fontspeed = 1;
					}
				} catch (Exception ex) {
				}
				
				//字幕显示类型
				try {
					showtype = Integer.parseInt(rsss[5].trim());
				} catch (Exception ex) {
				}
				//左上角x起点
				try {
					posX = Integer.parseInt(rsss[6].trim());
				} catch (Exception ex) {
				}
				//左上角y起点
				try {
					posY = Integer.parseInt(rsss[7].trim());
				} catch (Exception ex) {
				}
				//字幕显示宽度
				try {
					posWidth = Integer.parseInt(rsss[8].trim());
				} catch (Exception ex) {
				}
				//字幕显示高度
				try {
					posHeight = Integer.parseInt(rsss[9].trim());
				} catch (Exception ex) {
				}
				// These coordinates replace those from text.txt even when showtype below is
				// neither 1 nor 2; in that case the text.txt view keeps its style but uses this
				// rectangle.
				if (isZoom) {
					posX = (int) (posX * scaleZoomW);
					posY = (int) (posY * scaleZoomH);
					posWidth = (int) (posWidth * scaleZoomW);
					posHeight = (int) (posHeight * scaleZoomH);
				}
				try {
					//字幕显示内容
					fontcontent = rsss[10].trim();
				} catch (Exception ex) {
				}
				//竖向滚动
				if(showtype==1){
					tsv = new TextScrollVertical(ctx,backcolor,posWidth);
					tsv.isTextSurfaceView(true);
					tsv.setFontColor(fontcolor);// 字体颜色
					tsv.setContent(fontcontent);// 字体内容
					tsv.setType(fonttype);// 样式,普通的粗体等
					tsv.setSpeed(fontspeed);// 滚动速度
					tsv.setFontSize(fontsize);// 字体大小
					tsv.setSpeeds(fontspeeds);// 字幕滚动速度
					tsv.setOrientation(0);
					TextScroll_SurfaceView = tsv;
				}
				//横向滚动
				else if(showtype==2){
					tshr = new TextScrollHorizontalRss(ctx,backcolor);
					tshr.isTextSurfaceView(true);
					tshr.setFontColor(fontcolor);// 字体颜色
					tshr.setFontSize(fontsize);// 字体大小
					tshr.setJianJu(fontjianju);//字幕跑马灯之间的间隙
					tshr.setContent(fontcontent);// 字体内容
					tshr.setType(fonttype);// 样式,普通的粗体等
					tshr.setSpeed(fontspeed);// 滚动速度
					tshr.setspeeds(fontspeeds);// 字幕滚动速度
					//横向流水
					tshr.setOrientation(0);
					TextScroll_SurfaceView = tshr;
				}
				//线程启动，后台线程同步RSS内容
				if (rssThread == null) {
					rssThread = new Thread(runnable);
					rssThread.start();// 启动RSS同步线程
				}
			}
		}
		//消息返回内容 重新布局画面
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					// 只移除视图，保留窗口管理器以便重新添加
					if (wmParams == null) {
						break;
					}
					// Order matters: uninit stops the old thread and removes the old view before
					// Load builds a new one and do_addView adds it.
					uninit();
					Load();
					do_addView();
					break;
				}
				super.handleMessage(msg);
			}
		};		
	}
	/*
	 * 注销并释放资源
	 */
	private void uninit() {
		// 取消RSS同步线程
		if (rssThread != null) {
			// The interrupt wakes the sleeping loop with an InterruptedException, which the
			// runnable catches before returning.
			rssThread.interrupt();
			rssThread = null;
		}
		//移除跑马灯视图
		if (TextScroll_SurfaceView != null) {
			if (mWM != null) {
				// Removal needs mWM, so release calls uninit before nulling it.
				mWM.removeView(TextScroll_SurfaceView);
				TextScroll_SurfaceView = null;
			}
		}
	}
	/*
	 * 注销并释放资源
	 */
	private void release() {
		// 释放资源
		uninit();
		// With wmParams null, pending rebuild messages do nothing; this instance cannot be shown
		// again, and show_textmarq constructs a new one.
		wmParams = null;
		mWM = null;
	}
	// RSS同步线程
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			try {
				// Runs until interrupted or until any exception occurs; a negative rssTime makes
				// sleep throw and so also ends it. Because the sleep comes first, the first poll
				// happens one interval after the start.
				while (true) {
					// 线程休眠时间,取决于rss时间
					Thread.sleep(rssTime * 1000);
					if (writeRss()) {
						// 发送消息重新布局
						Message message = new Message();
						message.what = 1;
						handler.sendMessage(message);
					}
				}
			} catch (Exception ex) {
			}
		}
	};
	/**
	 * 从服务器获取RSS内容并写入rss文件
	 * 
	 * @return 是否获取到新内容
	 */
	private boolean writeRss() {
		// This returns true for any non-empty response that differs from the stored content, even
		// when the file write fails. Each such response triggers a full rebuild.
		boolean change = false;
		if (rsss.length == 11) {
			String SRVIP="";
			String[] ss=Tool.loadConfig(new String[]{"srvip"}, config2);
			try{
			   SRVIP=ss[0].trim();
			}catch(Exception ex){};
			// The server address is the srvip entry from config2.ini on port 8512, with rssUrl
			// passed encoded as the url parameter; a failed fetch returns an empty string and
			// counts as no change.
			String temstr = getUrlContent("http://"+SRVIP+":8512/vs/showrss.vs?url=" + VSTextFontMgr.encodeParam(rssUrl));
			// getUrlContent trims its result, but rsss[10] holds the untrimmed field read from the
			// file.
			if (!"".equals(temstr) && !temstr.equals(rsss[10])) {
				try {
					FileWriter fw = new FileWriter(rss);
					String strrs = "";
					rsss[10] = temstr;
					// The fields are rejoined with '*' in their original order, so the next Load
					// parses the same layout with the new content, for example
					// url*5*35*...*newtext.
					for (int i = 0; i < rsss.length; ++i) {
						if (i == 0) {
							strrs = rsss[i];
						} else {
							strrs += "*" + rsss[i];
						}
					}
					fw.write(strrs);
					fw.flush();
					fw.close();
				} catch (IOException e1) {
				}
				change = true;
			}
		}
		return change;
	}
	
	// 根据url获取网页内容，为RSS做准备
	public static String getUrlContent(String urls) {
		String str = "";
		HttpURLConnection huc = null;
		BufferedReader reader = null;
		try {
			URL url = new URL(urls);
			huc = (HttpURLConnection) url.openConnection();
			// Only the connect timeout is set; reads use the connection's default.
			huc.setConnectTimeout(2000);
			InputStream is = huc.getInputStream();
			reader = new BufferedReader(new InputStreamReader(is, "utf-8"));
			while (true) {
				String temp = reader.readLine();
				if (temp == null) {
					break;
				}
				str += temp;
			}
			// Keeps the text between the first <body> and the first </body>, with 6 skipping the
			// opening tag. For "<html><body> News </body></html>", ind is 6, the cut starts at 12,
			// and the trimmed result is "News". Without </body>, ind2 is -1, substring throws, and
			// the result is empty.
			int ind = str.indexOf("<body>");
			int ind2 = str.indexOf("</body>");
			str = str.substring(ind + 6, ind2);
			str = str.trim();
		} catch (Exception e) {
			str = "";
		} finally {
			// reader or huc is still null if opening the URL failed; the resulting exceptions are
			// swallowed here.
			try {
				reader.close();
			} catch (Exception e2) {
			}
			try {
				huc.disconnect();
			} catch (Exception e) {
			}
		}
		return str;
	}

	/**
	 * 显示跑马灯
	 * 
	 * @param context
	 * @param sdcardDir
	 */
	public static void init_textmarq(Context context,String sdcardDir) {
		if (textfontMarq == null) {
			textfontMarq = new VSTextFontMarqueue(context, sdcardDir);
			bHasSubtitle = true; // 字幕已显示
		}
	}
	
	/**
	 * 取消跑马灯，用于注销
	 */
	public static void unint_textmarq() {
		if (textfontMarq != null) {
			// Full shutdown: bHasSubtitle is cleared as well, so show_textmarq does nothing until
			// init_textmarq runs again.
			textfontMarq.release();
			textfontMarq = null;
			bHasSubtitle = false;// 跑马灯未显示
		}
	}

	/**
	 * 重新显示已启用的跑马灯
	 * 
	 * @param context
	 * @param sdcardDir
	 */
	public static void show_textmarq(Context context,String sdcardDir) {
		// Rebuilds only after hide_textmarq, which released the instance but left bHasSubtitle
		// true; every file is read again.
		if (bHasSubtitle && textfontMarq == null) {
			textfontMarq = new VSTextFontMarqueue(context, sdcardDir);
		}
	}

	/**
	 * 隐藏字幕
	 */
	public static void hide_textmarq() {
		if (textfontMarq != null) {
			textfontMarq.release();
			textfontMarq = null;
			// Unlike unint_textmarq, this leaves bHasSubtitle true so that show_textmarq can bring
			// the marquee back.
			bHasSubtitle = true;
		}
	}
}
