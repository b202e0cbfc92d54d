/*
 * Draws one line of text on a translucent SurfaceView placed above other views, either once where
 * it stands or scrolling it left or right on a background thread. surfaceCreated picks the start
 * position and, when isMove is set, starts run, which paces frames near 67 ms apart and calls
 * draw; otherwise it draws a single frame itself. Each draw reapplies every setting to the paint
 * through do_setpaint, then advances x by a pixels-per-millisecond rate times the elapsed time.
 * Setters store values, some derived, that the next frame picks up. isTextSurfaceView must be
 * called before the surface is created for scrolling to start.
 */
package com.vs.textfont;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Process;
import android.os.SystemClock;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class TextScrollHorizontalRss extends SurfaceView implements  SurfaceHolder.Callback, Runnable{
	/**
	 * These match the orientation codes that draw and surfaceCreated test as the literals 0 and 1.
	 */
	public final static int MOVE_LEFT=0;
	public final static int MOVE_RIGHT=1;
	
	private String fcontent="";					// 滚动字幕内容
	private int fontColor = Color.WHITE; 		// 滚动字幕字体颜色
	private int overlayColor = Color.BLACK;
	private int fduiqi=0;						// 字幕对齐方式(0：左对齐，1：居中，2：右对齐)
	private float fjianju=0.8f;					// 滚动字幕行距
	private int fzhongxian=0;					// 是否在滚动字幕中划线
	private int fxieti=0;						// 是否使用滚动字幕倾斜字体样式(0:否，1：是)
	private int fdixian=0;						// 是否在滚动字幕中加下划线
	private int fjiacu=0;						// 是否使用粗体显示(0：否，1：是)
	private boolean isMove=false;				// 是否是移动
	private int orientation=1;					// 字幕方向(0:向左，1：向右)
	private long speed=0;							// 字幕速度
	private int bgalpha=255;					// 字幕显示透明度
	private int fontAlpha=255;					//字幕字体透明度
	private float fontSize=20;					//字体大小
	/**
	 * Volatile because setLoop or surfaceDestroyed clear it on the caller's thread while run reads
	 * it on the render thread; run exits at its next check.
	 */
	private volatile boolean loop = true;				// 是否循环
	
	/**
	 * Horizontal anchor passed to drawText; the paint's alignment decides whether it marks the
	 * left edge, centre or right edge of the text. It is kept across frames, so scrolling resumes
	 * from where it stood.
	 */
	private float x=0.0f;							// 字幕开始X坐标

	Paint paint = null;
	
	Typeface face = null;
	private long speeds=1;//默认速度

	private SurfaceHolder mSurfaceHolder;
	private Thread mThread;

	/**
	 * Render clock in milliseconds from elapsedRealtime; draw measures the step from lasttick to
	 * now and then moves lasttick forward.
	 */
	private long lasttick=0;
	private long currtick=0;
	
	//进行速度调整，这里默认速度以1080为基准
	private float textlengthbase=1080;
	//各速度级别移动完整文本的时间(毫秒)
	private int[] speedleveltime={70000,65000,45000,25000,21000,17000,13000};
	/**
	 * Pixels moved per millisecond: textlengthbase divided by the chosen level's time, e.g. level
	 * 3 gives 1080/25000 = 0.0432 px/ms.
	 */
	private float msSpeedStep=0;
	private boolean paint_param_change=true;

	/**
	 * Registers for surface callbacks and puts the surface above the window with a translucent
	 * format, so pixels that draw clears let the window beneath, including this view's background,
	 * show through.
	 */
	public TextScrollHorizontalRss(Context context,int w) {
		super(context);
		mSurfaceHolder = getHolder();
		mSurfaceHolder.addCallback(this);
		setZOrderOnTop(true);
		mSurfaceHolder.setFormat(PixelFormat.TRANSLUCENT);
		this.setBackgroundColor(Color.parseColor("#E7E7E7"));
		getBackground().setAlpha(bgalpha);
		paint=new TextPaint();
	}

	public TextScrollHorizontalRss(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Sets loop to the same value, so passing false while run is active makes the render thread
	 * leave its loop after the current pass.
	 */
	public void isTextSurfaceView(boolean isTextViewFlowing) {
		isMove = isTextViewFlowing;
		setLoop(isMove());
	}
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// Only flags a rebuild; the next draw reads the new width through getWidth.
		paint_param_change=true;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		paint_param_change=true;
		// Resets the clock so the first frame's step counts from this creation and not from an
		// earlier surface.
		lasttick=SystemClock.elapsedRealtime();
		if (isMove){
			// Leftward text enters from the right edge; rightward text starts at minus the
			// character count of fcontent, e.g. -12 for a 12-character string.
			if(orientation==0){
				x=this.getWidth();
			}else{
				x=-fcontent.length();
			}
			loop = true;
			// 开启线程
			mThread = new Thread(this);
			mThread.start();
		}else{
			// Static text gets one frame here; nothing in this class redraws it until the surface
			// is created again.
			draw(70);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Clears loop before joining so run leaves its while loop; join then waits, so no frame
		// locks a canvas on a surface being torn down.
		loop = false;
		Thread t = mThread;
		mThread = null;
		if (t != null) {
			try {
				t.join();
			} catch (InterruptedException e) {
				// Restores the interrupt flag that join consumed, for the caller's thread.
				Thread.currentThread().interrupt();
			}
		}
	}

	/**
	 * Applies every setting to paint on each call, whatever paint_param_change holds. Style flags
	 * are cleared first, then set again for each option that is 1.
	 */
	private void do_setpaint() {
		Typeface font=null;
		paint.setFakeBoldText(false);
		paint.setUnderlineText(false);
		paint.setTextSkewX(0);
		paint.setStrikeThruText(false);
		if (fjiacu==1){
			font=Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
			paint.setTypeface(font);
			paint.setFakeBoldText(true);
		}		
		if(fdixian==1){//是否有下划线
			paint.setUnderlineText(true); // set to true for underline text			
		}		
		if(fxieti==1){//是否倾斜
			font=Typeface.create(Typeface.SANS_SERIF, Typeface.ITALIC);
			paint.setTypeface(font);
			paint.setTextSkewX(-0.5f); // float -- -0.25 is typically
		}
		if(fzhongxian==1){//是否有删除线
			paint.setStrikeThruText(true); // true for strike-thru text			
		}
		
		// Codes other than 0, 1 and 2 leave the alignment the paint already had.
		if (fduiqi==0){
            //居左 
			paint.setTextAlign(Paint.Align.LEFT);
		}else if (fduiqi==1){
            //居中  
			paint.setTextAlign(Paint.Align.CENTER);
		}else if (fduiqi==2){
            //居右  
			paint.setTextAlign(Paint.Align.RIGHT);
		}		
		// Replaces any bold or italic typeface chosen above with SANS_SERIF or the loaded face, so
		// visible bold and slant come only from fake bold and the -0.5 skew.
		paint.setTypeface(Typeface.SANS_SERIF);
		if (face!=null){
			paint.setTypeface(face);
		}
		paint.setAntiAlias(true);//消除锯齿
		paint.setTextSize(fontSize);
		paint.setColor(fontColor);//设置文本颜色  
		paint.setAlpha(fontAlpha);
		
		// Strips lowercase <br> tags from the stored content itself on every frame, before draw
		// measures it; uppercase tags stay.
		fcontent = fcontent.replaceAll("<br>","");  
		
		//速度变换
		if (speeds==6){
			msSpeedStep=textlengthbase/speedleveltime[6];
		}else if (speeds==5){
			msSpeedStep=textlengthbase/speedleveltime[5];
		}else if (speeds==4){
			msSpeedStep=textlengthbase/speedleveltime[4];
		}else if (speeds==3){
			msSpeedStep=textlengthbase/speedleveltime[3];
		}else if (speeds==2){
			msSpeedStep=textlengthbase/speedleveltime[2];
		}else if (speeds==1){
			msSpeedStep=textlengthbase/speedleveltime[1];
		}else if (speeds==0){
			msSpeedStep=textlengthbase/speedleveltime[0];
		}else  {
			msSpeedStep=textlengthbase/speedleveltime[3];
		}		
		paint_param_change=false;
	}


	/**
	 * Renders one frame and returns false when there is no holder or no canvas can be locked, e.g.
	 * before the surface exists; run then retries 3 ms later. timeout caps the milliseconds
	 * counted for one step.
	 */
	private boolean draw(int timeout) {		
		if ((mSurfaceHolder == null))
			return false;
		
		Canvas canvas = mSurfaceHolder.lockCanvas();
		if (canvas==null){
			return false;
		}
		// Clears to fully transparent so the previous frame leaves no trail.
		canvas.drawColor(0, PorterDuff.Mode.CLEAR);
		do_setpaint();		      
        // Pixel width of the text with the current paint, used as the wrap distance.
        float conlen=paint.measureText(fcontent);
 
        currtick=SystemClock.elapsedRealtime();        
        // Capping the gap keeps a stall from causing a jump: after 500 ms away, level 3 moves
        // 0.0432 × 70 ≈ 3 px instead of 21.6.
        long timeInterval=Math.min(timeout, currtick-lasttick);
        lasttick=currtick;
        float posStep=msSpeedStep*timeInterval;
        
        int w=this.getWidth();
        if(isMove){		//滚动
	          if (orientation==0){//向左 
	        	  x -= posStep;
	        	  // Wraps to the right edge only after the whole text has passed the left edge.
	        	  if(x < -conlen) {
	        		  x = w;
	        	  }
	          }else if(orientation==1){//向右
                  x += posStep;
                  // Restarts with the text just off the left edge once x reaches the right edge.
                  if(x >= w) {
                	  x = -conlen;
                  }	        	  
	          }
		    	// The baseline is the text size, so glyphs sit at the top of the view; orientation
		    	// codes other than 0 and 1 draw without moving.
		    	canvas.drawText(fcontent, x, paint.getTextSize(), paint);
        }else{     			//静止
        	// Static mode draws at the current x and never changes it.
        	canvas.drawText(fcontent, x,paint.getTextSize(), paint);
        }
        mSurfaceHolder.unlockCanvasAndPost(canvas);
        
		return true;
	}
	
	
	@Override
	public void run() {
		// Raises the render thread to display priority so frames keep their pace under load.
		Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_DISPLAY);
		lasttick=SystemClock.elapsedRealtime();
		long tmplasttick=lasttick;
		long tmpcurrtick;
		while (loop) {	
		    // Waits in 2 ms sleeps until at least 62 ms have passed since the last successful
		    // frame: 60 ms gives |67-60| = 7, so it waits, and 63 ms gives 4, so it draws, holding
		    // the rate near 15 frames a second.
		    tmpcurrtick=SystemClock.elapsedRealtime();	                                                                                                                                                                                       
	        if (((tmpcurrtick-tmplasttick)<67)   	        			  
	        		    && (Math.abs(67-(tmpcurrtick-tmplasttick))>=5)){ 
	          	try{
	           		Thread.sleep(2);
	          	}catch(Exception e){
	           		
	          	}
	          	continue;
	          }
		  	boolean bDraw=false;
		  	// Draws while holding the holder's monitor, so code that synchronizes on the same
		  	// holder cannot run alongside a frame.
		  	synchronized(mSurfaceHolder) {
		  		//在滚动时，强制重绘
		  		bDraw=draw(70);	
		  	}		  	
		    try {		          
		        // Only a successful frame restarts the pacing clock, so after a failed lock the
		        // next try comes 3 ms later instead of a full frame later.
		        if (bDraw){
		              //绘画上次视觉最低延时时间
		              tmplasttick=SystemClock.elapsedRealtime();
		              Thread.sleep(3);
		        }else{
		              Thread.sleep(3);
		        }
		     } catch (InterruptedException e) {
		    }
	    }
	}

	/**
	 * 设置滚动字幕字体颜色
	 * 
	 * @param fontcolor
	 * 
	 */
	public void setFontColor(int fontcolor) {
		// A color equal to overlayColor is replaced by a fixed parsed color, so the text never
		// takes exactly that color.
		if (fontcolor==overlayColor){
			fontColor=Color.parseColor("#0F0F0F");
		} else {
			fontColor = fontcolor;
		}
		paint_param_change=true;
	 }

	/**
	 *  设置滚动字幕的字体
	 * @param ftype
	 */
	public void setType(int ftype){
		// Zero or negative codes keep the current face; a code n loads fonts/n.ttf from the app's
		// assets, e.g. 3 gives fonts/3.ttf, and a failed load also keeps the current face.
		if (ftype>0){
			try {
				face = Typeface.createFromAsset(getContext().getAssets(), "fonts/"+ftype+".ttf");
			}catch (Exception e){

			}
			paint_param_change=true;
		}
	}
	
	
	/* 
	 *  0-6级，0为最慢，6为最快，其他值按3级处理
	 */
	public void setspeeds(long speed){
		speeds = speed;
		paint_param_change=true;
	}
	
	/**
	 *  设置滚动字幕排列方法
	 * @param fduiqi
	 */
	public void setDuiQi(int fduiqi) {
		this.fduiqi = fduiqi;
		paint_param_change=true;
	 }

	/**
	 *  设置滚动字幕间距
	 * @param jianjus
	 */
	public void setJianJu(float jianjus) {
		// Divides by fontSize as it is at call time, so a later setFontSize does not rescale it:
		// 16 with size 20 gives 0.8, and 0 is treated as 1, giving 0.05.
		float jianju=1.0f;
		if (jianjus==0){
			jianju=1.0f;
		}else{
			jianju=jianjus;
		}	
		this.fjianju =((float)jianju/fontSize);

		paint_param_change=true;
	 }
	
	/**
	 * 设置滚动字幕划中线
	 * @param fzhongxian
	 */
	public void setZhongXian(int fzhongxian) {
		this.fzhongxian = fzhongxian;
		paint_param_change=true;
	 }
	
	
	public void setTextCompact(boolean bCompact) {
	 }
	
	/**
	 * 设置滚动字幕斜体
	 * @param fxieti
	 */
	public void setXieTi(int fxieti) {
		this.fxieti = fxieti;
		paint_param_change=true;
	 }
	
	/**
	 *  设置滚动字幕划线方式
	 * @param fdixian
	 */
	public void setDiXian(int fdixian) {
		this.fdixian = fdixian;
		paint_param_change=true;
	 }
	
	/**
	 * 设置滚动字幕字体加粗状态
	 * @param fjiacu
	 */
	public void setJiaCu(int fjiacu) {
		this.fjiacu = fjiacu;
		paint_param_change=true;
	 }
	
	/**
	 * 设置滚动字幕的方向
	 * @param orientation  0:向左 ；1：向右 。
	 */
	public void setOrientation(int orientation) {
		// x is kept, so changing direction mid-scroll turns the text around from its current
		// position.
		this.orientation = orientation;
		paint_param_change=true;
		
	 }
	
	public void setSpeed(long speed){
		this.speed = speed;
		paint_param_change=true;
	}
	
	public boolean isMove() {
		return isMove;
	}

	public void setLoop(boolean loop) {
		// Only signals the render thread; it does not wait for it to end.
		this.loop = loop;
	}
	
	public void setContent(String text){
		// Must not be null, since each frame calls replaceAll and measureText on it.
		fcontent=text;
		
		paint_param_change=true;
	}
	
	public void setFontSize(float textSize){
		this.fontSize=textSize;
		paint_param_change=true;
	}
	
	public void setTextLengthBase(float length)
	{
		// Pixels to travel in each level's time: 1920 at level 3 gives 1920/25000 = 0.0768 px/ms
		// from the next frame.
		textlengthbase=length;		
		paint_param_change=true;
	}
}
