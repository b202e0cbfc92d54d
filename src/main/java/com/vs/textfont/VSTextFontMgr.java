/*
 * Parses text specifications into scrolling text views and places each view either in an
 * AbsoluteLayout or as an overlay window added through a WindowManager, recording it in one of two
 * static lists so it can be removed later. A second, optional specification describes one RSS-fed
 * view; its content is refreshed by a background thread that polls a server and, when the text
 * changes, posts a message whose handler removes every view and rebuilds them. Static entry points
 * keep at most one active manager in textfontMgr. Style values are parsed into static fields that
 * persist between entries and between loads, so a field that fails to parse keeps whatever value
 * the previous entry or load left behind.
 */
package com.vs.textfont;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;

import com.vs.tool.Tool;
import com.zalvebex.util.CommonData;

import java.io.BufferedReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Most style and placement fields are static, so every instance and every parsed entry writes to
 * the same values; only position, zoom, RSS and parent references belong to each instance.
 */
public class VSTextFontMgr{
	/**
	 * Views placed in the AbsoluteLayout; uninit removes each one from that layout and clears the
	 * list.
	 */
	public static ArrayList fontlist_layout=new ArrayList();
	/**
	 * Views added as WindowManager overlays; uninit removes these through mWM, and only when mWM
	 * is not null.
	 */
	public static ArrayList fontlist_wm=new ArrayList();
    public static VSTextFontMgr textfontMgr=null;
    /**
     * Read when a view is created to pick its parent, so changing it does not move views that
     * already exist.
     */
    public static boolean bEnableTopWindow=false;
    public static boolean bTextCompact=false;
    /**
     * Set by init_textmarq, kept true by hide_textmarq and cleared by unint_textmarq;
     * show_textmarq only builds a manager while it is true.
     */
    private static boolean bHasSubtitle=false;
    /**
     * Passed to the views as their text length base: horizontal views get the width, vertical
     * views get the height.
     */
    private static float vstf_screenW=1920;
    private static float vstf_screenH=1080;

	public static  int showtype = 0; // 显示类型
	public static  int fontduiqi = 0; // K 字体对齐
	public static  int fontzhongxian = 0; // K 字体中线 1有线
	public static  int fontxieti = 0; // K 字体斜体 1斜体
	public static  int fontdixian = 0; // K 字体底线 1有线
	public static  int fontjiacu = 0; // K 字体加粗 1粗
	public static  float fontjianju = 0.8f; // K 字体间距
	public static int orientation = 1; // K 方向
	public static int width = 0; // 宽度
	public static int height = 0;// K 高度
	public static int x = 0; // 横坐标点
	public static int y = 0;// K 纵坐标点

	public static  int backcolor = 0; // K 背景色
	public static  int fontcolor = 0xff000000; // K 字体颜色
	public static  int fonttype = 0; // K 字体类型
	public static  long fontspeed = 0;
	/**
	 * Speed code 1 to 4 read from the specification; fontspeed holds the value derived from it.
	 */
	public static  long fontspeeds = 0; // K 移动速度
	public static  float fontsize = 35; // K 字体大小
	public static  String fontcontent = ""; // K 移动文字内容

    /**
     * Reset for each parsed entry and set only when that entry carries the two optional base
     * dimension fields.
     */
    public static boolean base_wh_exists=false;
    public static int base_width=1080;
    public static int base_height=1920;

    private WindowManager mWM=null;
    WindowManager.LayoutParams wmParams=null;

	private AbsoluteLayout abslayout = null;
    private Handler handler=null;
	private String rss="";
	private String[] rsss=null;
	private Thread rssThread=null;
	
	/**
	 * Zoom factors for x and y; isZoom is true only when both are nonzero.
	 */
	private double scaleZoomW=0;
	private double scaleZoomH=0;
	private boolean isZoom=false;
	private Context ctx=null;
	public String ipcfg_file="";
	
	private String rssUrl="";
	/**
	 * Seconds the RSS poller sleeps between fetches.
	 */
	private Integer rssTime=5;
	private String rsstexts="";
	private String fonttexts="";
	/**
	 * Placement of the entry being parsed; a field that fails to parse keeps the previous entry's
	 * value.
	 */
	private int posX,posY,posWidth,posHeight;

    public VSTextFontMgr(Context thectx, AbsoluteLayout layout, String texts,String rsstexts, String ipcfg_file,double resolutionDpiScale,double scaleCoefficient)
    {
        ctx=thectx;

        // mWM may be null after this; do_addView then skips overlay views without adding them,
        // while they are still recorded in fontlist_wm.
        VSSubtitleWindow.getSysWindow(thectx);
        mWM=VSSubtitleWindow.sysWindow;

        abslayout = layout;
        fonttexts=texts;
        this.rsstexts=rsstexts;

        this.ipcfg_file=ipcfg_file;

        scaleZoomW=resolutionDpiScale;
        scaleZoomH=scaleCoefficient;
        if (scaleZoomW!=0 && scaleZoomH!=0){
            isZoom=true;
        }else{
            isZoom=false;
        }

        // Builds every view immediately, so setTopWindow, setScreenParams and setTextCompact must
        // be called before construction to take effect.
        Init(texts);
    }

    /**
     * Adds the view as a toast-type overlay window at x, y with size w by h; nothing happens when
     * mWM or the view is null.
     */
    private void do_addView(SurfaceView ts,int x,int y,int w,int h){
        if (mWM==null || ts==null)
            return;

        wmParams=new WindowManager.LayoutParams();
        wmParams.type=WindowManager.LayoutParams.TYPE_TOAST;
        wmParams.format=PixelFormat.RGBA_8888;

        // Not focusable and not touchable, so the overlay never takes key focus and touches go to
        // the windows beneath it.
        wmParams.flags           = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                                 | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                                 | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

        // With TOP|LEFT gravity, x and y are offsets from the top-left corner of the screen.
        wmParams.gravity=Gravity.TOP|Gravity.LEFT;

        wmParams.x=x;
        wmParams.y=y;
        wmParams.width=w;
        wmParams.height=h;

        mWM.addView(ts, wmParams);
    }

	private void Init(String texts) 
	{

		Load(texts);

	}

	/**
	 * Entries are separated by '*', fields within an entry by '~'; an entry with fewer than 17
	 * fields is skipped. For example "10~20~300~50~1~0~Hello~0~-16777216~2~35~0.8~0~0~0~0~0"
	 * yields a horizontal view at 10,20 sized 300 by 50. texts must not be null; an empty string
	 * builds no views but still processes the RSS specification.
	 */
	public void Load(String texts) {

        if (texts.length()>0) {
            String[] strs = texts.split("\\*");

            for (int i = 0; i < strs.length; i++) {
                String instr = strs[i];
                String ininstr[] = instr.split("\\~");

                if (ininstr.length >= 17) {
                    // Each field is parsed separately, so one bad field leaves only that value
                    // unchanged.
                    try{posX = Integer.parseInt(ininstr[0].trim());}catch(Exception ee){}
                    try{posY = Integer.parseInt(ininstr[1].trim());}catch(Exception ee){}

                    try{posWidth = Integer.parseInt(ininstr[2].trim());}catch(Exception ee){}
                    try{posHeight = Integer.parseInt(ininstr[3].trim());}catch(Exception ee){}

                    try{showtype = Integer.parseInt(ininstr[4].trim());}catch(Exception ee){}
                    try{backcolor = Integer.parseInt(ininstr[5].trim());}catch(Exception ee){}
                    // The content field is taken without trimming, unlike the numeric fields.
                    try{fontcontent = ininstr[6];}catch(Exception ee){}

                    try{fonttype = Integer.parseInt(ininstr[7].trim());}catch(Exception ee){}
                    try{fontcolor = Integer.parseInt(ininstr[8].trim());}catch(Exception ee){}
                    try{fontspeeds = Long.parseLong(ininstr[9].trim());}catch(Exception ee){}

                    //转化时间
                    if (fontspeeds == 1) {
                        fontspeed = 80;
                    } else if (fontspeeds == 2) {
                        fontspeed = 40;
                    } else if (fontspeeds == 3) {
                        fontspeed = 1;
                    } else if (fontspeeds == 4) {
                        fontspeed = 1;
                    }

                    try{fontsize = Float.parseFloat(ininstr[10].trim());}catch(Exception ee){}
                    try{fontjianju = Float.parseFloat(ininstr[11].trim());}catch(Exception ee){}
                    try{fontjiacu = Integer.parseInt(ininstr[12].trim());}catch(Exception ee){}
                    try{fontdixian = Integer.parseInt(ininstr[13].trim());}catch(Exception ee){}
                    try{fontxieti = Integer.parseInt(ininstr[14].trim());}catch(Exception ee){}
                    try{fontzhongxian = Integer.parseInt(ininstr[15].trim());}catch(Exception ee){}
                    try{fontduiqi = Integer.parseInt(ininstr[16].trim());}catch(Exception ee){}

                    base_wh_exists=false;
                    // The two base dimensions are optional together: they are read only when the
                    // entry has at least 19 fields.
                    if (ininstr.length>=19){
                        base_wh_exists=true;

                        try{base_width = Integer.parseInt(ininstr[17].trim());}catch(Exception ee){}
                        try{base_height = Integer.parseInt(ininstr[18].trim());}catch(Exception ee){}
                    }


                    // Scaling runs after parsing, so the stored values are screen coordinates; for
                    // example posX 100 with scaleZoomW 1.5 becomes 150.
                    if (isZoom==true){

                        posX  = (int) (posX*scaleZoomW);
                        posY = (int) (posY*scaleZoomH);
                        posWidth = (int) (posWidth*scaleZoomW);
                        posHeight = (int) (posHeight*scaleZoomH);

                        if (base_wh_exists==false) {
                            // The int cast truncates: fontsize 35 with scaleZoomW 1.5 gives 52.5,
                            // stored as 52.
                            fontsize = (int) (fontsize * scaleZoomW);
                        }else{
                            // With base dimensions, the size is scaled by the height and width
                            // ratios and the smaller result is kept; fontsize 40,
                            // CommonData.height 1080 and base_height 1920 give 22.5, which wins
                            // over the width ratio when that ratio is larger.
                            float h1=(fontsize*CommonData.height/base_height);
                            float w1=(fontsize*CommonData.width/base_width);

                            fontsize=Math.min(h1,w1);
                        }

                        // The spacing is scaled by scaleZoomW and keeps its fractional part.
                        fontjianju = (float) (fontjianju * scaleZoomW);
                    }

                    // showtype picks the view: 0 vertical class with orientation 0; 1 horizontal
                    // with orientation 0; 2 vertical with orientation 1 and not a surface view; 3
                    // vertical with orientation 1; 4 horizontal with orientation 1. Any other
                    // value creates nothing for this entry.
                    if (showtype == 0) {
                        // The vertical view also receives the width in its constructor, in
                        // addition to the layout size below.
                        TextScrollVertical vsTextSV = new TextScrollVertical(ctx,backcolor,posWidth);
                        vsTextSV.setTextLengthBase(vstf_screenH);
                        vsTextSV.setFontColor(fontcolor);
                        vsTextSV.setContent(fontcontent);
                        vsTextSV.setType(fonttype);
                        vsTextSV.setSpeed(fontspeed);
                        vsTextSV.setFontSize(fontsize);
                        vsTextSV.setJianJu(fontjianju);
                        vsTextSV.setJiaCu(fontjiacu);
                        vsTextSV.setDiXian(fontdixian);
                        vsTextSV.setXieTi(fontxieti);
                        vsTextSV.setZhongXian(fontzhongxian);
                        vsTextSV.setDuiQi(fontduiqi);
                        vsTextSV.setSpeeds(fontspeeds);
                        vsTextSV.setOrientation(0);
                        vsTextSV.setTextCompact(bTextCompact);

                        vsTextSV.isTextSurfaceView(true);
                        // The parent is chosen per view from bEnableTopWindow, and the view is
                        // recorded in the list that uninit uses for that parent.
                        if (bEnableTopWindow==false) {
                            abslayout.addView(vsTextSV, new AbsoluteLayout.LayoutParams(posWidth, posHeight, posX, posY));
                            fontlist_layout.add(vsTextSV);
                        }else{
                            do_addView(vsTextSV,posX, posY,posWidth, posHeight);
                            fontlist_wm.add(vsTextSV);
                        }
                    } else if (showtype == 1) {
                        TextScrollHorizontal vsTH = new TextScrollHorizontal(ctx,backcolor);
                        vsTH.setTextLengthBase(vstf_screenW);
                        vsTH.setFontColor(fontcolor);
                        vsTH.setFontSize(fontsize);
                        vsTH.setJianJu(fontjianju);
                        vsTH.setContent(fontcontent);
                        vsTH.setType(fonttype);
                        vsTH.setJiaCu(fontjiacu);
                        vsTH.setDiXian(fontdixian);
                        vsTH.setXieTi(fontxieti);
                        vsTH.setZhongXian(fontzhongxian);
                        vsTH.setSpeed(fontspeed);
                        vsTH.setDuiQi(fontduiqi);
                        vsTH.setSpeeds(fontspeeds);
                        vsTH.setOrientation(0);

                        vsTH.isTextSurfaceView(true);
                        if (bEnableTopWindow==false) {

                            abslayout.addView(vsTH,
                                    new AbsoluteLayout.LayoutParams(posWidth, posHeight, posX, posY));

                            fontlist_layout.add(vsTH);
                        }else{
                            do_addView(vsTH,posX, posY,posWidth, posHeight);
                            fontlist_wm.add(vsTH);
                        }

                    } else if (showtype == 2) {
                        TextScrollVertical vsTextSV = new TextScrollVertical(ctx,backcolor,posWidth);
                        vsTextSV.setTextLengthBase(vstf_screenH);
                        vsTextSV.setContent(fontcontent);
                        vsTextSV.setType(fonttype);
                        vsTextSV.setSpeed(fontspeed);
                        vsTextSV.setFontColor(fontcolor);
                        vsTextSV.setFontSize(fontsize);
                        vsTextSV.setJianJu(fontjianju);
                        vsTextSV.setJiaCu(fontjiacu);
                        vsTextSV.setDiXian(fontdixian);
                        vsTextSV.setXieTi(fontxieti);
                        vsTextSV.setZhongXian(fontzhongxian);
                        vsTextSV.setDuiQi(fontduiqi);
                        vsTextSV.setSpeeds(fontspeeds);
                        vsTextSV.setOrientation(1);

                        // Mode 2 is the only one that passes false here and the only vertical mode
                        // that does not apply bTextCompact.
                        vsTextSV.isTextSurfaceView(false);
                        if (bEnableTopWindow==false) {
                            abslayout.addView(vsTextSV, new AbsoluteLayout.LayoutParams(posWidth, posHeight, posX, posY));
                            fontlist_layout.add(vsTextSV);
                        }else{
                            do_addView(vsTextSV,posX, posY,posWidth, posHeight);
                            fontlist_wm.add(vsTextSV);
                        }
                    } else if (showtype == 3) {
                        TextScrollVertical vsTextSV = new TextScrollVertical(ctx,backcolor,posWidth);
                        vsTextSV.setTextLengthBase(vstf_screenH);
                        vsTextSV.setFontColor(fontcolor);
                        vsTextSV.setContent(fontcontent);
                        vsTextSV.setType(fonttype);
                        vsTextSV.setSpeed(fontspeed);
                        vsTextSV.setFontSize(fontsize);
                        vsTextSV.setJianJu(fontjianju);
                        vsTextSV.setJiaCu(fontjiacu);
                        vsTextSV.setDiXian(fontdixian);
                        vsTextSV.setXieTi(fontxieti);
                        vsTextSV.setZhongXian(fontzhongxian);
                        vsTextSV.setDuiQi(fontduiqi);
                        vsTextSV.setSpeeds(fontspeeds);
                        vsTextSV.setOrientation(1);
                        vsTextSV.setTextCompact(bTextCompact);

                        vsTextSV.isTextSurfaceView(true);
                        if (bEnableTopWindow==false) {
                            abslayout.addView(vsTextSV, new AbsoluteLayout.LayoutParams(posWidth, posHeight, posX, posY));
                            fontlist_layout.add(vsTextSV);
                        }else{
                            do_addView(vsTextSV,posX, posY,posWidth, posHeight);
                            fontlist_wm.add(vsTextSV);
                        }


                    } else if (showtype == 4) {
                        TextScrollHorizontal vsTH = new TextScrollHorizontal(ctx,backcolor);
                        vsTH.setTextLengthBase(vstf_screenW);
                        vsTH.setFontColor(fontcolor);
                        vsTH.setJianJu(fontjianju);
                        vsTH.setContent(fontcontent);
                        vsTH.setFontSize(fontsize);
                        vsTH.setType(fonttype);
                        vsTH.setJiaCu(fontjiacu);
                        vsTH.setDiXian(fontdixian);
                        vsTH.setXieTi(fontxieti);
                        vsTH.setZhongXian(fontzhongxian);
                        vsTH.setSpeed(fontspeed);
                        vsTH.setDuiQi(fontduiqi);
                        vsTH.setSpeeds(fontspeeds);
                        vsTH.setOrientation(1);

                        vsTH.isTextSurfaceView(true);

                        if (bEnableTopWindow==false){
                            abslayout.addView(vsTH, new AbsoluteLayout.LayoutParams(posWidth, posHeight, posX, posY));
                            fontlist_layout.add(vsTH);
                        }else{
                            do_addView(vsTH,posX, posY,posWidth, posHeight);
                            fontlist_wm.add(vsTH);
                        }
                    }
                }
            }
        }

        // Interrupting makes the poller's sleep throw, which ends its loop.
        if (rssThread!=null){
            rssThread.interrupt();
        }

		// The RSS specification is '*'-separated and must have exactly 11 fields: URL, poll
		// seconds, font size, color, speed code, display type, x, y, width, height and content.
		if(rsstexts.length() >0)
		{
			// The RSS view always gets a transparent background, and this value stays in the
			// static field for later entries that do not set their own.
			backcolor = 0x00000000;

			rsss=rsstexts.split("\\*");
			if(rsss.length==11) 
			{
				try{rssUrl = rsss[0].trim();}catch(Exception ee){}
                try{rssTime = Integer.parseInt(rsss[1].trim());}catch(Exception ee){}
                // Parsed as an integer, so a fractional size such as "35.5" fails and the size
                // left by the last text entry is kept.
                try{fontsize = Integer.parseInt(rsss[2].trim());}catch(Exception ee){} // K 字体大小
                try{fontcolor = Integer.parseInt(rsss[3].trim());}catch(Exception ee){}

                try{
                    fontspeeds = Integer.parseInt(rsss[4].trim());
                    // RSS codes map to faster values than text entries: 1 gives 10, 2 gives 5, 3
                    // and 4 give 1.
                    if (fontspeeds == 1)  {
                        fontspeed  = 10;
                    } else if (fontspeeds == 2) {
                        fontspeed = 5;
                    } else if (fontspeeds == 3) {
                        fontspeed = 1;
                    } else if (fontspeeds == 4) {
                        fontspeed = 1;
                    }
                }catch(Exception ee){}

                try{showtype = Integer.parseInt(rsss[5].trim());}catch(Exception ee){}

                try{posX = Integer.parseInt(rsss[6].trim());}catch(Exception ee){}
                try{posY = Integer.parseInt(rsss[7].trim());}catch(Exception ee){}
                try{posWidth = Integer.parseInt(rsss[8].trim());}catch(Exception ee){}
                try{posHeight = Integer.parseInt(rsss[9].trim());}catch(Exception ee){}

                // Only position and size are zoomed here; the RSS font size is used as parsed.
                if(isZoom==true)
                {
                    posX=(int) (posX*scaleZoomW);
                    posY=(int) (posY*scaleZoomH);
                    posWidth=(int)(posWidth*scaleZoomW);
                    posHeight=(int)(posHeight*scaleZoomH);
                }

                try{fontcontent = rsss[10].trim();}catch(Exception ee){}

                // RSS display types differ from text entries: 1 builds a vertical view and 2 a
                // horizontal RSS view; fonttype and spacing carry over from the last text entry,
                // and other values create no view.
                if(showtype==1) {
                    TextScrollVertical vsTextSV = new TextScrollVertical(ctx,backcolor,posWidth);
                    vsTextSV.setTextLengthBase(vstf_screenH);
                    vsTextSV.setFontColor(fontcolor);
                    vsTextSV.setContent(fontcontent);
                    vsTextSV.setType(fonttype);
                    vsTextSV.setSpeed(fontspeed);
                    vsTextSV.setFontSize(fontsize);
                    vsTextSV.setSpeeds(fontspeeds);
                    vsTextSV.setOrientation(0);
                    vsTextSV.setTextCompact(bTextCompact);

                    vsTextSV.isTextSurfaceView(true);

                    if (bEnableTopWindow==false){
                        abslayout.addView(vsTextSV, new AbsoluteLayout.LayoutParams(posWidth, posHeight, posX, posY));
                        fontlist_layout.add(vsTextSV);
                    }else{
                        do_addView(vsTextSV,posX, posY,posWidth, posHeight);
                        fontlist_wm.add(vsTextSV);
                    }


                }else if (showtype==2){
                    TextScrollHorizontalRss vsTH = new TextScrollHorizontalRss(ctx,backcolor);
                    vsTH.setTextLengthBase(vstf_screenW);
                    vsTH.setFontColor(fontcolor);
                    vsTH.setFontSize(fontsize);
                    vsTH.setJianJu(fontjianju);
                    vsTH.setContent(fontcontent);
                    vsTH.setType(fonttype);
                    vsTH.setSpeed(fontspeed);
                    vsTH.setspeeds(fontspeeds);
                    vsTH.setOrientation(0);

                    vsTH.isTextSurfaceView(true);

                    if (bEnableTopWindow==false) {
                        abslayout.addView(vsTH, new AbsoluteLayout.LayoutParams(posWidth, posHeight, posX, posY));
                        fontlist_layout.add(vsTH);
                    }else{
                        do_addView(vsTH,posX, posY,posWidth, posHeight);
                        fontlist_wm.add(vsTH);
                    }

                }

                // The reload path reaches this point with rssThread null because uninit clears it,
                // so each rebuild starts a fresh poller.
                if(rssThread==null) {
                    rssThread = new Thread(runnable);
                    rssThread.start();
                }

			}
		}

        // The handler is replaced on every Load and is bound to the calling thread's looper, so
        // release and reload run there rather than on the poller thread. Message 1 removes every
        // view and rebuilds them from the constructor's text and the latest RSS text.
        handler=new Handler(){
            @Override
            public void handleMessage(Message msg){
                switch(msg.what){
                    case 1:
                        release();
                        Load(fonttexts);
                        break;
                }
                super.handleMessage(msg);
            }
        };


	}

    /**
     * Stops and forgets the poller, then removes every tracked view from its parent and empties
     * both lists; because the lists are static, this also removes views recorded by other
     * instances.
     */
    private void uninit(){
        if (rssThread!=null){
            rssThread.interrupt();
            rssThread=null;
        }

        if (mWM!=null){
            for (int i = 0; i < fontlist_wm.size(); i++) {
                mWM.removeView((SurfaceView)fontlist_wm.get(i));
            }

            fontlist_wm.clear();
        }

        for(int i=0;i<fontlist_layout.size();i++)
        {
            abslayout.removeView((SurfaceView)fontlist_layout.get(i));
        }
        fontlist_layout.clear();
    }

	private void release(){
        uninit();
	}

	/**
	 * Loops until interrupted or until any exception escapes, which ends the thread silently; the
	 * handler is read at send time, so the message goes to the one created by the most recent
	 * Load.
	 */
	Runnable runnable=new Runnable(){

		@Override
		public void run() {

			try{
				while(true){
					// The interval is in seconds, so rssTime 5 sleeps 5000 milliseconds.
					Thread.sleep(rssTime*1000);
					
					// The interrupt check stops a fetch that finished after release from
					// triggering another rebuild.
					if(writeRss() && !Thread.currentThread().isInterrupted()){
						Message msg=new Message();
		                msg.what=1;
		                handler.sendMessage(msg);		                
					}
					
					
				}
			}catch(Exception ex){
				
			}
			
		}};
	/**
	 * Fetches the feed text through the configured server and, when it differs from the stored
	 * content field, writes it into that field and rebuilds the '*'-joined specification; returns
	 * true only in that case.
	 */
	private boolean writeRss(){
		boolean change=false;
		
		// rsss holds the last split of the RSS specification; Load starts the poller only when it
		// had 11 fields.
		if(rsss.length==11){
			
		    String SRVIP="";

	    	// The server address comes from the "srvip" key of the config file; if it cannot be
	    	// read, SRVIP stays empty.
	    	String[] ss=Tool.loadConfig(new String[]{"srvip"}, ipcfg_file);
			try{SRVIP = ss[0].trim();}catch(Exception ee){}

			
			String temstr="http://"+SRVIP+":8512/vs/showrss.vs?url="+encodeParam(rssUrl);

			temstr=getUrlContent(temstr);

			// An empty result means the fetch failed or the body was empty; equal text means
			// nothing changed, so no rebuild is requested.
			if(!temstr.equals("") && !temstr.equals(rsss[10])){
				try {
				String strrs="";

				rsss[10]=temstr;
				
				 // Rejoins the fields with '*', for example ["u","5",...,"news"] becomes
				 // "u*5*...*news".
				 for(int i=0;i<rsss.length;i++)  
				 {  
					 if(i==0)  
					 {

						 strrs=rsss[i];
					 }else{
						 strrs+="*";
						 strrs+=rsss[i];
					 }
				 }  
				// Updating rsstexts matters because the reload calls Load(fonttexts), and Load
				// reads the RSS part from this field, so the rebuilt view shows the new content.
				rsstexts=strrs;
				FileWriter fw = new FileWriter(rss);
				fw.write(strrs);
				fw.flush();
				fw.close();
				} catch (IOException e) {
				}
				
				// This is set whenever the fetch returned new non-empty text, even when writing the
				// file failed, because the IOException is caught before this line.
				change=true;
			}
			
		}
		
		return change;
	}
	
	/**
	 * Encodes with UTF-8 URL encoding, for example "a b&c" becomes "a+b%26c"; if encoding throws,
	 * the input is returned unchanged.
	 */
	static String encodeParam(String s){
		try{
			return URLEncoder.encode(s,"utf-8");
		}catch(Exception e){
			return s;
		}
	}

	/**
	 * Performs a GET with a 2 second connect timeout and returns the trimmed text between "<body>"
	 * and "</body>", or "" on any error.
	 */
	public static String getUrlContent(String urls){
		String str = "";
		URL url;
		HttpURLConnection huc =null;
		BufferedReader reader = null;
		        try {
		            url = new URL(urls);
		            huc = (HttpURLConnection)url.openConnection(); //打开链接
		            huc.setConnectTimeout(2000); //设置超时时间
		            InputStream is = huc.getInputStream();
		            reader = new BufferedReader(new InputStreamReader(is,"utf-8"));
		            String temp; //保存循环读取文本的临时变量
		            while ((temp=reader.readLine())!=null) {
		                str += temp ; //拼接字符串
		            }
		            
		            // Lines are joined without separators, then the text between "<body>" and
		            // "</body>" is kept. If "</body>" is missing, substring throws and "" is
		            // returned.
		            str=str.substring(str.indexOf("<body>")+6, str.indexOf("</body>")).trim();
		            
		        } catch (Exception e) {
		        	str="";
		        }finally{
		        	// Each cleanup step has its own catch because reader or huc may still be null
		        	// when opening the connection failed.
		        	try{
		        		reader.close();
		        	}catch(Exception ee){
		        		
		        	}
		        	
		        	try{
		        		huc.disconnect();
		        	}catch(Exception ee){
		        		
		        	}
		        	

		        	
		        }
		        
		        return str;
	 }

    /**
     * Creates the manager only when none exists and marks a subtitle as present, so repeated calls
     * do not create duplicate views.
     */
    public static void init_textmarq(Context ctx, AbsoluteLayout layout, String texts,String rsstexts, String ipcfg_file,double resolutionDpiScale,double scaleCoefficient){
        if (textfontMgr==null) {
            textfontMgr = new VSTextFontMgr(ctx, layout, texts, rsstexts, ipcfg_file, resolutionDpiScale, scaleCoefficient);
            bHasSubtitle=true;
        }
    }

    /**
     * Releases all views and clears the flag, so show_textmarq will not recreate the manager until
     * init_textmarq runs again.
     */
    public static void unint_textmarq(){
        if (textfontMgr!=null){
            textfontMgr.release();
            textfontMgr=null;
            bHasSubtitle=false;
        }
    }

    /**
     * Recreates the manager only after an init followed by hide_textmarq, because it needs the
     * flag set and no active manager.
     */
    public static void show_textmarq(Context ctx, AbsoluteLayout layout, String texts,String rsstexts, String ipcfg_file,double resolutionDpiScale,double scaleCoefficient){
        if (bHasSubtitle==true && textfontMgr==null){
            textfontMgr=new VSTextFontMgr(ctx,layout,texts,rsstexts,ipcfg_file,resolutionDpiScale,scaleCoefficient);
        }
    }

    /**
     * Removes every view but keeps the flag set, so a later show_textmarq can rebuild them.
     */
    public static void hide_textmarq(){
        if (textfontMgr!=null){
            textfontMgr.release();
            textfontMgr=null;
            bHasSubtitle=true;
        }
    }

    /**
     * Affects only views created by later loads.
     */
    public static void setTopWindow(boolean bTopWindow){
        bEnableTopWindow=bTopWindow;
    }

    /**
     * Stored as floats and passed to views created afterwards as their text length base.
     */
    public static void setScreenParams(int w,int h){
        vstf_screenW=w;
        vstf_screenH=h;
    }

    /**
     * Applied only to text modes 0 and 3 and to RSS type 1, and only to views created after this
     * call.
     */
    public static void setTextCompact(boolean bCompact){
        bTextCompact=bCompact;
    }
}
