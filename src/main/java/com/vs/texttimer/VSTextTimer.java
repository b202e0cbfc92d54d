/*
 * Draws the current date and time, in one of four patterns, on a translucent SurfaceView stacked
 * above its window. When isMove is set, surfaceCreated starts a thread running run(), which
 * redraws about every 450 ms until surfaceDestroyed clears loop, interrupts the thread and joins
 * it. Without isMove the clock is drawn once. Each frame locks the canvas, clears it, rebuilds the
 * TextPaint only if a setter raised paint_param_change, formats the time into fcontent and draws
 * it through a new StaticLayout.
 */
package com.vs.texttimer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class VSTextTimer extends SurfaceView implements SurfaceHolder.Callback,
		Runnable 
{

    // 文字颜色       
    private int fontColor=Color.WHITE;
    // 蒙层颜色   
    private int overlayColor=Color.BLACK;
    // 内容
    private String fcontent="";
    // 对齐(0,左对齐1,中间对齐2，右对齐)
    private int fduiqi=0;
    // 行间距
    private float fjianju=0.8f;
    // 中线(0,关闭1,打开)
    private int fzhongxian=0;
    // 斜体(0,关闭1,打开)
    private int fxieti=0;
    // 底线(0,关闭1,打开) 
    private int fdixian=0;
    // 加粗(0,关闭1,打开) 
    private int fjiacu=0;
	private boolean isMove=false;
	private int orientation = 1;
	private long speed=0;
    private int bgalpha=255;// 背景颜色透明度 
    private int fontAlpha = 255;
    private float fontSize = 20f;
	private volatile boolean loop = true; // 布尔变量 true:循环, false:停止
	private Thread mThread = null;
	private   float y = 0f; // 初始y坐标
	private int w=0;
	
	private TextPaint textPaint = null;
	Typeface face = null;
	StaticLayout layout=null;
	Layout.Alignment alignment = null;

	private long speeds=1;
	private boolean bCompact = true;
	private int CompactSegment = 0;
	
	private long lasttick=0;
	private long currtick=0;
	
	/**
	 * Setters raise this flag and do_setpaint lowers it after rebuilding the paint, so frames with
	 * no changes reuse the paint as it is.
	 */
	private boolean paint_param_change=true;
	private static final int MOVE_UP = 0;// 向上移动
	private static final int MOVE_DOWN = 1;// 向下移动
	private int timerformat=1;//0YYYY-MM-DD HH:MM:SS  1EEEE YYYY-MM-DD HH:MM:SS 2YYYY-MM-DDEEEE HH:MM:SS 3YYYY-MM-DD HH:MM:SSEEEE
	
	private SurfaceHolder mSurfaceHolder;
	
	/**
	 * Registers for surface callbacks and uses a translucent surface on top, so pixels cleared in
	 * draw show what lies beneath. The view background is filled with color at full opacity.
	 */
	public VSTextTimer(Context context, int color, int width) {
		super(context);
		this.w=width;
		mSurfaceHolder=getHolder();
		mSurfaceHolder.addCallback(this);
		setZOrderOnTop(true);// 置于窗口顶层
		mSurfaceHolder.setFormat(PixelFormat.TRANSLUCENT);
		
		setBackgroundColor(color);
		getBackground().setAlpha(bgalpha);
		textPaint = new TextPaint();
	}

	public VSTextTimer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	/**
	 * 设置文字是否处于滚动状态
	 *         
	 */
	public void isTextSurfaceView(boolean move){
		isMove = move;
		setLoop(isMove());
	}
	
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		paint_param_change=true;
	}

	public void surfaceCreated(SurfaceHolder holder) {
		paint_param_change=true;
		lasttick = SystemClock.elapsedRealtime();
		// 判断是否启用线程,true:读取初始化数据,启动线程，false:直接在画布上绘制文字
		if (isMove){
			if (orientation == 0){
				// 如果滚动状态是向下滚动，则将y为控件高度
				y = getHeight();
			}else{
				// 如果滚动状态是向上滚动，则将y为0
				y =  0f;
			}
			setLoop(true);// 将线程循环参数置为true,并启动线程
			// A new thread starts on every surface creation. surfaceDestroyed clears loop and waits
			// until the previous thread leaves its while loop.
			mThread = new Thread(this);
			mThread.start();
		}else{
			// This mode draws a single frame here and nothing redraws it, so the time shown stays
			// at the moment the surface was created.
			draw(70);
		}	
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		// loop is cleared first so the thread's while test fails, interrupt cuts short its sleep,
		// and join holds this callback until run() returns, so no frame touches the surface after
		// it is gone.
		setLoop(false); // 当SurefaceView被销毁时候，设置loop为false,线程将停止执行
		if (mThread != null) {
			mThread.interrupt();
			try {
				mThread.join();
			} catch (InterruptedException e) {
			}
			mThread = null;
		}
	}

	private boolean draw(int timeout) {
		boolean bDraw = true;
		if(mSurfaceHolder==null){
			bDraw = false;
		}else{
			// lockCanvas gives null while the surface is not ready; the frame is then skipped and
			// false is returned, so run() retries after 3 ms.
			Canvas c = mSurfaceHolder.lockCanvas();
			if (c == null) {
				bDraw = false;
			}else{
				// CLEAR mode resets every pixel to transparent; without it the old digits would
				// stay under the new ones.
				c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
				do_setpaint();
				
				getTimeText();		
				// The layout is rebuilt every frame because the text changes; its width is w + 200
				// (300 gives 500), and fjianju is the line-spacing multiplier with no added
				// spacing.
				layout = new StaticLayout(fcontent, textPaint, w+200, alignment, fjianju, 0.0f, true);
				c.translate(0,0);
				layout.draw(c);
				mSurfaceHolder.unlockCanvasAndPost(c);//结束锁定画图，并提交改变。
				
			}
		}
		return bDraw;
	}
	
	/**
	 * Formats the current time in the default locale with the pattern for timerformat; for
	 * example, 1 puts the full weekday name before the date and time. Any unknown value uses
	 * pattern 0 and resets timerformat to 0.
	 */
	private void getTimeText(){
		Date d1=new Date();
		SimpleDateFormat sf=null ;
		switch (timerformat)
		{
		case 0:sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			break;
		case 1:sf = new SimpleDateFormat("EEEE yyyy-MM-dd HH:mm:ss");
			break;
		case 2:sf = new SimpleDateFormat("yyyy-MM-ddEEEE HH:mm:ss");
			break;
		case 3:sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ssEEEE");
			break;
		default:sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			timerformat=0;
			break;
		}
		String sTime = sf.format(d1);//format 这个时间对象
		fcontent=sTime;
	}

	public void run() {
		
		boolean bDraw = true;
		long tmpcurrtick = 0;
		lasttick = SystemClock.elapsedRealtime();
		long tmplasttick = lasttick;
		lasttick = tmplasttick;
		while (loop){
			tmpcurrtick=SystemClock.elapsedRealtime();
			// 距上次绘制不足400毫秒时先等待
			if ((tmpcurrtick - tmplasttick<400) && Math.abs(400-(tmpcurrtick - tmplasttick)) >= 50){
				try {
					Thread.sleep(400);
				} catch(Exception e){
					bDraw = false;
				}
				continue;
			}
			synchronized (mSurfaceHolder) {
				bDraw = draw(70);
			}
			try{
				if (bDraw){
					// Only a successful draw restarts the wait. After a failure, tmplasttick is
					// left unchanged, so the next pass tries again after 3 ms.
					tmplasttick = SystemClock.elapsedRealtime();
					Thread.sleep(50);
				}else{
					Log.i("i", "draw failed");
					Thread.sleep(3);
				}
			}
			catch (InterruptedException e)
			{
			}
		}
	}

		
	/**
	 * 设置文字颜色
	 *         
	 */
	public void setFontColor(int fontcolor){
		// overlayColor is black and no shown setter changes it, so black text is drawn in a very
		// dark grey instead.
		if(fontcolor==overlayColor)
		{
			this.fontColor=Color.parseColor("#0F0F0F");
		}else{
			this.fontColor=fontcolor;
		}	
		paint_param_change=true;
	}	
	
	private void do_setpaint(){
		if(paint_param_change==true){
		//加粗
		if(fjiacu==1){
			Typeface font = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
			textPaint.setTypeface(font);
			textPaint.setFakeBoldText(true);		
		}
		//底线
		if(fdixian==1){
			textPaint.setUnderlineText(true);
		}
		//斜体
		if(fxieti==1){
			Typeface font = Typeface.create(Typeface.SANS_SERIF, Typeface.ITALIC);
			textPaint.setTypeface(font);
			textPaint.setTextSkewX((float) -0.5);
		}					
		//中线
		if(fzhongxian==1){
			textPaint.setStrikeThruText(true);
		}
		//对齐0,左对齐1,中间对齐2，右对齐
		if(fduiqi==0){alignment = Layout.Alignment.ALIGN_NORMAL; }
		else if(fduiqi==1){alignment = Layout.Alignment.ALIGN_CENTER;}
		else if(fduiqi==2){alignment = Layout.Alignment.ALIGN_OPPOSITE;}
		
		textPaint.setTypeface(Typeface.SANS_SERIF);
		if (face != null){
			textPaint.setTypeface(face);
		}

		textPaint.setAntiAlias(true);
		textPaint.setTextSize(fontSize);
		textPaint.setColor(fontColor);
		textPaint.setAlpha(fontAlpha);
		paint_param_change=false;
		}
	}
	/**
	 * Loads fonts/<ftype>.ttf from the app assets, so 3 gives fonts/3.ttf. If loading throws, face
	 * keeps its prior value; values of 0 or less leave the font untouched.
	 */
	public void setType(int ftype){
		if (ftype > 0){
			try {
				Context ctx=this.getContext();
				face = Typeface.createFromAsset(ctx.getAssets(), "fonts/" + ftype + ".ttf");
			} catch(Exception e){
			}
			paint_param_change=true;
		}
	}
	
	/**
	 * 设置文本滚动速度
	 *         
	 */
	public void setSpeeds(long speed){
		this.speeds=speed;
		
	}

	/**
	 * 设置文本对齐
	 *         
	 */
	public void setDuiQi(int fduiqi){
		this.fduiqi=fduiqi;
		paint_param_change=true;
	}
	
	/**
	 * 设置文本行间距
	 *         
	 */
	public void setJianJu(float jianju){
		if(jianju==0){
			jianju=0.8f;
		}
		
		// Converts the spacing into a StaticLayout multiplier using the current font size, so
		// setFontSize must come first. For example, 40 at size 20 gives 40/20 - 0.2 = 1.8, and an
		// input of 0 is treated as 0.8.
		this.fjianju=(jianju/this.fontSize)-0.2f;
		
		paint_param_change=true;
	}	
	/**
	 * 设置文本 中线
	 *         
	 */
	public void setZhongXian(int fzhongxian){
		this.fzhongxian=fzhongxian;
		paint_param_change=true;
	}
	/**
	 * 设置文本 斜体
	 *         
	 */
	public void setXieTi(int fxieti){
		this.fxieti=fxieti;
		paint_param_change=true;
	}
	/**
	 * 设置文本 底线
	 *         
	 */
	public void setDiXian(int fdixian){
		this.fdixian=fdixian;
		paint_param_change=true;
	}
	/**
	 * 设置文本 加粗
	 *         
	 */
	public void setJiaCu(int fjiacu){
		this.fjiacu=fjiacu;
		paint_param_change=true;
	}		
	/**
	 * 设置滚动方向
	 *         
	 */
	public void setOrientation(int orientation){
		this.orientation = orientation;
		paint_param_change=true;
	}
	/**
	 * 设置滚动速度
	 *         
	 */
	public void setSpeed(long speed){
		this.speed = speed;
		paint_param_change=true;
	}
	
	public boolean isMove()
	{
		return isMove;
	}
	
	public void setLoop(boolean loop){
		this.loop = loop;
	}
	/**
	 * 设置文本内容
	 *         
	 */
	public void setContent(String fcontents){
		// The given text is stored and then at once replaced by the formatted current time.
		this.fcontent = fcontents;
		getTimeText();
	}
	/**
	 * 设置字号
	 *         
	 */
	public void setFontSize(float fontSize){
		this.fontSize = fontSize;
		paint_param_change=true;
	}
	
	public void setTimeformat(int format){
		// Takes effect at the next formatting; values outside 0 to 3 fall back to pattern 0.
		this.timerformat = format;
	}
	
	
public void setTextLengthBase(float length)
{	
}
	
public void setTextCompact(boolean bCompact)
{	
	this.bCompact = bCompact;
}
}
