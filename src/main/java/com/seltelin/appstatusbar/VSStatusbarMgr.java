/*
 * Keeps one static manager that builds a VSStatusBar and places it either as an overlay window
 * through a WindowManager or inside an AbsoluteLayout, chosen by setTopWindow. The static API
 * forwards to that manager; show and hide go through a Handler so views are built and removed on
 * the Handler's thread, while the mt_ variants do the same work on the caller's thread. Showing
 * removes the bars already built before building a new one. Two static lists record which
 * container each view went into so it can be removed later.
 */
package com.seltelin.appstatusbar;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;

import com.vs.textfont.VSSubtitleWindow;
import com.zalvebex.main.ZCViewObjMgr;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class VSStatusbarMgr {
	private static final int MSG_SHOW_STATUSBAR = 0;
	private static final int MSG_HIDE_STATUSBAR = 1;
	private static boolean bEnableTopWindow = false;
	private static float vstf_screenW = 1920;
	private static float vstf_screenH = 1080;
	/**
	 * Holds bars added to abslayout, while statusbar_wm holds those added to the window manager;
	 * uninit removes their views and clears the lists.
	 */
	public static ArrayList statusbar_layout = new ArrayList();
	public static ArrayList statusbar_wm = new ArrayList();
	
	public static VSStatusbarMgr statusbarMgr = null;
	public static boolean isshow = false;
	public static VSToast vsToast = null;
	public static float fontjianju = (float)0.0;
	public static float fontsize = 35;
	private Bitmap backgroundBmp;
	private Context ctx = null;
	private AbsoluteLayout abslayout = null;
	private WindowManager mWM = null;
	WindowManager.LayoutParams wmParams = null;
	private VSStatusBar statusbar = null;
	private int width = 1280;
	private int height = 720;
	private int x = 0;
	private int y = 0;
	private int backcolor = 0;
	private int fontcolor = 0xff000000;
	private int fonttype = 0;
	private Drawable drawable = null;
	private ZCViewObjMgr viewObjMgr = null;
	
	/**
	 * Only stores placement and container references; no view exists until the first show. The
	 * shared toast is created by the first manager and reused by later ones.
	 */
	public VSStatusbarMgr(Context ctx, ZCViewObjMgr viewObjMgr, WindowManager sysWindow, AbsoluteLayout abslayout, int x, int y, int nWidth, int nHeight, int backcolor){
		this.ctx = ctx;
		this.viewObjMgr = viewObjMgr;
		this.mWM = sysWindow;
		this.abslayout = abslayout;
		this.x = x;
		this.y = y;
		this.width = nWidth;
		this.height = nHeight;
		this.backcolor = backcolor;
		if(vsToast == null)
			vsToast  = new VSToast(ctx);
		
	}
	
	/**
	 * Adds the bar as a window that takes neither focus nor touches, anchored top-left so x and y
	 * are offsets from that corner, and records it for removal.
	 */
	private void do_addView(VSStatusBar sb,int x, int y, int w, int h){
		if(mWM != null && sb != null){
			wmParams = new WindowManager.LayoutParams(); 
			wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
			wmParams.format = 1;
			wmParams.flags =  
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |  
					WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | 
					WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;  
				
			wmParams.gravity = Gravity.TOP|Gravity.LEFT;
			wmParams.x=x;
			wmParams.y=y;
			wmParams.width=w;  
			wmParams.height=h; 
			mWM.addView(sb, wmParams);
			statusbar_wm.add(sb);
		}
		
	}
	
	/**
	 * Removes each tracked view from the container it was added to; the window list is cleared
	 * only when a window manager is present.
	 */
	private void uninit(){
		if(mWM != null){
			for(int i = 0; i< statusbar_wm.size(); i++){
				VSStatusBar surfaceview = (VSStatusBar)statusbar_wm.get(i);
				mWM.removeView((SurfaceView)statusbar_wm.get(i));
			}
			
			statusbar_wm.clear();
		}
		
		for(int i = 0; i< statusbar_layout.size(); i++){
			VSStatusBar surfaceview = (VSStatusBar)statusbar_layout.get(i);
			abslayout.removeView((SurfaceView)statusbar_layout.get(i));
		}
		statusbar_layout.clear();		
	}
	
	private void release(){
		uninit();
	}
	
	public boolean do_checkScrollFontStatus(String dString) {
		boolean result = false;
		return result;
	}
	/**
	 * Window bars are only marked for redraw; layout bars with a non-transparent background are
	 * removed and re-added with their stored layoutparam first.
	 */
	public void invalidpaint(){
		if(mWM != null){
			for(int i = 0; i< statusbar_wm.size(); i++){
				VSStatusBar sb = (VSStatusBar)statusbar_wm.get(i);
				sb.do_invalidpaint();
			}
		}
		
		for(int i = 0; i< statusbar_layout.size(); i++){
			VSStatusBar sb = (VSStatusBar)statusbar_layout.get(i);
			if(sb.backcolor != Color.TRANSPARENT){
				abslayout.removeView((SurfaceView)statusbar_layout.get(i));
				abslayout.addView(sb, sb.layoutparam);
				sb.do_invalidpaint();
			}
		}

	}
	

	/**
	 * Any existing manager is released and dropped first, so the check below finds null and a new
	 * manager is built with the given placement. getSysWindow is called before
	 * VSSubtitleWindow.sysWindow is read.
	 */
	public static void init_StatusBar(Context ctx,ZCViewObjMgr viewObjMgr,AbsoluteLayout abslayout, int x, int y, int nWidth,
			int nHeight, int backcolor){
		uninit_StatusBar();
		VSSubtitleWindow.getSysWindow(ctx);
		if(statusbarMgr == null)
			statusbarMgr = new VSStatusbarMgr(ctx,viewObjMgr,VSSubtitleWindow.sysWindow,abslayout, x, y, nWidth, nHeight, backcolor);
	}
	/**
	 * The bitmap is kept so bars built later by initparams get it too, and is passed at once to
	 * the current bar.
	 */
	private void setBackground(Bitmap bitmap) {
		backgroundBmp = bitmap;
		if (statusbar != null) {
			statusbar.setBitmap(backgroundBmp);
		}
	}
	
	private void setdrawable(int statusbarBg) {
		
		Resources res = ctx.getResources();
		Bitmap bmp = BitmapFactory.decodeResource(res, statusbarBg);
		setBackground(bmp);
	}
	
	/**
	 * Resets the style to font type 0, black text and size 18, overwriting the static fontsize,
	 * then builds a new bar. setFontColor turns that black into #0F0F0F. The bar goes to the
	 * window manager when bEnableTopWindow is set, otherwise into abslayout with a layoutparam
	 * that invalidpaint reuses.
	 */
	private void initparams(){
		backcolor=0;
		fonttype=0;
		fontcolor=0xff000000;
		fontsize=18;
		
		statusbar = new VSStatusBar(ctx,abslayout, backcolor, x, y, width, height);
		if(statusbar != null){
			statusbar.setTextLengthBase(vstf_screenW);
			statusbar.setFontColor(fontcolor);
			statusbar.setFontSize(fontsize);
			statusbar.setType(fonttype);
			statusbar.setBitmap(backgroundBmp);
			if(drawable != null){
				statusbar.setBackgroundDrawable(drawable);
			}
			if(bEnableTopWindow){
				do_addView(statusbar,x,y,width,height);
			}else{ 
				statusbar.layoutparam = new AbsoluteLayout.LayoutParams(width, height, x, y);
				abslayout.addView(statusbar, statusbar.layoutparam);
				statusbar_layout.add(statusbar);
			}
		}
	}
	private void setStatusText(String sStatusText){
		if(statusbar != null)
			statusbar.setStatusText(sStatusText);
	}
	private void setStatusText(String sStatusText, int duration){
		
	}
	private void hideStatusBar(){
		if(statusbar != null){
			release();
		}
			
	}
	//Handler-----------------------------------------------------------------
	Handler handler = new Handler() {  
	 public void handleMessage(Message msg) {  
	   switch (msg.what) {   
	   case MSG_SHOW_STATUSBAR:  
		   do_show_StatusBar();
	    break;  
	   case MSG_HIDE_STATUSBAR: 
		   do_hide_StatusBar();
	    break;
	   }  
	 }  
	};
	private void MSG_showStatusBar(){
		/* Cancel any pending hide of the status bar */
		handler.removeMessages(MSG_HIDE_STATUSBAR);
		Message msg =new Message();
		msg.what=MSG_SHOW_STATUSBAR;
		handler.sendMessage(msg);
	}
	private void MSG_hideStatusBar(){
		Message msg =new Message();
		msg.what=MSG_HIDE_STATUSBAR;
		handler.sendMessage(msg);
	}
	/**
	 * Only a later show removes this pending hide; each call queues its own hide message.
	 */
	private void MSG_hideStatusBarDelay(int delayMillis){
		Message msg =new Message();
		msg.what=MSG_HIDE_STATUSBAR;
		handler.sendMessageDelayed(msg, delayMillis);
	}

	private void do_hide_StatusBar(){
		if(statusbarMgr != null){
			statusbarMgr.hideStatusBar();
		}
	}
	/**
	 * Removing the current bars before building one keeps repeated shows to a single bar on
	 * screen.
	 */
	private void do_show_StatusBar(){
		if(statusbarMgr != null){
			statusbarMgr.hideStatusBar();
			statusbarMgr.initparams();
		}
	}
	//------------------------------------------------------------------------
	//API 
	public static void uninit_StatusBar(){
		if(statusbarMgr != null){
			statusbarMgr.release();
			statusbarMgr = null;
		}
	}
	public static void do_setStatusText(String sStatusText){
		if(statusbarMgr != null){
			statusbarMgr.setStatusText(sStatusText);
		}
	}
	public static void do_setStatusText(String sStatusText_prefix,long totalsize,long downsize){
		if(statusbarMgr != null){
			// Float division avoids integer truncation: 512 of 2048 gives 0.25, which the percent
			// pattern prints as 25.00%. A totalsize of 0 yields an infinite or NaN value rather
			// than an exception.
			float prog = ((float)downsize / totalsize);
			DecimalFormat df = new DecimalFormat(); 
            String style = "0.00%";//定义要显示的数字的格式
            df.applyPattern(style);
            statusbarMgr.setStatusText(sStatusText_prefix+df.format(prog));
		}
	}
	public static void do_setStatusText(String sStatusText, int duration){
		if(statusbarMgr != null){
			statusbarMgr.setStatusText(sStatusText,duration);
		}
	}
	
	public static void setTopWindow(boolean bTopWindow){
		bEnableTopWindow = bTopWindow;
	}
	public static void setScreenParams(int w, int h){
		vstf_screenW = w;
		vstf_screenH = h;
	}
	public static void setBackgroundBmp(Bitmap bm){
		if(statusbarMgr != null){
			statusbarMgr.setBackground(bm);
		}
	}
	public static void setBackgroundDrawable(int statusbarBg){
		if(statusbarMgr != null){
			statusbarMgr.setdrawable(statusbarBg);
		}
	}
	
	public static void show_StatusBar(){
		if(statusbarMgr != null){
			statusbarMgr.MSG_showStatusBar();
		}
	}
	public static void hide_StatusBar(){
		if(statusbarMgr != null){
			statusbarMgr.MSG_hideStatusBar();
		}
	}
	public static void hide_StatusBarDelay(int delayMillis){
		if(statusbarMgr != null){
			statusbarMgr.MSG_hideStatusBarDelay(delayMillis);
		}
	}
	/**
	 * Does nothing until a manager has been constructed, since that creates the shared toast.
	 */
	public static void addToast(String text, int duration){
		if(vsToast != null)
			vsToast.addToast(text, duration, true);
	}
	/**
	 * Runs the show on the caller's thread, bypassing the Handler and leaving any pending hide
	 * queued.
	 */
	public static void mt_show_StatusBar(){
		if(statusbarMgr != null){
			statusbarMgr.do_show_StatusBar();
		}
	}
	
	public static void mt_hide_StatusBar(){
		if(statusbarMgr != null){
			statusbarMgr.do_hide_StatusBar();
		}
	}
}
