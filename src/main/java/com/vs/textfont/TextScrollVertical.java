/*
 * Draws multi-line text, laid out by a StaticLayout at a fixed width, on a translucent SurfaceView
 * above other views, either still or scrolling up or down on a background thread. surfaceCreated
 * sets the start position and starts run, which paces frames near 67 ms apart and calls draw; a
 * still view is drawn once there instead. draw rebuilds the paint and layout through do_setpaint
 * only after a setter or surface callback has flagged a change, then moves y by a
 * pixels-per-millisecond rate times the elapsed time. In compact mode repeated copies of the
 * layout are stacked 50 px apart to keep the view filled; otherwise one copy wraps from edge to
 * edge.
 */
package com.vs.textfont;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Process;
import android.os.SystemClock;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class TextScrollVertical extends SurfaceView implements SurfaceHolder.Callback, Runnable{
	/**
	 * Orientation codes that draw compares against; surfaceCreated tests the literal 0 instead.
	 */
	private final static int MOVE_UP=0;
	private final static int MOVE_DOWN=1;
	
	private int fontColor = Color.WHITE; 		// 滚动字幕字体颜色
	private int overlayColor = Color.BLACK;
	private String fcontent="";					// 滚动字幕内容
	private int fduiqi=0;						// 字幕对齐方式(0：左对齐，1：居中，2：右对齐)
	private float fjianju=0.8f;					// 滚动字幕行距
	private int fzhongxian=0;					// 是否在滚动字幕中划线
	private int fxieti=0;						// 是否使用滚动字幕倾斜字体样式(0:否，1：是)
	private int fdixian=0;						// 是否在滚动字幕中加下划线
	private int fjiacu=0;						// 是否使用粗体显示(0：否，1：是)
	private boolean isMove=false;				// 是否是移动
	private int orientation=1;					// 字幕方向(0:从下到上，1：从上到下)
	private long speed=0;							// 字幕速度
	private int bgalpha=255;					// 字幕显示透明度
	private int fontAlpha=255;					//字幕字体透明度
	private float fontSize=20;					//字体大小
	private volatile boolean loop = true; // 是否循环
	
	private float y=0.0f;							//字幕开始Y坐标
	/**
	 * Layout width in pixels given to the StaticLayout; lines wrap to it whatever the view's own
	 * width is.
	 */
	private int w=0;

	private TextPaint textPaint = null;
	Typeface face = null;
	/**
	 * Null until the first draw, which always builds it because paint_param_change starts true.
	 */
	StaticLayout layout=null;                    //画布内容
    Layout.Alignment alignment=null;
	private long speeds=1;//默认速度
	public int backcolor = 0;

	private SurfaceHolder mSurfaceHolder;
	private Thread drawThread = null;

	/**
	 * Read on every frame: true draws stacked repeating copies, false a single copy that wraps
	 * edge to edge.
	 */
	private boolean bCompact=true;
	private int  CompactSegment=0;	//可见区域内顺次叠加的文本段数
	
	private long lasttick=0;
	private long currtick=0;
	
	//进行速度调整，这里默认速度以1080为基准
	private float textlengthbase=1080;
	//各速度级别(0-6)移动完整文本的时间(毫秒)
	private int[] speedleveltime={70000,65000,45000,25000,21000,17000,13000};
	private float msSpeedStep=0;
	/**
	 * When false, do_setpaint returns at once, so a setter that does not set this flag changes
	 * nothing until another setter or a surface callback sets it.
	 */
	private boolean paint_param_change=true;
	
	/**
	 * backcolor becomes the view background at full alpha, visible wherever draw leaves the
	 * surface transparent.
	 */
	public TextScrollVertical(Context context,int backcolor,int w) {
		super(context);
		this.w = w;
		this.backcolor = backcolor;
		mSurfaceHolder = getHolder();
		mSurfaceHolder.addCallback(this);
		setZOrderOnTop(true);
		mSurfaceHolder.setFormat(PixelFormat.TRANSLUCENT);
		this.setBackgroundColor(backcolor);
		getBackground().setAlpha(bgalpha);
		textPaint=new TextPaint();
	}
	
	public TextScrollVertical(Context context,AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Sets loop to the same value, so passing false while run is active ends the render thread
	 * after its current pass.
	 */
	public void isTextSurfaceView(boolean isTextViewFlowing) {
		isMove = isTextViewFlowing;
		setLoop(isMove());
	}
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,	int height) {
		// A size change only flags a rebuild; the layout width stays w.
		paint_param_change=true;
		}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		paint_param_change=true;
		lasttick=SystemClock.elapsedRealtime();
		if (isMove){
			// Upward text starts with its top at the bottom edge; downward text starts at the top
			// edge.
			if(orientation==0){
				y=this.getHeight();
			}else{
				y=0;
			}
			loop = true;
			// 开启线程
			drawThread = new Thread(this);
			drawThread.start();
		}else{
			// A still view is drawn once here at the stored y, which is 0 unless an earlier scroll
			// moved it.
			draw(70);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Stops run's loop and waits for it to end, so no frame locks the canvas of a surface
		// being destroyed.
		loop = false;
		if (drawThread != null) {
			try {
				drawThread.join();
			} catch (InterruptedException e) {
			}
			drawThread = null;
		}
	}
	

	/**
	 * Returns false when there is no holder or no canvas; timeout caps the milliseconds counted
	 * for one step, so after a 500 ms stall the text moves only 70 ms' worth.
	 */
	private boolean draw(int timeout) {	    
		if (mSurfaceHolder == null){
				return false;
		}
		Canvas canvas = mSurfaceHolder.lockCanvas();
		if (canvas == null){
				return false;
		}
		canvas.drawColor(0, PorterDuff.Mode.CLEAR);
		// Rebuilds paint and layout only when flagged, so text is laid out once per change rather
		// than on every frame.
		do_setpaint();		      
        
        currtick=SystemClock.elapsedRealtime();        
        long timeInterval=Math.min(timeout, currtick-lasttick);
        lasttick=currtick;
        float posStep=msSpeedStep*timeInterval;

        int h=this.getHeight();
        // Height of the laid-out text, font padding included; one repeat period is this plus the
        // 50 px gap.
        int conlen=layout.getHeight();


        // Copies needed to fill the view: h 600 and conlen 250 give ceil(600/300) = 2, and the
        // loops below draw i = 0..2, three copies, so a spare covers the part scrolling in.
        CompactSegment=(int) Math.ceil((double)h/(conlen+50));
        if (bCompact){	//顺次叠加
	        if(isMove){		//滚动
		          if (orientation==MOVE_UP){//向上 
		        	  y -= posStep;
		        	  
		        	  // Once the first copy is fully above the top, moving y down by one period
		        	  // puts the second copy where the first was, so the stack loops without a
		        	  // jump: y -251 with conlen 250 becomes 49.
		        	  if(y <= -conlen) {
		        		 y=y+conlen+50;
		        	  }
		        	  // translate accumulates on the canvas, so the first step moves to y and each
		        	  // later step moves one period below the previous copy.
		        	  for (int i=0;i<=CompactSegment;i++){
			        	  if (i==0){
			        		  canvas.translate(0, y+(conlen+50)*i);
			        	  }else{
			        		  canvas.translate(0, conlen+50);
			        	  }		  
			        	  layout.draw(canvas);
		        	  }
		          }	else if(orientation==MOVE_DOWN){//向下
	                  y += posStep;
	                  // After the first copy passes the bottom edge, stepping back one period lets
	                  // the copy above take its place.
	                  if(y >= h) {
	                	  y=y-(conlen+50);
	                  }
	        		  // Copies are stacked upward from y, each translate subtracting one period
	        		  // from the last.
	        		  for (int i=0;i<=CompactSegment;i++){
	        			  if (i==0){	                  
	        				  canvas.translate(0, y);	  //translate的值是累加到一起的
	        			  }else{
	        				  canvas.translate(0, -(conlen+50));
	        			  }				  
			        	  layout.draw(canvas);
		        	  }    	  
		          }
	        }else{     	//静止
	        	// Still text in compact mode is drawn as a single copy at y.
	        	canvas.translate(0, y);	        	
	        	layout.draw(canvas);	 //重绘内容
	        }
        
        } else { 	//只取一个成分
        	        
	        if(isMove){		//滚动
		          if (orientation==MOVE_UP){//向上 
		        	  y -= posStep;
		        	  
		        	  // Single-copy mode wraps fully: upward text re-enters from the bottom edge,
		        	  // and downward text from just above the top.
		        	  if(y <= -conlen) {
		        		 y=h;
		        	  }
		          }	else if(orientation==MOVE_DOWN){//向下		          
	                  y += posStep;
	                  if(y >= h) {
	                	  y=-conlen;
	                  }
		          }
	        }     
	        canvas.translate(0, y);	        	
	        layout.draw(canvas);	 //重绘内容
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
		    tmpcurrtick=SystemClock.elapsedRealtime();	                                                                                                                                                                                       
	        // Waits in 2 ms sleeps until at least 62 ms have passed since the last successful
	        // frame, e.g. 60 ms waits and 63 ms draws.
	        if (((tmpcurrtick-tmplasttick)<67)   	        			  
	        		    && (Math.abs(67-(tmpcurrtick-tmplasttick))>=5)){ 
	          	try{
	           		Thread.sleep(2);
	          	}catch(Exception e){
	           		
	          	}
	          	continue;
	          }
		  	//判断后时间，然后强制重绘
		  	boolean bDraw=false;
		  	// Draws while holding the holder's monitor, so code that synchronizes on the same
		  	// holder cannot run alongside a frame.
		  	synchronized(mSurfaceHolder) {
		  		
		  		//在滚动时，强制重绘
		  		bDraw=draw(70);	
		  	}
		    
		    try {		          
		        if (bDraw){
		              //绘画上次视觉最低延时时间
		              tmplasttick=SystemClock.elapsedRealtime();
		              Thread.sleep(3);
		        }else{
		        	  // A failed frame is logged and retried 3 ms later without resetting the
		        	  // pacing clock.
		        	  Log.i("i", "draw failed");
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
	 * 处理参数设置到画笔，以及创建layout
	 */
	private void do_setpaint() {
		// With nothing flagged, paint, layout and msSpeedStep stay as they were.
		if (paint_param_change==false){
			return;
		}
		
		Typeface font=null;
		textPaint.setFakeBoldText(false);
		if (fjiacu==1){
			font=Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
			textPaint.setTypeface(font);
			textPaint.setFakeBoldText(true);
		}		
		textPaint.setUnderlineText(false);
		textPaint.setStrikeThruText(false);
		textPaint.setTextSkewX(0);
		if(fdixian==1){//是否有下划线
			textPaint.setUnderlineText(true); // set to true for underline text			
		}		
		if(fxieti==1){//是否倾斜
			font=Typeface.create(Typeface.SANS_SERIF, Typeface.ITALIC);
			textPaint.setTypeface(font);
			textPaint.setTextSkewX(-0.5f); // float -- -0.25 is typically
		}
		if(fzhongxian==1){//是否有删除线
			textPaint.setStrikeThruText(true); // true for strike-thru text			
		}
		
		// Other fduiqi codes keep the alignment from the previous build.
		if (fduiqi==0){
            //居左
			alignment= Layout.Alignment.ALIGN_NORMAL;
		}else if (fduiqi==1){
            //居中  
			alignment= Layout.Alignment.ALIGN_CENTER;
		}else if (fduiqi==2){
            //居右  
			alignment= Layout.Alignment.ALIGN_OPPOSITE;		
		}
		
		// Replaces any bold or italic typeface chosen above with SANS_SERIF or the loaded face, so
		// bold and slant come only from fake bold and the skew.
		textPaint.setTypeface(Typeface.SANS_SERIF);
		if (face!=null){
			textPaint.setTypeface(face);
		}
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(fontSize);
		textPaint.setColor(fontColor);
		textPaint.setAlpha(fontAlpha);
        // Lays out fcontent at width w with fjianju as the line-spacing multiplier, no added
        // spacing and font padding included; newlines made by setContent become line breaks.
        layout=new StaticLayout(fcontent,textPaint,this.w, alignment,fjianju, 0, true);	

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
	 *  设置滚动字幕的字体
	 * @param ftype
	 */
	public void setType(int ftype){
		// Zero or negative codes keep the current face; a code n loads fonts/n.ttf from the app's
		// assets, and a failed load also keeps the current face.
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
	public void setSpeeds(long speed){
		// Does not flag a change, so the new level applies only when another setter or a surface
		// callback next triggers a rebuild.
		speeds = speed;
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
	 * @param jianju
	 */
	public void setJianJu(float jianju) {
		// Turns a pixel spacing into the multiplier StaticLayout takes, minus 0.2, using fontSize
		// as it is at call time: with size 20, 0 becomes 20 and gives 0.8, and 30 gives 1.3.
		if (jianju==0){
			jianju=this.fontSize;
		}	
		this.fjianju = (jianju/this.fontSize)-0.2f;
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
	
	/**
	 * 设置滚动字幕斜体
	 * @param fxieti
	 */
	public void setXieTi(int fxieti){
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
	 * @param orientation  0:向上；1：向下。
	 */
	public void setOrientation(int orientation) {
		// y is kept, so changing direction mid-scroll turns the text around from its current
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
		// Turns <BR> and <br> into newlines, which StaticLayout breaks on, drops &#160; and
		// doubles each space. The text must not be null. The new text is laid out at the next
		// draw.
		fcontent=text.replaceAll("<BR>","\n");
		fcontent = fcontent.replaceAll("<br>","\n");
		fcontent = fcontent.replaceAll("&#160;","");
		fcontent = fcontent.replaceAll(" ","  ");
		paint_param_change=true;
	}  
	
	public void setFontSize(float textSize){
		// Spacing set earlier through setJianJu is not recomputed for the new size.
		this.fontSize=textSize;
		paint_param_change=true;
	}
	
	public void setTextLengthBase(float length)
	{
		// Not flagged either, so msSpeedStep changes only at the next rebuild some other change
		// triggers.
		textlengthbase=length;
	}
	
	public void setTextCompact(boolean bCompact)
	{
		// Read on every frame, so the mode switches at the next draw with y kept as it was.
		this.bCompact=bCompact;
	}
}
