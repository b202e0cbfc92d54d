/*
 * Draws lines of text on a transparent SurfaceView placed on top, either once or scrolling
 * horizontally from a dedicated thread. Setters only store values and raise paint_param_change;
 * the next draw calls do_setpaint, which rebuilds the paint, splits the content on "<BR>" and
 * picks the per-millisecond step, so settings take effect on the next frame. When moving,
 * surfaceCreated starts run, which calls draw in a loop under the holder lock until loop goes
 * false; surfaceDestroyed clears loop and waits for the thread. The end of a pass is reported
 * through a Handler, so the listener runs on the thread that built the view.
 */
package com.vs.textfont;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.AbsoluteLayout;

import com.zalvebex.util.VSLog;

public class TextScrollHorizontal extends SurfaceView implements SurfaceHolder.Callback, Runnable {

	public static final int MOVE_LEFT = 0;
	public static final int MOVE_RIGHT = 1;

	public int backcolor=0;
	private SurfaceHolder mSurfaceHolder;
	public AbsoluteLayout.LayoutParams layoutparam=null;
	Paint paint=null;
	private String fcontent="";

	private int fontColor=(int)0xffffffff;
	private int overlayColor=0xff000000;	
	private int fduiqi=0;
	private float fjianju=0.8f;
	private int fzhongxian=0, fxieti=0, fdixian=0, fjiacu=0;
	private boolean isMove=false;
	private int orientation=MOVE_RIGHT;
	private long speed=0;
	private int bgalpha=255;
	private int fontAlpha=255;
	private float fontSize=20f;
	Typeface face=null;
	private volatile boolean loop = true;	 //everthing thread exist
	private Thread drawThread = null;
	private boolean FirstRun = false; //for reset the word to zero position	
	private float x=0.0f;
	private String[] content=null;
	private int max=0, index=0;
	private long speeds = 1;
	private float lastx = 0.0f;
	private long lasttick=0;
	private long currtick=0;

	private float textlengthbase=1920.0f;
	private int[] speedleveltime ={70000,65000,45000,35000,25000,17000,13000};

	/**
	 * Pixels moved per elapsed millisecond, set from speeds in do_setpaint.
	 */
	private float msSpeedStep = 0.0f;;

	private volatile boolean paint_param_change = true;
	/**
	 * When non-zero, this is a fixed pixel step per frame that replaces the time-based step.
	 */
	private int scrollStep = 0;
	private boolean isplaying = false;

	public TextScrollHorizontal(Context context,int backcolor) {
		super(context);
		this.backcolor=backcolor;
		mSurfaceHolder = getHolder();
		mSurfaceHolder.addCallback(this);
		setZOrderOnTop(true);
		mSurfaceHolder.setFormat(PixelFormat.TRANSLUCENT);
		setBackgroundColor(backcolor);
		VSLog.Tracelog("i","font","backcolor="+this.backcolor);
		getBackground().setAlpha(bgalpha);
		paint = new TextPaint();	
		FirstRun=true;

		initHandler();
	} 

	public TextScrollHorizontal(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	/**
	 * isMove decides in surfaceCreated whether a drawing thread starts, so this must be set before
	 * the surface exists.
	 */
	public void isTextSurfaceView(boolean m){
		isMove=m;
		setLoop(isMove());
	}
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		paint_param_change = true;
		VSLog.Tracelog("i","font","surfaceChanged");

	}
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		VSLog.Tracelog("i","font","surfaceCreate");
		paint_param_change = true;

		lasttick = SystemClock.elapsedRealtime();	

		if(isMove){
			// Only the first creation places x: MOVE_LEFT starts at the right edge, and other
			// orientations start at minus the content's character count. Later recreations resume
			// from the last x.
			if(FirstRun){
				if(orientation ==MOVE_LEFT)
					x = this.getWidth();
				else
					x = -fcontent.length() ;		
			}
			FirstRun=false;
			loop = true;
			drawThread = new Thread(this);
			drawThread.start();
		} 
		else {
			draw(40);
		}

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The drawing thread exits after its current frame, and this waits for it.
		loop = false;
		Thread t = drawThread;
		drawThread = null;
		// Join is skipped on the drawing thread itself, since a thread waiting for itself never
		// returns.
		if(t != null && t != Thread.currentThread()){
			try{
				t.join();
			}catch(InterruptedException e){
				Thread.currentThread().interrupt();
			}
		}
		VSLog.Tracelog("i","font","surfacedestroy");
	}

	private void do_setpaint()
	{
		if(paint_param_change){
			paint_param_change = false;
			Typeface font;
			if(fjiacu == 1){		
				font = Typeface.create(Typeface.SANS_SERIF,Typeface.BOLD);
				paint.setTypeface(font);
				paint.setFakeBoldText(true);
			}
			else
				paint.setFakeBoldText(false);
			if(fdixian == 1){
				paint.setUnderlineText(true);
			}
			else
				paint.setUnderlineText(false);
			if(fxieti == 1){	  

				font = Typeface.create(Typeface.SANS_SERIF,Typeface.ITALIC);
				paint.setTypeface(font);
				//Skew 倾斜
				paint.setTextSkewX(-0.5f);
			}
			else
				paint.setTextSkewX(0f);
			if(fzhongxian == 1){
				paint.setStrikeThruText(true);
			}
			else
				paint.setStrikeThruText(false);

			if(fduiqi==0){
				paint.setTextAlign(Paint.Align.LEFT);	
			}
			else if(fduiqi==1){
				paint.setTextAlign(Paint.Align.CENTER);
			}
			else if(fduiqi==2){
				paint.setTextAlign(Paint.Align.RIGHT);
			}

			// This replaces the typeface picked for bold or italic above, so those styles show
			// only through fake bold and the -0.5 skew.
			paint.setTypeface(Typeface.SANS_SERIF); // default
			if(face != null){
				paint.setTypeface(face);
			}		
			paint.setAntiAlias(true);  //设置画笔为抗锯齿
			paint.setTextSize(this.fontSize);  
			paint.setColor(fontColor);
			paint.setAlpha(fontAlpha);
			
			// Splits on the literal "<BR>" and doubles each space; max and index track the longest
			// line, whose width draw uses as the scroll length, and only setContent resets them.
			content = fcontent.split("\\<BR>");
			for(int i = 0; i < content.length; i++){
				content[i] = content[i].replace(" ", "  ");
				if(content[i].length() > max){
					max = content[i].length();
					index = i;
				}
			}
			paint.measureText(content[index]);

			// speeds 0 to 6 map to 0.05 to 0.2 px/ms and other values to 0.1; e.g. speeds 2 at the
			// 40 ms cap moves 4 px per frame.
			if(speeds==6){
				msSpeedStep=0.2f;
			}
			else if(speeds==5){
				msSpeedStep=0.18f;
			}
			else if(speeds==4){
				msSpeedStep=0.15f;
			}
			else if(speeds==3){
				msSpeedStep=0.13f;
			}
			else if(speeds==2){
				msSpeedStep=0.1f;
			}
			else if(speeds==1){
				msSpeedStep=0.08f;
			}
			else if(speeds==0){
				msSpeedStep=0.05f;
			}
			else
				msSpeedStep=0.1f;
		}	
	}
	private boolean draw(int timeout){
		if(mSurfaceHolder==null){
			return false;
		}
		Canvas canvas = mSurfaceHolder.lockCanvas();  //获取画布
		if(canvas==null){
			return false;
		}

		// 背景为0 所有的全透明
		canvas.drawColor(0, PorterDuff.Mode.CLEAR);
		canvas.drawColor(backcolor);
		do_setpaint();
		float conlen=paint.measureText(content[index]);

		currtick= SystemClock.elapsedRealtime();
		// Capping at timeout keeps a stalled frame from jumping; a 300 ms gap with timeout 40
		// moves only 40 ms worth.
		long timeInterval = Math.min(timeout,currtick-lasttick);
		lasttick = currtick;

		float posStep =  (scrollStep !=0 ) ?scrollStep :msSpeedStep * timeInterval;

		int w = getWidth();
		if(isMove){				
			// Only MOVE_LEFT advances x; any other orientation redraws at a fixed x.
			if(orientation==MOVE_LEFT){
				x -= posStep;
				// Once the longest line has fully left on the left side, x jumps to the right
				// edge; with a listener set, this frame is posted with background only and the
				// notice is queued.
				if(x < -conlen){
					x= w;
					if(scrollComplete != null){
						handler.obtainMessage(MSG_ScrollComplete).sendToTarget();
						mSurfaceHolder.unlockCanvasAndPost(canvas);//解锁画布，提交画好的图像
						lastx = x;
						return true;
					}
				}
			}
		}
		for(int i=0;i<content.length;i++){
			// Baselines step by fontSize times fjianju; fontSize 20 and fjianju 0.8 give 20, 36
			// and 52.
			canvas.drawText(content[i],x, fontSize+fontSize*i*fjianju, paint);
		}
		mSurfaceHolder.unlockCanvasAndPost(canvas);//解锁画布，提交画好的图像
		lastx = x;		
		return true;
	}
public void setScrollStep(int step)
{
	scrollStep=step;
}
	@Override
	public void run() {
		//设置线程的优先级
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_DISPLAY);
		lasttick =SystemClock.elapsedRealtime();
		 long lasttick1, lasttick2;
		 lasttick1 = lasttick;
		 lasttick2 = lasttick;
		while(loop){
			synchronized(mSurfaceHolder){
				draw(40);
			}
		}
	}

	public void setFontColor(int fontcolor) {
		paint_param_change = true;

		// Opaque black, equal to overlayColor, is drawn as 0xff0f0f0f instead.
		if(fontcolor==overlayColor)
			this.fontColor=Color.parseColor("#0F0F0F");
		else
			this.fontColor = fontcolor;

	}

	public void setBackcolor(int color){
		this.backcolor=color;

		paint_param_change = true;
	}
	public void setType(int ftype){

		// Loads assets/fonts/<ftype>.ttf; values of 0 or less and failed loads both keep the
		// current face.
		if(ftype > 0){
			try{
				face = Typeface.createFromAsset(getContext().getAssets(), "fonts/"+ftype+".ttf");
			}catch(Exception ex){

			}
			paint_param_change = true;
		}
	}

	public void setSpeeds(long fspeed){

		speeds = fspeed;

		paint_param_change = true;
	}
	public void setDuiQi(int fduiqi){

		this.fduiqi = fduiqi;
		paint_param_change = true;
	}
	public void setJianJu(float fjianju){

		if(fjianju == 0)
			fjianju = fontSize;
		// Spacing is stored as a fraction of fontSize minus 0.2, and 0 means one fontSize, giving
		// 0.8. fontSize is read at call time, so a later setFontSize does not rescale the spacing.
		this.fjianju = fjianju/fontSize-0.2f;

		paint_param_change = true;
	}

	public void setZhongXian(int fzhongxian){

		this.fzhongxian = fzhongxian;

		paint_param_change = true;
	}

	public void setXieTi(int fxieti){

		this.fxieti = fxieti;

		paint_param_change = true;
	}

	public void setDiXian(int fdixian){

		this.fdixian = fdixian;

		paint_param_change = true;
	}

	public void setJiaCu(int fjiacu){

		this.fjiacu = fjiacu;

		paint_param_change = true;
	}
	public void setOrientation(int orientation){
		this.orientation = orientation;

		paint_param_change = true;
	}
	public void setSpeed(long speed){
		this.speed = speed;

		paint_param_change = true;
	}
	public boolean isMove(){
		return isMove;
	}
	/**
	 * false ends the drawing thread after its current frame; true starts none, since only
	 * surfaceCreated starts it.
	 */
	public void setLoop(boolean loop){
		this.loop=loop;
		paint_param_change = true;
	}
	public void setContent(String fcontent){
		this.fcontent=fcontent;
		paint_param_change = true;
		// The reset makes do_setpaint pick the longest line of the new text, not an index left
		// from the old text.
		max = 0;
		index = 0;
	}
	public void setFontSize(float fontSize){

		this.fontSize=fontSize;
		paint_param_change = true;
	}
	public void setTextLengthBase(float length)
	{
		textlengthbase = length;
		paint_param_change = true;
	}

	public void setTextCompact(boolean bCompact)
	{
	}



	public void do_invalidpaint()
	{
		paint_param_change = true;
	}	
	// 一次播放停止通知接口
	private TextScrollHorizontal.OnScrollComplete scrollComplete;
	public interface OnScrollComplete {
		public void onScrollComplete();
	}
	public void setOnScrollListener(TextScrollHorizontal.OnScrollComplete listener) {
		this.scrollComplete = listener;
	}
	private Handler handler;
	private static final int MSG_ScrollComplete = 101;
	private void initHandler(){
		// Bound to the constructing thread's looper; draw posts from the drawing thread, and only
		// when scrollComplete is set.
		handler = new Handler(){  
			public void handleMessage(Message msg) {  
				switch (msg.what) {
				case MSG_ScrollComplete:
					scrollComplete.onScrollComplete();
					break;
				}
				super.handleMessage(msg);  
			}
		};  
	}
}
