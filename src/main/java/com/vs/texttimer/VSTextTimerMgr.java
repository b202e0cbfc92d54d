/*
 * Parses a configuration string into clock views and places each one either inside an
 * AbsoluteLayout or as its own window through the WindowManager. The views are kept in static
 * lists so they can be removed later. Records are split on '*' and fields on '~'. Parsed values
 * land in static fields, which become the starting values for the next record and the next load.
 * One static instance, textfontMgr, is handled by the init, unint, show and hide methods, and a
 * Handler created in Load answers message 1 by removing every view and loading the stored text
 * again.
 */
package com.vs.texttimer;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;

import com.vs.textfont.VSSubtitleWindow;
import com.vs.tool.Tool;
import com.zalvebex.util.CommonData;

import java.io.BufferedReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class VSTextTimerMgr {
	/**
	 * Both lists are static, so every manager instance shares them, and uninit empties them.
	 */
	public static ArrayList fontlist_layout  = new ArrayList();
	public static ArrayList fontlist_wm  = new ArrayList();
	public static VSTextTimerMgr textfontMgr=null;
	/**
	 * Load reads this as it adds each view, so setTopWindow must be called before the manager is
	 * created.
	 */
	public static boolean bEnableTopWindow = false;
	public static boolean bTextCompact = false;
	private static boolean bHasSubtitle=false;
	private static float  vstf_screenW  = (float)1920.0;
	private static float  vstf_screenH  = (float)1080.0;
	public static int  showtype  = 0;
	public static int fontduiqi=0;
	public static int fontzhongxian=0;
	public static int fontxieti=0;
	public static int fontdixian=0;
	public static int fontjiacu=0;
	public static float fontjianju=(float) 0.8;
	public static int orientation = 1;
	public static int width=0;
	public static int height=0;
	public static int x=0;
	public static int y=0;
	public static int backcolor=0;
	public static int fontcolor=Color.BLACK;
	public static int fonttype=0;
	public static long fontspeed=0;// 由 fontspeeds 换算出的速度
	public static long fontspeeds=0;// 配置中的速度档位

	public static float fontsize=35f;
	public static String fontcontent="";
	public static boolean base_wh_exists = false;
	public static int base_width=1080;
	public static int base_height=1920;	
	private int posX=0;
	private int posY=0;
	private int posWidth=0;
	private int posHeight=0;
	
	private WindowManager mWM = null;
	WindowManager.LayoutParams wmParams = null;
	private AbsoluteLayout abslayout=null;
	private Handler handler = null;
	private String rss="";
	private String[] rsss=null;
	private Thread rssThread=null;
	private double scaleZoomW = 0;
	private double scaleZoomH = 0;
	/**
	 * True only when both scale factors are nonzero; Load then scales the position, size, font and
	 * spacing.
	 */
	private boolean isZoom = false;
	private Context ctx = null;
	public String ipcfg_file="";
	private String rssUrl="";
	private Integer rssTime = 5;
	private String rsstexts="";
	private String fonttexts="";
	
	/**
	 * Takes the WindowManager that VSSubtitleWindow exposes after getSysWindow, keeps texts for
	 * later reloads and loads it at once.
	 */
	public VSTextTimerMgr(Context ctx,AbsoluteLayout abslayout,String texts,String rsstexts,String ipcfg_file,double scaleZoomW,double scaleZoomH){
		this.ctx=ctx;
		VSSubtitleWindow.getSysWindow(ctx);
		this.mWM = VSSubtitleWindow.sysWindow;				
		this.abslayout=abslayout;
		this.fonttexts=texts;
		this.rsstexts=rsstexts;
		this.ipcfg_file=ipcfg_file;
		this.scaleZoomW=scaleZoomW;
		this.scaleZoomH=scaleZoomH;		
		if(this.scaleZoomW==0 || this.scaleZoomH==0)
		{
			isZoom=false;
		}else{
			isZoom=true;
		}		
		Init(texts);
	}	
	/**
	 * Adds the view as a separate window anchored at the top left, so x and y are pixel offsets
	 * from that corner. The flags stop it from taking focus or touches. Nothing happens when the
	 * WindowManager or the view is missing.
	 */
	private void do_addView(SurfaceView ts,int x,int y,int w,int h)
	{
		if(this.mWM==null || ts==null)
		{
			return;
		}else{

			wmParams = new WindowManager.LayoutParams();
			/**
			 * 以下都是WindowManager.LayoutParams的相关属性 具体用途请参考SDK文档
			 */
			wmParams.type = 2005;// 设置window type
			wmParams.format = 1;// 设置图片格式
			wmParams.flags =  
			WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |  
			WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |  
			WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
			wmParams.gravity = Gravity.TOP| Gravity.LEFT;
			
			wmParams.x =x;
			wmParams.y =y;

			// 设置悬浮窗的宽和高
			wmParams.width =w;
			wmParams.height = h;
		
			mWM.addView(ts, wmParams);
		}
		
	}		
	private void Init(String texts){
		Load(texts);
	}
    /**
     * Each record needs at least 17 fields: x, y, width, height, time format, background colour,
     * content, font file number, font colour, speed level, size, spacing, bold, underline, italic,
     * strike-through and alignment. Base width and height are optional extras. Shorter records are
     * skipped. A field that fails to parse keeps the value left by the previous record or load.
     */
    public void Load(String texts){
    	if(texts.length()>0){
    		String[] strs=texts.split("\\*");
    		for(int i=0;i<strs.length;i++){
    			String[] ininstr = strs[i].split("\\~");
    			if(ininstr.length>=17){
					try{
						posX = Integer.parseInt(ininstr[0].trim());
					}catch(Exception e){}
					try{
						posY = Integer.parseInt(ininstr[1].trim());
					}catch(Exception e){}
					try{
						posWidth = Integer.parseInt(ininstr[2].trim());
					}catch(Exception e){}
					try{
						posHeight = Integer.parseInt(ininstr[3].trim());
					}catch(Exception e){}
					try{
						showtype = Integer.parseInt(ininstr[4].trim());
					}catch(Exception e){}
					try{
						backcolor = Integer.parseInt(ininstr[5].trim());
					}catch(Exception e){}
					try{
						fontcontent = ininstr[6];
					}catch(Exception e){}
					try{
						fonttype = Integer.parseInt(ininstr[7].trim());
					}catch(Exception e){}
					try{
						fontcolor = Integer.parseInt(ininstr[8].trim());
					}catch(Exception e){}
					try{
						//显示的时候，需要首先 转换展示速度
						fontspeeds = Long.parseLong(ininstr[9].trim());
					}catch(Exception e){}					
					// Speed level 1 gives 80, level 2 gives 40, and levels 3 and 4 give 1; any
					// other level keeps the previous fontspeed.
					if(fontspeeds==1){fontspeed=80;}
					else if(fontspeeds==2){fontspeed=40;}	
					else if(fontspeeds==3){fontspeed=1;}		
					else if(fontspeeds==4){fontspeed=1;}		
					try{
						fontsize = Float.parseFloat(ininstr[10].trim());
					}catch(Exception e){}
					try{
						fontjianju = Float.parseFloat(ininstr[11].trim());
					}catch(Exception e){}
					try{
						fontjiacu = Integer.parseInt(ininstr[12].trim());
					}catch(Exception e){}
					try{
						fontdixian = Integer.parseInt(ininstr[13].trim());
					}catch(Exception e){}
					try{
						fontxieti = Integer.parseInt(ininstr[14].trim());
					}catch(Exception e){}
					try{
						fontzhongxian = Integer.parseInt(ininstr[15].trim());
					}catch(Exception e){}
					try{
						fontduiqi = Integer.parseInt(ininstr[16].trim());
					}catch(Exception e){}	
					
					base_wh_exists=false;
					if(ininstr.length>=19)
					{
						base_wh_exists=true;
						try{
							base_width = Integer.parseInt(ininstr[17].trim());
						}catch(Exception e){}						
						try{
							base_height = Integer.parseInt(ininstr[18].trim());
						}catch(Exception e){}							
					}
					
					// Scaled values are truncated; for example, x 100 at scale 1.5 becomes 150 and
					// 75 becomes 112.
					if(isZoom==true){
						posX=(int)(posX*scaleZoomW);
						posY=(int)(posY*scaleZoomH);
						posWidth=(int)(posWidth*scaleZoomW);
						posHeight=(int)(posHeight*scaleZoomH);
						if(base_wh_exists==false)
						{
							// Without a base size the font follows the width scale and is
							// truncated, so 35 at 1.5 gives 52.
							fontsize=(int)(fontsize*(scaleZoomW));
						}else{   
							
							// With a base size the font takes the smaller of the height and width
							// ratios. For example, size 35 with base 1080 by 1920 and CommonData
							// 1920 by 1080 gives min(35*1080/1920, 35*1920/1080) = min(19.7, 62.2)
							// = 19.7.
							float fs1=fontsize*CommonData.height/base_height;
							float fs2=fontsize*CommonData.width/base_width;
							fontsize=Math.min(fs1, fs2);
						}
						// Spacing is truncated to a whole number, so 0.8 at scale 1.5 gives 1.
						fontjianju=(int)(fontjianju*scaleZoomW);
					}
					// All setters run before the view is attached so that surfaceCreated sees
					// them. setFontSize must come before setJianJu, because the spacing is divided
					// by the current size.
					VSTextTimer nd = new VSTextTimer(this.ctx,backcolor,posWidth);
					nd.setTextLengthBase(vstf_screenH);
					nd.setContent(fontcontent);
					nd.setType(fonttype);
					nd.setSpeed(fontspeed);
					nd.setFontColor(fontcolor);
					nd.setFontSize(fontsize);
					nd.setJianJu(fontjianju);
					nd.setJiaCu(fontjiacu);
					nd.setDiXian(fontdixian);
					nd.setXieTi(fontxieti);
					nd.setZhongXian(fontzhongxian);
					nd.setDuiQi(fontduiqi);
					nd.setSpeeds(fontspeeds);

					nd.setTimeformat(showtype);
					nd.setOrientation(1);
					nd.setTextCompact(false);
					nd.isTextSurfaceView(true);
					// The list each view joins records where it was added, so uninit knows how to
					// remove it.
					if(bEnableTopWindow==false)
					{
						AbsoluteLayout.LayoutParams lp1=new AbsoluteLayout.LayoutParams(posWidth,posHeight,posX,posY);
						abslayout.addView(nd,lp1);
						fontlist_layout.add(nd);
					}else{
						do_addView(nd,posX,posY,posWidth,posHeight);
						fontlist_wm.add(nd);
					}
    			}
    		}
    	}
    	if(rssThread!=null){
    		rssThread.interrupt();
    	}
  		// Handler() binds to the Looper of the thread calling Load. Message 1 therefore runs
  		// release and a reload of the constructor's text on that thread.
  		handler = new Handler() {
  			@Override
  			public void handleMessage(Message msg) {
  				switch (msg.what) {
  				case 1:
  					//显示 
  					release();
  					Load(fonttexts);
  					break;		
  				}				

  				super.handleMessage(msg);
  			}
  		};

    }
    
    
    /**
     * Interrupts any feed thread, then removes each tracked view and empties the lists. Removing a
     * SurfaceView destroys its surface, which stops that view's redraw thread through
     * surfaceDestroyed.
     */
    private void uninit() {
		if(rssThread!=null){
			rssThread.interrupt();
			rssThread=null;
		}
    	if(this.mWM!=null)
    	{
    		for(int i=0;i<this.fontlist_wm.size();i++)
    		{
    			this.mWM.removeView((SurfaceView)fontlist_wm.get(i));
    		}   
    		this.fontlist_wm.clear();
    	}   
    	for(int i=0;i<this.fontlist_layout.size();i++)
		{
			this.abslayout.removeView((SurfaceView)fontlist_layout.get(i));
		}  
		fontlist_layout.clear();
	}
	private void release() {
		uninit();
	}	
	/**
	 * Every rssTime seconds (5 by default) it calls writeRss, and when new content was saved it
	 * posts message 1 so the handler reloads the views. Any exception, including the
	 * InterruptedException from uninit's interrupt, ends the loop.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			 try {
				 while(true){
					 Thread.sleep(rssTime*1000);
					// writeRss
					 boolean bwrite=writeRss();
					 if(bwrite==true){
						  Message message = new Message();
				          message.what = 1;
				          handler.sendMessage(message);			            
					 }					      
				}
			} catch (Exception e) {
				
			}
		}
	};
	
	/**
	 * Acts only on a record of exactly 11 fields. It reads srvip from ipcfg_file and asks that
	 * server on port 8512 for rssUrl. A non-empty reply replaces field 10, the fields are rejoined
	 * with '*' (a, b, c gives a*b*c) and written to the file named by rss. It returns true
	 * whenever a reply arrived, even if writing failed.
	 */
	private boolean writeRss(){
			boolean change=false;
			if(rsss.length==11){
				String SRVIP="";
				
		    	String[] ss = Tool.loadConfig(new String[]{"srvip"}, ipcfg_file);
		    	try{
		    		SRVIP = ss[0].trim();
		    	}catch(Exception e){}
		    	String temstr =getUrlContent("http://"+SRVIP+":8512/vs/showrss.vs?url="+rssUrl);
		    	if(!temstr.equals("")){
		    		try {
						FileWriter fw=new FileWriter(rss);
						String strrs="";
						rsss[10]=temstr;
						for(int i=0;i<rsss.length;i++){
							if (i==0){
								strrs=rsss[i];
							}else{
								strrs+="*"+rsss[i];
							}
						}
			    		fw.write(strrs);
			    		fw.flush();
			    		fw.close();					
					} catch (IOException e) {
					}
		    		change = true;
		    	}
		}	
		return change;
	}
	
	/**
	 * Reads the response as UTF-8, joins lines without separators and returns the trimmed text
	 * between <body> and </body>, so "<body> 12 </body>" gives "12". A 2-second connect timeout
	 * applies. Any failure, including a missing closing tag, yields an empty string, and the
	 * cleanup steps ignore their own errors.
	 */
	public static String getUrlContent(String urls){
		String str="";
		HttpURLConnection huc = null;
		BufferedReader reader = null;
		try{
			URL url = new URL(urls);
			huc = (HttpURLConnection)url.openConnection();
			huc.setConnectTimeout(2000);
			InputStream is = huc.getInputStream();
			reader = new BufferedReader(new InputStreamReader(is,"utf-8"));
			String temp = "";
			while ((temp = reader.readLine()) != null) str += temp;
			str = str.substring(str.indexOf("<body>")+6,str.indexOf("</body>")).trim();
		}catch(Exception e){
			str="";
		}finally{
			try{
				reader.close();
			}catch(Exception e){
			}
			try{
				huc.disconnect();
			}catch(Exception e){
			}
		}
		return str;
	}
	
	
  /**
   * Creates the single manager only if none exists and marks a subtitle as present; later calls do
   * nothing until unint_textmarq.
   */
  public static void init_textmarq(Context ctx,AbsoluteLayout abslayout,String texts,String rsstexts,String ipcfg_file,double scaleZoomW,double scaleZoomH){
	  if(textfontMgr==null){
		  textfontMgr = new VSTextTimerMgr(ctx,abslayout,texts,rsstexts,ipcfg_file,scaleZoomW,scaleZoomH);
		  bHasSubtitle=true;
	  }
  }	

  public static void unint_textmarq(){
	  if(textfontMgr!=null){
		    textfontMgr.release();
		    textfontMgr=null;
		    bHasSubtitle=false;
	  }
  }
  
  /**
   * Rebuilds only after hide_textmarq, which needs the flag set and no instance present.
   */
  public static void show_textmarq(Context ctx,AbsoluteLayout abslayout,String texts,String rsstexts,String ipcfg_file,double scaleZoomW,double scaleZoomH){
	  if(bHasSubtitle==true && textfontMgr==null){
		  textfontMgr= new VSTextTimerMgr(ctx,abslayout,texts,rsstexts,ipcfg_file,scaleZoomW,scaleZoomH);
	  }
  }

  /**
   * Removes the views but keeps bHasSubtitle true, so show_textmarq can create the manager again.
   */
  public static void hide_textmarq(){
	  if(textfontMgr!=null){
		  textfontMgr.release();
		  textfontMgr=null;
		  bHasSubtitle=true;
	  }
  }
	/**
	 * Set whether the subtitle is added to the top of the screen or surfaceview_layout-->android.widget.AbsoluteLayout
	 * 
	 * @param  bTopWindow
	 *            
	 */  	
	public static void setTopWindow(boolean bTopWindow){
		bEnableTopWindow = bTopWindow;
	}  
	
	public static void setScreenParams(int w,int h)
	{
		vstf_screenW = w;
		vstf_screenH = h;
	}
	/**
	 * Set whether subtitle text uses a compact layout
	 * 
	 * @param  bCompact
	 *            
	 */  	
	public static void setTextCompact(boolean bCompact){
		bTextCompact = bCompact;
	}							
}
